package acts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.google.gson.Gson;
import com.jiangteng.fjtljy.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import libs.entitys.entity.Hwg_UserEntity;
import libs.entitys.struct.Hwg_LoginResult;
import libs.entitys.struct.Hwh_RegistResult;
import libs.model.Hwh_UserModel;
import libs.nwork.Hwj_PicManager;
import libs.utils.Hwj_AbSharedUtil;
import sers.Hwf_ActUtil;
import support.AppTest;
import widget.photoview.PhotoView;

public class SetActTest extends AppTest {

    private static Context ctx() {
        return RuntimeEnvironment.getApplication();
    }

    /** Registers a new user with the given fields and returns its id. */
    private static String register(String... form) throws Exception {
        // form alternates keys and values, and is posted without a token.
        return new Gson().fromJson(call("user/register", null, form), Hwh_RegistResult.class).getUid();
    }

    /** What the stand-in holds for id, read with the app's own session. */
    private static Hwg_LoginResult info(String id) throws Exception {
        // Read with the token the app stored, so the server answers as the logged-in user.
        return new Gson().fromJson(call("user/info/" + id, Hwj_AbSharedUtil.getString(ctx(), "Self_Token")), Hwg_LoginResult.class);
    }

    /** Logs id in through the splash, without a stored session; returns the main screen. */
    private static Activity main(String id, String pwd) throws Exception {
        // Clearing the stored values drops any session, so logIn goes through the whole login.
        Hwj_AbSharedUtil.clear(ctx());
        return logIn(id, pwd);
    }

    /** Taps view id in act and returns the screen it starts, once its view id shows. */
    private static Activity open(Activity act, int view, final int shows) throws Exception {
        act.findViewById(view).performClick();
        final Activity next = next(act);
        // The new screen fills in later, so the wait holds until one of its views exists.
        waitFor(() -> next.findViewById(shows) != null);
        return next;
    }

    /** View id of the top screen of act. */
    private static View find(Activity act, int id) {
        Fragment top = ((FragmentActivity) act).getSupportFragmentManager().findFragmentById(android.R.id.content);
        // Returns null while no fragment or view exists yet, so the waitFor in click keeps polling
        // instead of failing.
        return top == null || top.getView() == null ? null : top.getView().findViewById(id);
    }

    private static void click(final Activity act, final int view) throws Exception {
        waitFor(() -> find(act, view) != null);
        find(act, view).performClick();
    }

