/*
 * Runs a one-to-one chat screen. It opens the chat through the message model, requests history,
 * and shows text, voice, image and notification messages in a ListView backed by mChatData. List
 * changes, upload cleanup, scrolling and the title animation all go through numbered codes on
 * mHandler, which edits mChatData and refreshes the adapter. Each outgoing message first passes
 * checkSender. That check applies the gender, VIP, mark and lollipop rules, and it can show a fee,
 * VIP or auth dialog instead of sending. setData must run before onCreateView, because creating
 * the view reads mTarget at once.
 */
package ydv.frags.news;

import acts.Hwb_ChatAct;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jiangteng.fjtljy.R;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import dialog.Hwl_FeeDialog;
import dialog.Hwl_GuideDialog;
import dialog.Hwl_VipDialog;

import frags.base.Hwd_EventFrag;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import libs.entitys.ConstentValue;
import libs.entitys.entity.Hwg_UserEntity;
import libs.model.Hwh_MessageModel;
import libs.model.Hwh_UserModel;
import libs.nwork.Hwj_PicManager;
import libs.utils.Hwj_AbSharedUtil;
import libs.utils.MatchUtil;
import libs.utils.SpanClicker;

import org.json.JSONObject;

import reviews.emotion.DisplayUtils;
import reviews.emotion.StringUtils;
import reviews.widget.CircleImageView;
import reviews.widget.GetLocalImage;
import reviews.widget.ISetLocalLargeImgView;

import widget.audio.MediaManager;
import widget.views.KeyBoard;

/**
 * Implements ISetLocalLargeImgView so that GetLocalImage can return a taken or picked photo
 * through setLocalImgV, which turns it into an image message.
 */
public class Hwc_ChatFrag extends Hwd_EventFrag implements ISetLocalLargeImgView<Bitmap, String> {


    /**
     * The other party of this chat, set only by setData. Every lifecycle method, click and send
     * check reads it, so it must be set before the view is created.
     */
    private UserInfo mTarget;
    /**
     * Stays true unless initView finds gender 0. It only picks which right-side bubble drawables
     * the user's own messages use.
     */
    private boolean bMan = true;
    private boolean fromPage = false;

    private TextView tTitle;
    private ListView mChatList;
    /**
     * Rows shown by ChatAdapter. History is prepended at index 0, single messages are appended,
     * and upload placeholders are removed by matching their extra against an upload key.
     */
    private List<io.rong.imlib.model.Message> mChatData;
    private KeyBoard keyBoard;//输入键盘
    private UserInfo mInfo;
    private ChatAdapter mAdapter;
    private Hwh_MessageModel mModel;
    /**
     * Maps an upload key to the chat client's upload listener. onAttached adds an entry and
     * mUpHandler removes it when that key's upload completes.
     */
    private HashMap<String, RongIMClient.UploadImageStatusListener> mUpMap;
    private Hwl_FeeDialog feeDialog;
    private Hwl_VipDialog vipDialog;
    private Hwl_GuideDialog authDialog;
    private GetLocalImage localImage;


    /**
     * Id of the chat partner the user has unlocked, as returned by getMarkId. It is reread in
     * onCreateView and showPayResult, and checkSender may assign it. It also suppresses the title
     * animation in handler case 1.
     */
    private String mMark;

    private MatchUtil matchUtil;
    private Hwj_PicManager mUpmanager;
    /**
     * Must be called before the fragment builds its view. onCreateView uses the target id right
     * away to open the chat and pick the room.
     */
    public void setData(UserInfo target, boolean fromPage) {
        mTarget = target;
        this.fromPage = fromPage;
    }

