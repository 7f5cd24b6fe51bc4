package reviews.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * 圆形头像。Any drawable (Glide's, a placeholder, a resource) is center-cropped and clipped to the
 * largest circle that fits the view, with an optional border ring drawn on top.
 */
public class CircleImageView extends AppCompatImageView {

    private final Path mPath = new Path();
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mBorderWidth = 0;

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The clip assumes the picture covers the whole view, and CENTER_CROP keeps the circle
        // filled.
        setScaleType(ScaleType.CENTER_CROP);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        // Hardware canvases ignore clipPath before API 18.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
    }

    /**
     * Border width in px; 0 draws no border.
     */
    public void setBorderWidth(int borderWidth) {
        mBorderWidth = borderWidth;
        invalidate();
    }

    public void setBorderColor(int borderColor) {
        mBorderPaint.setColor(borderColor);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The smaller half-side: a 100x60 view gets a 30 px circle centred at (50, 30).
        float radius = Math.min(cx, cy);
        mPath.reset();
        mPath.addCircle(cx, cy, radius, Path.Direction.CW);
        // Restored before the border so the ring is not clipped and its anti-aliased outer edge
        // stays whole.
        int count = canvas.save();
        canvas.clipPath(mPath);
        super.onDraw(canvas);
        canvas.restoreToCount(count);
        if (mBorderWidth > 0) {
            // Set on every draw because setBorderWidth only stores the width.
            mBorderPaint.setStrokeWidth(mBorderWidth);
            // Inset by half the stroke so the ring's outer edge lies on the circle: width 4 on
            // radius 30 draws at 28.
            canvas.drawCircle(cx, cy, radius - mBorderWidth / 2f, mBorderPaint);
        }
    }
}
