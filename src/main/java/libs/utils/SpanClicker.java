package libs.utils;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

/**
 * 给消息里的关键字加高亮和点击
 */
public class SpanClicker {

    private String mMessage;
    private SpannableStringBuilder mSpan;

    public SpanClicker(String message) {
        mMessage = message;
        mSpan = new SpannableStringBuilder(message);
    }

    /**
     * Highlights every occurrence of key. A null span only highlights. Each occurrence gets its own
     * span that hands clicks to the given one, because a span object can be attached only once.
     * key must not be empty.
     */
    public void strToSpann(String key, final ClickableSpan span) {
        // Offsets come from mMessage, which matches mSpan's text because nothing here edits it.
        int start = mMessage.indexOf(key);
        while (start >= 0) {
            int end = start + key.length();
            if (span != null) {
                // Clicks reach it only when the TextView uses LinkMovementMethod.
                mSpan.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        span.onClick(widget);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        span.updateDrawState(ds);
                    }
                }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            mSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#fff63a6a")), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Searching on from end skips overlaps: key "aa" in "aaa" is marked once, at 0.
            start = mMessage.indexOf(key, end);
        }
    }

    public SpannableStringBuilder getSpan() {
        return mSpan;
    }
}
