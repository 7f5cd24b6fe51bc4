package widget.photoview;

import android.view.View;

/**
 * Unlike OnPhotoTapListener, this receives a plain View rather than an ImageView.
 */
public interface OnViewTapListener {
    /**
     * A callback to receive where the user taps on a View.
     *
     * @param view - View the user tapped.
     * @param x    - where the user tapped, X position.
     * @param y    - where the user tapped, Y position.
     */
    void onViewTap(View view, float x, float y);
}
