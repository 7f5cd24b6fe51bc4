/*
 * Callbacks for drag, fling and scale gestures, with offsets, velocities or a scale factor.
 */
package widget.photoview;

/**
 * @Desction:手势事件
 */
interface OnGestureListener {
    void onDrag(float dx, float dy);

    void onFling(float startX, float startY, float velocityX, float velocityY);

    void onScale(float scaleFactor, float focusX, float focusY);
}
