/*
 * Image view that draws a bitmap rotated about its center on top of its normal content, spun by
 * one of two background threads that advance _degree and request redraws. setVolumeLevel eases a
 * volume level toward a target and runs RotateThread, which takes its step size and pause from
 * mapDegree and mapTime. setVolumes instead runs RotateTest with a fixed step and pause. Both
 * loops run while the volatile rotating flag is true, and endRotate clears it, stops RotateThread
 * and resets the angle.
 */
package reviews.blower;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.Log;

/**
 * Description:在吹毛发界面展示风扇的view
 */
public class Hwf_RotateView extends AppCompatImageView {
    private Bitmap _bitmap;

    private float _degree = 0;
    private float _x;
    private float _y;
    public long sleepTime = 60;

    /**
     * Indexed by currentVolumeLevel: mapDegree gives the degrees added per tick and mapTime the
     * pause in ms; both hold 15 entries, so levels 0 to 14 can be used.
     */
    private int[] mapDegree = {1, 1, 1, 2, 2, 3, 5, 5, 5, 8, 6, 5, 4, 4, 3};
    private int[] mapTime = {8, 5, 3, 5, 4, 5, 7, 6, 5, 7, 5, 4, 3, 3, 2};
    public volatile boolean rotating;
    public volatile RotateThread rt;

    int currentVolumeLevel = 0;
    int destVolumeLevel = 0;
    Rect src;
    Rect dst;
    Paint paint;
    float cx;
    float cy;

    private int dT = 5;
    private RotateTest rotateTest;

    public Hwf_RotateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public Hwf_RotateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Bitmap get_bitmap() {
        return _bitmap;
    }

    public void set_bitmap(Bitmap _bitmap) {
        this._bitmap = _bitmap;
        // Clearing src makes draw rebuild it from the new bitmap's size.
        src = null;
    }

    /**
     * 设置旋转角度
     */
    public void setDegree(float degree) {
        _degree = degree;
        invalidate();
    }

    /**
     * x and y are only kept for the getters; draw always pivots on the center computed in
     * onLayout.
     */
    public void setDegree(float degree, float x, float y) {
        _degree = degree;
        _x = x;
        _y = y;

        invalidate();
    }

    public float getDegree() {
        return _degree;
    }

    public float getRotateX() {
        return _x;
    }

    public float getRotateY() {
        return _y;
    }

    /**
     * Moves currentVolumeLevel one or two steps per call toward the new target instead of jumping,
     * never past it. Example: current 3, new 8 gives 5.
     */
    public void setVolumeLevel(int destLevel) {
        if (destLevel != currentVolumeLevel) {
            if (destLevel > currentVolumeLevel) {
                currentVolumeLevel++;
                if (destLevel > currentVolumeLevel)
                    currentVolumeLevel++;
            } else {
                // Going down, current 8 with new 7 gives 7, while new 3 gives 6.
                currentVolumeLevel--;
                if (destLevel < currentVolumeLevel)
                    currentVolumeLevel--;
                else
                    currentVolumeLevel = destLevel;
            }
            destVolumeLevel = destLevel;
            Log.e("radio", "d:" + currentVolumeLevel + "t:" + mapTime[currentVolumeLevel] + "r:" + mapDegree[currentVolumeLevel]);
        }
        // The thread is created lazily; while it runs, later calls only change the level it reads.
        rotating = true;
        if (rt == null) {
            rt = new RotateThread();
            rt.start();
        }
    }

    public void setVolumes(int dt, int sleep) {
        dT = dt;
        sleepTime = sleep;
        rotating = true;
        if (rotateTest == null) {
            rotateTest = new RotateTest();
            rotateTest.start();
        }
    }

    /**
     * rt is interrupted and cleared, so a sleeping RotateThread wakes and sees it is no longer rt;
     * RotateTest stops through rotating after its current sleep. postInvalidate lets this be
     * called from any thread.
     */
    public void endRotate() {
        rotating = false;
        if (rt != null) {
            rt.interrupt();
            rt = null;
        }
        _degree = 0;
        currentVolumeLevel = 0;
        destVolumeLevel = 0;
        postInvalidate();
    }

    class RotateTest extends Thread {
        @Override
        public void run() {
            // Adds dT degrees every sleepTime ms; clearing rotateTest on exit lets the next
            // setVolumes start a new one.
            while (rotating) {
                _degree = (_degree + dT) % 360;
                postInvalidate();
                try {
                    Thread.currentThread().sleep(sleepTime);
                } catch (InterruptedException e) {
                }
            }
            rotateTest = null;
            super.run();
        }
    }

    class RotateThread extends Thread {
        @Override
        public void run() {
            // A thread that endRotate has let go stops, even when rotating is true again.
            while (rotating && rt == this) {
                // This also overwrites the public sleepTime. Example: at level 9 the bitmap turns
                // 8 degrees every 7 ms, and at level 0 it turns 1 degree every 8 ms.
                sleepTime = mapTime[currentVolumeLevel];
                _degree = (_degree + mapDegree[currentVolumeLevel]) % 360;
                postInvalidate();
                try {
                    Thread.currentThread().sleep(sleepTime);
                } catch (InterruptedException e) {
                }
            }
            // Only a thread that is still rt clears it, so a newer thread started by
            // setVolumeLevel is kept.
            if (rt == this)
                rt = null;
            super.run();
        }
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int w = right - left;
        cx = w / 2f;
        int h = bottom - top;
        cy = h / 2f;
        // dst spans the whole view, so the bitmap is scaled to fill it.
        dst = new Rect(0, 0, w, h);
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // src is built from the bitmap once; set_bitmap clears it so a new bitmap gets its own.
        if (src == null && _bitmap != null) {
            src = new Rect(0, 0, _bitmap.getWidth(), _bitmap.getHeight());
        }
        // Filtering smooths the bitmap once it is scaled and rotated.
        PaintFlagsDrawFilter paintFlagsDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        canvas.setDrawFilter(paintFlagsDrawFilter);
        // Rotation is applied after super.draw, so only the bitmap drawn below turns, about the
        // view center.
        canvas.rotate(_degree, cx, cy);
        if (_bitmap != null)
            canvas.drawBitmap(_bitmap, src, dst, paint);
    }

}
