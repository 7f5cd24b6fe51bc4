/*
 * Builds a membership purchase dialog from the hw_dg_vip layout and passes the buyer's choice to
 * actUtil.openBuyAct. The ll_pay_select row switches between two payment options, and select keeps
 * that choice. The confirm image reads select when it is tapped. showMsg fills in the description
 * text and shows the dialog.
 */
package dialog;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jiangteng.fjtljy.R;

/**
 * <功能描述>     开通会员对话框
 */
public class Hwl_VipDialog extends Hwl_SimDialog {

    /**
     * Index of the chosen child in ll_pay_select: 0 for the first child and 1 for the second. It
     * starts at 0 to match the child the constructor marks selected.
     */
    private int select = 0;

    public Hwl_VipDialog(Activity context) {
        super(context, R.layout.hw_dg_vip);

        mDialog.findViewById(R.id.ll_pay_select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewGroup group = (ViewGroup) v;
                // Any tap on the row flips the choice and moves the selected state to the other
                // child. The row must have at least two children.
                if (select != 1) {
                    select = 1;
                    group.getChildAt(0).setSelected(false);
                    group.getChildAt(1).setSelected(true);
                } else {
                    select = 0;
                    group.getChildAt(1).setSelected(false);
                    group.getChildAt(0).setSelected(true);
                }

            }
        });
        ((ViewGroup) mDialog.findViewById(R.id.ll_pay_select)).getChildAt(0).setSelected(true);
        mDialog.findViewById(R.id.iv_pay_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Maps select to the second argument of openBuyAct: select 0 passes 4 and select 1
               // passes 5.
               int i = 4;
                if(select==1){
                    i=5;
                }
                actUtil.openBuyAct(1, i,"vipdialog");
                mDialog.dismiss();
            }
        });
        mDialog.findViewById(R.id.tv_vip_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The info text passes -1 in place of a payment option and does not read select.
                actUtil.openBuyAct(1, -1,"vipdialog");
                mDialog.dismiss();
            }
        });
        mDialog.findViewById(R.id.iv_vip_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
    }


    public void showMsg(String msg) {
        TextView tv = (TextView) mDialog.findViewById(R.id.tv_vip_des);
        tv.setText(msg);
        mDialog.show();
    }

}
