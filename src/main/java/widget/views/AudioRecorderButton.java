package widget.views;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Toast;

import java.io.File;

/**
 * 按住说话: recording (AMR) runs while the button is held. Releasing sends it, releasing after
 * sliding up cancels it, and a recording reaching 60 s is sent at once. The button's own text
 * tells which of these a release will do.
 */
public class AudioRecorderButton extends AppCompatButton {

    /**
     * A recording reaching this length is sent by mMaxRunnable, without waiting for the finger to
     * lift.
     */
    private static final long MAX_MILLIS = 60 * 1000;
    /**
     * With send requested, a recording shorter than this is dropped with a toast, and its file is
     * deleted.
     */
    private static final long MIN_MILLIS = 1000;

    private AudioFinishRecorderListener mListener;
    private MediaRecorder mRecorder;
    private String mFilePath;
    private long mStartTime;
    private boolean isCancel;
    /**
     * This is 50 dp in pixels. For example, at density 2 the finger must rise more than 100 px
     * above the button's top to cancel.
     */
    private final float mCancelDistance;

    private final Runnable mMaxRunnable = new Runnable() {
        @Override
        public void run() {
            stopRecording(true);
        }
    };

    public AudioRecorderButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCancelDistance = 50 * context.getResources().getDisplayMetrics().density;
        setText("按住 说话");
    }

    public interface AudioFinishRecorderListener {
        void onFinish(float seconds, String filePath);
    }

    public void setAudioFinishRecorderListener(AudioFinishRecorderListener listener) {
        mListener = listener;
    }

    /**
     * Drops a recording in progress; the host calls it when it leaves the screen.
     */
    public void onStop() {
        stopRecording(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // super keeps the pressed state and click handling. Returning true always keeps MOVE and
        // UP coming after DOWN.
        super.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startRecording();
                break;
            case MotionEvent.ACTION_MOVE:
                // Only moves during a live recording change the text. After a failed start the
                // idle text stays.
                if (mRecorder != null) {
                    // Y is relative to the button's top, so cancelling needs the finger above it.
                    // Sliding back down clears isCancel again.
                    isCancel = event.getY() < -mCancelDistance;
                    setText(isCancel ? "松开手指，取消发送" : "松开 结束");
                }
                break;
            case MotionEvent.ACTION_UP:
                stopRecording(!isCancel);
                break;
            case MotionEvent.ACTION_CANCEL:
                stopRecording(false);
                break;
        }
        return true;
    }

    private void startRecording() {
        File dir = new File(getContext().getCacheDir(), "voice");
        dir.mkdirs();
        mFilePath = new File(dir, System.currentTimeMillis() + ".amr").getAbsolutePath();
        mRecorder = new MediaRecorder();
        try {
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mRecorder.setOutputFile(mFilePath);
            mRecorder.prepare();
            mRecorder.start();
        } catch (Exception e) {
            // Nulling mRecorder here makes stopRecording and MOVE treat the button as idle.
            mRecorder.release();
            mRecorder = null;
            Toast.makeText(getContext(), "录音失败", Toast.LENGTH_SHORT).show();
            return;
        }
        // Elapsed time is measured on the monotonic clock, so changing the wall clock does not
        // change the length.
        mStartTime = SystemClock.elapsedRealtime();
        // A cancel from the previous recording must not carry over.
        isCancel = false;
        setText("松开 结束");
        postDelayed(mMaxRunnable, MAX_MILLIS);
    }

    /**
     * Ends the recording, if any; with send the file goes to the listener unless it is shorter
     * than a second. A file that is not sent is deleted.
     */
    private void stopRecording(boolean send) {
        // This guard makes repeated stops harmless: UP after the timer fired, onStop,
        // ACTION_CANCEL.
        if (mRecorder == null) {
            return;
        }
        removeCallbacks(mMaxRunnable);
        long millis = SystemClock.elapsedRealtime() - mStartTime;
        if (send && millis < MIN_MILLIS) {
            Toast.makeText(getContext(), "录音时间太短", Toast.LENGTH_SHORT).show();
            send = false;
        }
        try {
            mRecorder.stop();
        } catch (RuntimeException e) {
            // stop throws when nothing was recorded yet
            send = false;
        }
        mRecorder.release();
        mRecorder = null;
        setText("按住 说话");
        if (send && mListener != null) {
            // For example, 2500 ms gives 2.5 s.
            mListener.onFinish(millis / 1000f, mFilePath);
        } else {
            new File(mFilePath).delete();
        }
    }
}
