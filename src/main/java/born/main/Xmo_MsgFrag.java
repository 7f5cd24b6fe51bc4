/*
 * Hosts a two-page chat/notice pager and seeds two welcome conversations for new users. initView
 * builds both child pages, gives them the shared mHandler, and keeps the fields pointing at
 * whichever page instances the pager actually shows. Child pages post codes to mHandler, which
 * drives news updates and IM login; code 1 also schedules a notice check one second later. That
 * check asks the news page's conversation manager for the system and service conversations and
 * inserts two welcome messages when either one has no latest message.
 */
package born.main;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jiangteng.fjtljy.R;

import frags.base.Hwd_EventFrag;
import ydv.frags.news.Hwd_NewsFrag;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;
import io.rong.message.InformationNotificationMessage;

import java.util.Random;

import libs.entitys.ConstentValue;
import libs.entitys.FragEvents;
import libs.model.Hwh_ConManager;
import libs.model.Hwh_MessageModel;
import libs.model.Hwh_UserModel;
import libs.nwork.Hwj_PicManager;
import libs.utils.Hwj_AbSharedUtil;

public class Xmo_MsgFrag extends Hwd_EventFrag {

    /**
     * Both page fields are replaced in instantiateItem, so after the view is recreated they refer
     * to the restored pages rather than the ones built in initView.
     */
    private ViewPager mViewPager;

    private Hwd_NewsFrag newsFragment;

    private Xmo_NotiFrag notiFrag;

    private TextView mTitle0;
    private TextView mTitle1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hw_act_userfee, null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        mTitle0 = (TextView) view.findViewById(R.id.title_tv_0);
        mTitle0.setText("聊天");
        mTitle0.setOnClickListener(this);
        mTitle1 = (TextView) view.findViewById(R.id.title_tv_1);
        mTitle1.setVisibility(View.VISIBLE);
        mTitle1.setText("通知");
        // The tab of the page not being shown carries the selected state; page 0 shows first, so
        // the notice tab starts selected.
        mTitle1.setSelected(true);
        mTitle1.setOnClickListener(this);