    /** Types text into the edit dialog once it shows and confirms it. */
    private static void type(String text) throws Exception {
        // Other dialogs, such as loading, can be the latest. The wait holds until the latest one
        // is showing and carries the edit field.
        waitFor(() -> ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.et_dialog) != null);
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.et_dialog)).setText(text);
        ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Picks value in the open option picker and confirms it. */
    private static void pick(String value) {
        // The picker dialog's root holds a header row at child 0, whose third child confirms, and
        // the NumberPicker at child 1. The value must be one of the displayed values.
        ViewGroup root = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        NumberPicker picker = (NumberPicker) root.getChildAt(1);
        picker.setValue(Arrays.asList(picker.getDisplayedValues()).indexOf(value));
        ((ViewGroup) root.getChildAt(0)).getChildAt(2).performClick();
    }

    private static void toast(final String text) throws Exception {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The texts shown in the latest dialog. */
    private static String dialogText() {
        StringBuilder s = new StringBuilder();
        texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), s);
        return s.toString();
    }

    private static void texts(View v, StringBuilder s) {
        if (v instanceof TextView) s.append(((TextView) v).getText()).append('\n');
        // Depth first, each TextView's text is put on its own line.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), s);
    }

    private static String text(Activity act, int view) {
        return ((TextView) find(act, view)).getText().toString();
    }

    /** Taps view, takes 从相册选择 in the popup and answers the gallery with a seed picture. */
    private static void pickPicture(Activity act, int view) throws Exception {
        click(act, view);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_2).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(act).getNextStartedActivityForResult();
        shadowOf(act).receiveResult(gallery.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File("stubs/server/media/ph_sea.png").getAbsoluteFile())));
    }

    private static float[] matrix(ImageView v) {
        // The nine values of the 3x3 image matrix. MSCALE_X is the horizontal scale.
        float[] values = new float[9];
        v.getImageMatrix().getValues(values);
        return values;
    }

    /** Two taps 100 ms apart, then the clock moves past the double tap timeout. */
    private static void doubleTap(View v) {
        // The second tap comes 100 ms after the first, inside the platform's double tap timeout.
        // Idling 500 ms passes that timeout, so the next pair is not joined to this one.
        long t = SystemClock.uptimeMillis();
        for (long at : new long[]{t, t + 100}) {
            v.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, v.getWidth() / 4f, v.getHeight() / 2f, 0));
            v.dispatchTouchEvent(MotionEvent.obtain(at, at + 10, MotionEvent.ACTION_UP, v.getWidth() / 4f, v.getHeight() / 2f, 0));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Width of the picture Glide put into v: the view's when sharp, a sixth of the 16 px seed when blurred. */
    private static int pictureWidth(final ImageView v) throws Exception {
        // getCurrent unwraps transition or placeholder drawables. The wait holds until Glide's
        // bitmap is in place.
        waitFor(() -> v.getDrawable() != null && v.getDrawable().getCurrent() instanceof GlideBitmapDrawable);
        return ((GlideBitmapDrawable) v.getDrawable().getCurrent()).getBitmap().getWidth();
    }

    @Test
    public void settingsRowsOpenTheirPagesAndTheAgreementsOpenBeforeLogin() throws Exception {
        // With this extra the settings screen opens an agreement page without anyone logged in.
        Activity rules = Robolectric.buildActivity(Hwb_SetAct.class, new Hwf_ActUtil(ctx()).getSetAct().putExtra("RuleMark", 18)).setup().get();
        waitFor(() -> rules.findViewById(R.id.tv_text_body) != null);
        assertEquals("用户隐私协议", text(rules, R.id.title_tv_0));

        final Activity set = open(main("2121001", "123456"), R.id.h_u_set, R.id.ll_set_feedback);
        click(set, R.id.ll_set_feedback);
        click(set, R.id.tv_feedback_submit);
        toast("提交成功");
        // The feedback page closes on success, so its field disappears.
        waitFor(() -> set.findViewById(R.id.et_feedback) == null);

        click(set, R.id.ll_set_rule);
        waitFor(() -> set.findViewById(R.id.tv_text_body) != null);
        assertEquals("本页为用户服务协议。", text(set, R.id.tv_text_body));
        set.onBackPressed();
        waitFor(() -> set.findViewById(R.id.tv_text_body) == null);

        set.findViewById(R.id.ll_set_server).performClick();
        Activity chat = next(set);
        assertTrue(chat instanceof Hwb_ChatAct);
        // The service row opens a chat with the fixed id 1000001.
        assertEquals("1000001", chat.getIntent().getStringExtra("uid"));
    }

    @Test
    public void editedNameSignHeightCityAndAgeReachTheServerAfterAnEmptyNameIsRefused() throws Exception {
        String id = register("gender", "1", "name", "小周", "age", "26", "height", "170", "city", "北京");
        final Activity set = open(main(id, ""), R.id.h_u_info, R.id.ll_data_name);
        assertEquals("26", text(set, R.id.tv_data_age));
        // the ID and income rows belong to the other version's editor
        assertFalse(find(set, R.id.tv_data_id).isShown() || find(set, R.id.ll_data_salary).isShown());
        // The birth year is the current year minus 30, so the age row must show 30 after the pick.
        String born = "" + (Calendar.getInstance().get(Calendar.YEAR) - 30);

        click(set, R.id.ll_data_name);
        // The dialog takes an empty name, but the server refuses the save, so the stored name
        // stays 小周.
        type("");
        click(set, R.id.ll_data_height);
        pick("180");
        click(set, R.id.ll_data_city);
        pick("浙江");
        click(set, R.id.ll_data_age);
        pick(born);
        assertEquals("30", text(set, R.id.tv_data_age));
        click(set, R.id.tv_title_save);
        toast("昵称需为1-20个字");
        assertEquals("小周", info(id).getInfo().getName());

        // the second save still posts the age, not the year again
        click(set, R.id.ll_data_name);
        type("小周周");
        click(set, R.id.tv_data_sign);
        type("爱旅行");
        assertEquals("小周周", text(set, R.id.tv_data_name));
        click(set, R.id.tv_title_save);
        toast("修改成功");
        waitFor(set::isFinishing);
        Hwg_UserEntity saved = info(id).getInfo();
        assertEquals("小周周", saved.getName());
        assertEquals("爱旅行", saved.getInsterest());
        assertEquals(180, saved.getHeight());
        assertEquals("浙江", saved.getCity());
        assertEquals("30", saved.getAge());
    }

    @Test
    public void realInfoThenThreePhotosPassTheVerificationSteps() throws Exception {
        String id = register("gender", "1", "name", "小林", "age", "27", "height", "175", "interest", "跑步",
                "work", "工程师", "salary", "5000～10000", "portrait", "av_sky.png");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final Activity set = open(main(id, ""), R.id.h_u_auth, R.id.iv_btn_info);
        // The buttons get listeners only after the page has loaded. Taps before that do nothing.
        waitFor(() -> set.findViewById(R.id.iv_btn_info).hasOnClickListeners());
        click(set, R.id.iv_btn_photo);
        // The photo step stays locked until the info step is done.
        toast("请先完成信息认证");

        click(set, R.id.iv_btn_info);
        click(set, R.id.ll_info_name);
        type("林一");
        click(set, R.id.ll_info_age);
        pick("1995");
        click(set, R.id.tv_title_save);
        toast("请您上传照片");
        pickPicture(set, R.id.iv_info_photo);
        // A lost network at the submit, after the photo is up, ends the loading.
        loseNetwork("user/real/info");
        click(set, R.id.tv_title_save);
        toast("认证提交失败");
        // The failed submit must also close the loading dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        loseNetwork(null);
        click(set, R.id.tv_title_save);
        toast("设置成功");
        // auth_status is 1 once the info is verified and 2 once the photos are in.
        waitFor(() -> Hwh_UserModel.getInstance().getUserInfo().getAuth_status() == 1);

        click(set, R.id.iv_btn_photo);
        for (int i = 0; i < 3; i++) {
            // Resetting the toast makes each wait see this upload's message and not the previous
            // one.
            ShadowToast.reset();
            pickPicture(set, new int[]{R.id.iv_photo_0, R.id.iv_photo_1, R.id.iv_photo_2}[i]);
            toast("上传成功");
        }
        click(set, R.id.tv_title_save);
        toast("提交成功");
        waitFor(() -> Hwh_UserModel.getInstance().getUserInfo().getAuth_status() == 2);
        String real = call("user/real/info", Hwj_AbSharedUtil.getString(ctx(), "Self_Token"));
        // The real info keeps the birth year "1995" as age, and photo2 as an uploaded URL.
        assertTrue(real, real.contains("\"real_name\":\"林一\"") && real.contains("\"age\":\"1995\"") && real.contains("\"photo2\":\"http"));
    }

    @Test
    public void visitorsListsTheRecommendedUsersWithAgeAndHeight() throws Exception {
        String her = register("gender", "0", "name", "小雅");
        call("user/real/info", token(her), "real_name", "王雅", "age", "1996", "pic", "av_rose.png");
        register("gender", "1", "name", "小马", "age", "33", "height", "181");
        Activity main = main(her, "");
        ((ViewGroup) main.findViewById(R.id.ll_main_tabs)).getChildAt(4).performClick();
        final Activity set = open(main, R.id.h_m_visitor, R.id.rv_recent_list);
        final RecyclerView list = (RecyclerView) set.findViewById(R.id.rv_recent_list);
        waitFor(() -> list.getChildCount() > 0);
        assertEquals("小马", text(set, R.id.tv_recent_name));
        assertEquals("33岁  181cm", text(set, R.id.tv_recent_des));

        // a VIP's visitors keep the last list given, not each earlier one again
        resetSingletons();
        String him = register("gender", "1", "name", "小秦");
        // The order for commodity 5 is paid, which makes him a VIP.
        assertTrue(server.markPaid(field(call("commodity/pay", token(him), "id", "5"), "order_no")));
        Activity vip = main(him, "");
        ((ViewGroup) vip.findViewById(R.id.ll_main_tabs)).getChildAt(4).performClick();
        int[] kept = new int[2];
        for (int i = 0; i < 2; i++) {
            final RecyclerView grid = (RecyclerView) open(vip, R.id.h_m_visitor, R.id.rv_recent_list).findViewById(R.id.rv_recent_list);
            waitFor(() -> grid.getChildCount() > 0);
            // RecentList must hold the same number of entries after the second opening, so the
            // earlier list is not added again.
            kept[i] = new Gson().fromJson(Hwj_AbSharedUtil.getString(ctx(), "RecentList"), List.class).size();
        }
        assertEquals(kept[0], kept[1]);
    }

    @Test
    public void aProfileBlursAllButTheFirstPictureUntilTheViewerHasPaidAndThenOpensThem() throws Exception {
        String her = register("gender", "0", "name", "小芸", "age", "24", "height", "160");
        String token = token(her);
        call("topic/new", token, "url", "ph_sea.png", "type", "1");
        call("topic/new", token, "url", "ph_sea.png", "type", "1");

        Activity main = main("2121001", "123456");
        new Hwf_ActUtil(main).openPageAct(her, "小芸", "");
        final Activity page = next(main);
        final RecyclerView list = (RecyclerView) page.findViewById(R.id.h_p_list);
        waitFor(() -> list.getChildCount() == 2);
        assertEquals("24   160cm", text(page, R.id.h_p_des));
        // The first picture is loaded at the view's full width. The second is blurred, and its
        // bitmap is under a fifth of the view's width.
        assertEquals(list.getChildAt(0).getWidth(), pictureWidth((ImageView) list.getChildAt(0)));
        assertTrue(pictureWidth((ImageView) list.getChildAt(1)) < list.getChildAt(1).getWidth() / 5);
        list.getChildAt(1).performClick();
        assertTrue(dialogText().contains("开通会员查看所有照片"));

        // a month of VIP, paid through the stand-in's billing
        resetSingletons();
        String him = register("gender", "1", "name", "小武");
        String order = call("commodity/pay", token(him), "id", "5");
        // (?s) lets .* cross line breaks, so the regex pulls order_no out of the whole response.
        assertTrue(server.markPaid(order.replaceAll("(?s).*\"order_no\":\"(\\w+)\".*", "$1")));
        main = main(him, "");
        new Hwf_ActUtil(main).openPageAct(her, "小芸", "");
        final Activity paid = next(main);
        final RecyclerView sharp = (RecyclerView) paid.findViewById(R.id.h_p_list);
        waitFor(() -> sharp.getChildCount() == 2);
        assertEquals(sharp.getChildAt(1).getWidth(), pictureWidth((ImageView) sharp.getChildAt(1)));
        sharp.getChildAt(1).performClick();
        final Activity scan = next(paid);
        PhotoView photo = scan.findViewById(R.id.pv_info_scan);
        assertTrue(pictureWidth(photo) > 0);
        // The picture fits the width; a double tap zooms in, a second further, a third back to the fit.
        float[] fitted = matrix(photo);
        // Fit to width means the drawable's width times the x scale equals the view's width within
        // 1 px.
        assertEquals(photo.getWidth(), photo.getDrawable().getIntrinsicWidth() * fitted[Matrix.MSCALE_X], 1f);
        // The first double tap gives twice the fitted scale and the second three times, each
        // within 0.01.
        for (int times = 2; times <= 3; times++) {
            doubleTap(photo);
            assertEquals(times * fitted[Matrix.MSCALE_X], matrix(photo)[Matrix.MSCALE_X], 0.01f);
        }
        doubleTap(photo);
        // The third double tap restores the whole fitted matrix.
        assertArrayEquals(fitted, matrix(photo), 0.01f);
        click(scan, R.id.iv_scan_back);
        assertTrue(scan.isFinishing());
    }

    @Test
    public void aReportNeedsAReasonAndThenClosesItsPage() throws Exception {
        Activity main = main("2121001", "123456");
        // 我的 shows only its own rows; 举报 there opens an empty report
        for (int dead : new int[]{R.id.h_u_edit, R.id.h_u_recent, R.id.h_u_server, R.id.h_u_m0, R.id.h_u_interest}) {
            assertFalse(main.findViewById(dead).isShown());
        }
        // Opened from the own page, the report has no user id filled in.
        assertEquals("", text(open(main, R.id.h_u_report, R.id.et_report_uid), R.id.et_report_uid));
        new Hwf_ActUtil(main).openPageAct("2121003", "念念", "");
        Activity report = open(next(main), R.id.h_p_report, R.id.et_report_uid);
        assertEquals("2121003", text(report, R.id.et_report_uid));
        click(report, R.id.tv_feedback_submit);
        toast("请填写举报内容！");
        click(report, R.id.cb_report_r1);
        click(report, R.id.tv_feedback_submit);
        toast("提交成功");
        waitFor(report::isFinishing);

        // leaving the page before it closes itself
        ActivityController<Hwb_SetAct> left = Robolectric.buildActivity(Hwb_SetAct.class, report.getIntent()).setup();
        click(left.get(), R.id.cb_report_r1);
        click(left.get(), R.id.tv_feedback_submit);
        left.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void anUploadedPictureShowsInAnEmptyAlbumAndAFailedOneEndsTheLoading() throws Exception {
        String id = register("gender", "0", "name", "小韩");
        call("user/real/info", token(id), "real_name", "韩一", "age", "1998", "pic", "av_mint.png");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final Activity album = open(main(id, ""), R.id.h_u_social, R.id.rv_album_list);
        assertTrue(album.findViewById(R.id.tv_media_empty).isShown());
        pickPicture(album, R.id.btn_photo_add);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        toast("照片发布成功");
        assertTrue(album.findViewById(R.id.rv_album_list).isShown());
        assertFalse(album.findViewById(R.id.tv_media_empty).isShown());

        // an upload token kept from an earlier session, which the upload host no longer takes
        Hwj_AbSharedUtil.putInt(ctx(), "DeadLine", (int) (System.currentTimeMillis() / 1000) + 3600);
        // DeadLine is in seconds and set an hour ahead, so the stored token counts as current,
        // while its payload's own deadline of 1 second is long past.
        Hwj_AbSharedUtil.putString(ctx(), "MarkToken", "stub:old:" + java.util.Base64.getUrlEncoder().encodeToString("{\"scope\":\"media\",\"deadline\":1}".getBytes()));
        Hwj_PicManager.getInstance().updateToken(ctx());
        pickPicture(album, R.id.btn_photo_add);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The loading dialog is taken before the failure toast, so the check is on that dialog and
        // not on a later one.
        Dialog loading = ShadowDialog.getLatestDialog();
        toast("照片上传失败,请稍后重试！");
        assertFalse(loading.isShowing());
    }

    @Test
    public void theAlbumShowsOwnPicturesAndRefusesUploadsBeforeVerification() throws Exception {
        final Activity album = open(main("2121003", ""), R.id.h_u_social, R.id.rv_album_list);
        final RecyclerView list = (RecyclerView) album.findViewById(R.id.rv_album_list);
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("我的动态", text(album, R.id.title_tv_0));
        click(album, R.id.btn_photo_add);
        assertTrue(dialogText().contains("完成认证的用户才能上传照片，请先认证"));
    }

    @Test
    public void aPasswordNeedsABoundPhoneThenTheSixCharactersTheLoginTakes() throws Exception {
        String id = register("gender", "1", "name", "小吴");
        // A phone number unique to each registered user: "1390" and a 7-digit id give 11 digits.
        String phone = "1390" + id;
        final Activity safe = open(main(id, ""), R.id.h_u_safe, R.id.ll_secrect_password);
        click(safe, R.id.ll_secrect_password);
        toast("设置密码，请先绑定您的手机号");
        waitFor(() -> safe.findViewById(R.id.h_r_phone) != null);
        ((EditText) safe.findViewById(R.id.h_r_phone)).setText(phone);
        PrintStream out = System.out;
        final ByteArrayOutputStream sms = new ByteArrayOutputStream();
        System.setOut(new PrintStream(sms, true));
        try {
            click(safe, R.id.h_r_get);
            toast("短信已经发送");
        } finally {
            System.setOut(out);
        }
        ((EditText) safe.findViewById(R.id.h_r_code)).setText(sms.toString().replaceAll("(?s).*" + phone + ": (\\d+).*", "$1"));
        click(safe, R.id.h_r_enter);
        waitFor(() -> safe.findViewById(R.id.h_r_phone) == null);
        assertEquals(phone, info(id).getInfo().getPhone());

        click(safe, R.id.ll_secrect_password);
        // Eight characters are refused. Only six are taken.
        type("12345678");
        toast("密码需为6位");
        click(safe, R.id.ll_secrect_password);
        type("654321");
        toast("设置成功");
        // The new password logs in with the bound phone as the name.
        assertTrue(new Gson().fromJson(call("user/login", null, "name", phone, "password", "654321"), Hwg_LoginResult.class).isRequestOk());
    }

    @Test
    public void logoutClearsTheSessionAndOpensTheLoginScreenOnANewTask() throws Exception {
        Activity set = open(main("2121001", "123456"), R.id.h_u_set, R.id.tv_set_logout);
        set.findViewById(R.id.tv_set_logout).performClick();

        Activity login = next(set);
        assertTrue(login instanceof Hwb_LoginAct);
        // The flags must be exactly these two, with no others set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getIntent().getFlags());
        assertNull(Hwh_UserModel.getInstance().getUserInfo());
        assertEquals("", Hwj_AbSharedUtil.getString(ctx(), "Self_Token"));
    }

    @Test
    public void deletingTheAccountNeedsItsIdThenRemovesItAndLogsOut() throws Exception {
        String id = register("gender", "1", "name", "小郑");
        Activity set = open(main(id, ""), R.id.h_u_set, R.id.ll_set_unreg);
        click(set, R.id.ll_set_unreg);
        // An id that is not the account's own is refused, and the account still answers.
        type("2121001");
        toast("ID信息输入错误");
        assertTrue(info(id).isRequestOk());

        click(set, R.id.ll_set_unreg);
        type(id);
        toast("已成功注销");
        assertTrue(next(set) instanceof Hwb_LoginAct);
        // After deletion, logging in with the id fails.
        assertFalse(new Gson().fromJson(call("user/login", null, "name", id, "password", "YOUR_DEFAULT_PASSWORD"), Hwg_LoginResult.class).isRequestOk());
    }
}
