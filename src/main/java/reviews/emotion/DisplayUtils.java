package reviews.emotion;

import android.app.Activity;
import android.content.Context;

/**
 * Pixel helpers that read the resources' current display metrics.
 */
public class DisplayUtils {

    /**
     * 屏幕宽度（像素）
     */
    public static int getScreenWidthPixels(Activity activity) {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Rounded to the nearest pixel, for example 8 dp at density 1.5 gives 12.
     */
    public static int dp2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // The cast truncates, so adding 0.5 rounds halves up: 3 dp at density 1.5 is 4.5 and
        // becomes 5.
        return (int) (dp * density + 0.5f);
    }
}
