package widget.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.jiangteng.fjtljy.R;

import io.rong.message.VoiceMessage;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import sers.Hwf_ActUtil;
import support.AppTest;

public class AudioRecorderButtonTest extends AppTest {

    /** Holds the voice button for millis of the looper clock. */
    private static void hold(View button, long millis) {
        // Robolectric's looper clock drives SystemClock, so the up's event time of t + millis
        // matches the time the looper was idled.
        long t = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Timers the recorder posts on the down run here, before the up; without the idle the hold
        // would last no time at all.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + millis, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    private static ImageView voiceRow(ListView list, int i) {
        return list.getChildAt(i).findViewById(R.id.iv_chat_voice);
    }

    private static boolean playing(ImageView voice) {
        return ((AnimationDrawable) voice.getDrawable()).isRunning();
    }

    @Test
    public void aHeldButtonSendsAVoiceRowThatPlaysAndTheNextRowStopsIt() throws Exception {
        // a woman who has passed verification may write
        String id = field(call("user/register", null, "gender", "0"), "id");
        call("user/real/info", token(id), "real_name", "x", "age", "1998", "pic", "p", "photo0", "p", "photo1", "p", "photo2", "p");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity main = logIn(id, "");
        new Hwf_ActUtil(main).openChatAct("2121003", "念念", "", false);
        Activity chat = next(main);
        ListView list = chat.findViewById(R.id.lv_chat_list);

        chat.findViewById(R.id.iv_keyboard_voice).performClick();
        View button = chat.findViewById(R.id.ab_keyboard_voice);
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals(View.GONE, chat.findViewById(R.id.et_keyboard_content).getVisibility());

        // Released before a second: nothing is sent.
        hold(button, 600);
        assertEquals("录音时间太短", ShadowToast.getTextOfLatestToast());
        // The 600 ms hold sent nothing, so these two holds make the only two rows. Each length is
        // expected to come out as whole seconds, checked below as i + 1.
        hold(button, 1500);
        hold(button, 2500);
        waitFor(() -> list.getChildCount() == 2);
        assertEquals(View.VISIBLE, voiceRow(list, 0).getVisibility());

        for (int i = 0; i < 2; i++) {
            VoiceMessage voice = (VoiceMessage) voiceRow(list, i).getTag();
            assertEquals(i + 1, voice.getDuration());
            // ShadowMediaPlayer can only play a source that has media info. The 5000 ms length
            // keeps each clip running through the checks below.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.getUri().toString()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        }
        voiceRow(list, 0).performClick();
        assertTrue(playing(voiceRow(list, 0)));
        // Starting the second row must stop the first row's animation.
        voiceRow(list, 1).performClick();
        assertTrue(playing(voiceRow(list, 1)));
        assertFalse(playing(voiceRow(list, 0)));
    }
}
