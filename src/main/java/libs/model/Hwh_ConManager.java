package libs.model;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import libs.entitys.ConstentValue;
import libs.utils.Hwj_AbSharedUtil;

/**
 * Holds the conversation list in memory and pins the system, service, public and mark
 * conversations to the front. Handler codes: 0 asks for a redraw, 1 follows a finished refresh,
 * and 2 is sent after 500 ms when a refresh cannot run or fails.
 */
public class Hwh_ConManager {

    private  List<Conversation> mList;
    private  HashMap<String,List<Message>> mUpList;
    private  Conversation mSysCon;
    private  Conversation mSerCon;
    private  Conversation mMarkCon;
    private  Conversation mAdCon;

    private  RongIMClient mClient;
    private  Handler mDataListener;
    private  Context mContext;
    private String mMarkString;
    public Hwh_ConManager(Context context, Handler dataListener,String mark) {
        mList = new ArrayList<>();
        mUpList = new HashMap<>();
        mSysCon = null;
        mSerCon = null;
        mMarkCon = null;
        mContext = context;
        mClient = RongIMClient.getInstance();
        mDataListener = dataListener;
        mMarkString = mark;
    }

    /**
     * True only when both the system and service conversations have been found.
     */
    public boolean hasSysMsg() {
        return mSysCon != null && mSerCon != null;
    }

    /**
     * The scan only assigns references and never clears them. Each later add(0) lands ahead of the
     * earlier ones, so the final order is public, service, system, mark, then the rest. For
     * example, [A, Sys, B, Pub] becomes [Pub, Sys, A, B].
     */
    public List<Conversation> getConList() {
        for (Conversation conversation : mList) {
            if (TextUtils.equals(conversation.getTargetId(),ConstentValue.UidSystem)) {
                mSysCon = conversation;
            }
            if (TextUtils.equals(conversation.getTargetId(),ConstentValue.UidService)) {
                mSerCon = conversation;
            }
            if (TextUtils.equals(conversation.getTargetId(),ConstentValue.UidPublic)) {
                mAdCon = conversation;
            }
            if (TextUtils.equals(conversation.getTargetId(),mMarkString)) {
                mMarkCon = conversation;
            }
        }
        if (mMarkCon != null) {
            mList.remove(mMarkCon);
            mList.add(0, mMarkCon);
        }
        if (mSysCon != null) {
            mList.remove(mSysCon);
            mList.add(0, mSysCon);
        }
        if (mSerCon != null) {
            mList.remove(mSerCon);
            mList.add(0, mSerCon);
        }
        if (mAdCon != null) {
            mList.remove(mAdCon);
            mList.add(0, mAdCon);
        }
        return mList;
    }


