// Stand-in for the Rong IM client: the cloud is unreachable, so it keeps everything in memory.
package io.rong.imlib;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;

public class RongIMClient {

    /**
     * Only two codes exist here, unlike the real client's ErrorCode, which has many more.
     */
    public enum ErrorCode {
        PARAMETER_ERROR("invalid parameter"),
        UNKNOWN("unknown");

        private final String message;

        ErrorCode(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }

    /** Only a namespace for the status: no status listener is ever registered. */
    public interface ConnectionStatusListener {
        /**
         * Only two states exist here. The real client also has states such as connecting or
         * network unavailable, which this never reports.
         */
        enum ConnectionStatus {
            CONNECTED,
            DISCONNECTED
        }
    }

    public interface ResultCallback<T> {
        void onSuccess(T t);

        void onError(ErrorCode errorCode);
    }

    public interface ConnectCallback {
        void onTokenIncorrect();

        void onSuccess(String userId);

        void onError(ErrorCode errorCode);
    }

    public interface OnReceiveMessageListener {
        boolean onReceived(Message message, int left);
    }

    public interface SendImageMessageWithUploadListenerCallback {
        void onAttached(Message message, UploadImageStatusListener listener);

        void onSuccess(Message message);

        void onError(Message message, ErrorCode errorCode);

        void onProgress(Message message, int progress);
    }

    /** Handed to the app, which uploads the picture itself and then reports back here. */
    public class UploadImageStatusListener {
        private final Message stored;
        private final Message attached;
        private final SendImageMessageWithUploadListenerCallback callback;
        private boolean finished;

        private UploadImageStatusListener(Message stored, Message attached,
                                          SendImageMessageWithUploadListenerCallback callback) {
            this.stored = stored;
            this.attached = attached;
            this.callback = callback;
        }

