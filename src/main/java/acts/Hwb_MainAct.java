package acts;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jiangteng.fjtljy.R;

import java.util.ArrayList;
import java.util.List;

import adapter.Hwk_PagerAdapter;
import born.main.HwAdviceFrag;
import born.main.HwFindFrag;
import born.main.HwGameFrag;
import born.main.HwTopicFrag;
import born.main.Xmo_MsgFrag;
import frags.base.Hwd_EventFrag;
import libs.entitys.ConstentValue;
import libs.entitys.FragEvents;
import ydv.frags.home.HwUserFrag;
import ydv.ints.Hwb_CheckPermissionsAct;

/**
 * <功能描述>     主页
 * One tab a screen; the screens send raw view ids or FragEvents flags to mHandler.
 */
public class Hwb_MainAct extends Hwb_CheckPermissionsAct {

    /**
     * Indexed like frags in onCreate: title i names page i.
     */
    private final String[] mTitles = {"首页", "发现", "缘分", "游戏", "消息", "我的"};
    /**
     * Index of msgFrag in frags; the tab text and the notice jump use it.
     */
    private final int MsgPage = 4;
    private ViewPager mViewPager;
    private LinearLayout mTabs;
    private HwFindFrag findFrag;
    private Xmo_MsgFrag msgFrag;

    /**
     * Settings-like ids open other screens; anything else is read as a FragEvents flag, and only
     * Action_News is handled.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case R.id.h_u_set:
                case R.id.h_a_set:
                case R.id.tv_title_save:
                    startActivity(actUtil.getSetAct());
                    break;
                case R.id.h_u_auth:
                    startActivity(actUtil.getTaskAct());
                    break;
                case R.id.h_u_safe:
                    startActivity(actUtil.getSetAct().putExtra("page", FragEvents.Flag_Safe.getFlag()));
                    break;
                case R.id.h_u_info:
                    startActivity(actUtil.getSetAct().putExtra(ConstentValue.InfoEdit, 1));
                    break;
                case R.id.h_u_social:
                case R.id.hw_user_p0:
                    actUtil.openAlbumAct();
                    break;
                case R.id.h_u_report:
                    startActivity(actUtil.getRecentAct().putExtra("rId", ""));
                    break;
                case R.id.h_u_gift:
                    actUtil.openBuyAct(0, -1, "user");
                    break;
                case R.id.h_u_vip:
                    actUtil.openBuyAct(1, -1, "user");
                    break;
                default:
                    if (FragEvents.setValue(msg.what) == FragEvents.Action_News) {
                        // A count above 0 gives e.g. "消息(3)"; 0 or less restores the plain title.
                        int news = msgFrag.getNews();
                        ((TextView) mTabs.getChildAt(MsgPage)).setText(news > 0 ? mTitles[MsgPage] + "(" + news + ")" : mTitles[MsgPage]);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hw_act_main);
        needCheck();
        findFrag = new HwFindFrag();
        msgFrag = new Xmo_MsgFrag();
        List<Hwd_EventFrag> frags = new ArrayList<>();
        frags.add(new HwTopicFrag());
        frags.add(findFrag);
        frags.add(new HwAdviceFrag());
        frags.add(new HwGameFrag());
        frags.add(msgFrag);
        frags.add(new HwUserFrag());
        mTabs = findViewById(R.id.ll_main_tabs);
        for (int i = 0; i < frags.size(); i++) {
            frags.get(i).setListener(mHandler);
            TextView tab = new TextView(this);
            tab.setText(mTitles[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(0, 24, 0, 24);
            final int page = i;
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(page, false);
                }
            });
            // Width 0 with weight 1 splits the row equally among the six tabs.
            mTabs.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        mViewPager = findViewById(R.id.viewpager);
        // Every page is kept alive, so msgFrag and findFrag stay usable for getNews, refreshNews
        // and loadList while off screen.
        mViewPager.setOffscreenPageLimit(frags.size());
        mViewPager.setAdapter(new Hwk_PagerAdapter(getSupportFragmentManager(), frags, mTitles));
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        // onPageSelected does not fire for the first page, so tab 0 is coloured by hand.
        selectTab(0);
        // The launch intent goes through the same check, so the notice flag works both on a fresh
        // start and on a reused activity.
        onNewIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getBooleanExtra(ConstentValue.NoticePage, false)) {
            mViewPager.setCurrentItem(MsgPage, false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the unread count every time the screen returns.
        msgFrag.refreshNews();
    }

    private void selectTab(int position) {
        for (int i = 0; i < mTabs.getChildCount(); i++) {
            ((TextView) mTabs.getChildAt(i)).setTextColor(i == position ? Color.parseColor("#FF4F7A") : Color.DKGRAY);
        }
        // The topic feed has no load of its own, its host starts it.
        if (position == 1) {
            findFrag.loadList();
        }
    }
}
