/*
 * Wraps a single RongIMClient to connect, send, receive and route private-chat messages for the
 * app. Received messages (from the listener set in the constructor) and send results both pass
 * through updateMessage. It parses a JSON extra from the content and either delivers the message
 * to the open chat's Handler with what=0, or first re-inserts it under the extra's id. The open
 * chat lives in mCurrentRoom, set by openChat and cleared by finishChat. mRoomMap gives the id
 * that the current chat's messages are sent to, and mListenerMap holds one Handler per chat.
 * Conversation updates go to an optional Hwh_ConManager, or without one, to the SDK's conversation
 * info.
 */
package libs.model;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;
import io.rong.message.VoiceMessageHandler;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import libs.entitys.ConstentValue;
import libs.entitys.struct.ExtraInfo;
import libs.utils.Hwj_AbSharedUtil;

/**
 * 融云消息处理Model
 */
public class Hwh_MessageModel {
    /**
     * 单实例对象
     */
    private static Hwh_MessageModel mInstance;
    /**
     * 融云实例对象
     */
    private RongIMClient mClient;
    /**
     * 语音处理对象
     */
    private VoiceMessageHandler mVoiceHelper;
    /**
     * 当前的订阅号
     */
    private String mCurrentRoom = "";
    /**
     * 未读标记标志
     */
    private int showAct = 0;
    /**
     * 消息订阅号映射关系
     */
    private HashMap<String, String> mRoomMap = new HashMap<>();
    /**
     * 会话监听
     */
    private HashMap<String, Handler> mListenerMap = new HashMap<>();
    /**
     * 会话管理
     */
    private Hwh_ConManager mNotiManager;
    /**
     * 通知监听
     */
    private onNotiInformation onNotiInformationListener;

    /**
     * 构造方法，初始化融云实例和消息监听
     */
    private Hwh_MessageModel() {
        mClient = RongIMClient.getInstance();
        RongIMClient.setOnReceiveMessageListener(new RongIMClient.OnReceiveMessageListener() {
            @Override
            public boolean onReceived(Message message, int i) {
                // Information notifications also pass their extra's pay type to the notification
                // listener before normal handling; getExtraType yields an empty string when the
                // content carries no extra.
                if (message.getContent() instanceof InformationNotificationMessage && onNotiInformationListener != null) {
                    onNotiInformationListener.onReceived(getExtraType(message.getContent()));
                }
                // Every received message, notifications included, is processed as a new message.
                updateMessage(message, true);
                return false;
            }
        });
    }

    /**
     * 获取单例方法
     *
     * @return 消息处理类实例
     */
    public static Hwh_MessageModel getInstance() {
        // Creation happens under the class lock, so concurrent first calls build one instance and
        // register the global receive listener only once.
        synchronized (Hwh_MessageModel.class) {
            if (mInstance == null) {
                mInstance = new Hwh_MessageModel();
            }
        }

        return mInstance;
    }

