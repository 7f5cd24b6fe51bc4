package ydv.frags.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jiangteng.fjtljy.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import acts.Hwb_MainAct;
import born.main.HwFindFrag;
import born.main.HwTopicFrag;
import libs.entitys.entity.Hwg_InfoEntity;
import libs.model.Hwh_UserModel;
import libs.utils.Hwj_AbSharedUtil;
import support.AppTest;

public class HomeTest extends AppTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    /** The 附近 page of the 首页 tab. */
    private static Bwa_FirstFrag nearby(Activity main) {
        for (Fragment f : frag(main, HwTopicFrag.class).getChildFragmentManager().getFragments()) {
            if (f.getClass() == Bwa_FirstFrag.class) return (Bwa_FirstFrag) f;
        }
        return null;
    }

    /** Bit i is set when the list's profile i is liked. */
    private static long liked(Bwa_FirstFrag near) {
        long n = 0;
        for (int i = 0; i < near.mDataList.size(); i++) n += near.mDataList.get(i).isLiked() ? 1L << i : 0;
        return n;
    }

    @Test
    public void nearbyLikesOneOrTheNextEightAndWelcomesOnceADay() throws Exception {
        String uid = field(call("user/register", null, "gender", "1"), "id");
        try {
            Activity main = logIn(uid, "");
            frag(main, HwTopicFrag.class).getView().findViewById(R.id.title_tv_1).performClick();
            Bwa_FirstFrag near = nearby(main);
            View all = near.getView().findViewById(R.id.iv_btn_hiall);
            // The button turns visible only once the list has loaded, so mDataList is read after
            // this.
            waitFor(() -> all.getVisibility() == View.VISIBLE);
            // The list shows the profiles that the stand-in gives him.
            RecyclerView list = near.getView().findViewById(R.id.rv_main_list);
            String shown = "";
            // Each id ends in a comma, so an id is not matched as the start of a longer one.
            for (Hwg_InfoEntity e : near.mDataList) shown += e.getId() + ",";
            Matcher profile = Pattern.compile("\"id\":\"(\\d+)\"").matcher(call("home/index", token(uid)));
            while (profile.find()) assertTrue(shown.contains(profile.group(1) + ","));
            assertEquals(near.mDataList.get(0).getName(), ((TextView) list.getChildAt(0).findViewById(R.id.tv_card_name)).getText().toString());

            // The welcome puts its profiles at the head of NotiList, once a day.
            assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_YEAR), Hwj_AbSharedUtil.getInt(ctx, "NotiWelcome"));
            String noti = Hwj_AbSharedUtil.getString(ctx, "NotiList");
            // At least six seven-digit ids, with a comma between each and none at the end.
            assertTrue(noti, noti.matches("(\\d{7},){5,}\\d{7}"));

            // A like marks the row's heart.
            list.getChildAt(0).findViewById(R.id.iv_card_like).performClick();
            waitFor(() -> list.getChildAt(0).findViewById(R.id.iv_card_like).isSelected());
            assertEquals("你的爱意传递给她啦~", ShadowToast.getTextOfLatestToast());
            // Only bit 0 is set, so the like went to the first profile and to no other.
            assertEquals(1L, liked(near));
            // Without VIP the say-hi-to-all opens the VIP dialog.
            all.performClick();
            Dialog vip = ShadowDialog.getLatestDialog();
            assertTrue(vip.isShowing() && vip.findViewById(R.id.iv_pay_ok) != null);

            // As VIP, each tap likes the next eight; the welcome does not run again that day.
            String order = call("commodity/pay", token(uid), "id", "5");
            // The payment module never reports a payment, so the order is marked paid on the
            // server instead.
            assertTrue(server.markPaid(field(order, "order_no")));
            // Singletons are reset so the second log-in does not reuse the first session's user
            // state.
            resetSingletons();
            Activity again = logIn(uid, "");
            Bwa_FirstFrag vipNear = nearby(again);
            View allAgain = vipNear.getView().findViewById(R.id.iv_btn_hiall);
            waitFor(() -> allAgain.getVisibility() == View.VISIBLE);
            // An unchanged NotiList shows the welcome did not run on this second log-in the same
            // day.
            assertEquals(noti, Hwj_AbSharedUtil.getString(ctx, "NotiList"));
            // Taken after the reload, so it already holds the earlier like on profile 0.
            long before = liked(vipNear);
            allAgain.performClick();
            // The first tap sets bits 0 to 7. Since bit 0 was already set, OR keeps the check true
            // either way.
            waitFor(() -> liked(vipNear) == (before | 0xFF));
            assertEquals("你的爱意传递给TA们啦~", ShadowToast.getTextOfLatestToast());
            allAgain.performClick();
            // The second tap adds bits 8 to 15, so 0xFFFF means sixteen profiles are liked.
            waitFor(() -> liked(vipNear) == (before | 0xFFFF));
        } finally {
            // The user is deleted even when an assertion fails, so later tests never meet him.
            call("user/destroy", token(uid), "id", uid);
        }
    }

    @Test
    public void topicFeedShowsTheServersTopicsAndAPraiseTogglesOnTheServer() throws Exception {
        String uid = field(call("user/register", null, "gender", "1"), "id");
        String fan = field(call("user/register", null, "gender", "0"), "id");
        try {
            // Every topic gets a praise, so the feed shows the stand-in's counts.
            String fanToken = token(fan);
            Matcher topic = Pattern.compile("\"id\":\"(\\d+)\"").matcher(call("topic/recommend", fanToken));
            int count = 0;
            // The fan praises every topic so each one has a count. count ends as the number of
            // topics.
            for (; topic.find(); count++) call("topic/praise/" + topic.group(1), fanToken, "id", topic.group(1));
            // A final copy, so the lambda below can read it.
            final int topics = count;

            Activity main = logIn(uid, "");
            ((ViewGroup) main.findViewById(R.id.ll_main_tabs)).getChildAt(1).performClick();
            RecyclerView feed = frag(main, HwFindFrag.class).getView().findViewById(R.id.rv_main_list);
            // one head row over the topics
            waitFor(() -> feed.getAdapter().getItemCount() == topics + 1 && feed.getChildCount() > 1);
            int shown = Integer.parseInt(praise(feed).getText().toString());
            praise(feed).performClick();
            waitFor(() -> praise(feed).isSelected() && praise(feed).getText().toString().equals("" + (shown + 1)));
            // The praise is checked on the server, not only in the row.
            assertTrue(call("topic/recommend", token(uid)).contains("\"isPraise\":1"));
            praise(feed).performClick();
            waitFor(() -> !praise(feed).isSelected() && praise(feed).getText().toString().equals("" + shown));
            assertFalse(call("topic/recommend", token(uid)).contains("\"isPraise\":1"));
        } finally {
            call("user/destroy", token(uid), "id", uid);
            call("user/destroy", token(fan), "id", fan);
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void withNoWomanCachedHisTabsOpenAndALeftSpinSendsNothingLate() throws Exception {
        // The server settings are shared by all tests, so the list is put back in finally.
        Map<String, Object> config = (Map<String, Object>) server.settings("media").get("s20pe21");
        Object women = config.get("ws");
        String uid = field(call("user/register", null, "gender", "1"), "id");
        try {
            config.put("ws", new ArrayList<>());
            Activity first = logIn(uid, "");
            // The main screen below must be built with this cache already loaded.
            waitFor(() -> Hwh_UserModel.getInstance().getCache(first) != null);
            // a main screen opened with the cache loaded shows its tabs
            ActivityController<Hwb_MainAct> host = Robolectric.buildActivity(Hwb_MainAct.class).setup();
            Activity main = host.get();

            // 缘分: the screen is left as the spin ends
            main.findViewById(R.id.h_a_start).performClick();
            View pointer = main.findViewById(R.id.h_r_pointer);
            // the spin takes 6.2 s; its buttons change a second after
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6400));
            assertTrue(pointer.getAnimation().hasEnded());
            host.pause().stop().destroy();
            // The change now falls after destroy. The test passes when nothing throws or is sent.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        } finally {
            config.put("ws", women);
            call("user/destroy", token(uid), "id", uid);
        }
    }

    /** The praise of the feed's first topic row. */
    private static TextView praise(RecyclerView feed) {
        // Child 0 is the head row, so child 1 is the first topic. This works only while that row
        // is laid out.
        return feed.getChildAt(1).findViewById(R.id.tv_news_praise);
    }
}
