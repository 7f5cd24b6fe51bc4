package widget.photoview;

/**
 * Public drag callback with the same signature as OnGestureListener.onDrag.
 */
public interface OnViewDragListener {
    /**
     * Callback for when the view is dragged.
     * @param dx - 在x轴上的偏移量
     * @param dy - 在y轴上的偏移量
     */
    void onDrag(float dx, float dy);
}
