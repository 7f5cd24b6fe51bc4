/*
 * Shows the hw_dg_topic dialog, keeping the layout's own button texts: the negative button only
 * dismisses, and the positive button calls actUtil.openBuyAct(1, -1, "topicdialog") and then
 * dismisses.
 */
package dialog;

import android.app.Activity;
import android.view.View;

import com.jiangteng.fjtljy.R;

public class Hwl_TopicDialog extends Hwl_SimDialog {

    public Hwl_TopicDialog(Activity act) {
        super(act, R.layout.hw_dg_topic);
        //负面按钮
        mDialog.findViewById(R.id.tv_vip_quit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        //正面按钮
        mDialog.findViewById(R.id.tv_vip_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The buy screen is opened first and the dialog dismissed afterwards.
                actUtil.openBuyAct(1, -1, "topicdialog");
                mDialog.dismiss();
            }
        });
    }
}
