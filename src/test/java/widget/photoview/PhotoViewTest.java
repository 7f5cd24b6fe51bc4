package widget.photoview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.jiangteng.fjtljy.R;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

import acts.Hwb_LoginAct;
import acts.Hwb_SetAct;
import libs.nwork.Hwj_PicManager;
import sers.Hwf_ActUtil;
import support.AppTest;

public class PhotoViewTest extends AppTest {

    private static float[] matrix(PhotoView v) {
        float[] values = new float[9];
        v.getImageMatrix().getValues(values);
        return values;
    }

    private static float scale(PhotoView v) {
        return matrix(v)[Matrix.MSCALE_X];
    }

    /** Two taps 100 ms apart on (x, y), then the clock moves past the double tap timeout. */
    private static void doubleTap(PhotoView v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        for (long at : new long[]{t, t + 100}) {
            v.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, x, y, 0));
            v.dispatchTouchEvent(MotionEvent.obtain(at, at + 10, MotionEvent.ACTION_UP, x, y, 0));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void aDoubleTapZoomsInAndTheThirdReturnsToTheFit() throws Exception {
        Activity from = Robolectric.buildActivity(Hwb_LoginAct.class).setup().get();
        new Hwf_ActUtil(from).openPhotoAct(Hwj_PicManager.getPicUrl("av_sky.png"));
        Activity scan = next(from);
        assertTrue(scan instanceof Hwb_SetAct);
        PhotoView photo = scan.findViewById(R.id.pv_info_scan);
        waitFor(() -> photo.getDrawable() != null && photo.getDrawable().getCurrent() instanceof GlideBitmapDrawable);
        float[] fitted = matrix(photo);
        float fit = scale(photo);
        assertEquals(photo.getWidth(), photo.getDrawable().getIntrinsicWidth() * fit, 1f);

        doubleTap(photo, photo.getWidth() / 4f, photo.getHeight() / 2f);
        assertEquals(2 * fit, scale(photo), 0.01f);
        doubleTap(photo, photo.getWidth() / 4f, photo.getHeight() / 2f);
        assertEquals(3 * fit, scale(photo), 0.01f);
        doubleTap(photo, 0, 0);
        assertArrayEquals(fitted, matrix(photo), 0.01f);
    }
}
