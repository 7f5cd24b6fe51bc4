package libs.model;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import acts.Hwb_MainAct;
import libs.utils.Hwj_AbSharedUtil;
import sers.Hwe_UpSer;
import support.AppTest;
import ydv.ints.Hwb_SplashAct;

public class UserModelTest extends AppTest {

    @Test
    public void aPublishedUpdateIsAskedOfAUserOnlyTwelveHoursAfterRegistration() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        Map<String, Object> status = server.settings("server");
        String id = field(call("user/register", null, "gender", "1"), "id");
        String token = null;
        Hwj_AbSharedUtil.putBoolean(ctx, "RuleMark", true);
        try {
            status.put("lb", "新版");
            status.put("pk", "com.example.newer");
            status.put("ql", "http://localhost/new.apk");
            Hwj_AbSharedUtil.putString(ctx, "Self_UserID", id);
            assertTrue(next(Robolectric.buildActivity(Hwb_SplashAct.class).setup().get()) instanceof Hwb_MainAct);
            token = Hwj_AbSharedUtil.getString(ctx, "Self_Token");

            // A user registered long ago logs in and is sent to the updater.
            resetSingletons();
            Hwj_AbSharedUtil.putString(ctx, "Self_Token", "");
            Hwj_AbSharedUtil.putString(ctx, "Self_UserID", "2121001");
            Hwj_AbSharedUtil.putString(ctx, "InfoPwd", "123456");
            assertTrue(next(Robolectric.buildActivity(Hwb_SplashAct.class).setup().get()) instanceof Hwe_UpSer);
        } finally {
            status.put("lb", "");
            status.put("pk", "");
            status.put("ql", "");
            call("user/destroy", token, "id", id);
        }
    }
}
