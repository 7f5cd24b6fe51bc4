package reviews.coverflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.jiangteng.fjtljy.R;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import acts.Hwb_ChatAct;
import acts.Hwb_LoginAct;
import born.join.HwSuggestFrag;
import libs.model.Hwh_UserModel;
import sers.Hwe_NotiSer;
import support.AppTest;

public class CoverFlowTest extends AppTest {

    @Test
    public void turningLeftFromTheFirstCardChatsWithTheLastOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Hwe_NotiSer.notiMsg(app, "Action_Config"); // as the splash does
        // The cards come from the cached config, so it must be present before the fragment is
        // shown.
        waitFor(() -> Hwh_UserModel.getInstance().getCache(app) != null);
        Hwb_LoginAct host = Robolectric.buildActivity(Hwb_LoginAct.class).setup().get();
        HwSuggestFrag suggest = new HwSuggestFrag();
        suggest.show(host.getSupportFragmentManager(), android.R.id.content, null);
        shadowOf(Looper.getMainLooper()).idle();

        // Cards sit half a card apart; one step left of card 0 is the last of the six.
        RecyclerView flow = suggest.getView().findViewById(R.id.h_f_cl);
        flow.smoothScrollBy(-flow.getChildAt(0).getWidth() / 2, 0);
        // Two seconds of looper time let the scroll settle before the chat button reads the
        // current card.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        suggest.getView().findViewById(R.id.h_f_chat).performClick();
        Intent chat = shadowOf(host).getNextStartedActivity();
        assertEquals(Hwb_ChatAct.class.getName(), chat.getComponent().getClassName());
        // The uid and name expected here are those of the last card.
        assertEquals("2121016", chat.getStringExtra("uid"));
        assertEquals("书恒", chat.getStringExtra("name"));
        // Starting the chat also finishes the host activity.
        assertTrue(host.isFinishing());
    }
}
