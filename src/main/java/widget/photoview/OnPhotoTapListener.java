/*
 * Single-method callback that receives the tapped ImageView and the tap's x and y.
 */
package widget.photoview;

import android.widget.ImageView;

public interface OnPhotoTapListener {

    void onPhotoTap(ImageView view, float x, float y);

}
