/*
 * Reuses the hw_dg_topic layout to tell the user a certification task is unfinished, relabeling
 * its two buttons: one only dismisses, the other starts the activity from actUtil.getTaskAct() and
 * then dismisses.
 */
package dialog;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.jiangteng.fjtljy.R;

public class Hwl_GuideDialog extends Hwl_SimDialog {
    private TextView content0, content1;

    public Hwl_GuideDialog(Activity act) {
        super(act, R.layout.hw_dg_topic);
        //负面按钮
        TextView negBtn = (TextView) mDialog.findViewById(R.id.tv_vip_quit);
        negBtn.setText("我再想想");
        negBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        //正面按钮
        TextView posBtn = (TextView) mDialog.findViewById(R.id.tv_vip_pay);
        posBtn.setText("立即认证");
        posBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.getContext().startActivity(actUtil.getTaskAct());
                mDialog.dismiss();
            }
        });
        content0 = (TextView) mDialog.findViewById(R.id.tv_content_0);
        content1 = (TextView) mDialog.findViewById(R.id.tv_content_1);
        content0.setText("您尚未完成认证任务");
    }

    /**
     * Sets the second line to msg and shows mDialog directly, without the isShowing check that the
     * base show() performs.
     */
    public void showMsg(String msg) {
        content1.setText(msg);
        mDialog.show();
    }
}
