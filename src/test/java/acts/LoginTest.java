package acts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.jiangteng.fjtljy.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import born.join.HwFavFrag;
import libs.entitys.entity.Hwg_UserEntity;
import libs.model.Hwh_UserModel;
import libs.utils.Hwj_AbSharedUtil;
import support.AppTest;
import ydv.frags.acc.HwInfo3Frag;
import ydv.frags.acc.HwPwdFrag;
import ydv.frags.acc.HwRegistFrag;
import ydv.ints.Hwb_SplashAct;

public class LoginTest extends AppTest {

    private static Context ctx() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Marks the rules as accepted before the splash starts, so each test begins with the agreement
     * ticked.
     */
    private static FragmentActivity openLogin() throws Exception {
        Hwj_AbSharedUtil.putBoolean(ctx(), "RuleMark", true);
        return (FragmentActivity) next(Robolectric.buildActivity(Hwb_SplashAct.class).setup().get());
    }

    /**
     * findFragmentById on the content container returns the fragment added last, so this is always
     * the step on top.
     */
    private static Fragment top(FragmentActivity act) {
        return act.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Steps are stacked and share ids, so views are looked up on the top one. */
    private static View view(FragmentActivity act, int id) {
        return top(act).getView().findViewById(id);
    }

    private static void click(View v) {
        v.performClick();
        // Idling the main looper runs the posted work, such as dialogs and fragment transactions,
        // before the next lookup.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void setName(FragmentActivity login, String name) {
        click(view(login, R.id.h_r_name));
        AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.et_dialog)).setText(name);
        click(edit.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    @Test
    public void newUserGoesThroughTheWizardAndEndsOnTheMainScreenWithTheProfileStored() throws Exception {
        final FragmentActivity login = openLogin();
        // Unticking the agreement brings the rules dialog back first.
        click(view(login, R.id.h_rule));
        click(view(login, R.id.h_regist));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_rule_ok));
        assertTrue(Hwj_AbSharedUtil.getBoolean(ctx(), "RuleMark", false));
        assertTrue(view(login, R.id.h_rule).isSelected());
        click(view(login, R.id.h_regist));

        click(view(login, R.id.h_g_0));
        // The server refuses a name too long: its error shows and no account is made.
        setName(login, "一二三四五六七八九十一二三四五六七八九十一");
        click(view(login, R.id.h_g_enter));
        waitFor(() -> "昵称需为1-20个字".equals(ShadowToast.getTextOfLatestToast()));
        // An empty stored id shows that the refused name left no account behind.
        assertEquals("", Hwj_AbSharedUtil.getString(ctx(), "Self_UserID"));
        setName(login, "小新");
        click(view(login, R.id.h_g_enter));
        waitFor(() -> top(login) instanceof HwRegistFrag);
        String uid = Hwj_AbSharedUtil.getString(ctx(), "Self_UserID");
        assertEquals(uid, Hwh_UserModel.getInstance().getUid());
        // REGIST_TIME is stored in milliseconds at sign-up. The check allows one minute for the
        // run.
        assertTrue(System.currentTimeMillis() - Hwj_AbSharedUtil.getLong(ctx(), "REGIST_TIME") < 60000);