    public Conversation getSysCon() {
        return mSysCon;
    }
    public Conversation getSerCon() {
        return mSerCon;
    }
    public void refreshConList() {
        // Queries only while connected. Otherwise the handler gets 2 after 500 ms, the same as on
        // error.
        if (mClient.getCurrentConnectionStatus() == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED) {
            mClient.getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
                @Override
                public void onSuccess(List<Conversation> conversationList) {
                    if (conversationList != null) {
                        mList.clear();
                        mList.addAll(conversationList);
                        // Walks backwards so that removing an item does not shift items still to
                        // be checked.
                        int index = mList.size();
                        while (index > 0) {
                            //去除服务器小主播消息
                            if (Hwh_MessageModel.getInstance().isServerRoom(mList.get(--index).getTargetId())) {
                                mList.remove(index);
                            }
                        }
                        // Saved unread counts overwrite the counts from the freshly loaded list.
                        getReadStatus();
                    }
                    // Code 1 is sent even when the returned list is null.
                    if (mDataListener != null) {
                        mDataListener.sendEmptyMessage(1);
                    }
                }
                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    if (mDataListener != null) {
                        mDataListener.sendEmptyMessageDelayed(2,500);
                    }
                }
            });
        } else {
            if (mDataListener != null) {
                mDataListener.sendEmptyMessageDelayed(2,500);
            }
        }
    }

    /**
     * Clears only the first conversation with this id, both locally and on the client.
     */
    public void setRead(String id) {
        for (Conversation conversation : mList) {
            if (TextUtils.equals(conversation.getTargetId(),id)) {
                conversation.setUnreadMessageCount(0);
                mClient.clearMessagesUnreadStatus(conversation.getConversationType(),conversation.getTargetId(),null);
                if (mDataListener != null) {
                    mDataListener.sendEmptyMessage(0);
                }
                break;
            }
        }
    }
    /**
     * Stored as "id,count" pairs, and the leading comma is dropped. For example, a with 3 unread
     * and b with 1 gives "a,3,b,1". An empty string is stored when nothing is unread.
     */
    public void saveReadStatus() {

        StringBuilder builder =new StringBuilder();
        for (Conversation conversation : mList) {
            if (conversation.getUnreadMessageCount() > 0) {
                builder.append(",");
                builder.append(conversation.getTargetId());
                builder.append(",");
                builder.append(conversation.getUnreadMessageCount());
            }
        }
        if (builder.length() > 0) {
            Hwj_AbSharedUtil.putString(mContext,"NewsUnread",builder.substring(1));
        } else {
            Hwj_AbSharedUtil.putString(mContext,"NewsUnread","");
        }
    }

    private void getReadStatus() {
        String status = Hwj_AbSharedUtil.getString(mContext,"NewsUnread");
        if (TextUtils.isEmpty(status)) {
            return;
        }
        //转成list类
        List<String> statusList = Arrays.asList(status.split(","));
        // An odd number of items means the pairs are broken, so none of them is applied.
        if (statusList.size() % 2 == 0) {
            for (Conversation conversation : mList) {
                int index = 0;
                // Steps by 2 so that only ids, at even positions, are compared, never counts.
                while (index < statusList.size() && !TextUtils.equals(statusList.get(index),conversation.getTargetId())) {
                    index += 2;
                }
                // When no id matched, index ends at or past the end, so conversations without a
                // saved count are skipped. A count that is not a number makes Integer.valueOf
                // throw.
                if (index >= 0 && (index + 1)< statusList.size()) {
                    conversation.setUnreadMessageCount(Integer.valueOf(statusList.get(index + 1)));
                }
            }
        }
    }
    //刷新会话
    public void upCon(Message message,boolean beNew) {
        // For a known conversation, updates the latest message, times and unread count, then moves
        // it to the front.
        if (mList != null) {
            for (Conversation conversation : mList) {
                if (TextUtils.equals(conversation.getTargetId(),message.getTargetId())) {
                    conversation.setLatestMessage(message.getContent());
                    conversation.setSentTime(message.getSentTime());
                    // Falls back to the sent time when the message has no received time.
                    if (message.getReceivedTime() > 0) {
                        conversation.setReceivedTime(message.getReceivedTime());
                    } else {
                        conversation.setReceivedTime(message.getSentTime());
                    }
                    // beNew adds one unread message. Otherwise the conversation is marked read.
                    if (beNew) {
                        conversation.setUnreadMessageCount(conversation.getUnreadMessageCount() + 1);
                    } else {
                        conversation.setUnreadMessageCount(0);
                    }
                    //更新会话缓存信息
                    if (TextUtils.isEmpty(conversation.getConversationTitle()) ||
                            TextUtils.isEmpty(conversation.getPortraitUrl())) {
                        // If the title or portrait is missing, both are filled from the user info
                        // carried in the message, and the client's cached info is updated.
                        UserInfo userInfo = updateConInfo(message);
                        if (userInfo != null) {
                            conversation.setConversationTitle(userInfo.getName());
                            if (userInfo.getPortraitUri() != null) {
                                conversation.setPortraitUrl(userInfo.getPortraitUri().toString());
                            }
                            mClient.updateConversationInfo(Conversation.ConversationType.PRIVATE,message.getTargetId(),
                                    userInfo.getName(),conversation.getPortraitUrl(),null);
                        }
                    }
                    // Returning here skips the remote lookup below.
                    addNewCon(conversation);
                    return;
                }
            }
        }

        //会话不存在，过滤小直播间
        if (!Hwh_MessageModel.getInstance().isServerRoom(message.getTargetId())) {
            //通过远端看是否有此会话
            if (mUpList.containsKey(message.getTargetId())) {
                //追加信息
                mUpList.get(message.getTargetId()).add(0,message);
            } else {
                //新建信息
                ArrayList<Message> list = new ArrayList<>();
                // The first message for an unknown id starts a pending list and a single remote
                // lookup. Messages that arrive while the lookup runs are inserted at index 0, so
                // index 0 is always the newest.
                list.add(message);
                mUpList.put(message.getTargetId(),list);
                //查询远端
                String id = message.getTargetId();
                // The pending list is removed on success, on a null result and on error, so the
                // next message for this id triggers a new lookup.
                mClient.getConversation(Conversation.ConversationType.PRIVATE, id, new RongIMClient.ResultCallback<Conversation>() {
                    @Override
                    public void onSuccess(Conversation conversation) {
                        if (conversation != null) {
                            // Only the newest queued message sets the latest content and the user
                            // info.
                            List<Message> list = mUpList.remove(conversation.getTargetId());
                            if (list != null && list.size() > 0) {
                                //设置msg
                                conversation.setLatestMessage(list.get(0).getContent());
                                UserInfo userInfo = updateConInfo(list.get(0));
                                if (userInfo != null) {
                                    conversation.setConversationTitle(userInfo.getName());
                                    if (userInfo.getPortraitUri() != null) {
                                        conversation.setPortraitUrl(userInfo.getPortraitUri().toString());
                                    }
                                    mClient.updateConversationInfo(Conversation.ConversationType.PRIVATE,conversation.getTargetId(),
                                            userInfo.getName(),conversation.getPortraitUrl(),null);
                                }
                            }
                            //设置是否已读
                            if (beNew) {
                                // When beNew, the remote unread count is kept as it is. Only the
                                // read case zeroes it.
                                conversation.setUnreadMessageCount(conversation.getUnreadMessageCount());
                            } else {
                                conversation.setUnreadMessageCount(0);
                            }
                            //加入
                            addNewCon(conversation);
                        } else {
                            mUpList.remove(id);
                        }
                    }
                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        mUpList.remove(id);
                    }
                });
            }

        }
        }

    /**
     * System and service conversations are only stored in their fields. Every other conversation,
     * including public and mark, moves to index 0. Pending redraws are dropped and a single code 0
     * goes out 500 ms later, which coalesces bursts of messages.
     */
    private void addNewCon(Conversation con) {
        if (TextUtils.equals(con.getTargetId(),ConstentValue.UidSystem)) {
            mSysCon = con;
        } else if (TextUtils.equals(con.getTargetId(),ConstentValue.UidService)) {
            mSerCon = con;
        } else {
            if (TextUtils.equals(con.getTargetId(),ConstentValue.UidPublic)) {
                mAdCon = con;
            } else if (TextUtils.equals(con.getTargetId(),mMarkString)) {
                mMarkCon = con;
            }
            if (mList.contains(con)) {
                mList.remove(con);
            }
            mList.add(0, con);
        }
        if (mDataListener != null) {
            mDataListener.removeMessages(0);
            mDataListener.sendEmptyMessageDelayed(0,500);
        }
    }

    /**
     * Returns the user info carried in the message content, or null.
     */
    private UserInfo updateConInfo(Message message) {
        UserInfo userInfo = Hwh_MessageModel.getInstance().getExtraInfo(message.getContent());
        if (userInfo != null && userInfo.getPortraitUri() != null) {
            userInfo.getPortraitUri().toString();
        }
        return userInfo;
    }

    public boolean hasCon(String id) {
        for (Conversation conversation : mList) {
            if (TextUtils.equals(id,conversation.getTargetId())) {
                return true;
            }
        }
        return  false;
    }

    /**
     * Sums unread counts over all conversations except the public one.
     */
    public int getUnreadMsg() {
        int count = 0;
        if (mList == null || mList.size() == 0) {
            return count;
        }
        for (Conversation conversation : mList) {
            if (!TextUtils.equals(conversation.getTargetId(),ConstentValue.UidPublic)) {
                count += conversation.getUnreadMessageCount();
            }
        }
        return count;
    }

    /**
     * Does nothing unless a public conversation is held. Otherwise removes it on the client and
     * locally, then requests a redraw.
     */
    public void removeAdCon() {
        if (mAdCon != null) {
            mClient.removeConversation(Conversation.ConversationType.PRIVATE,ConstentValue.UidPublic,null);
            mList.remove(mAdCon);
            mAdCon = null;
            if (mDataListener != null) {
                mDataListener.sendEmptyMessage(0);
            }
        }
    }

    public void removeCon(String id) {
        // The client-side removal happens even when the id is not in the local list.
        mClient.removeConversation(Conversation.ConversationType.PRIVATE,id,null);
        for (Conversation conversation : mList) {
            if (TextUtils.equals(id,conversation.getTargetId())) {
                mList.remove(conversation);
                // Breaking right after the remove keeps the for-each loop from continuing over a
                // modified list, which would throw ConcurrentModificationException.
                break;
            }
        }
        // Clears the matching pinned reference so that getConList does not pin it again.
        if (TextUtils.equals(id,ConstentValue.UidSystem)) {
            mSysCon = null;
        } else if (TextUtils.equals(id,ConstentValue.UidService)) {
            mSerCon = null;
        } else if (TextUtils.equals(id,ConstentValue.UidPublic)) {
            mAdCon = null;
        } else if (TextUtils.equals(id,mMarkString)) {
            mMarkCon = null;
        }
        if (mDataListener != null) {
            mDataListener.sendEmptyMessage(0);
        }
    }
}
