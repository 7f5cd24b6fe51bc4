/*
 * Shows a fee dialog with a two-way payment choice, a pay button, a link to the top-up screen and
 * a close button. The select field records which choice is marked, and the pay button turns it
 * into the kind code passed to openBuyAct before dismissing.
 */
package dialog;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.jiangteng.fjtljy.R;

public class Hwl_FeeDialog extends Hwl_SimDialog {
    /**
     * 0 marks the selector's first child, 1 its second; it starts at 0 to match the first child
     * being selected in the constructor.
     */
    private int select = 0;

    public Hwl_FeeDialog(Activity act) {
        super(act, R.layout.hw_dg_fee);
        mDialog.findViewById(R.id.ll_pay_select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clicked view is the selector container itself, which must hold at least two
                // children; any value other than 1 flips to 1.
                ViewGroup vg = (ViewGroup) v;
                if (select != 1) {
                    select = 1;
                    vg.getChildAt(0).setSelected(false);
                    vg.getChildAt(1).setSelected(true);
                } else {
                    select = 0;
                    vg.getChildAt(1).setSelected(false);
                    vg.getChildAt(0).setSelected(true);
                }
            }
        });
        ((ViewGroup) mDialog.findViewById(R.id.ll_pay_select)).getChildAt(0).setSelected(true);
        //支付
        mDialog.findViewById(R.id.iv_pay_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int kind;
                // Maps select 0 to kind 1 and select 1 to kind 2.
                if (select == 0) {
                    kind = 1;
                } else {
                    kind = 2;
                }
                actUtil.openBuyAct(1, kind, "feedialog");
                mDialog.dismiss();
            }
        });
        //链接到充值界面
        mDialog.findViewById(R.id.tv_fee_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the buy screen with 0 and kind -1, regardless of the current choice.
                actUtil.openBuyAct(0, -1, "feedialog");
                mDialog.dismiss();
            }
        });
        //返回
        mDialog.findViewById(R.id.iv_fee_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
    }
}
