package ydv.frags.news;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jiangteng.fjtljy.R;

import frags.base.Hwd_EventFrag;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;
import libs.model.Hwh_ConManager;
import libs.model.Hwh_MessageModel;
import libs.model.Hwh_UserModel;

/**
 * <功能描述>     会话列表
 * The conversation manager reports to mListener, the message tab's handler: 0 changed,
 * 1 list refreshed, 2 IM not connected.
 */
public class Hwd_NewsFrag extends Hwd_EventFrag implements AdapterView.OnItemClickListener {

    private Hwh_ConManager conManager;
    private NewsAdapter mAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout's root must be the ListView itself, or this cast fails.
        ListView view = (ListView) inflater.inflate(R.layout.hw_fg_news, null);
        Hwh_MessageModel model = Hwh_MessageModel.getInstance();
        // conManager must exist before the adapter is set, because getCount reads its list right
        // away.
        conManager = new Hwh_ConManager(getActivity(), mListener, model.getMarkId(getActivity()));
        // The model holds this manager until onDestroyView removes it.
        model.setNotiManager(conManager);
        mAdapter = new NewsAdapter();
        view.setAdapter(mAdapter);
        view.setOnItemClickListener(this);
        // loginIM refreshes the list through conManager, so it must run after conManager is
        // assigned.
        loginIM();
        return view;
    }

    // 首页显示状态: Hwe_IMSer 据此决定开始新对话或发通知
    @Override
    public void onResume() {
        super.onResume();
        Hwh_MessageModel.getInstance().setHomeStatus();
    }

    @Override
    public void onPause() {
        super.onPause();
        Hwh_MessageModel.getInstance().setHomeStatus();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Hwh_MessageModel.getInstance().removeNotiManager();
    }

    public void loginIM() {
        Hwh_MessageModel.getInstance().loginIM(Hwh_UserModel.getInstance().getRcToken());
        conManager.refreshConList();
    }

    public void updateNews() {
        // These public entry points may be called before onCreateView or after the view is gone,
        // so each one checks for null.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    public void refreshNews() {
        if (conManager != null) {
            conManager.refreshConList();
        }
    }

    public int getNews() {
        // Before the view is created the unread count is 0.
        return conManager == null ? 0 : conManager.getUnreadMsg();
    }

    public Hwh_ConManager getConManager() {
        return conManager;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes the manager's current list. The adapter keeps no copy of its own.
        Conversation con = mAdapter.getItem(position);
        actUtil.openChatAct(con.getTargetId(), con.getConversationTitle(), con.getPortraitUrl(), false);
    }

    private String getContent(MessageContent content) {
        if (content instanceof TextMessage) {
            return ((TextMessage) content).getContent();
        } else if (content instanceof ImageMessage) {
            return "[图片]";
        } else if (content instanceof VoiceMessage) {
            return "[语音]";
        } else if (content instanceof InformationNotificationMessage) {
            return ((InformationNotificationMessage) content).getMessage();
        }
        // Any other message type, and null, shows as empty text.
        return "";
    }

    private class NewsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The rows always mirror the manager's list. A change shows only after
            // notifyDataSetChanged.
            return conManager.getConList().size();
        }

        @Override
        public Conversation getItem(int position) {
            return conManager.getConList().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                view = LayoutInflater.from(getActivity()).inflate(R.layout.hw_layout_news, parent, false);
            }
            Conversation con = getItem(position);
            // An empty or missing title falls back to the target id.
            loadImage(con.getPortraitUrl(), 0, 0, (ImageView) view.findViewById(R.id.cv_news_avatar));
            ((TextView) view.findViewById(R.id.tv_news_title)).setText(TextUtils.isEmpty(con.getConversationTitle()) ? con.getTargetId() : con.getConversationTitle());
            ((TextView) view.findViewById(R.id.tv_news_content)).setText(getContent(con.getLatestMessage()));
            ((TextView) view.findViewById(R.id.tv_news_time)).setText(getDateWithDayAndTime(con.getReceivedTime()));
            TextView count = (TextView) view.findViewById(R.id.tv_news_count);
            count.setText(String.valueOf(con.getUnreadMessageCount()));
            // INVISIBLE rather than GONE keeps the row's layout the same whether or not there is a
            // count.
            count.setVisibility(con.getUnreadMessageCount() > 0 ? View.VISIBLE : View.INVISIBLE);
            return view;
        }
    }
}
