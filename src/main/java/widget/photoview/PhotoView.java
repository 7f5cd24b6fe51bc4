package widget.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * 可缩放的图片: fit-centre at rest, pinch or double tap to zoom up to 3x, drag within the image's
 * bounds. Every new drawable (Glide's placeholder, result or cross-fade) is fitted again.
 */
public class PhotoView extends AppCompatImageView {

    private static final float MID_SCALE = 2f;
    private static final float MAX_SCALE = 3f;

    /**
     * mBaseMatrix fits the drawable in the view; mSuppMatrix holds the user's zoom and drag on top.
     */
    private final Matrix mBaseMatrix = new Matrix();
    private final Matrix mSuppMatrix = new Matrix();
    private final Matrix mDrawMatrix = new Matrix();
    private final RectF mRect = new RectF();
    /**
     * Scratch array for getScale, reused so that touch events do not allocate.
     */
    private final float[] mValues = new float[9];

    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // MATRIX makes the ImageView use setImageMatrix, which other scale types ignore.
        super.setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Current scale times the pinch factor gives the new absolute scale: 1.5x pinched
                // by 1.2 asks for 1.8x.
                zoomTo(getScale() * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distance is the last point minus the current one, so it is negated to follow the
                // finger.
                mSuppMatrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // 1x -> 2x -> 3x -> back to the fitted size.
                float scale = getScale();
                // The 0.01 margin absorbs float error: a scale of 1.995 counts as already at 2x
                // and goes to 3x.
                zoomTo(scale < MID_SCALE - 0.01f ? MID_SCALE : scale < MAX_SCALE - 0.01f ? MAX_SCALE : 1f, e.getX(), e.getY());
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // ImageView's constructor may set android:src before this class's fields exist; that
        // drawable is fitted in onSizeChanged.
        if (mScaleDetector != null) {
            resetMatrix();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        // Drags are not fed during a pinch, so the two gestures do not move the image at once.
        if (!mScaleDetector.isInProgress()) {
            mGestureDetector.onTouchEvent(event);
        }
        // Always true so the detectors keep receiving the rest of the gesture after ACTION_DOWN.
        return true;
    }

    private float getScale() {
        mSuppMatrix.getValues(mValues);
        // Only X is read. Every postScale uses the same factor on both axes and nothing rotates,
        // so X equals Y.
        return mValues[Matrix.MSCALE_X];
    }

    /**
     * Scales around (focusX, focusY) to scale, kept within 1x..3x of the fitted size.
     */
    private void zoomTo(float scale, float focusX, float focusY) {
        scale = Math.max(1f, Math.min(MAX_SCALE, scale));
        // postScale multiplies, so the factor is target over current: going from 2x to 3x is 1.5.
        float factor = scale / getScale();
        mSuppMatrix.postScale(factor, factor, focusX, focusY);
        applyMatrix();
    }

    /**
     * Fits the current drawable in the view again and drops any zoom.
     */
    private void resetMatrix() {
        Drawable drawable = getDrawable();
        // Padding is left out, so fitting and edge checks work inside the content area.
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        mBaseMatrix.reset();
        mSuppMatrix.reset();
        // A drawable with no intrinsic size, such as a colour, or a view not yet laid out keeps
        // the identity matrix.
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0
                && viewWidth > 0 && viewHeight > 0) {
            // CENTER fits and centres: a 400x200 image in a 200x200 view is scaled by 0.5 and
            // moved down 50.
            mBaseMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                    new RectF(0, 0, viewWidth, viewHeight), Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    /**
     * Moves the image back so it never leaves a gap at an edge it could cover; a side smaller than
     * the view is centred. Then shows base x supp.
     */
    private void applyMatrix() {
        Drawable drawable = getDrawable();
        if (drawable != null) {
            mDrawMatrix.set(mBaseMatrix);
            mDrawMatrix.postConcat(mSuppMatrix);
            mRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            mDrawMatrix.mapRect(mRect);
            int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
            int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
            // The correction goes into mSuppMatrix so it still holds when the next gesture starts.
            mSuppMatrix.postTranslate(offset(mRect.left, mRect.right, viewWidth), offset(mRect.top, mRect.bottom, viewHeight));
        }
        // Built again because the translation just changed mSuppMatrix.
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mSuppMatrix);
        setImageMatrix(mDrawMatrix);
    }

    private static float offset(float start, float end, int size) {
        if (end - start <= size) {
            // The side fits, so it is centred: width 100 at left 30 in a 200 view moves by 50 - 30
            // = 20.
            return (size - (end - start)) / 2 - start;
        } else if (start > 0) {
            // A gap shows on the leading side, so that edge is moved back to 0.
            return -start;
        } else if (end < size) {
            // A gap shows on the trailing side, so that edge is moved out to the view's edge.
            return size - end;
        }
        return 0;
    }
}