    //上传聊天发送的图片到七牛
    private UpCompletionHandler mUpHandler = new UpCompletionHandler() {
        @Override
        public void complete(String key, ResponseInfo info, JSONObject response) {
            // remove() hands each upload listener to only one completion. An unknown or
            // already-finished key does nothing. A failed upload is reported as an error. The
            // placeholder row is then dropped through case 12, matched by key.
            RongIMClient.UploadImageStatusListener listener = mUpMap.remove(key);
            if (listener != null) {
                // On success, progress is reported as complete and the listener receives the
                // public URL built from the same key by getPicUrl.
                if (info.isOK()) {
                    listener.update(100);
                    listener.success(Uri.parse(Hwj_PicManager.getPicUrl(key)));
                } else {
                    listener.error();
                }
                mHandler.obtainMessage(12, key).sendToTarget();
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so any layout params on the layout root are not applied.
        View view=inflater.inflate(R.layout.hw_act_chat,null);
        mModel = Hwh_MessageModel.getInstance();
        // mHandler is handed to the model here. Setting mModel first is required, because
        // setRoomID on the next line calls mModel.setRoomId.
        mModel.openChat(mTarget.getUserId(), mHandler);
        setRoomID(mTarget.getUserId());

        mUpmanager = Hwj_PicManager.getInstance();
        localImage = new GetLocalImage(getActivity(), this);

        mUpMap = new HashMap<>();
        // Read before initView so that checkSender and handler case 1 see the stored mark from the
        // first message onward.
        mMark = mModel.getMarkId(getActivity());
        matchUtil = new MatchUtil();

        // mUserModel must be set before initView, which reads the gender and user info from it.
        mUserModel=Hwh_UserModel.getInstance();
        // initView creates mAdapter, keyBoard and the dialogs that onResume, onStop and
        // checkSender later use.
        initView(view,"");
        return view;
    }

    /**
     * VIP 开通或者VIP 过期时改变状态
     */
    @Override
    public void onResume() {
        super.onResume();
        // Recomputes the flag only when it differs from isPicShow. A target id starting with
        // "2022" forces it to true. Example: isPicShow false and a "2022…" target gives true,
        // which differs again on the next resume, so the list is refreshed on each resume.
        // beVipStatus decides whether received images load sharp or blurred and whether tapping
        // opens them.
        if (beVipStatus != mUserModel.isPicShow()) {
            beVipStatus = mUserModel.isPicShow() || mTarget.getUserId().startsWith("2022");
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops any playing voice clip when the screen is no longer visible. keyBoard gets the
        // same stop signal.
        MediaManager.stop();
        keyBoard.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops pending handler messages so that the delayed scroll (10) and the endless title
        // cycle (101–104) do not touch views after they are destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Ends the chat in the model for this target and releases the media player. This is not called
     * from this fragment's own lifecycle, so the host must call it.
     */
    public void finishChat() {
        mModel.finishChat(mTarget.getUserId());
        MediaManager.release();
    }


    @Override
    protected void initView(View view, String data) {
        tTitle = (TextView) view.findViewById(R.id.tv_chat_title);
        tTitle.setText(mTarget.getName());
        view.findViewById(R.id.iv_chat_back).setOnClickListener(this);
        view.findViewById(R.id.h_c_set).setOnClickListener(this);
        // Targets whose id starts with "10000" get no report button. Every other target's button
        // opens the report screen through onClick.
        if (mTarget.getUserId().startsWith("10000")) {
            view.findViewById(R.id.tv_news_report).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.tv_news_report).setOnClickListener(this);
        }

        keyBoard = (KeyBoard) view.findViewById(R.id.kb_chat_input);
        // The system account gets no input at all and the service account gets text-only input.
        // Both are also exempt from every check in checkSender.
        if (TextUtils.equals(mTarget.getUserId(), ConstentValue.UidSystem)) {
            keyBoard.setVisibility(View.GONE);
        } else if (TextUtils.equals(mTarget.getUserId(), ConstentValue.UidService)) {
            keyBoard.setTextOnly();
        }
        keyBoard.setActionListener(new KeyBoard.KeyAction() {
            @Override
            public void onSendMsg(String message) {
                // Each send path passes checkSender(true) first. A false result means a dialog was
                // shown and nothing is sent.
                if (checkSender(true)) {
                    TextMessage textMessage = new TextMessage(message);
                    textMessage.setUserInfo(mInfo);
                    // Each outgoing text, voice and image message carries the same extra built
                    // from the target by getExtraString.
                    textMessage.setExtra(mModel.getExtraString(mTarget));
                    mModel.sendRoomMessage(textMessage);
                }
            }
            @Override
            public void onTakePhoto(int type) {
                if (checkSender(true)) {
                    // Type 0 opens the camera and any other value opens the gallery. The result
                    // comes back through onActivityResult, then localImage, then setLocalImgV.
                    if (type == 0){
                        localImage.doTakePhoto();
                    } else {
                        localImage.doPickPhotoFromGallery();
                    }
                }
            }
            @Override
            public void onSendVoice(float second, String path) {
                if (checkSender(true)) {
                    // The cast truncates the recorded length, so 3.9 seconds is sent as 3.
                    VoiceMessage voiceMessage = VoiceMessage.obtain(Uri.parse(path), (int) second);
                    voiceMessage.setUserInfo(mInfo);
                    voiceMessage.setExtra(mModel.getExtraString(mTarget));
                    mModel.sendRoomMessage(voiceMessage);
                }
            }

            @Override
            public boolean checkPay() {
                return checkSender(false);
            }

            @Override
            public boolean checkAudio() {
                // Casts the host activity to Hwb_ChatAct, so the fragment only works inside that
                // activity. The same holds for checkPic.
                return ((Hwb_ChatAct)getActivity()).getAudioPermission();
            }

            @Override
            public boolean checkPic() {
                return ((Hwb_ChatAct)getActivity()).getCameraPermission();
            }
        });


        mChatList = (ListView) view.findViewById(R.id.lv_chat_list);
        mChatData = new ArrayList<>();
        mAdapter = new ChatAdapter();
        mChatList.setAdapter(mAdapter);
        // History is requested only after mChatData and mAdapter exist, because the handler cases
        // that fill the list use both.
        mModel.getChatHistory(mTarget.getUserId(), -1);

        Hwg_UserEntity user = mUserModel.getUserInfo();

        // Any gender value other than 0 keeps bMan true.
        if (mUserModel.getGender() == 0) {
            bMan = false;
        }
        // Without a stored user, mInfo stays null and outgoing messages carry no sender info.
        if (user != null) {
            mInfo = new UserInfo(user.getId(), user.getName(), null);
            if (!TextUtils.isEmpty(user.getPortrait())) {
                mInfo.setPortraitUri(Uri.parse(user.getPortrait()));
            }
        }

        /**
         * 当键盘改变时调消息ListView
         */
        mChatList.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft,
                                       int oldTop, int oldRight, int oldBottom) {
                // Fires only when the list holds more than two rows and its bottom edge moved, as
                // when the keyboard opens or closes. It posts code 10, which scrolls to the end
                // 300 ms later instead of during the layout pass.
                if (mChatData != null && mChatData.size() > 2) {
                    if (bottom != oldBottom) {
                        mHandler.sendEmptyMessageDelayed(10, 300);
                    }
                }
            }
        });

        // Each dialog is built once and reused for every later prompt.
        if (feeDialog == null) {
            feeDialog = new Hwl_FeeDialog(getActivity());
        }
        if (vipDialog == null) {
            vipDialog = new Hwl_VipDialog(getActivity());
        }
        if (authDialog == null) {
            authDialog = new Hwl_GuideDialog(getActivity());
        }
    }
    /**
     * Plays or stops a voice clip and keeps one bubble animation in step with the sound. It relies
     * on mPlayView and mPlayFile, which record the single clip and animation that are active.
     */
    private void playVoice(String path, AnimationDrawable animation) {
        // Tapping the animation that is already playing its file stops it and resets it to frame 0.
        // Tapping another one, or the same one for another file, stops the playing one and starts
        // that one.
        if (animation != null) {
            if (mPlayView != animation || !TextUtils.equals(path, mPlayFile)) {
                if (mPlayView != null) {
                    mPlayView.stop();
                    mPlayView.selectDrawable(0);
                }
                mPlayView = animation;
                mPlayView.start();
            } else {
                mPlayView.stop();
                mPlayView.selectDrawable(0);
                mPlayView = null;
            }
        }
        // Sound is toggled by path alone. A new path starts MediaManager, and its completion
        // listener resets the animation and clears both fields. The same path stops playback.
        // Example: tap clip A and A plays. Tap B and A's animation resets while B plays. Tap B
        // again and everything stops with both fields null.
        if (!TextUtils.equals(path, mPlayFile)) {
            mPlayFile = path;
            MediaManager.playSound(mPlayFile, new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mPlayView.stop();
                    mPlayView.selectDrawable(0);
                    mPlayView = null;
                    mPlayFile = null;
                }
            });
        } else {
            MediaManager.stop();
            mPlayFile = null;
        }
    }
    /**
     * The bubble animation that is running and the path that is playing. Both are null when
     * nothing plays.
     */
    private AnimationDrawable mPlayView;
    private String mPlayFile;
    /**
     * System and service ids use their own id as the room. Any other id that parses as an int has
     * its notification cancelled, and ids above 2121000 become the room. Example: "2121001"
     * becomes its own room. "500" cancels notification 500 and then uses the default room. "abc"
     * throws NumberFormatException, which is swallowed, and also falls to the default room.
     */
    private void setRoomID(String id) {
        if (TextUtils.equals(id, ConstentValue.UidSystem) || TextUtils.equals(id, ConstentValue.UidService)) {
            mModel.setRoomId(id);
        } else {
            try {
                Integer.valueOf(id);
                NotificationManager manager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancel(Integer.valueOf(id));
                if (Integer.valueOf(id) > 2121000) {
                    mModel.setRoomId(id);
                    return;
                }
            } catch (Exception e) {

            }
            mModel.setRoomId(Hwh_UserModel.getInstance().getDefaultRoom());
        }
    }

    /**
     * 如果已解锁当前聊天对象,插入解锁提示消息.
     */
    public void showPayResult() {
        // The mark is reread because a payment may have changed it. The notice is inserted only
        // when the unlocked id is this chat's target.
        mMark = mModel.getMarkId(getActivity());
        if (TextUtils.equals(mMark, mTarget.getUserId())) {
            Hwh_MessageModel msgModel = Hwh_MessageModel.getInstance();
            InformationNotificationMessage txtMsg =
                    InformationNotificationMessage.obtain("恭喜您成功解锁畅聊功能。\n\n特别提醒：为更好的享受服务，请尽快完成手机验证。");
            txtMsg.setUserInfo(mInfo);
            txtMsg.setExtra(mModel.getExtraString(mTarget));
            // The notice is inserted locally through insertMessage as a PRIVATE conversation
            // message, not sent through sendRoomMessage.
            msgModel.insertMessage(
                    io.rong.imlib.model.Message.obtain(
                            mTarget.getUserId(),
                            Conversation.ConversationType.PRIVATE, txtMsg));
        }
    }

    /**
     * Single place where the list and title change. Codes 0 and 11 append one message, 1 prepends
     * a history list, 10 scrolls to the end, 12 removes an upload placeholder by key, and 101–104
     * run the title cycle.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (msg.obj != null) {
                        mChatData.add((io.rong.imlib.model.Message) msg.obj);
                        mAdapter.notifyDataSetChanged();
                        mChatList.setSelection(mChatData.size());
                    }
                    return;
                case 1:
                    if (msg.obj != null) {
                        // History goes in at index 0, so older messages sit above rows that are
                        // already shown.
                        mChatData.addAll(0, (List<io.rong.imlib.model.Message>) msg.obj);
                        mAdapter.notifyDataSetChanged();
                        mChatList.setSelection(mChatData.size());
                        // The system account, the service account and the unlocked partner never
                        // start the title animation.
                        if (TextUtils.equals(mTarget.getUserId(), ConstentValue.UidSystem)
                                || TextUtils.equals(mTarget.getUserId(), ConstentValue.UidService)
                                || TextUtils.equals(mTarget.getUserId(), mMark)) {
                            return;
                        }
                        if (mChatData.size() > 0) {
                            long time = mChatData.get(mChatData.size() - 1).getReceivedTime();
                            long now = System.currentTimeMillis();
                            // The last row's received time must be between 1 and 5 minutes old,
                            // and the lollipop count must be 0. Example: a message received 120000
                            // ms ago meets both limits, so code 103 is posted after 2 s and the
                            // cycle starts. Messages 30 s or 10 minutes old start nothing.
                            if ((time < now - 60000L && time > now - 300000L) && mUserModel.getLollipop() == 0) {
                                sendEmptyMessageDelayed(103, 2000L);
                            }
                        }
                    }
                    return;
                case 10:
                    mChatList.setSelection(mChatData.size());
                    return;
                case 11:
                    if (msg.obj != null) {
                        mChatData.add((io.rong.imlib.model.Message) msg.obj);
                        mAdapter.notifyDataSetChanged();
                        mChatList.setSelection(mChatData.size());
                    }
                    return;
                case 12:
                    if (msg.obj != null) {
                        String key = msg.obj.toString();
                        // Scans from the newest row backwards and removes only the first row whose
                        // extra equals the key. onAttached sets the extra to the upload key, which
                        // is how the placeholder is found.
                        for (int i = mChatData.size(); i > 0 ; i--) {
                            if (TextUtils.equals(mChatData.get(i - 1).getExtra(), key)) {
                                mChatData.remove(i - 1);
                                break;
                            }
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                    return;
                // Title cycle, one step every 800 ms, with nextInt(2) giving 0 or 1. 101 goes to
                // 101 or 102, 102 and 103 go to 103 or 104, and 104 goes to 101 (2 in 3) or 103 (1
                // in 3). Each state posts the next, so the cycle keeps running until the view is
                // destroyed.
                case 101:
                    tTitle.setText("输入中..");
                    sendEmptyMessageDelayed(101 + new Random().nextInt(2), 800);
                    break;
                case 103:
                    tTitle.setText(mTarget.getName());
                    sendEmptyMessageDelayed(103 + new Random().nextInt(2), 800);
                    break;
                case 102:
                    tTitle.setText("输入中...");
                    sendEmptyMessageDelayed(103 + new Random().nextInt(2), 800);
                    break;
                case 104:
                    tTitle.setText("输入中.");
                    if (new Random().nextInt(3) > 0) {
                        sendEmptyMessageDelayed(101, 800);
                    } else {
                        sendEmptyMessageDelayed(103, 800);
                    }
                    break;
            }
        }
    };

    /**
     * Builds one row per entry in mChatData. A row is either a centered notification or a chat
     * bubble with a time header.
     */
    public class ChatAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mChatData.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ChatHolder holder;
            // Views are found once per inflated row and kept in a ChatHolder tag. The avatar
            // borders are also set only at that point.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.hw_layout_chat, null);
                convertView.setClickable(false);
                holder = new ChatHolder();
                holder.avatarL = (CircleImageView) convertView.findViewById(R.id.iv_chat_avatar_l);
                holder.avatarL.setBorderWidth(4);
                holder.avatarL.setBorderColor(Color.WHITE);
                holder.avatarR = (CircleImageView) convertView.findViewById(R.id.iv_chat_avatar_r);
                holder.avatarR.setBorderWidth(4);
                holder.avatarR.setBorderColor(Color.WHITE);
                holder.tNoti = (TextView) convertView.findViewById(R.id.tv_chat_noti);
                holder.tTime = (TextView) convertView.findViewById(R.id.tv_chat_time);
                holder.lContent = (LinearLayout) convertView.findViewById(R.id.ll_chat_content);
                holder.tContent = (TextView) convertView.findViewById(R.id.tv_chat_content);
                holder.iVoice = (ImageView) convertView.findViewById(R.id.iv_chat_voice);
                holder.iPic = (ImageView) convertView.findViewById(R.id.iv_chat_pic);
                holder.iProgress = convertView.findViewById(R.id.iv_chat_pgb);
                convertView.setTag(holder);
            } else {
                holder = (ChatHolder) convertView.getTag();
            }

            MessageContent data = mChatData.get(position).getContent();
            // Notification messages take the setNoti layout and all others go through setData with
            // their send status.
            if (data instanceof InformationNotificationMessage) {
                holder.setNoti((InformationNotificationMessage) data);
            } else {
                holder.setData(data, mChatData.get(position).getSentStatus());
            }

            // A time header is shown on the first row, or when more than 120000 ms (2 minutes)
            // passed since the previous row. Example: rows 90 s apart show no header, and rows 3
            // minutes apart do.
            boolean show = position <= 0 || (mChatData.get(position).getReceivedTime()
                    - mChatData.get(position - 1).getReceivedTime() > 1000L * 60L * 2L);
            // Both setNoti and setData hide tTime first. A recycled row therefore shows a time
            // only when this check passes.
            if (show) {
                holder.showTime(mChatData.get(position).getReceivedTime());
            }
            return convertView;
        }


        /**
         * Views of one recycled row. Each setter sets the visibility of every view it relies on,
         * because a row can previously have shown any message type.
         */
        private class ChatHolder {
            private CircleImageView avatarL;
            private CircleImageView avatarR;
            private ImageView iPic;
            private ImageView iVoice;
            private TextView tNoti;
            private TextView tTime;
            private TextView tContent;
            private LinearLayout lContent;
            private View iProgress;//上传图片进度框

            /**
             * 通知类型的消息
             */

            public void setNoti(InformationNotificationMessage data) {
                // LinkMovementMethod is what lets the ClickableSpans from getNotiMetion and the
                // Linkify links react to taps.
                tNoti.setVisibility(View.VISIBLE);
                tNoti.setText(getNotiMetion(data.getMessage()));
                tNoti.setMovementMethod(LinkMovementMethod.getInstance());
                tNoti.setFocusable(false);
                Linkify.addLinks(tNoti, Linkify.WEB_URLS | Linkify.PHONE_NUMBERS);
                tTime.setVisibility(View.GONE);
                tContent.setVisibility(View.GONE);
                avatarL.setVisibility(View.GONE);
                avatarR.setVisibility(View.GONE);
                iVoice.setVisibility(View.GONE);
                iPic.setVisibility(View.GONE);
                lContent.setVisibility(View.GONE);
            }


            public void setData(MessageContent data, io.rong.imlib.model.Message.SentStatus iStatus) {
                tNoti.setVisibility(View.GONE);
                lContent.setVisibility(View.VISIBLE);

                // The sender id decides the side. The user's own messages go right with their own
                // portrait, and others go left with a clickable avatar. With no sender info, the
                // side settings from the recycled row are left as they were.
                UserInfo info = data.getUserInfo();
                if (info != null) {
                    if (TextUtils.equals(info.getUserId(), mInfo.getUserId())) {
                        lContent.setGravity(Gravity.RIGHT);
                        avatarL.setVisibility(View.INVISIBLE);
                        avatarR.setVisibility(View.VISIBLE);
                        if (mInfo.getPortraitUri() != null) {
                            loadImage(mInfo.getPortraitUri().toString(), R.drawable.hw_ic_head, 200, avatarR);
                        } else {
                            avatarR.setImageResource(R.drawable.hw_ic_head);
                        }
                        // For the user's own bubbles, bMan picks between the two right-side bubble
                        // and voice-animation drawables.
                        if (bMan) {
                            tContent.setBackgroundResource(R.drawable.hw_bg_right1);
                            iVoice.setBackgroundResource(R.drawable.hw_bg_right1);
                            iVoice.setImageResource(R.drawable.hw_anim_play_1);
                        } else {
                            tContent.setBackgroundResource(R.drawable.hw_bg_right0);
                            iVoice.setBackgroundResource(R.drawable.hw_bg_right0);
                            iVoice.setImageResource(R.drawable.hw_anim_play_0);
                        }
                        iVoice.setScaleType(ImageView.ScaleType.FIT_END);
                    } else {
                        lContent.setGravity(Gravity.LEFT);
                        avatarL.setVisibility(View.VISIBLE);
                        avatarL.setOnClickListener(Hwc_ChatFrag.this);
                        avatarR.setVisibility(View.INVISIBLE);
                        if (info.getPortraitUri() != null) {
                            loadImage(info.getPortraitUri().toString(), R.drawable.hw_ic_head, 200, avatarL);
                        } else {
                            avatarL.setImageResource(R.drawable.hw_ic_head);
                        }

                        tContent.setBackgroundResource(R.drawable.hw_bg_left);
                        iVoice.setBackgroundResource(R.drawable.hw_bg_left);
                        iVoice.setImageResource(R.drawable.hw_anim_play_i);
                        iVoice.setScaleType(ImageView.ScaleType.FIT_START);
                    }
                }
                if (data instanceof ImageMessage) {
                    tContent.setVisibility(View.GONE);
                    iVoice.setVisibility(View.GONE);
                    iPic.setVisibility(View.VISIBLE);
                    ImageMessage img = (ImageMessage) data;
                    String path = "";
                    // The local URI is preferred over the remote one. With neither, the path stays
                    // empty and the default photo drawable applies.
                    if (img.getLocalUri() != null) {
                        path = img.getLocalUri().toString();
                    } else if (img.getRemoteUri() != null) {
                        path = img.getRemoteUri().toString();
                    }
                    // This depends on the side already chosen above. Own images (right avatar
                    // visible) and any image while beVipStatus is true load sharp, and the rest
                    // load blurred.
                    if (beVipStatus || avatarR.getVisibility() == View.VISIBLE) {
                        loadImage(path,R.drawable.hw_bg_default_photo, 300, iPic);
                    } else {
                        loadBlurImage(path,R.drawable.hw_bg_default_photo, 300, iPic);
                    }

                    // The path is stored on the view so the click reads the path of the row
                    // currently bound, not the one from when the listener was made.
                    iPic.setTag(R.id.iv_chat_pic, path);
                    iPic.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Without beVipStatus, gender 1 gets the VIP prompt and everyone else
                            // gets the auth prompt, and the photo is not opened.
                            if (beVipStatus) {
                                if (v.getTag(R.id.iv_chat_pic) != null) {
                                    actUtil.openPhotoAct(v.getTag(R.id.iv_chat_pic).toString());
                                }
                            } else if (mUserModel.getGender() == 1) {
                                vipDialog.showMsg("开通VIP可查看用户发送的照片");
                            } else {
                                authDialog.showMsg("完成认证任务无限制畅聊！");
                            }
                        }
                    });

                    // The progress view shows only while the message is SENDING. onAttached sets
                    // that status on upload placeholders.
                    if (iStatus == io.rong.imlib.model.Message.SentStatus.SENDING) {
                        iProgress.setVisibility(View.VISIBLE);
                    } else {
                        iProgress.setVisibility(View.GONE);
                    }
                } else if (data instanceof TextMessage) {
                    tContent.setVisibility(View.VISIBLE);
                    iVoice.setVisibility(View.GONE);
                    iPic.setVisibility(View.GONE);
                    iProgress.setVisibility(View.GONE);

                    String content = ((TextMessage) data).getContent();
                    if (!TextUtils.isEmpty(content)) {
                        // Incoming text (left avatar visible) from anyone but the service account
                        // passes through getWxBan before it is shown.
                        if (avatarL.getVisibility() == View.VISIBLE && !TextUtils.equals(mTarget.getUserId(), ConstentValue.UidService)) {
                            content = matchUtil.getWxBan(content);
                        }
                        // Emotion codes are rendered at the view's text size, and web and phone
                        // links are added afterwards.
                        tContent.setText(StringUtils.getEmotionContent(getActivity(), (int) tContent.getTextSize(), content));
                        Linkify.addLinks(tContent, Linkify.WEB_URLS | Linkify.PHONE_NUMBERS);
                    }
                } else if (data instanceof VoiceMessage) {
                    tContent.setVisibility(View.GONE);
                    iVoice.setVisibility(View.VISIBLE);
                    iPic.setVisibility(View.GONE);
                    iProgress.setVisibility(View.GONE);
                    // The message is stored as the view tag for the click handler. The drawable's
                    // animation is stopped and reset because a recycled row may still be
                    // animating.
                    iVoice.setTag(data);
                    ((AnimationDrawable) iVoice.getDrawable()).stop();
                    ((AnimationDrawable) iVoice.getDrawable()).selectDrawable(0);
                    int dp1 = DisplayUtils.dp2px(getActivity(), 1);
                    VoiceMessage vmsg = (VoiceMessage) data;
                    // Bubble width is (duration + 50) dp with no upper limit. Example: a 10 s clip
                    // is 60 dp wide and a 0 s clip is 50 dp.
                    iVoice.getLayoutParams().width = (vmsg.getDuration() + 50) * dp1;
                    iVoice.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (v.getTag() instanceof VoiceMessage) {
                                VoiceMessage voice = (VoiceMessage) v.getTag();
                                Uri voiceUri = voice.getUri();
                                // Passes this row's animation drawable so that playVoice can
                                // start, stop or switch it.
                                playVoice(voiceUri.toString(), (AnimationDrawable) iVoice.getDrawable());
                            }
                        }
                    });
                }
                // The time is hidden here, and getView shows it again only when the gap rule
                // holds.
                tTime.setVisibility(View.GONE);
            }
            /**
             * The label appears only when the formatted string is non-empty and is not the literal
             * 刚刚. Otherwise tTime stays hidden from setData or setNoti.
             */
            public void showTime(long time) {
                String timeStr = getDateWithDayAndTime(time);
                if (!TextUtils.isEmpty(timeStr) && !TextUtils.equals(timeStr, "刚刚")) {
                    tTime.setVisibility(View.VISIBLE);
                    tTime.setText(timeStr);
                }
            }
        }
    }

    @Override
    public void error(int requestCode, String msg) {

    }

    @Override
    public void onClick(View v) {
        // Settings opens with request code 9000, back finishes the host activity, and report
        // passes the target id as "rId". Left avatars open the target's page with its portrait
        // URL, or "" when it has none.
        switch (v.getId()) {
            case R.id.h_c_set:
                startActivityForResult(actUtil.getSetAct(), 9000);
                break;
            case R.id.iv_chat_back:
                getActivity().finish();
                break;
            case R.id.tv_news_report:
                Intent intent = actUtil.getRecentAct();
                intent.putExtra("rId", mTarget.getUserId());
                getActivity().startActivity(intent);
                break;
            case R.id.iv_chat_avatar_l:
                if (mTarget.getPortraitUri() == null) {
                    actUtil.openPageAct(mTarget.getUserId(), mTarget.getName(),"");
                } else {
                    actUtil.openPageAct(mTarget.getUserId(), mTarget.getName(), mTarget.getPortraitUri().toString());
                }
                break;
        }
    }


    /**
     * 各种权限判断
     */
    private boolean checkSender(boolean bTip) {
        // Returns whether a send or pay action may go ahead. Each false result first shows a
        // dialog, so callers only need to stop.
        String tId = mTarget.getUserId();
        if (TextUtils.equals(tId, ConstentValue.UidSystem) || TextUtils.equals(tId, ConstentValue.UidService)) {
            return true;
        }
        // Gender 1 path. With bTip true and a lollipop count of 0, the first send ever is allowed
        // once and stores the target id under "SendDefault". After that the key is non-empty and
        // this shortcut no longer applies.
        if (mUserModel.getGender() == 1) {
            // 注册后默认允许一次发消息
            if (bTip && mUserModel.getLollipop() == 0){
                String s = Hwj_AbSharedUtil.getString(getActivity(), "SendDefault");
                if (TextUtils.isEmpty(s)) {
                    Hwj_AbSharedUtil.putString(getActivity(), "SendDefault", tId);
                    return true;
                }
            }
            // With an existing mark, the marked target or any VIP goes through userLollipop, and a
            // failure shows the fee dialog. A different target for a non-VIP user gets the VIP
            // prompt.
            if (!TextUtils.isEmpty(mMark)) {
                if (TextUtils.equals(mMark, tId) || mUserModel.isVip()) {
                    if (mUserModel.userLollipop(bTip)){
                        return true;
                    } else {
                        feeDialog.show();
                        return false;
                    }
                } else {
                    vipDialog.showMsg("开通VIP可解除聊天限制");
                    return false;
                }
            } else {
                // With no mark, a successful userLollipop makes a non-VIP user's current target
                // the mark and saves it through setMarkID. Later chats with other targets then hit
                // the VIP prompt above.
                if (mUserModel.userLollipop(bTip)) {
                    if (!mUserModel.isVip()){
                        mMark = tId;
                        Toast.makeText(getActivity(), "已解锁无限畅聊", Toast.LENGTH_SHORT).show();
                        mModel.setMarkID(getActivity());
                    }
                    return true;
                } else {
                    feeDialog.show();
                    return false;
                }
            }
        } else {
            // For any gender other than 1, an auth status of 1 or lower blocks sending with the
            // auth prompt. A higher status allows it.
            if (mUserModel.getUserInfo().getAuth_status() <= 1) {
                authDialog.showMsg("完成认证任务无限制畅聊！");
                return false;
            }
        }
        return true;
    }
    @Override
    public void setLocalImgV(Bitmap bitmap, String path) {
        // Builds an image message from the local file and sends it through the model. The callback
        // then uploads the file separately and keeps a placeholder row in the list while the
        // upload runs.
        ImageMessage imageMessage = ImageMessage.obtain();
        imageMessage.setLocalUri(Uri.parse(path));
        imageMessage.setUserInfo(mInfo);
        imageMessage.setExtra(mModel.getExtraString(mTarget));
        mModel.sendImageView("", imageMessage, new RongIMClient.SendImageMessageWithUploadListenerCallback() {
            @Override
            public void onAttached(final io.rong.imlib.model.Message message, RongIMClient.UploadImageStatusListener uploadImageStatusListener) {
                // The listener is stored under the key before the upload starts, so mUpHandler can
                // find it when the upload completes.
                String key = mUpmanager.getPhotoKey(mInfo.getUserId());
                mUpMap.put(key, uploadImageStatusListener);
                ImageMessage attached = (ImageMessage) message.getContent();
                // The key goes into the message extra and the status becomes SENDING. That lets
                // handler code 11 show a row with a spinner and lets code 12 remove it by key
                // later.
                message.setExtra(key);
                message.setSentStatus(io.rong.imlib.model.Message.SentStatus.SENDING);
                mHandler.obtainMessage(11, message).sendToTarget();
                mUpmanager.uploadImage(attached.getLocalUri().toString(), key, mUpHandler);
            }
            @Override
            public void onSuccess(io.rong.imlib.model.Message message) {
                // A completed send is passed to updateMessage with false.
                mModel.updateMessage(message, false);
            }
            @Override
            public void onError(io.rong.imlib.model.Message message, RongIMClient.ErrorCode errorCode) {
                Toast.makeText(getActivity(), "图片发送失败", Toast.LENGTH_SHORT).show();
                // On failure, a toast is shown and the placeholder row is removed through its
                // upload key.
                mHandler.obtainMessage(12, message.getExtra()).sendToTarget();
            }
            @Override
            public void onProgress(io.rong.imlib.model.Message message, int i) {
            }
        });

    }
    @Override
    public boolean onKeydown() {
        // Back-key handling is delegated entirely to the keyboard, and its result is returned.
        return keyBoard.onKeyDown();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Camera and gallery results are forwarded to localImage, which calls back into
        // setLocalImgV with the picture.
        if (localImage != null) {
            localImage.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Turns a notification's text into a spannable. Empty or null text gives an empty builder.
     * Both VIP phrases open the buy screen with 1 and 棒棒糖 opens it with 0, each tagged
     * "chatserver". 身份认证 opens the task screen, and 在线客服 is given a null span.
     */
    private SpannableStringBuilder getNotiMetion(String message) {
        if (TextUtils.isEmpty(message)) {
            return new SpannableStringBuilder();
        }
        SpanClicker clicker = new SpanClicker(message);
        ClickableSpan vip = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                actUtil.openBuyAct(1, -1, "chatserver");
            }
        };
        clicker.strToSpann("VIP会员", vip);
        clicker.strToSpann("终身VIP会员", vip);
        clicker.strToSpann("棒棒糖", new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                actUtil.openBuyAct(0, -1, "chatserver");
            }
        });
        clicker.strToSpann("在线客服", null);
        clicker.strToSpann("身份认证", new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                startActivity(actUtil.getTaskAct());
            }
        });
        return clicker.getSpan();
    }

}
