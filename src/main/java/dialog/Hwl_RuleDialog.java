/*
 * Shows a non-cancelable consent dialog over a text with two tappable agreement titles. Declining
 * sends empty message 10 and agreeing sends 1 to the caller's Handler, each then dismissing. The
 * two title links open the activity from actUtil.getSetAct() with extra RuleMark 17 or 18 and
 * leave the dialog open, so the user comes back to it to decide.
 */
package dialog;

import android.app.Activity;
import android.content.Intent;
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
public class Hwl_RuleDialog extends Hwl_SimDialog {

    public Hwl_RuleDialog(Activity act, final Handler listener) {
        super(act, R.layout.hw_dg_rule);
        // Blocks back-key and outside-touch dismissal, so the dialog stays until one of the two
        // buttons is pressed.
        mDialog.setCancelable(false);
        //不同意
        mDialog.findViewById(R.id.tv_rule_dis).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.sendEmptyMessage(10);
                mDialog.dismiss();
            }
        });
        //同意
        mDialog.findViewById(R.id.tv_rule_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.sendEmptyMessage(1);
                mDialog.dismiss();
            }
        });
        //接受隐私政策
        TextView rule_prv_data = (TextView) mDialog.findViewById(R.id.h_d_rule);
        String label = "         感谢您的使用，我们非常重视您的个人信息保护。开始使用我们产品之前，请认真并仔细阅读我们的《用户服务协议》和《用户隐私协议》。点击下方同意，即表示您已经阅读并同意我们的条款。";
        SpannableStringBuilder builder = new SpannableStringBuilder(label);
        // Offsets are hard-coded indices into label: nine spaces fill 0 to 8, and counting on, the
        // first bracketed title occupies 53 to 60, so 53 to 61 covers it exactly; any edit before
        // it shifts both spans.
        builder.setSpan(new ClickableSpan() {
                            @Override
                            public void onClick(View v) {
                                Intent rule_one = actUtil.getSetAct();
                                // A fresh Intent is fetched on each tap and tagged 17 for the
                                // first title, 18 for the second; the link does not dismiss the
                                // dialog.
                                rule_one.putExtra("RuleMark", 17);
                                mDialog.getContext().startActivity(rule_one);
                            }

                            @Override
                            public void updateDrawState(@NonNull TextPaint ds) {
                                // Sets only the link color, so the default underline is not drawn.
                                ds.setColor(ds.linkColor);
                            }
                        },
                53, 61, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // Covers 62 to 69, the second bracketed title; index 61 is the joining character between
        // the titles and stays plain.
        builder.setSpan(new ClickableSpan() {
                            @Override
                            public void onClick(View v) {
                                Intent rule_two = actUtil.getSetAct();
                                rule_two.putExtra("RuleMark", 18);
                                mDialog.getContext().startActivity(rule_two);
                            }

                            @Override
                            public void updateDrawState(@NonNull TextPaint ds) {
                                ds.setColor(ds.linkColor);
                            }
                        },
                62, 70, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        rule_prv_data.setText(builder);
        rule_prv_data.setMovementMethod(LinkMovementMethod.getInstance());
        rule_prv_data.setFocusable(false);
        rule_prv_data.setHighlightColor(Color.LTGRAY);
    }
}
