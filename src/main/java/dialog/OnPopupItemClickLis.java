package dialog;

import android.view.View;

/**
 * PopupDoPickDialog reports position 1, 2 or 3 for btn_1, btn_2 or btn_3.
 */
public interface OnPopupItemClickLis {
    /**
     * 当条目被点击的时候回调
     *
     * @param view 当前点击的View
     * @param position 当前点击的View对应的Position
     */
    void onPopupItemClick(View view, int position);
}