        public void update(final int progress) {
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onProgress(attached, progress);
                }
            });
        }

        public void success(Uri remoteUri) {
            final Message sent;
            synchronized (RongIMClient.this) {
                if (finished) {
                    return;
                }
                finished = true;
                ((ImageMessage) stored.getContent()).setRemoteUri(remoteUri);
                stored.setSentStatus(Message.SentStatus.SENT);
                sent = copy(stored);
            }
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(sent);
                }
            });
        }

        /** The app's upload failed: the message is kept as failed and the callback hears it. */
        public void error() {
            synchronized (RongIMClient.this) {
                if (finished) {
                    return;
                }
                finished = true;
                stored.setSentStatus(Message.SentStatus.FAILED);
            }
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(attached, ErrorCode.UNKNOWN);
                }
            });
        }
    }

    /** One conversation of the store; its messages are kept oldest first. */
    private static final class StoredConversation {
        final Conversation.ConversationType type;
        final String targetId;
        final List<Message> messages = new ArrayList<>();
        String title;
        String portraitUrl;
        int unreadCount;

        StoredConversation(Conversation.ConversationType type, String targetId) {
            this.type = type;
            this.targetId = targetId;
        }

        Message latest() {
            return messages.get(messages.size() - 1);
        }
    }

    private static RongIMClient sInstance;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, StoredConversation> mConversations = new HashMap<>();
    private ConnectionStatusListener.ConnectionStatus mStatus =
            ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
    private String mUserId;
    /**
     * Messages live only in memory, and ids count from 1 in each process. The real client keeps
     * them in a local database, so here nothing survives a restart.
     */
    private int mLastMessageId;

    private RongIMClient() {
    }

    public static void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context == null");
        }
        getInstance();
    }

    public static synchronized RongIMClient getInstance() {
        if (sInstance == null) {
            sInstance = new RongIMClient();
        }
        return sInstance;
    }

    /** No peer can reach this device, so nothing is ever delivered to the listener. */
    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
    }

    /** The token stands for its user, so the token itself is the user id. */
    public static void connect(final String token, final ConnectCallback callback) {
        RongIMClient client = getInstance();
        // Only an empty token is refused here, unlike the real client, which checks the token with
        // its server and can also answer onError.
        if (TextUtils.isEmpty(token)) {
            if (callback != null) {
                client.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onTokenIncorrect();
                    }
                });
            }
            return;
        }
        synchronized (client) {
            client.mUserId = token;
            client.mStatus = ConnectionStatusListener.ConnectionStatus.CONNECTED;
        }
        if (callback != null) {
            client.post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(token);
                }
            });
        }
    }

    public synchronized ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
        return mStatus;
    }

    public synchronized void logout() {
        mStatus = ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
        mUserId = null;
    }

    public void sendMessage(final Message message, String pushContent, String pushData,
                            final IRongCallback.ISendMessageCallback callback) {
        // pushContent and pushData are for offline push, which has no service here.
        if (!isSendable(message)) {
            if (callback != null) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(message, ErrorCode.PARAMETER_ERROR);
                    }
                });
            }
            return;
        }
        final Message attached;
        final Message sent;
        synchronized (this) {
            Message stored = storeOutgoing(message);
            attached = copy(stored);
            stored.setSentStatus(Message.SentStatus.SENT);
            sent = copy(stored);
        }
        // A valid message always succeeds at once here, unlike the real client, which answers
        // onError when a send fails over the network.
        if (callback != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onAttached(attached);
                }
            });
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(sent);
                }
            });
        }
    }

    /** The message stays SENDING until the app reports the uploaded address to the listener. */
    public void sendImageMessage(final Message message, String pushContent, String pushData,
                                 final SendImageMessageWithUploadListenerCallback callback) {
        if (!isSendable(message) || !(message.getContent() instanceof ImageMessage)) {
            if (callback != null) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(message, ErrorCode.PARAMETER_ERROR);
                    }
                });
            }
            return;
        }
        final Message attached;
        final UploadImageStatusListener listener;
        synchronized (this) {
            Message stored = storeOutgoing(message);
            attached = copy(stored);
            listener = new UploadImageStatusListener(stored, attached, callback);
        }
        if (callback != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onAttached(attached, listener);
                }
            });
        }
    }

    /** Stores a message as received, unless its sender is the connected user. */
    public void insertMessage(Conversation.ConversationType type, String targetId,
                              String senderUserId, MessageContent content,
                              ResultCallback<Message> callback) {
        if (type == null || TextUtils.isEmpty(targetId) || content == null) {
            fail(callback, ErrorCode.PARAMETER_ERROR);
            return;
        }
        Message inserted;
        synchronized (this) {
            Message stored = store(type, targetId, senderUserId, content);
            stored.setSentStatus(Message.SentStatus.SENT);
            if (senderUserId == null || !senderUserId.equals(mUserId)) {
                find(type, targetId).unreadCount++;
            }
            inserted = copy(stored);
        }
        succeed(callback, inserted);
    }

    /** Newest first; an oldestMessageId below 0 starts from the newest message. */
    public void getHistoryMessages(Conversation.ConversationType type, String targetId,
                                   int oldestMessageId, int count,
                                   ResultCallback<List<Message>> callback) {
        List<Message> result = new ArrayList<>();
        synchronized (this) {
            StoredConversation conversation = find(type, targetId);
            if (conversation != null) {
                for (int i = conversation.messages.size() - 1; i >= 0 && result.size() < count; i--) {
                    Message message = conversation.messages.get(i);
                    if (oldestMessageId < 0 || message.getMessageId() < oldestMessageId) {
                        result.add(copy(message));
                    }
                }
            }
        }
        succeed(callback, result);
    }

    /** Newest first, by the latest message of each conversation. */
    public void getConversationList(ResultCallback<List<Conversation>> callback) {
        List<Conversation> result = new ArrayList<>();
        synchronized (this) {
            List<StoredConversation> stored = new ArrayList<>(mConversations.values());
            Collections.sort(stored, new Comparator<StoredConversation>() {
                @Override
                public int compare(StoredConversation a, StoredConversation b) {
                    return Integer.compare(b.latest().getMessageId(), a.latest().getMessageId());
                }
            });
            for (StoredConversation conversation : stored) {
                result.add(toConversation(conversation));
            }
        }
        succeed(callback, result);
    }

    /** Answers null when there is no such conversation. */
    public void getConversation(Conversation.ConversationType type, String targetId,
                                ResultCallback<Conversation> callback) {
        Conversation result;
        synchronized (this) {
            StoredConversation conversation = find(type, targetId);
            result = conversation == null ? null : toConversation(conversation);
        }
        succeed(callback, result);
    }

    public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId,
                                          ResultCallback<Boolean> callback) {
        boolean found;
        synchronized (this) {
            StoredConversation conversation = find(type, targetId);
            found = conversation != null;
            if (found) {
                conversation.unreadCount = 0;
            }
        }
        succeed(callback, found);
    }

    public void updateConversationInfo(Conversation.ConversationType type, String targetId,
                                       String title, String portraitUrl,
                                       ResultCallback<Boolean> callback) {
        boolean found;
        synchronized (this) {
            StoredConversation conversation = find(type, targetId);
            found = conversation != null;
            if (found) {
                conversation.title = title;
                conversation.portraitUrl = portraitUrl;
            }
        }
        succeed(callback, found);
    }

    /** Removes the conversation together with its messages. */
    public void removeConversation(Conversation.ConversationType type, String targetId,
                                   ResultCallback<Boolean> callback) {
        boolean removed;
        synchronized (this) {
            removed = mConversations.remove(key(type, targetId)) != null;
        }
        succeed(callback, removed);
    }

    public void clearConversations(ResultCallback<Boolean> callback,
                                   Conversation.ConversationType... types) {
        synchronized (this) {
            List<Conversation.ConversationType> cleared = Arrays.asList(types);
            Iterator<StoredConversation> it = mConversations.values().iterator();
            while (it.hasNext()) {
                if (cleared.contains(it.next().type)) {
                    it.remove();
                }
            }
        }
        succeed(callback, true);
    }

    public void setMessageReceivedStatus(int messageId, Message.ReceivedStatus status,
                                         ResultCallback<Boolean> callback) {
        boolean found;
        synchronized (this) {
            Message message = findMessage(messageId);
            found = message != null;
            if (found) {
                message.setReceivedStatus(status);
            }
        }
        succeed(callback, found);
    }

    public void setMessageSentStatus(int messageId, Message.SentStatus status,
                                     ResultCallback<Boolean> callback) {
        boolean found;
        synchronized (this) {
            Message message = findMessage(messageId);
            found = message != null;
            if (found) {
                message.setSentStatus(status);
            }
        }
        succeed(callback, found);
    }

    private static boolean isSendable(Message message) {
        return message != null && message.getConversationType() != null
                && !TextUtils.isEmpty(message.getTargetId()) && message.getContent() != null;
    }

    /** Must hold the lock. Stores a copy of an outgoing message from the connected user. */
    private Message storeOutgoing(Message message) {
        Message stored = store(message.getConversationType(), message.getTargetId(), mUserId,
                message.getContent());
        stored.setSentStatus(Message.SentStatus.SENDING);
        stored.setExtra(message.getExtra());
        return stored;
    }

    /** Must hold the lock. Adds a new message, creating its conversation if needed. */
    private Message store(Conversation.ConversationType type, String targetId,
                          String senderUserId, MessageContent content) {
        StoredConversation conversation = find(type, targetId);
        if (conversation == null) {
            conversation = new StoredConversation(type, targetId);
            mConversations.put(key(type, targetId), conversation);
        }
        long now = System.currentTimeMillis();
        Message message = Message.obtain(targetId, type, content);
        message.setMessageId(++mLastMessageId);
        message.setSenderUserId(senderUserId);
        message.setSentTime(now);
        message.setReceivedTime(now);
        conversation.messages.add(message);
        return message;
    }

    private StoredConversation find(Conversation.ConversationType type, String targetId) {
        return mConversations.get(key(type, targetId));
    }

    private Message findMessage(int messageId) {
        for (StoredConversation conversation : mConversations.values()) {
            for (Message message : conversation.messages) {
                if (message.getMessageId() == messageId) {
                    return message;
                }
            }
        }
        return null;
    }

    private static String key(Conversation.ConversationType type, String targetId) {
        return type + "/" + targetId;
    }

    /** The app changes the messages it is given, so it never gets the stored ones. */
    private static Message copy(Message source) {
        Message message = Message.obtain(source.getTargetId(), source.getConversationType(),
                source.getContent());
        message.setMessageId(source.getMessageId());
        message.setSenderUserId(source.getSenderUserId());
        message.setSentTime(source.getSentTime());
        message.setReceivedTime(source.getReceivedTime());
        message.setSentStatus(source.getSentStatus());
        message.setReceivedStatus(source.getReceivedStatus());
        message.setExtra(source.getExtra());
        return message;
    }

    private static Conversation toConversation(StoredConversation stored) {
        Conversation conversation = new Conversation(stored.type, stored.targetId);
        Message latest = stored.latest();
        conversation.setLatestMessage(latest.getContent());
        conversation.setReceivedTime(latest.getReceivedTime());
        conversation.setConversationTitle(stored.title);
        conversation.setPortraitUrl(stored.portraitUrl);
        conversation.setUnreadMessageCount(stored.unreadCount);
        return conversation;
    }

    private <T> void succeed(final ResultCallback<T> callback, final T result) {
        if (callback != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(result);
                }
            });
        }
    }

    private void fail(final ResultCallback<?> callback, final ErrorCode errorCode) {
        if (callback != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(errorCode);
                }
            });
        }
    }

    private void post(Runnable runnable) {
        mMainHandler.post(runnable);
    }
}
