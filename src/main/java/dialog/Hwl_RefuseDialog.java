/*
 * Shows a non-cancelable notice saying the personal information guideline must be accepted. It
 * reports the user's choice to the caller's Handler as empty messages: 5 for giving up, 3 for
 * agreeing and continuing, 4 for tapping the linked guideline title. Each of the three actions
 * dismisses the dialog right after sending.
 */
package dialog;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.jiangteng.fjtljy.R;

/**
 * 隐私规则弹窗
 */
public class Hwl_RefuseDialog extends Hwl_SimDialog {

    public Hwl_RefuseDialog(Activity act, final Handler listener) {
        super(act, R.layout.hw_dialog_rule);
        // With cancelling off, neither the back key nor a touch outside closes the dialog,
        // overriding the base class's outside-touch setting, so only the three actions end it.
        mDialog.setCancelable(false);
        //拒绝
        TextView rule_dis = (TextView) mDialog.findViewById(R.id.tv_rule_dis);
        rule_dis.setText("放弃使用");
        rule_dis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.sendEmptyMessage(5);
                mDialog.dismiss();
            }
        });
        //同意
        TextView rule_ok = (TextView) mDialog.findViewById(R.id.tv_rule_ok);
        rule_ok.setText("同意并继续");
        rule_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.sendEmptyMessage(3);
                mDialog.dismiss();
            }
        });
        TextView hdtitle = (TextView) mDialog.findViewById(R.id.h_d_title);
        hdtitle.setText("温馨提示");
        TextView rule_prv_data = (TextView) mDialog.findViewById(R.id.h_d_rule);
        String notice = "         需同意《个人信息保护指引》后我们才能继续为您提供服务。";
        SpannableStringBuilder builder = new SpannableStringBuilder(notice);
        // Offsets 12 to 22 index into notice: nine leading spaces fill 0 to 8, three characters
        // fill 9 to 11, and the bracketed title occupies 12 to 21, so any edit before it means
        // recounting.
        builder.setSpan(new ClickableSpan() {
                            @Override
                            public void onClick(View v) {
                                listener.sendEmptyMessage(4);
                                mDialog.dismiss();
                            }

                            @Override
                            public void updateDrawState(@NonNull TextPaint ds) {
                                // Only the link color is applied; skipping the superclass call
                                // leaves out ClickableSpan's default underline.
                                ds.setColor(ds.linkColor);
                            }
                        },
                12, 22, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        rule_prv_data.setText(builder);
        // LinkMovementMethod routes taps to the ClickableSpan; without it the link would not
        // respond.
        rule_prv_data.setMovementMethod(LinkMovementMethod.getInstance());
        rule_prv_data.setFocusable(false);
        rule_prv_data.setHighlightColor(Color.LTGRAY);
    }
}