        newsFragment = new Hwd_NewsFrag();
        newsFragment.setListener(mHandler);
        notiFrag = new Xmo_NotiFrag();
        notiFrag.setListener(mHandler);

        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Position 1 is the notice page; every other position gets the news page.
                if (position == 1) {
                    return notiFrag;
                }
                return newsFragment;
            }

            @Override
            public int getCount() {
                return 2;//两个页面
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // A recreated view gets the pages the child manager kept, without a call to getItem.
                Hwd_EventFrag page = (Hwd_EventFrag) super.instantiateItem(container, position);
                // The casts below rely on position 1 holding a Xmo_NotiFrag and position 0 a
                // Hwd_NewsFrag.
                page.setListener(mHandler);
                if (position == 1) {
                    notiFrag = (Xmo_NotiFrag) page;
                } else {
                    newsFragment = (Hwd_NewsFrag) page;
                }
                return page;
            }
        };
        mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
        mViewPager.setAdapter(adapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Marks the tab that is not current, matching the initial state set above:
                // selecting page 0 gives mTitle0 false and mTitle1 true.
                mTitle0.setSelected(position != 0);
                mTitle1.setSelected(position != 1);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        TextView back = (TextView) view.findViewById(R.id.tv_title_save);
        back.setOnClickListener(this);
        back.setVisibility(View.VISIBLE);
        back.setText(" ");
        back.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(getActivity(), R.drawable.hw_ic_set), null);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_tv_0:
                changePage(0);
                break;
            case R.id.title_tv_1:
                changePage(1);
                break;
            case R.id.tv_title_save:
                // The settings button is handled by the base class listener, not here; its view id
                // is passed on as the message code.
                mListener.sendEmptyMessage(view.getId());
                break;
        }
    }


    // 0: update news; 1: update news and check notices after 1s; 2: log in to IM; 3: check notices
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    sendEmptyMessageDelayed(3, 1000);
                case 0:
                    newsFragment.updateNews();
                    sendEvent(FragEvents.Action_News);
                    break;
                case 2:
                    newsFragment.loginIM();
                    break;
                case 3:
                    checkNotiInfo();
                    break;
            }
        }
    };

    public void changePage(int index) {
        // Skips the call when the page is already current; indexes of 2 or more are ignored
        // because the adapter only has two pages.
        if (mViewPager.getCurrentItem() != index && index < 2) {
            mViewPager.setCurrentItem(index);
        }
    }

    public int getNews() {
        // Returns 0 until a news page exists.
        if (newsFragment != null) {
            return newsFragment.getNews();
        }
        return 0;
    }

    public void refreshNews() {
        if (newsFragment != null) {
            newsFragment.refreshNews();
        }
    }

    private void checkNotiInfo() {
		// Needs newsFragment set; it is reached only through code 3, which is posted after the
		// news page has been updated.
		Hwh_ConManager conManager = newsFragment.getConManager();
        Conversation serCon = conManager.getSerCon();
        Conversation sysCon = conManager.getSysCon();
        // A missing conversation or one with no latest message in either the service or the system
        // conversation triggers insertion of both messages, not just the missing one.
        if (serCon == null || serCon.getLatestMessage() == null || sysCon == null || sysCon.getLatestMessage() == null) {
            sendNotiMessage();
        }
    }

    private void sendNotiMessage() {
        String welcome = "亲爱的帅哥/美女（ID:";
        String uid = Hwh_UserModel.getInstance().getUid();
        // Without a user id nothing is inserted.
        if (TextUtils.isEmpty(uid)) return;
        long registTime = Hwj_AbSharedUtil.getLong(getActivity(), "REGIST_TIME");
        welcome += uid;
        // Within one hour (3,600,000 ms) of the stored registration time the greeting includes a
        // rank number; uid must parse as an int here. For uid "52" the number is 520 minus 0 to
        // 99, so between 421 and 520.
        if (System.currentTimeMillis() - registTime < 60 * 60 * 1000) {
            welcome += "）：恭喜你成为第" + (Integer.valueOf(uid) * 10 - new Random().nextInt(100)) + "名前来收获爱情的用户。";
        } else {
            welcome += "）：欢迎您的到来！";
        }
        welcome += "在这里我们将为您精准匹配有缘异性，让你轻 松相识，相知并相爱。 \n小秘书提醒您： \n" +
                "1. 【立即上传头像】异性回信率将增高300% \n" +
                "2. 【立即完善资料】您将获得更多的系统推荐机会 \n" +
                "3. 【立即验证手机】永不担心账号丢失！\n " +
                "让自己靠近幸福的脚步再快一些吧！！ ！ \n\n" +
                "客服电话：010-55501234\n" +
                "客服工作时间：周一至周五9: 00-18: 00";
        // Each message carries the sender's UserInfo both directly and as the extra string built
        // by the message model, then goes into a PRIVATE conversation whose target id is the
        // sender's user id.
        InformationNotificationMessage informationNotificationMessage = InformationNotificationMessage.obtain(welcome);
        String headUrl = Hwj_PicManager.getPicUrl("p63016293s");
        UserInfo userInfo = new UserInfo(ConstentValue.UidSystem, "系统消息", Uri.parse(headUrl));
        Hwh_MessageModel messageModel = Hwh_MessageModel.getInstance();
        informationNotificationMessage.setExtra(messageModel.getExtraString(userInfo));
        informationNotificationMessage.setUserInfo(userInfo);
        io.rong.imlib.model.Message message = io.rong.imlib.model.Message.obtain(userInfo.getUserId(), Conversation.ConversationType.PRIVATE, informationNotificationMessage);
        messageModel.insertMessage(message);

        //在线客服消息
        String content = "亲爱的用户您好，请大家自觉文明聊天，共同营造良好的交友环境！（重要提示：如发现上传不了照片或内容、使用带有色情的昵称和头像、冒充性别、发布广告信息等直接封杀永不解封！）" +
                "（特别提醒：请不要轻易加对方微信QQ等账号，以免被对方诈骗！一定不要转账给陌生人！！！一上来就让你加社交联系方式的，那一定是打广告的骗子，请不要相信！直接举报或拉黑，平台会尽快处理。）\n" +
                "您在使用的过程中有任何疑问，可直接发送消息给小秘书获得帮助，或通过以下方式与我们取得联系：\n" +
                "客服专线：010-55501234（9:00-17:30）\n" +
                "客服QQ：123456789";
        // The service message is built the same way under the service id, so a second conversation
        // appears beside the system one.
        InformationNotificationMessage serviceMessage = InformationNotificationMessage.obtain(content);
        String serviceHeadUrl = Hwj_PicManager.getPicUrl("p63016313w");
        UserInfo serviceUserInfo = new UserInfo(ConstentValue.UidService, "在线客服 - 咨询投诉", Uri.parse(serviceHeadUrl));
        serviceMessage.setExtra(messageModel.getExtraString(serviceUserInfo));
        serviceMessage.setUserInfo(serviceUserInfo);
        messageModel.insertMessage(io.rong.imlib.model.Message.obtain(serviceUserInfo.getUserId(), Conversation.ConversationType.PRIVATE, serviceMessage));
    }
}