        // Avatar from the gallery, uploaded before next is enabled.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(view(login, R.id.h_r_avatar));
        // btn_2 is the gallery choice, and the picker it starts is answered with a file from the
        // test media.
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_2));
        Intent pick = shadowOf(login).getNextStartedActivityForResult().intent;
        shadowOf(login).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File("stubs/server/media/av_sky.png").getAbsoluteFile())));
        waitFor(() -> view(login, R.id.h_r_right).isClickable());
        click(view(login, R.id.h_r_right));

        // The age group's second child holds the year cells, and the first of them is 1990. The
        // stored age is then the current year minus 1990.
        click(((ViewGroup) ((ViewGroup) view(login, R.id.hw_age_90)).getChildAt(1)).getChildAt(0)); // 1990
        click(((ViewGroup) view(login, R.id.hw_info_status)).getChildAt(0));
        // The wheel starts on the province it gives when nothing is scrolled.
        NumberPicker wheel = (NumberPicker) view(login, R.id.h_r_wheel);
        assertEquals("北京", wheel.getDisplayedValues()[wheel.getValue()]);
        click(view(login, R.id.h_r_sure));
        // Back pops one step, and the step is taken again.
        click(view(login, R.id.h_f_left));
        assertTrue(top(login) instanceof HwInfo3Frag);
        click(view(login, R.id.h_r_sure));
        assertTrue(top(login) instanceof HwFavFrag);

        // The first page of the interest grid. Its first two cells are read back later as 音乐,游戏.
        ViewGroup page = (ViewGroup) ((ViewGroup) view(login, R.id.h_f_rv)).getChildAt(0);
        click(((ViewGroup) page.getChildAt(0)).getChildAt(0));
        click(((ViewGroup) page.getChildAt(0)).getChildAt(1));
        click(view(login, R.id.h_f_right));
        // The main screen opens, and the suggestions come in front of it.
        waitFor(() -> login.findViewById(R.id.h_f_chat) != null);
        // getNextStartedActivity removes the intent it returns, which is the Hwb_LoginAct one, so
        // next(login) gets the main screen started after it.
        assertEquals(Hwb_LoginAct.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(next(login) instanceof Hwb_MainAct);

        // The main screen fetches the own info again: what the server now keeps.
        waitFor(() -> Hwh_UserModel.getInstance().isInfoReady());
        Hwg_UserEntity me = Hwh_UserModel.getInstance().getUserInfo();
        assertEquals(uid, me.getId());
        assertEquals(0, me.getGender());
        assertEquals("小新", me.getName());
        assertEquals("" + (Calendar.getInstance().get(Calendar.YEAR) - 1990), me.getAge());
        assertEquals("北京", me.getCity());
        assertEquals("音乐,游戏", me.getInsterest());
        // The portrait URL holds the new uid, followed by "u", under /av/.
        assertTrue(me.getPortrait().contains("/av/" + uid + "u"));
    }

    @Test
    public void phoneLoginShowsTheServersErrorsAndOpensTheMainScreenWithTheRightCode() throws Exception {
        final FragmentActivity login = openLogin();
        click(view(login, R.id.h_login));
        assertTrue(top(login) instanceof HwPwdFrag);
        ((EditText) view(login, R.id.h_r_phone)).setText("13800000002");

        // Password mode sends a password.
        click(view(login, R.id.h_r_switch));
        ((EditText) view(login, R.id.h_r_code)).setText("654321");
        // The password of this test number is not 654321, so the server refuses it.
        click(view(login, R.id.h_r_enter));
        waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // Switching again goes back to code mode for the message code.
        click(view(login, R.id.h_r_switch));

        // The test server prints each text message code to standard output, so it is captured here
        // and restored in finally, which keeps later output going to the console even when the
        // wait fails.
        PrintStream out = System.out;
        final ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true));
        try {
            click(view(login, R.id.h_r_get));
            waitFor(() -> "短信已经发送".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            System.setOut(out);
        }
        // The code is the four digits after the phone number in the captured output.
        Matcher code = Pattern.compile("13800000002: (\\d{4})").matcher(log.toString());
        assertTrue(code.find());

        ((EditText) view(login, R.id.h_r_code)).setText("0000");
        click(view(login, R.id.h_r_enter));
        waitFor(() -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(top(login) instanceof HwPwdFrag);
        assertFalse(login.isFinishing());

        ((EditText) view(login, R.id.h_r_code)).setText(code.group(1));
        click(view(login, R.id.h_r_enter));
        assertTrue(next(login) instanceof Hwb_MainAct);
        assertTrue(login.isFinishing());
        // 2121002 is the account the test server binds to 13800000002.
        assertEquals("2121002", Hwh_UserModel.getInstance().getUid());
    }

    /** Signs up with only a gender and a name, then greets from the suggestions, which closes the sign-up. */
    private static FragmentActivity signUp(int gender) throws Exception {
        final FragmentActivity login = openLogin();
        click(view(login, R.id.h_regist));
        click(view(login, gender));
        setName(login, "小新");
        click(view(login, R.id.h_g_enter));
        waitFor(() -> top(login) instanceof HwRegistFrag);
        // Skips the avatar step once and each of the three info steps, so only gender and name are
        // filled in.
        for (int pass : new int[]{R.id.hw_r_pass, R.id.hw_info_pass, R.id.hw_info_pass, R.id.hw_info_pass}) {
            click(view(login, pass));
        }
        click(view(login, R.id.h_f_right));
        waitFor(() -> login.findViewById(R.id.h_f_chat) != null);
        // Greeting from the suggestions finishes the login activity.
        click(login.findViewById(R.id.h_f_chat));
        assertTrue(login.isFinishing());
        return login;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> config() {
        // Tests change this map in place and put the old value back in finally, so later tests see
        // the original lists.
        return (Map<String, Object>) server.settings("media").get("s20pe21");
    }

    @Test
    public void withTwoWomenCachedHisSuggestionsPutBothFirst() throws Exception {
        Object women = config().get("ws");
        try {
            // Keeps only the first two "ws" entries. Either of the two ids may come first.
            config().put("ws", ((List<?>) women).subList(0, 2));
            String uid = shadowOf(signUp(R.id.h_g_1)).getNextStartedActivity().getStringExtra("uid");
            assertTrue(uid, uid.equals("2121003") || uid.equals("2121004"));
        } finally {
            config().put("ws", women);
        }
    }

    @Test
    public void withNoManCachedHerGreetingLeavesWithoutAChat() throws Exception {
        Object men = config().get("ms");
        try {
            // With no "ms" entries there is no one to chat with, so the greeting starts
            // Hwb_LoginAct again.
            config().put("ms", new ArrayList<>());
            assertEquals(Hwb_LoginAct.class.getName(), shadowOf(signUp(R.id.h_g_0)).getNextStartedActivity().getComponent().getClassName());
        } finally {
            config().put("ms", men);
        }
    }
}
