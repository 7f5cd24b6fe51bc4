package libs.model;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import acts.Hwb_MainAct;
import libs.utils.Hwj_AbSharedUtil;
import sers.Hwe_UpSer;
import support.AppTest;

public class UserModelTest extends AppTest {

    @Test
    public void aPublishedUpdateIsAskedOfAUserOnlyTwelveHoursAfterRegistration() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // The update fields go into the server's settings, which the whole JVM shares; the finally
        // block clears them so later tests are not sent to the updater.
        Map<String, Object> status = server.settings("server");
        String id = field(call("user/register", null, "gender", "1"), "id");
        String token = null;
        try {
            status.put("lb", "新版");
            status.put("pk", "com.example.newer");
            status.put("ql", "http://localhost/new.apk");
            // A user registered moments ago still reaches the main screen, although an update is
            // published.
            assertTrue(logIn(id, "") instanceof Hwb_MainAct);
            token = Hwj_AbSharedUtil.getString(ctx, "Self_Token");

            // A user registered long ago logs in and is sent to the updater.
            resetSingletons();
            // An empty token, so the new user's session is not carried into this login.
            Hwj_AbSharedUtil.putString(ctx, "Self_Token", "");
            assertTrue(logIn("2121001", "123456") instanceof Hwe_UpSer);
        } finally {
            status.put("lb", "");
            status.put("pk", "");
            status.put("ql", "");
            // token stays null if the first login failed before it was read; call then sends no
            // Authentication header.
            call("user/destroy", token, "id", id);
        }
    }
}
