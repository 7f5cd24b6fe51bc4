/*
 * Shows a scrolling feed of topic posts that it fetches from a recommend endpoint and merges into
 * one shared list, with pull-to-refresh and loading of more posts when the end is reached.
 * Loading, redrawing and refresh feedback all pass through one Handler keyed by message codes 10
 * to 13, so callbacks, lifecycle methods and scrolling never fetch directly. Each card shows
 * photos sharp or blurred depending on a cached picture-permission flag, and taps open profile,
 * photo or chat pages, or a dialog when that flag is off.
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

import frags.base.Hwd_EventFrag;

import java.util.List;

import libs.entitys.entity.Hwg_TopicInfo;
import libs.entitys.struct.Hwg_BaseResult;
import libs.entitys.struct.Hwh_TopicsResult;
import libs.model.Hwh_UserModel;
import libs.nwork.Hwj_HttpUtils;
import libs.nwork.Hwj_ResultCallback;

import reviews.widget.CircleImageView;

public class Hwe_TopicFrag extends Hwd_EventFrag {
    /**
     * Stays null until the first successful response, and may stay null if that response has no
     * list; adapter count and bind code treat null as empty.
     */
    private List<Hwg_TopicInfo> listData;
    private int page=1;
    private HomeAdapter mAdapter;
    private RecyclerView mListView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private Hwh_UserModel mModel;

    /**
     * Cached copy of the model's isPicShow(); it decides sharp versus blurred photos and whether a
     * photo tap opens the viewer, and onResume compares it with the model to notice a change.
     */
    private boolean beVipStatus =false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hw_fg_topic, null);
        // The adapter and model must exist before initView, because makeList attaches mAdapter at
        // once and later binds read mModel.
        mAdapter =new HomeAdapter();
        mModel = Hwh_UserModel.getInstance();

        initView(view);
        return view;
    }

    private void initView(View view) {
        mListView = (RecyclerView) view.findViewById(R.id.rv_main_list);
        makeList();

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.rl_layout_news);
        mSwipeRefreshLayout.setColorSchemeColors(getActivity().getResources().getColor(R.color.red_new));
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Goes through the handler so a pull either loads the first page or, if data
                // already exists, only shows a short confirmation (see case 12).
                mHandler.sendEmptyMessage(12);
            }
        });
        // One instance of each dialog is shared by every card's photo click handler.
        mDialog = new Hwl_TopicDialog(getActivity());
        authGuideDialog = new Hwl_GuideDialog(getActivity());
    }

    private void makeList( ){
        mListView.setLayoutManager(new LinearLayoutManager(getActivity()));

        DefaultItemAnimator animator = new DefaultItemAnimator();
        mListView.setItemAnimator(animator);
        mListView.setAdapter(mAdapter);

        mListView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Every item but the first gets a 2dp gap above it, and only the last item gets
                // 8dp below it; for a list of 5, positions 1 to 4 get the top gap and position 4
                // also gets the bottom one.
                if(parent.getChildAdapterPosition(view) > 0){
                    outRect.top = (int)TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
                }
                if(parent.getChildAdapterPosition(view) == listData.size()-1){
                    outRect.bottom = (int)TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP,8, getResources().getDisplayMetrics());
                }
            }
        });
        //RecyclerView的滑动监听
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

        // An empty or missing list schedules the first load half a second later and shows the
        // spinner while it runs.
        if (listData == null || listData.size() == 0){
            mHandler.sendEmptyMessageDelayed( 10, 500);
            mSwipeRefreshLayout.setRefreshing(true);
        }
        // If picture permission changed while the page was hidden, a redraw rebinds every card so
        // photos switch between blurred and sharp.
        if (beVipStatus != mModel.isPicShow()){
            beVipStatus = mModel.isPicShow();
            mHandler.sendEmptyMessage( 11);
        }
    }

    /**
     * Built with no Looper argument, so it runs messages on the thread that creates the fragment;
     * codes: 10 load, 11 redraw and stop spinner, 12 pull-to-refresh, 13 end refresh with a toast.
     */
    private Handler mHandler =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10://获取并显示数据
                    // Requests wait until the model reports its info ready, polling every 500ms
                    // until it does; the permission flag is read just before fetching so the new
                    // cards use the current value.
                    if (mModel.isInfoReady()){
                        beVipStatus = mModel.isPicShow();
                        getDataList();
                    }else {
                        sendEmptyMessageDelayed(10, 500);
                    }
                    break;
                case 11:
                    mAdapter.notifyDataSetChanged();
                    mSwipeRefreshLayout.setRefreshing(false);
                    break;
                case 12:
                    // Only an empty list triggers a real fetch on pull; otherwise the spinner is
                    // just held for 300ms and then closed by case 13 without asking the server.
                    if (listData == null || listData.size() == 0){
                        sendEmptyMessage( 10);
                    }else { //延迟显示加载
                        sendEmptyMessageDelayed( 13, 300);
                    }
                    break;
                case 13:
                    mSwipeRefreshLayout.setRefreshing(false);
                    Toast.makeText(getActivity(), "已更新到最新动态", Toast.LENGTH_SHORT).show();
                    break;

            }
        }
    };
    /**
     * 请求数据
     **/
    private void getDataList() {
        Hwj_HttpUtils.get(String.format("https://api.topics.example/api/v1/topic/recommend?channel=%s&version=%s",
                getMChannel(), getVerName()),
                new Hwj_ResultCallback<Hwh_TopicsResult>() {
                    @Override
                    public void onSuccess(Hwh_TopicsResult response) {
                        if (response.isRequestOk()) {
                            // The first response replaces the list outright; later ones append
                            // only entries that contains() does not find, which relies on the
                            // topic type's equals, so a repeated page adds nothing.
                            if (listData == null || listData.size() == 0) {
                                listData = response.getList();
                            }else {
                                if (response.getList() != null) {
                                    for (Hwg_TopicInfo entity: response.getList()) {
                                        if (!listData.contains(entity)) {
                                            listData.add(entity);
                                        }
                                    }
                                }
                            }
                            // The redraw goes through message 11, which also stops the spinner, so
                            // the direct call below only makes the spinner stop right away.
                            if (mHandler != null) {
                                mHandler.sendEmptyMessage( 11 );
                            }
                            if (mSwipeRefreshLayout != null){
                                mSwipeRefreshLayout.setRefreshing(false);
                            }
                        } else if (mSwipeRefreshLayout != null) {
                            // a refused load ends the spinner, so a pull can ask again
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                    }
                });
    }
    private class CardHolder extends RecyclerView.ViewHolder {
        public CircleImageView cAvatar;
        public TextView tName, tAge,tAuth,tTime, tRead,tChat,tPraise;
        public ImageView iPhoto;
        public CardHolder(){
            // Each holder inflates its own card layout with no parent; the adapter creates one per
            // call to onCreateViewHolder.
            super(LayoutInflater.from(getActivity()).inflate(R.layout.hw_layout_topic , null));
            cAvatar = (CircleImageView)itemView.findViewById(R.id.civ_news_avatar);
            tName = (TextView)itemView.findViewById(R.id.tv_news_name);
            tAge = (TextView)itemView.findViewById(R.id.tv_news_age);
            tAuth = (TextView)itemView.findViewById(R.id.tv_news_auth);
            tTime = (TextView)itemView.findViewById(R.id.tv_news_time);
            tRead = (TextView)itemView.findViewById(R.id.tv_news_read);
            tChat = (TextView)itemView.findViewById(R.id.tv_news_chat);
            tPraise = (TextView)itemView.findViewById(R.id.tv_news_praise);
            iPhoto = (ImageView)itemView.findViewById(R.id.iv_news_photo);
        }

        public void setData(final int index){
            // Click handlers below keep the index and read listData again when tapped, so they act
            // on whatever entry sits at that position then.
            final Hwg_TopicInfo info = listData.get(index);

            loadImage(info.getAvatar(),R.drawable.hw_ic_head,200, cAvatar);
            cAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Hwg_TopicInfo topic = listData.get(index);
                    // Tapping your own avatar does nothing; only other users' profiles open.
                    if(!TextUtils.equals(topic.getUid(), mModel.getUserInfo().getId())){
                        actUtil.openPageAct(topic.getUid(), topic.getName(), topic.getAvatar());
                    }
                }
            });
            loadPhoto(info.getUrl(),iPhoto);
            iPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without picture permission, a gender value of 1 gets the topic dialog and
                    // any other value gets the verification guide with its message.
                    if (beVipStatus){
                        actUtil.openPhotoAct(listData.get(index).getUrl());
                    }else {
                        if (mModel.getGender() == 1) {
                            mDialog.show();
                        } else {
                            authGuideDialog.showMsg("完成认证任务无限制浏览用户动态");
                        }
                    }
                }
            });
            tName.setText(info.getName());
            tName.setSelected(mModel.getGender() == 0);
            // Age and height show only when positive, with unit suffixes; zero or negative values
            // leave the field blank.
            tAge.setText(info.getAge() > 0 ? info.getAge() + "岁" : "");
            tAuth.setText(info.getHeight() > 0 ? info.getHeight() + "cm" : "");
            // The timestamp is multiplied as a long, so seconds values beyond about 2,147,483 do
            // not overflow as an int times 1000 would.
            tTime.setText(getDateWithDayAndTime(info.getTime() *1000L));
            tPraise.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    praise(index);
                }
            });
            tChat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Hwg_TopicInfo topic = listData.get(index);
                    if(!TextUtils.equals(topic.getUid(), mModel.getUserInfo().getId())){
                        actUtil.openChatAct(topic.getUid(), topic.getName(), topic.getAvatar(), false);
                    }
                }
            });

        }
    }
    /**
     * Sends the praise request for the topic at index; only a successful response changes local
     * state.
     */
    private void praise(final int index){
        Hwj_HttpUtils.post("https://api.topics.example/api/v1/topic/praise/" + listData.get(index).getId(), new Hwj_ResultCallback<Hwg_BaseResult>() {
            @Override
            public void onSuccess(Hwg_BaseResult response) {
                if (response.isRequestOk()){
                    Hwg_TopicInfo topicInfo = listData.get(index);
                    // The local praise flag is flipped: a praised topic goes back to 0, otherwise
                    // it becomes 1 and a toast confirms, and the whole list is redrawn to show the
                    // new state.
                    if (topicInfo.isPraise()){
                        topicInfo.setPraise(0);
                    }else {
                        topicInfo.setPraise(1);
                        Toast.makeText(getActivity(), "她将收到你的赞赏！", Toast.LENGTH_SHORT).show();
                    }
                    mAdapter.notifyDataSetChanged();
                }
            }
        }, null);
    }
    private Hwl_GuideDialog authGuideDialog;
    private Hwl_TopicDialog mDialog;
    /**
     * Both paths use the same placeholder and size; only beVipStatus decides whether the image is
     * drawn sharp or blurred.
     */
    private void loadPhoto(String v, ImageView iv){
        if (beVipStatus){
            loadImage(v, R.drawable.hw_bg_default_photo, 600, iv);
        }else {
            loadBlurImage(v, R.drawable.hw_bg_default_photo, 600, iv);
        }
    }
    private class HomeAdapter extends RecyclerView.Adapter<CardHolder> {

        @Override
        public void onViewDetachedFromWindow(CardHolder holder) {
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero items, so the RecyclerView can be attached before any
            // data arrives.
            if(listData!=null)
                return listData.size();
            return 0;
        }

        @Override
        public void onBindViewHolder(CardHolder holder, int position) {
            holder.setData(position);

            // Only the last row meets this test: with 10 items, position 9 is above 8 and
            // schedules a load 300ms later; the hasMessages check keeps repeated binds of that row
            // from stacking requests.
            if (position > listData.size() - 2){
                if (!mHandler.hasMessages( 10)) {
                    mHandler.sendEmptyMessageDelayed(10, 300);
                }
            }
        }

        @Override
        public CardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CardHolder();
        }
    }
}
