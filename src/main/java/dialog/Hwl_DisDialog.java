/*
 * Shows a discount payment dialog whose two pay buttons, wait option and underlined guide text all
 * report to one caller-supplied listener. When built with isWx, the wait option is made visible,
 * and each show() then fills the description and the wait label with the time left until 7:00.
 */
package dialog;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import com.jiangteng.fjtljy.R;

import java.util.Calendar;

public class Hwl_DisDialog extends Hwl_SimDialog {
    private TextView des, wait;

    /**
     * All clickable views share listener, so the caller must tell them apart by view id; wait
     * stays hidden unless isWx, and show() keys off that visibility.
     */
    public Hwl_DisDialog(Activity act, boolean isWx, View.OnClickListener listener) {
        super(act, R.layout.hw_dg_discount);
        mDialog.findViewById(R.id.tv_pay_aly).setOnClickListener(listener);
        mDialog.findViewById(R.id.tv_pay_wx).setOnClickListener(listener);
        des = (TextView) mDialog.findViewById(R.id.tv_pay_des);
        wait = (TextView) mDialog.findViewById(R.id.tv_pay_wait);
        wait.setOnClickListener(listener);
        if (isWx) {
            wait.setVisibility(View.VISIBLE);
        }
        TextView tvGuide = (TextView) mDialog.findViewById(R.id.tv_pay_guide);
        SpannableString sp_guide = new SpannableString(tvGuide.getText());
        sp_guide.setSpan(new UnderlineSpan(), 0, sp_guide.length(), 0);
        tvGuide.setText(sp_guide);
        tvGuide.setOnClickListener(listener);
    }

    public void dismiss() {
        mDialog.dismiss();
    }

    /**
     * Calls the base show() first, then rebuilds the countdown texts only when the wait option is
     * visible, so the times are fresh on every showing.
     */
    @Override
    public void show() {
        super.show();
        if (wait.getVisibility() == View.VISIBLE) {
            int h = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            int m = Calendar.getInstance().get(Calendar.MINUTE);
            // Whole hours from now to 7, wrapping at 24. At 22:30 this is (31-22)%24 = 9 and,
            // minutes being over 0, the text becomes 8 hours 30 minutes; at 6:15 it is 1, giving
            // 45 minutes; at hour 7 it is 0 and the 24-hour default remains.
            int h_between = (24 + 7 - h) % 24;
            String dis = "24" + "小时";
            if (m > 0) {
                if (h_between > 1) {
                    dis = (h_between - 1) + "小时" + (60 - m) + "分";
                } else if (h_between > 0) {
                    dis = (60 - m) + "分";
                }
            } else {
                if (h_between > 0) {
                    dis = (h_between) + "小时";
                }
            }
            SpannableString sp_dis = new SpannableString(dis);
            sp_dis.setSpan(new StyleSpan(Typeface.BOLD), 0, dis.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            des.setText("        微信支付通道调整维护中，将于上午7：00点准时开放，现距离开放时间还有：");
            des.append(sp_dis);
            des.append("，您可以选择等待开放后支付或使用支付宝付款。");
            // The hour unit is swapped for a colon, so 8 hours 30 minutes reads as 8:30 followed
            // by the minute unit, and a minutes-only text is unchanged.
            wait.setText("等待微信支付：" + dis.replace("小时", ":") + "后");
        }
    }
}
