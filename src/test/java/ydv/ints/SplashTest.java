package ydv.ints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jiangteng.fjtljy.R;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import acts.Hwb_LoginAct;
import acts.Hwb_MainAct;
import libs.model.Hwh_UserModel;
import libs.utils.Hwj_AbSharedUtil;
import sers.Hwe_DownSer;
import sers.Hwe_UpSer;
import support.AppTest;

public class SplashTest extends AppTest {

    private Context ctx() {
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void freshInstallAgreesToTheRulesAndOpensTheLoginScreen() throws Exception {
        // No RuleMark is stored yet, so the rules dialog shows first.
        Activity splash = Robolectric.buildActivity(Hwb_SplashAct.class).setup().get();
        Dialog rules = ShadowDialog.getLatestDialog();
        assertTrue(rules.isShowing());
        rules.findViewById(R.id.tv_rule_ok).performClick();

        Activity login = next(splash);
        assertTrue(login instanceof Hwb_LoginAct);
        assertTrue(Hwj_AbSharedUtil.getBoolean(ctx(), "RuleMark", false));
        assertTrue(login.findViewById(R.id.h_login).isShown());
    }

    @Test
    public void storedIdAndPasswordLogInAndTheNextStartKeepsTheSession() throws Exception {
        Activity main = logIn("2121001", "123456");
        assertTrue(main instanceof Hwb_MainAct);
        assertEquals("2121001", Hwh_UserModel.getInstance().getUid());
        String token = Hwj_AbSharedUtil.getString(ctx(), "Self_Token");
        assertFalse(token.isEmpty());
        // The pager and the tab bar must agree, at six each.
        assertEquals(6, ((ViewPager) main.findViewById(R.id.viewpager)).getAdapter().getCount());
        assertEquals(6, ((LinearLayout) main.findViewById(R.id.ll_main_tabs)).getChildCount());

        // The next start restores the stored session instead of logging in again.
        resetSingletons();
        // Preferences survive resetSingletons, so the stored session wins and the wrong password
        // is never sent. The same token proves it.
        assertTrue(logIn("2121001", "not-the-password") instanceof Hwb_MainAct);
        assertEquals(token, Hwh_UserModel.getInstance().getUserInfo().getToken());
    }

    @Test
    public void wrongPasswordTakesTheErrorBranchToTheLoginScreen() throws Exception {
        assertTrue(logIn("2121001", "wrong1") instanceof Hwb_LoginAct);
        // A failed log-in must leave no user info behind.
        assertEquals(null, Hwh_UserModel.getInstance().getUserInfo());
    }

    @Test
    public void aRefusedOrLostStatusOrALostLoginClosesTheSplash() throws Exception {
        Map<String, Object> status = server.settings("server");
        // Skips the rules dialog, so the splash goes straight to the server's status.
        Hwj_AbSharedUtil.putBoolean(ctx(), "RuleMark", true);
        try {
            status.put("code", 500);
            final Activity refused = Robolectric.buildActivity(Hwb_SplashAct.class).setup().get();
            waitFor(refused::isFinishing);
        } finally {
            status.remove("code");
        }
        // Each pass loses the network for one of the two requests the splash makes for a stored
        // user.
        for (String path : new String[]{"other/addition/info", "user/login"}) {
            resetSingletons();
            // A stored user id is set so the splash takes the log-in path.
            Hwj_AbSharedUtil.putString(ctx(), "Self_UserID", "2121001");
            loseNetwork(path);
            final Activity lost = Robolectric.buildActivity(Hwb_SplashAct.class).setup().get();
            waitFor(lost::isFinishing);
            assertEquals(null, shadowOf(lost).getNextStartedActivity());
        }
        // At least the last pass must have shown this toast.
        assertEquals("网络异常，请重试！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unavailableServerClosesTheAppAndAForcedUpdateOpensTheUpdater() throws Exception {
        Map<String, Object> status = server.settings("server");
        Hwj_AbSharedUtil.putBoolean(ctx(), "RuleMark", true);
        try {
            // A status of 1 must close the app without opening any screen.
            status.put("status", 1);
            final Activity closed = Robolectric.buildActivity(Hwb_SplashAct.class).setup().get();
            waitFor(closed::isFinishing);
            assertEquals(null, shadowOf(closed).getNextStartedActivity());

            status.put("status", 0);
            status.put("lb", "新版");
            status.put("pk", "com.example.newer");
            status.put("ql", "http://localhost:" + server.port() + "/new.apk");
            resetSingletons();
            Activity splash = Robolectric.buildActivity(Hwb_SplashAct.class).setup().get();
            Activity up = next(splash);
            assertTrue(up instanceof Hwe_UpSer);

            // The apk's address answers 404: the update is not done, and the next tap tries again.
            ViewGroup page = (ViewGroup) ((ViewGroup) up.findViewById(android.R.id.content)).getChildAt(0);
            // Child 0 of the page is the title and child 1 its button.
            page.getChildAt(1).performClick();
            Intent start = shadowOf(up).getNextStartedService();
            // Robolectric only records a started service, so it is built and started here by hand
            // with startId 1.
            Service down = Robolectric.buildService(Hwe_DownSer.class, start).create().startCommand(0, 1).get();
            waitFor(() -> true); // the download's answer
            assertTrue(((TextView) page.getChildAt(0)).getText().toString().startsWith("发现新版本"));
            assertEquals(null, shadowOf(down).getNextStartedActivity());
            // A second start must not be turned away as still downloading, so the failed download
            // has to clear that state.
            down.onStartCommand(start, 0, 2);
            assertNotEquals("正在下载中…", ShadowToast.getTextOfLatestToast());
        } finally {
            // These are reset to the defaults the other tests expect.
            status.put("status", 0);
            status.put("lb", "");
            status.put("pk", "");
            status.put("ql", "");
        }
    }
}
