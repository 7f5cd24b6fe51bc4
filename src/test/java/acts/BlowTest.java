package acts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.media.AudioRecord;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jiangteng.fjtljy.R;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;

import libs.model.Hwh_UserModel;
import reviews.blower.Hwf_RankWords;
import reviews.blower.Hwf_RotateView;
import support.AppTest;

public class BlowTest extends AppTest {

    /** The value of every 16-bit sample the microphone gives, and the reads made. */
    private final AtomicInteger amp = new AtomicInteger(), reads = new AtomicInteger();

    @After
    public void clearMic() {
        // The source is static, so it is cleared to keep later tests off this microphone.
        ShadowAudioRecord.clearSource();
    }

    /** 阿杰 (a man) logs in through the splash and clicks a button of the game tab. */
    private Activity open(int button) throws Exception {
        final Activity main = logIn("2121001", "123456");
        // The click needs both the button and the cached user.
        waitFor(() -> main.findViewById(button) != null && Hwh_UserModel.getInstance().getCache(main) != null);
        main.findViewById(button).performClick();
        return next(main);
    }

    /** Blows until the leaves fly, then goes quiet until the result shows. */
    private void round(final Activity blow) throws Exception {
        final View leaf = blow.findViewById(R.id.h_b_l0);
        // 10000 is a loud blow, and 0 is silence, which ends the round.
        amp.set(10000);
        waitFor(() -> leaf.getAnimation() != null);
        amp.set(0);
        waitFor(() -> blow.findViewById(R.id.h_b_words) != null);
    }

    private static String text(Activity act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    @Test
    public void aBlowEndsWithARankAndAProfilePlayAgainRestartsAndChatOpensThatProfile() throws Exception {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int off, int size, boolean blocking) {
                // Samples are written little-endian. For example, 10000 is 0x2710, giving the
                // bytes 0x10 then 0x27. With an odd size, the last byte is left as it was.
                for (int i = off; i + 1 < off + size; i += 2) {
                    data[i] = (byte) amp.get();
                    data[i + 1] = (byte) (amp.get() >> 8);
                }
                reads.incrementAndGet();
                try {
                    // The sleep paces reads like a real microphone, about 50 a second.
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                }
                return size;
            }
        });
        final Activity blow = open(R.id.h_g_blow);
        // Levels that jump about turn the fan a step or two at a time, within its table.
        Hwf_RotateView fan = blow.findViewById(R.id.h_b_flow);
        for (int level : new int[]{12, 2, 3, 4, 5}) {
            fan.setVolumeLevel(level);
        }
        fan.endRotate();
        assertTrue(Arrays.asList(shadowOf(blow).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.RECORD_AUDIO));
        // A hum (level 1) after the countdown never starts a round.
        amp.set(1200);
        // 30 reads at 20 ms each is about 0.6 s of hum.
        waitFor(() -> reads.get() > 30);
        assertNull(blow.findViewById(R.id.h_b_l0).getAnimation());

        round(blow);
        assertTrue(text(blow, R.id.h_b_info).matches("\\d+  \\d+cm"));
        // A short blow scores far below 400: the first words, about her.
        assertEquals("TA对你说：" + new Hwf_RankWords().getWords(0, 0), text(blow, R.id.h_b_words));

        blow.findViewById(R.id.h_b_left).performClick();
        // Playing again clears the words and restarts the countdown at 3.
        waitFor(() -> blow.findViewById(R.id.h_b_words) == null && "3".equals(text(blow, R.id.h_b_count)));
        round(blow);
        blow.findViewById(R.id.h_b_right).performClick();
        Intent chat;
        // This loop skips started intents that have no component.
        while ((chat = shadowOf(blow).getNextStartedActivity()).getComponent() == null) {
        }
        assertEquals(Hwb_ChatAct.class.getName(), chat.getComponent().getClassName());
        int uid = Integer.parseInt(chat.getStringExtra("uid"));
        // The chat target is one of the seeded profiles, 2121003 to 2121011.
        assertTrue(uid >= 2121003 && uid <= 2121011);
        assertEquals(text(blow, R.id.h_b_name), chat.getStringExtra("name"));
        assertTrue(blow.isFinishing());
    }

    @Test
    public void theRankButtonOpensTheRanking() throws Exception {
        Activity rank = open(R.id.h_g_rank);
        assertEquals(20, ((RecyclerView) rank.findViewById(R.id.h_r_list)).getAdapter().getItemCount());
        // The ranking screen has no countdown, so it is not the game.
        assertNull(rank.findViewById(R.id.h_b_count));
    }

    @Test
    public void leavingTheGameLetsTheMicrophoneGo() throws Exception {
        final AudioRecord[] mic = new AudioRecord[1];
        // The provider keeps the AudioRecord the game creates, so its state can be checked later.
        ShadowAudioRecord.setSourceProvider(record -> {
            mic[0] = record;
            return new ShadowAudioRecord.AudioRecordSource() {
                @Override
                public int readInByteArray(byte[] data, int off, int size, boolean blocking) {
                    SystemClock.sleep(20);
                    return size;
                }
            };
        });
        ActivityController<Hwb_BlowAct> game = Robolectric.buildActivity(Hwb_BlowAct.class).setup();
        waitFor(() -> mic[0] != null);
        game.pause();
        // A released AudioRecord reports STATE_UNINITIALIZED.
        assertEquals(AudioRecord.STATE_UNINITIALIZED, mic[0].getState());
    }
}
