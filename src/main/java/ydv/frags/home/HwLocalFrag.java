/*
 * Shows a scrollable feed of topic cards whose data comes either from a remote recommendation
 * request or from the built-in presetTopics list, chosen by the user model's gender value. Loading
 * goes through mHandler: loadList, pull-to-refresh and binding the last card post message 10,
 * which waits for user info and then calls getDataList. The loaded data posts message 11, which
 * may filter the list and redraws the adapter. HomeAdapter and CardHolder read the shared listData
 * field and shift each position by a random offset, while cacheTime keeps each card's time text
 * stable. Cards open a profile, photo or chat screen and send praise toggles to the server.
 */
package ydv.frags.home;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jiangteng.fjtljy.R;

import dialog.Hwl_GuideDialog;
import dialog.Hwl_TopicDialog;
import dialog.Hwl_VipDialog;

import frags.base.Hwc_DialogFrag;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import libs.entitys.entity.Hwg_TopicInfo;
import libs.entitys.struct.Hwg_BaseResult;
import libs.entitys.struct.Hwh_TopicsResult;
import libs.model.Hwh_UserModel;
import libs.nwork.Hwj_HttpUtils;
import libs.nwork.Hwj_PicManager;
import libs.nwork.Hwj_ResultCallback;

import reviews.widget.CircleImageView;

/**
 * 本地消息
 */
public class HwLocalFrag extends Hwc_DialogFrag {

