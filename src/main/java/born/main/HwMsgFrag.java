/*
 * Hosts the news list as the only page of a ViewPager and acts on the messages that page sends
 * back through a shared Handler. Messages 0 and 1 both refresh the news and raise the Action_News
 * event. Message 1 also schedules message 3 a second later, 2 starts the IM login, and 3 checks
 * the service and system conversations. When either of those conversations has no latest message,
 * two local notices are inserted into the message store: one from the system account and one from
 * the service account. The Handler, getNews and refreshNews all reach newsFragment, so the adapter
 * rebinds that field whenever the pager restores its page.
 */
package born.main;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jiangteng.fjtljy.R;

import frags.base.Hwd_EventFrag;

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

import ydv.frags.news.Hwd_NewsFrag;

public class HwMsgFrag extends Hwd_EventFrag {

    private ViewPager mViewPager;
    private Hwd_NewsFrag newsFragment;

    /**
     * Built when the fragment is built, so it runs on the looper of that thread; it is handed to
     * each news page instance as its listener.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Case 1 falls into the same refresh as case 0; here what 3 is scheduled only from
            // case 1, so the notice check runs 1000 ms after a refresh requested with what 1.
            switch (msg.what) {
                case 0:
                case 1:
                    if (msg.what == 1)
                        sendEmptyMessageDelayed(3, 1000);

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

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hw_act_userfee, null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        newsFragment = new Hwd_NewsFrag();
        // Set before the adapter exists, so a page created for the first time already has the
        // Handler.
        newsFragment.setListener(mHandler);

        FragmentPagerAdapter fragmentPagerAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // The instance made in initView; getCount is 1, so only position 0 is ever requested.
                return newsFragment;
            }

            @Override
            public int getCount() {
                return 1;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // A recreated view gets the page the child manager kept, without a call to getItem.
                newsFragment = (Hwd_NewsFrag) super.instantiateItem(container, position);
                newsFragment.setListener(mHandler);
                return newsFragment;
            }
        };

        mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
        mViewPager.setAdapter(fragmentPagerAdapter);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Title clicks pick a page; the save button's view id is passed on to the listener as the
        // message's what.
        switch (v.getId()) {
            case R.id.title_tv_0:
                changePage(0);
                break;
            case R.id.title_tv_1:
                changePage(1);
                break;
            case R.id.tv_title_save:
                mListener.sendEmptyMessage(v.getId());
                break;
        }
    }

    public void changePage(int number) {
        // Does nothing when the requested page is already current or the index is 2 or above.
        if (mViewPager.getCurrentItem() != number && number < 2)
            mViewPager.setCurrentItem(number);
    }

    //获取当前未读消息数
    public int getNews() {
        // Returns 0 until initView has made the news page.
        if (newsFragment != null)
            return newsFragment.getNews();
        return 0;
    }

    //更新未读消息
    public void refreshNews() {
        if (newsFragment != null)
            newsFragment.refreshNews();
    }

    /**-----------------------------豪华散装通知逻辑-----------------------------------------**/

    /**
     * 检测通知信息
     */
    private void checkNotiInfo(){
        // Reads newsFragment without a null check, so it relies on what 3 arriving after initView
        // has run.
        Hwh_ConManager manager = newsFragment.getConManager();
        Conversation serCon = manager.getSerCon();
        Conversation sysCon = manager.getSysCon();
        // If either conversation is absent or empty, both notices are inserted, including the one
        // for a conversation that already has a message.
        if (serCon == null || serCon.getLatestMessage() == null
                || sysCon == null || sysCon.getLatestMessage() == null){
            sendNotiMessage();
        }
    }

    /**
     * 发送通知消息：系统消息 和 客服消息
     */
    private void sendNotiMessage(){
        String myId = Hwh_UserModel.getInstance().getUid();
        // Without a user id no notice is inserted at all.
        if (!TextUtils.isEmpty(myId)){
            String greeting = "亲爱的帅哥/美女（ID:" + myId;
            long registTime = Hwj_AbSharedUtil.getLong(getActivity(), "REGIST_TIME");
            // 1000 * 60 * 60 is 3,600,000 ms, so only users registered within the last hour get
            // the ranked greeting.
            if ((System.currentTimeMillis() - registTime) < 1000 * 60 * 60){
                Random random = new Random();
                // Example: uid "12" gives 120 minus 0..99, a rank from 21 to 120; a uid that is
                // not a decimal int makes Integer.valueOf throw NumberFormatException.
                int rank = Integer.valueOf(myId) * 10 - random.nextInt(100);
                greeting += ")：恭喜你成为第" + rank + "名前来收获爱情的用户。";
            }else {
                greeting += ")：欢迎您的到来！";
            }
            String content = greeting + "在这里我们将为您精准匹配有缘异性，让你轻 松相识，相知并相爱。 \n小秘书提醒您： \n1. 【立即上传头像】异性回信率将增高300% \n2. 【立即完善资料】您将获得更多的系统推荐机会 \n3. 【立即验证手机】永不担心账号丢失！\n 让自己靠近幸福的脚步再快一些吧！！ ！ \n\n客服电话：000-00000000\n客服工作时间：周一至周五9: 00-18: 00";

            // Uses the same id, name and picture key that HwNotiFrag opens the system chat with,
            // so the notice appears in that conversation.
            UserInfo sysUserInfo = new UserInfo(ConstentValue.UidSystem, "系统消息", Uri.parse(Hwj_PicManager.getPicUrl("p63016293s")));

            InformationNotificationMessage noticeMsg = InformationNotificationMessage.obtain(content);
            Hwh_MessageModel msgModel = Hwh_MessageModel.getInstance();
            // The extra is built from the same UserInfo that is set on the message.
            noticeMsg.setExtra(msgModel.getExtraString(sysUserInfo));
            noticeMsg.setUserInfo(sysUserInfo);

            // A PRIVATE message keyed by the sender's id, so it lands in that account's
            // conversation.
            io.rong.imlib.model.Message msg = io.rong.imlib.model.Message.obtain(sysUserInfo.getUserId(), Conversation.ConversationType.PRIVATE, noticeMsg);
            msgModel.insertMessage(msg);


            String serviceContent = "亲爱的用户您好，请大家自觉文明聊天，共同营造良好的交友环境！（重要提示：如发现上传不了照片或内容、使用带有色情的昵称和头像、冒充性别、发布广告信息等直接封杀永不解封！）（特别提醒：请不要轻易加对方微信QQ等账号，以免被对方诈骗！一定不要转账给陌生人！！！一上来就让你加社交联系方式的，那一定是打广告的骗子，请不要相信！直接举报或拉黑，平台会尽快处理。）\n您在使用的过程中有任何疑问，可直接发送消息给小秘书获得帮助，或通过以下方式与我们取得联系：\n客服专线：000-00000000（9:00-17:30）\n客服QQ：123456789";
            // The noticeMsg and msg variables are reused for the second notice, built the same way
            // from the service account.
            noticeMsg = InformationNotificationMessage.obtain(serviceContent);

            UserInfo serUserInfo = new UserInfo(ConstentValue.UidService, "在线客服 - 咨询投诉", Uri.parse(Hwj_PicManager.getPicUrl("p63016313w")));
            noticeMsg.setExtra(msgModel.getExtraString(serUserInfo));
            noticeMsg.setUserInfo(serUserInfo);

            msg = io.rong.imlib.model.Message.obtain(serUserInfo.getUserId(), Conversation.ConversationType.PRIVATE, noticeMsg);
            msgModel.insertMessage(msg);
        }
    }
}
