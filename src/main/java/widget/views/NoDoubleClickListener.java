/*
 * Click listener that forwards a click to onNoDoubleClick only when more than 250 ms have passed
 * since the last forwarded click, using per-instance wall-clock state; the first click always
 * passes.
 */
package widget.views;

import android.view.View;

import java.util.Calendar;

/**
 * @Desction:快速点击无效，有效防止暂点
 */

public abstract class NoDoubleClickListener implements View.OnClickListener {

    public static final int MIN_CLICK_DELAY_TIME = 250;
    private long lastClickTime = 0;

    @Override
    public void onClick(View view) {
        long currentTime = Calendar.getInstance().getTimeInMillis();
        if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
            lastClickTime = currentTime;
            onNoDoubleClick(view);
        }

    }

    public abstract void onNoDoubleClick(View v);
}