    /**
     * Shared by the adapter, the holders, the handler and the network callbacks. It stays null
     * until the first load, and holders keep indexes into it for their click handlers.
     */
    private List<Hwg_TopicInfo> listData;
    protected RecyclerView mListView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private HomeAdapter mAdapter;
    private Hwl_GuideDialog authGuideDialog;
    private int page = 1;
    /**
     * Offset from 0 to 5, drawn once per view. setData adds it to every bound position, so the
     * feed starts at a different card each time the view is created.
     */
    private int random = 0;
    /**
     * Last isPicShow value seen when data was loaded or the screen resumed. onResume compares
     * against it to decide whether the list must be redrawn.
     */
    private boolean beVipStatus = false;
    private Hwl_TopicDialog mDialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hw_fg_topic, null);
        mAdapter = new HomeAdapter();
        // Assigned before the view is returned because onResume and the handler read it as soon as
        // the fragment is shown.
        mUserModel = Hwh_UserModel.getInstance();
        initView(view);
        return view;
    }

    protected void initView(View view) {
        random = new Random().nextInt(6);
        mListView = view.findViewById(R.id.rv_main_list);
        makeList();

        mSwipeRefreshLayout = view.findViewById(R.id.rl_layout_news);
        // The refresh spinner color is taken from the activity, so this runs only while the
        // fragment is attached.
        mSwipeRefreshLayout.setColorSchemeColors(getActivity().getResources().getColor(R.color.red_new));
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Message 12 then decides between a full reload (empty list) and only ending the
                // spinner with a toast.
                mHandler.sendEmptyMessage(12);
            }
        });
        mDialog = new Hwl_TopicDialog(getActivity());

        authGuideDialog = new Hwl_GuideDialog(getActivity());
    }


    private void makeList() {
        mListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        mListView.setItemAnimator(itemAnimator);
        mListView.setAdapter(mAdapter);
        mListView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Every card except the first gets 2dp of space above it, so the first card sits
                // flush with the top.
                if (parent.getChildAdapterPosition(view) > 0)
                    outRect.top = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
                // The last card gets 8dp below it. Both offsets are converted from dp to pixels
                // with the current display metrics.
                if (parent.getChildAdapterPosition(view) == listData.size() - 1)
                    outRect.bottom = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
            }
        });
        mListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // When isPicShow has changed while the screen was away, the stored value is updated and
        // message 11 re-filters and redraws the current list without fetching it again.
        if (beVipStatus != mUserModel.isPicShow()) {
            beVipStatus = mUserModel.isPicShow();
            mHandler.sendEmptyMessage(11);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops pending delayed messages, such as 500 ms retries of message 10 or a queued 13, so
        // none of them touch views that no longer exist.
        mHandler.removeCallbacksAndMessages(null);
    }

    public void loadList() {
        // Does nothing once data is present. The hasMessages check keeps repeated calls within 300
        // ms from queuing more than one load.
        if (listData == null || listData.size() == 0) {
            if (mSwipeRefreshLayout != null) mSwipeRefreshLayout.setRefreshing(true);
            if (!mHandler.hasMessages(10))
                mHandler.sendEmptyMessageDelayed(10, 300);
        }
    }


    // 10: reload, 11: reload finished, 12: pull-to-refresh, 13: already up to date
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10:
                    // Polls every 500 ms until the user info is ready and a gender value of 0 or
                    // more is known, because getDataList branches on that gender.
                    if (mUserModel.isInfoReady() && mUserModel.getGender() > -1) {
                        beVipStatus = mUserModel.isPicShow();
                        getDataList();
                    } else {
                        sendEmptyMessageDelayed(10, 500);
                    }

                    break;
                case 11:
                    // With push turned off, only entries whose uid appears in ids are kept. With
                    // push on, the list is shown unfiltered.
                    if (!mUserModel.isPushOpen() && listData != null) {  //没有开启推送，显示筛选后的显示
                        // i advances only when an entry is kept, because remove shifts the
                        // following entries left. For [A, B, C] with only C in ids, index 0 is
                        // removed twice and then C is kept at index 0.
                        for (int i = 0; i < listData.size(); ) {
                            if (!ids.contains(listData.get(i).getUid())) {
                                listData.remove(i);
                            } else {
                                i++;
                            }
                        }
                    }
                    // Runs whether or not the filter ran, and also ends any spinner left running
                    // by loadList or a pull.
                    mAdapter.notifyDataSetChanged();
                    mSwipeRefreshLayout.setRefreshing(false);
                    break;
                case 12:
                    // A pull on an empty list triggers a real load. A pull on a filled list only
                    // shows the up-to-date toast after 300 ms.
                    if (listData == null || listData.size() == 0) {
                        sendEmptyMessage(10);
                    } else {
                        sendEmptyMessageDelayed(13, 300);
                    }
                    break;
                case 13:
                    mSwipeRefreshLayout.setRefreshing(false);
                    Toast.makeText(getActivity(), "已更新到最新动态", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    private void getDataList() {
        // A gender of 1 fetches recommended topics from the server, tagged with the channel and
        // version name. Any other value builds the feed from presetTopics without a request.
        if (mUserModel.getGender() == 1) {
            Hwj_HttpUtils.get(String.format("https://project.example/api/v1/topic/recommend?channel=%s&version=%s", getMChannel(), getVerName()),
                    new Hwj_ResultCallback<Hwh_TopicsResult>() {
                        @Override
                        public void onSuccess(Hwh_TopicsResult result) {
                            if (result.isRequestOk()) {
                                // The first answer replaces the list as it is. Later answers are
                                // merged in, and a null list in a later answer leaves the current
                                // data unchanged.
                                if (listData == null || listData.size() == 0) {
                                    listData = result.getList();
                                } else if (result.getList() != null) {
                                    for (Hwg_TopicInfo bean : result.getList()) {
                                        // contains compares through Hwg_TopicInfo.equals, so what
                                        // counts as a duplicate depends on that method.
                                        if (!listData.contains(bean)) listData.add(bean);
                                    }
                                }
                                if (mHandler != null) mHandler.sendEmptyMessage(11);
                                if (mSwipeRefreshLayout != null)
                                    mSwipeRefreshLayout.setRefreshing(false);
                            } else if (mSwipeRefreshLayout != null) {
                                // a refused load ends the spinner, so a pull can ask again
                                mSwipeRefreshLayout.setRefreshing(false);
                            }
                        }
                    }
            );
        } else {
            // A new list is built on each load, so repeated reloads do not add the preset entries
            // twice.
            listData = new ArrayList<>();
            for (String topic : presetTopics) {
                Hwg_TopicInfo bean = new Hwg_TopicInfo();
                // Each preset string splits into four comma-separated fields. The first two are
                // passed as they are, and the last two go through Hwj_PicManager.getPicUrl before
                // building the entry.
                String[] fields = topic.split(",");
                bean.build(fields[0], fields[1], Hwj_PicManager.getPicUrl(fields[2]), Hwj_PicManager.getPicUrl(fields[3]));
                listData.add(bean);
            }
            if (mHandler != null) mHandler.sendEmptyMessage(11);
            if (mSwipeRefreshLayout != null) mSwipeRefreshLayout.setRefreshing(false);
        }

    }


    /**
     * Read only by the non-remote branch of getDataList. Each entry must hold at least four
     * comma-separated fields, or fields[3] throws.
     */
    String[] presetTopics = {
            "1063401,用户01,1063401u15257705,1063401p70067854",
            "1063403,用户02,1063403u15257705,1063403p69357239",
            "1063405,用户03,1063405u15257705,1063405p69364885",
            "1063409,用户04,1063409u15257736,1063409p72960127",
            "1063415,用户05,1063415u15257715,1063415p71501684",
            "1063417,用户06,1063417u15257715,1063417p71509446",
            "1082553,用户07,1082553u15257744,1082553p74467507",
            "1082561,用户08,1082561u15257744,1082561p74494309",
            "1082563,用户09,1082563u15257745,1082563p74504139",
            "1082565,用户10,1082565u15257745,1082565p74513799",
            "1082569,用户11,1082569u15257745,1082569p74528326",
            "1300243,用户12,1300243u15257756,1300243p75614265",
            "1300245,用户13,1300245u15257756,1300245p75625897",
            "1300253,用户14,1300253u15257756,1300253p75657877",
            "1300257,用户15,1300257u15257756,1300257p75670259",
            "1306405,用户16,1306405u15257762,1306405p76264477",
            "1306415,用户17,1306415u15257763,1306415p76301160",
            "1306419,用户18,1306419u15257763,1306419p76316581",
            "1368309,用户19,1368309u15257774,1368309p77462620",
            "1368303,用户20,1368303u15257774,1368303p77444241",
    };

    /**
     * Allow list of uids used by message 11 when push is off. Cards whose uid is not listed are
     * removed from listData itself, not only hidden.
     */
    protected List<String> ids = new ArrayList<>(Arrays.asList("1000287", "1000276", "1000273", "1000256",
            "1000254", "1000240", "1000229", "1000222", "1000221", "1000207", "1000206", "1000153", "1000129",
            "1000127", "1432601", "1290262", "1290261", "1290260", "2120356", "2120354"));

    /**
     * Adapter over listData with an optional header view. When the header is set it takes position
     * 0 and every card moves down by one.
     */
    public class HomeAdapter extends RecyclerView.Adapter<CardHolder> {
        private View headView;

        protected HomeAdapter() {
        }

        public void setHeadView(View headView) {
            this.headView = headView;
        }

        public View getHeadView() {
            return headView;
        }

        @Override
        public int getItemCount() {
            // With 20 entries the count is 20, or 21 with a header. A null list shows nothing.
            if (listData != null) {
                if (headView == null) {
                    return listData.size();
                } else {
                    return listData.size() + 1;
                }
            } else {
                return 0;
            }
        }

        @Override
        public void onBindViewHolder(CardHolder holder, int position) {
            // Position 0 belongs to the header and binds no data. Card position 1 maps to data
            // index 0.
            if (headView != null) {
                if (position > 0) holder.setData(position - 1);
            } else {
                holder.setData(position);
            }
            // Binding the last data position queues another load after 300 ms. With 20 entries,
            // binding position 19 triggers it, unless message 10 is already pending.
            if (position > listData.size() - 2 && !mHandler.hasMessages(10)) {
                mHandler.sendEmptyMessageDelayed(10, 300);
            }
        }


        @Override
        public CardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // View type 1 reuses the single header view instead of inflating a card layout.
            if (viewType == 1) return new CardHolder(headView);
            View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.hw_layout_topic, null);
            return new CardHolder(itemView);
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0 && headView != null) {
                return 1;
            } else {
                return 0;
            }
        }


        @Override
        public void onViewDetachedFromWindow(CardHolder holder) {
        }

        @Override
        public void onViewRecycled(CardHolder holder) {
            super.onViewRecycled(holder);
        }
    }


    private class CardHolder extends RecyclerView.ViewHolder {
        public CircleImageView cAvatar;
        public TextView tName, tAge, tAuth, tTime, tRead, tChat, tPraise;
        public ImageView iPhoto;

        public CardHolder(View itemView) {
            super(itemView);
            // A header view has none of the card widgets, so its fields stay null.
            // onBindViewHolder never calls setData for it.
            if (itemView == ((HomeAdapter) mListView.getAdapter()).getHeadView()) return;
            cAvatar = itemView.findViewById(R.id.civ_news_avatar);
            tName = itemView.findViewById(R.id.tv_news_name);
            tAge = itemView.findViewById(R.id.tv_news_age);
            tAuth = itemView.findViewById(R.id.tv_news_auth);
            tTime = itemView.findViewById(R.id.tv_news_time);
            tRead = itemView.findViewById(R.id.tv_news_read);
            tChat = itemView.findViewById(R.id.tv_news_chat);
            tPraise = itemView.findViewById(R.id.tv_news_praise);
            iPhoto = itemView.findViewById(R.id.iv_news_photo);
        }

        public void setData(final int realIndex) {
            // Rotates by the random offset and wraps around. With offset 4 and 20 entries,
            // position 17 shows entry 21 % 20 = 1, and position 15 shows entry 19.
            final int index = (realIndex + random) % listData.size();
            final Hwg_TopicInfo bean = listData.get(index);
            loadImage(bean.getAvatar(), R.drawable.hw_ic_head, 200, cAvatar);
            cAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The entry is read again at click time so the click uses the current contents
                    // of that list slot.
                    final Hwg_TopicInfo bean = listData.get(index);
                    // Clicking the avatar on the user's own card does nothing. Any other card
                    // opens that user's page.
                    if (!TextUtils.equals(bean.getUid(), mUserModel.getUserInfo().getId())) {
                        actUtil.openPageAct(bean.getUid(), bean.getName(), bean.getAvatar());
                    }

                }
            });
            loadPhoto(bean.getUrl(), iPhoto);
            iPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    actUtil.openPhotoAct(listData.get(index).getUrl());
                }
            });
            tName.setText(bean.getName());
            // Age is written only when positive, else the text is cleared. Height is appended to
            // it.
            tAge.setText(bean.getAge() > 0 ? bean.getAge() + "岁" : "");
            if (bean.getHeight() > 0) tAge.append(" " + bean.getHeight() + "cm");
            // The time text is cached by the rotated index, so rebinding a card shows the same
            // text again.
            tTime.setText(getLocalTime(index));
            tRead.setText(bean.getReadNum() + " 人看过");
            tPraise.setText("" + bean.getPraiseNum());
            tPraise.setSelected(bean.isPraise());
            tPraise.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the rotated index, so the toggle is applied to the same entry this
                    // card shows.
                    praise(index);
                }
            });
            tChat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final Hwg_TopicInfo bean = listData.get(index);
                    if (!TextUtils.equals(bean.getUid(), mUserModel.getUserInfo().getId())) {
                        actUtil.openChatAct(bean.getUid(), bean.getName(), bean.getAvatar(), false);
                    }
                }
            });
        }
    }

    private Hwl_VipDialog mVipDialog;

    private Hwl_GuideDialog authDialog;

    /**
     * The dialogs are created lazily, on first use. A gender of 1 gets the VIP dialog, and anyone
     * else gets the guide dialog with a fixed message.
     */
    private void showNotMSGNote() {
        if (mUserModel.getGender() == 1) {
            if (mVipDialog == null) mVipDialog = new Hwl_VipDialog(getActivity());
            mVipDialog.show();
        } else {
            if (authDialog == null) authDialog = new Hwl_GuideDialog(getActivity());
            authDialog.showMsg("完成认证任务无限给男神打招呼！");
        }
    }

    /**
     * index is captured when the request is sent and read again in the callback, so the toggle
     * lands on whatever entry sits at that index when the answer arrives.
     */
    private void praise(final int index) {
        Hwj_HttpUtils.post("https://project.example/api/v1/topic/praise/" + listData.get(index).getId(),
                new Hwj_ResultCallback<Hwg_BaseResult>() {
                    @Override
                    public void onSuccess(Hwg_BaseResult result) {
                        // The state changes only after the server accepts the request. The praise
                        // flag and its count flip together: praised 5 becomes unpraised 4, and
                        // unpraised 5 becomes praised 6.
                        if (result.isRequestOk()) {
                            Hwg_TopicInfo info = listData.get(index);
                            if (info.isPraise()) {
                                info.setPraise(0);
                                info.setPraiseNum(info.getPraiseNum() - 1);
                            } else {
                                info.setPraise(1);
                                info.setPraiseNum(info.getPraiseNum() + 1);
                            }
                            // Redraws every card so the changed count and the selected state of
                            // the praise view show up.
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }, null);
    }

    private void loadPhoto(String url, ImageView imageView) {
        loadImage(url, R.drawable.hw_bg_default_photo, 600, imageView);
    }

    /**
     * Index to time text. It lives as long as the fragment, so the texts survive scrolling and
     * reloads.
     */
    private HashMap<Integer, String> cacheTime = new HashMap<>();

    private String getLocalTime(int index) {

        if (cacheTime.containsKey(index)) {
            return cacheTime.get(index);
        }

        String string;
        // The draw is from 0 to 19. A draw of 3 gives "刚刚", and a draw of 12 gives "12分钟前".
        int time = new Random().nextInt(20);
        if (time < 5) string = "刚刚";
        else if (time < 20) string = time + "分钟前";
        else if (time < 40) string = (time + 20) + "分钟前";
        else string = "昨天";


        cacheTime.put(index, string);
        return string;
    }

}