    /**
     * 本地登出，离线
     */
    public void logout() {
        logoutIM();
        // Logging out also wipes the local private conversations; the callback ignores both
        // outcomes.
        mClient.clearConversations(new RongIMClient.ResultCallback() {
            @Override
            public void onSuccess(Object o) {
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        }, Conversation.ConversationType.PRIVATE);
    }

    /**
     * 是否已经进行连接
     *
     * @return 是否联通
     */
    public boolean isIMConnect() {
        return mClient.getCurrentConnectionStatus() ==
                RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED;
    }

    /**
     * IM断开连接
     */
    public void logoutIM() {
        // Logout is attempted only while connected; in any other status this is a no-op.
        if (mClient.getCurrentConnectionStatus() ==
                RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED) {
            mClient.logout();
        }
    }

    /**
     * IM进行连接
     *
     * @param token token
     */
    public void loginIM(String token) {
        if (mClient.getCurrentConnectionStatus() !=
                RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED) {
            // Connection outcomes are only logged, so callers get no result and must poll
            // isIMConnect.
            RongIMClient.connect(token, new RongIMClient.ConnectCallback() {
                @Override
                public void onTokenIncorrect() {
                    Log.d("rong:connect", "incorrect");
                }

                @Override
                public void onSuccess(String s) {
                    Log.d("rong:connect", "success:" + s);
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    Log.d("rong:connect", errorCode.getMessage() + "::" + errorCode.name());
                }
            });
        }
    }

    /**
     * 设置会话管理器
     *
     * @param mNotiManager 会话管理器实例
     */
    public void setNotiManager(Hwh_ConManager mNotiManager) {
        this.mNotiManager = mNotiManager;
    }

    /**
     * 判断通知领域是否有指定的会话
     *
     * @param conId 会话ID
     * @return 是否存在
     */
    public boolean hasCon(String conId) {
        // With no manager set this reports false for every id.
        return mNotiManager != null && mNotiManager.hasCon(conId);
    }

    /**
     * 移除会话管理对象
     */
    public void removeNotiManager() {
        mNotiManager = null;
    }

    /**
     * 更新当前room的信息
     *
     * @param name roomId
     */
    public void setRoomId(String name) {
        // The mapping is keyed by whatever room is current, so this must follow openChat for the
        // intended chat.
        mRoomMap.put(mCurrentRoom, name);
    }

    /**
     * 判断指定的订阅号是否是服务号，不正常返回true
     *
     * @param roomId 订阅号字符串
     * @return 是否是服务号
     */
    public boolean isServerRoom(String roomId) {
        // True for ids shorter than 4 characters, or exactly 7 characters starting with "100001":
        // "1000012" gives true, while "1000021" and "12345678" give false. roomId must be
        // non-null.
        return ((roomId.length() < 4) || (roomId.length() == 7 && roomId.startsWith("100001")));
    }

    /**
     * 设置当前首页的状态
     */
    public void setHomeStatus() {
        // Only the parity of this counter matters to checkNoti; when it reaches 11 it is reduced
        // to 11 % 2 = 1, which keeps the parity and bounds the value.
        showAct++;
        if (showAct > 10) {
            showAct = showAct % 2;
        }
    }

    /**
     * 判断是否有未读消息
     *
     * @return 是否有
     */
    public boolean checkNoti() {
        // An odd number of setHomeStatus calls means true.
        return showAct % 2 == 1;
    }

    /**
     * 打开会话窗口
     *
     * @param soureId 订阅号字符串
     * @param handler 消息处理器
     */
    public void openChat(String soureId, Handler handler) {
        // The current room is set first because both setRead and the Handler registration key off
        // it; reopening the same id replaces its Handler.
        mCurrentRoom = soureId;
        if (mNotiManager != null)
            mNotiManager.setRead(mCurrentRoom);
        mListenerMap.put(mCurrentRoom, handler);
    }

    /**
     * 获取当前的订阅号
     *
     * @return 订阅号字符串
     */
    public String getCurrentRoom() {
        return mCurrentRoom;
    }

    /**
     * 结束对话窗口
     *
     * @param soureId 订阅号字符串
     */
    public void finishChat(String soureId) {
        // Only chats that have a room mapping are torn down; an opened chat without one keeps its
        // Handler entry.
        if (mRoomMap.containsKey(soureId)) {
            if (TextUtils.equals(soureId, mCurrentRoom)) {
                mCurrentRoom = "";
            }
            String tmpId = mRoomMap.remove(soureId);
            mListenerMap.remove(soureId);
            // When the mapped send target differs from the chat id, the SDK conversation under
            // that target is deleted; a self-mapped chat keeps its conversation.
            if (!TextUtils.equals(tmpId, soureId)) {
                mClient.removeConversation(Conversation.ConversationType.PRIVATE, tmpId, null);
            }
        }
    }

    /**
     * 设置特殊消息监听
     *
     * @param listener 监听对象
     */
    public void setNotiListener(onNotiInformation listener) {
        onNotiInformationListener = listener;
    }

    /**
     * 设置语音消息助手
     *
     * @param helper 助手对象
     */
    public void setHelper(VoiceMessageHandler helper) {
        this.mVoiceHelper = helper;
    }

    /**
     * 检索历史消息
     *
     * @param targetId 订阅号字符串
     * @param lastId   上次消息ID
     */
    public void getChatHistory(String targetId, int lastId) {
        // Loads up to 50 private messages older than lastId for the given target.
        mClient.getHistoryMessages(
                Conversation.ConversationType.PRIVATE,
                targetId, lastId, 50,
                new RongIMClient.ResultCallback<List<Message>>() {
                    @Override
                    public void onSuccess(List<Message> messages) {
                        //通知当前会话刷新UI
                        if (mListenerMap.containsKey(mCurrentRoom) && messages != null) {
                            Collections.reverse(messages);
                            mListenerMap.get(mCurrentRoom).obtainMessage(1, messages).sendToTarget();
                        }
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                    }
                });
    }

    /**
     * 发送房间消息
     *
     * @param content 消息体
     */
    public void sendRoomMessage(MessageContent content) {
        // Requires setRoomId or setMarkID to have mapped the current room to a target id first.
        sendMessage(mRoomMap.get(mCurrentRoom), content);
    }

    /**
     * 发送指定消息
     *
     * @param soureId 订阅号字符串
     * @param content 消息体
     */
    public void sendMessage(String soureId, MessageContent content) {
        Message msg = Message.obtain(soureId, Conversation.ConversationType.PRIVATE, content);
        mClient.sendMessage(msg, null, null, new IRongCallback.ISendMessageCallback() {
            @Override
            public void onAttached(Message message) {
            }

            @Override
            public void onSuccess(Message message) {
                // Success and failure both go through updateMessage as not new, so the open chat
                // shows the message either way and no unread flag is raised.
                updateMessage(message, false);
            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                updateMessage(message, false);
            }
        });
    }

    /**
     * 更新消息
     *
     * @param message 消息对应
     * @param isNewMessage 是否是新消息
     */
    public void updateMessage(Message message, boolean isNewMessage) {
        String soureId = message.getTargetId();
        // Messages with no received time take their sent time, so locally sent messages still
        // carry a timestamp.
        if (message.getReceivedTime() == 0) {
            message.setReceivedTime(message.getSentTime());
        }
        MessageContent content = message.getContent();
        ExtraInfo info = null;
        try {
            // Parse errors are swallowed and leave info null; content types without an extra also
            // end with null info.
            info = new Gson().fromJson(getMsgExtra(content), ExtraInfo.class);
        } catch (Exception e) {
        }
        if (null != info) {
            // The message stays in place when the extra's id equals its target or the logged-in
            // user's id.
            if (TextUtils.equals(soureId, info.id) ||
                    TextUtils.equals(Hwh_UserModel.getInstance().getUserInfo().getId(), info.id)) {
                // Delivery to the UI happens only when the open chat is exactly the extra's id.
                if (mListenerMap.containsKey(mCurrentRoom) && TextUtils.equals(info.id, mCurrentRoom)) {
                    mListenerMap.get(mCurrentRoom).obtainMessage(0, message).sendToTarget();
                }
                // The message counts as new only if it was received and its chat is not the one
                // open.
                upConInfo(message, isNewMessage && !TextUtils.equals(mCurrentRoom, soureId));

            } else {
                // Otherwise the message is moved: with target "A", extra id "B" and sender "A", it
                // is inserted into B's conversation with sender B. The copy returned by the insert
                // is then delivered just like the first branch.
                message.setTargetId(info.id);
                if (TextUtils.equals(message.getSenderUserId(), soureId)) {
                    message.setSenderUserId(info.id);
                }
                mClient.insertMessage(Conversation.ConversationType.PRIVATE,
                        info.id, message.getSenderUserId(), message.getContent(),
                        new RongIMClient.ResultCallback<Message>() {
                            @Override
                            public void onSuccess(Message message) {
                                if (mListenerMap.containsKey(mCurrentRoom) &&
                                        TextUtils.equals(message.getTargetId(), mCurrentRoom)) {
                                    mListenerMap.get(mCurrentRoom).obtainMessage(0, message).sendToTarget();
                                }
                                upConInfo(message, isNewMessage && !TextUtils.equals(mCurrentRoom, message.getTargetId()));
                            }

                            @Override
                            public void onError(RongIMClient.ErrorCode errorCode) {
                            }
                        });
            }
        } else {
            // A message without a parseable extra is not delivered; instead its target's
            // conversation is deleted.
            mClient.removeConversation(Conversation.ConversationType.PRIVATE, soureId, null);
        }
    }

    /**
     * 发送图片消息
     *
     * @param imageMessage 图片消息内容
     * @param listener     回调
     */
    public void sendImageView(String targetId, ImageMessage imageMessage,
                              RongIMClient.SendImageMessageWithUploadListenerCallback listener) {
        // An empty target falls back to the current room's mapped id.
        if (TextUtils.isEmpty(targetId)) {
            targetId = mRoomMap.get(mCurrentRoom);
        }
        Message image = Message.obtain(targetId, Conversation.ConversationType.PRIVATE, imageMessage);
        // A fixed push text is passed, and upload progress and result go to the caller's listener
        // rather than through updateMessage.
        mClient.sendImageMessage(image, "[图片]", null, listener);
    }

    /**
     * 插入一条消息到指定的会话窗口
     *
     * @param message 消息对象
     */
    public void insertMessage(Message message) {
        // The message is stored locally only, then routed like a received one: shown if its chat
        // is open, and always passed to upConInfo as new.
        mClient.insertMessage(Conversation.ConversationType.PRIVATE,
                message.getTargetId(), message.getSenderUserId(), message.getContent(),
                new RongIMClient.ResultCallback<Message>() {
                    @Override
                    public void onSuccess(Message message) {
                        if (mListenerMap.containsKey(mCurrentRoom) &&
                                TextUtils.equals(mCurrentRoom, message.getTargetId())) {
                            mListenerMap.get(mCurrentRoom).obtainMessage(0, message).sendToTarget();
                        }
                        upConInfo(message, true);
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                    }
                });
    }

    /**
     * 更新会话信息
     * @param message 消息内容
     * @param isNewMessage 是否是新消息
     */
    private void upConInfo(Message message, boolean isNewMessage) {
        // New messages get received status 0 and SENT status so the SDK stores them consistently.
        if (isNewMessage) {
            mClient.setMessageReceivedStatus(message.getMessageId(),
                    new Message.ReceivedStatus(0), null);
            mClient.setMessageSentStatus(message.getMessageId(), Message.SentStatus.SENT, null);
        }
        if (mNotiManager != null) {
            // The manager's unread flag is raised only when the message's chat is not open.
            // Without a manager, the SDK conversation title and portrait are refreshed from the
            // user in the extra, using an empty icon when there is no portrait.
            mNotiManager.upCon(message, isNewMessage && !TextUtils.equals(message.getTargetId(), mCurrentRoom));
        } else {
            UserInfo info = getExtraInfo(message.getContent());
            if (info != null) {
                String icon = info.getPortraitUri() != null ? info.getPortraitUri().toString() : "";
                mClient.updateConversationInfo(Conversation.ConversationType.PRIVATE, info.getUserId(), info.getName(), icon, null);
            }
        }
    }

    /**
     * 获取消息中的扩展
     *
     * @param messageContent 消息对象
     * @return 扩展字符串
     */
    private String getMsgExtra(MessageContent messageContent) {
        String extra = null;
        // Only text, image, voice and information-notification contents carry an extra; any other
        // type yields null.
        if (messageContent instanceof TextMessage) {
            TextMessage tmp = (TextMessage) messageContent;
            extra = tmp.getExtra();
        } else if (messageContent instanceof ImageMessage) {
            ImageMessage tmp = (ImageMessage) messageContent;
            extra = tmp.getExtra();
        } else if (messageContent instanceof VoiceMessage) {
            VoiceMessage tmp = (VoiceMessage) messageContent;
            extra = tmp.getExtra();
        } else if (messageContent instanceof InformationNotificationMessage) {
            InformationNotificationMessage tmp = (InformationNotificationMessage) messageContent;
            extra = tmp.getExtra();
        }
        return extra;
    }

    /**
     * 获取扩展的字符串
     *
     * @param info 用户对象
     * @return 扩展字符串
     */
    public String getExtraString(UserInfo info) {
        return new ExtraInfo(info).getJsonString();
    }

    /**
     * 获取扩展中的用户信息
     *
     * @param messageContent 消息
     * @return 用户信息
     */
    public UserInfo getExtraInfo(MessageContent messageContent) {
        // Returns the user parsed from the extra, or null when the content type has no extra.
        String extra = getMsgExtra(messageContent);
        if (extra != null) {
            ExtraInfo info = new Gson().fromJson(extra, ExtraInfo.class);
            return info.getUseInfo();
        }
        return null;
    }

    /**
     * 获取扩展中包含的支付类型
     *
     * @param messageContent 消息
     * @return 支付类型
     */
    public String getExtraType(MessageContent messageContent) {
        // Returns the pay type from the extra, or an empty string when the content type has no
        // extra.
        String extra = getMsgExtra(messageContent);
        if (extra != null) {
            ExtraInfo info = new Gson().fromJson(extra, ExtraInfo.class);
            return info.getPayType();
        }
        return "";
    }

    /**
     * 设置发送标志ID
     * @param context 上下文
     */
    public void setMarkID(Context context) {
        // This acts only while no "SendMark" is stored and a room is open, so the first qualifying
        // call fixes the mark.
        String mark = Hwj_AbSharedUtil.getString(context, "SendMark");
        if (TextUtils.isEmpty(mark) && !TextUtils.isEmpty(mCurrentRoom)) {
            Hwj_AbSharedUtil.putString(context, "SendMark", mCurrentRoom);
            // The system and service ids get no mapping. For other rooms, a numeric id longer than
            // 6 digits and above 2121000 maps to itself: "2121001" maps to itself, while "2120999"
            // goes to the default room.
            if (!TextUtils.equals(mCurrentRoom, ConstentValue.UidSystem) && !TextUtils.equals(mCurrentRoom, ConstentValue.UidService)) {
                if (mCurrentRoom.length() > 6) {
                    try {
                        // Non-numeric or out-of-int-range ids throw here, are caught, and fall
                        // through to the default room.
                        int id = Integer.valueOf(mCurrentRoom);
                        if (id > 2121000) {
                            mRoomMap.put(mCurrentRoom, mCurrentRoom);
                            return;
                        }
                    } catch (Exception ex) {
                    }
                }
                mRoomMap.put(mCurrentRoom, Hwh_UserModel.getInstance().getDefaultRoom());
            }
        }
    }

    /**
     * 获取发送标志ID
     * @param context 上下文
     * @return 返回值
     */
    public String getMarkId(Context context) {
        return Hwj_AbSharedUtil.getString(context, "SendMark");
    }

    /**
     * 回调接口
     */
    public interface onNotiInformation {
        /**
         * Receives the pay type taken from an information notification's extra.
         */
        void onReceived(String targeId);
    }
}
