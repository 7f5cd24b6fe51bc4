/*
 * Builds and displays a PopupDoPickDialog over a parent view, with an overload that sets the
 * notice flag to false.
 */
package dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

/**
 * 弹窗
 */
public class Hwl_Popup {
    /**
     * 显示弹窗
     */
    public static void showDialogDoPickPopup(Context context, View parent, OnPopupItemClickLis lis) {
        showDialogDoPickPopup(context, parent, lis, false);
    }

    public static void showDialogDoPickPopup(Context context, View parent, OnPopupItemClickLis lis, boolean isNoticed) {
        PopupDoPickDialog popup = new PopupDoPickDialog(context, lis, isNoticed);
        // Shown with no gravity at offset 0,0 relative to parent's window.
        popup.showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0);
    }
}
