package acts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Transformation;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.jiangteng.fjtljy.R;

import androidx.test.platform.app.InstrumentationRegistry;

import java.io.File;
import java.time.Duration;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import born.main.HwAdviceFrag;
import born.main.Xmo_MsgFrag;
import libs.utils.Hwj_AbSharedUtil;
import sers.Hwe_IMSer;
import support.AppTest;

public class ChatTest extends AppTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    private Activity main(String uid) throws Exception {
        Activity main = logIn(uid, "123456");
        ListView news = main.findViewById(R.id.lv_news_list);
        // The two rows are the welcome notices: customer service and system messages.
        waitFor(() -> news.getAdapter().getCount() == 2);
        return main;
    }

    /** "title|content|unread" of each conversation row. */
    private static String rows(Activity main) {
        ListView list = main.findViewById(R.id.lv_news_list);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes every row fresh, so no recycled state leaks in.
            View v = list.getAdapter().getView(i, null, list);
            TextView count = v.findViewById(R.id.tv_news_count);
            s.append(text(v, R.id.tv_news_title)).append('|').append(text(v, R.id.tv_news_content)).append('|')
                    .append(count.getVisibility() == View.VISIBLE ? count.getText() : "").append('\n');
        }
        return s.toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String badge(Activity main) {
        // Child 4 of the tab bar is the message tab, which reads "消息(n)".
        return ((TextView) ((ViewGroup) main.findViewById(R.id.ll_main_tabs)).getChildAt(4)).getText().toString();
    }

    /** The texts of the chat's rows, notices included. */
    private static String chat(Activity chat) {
        ListView list = chat.findViewById(R.id.lv_chat_list);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            // Notice rows show their text in tv_chat_noti, and ordinary rows in tv_chat_content.
            TextView t = v.findViewById(v.findViewById(R.id.tv_chat_noti).getVisibility() == View.VISIBLE ? R.id.tv_chat_noti : R.id.tv_chat_content);
            s.append(t.getText()).append('\n');
        }
        return s.toString();
    }

    /** Spins the pointer on the 缘分 tab and opens the chat with the profile it stops at. */
    private static Activity chatFromPointer(Activity main) throws Exception {
        main.findViewById(R.id.h_a_start).performClick();
        // The chat button appears only after the spin ends.
        waitFor(() -> main.findViewById(R.id.h_a_chat).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.h_a_chat).performClick();
        return next(main);
    }

    private static void send(Activity chat, String message) {
        ((EditText) chat.findViewById(R.id.et_keyboard_content)).setText(message);
        chat.findViewById(R.id.iv_keyboard_send).performClick();
    }

    @Test
    public void aTextShowsInTheChatAndTheListTheNextIsStoppedByTheFeeAndBackClosesThePanelFirst() throws Exception {
        Activity main = main("2121001");
        Activity chat = chatFromPointer(main);
        String name = ((TextView) chat.findViewById(R.id.tv_chat_title)).getText().toString();
        send(chat, "你好");
        waitFor(() -> chat(chat).equals("你好\n") && rows(main).contains("\n" + name + "|你好|\n"));

        // The first message was the free one: the next is stopped with the fee dialog.
        send(chat, "在吗");
        Dialog fee = ShadowDialog.getLatestDialog();
        assertTrue(fee.isShowing() && fee.findViewById(R.id.iv_pay_ok) != null);
        // Emotions go in at the cursor, each a picture over its 4-character text.
        EditText edit = chat.findViewById(R.id.et_keyboard_content);
        edit.setText("你好");
        // The cursor goes after the first character, so the emotions land between the two.
        edit.setSelection(1);
        chat.findViewById(R.id.iv_keyboard_emoji).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        GridView page = (GridView) ((ViewPager) chat.findViewById(R.id.vp_keyboard_emoji)).getChildAt(0);
        page.performItemClick(null, 0, 0);
        page.performItemClick(null, 1, 1);
        Editable text = edit.getText();
        assertEquals("你[微笑][撇嘴]好", text.toString());
        // The cursor ends after both emotions: 1 + 4 + 4 = 9.
        assertEquals(9, edit.getSelectionStart());
        ImageSpan[] spans = text.getSpans(0, text.length(), ImageSpan.class);
        assertEquals(2, spans.length);
        for (ImageSpan span : spans) {
            assertEquals(4, text.getSpanEnd(span) - text.getSpanStart(span));
        }
        // Back closes the open emoji panel before the chat.
        assertEquals("你好\n", chat(chat));
        chat.onBackPressed();
        assertFalse(chat.isFinishing());
        chat.onBackPressed();
        assertTrue(chat.isFinishing());

        // A woman must be verified before she can write.
        resetSingletons();
        Activity her = chatFromPointer(main("2121002"));
        send(her, "你好");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("完成认证任务无限制畅聊！", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content_1)).getText().toString());
        // The blocked message adds no row.
        assertEquals("", chat(her));
    }

    @Test
    public void aPictureWhoseUploadFailsLeavesNoRowAndTellsTheUser() throws Exception {
        loseNetwork("qiniu/token"); // no upload token
        Activity chat = chatFromPointer(main("2121001"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        chat.findViewById(R.id.iv_keyboard_pic).performClick();
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File("stubs/server/media/ph_sea.png").getAbsoluteFile())));
        waitFor(() -> "图片发送失败".equals(ShadowToast.getTextOfLatestToast()));
        // Idling gives any row time to be added and removed before the count is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, ((ListView) chat.findViewById(R.id.lv_chat_list)).getCount());
    }

    @Test
    public void thePointerStopsOverTheSlotWhoseChatOpensAndABannerShowsItsPicture() throws Exception {
        Activity main = main("2121001");
        chatFromPointer(main);
        View pointer = main.findViewById(R.id.h_r_pointer);
        Transformation end = new Transformation();
        // A time far past the end gives the rotation the pointer stops at.
        pointer.getAnimation().getTransformation(Long.MAX_VALUE / 2, end);
        // The unrotated pointer points up, toward negative y.
        float[] up = {0, -1};
        end.getMatrix().mapVectors(up);
        int[] slots = {R.id.h_r_s0, R.id.h_r_s1, R.id.h_r_s2, R.id.h_r_s3, R.id.h_r_s4, R.id.h_r_s5};
        int pointed = -1;
        // A cosine is never below -1, so any slot beats this start. The largest cosine marks the
        // slot nearest the pointer's direction.
        double best = -2;
        for (int i = 0; i < slots.length; i++) {
            View a = main.findViewById(slots[i]);
            double dx = a.getLeft() + a.getWidth() / 2.0 - pointer.getLeft() - pointer.getWidth() / 2.0;
            double dy = a.getTop() + a.getHeight() / 2.0 - pointer.getTop() - pointer.getHeight() / 2.0;
            // This is the cosine of the angle between the pointer's direction and the line from
            // the pointer's centre to the slot's centre.
            double cos = (dx * up[0] + dy * up[1]) / Math.hypot(dx, dy);
            if (cos > best) {
                best = cos;
                pointed = i;
            }
        }
        // index is private, so it is read by reflection.
        java.lang.reflect.Field index = HwAdviceFrag.class.getDeclaredField("index");
        index.setAccessible(true);
        assertEquals(index.get(frag(main, HwAdviceFrag.class)), pointed);

        ViewPager banner = main.findViewById(R.id.h_a_top);
        banner.getChildAt(0).performClick();
        Activity scan = next(main);
        int[] labels = {R.drawable.hw_msg_label0, R.drawable.hw_msg_label1, R.drawable.hw_msg_label2};
        // The banner pages cycle through 3 labels, and each url ends in its drawable id.
        assertTrue(scan.getIntent().getStringExtra("url").endsWith("/" + labels[banner.getCurrentItem() % 3]));
        ImageView picture = scan.findViewById(R.id.pv_info_scan);
        waitFor(() -> picture.getDrawable() instanceof GlideBitmapDrawable);
    }

    @Test
    public void aScriptedChatRaisesTheUnreadCountUntilItIsOpenedAndNotifiesWhileAway() throws Exception {
        Hwj_AbSharedUtil.putString(ctx, "NotiList", "2121003");
        // today's welcome has run, so no other profile joins the script
        Hwj_AbSharedUtil.putInt(ctx, "NotiWelcome", Calendar.getInstance().get(Calendar.DAY_OF_YEAR));
        Hwj_AbSharedUtil.putBoolean(ctx, "SetSound", false); // no ringtone under Robolectric
        Activity main = main("2121001");
        waitFor(() -> !Hwj_AbSharedUtil.getString(ctx, "NoticeConfig").isEmpty());
        // Any tap on the pointer screen starts the chat service.
        main.findViewById(R.id.h_a_start).performClick();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Under Robolectric a started service is only recorded, so it is created and run here by
        // hand.
        Robolectric.buildService(Hwe_IMSer.class, service).create().startCommand(0, 1);
        // A badge of 3 is the two welcome notices plus this chat's one.
        waitFor(() -> rows(main).endsWith("念念|你好呀|1\n") && badge(main).equals("消息(3)"));

        ListView list = main.findViewById(R.id.lv_news_list);
        shadowOf(list).performItemClick(2);
        Activity chat = next(main);
        // Pausing the main screen makes it count as away, so the next line also raises a
        // notification.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        assertEquals("念念", ((TextView) chat.findViewById(R.id.tv_chat_title)).getText().toString());
        // Opening the chat clears its unread count and drops the badge to 2.
        waitFor(() -> rows(main).endsWith("念念|你好呀|\n") && badge(main).equals("消息(2)"));

        // The next line of the script arrives in the open chat and, the main screen being away, as a notification.
        waitFor(() -> chat(chat).equals("你好呀\n在忙什么呢\n"));
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("念念发送了一条新消息", shadowOf(nm).getAllNotifications().get(0).extras.getString("android.text"));
    }

    @Test
    public void onTheScriptsSecondRoundTheChatServiceTakesTheCachedProfilesNotYetWrittenFewOrNone() throws Exception {
        Hwj_AbSharedUtil.putString(ctx, "NotiList", "2121003");
        Hwj_AbSharedUtil.putString(ctx, "NoticeConfig", "{\"status\":1,\"list\":[{\"item\":\"2121003\"},{\"item\":\"2121004\"}]}");
        Robolectric.buildService(Hwe_IMSer.class).create().startCommand(0, 1);
        // The profile not yet written is put in front of the existing list.
        assertEquals("2121004,2121003", Hwj_AbSharedUtil.getString(ctx, "NotiList"));

        resetSingletons();
        Hwj_AbSharedUtil.putString(ctx, "NoticeConfig", "{\"status\":1,\"list\":[]}");
        Robolectric.buildService(Hwe_IMSer.class).create().startCommand(0, 1);
        // An empty config list leaves the list as it was.
        assertEquals("2121004,2121003", Hwj_AbSharedUtil.getString(ctx, "NotiList"));
    }

    @Test
    public void theWelcomeNoticesComeOnceAndTheMessageTabsButtonsOpenTheirScreens() throws Exception {
        Activity main = main("2121001");
        // Each notice starts with one unread.
        assertTrue(rows(main).matches("(?s)在线客服 - 咨询投诉\\|亲爱的用户您好.*\\|1\n系统消息\\|亲爱的帅哥/美女（ID:2121001）.*\\|1\n"));
        waitFor(() -> badge(main).equals("消息(2)"));
        View tab = frag(main, Xmo_MsgFrag.class).getView();

        // The notices page opens the system messages: read now, and nothing to answer.
        tab.findViewById(R.id.title_tv_1).performClick();
        tab.findViewById(R.id.h_m_social).performClick();
        Activity sys = next(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        // Opening the system messages marks them read, and the badge drops to 1.
        waitFor(() -> chat(sys).startsWith("亲爱的帅哥/美女") && badge(main).equals("消息(1)"));
        assertEquals(View.GONE, sys.findViewById(R.id.kb_chat_input).getVisibility());

        // Back on the main screen the list is read again; the notices are not sent a second time.
        sys.onBackPressed();
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        // The wait gives the list time to be read again after resume.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        tab.findViewById(R.id.h_m_server).performClick();
        Activity server = next(main);
        waitFor(() -> chat(server).startsWith("亲爱的用户您好"));
        // Only one service notice means it was not sent a second time.
        assertEquals(1, ((ListView) server.findViewById(R.id.lv_chat_list)).getAdapter().getCount());
        assertEquals(2, ((ListView) main.findViewById(R.id.lv_news_list)).getAdapter().getCount());

        TextView set = tab.findViewById(R.id.tv_title_save);
        // The settings button shows a right-hand drawable with a real width.
        assertTrue(set.getCompoundDrawables()[2].getBounds().width() > 0);
        set.performClick();
        assertTrue(next(main) instanceof Hwb_SetAct);
    }
}
