/*
 * Shows a pull-to-refresh list of recommended topics fetched over HTTP, with like, chat, profile
 * and photo actions on each card. A Handler drives loading through message codes: 10 waits for the
 * user model to be ready and then requests data, 11 rebinds the list and stops the spinner, 12
 * handles a pull, and 13 ends that pull with a toast. onResume starts loading when nothing is held
 * yet, and binding the last card schedules another request whose new entries are appended. The
 * cached beVipStatus flag, read from the user model, decides whether photos load sharp or blurred
 * and what a photo tap opens.
 */
package frags.list;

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
import libs.entitys.struct.Hwh_TopicsResult;
import libs.entitys.struct.Hwg_BaseResult;
import libs.model.Hwh_UserModel;
import libs.nwork.Hwj_HttpUtils;
import libs.nwork.Hwj_ResultCallback;

import reviews.widget.CircleImageView;

public class Xme_TopicFrag extends Hwd_EventFrag {

    /**
     * Bound to the looper of the thread that constructs the fragment; list rebinds and spinner
     * changes are routed through its messages.
     */
    private Handler mHandler;
    private Hwh_UserModel mModel;

    private int page = 1;
    /**
     * Copy of the model's isPicShow() taken when loading or resuming; onResume compares the two to
     * know when cards must be rebound with sharp or blurred photos.
     */
    private boolean beVipStatus = false;

    /**
     * Null until the first successful response that carries a list; afterwards it is replaced only
     * while empty and otherwise grown by appending.
     */
    private List<Hwg_TopicInfo> listData;

    private RecyclerView mListView;
    private HomeAdapter mAdapter;
    private Hwl_TopicDialog mDialog;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private Hwl_GuideDialog authGuideDialog;

    public Xme_TopicFrag() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Polls every 500 ms until the user model reports its info ready, so neither
                    // the request nor the photo mode uses unloaded user data.
                    case 10:
                        if (mModel.isInfoReady()) {
                            beVipStatus = mModel.isPicShow();
                            getDataList();
                        } else {
                            sendEmptyMessageDelayed(10, 500);
                        }
                        break;
                    case 11:
                        mAdapter.notifyDataSetChanged();
                        mSwipeRefreshLayout.setRefreshing(false);
                        break;
                    case 12: //刷新数据
                        // A pull with data already held sends no request; it only ends the spinner
                        // after 300 ms with an up-to-date toast. With nothing held it takes the
                        // normal load path through message 10.
                        if (listData != null && listData.size() != 0) {
                            sendEmptyMessageDelayed(13, 300);
                        } else {
                            sendEmptyMessage(10);
                        }
                        break;
                    case 13:
                        mSwipeRefreshLayout.setRefreshing(false);
                        Toast.makeText(getActivity(), "已更新到最新动态", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        };
    }

    @Nullable @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.hw_fg_topic, null);
        mAdapter = new HomeAdapter();
        mModel = Hwh_UserModel.getInstance();
        initView(rootView);
        return rootView;
    }

    private void initView(View rootView) {
        mListView = (RecyclerView) rootView.findViewById(R.id.rv_main_list);
        makeList();
        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.rl_layout_news);
        mSwipeRefreshLayout.setColorSchemeColors(getActivity().getResources().getColor(R.color.red_new));
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override public void onRefresh() {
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
            @Override public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Adds a 2 dp gap above every card but the first, and an 8 dp margin below the
                // last one.
                if (parent.getChildAdapterPosition(view) > 0)
                    outRect.top = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
                if (parent.getChildAdapterPosition(view) == listData.size() - 1)
                    outRect.bottom = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
            }
        });
        mListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    @Override public void onResume() {
        super.onResume();
        // With nothing loaded yet, shows the spinner and starts the message 10 polling; message 11
        // or a refused response clears the spinner again.
        if (listData == null || listData.size() == 0) {
            mHandler.sendEmptyMessageDelayed(10, 500);
            mSwipeRefreshLayout.setRefreshing(true);
        }
        // If the photo permission flag changed while the fragment was away, the cached copy is
        // updated and every card is rebound so photos switch between sharp and blurred.
        if (beVipStatus != mModel.isPicShow()) {
            beVipStatus = mModel.isPicShow();
            mHandler.sendEmptyMessage(11);
        }
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
        // Drops the polling and any queued rebind or toast, which would run without a view.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Builds the request from the channel and version name; the answer arrives through the
     * callback, which hands rendering to message 11.
     */
    private void getDataList() {
        Hwj_HttpUtils.get(String.format("https://topics.example/api/v1/topic/recommend?channel=%s&version=%s", getMChannel(), getVerName()),
                new Hwj_ResultCallback<Hwh_TopicsResult>() {
                    @Override public void onSuccess(Hwh_TopicsResult result) {
                        if (result.isRequestOk()) {
                            // The first non-empty answer replaces the list outright; if its list
                            // is null, listData stays null and the next onResume polls again.
                            if (listData == null || listData.size() == 0) {
                                listData = result.getList();
                            } else {
                                if (result.getList() != null) {
                                    // Later pages are appended, skipping entries already held. The
                                    // contains() check depends on how Hwg_TopicInfo defines
                                    // equals().
                                    for (Hwg_TopicInfo info : result.getList()) {
                                        if (!listData.contains(info)) {
                                            listData.add(info);
                                        }
                                    }
                                }
                            }
                            if (mHandler != null)
                                mHandler.sendEmptyMessage(11);
                            if (mSwipeRefreshLayout != null)
                                mSwipeRefreshLayout.setRefreshing(false);
                        } else if (mSwipeRefreshLayout != null) {
                            // a refused load ends the spinner, so a pull can ask again
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                    }
                });
    }

    /**
     * Sends the like request for the topic at index and, only if the server accepts it, flips the
     * local flag and count: a topic with 5 likes not yet liked becomes liked with 6, and a liked
     * one drops back to 4. The entry is looked up by index again when the response arrives.
     */
    private void praise(final int index) {
        Hwj_HttpUtils.post("https://topics.example/api/v1/topic/praise/" + listData.get(index).getId(),
                new Hwj_ResultCallback<Hwg_BaseResult>() {
                    @Override public void onSuccess(Hwg_BaseResult result) {
                        if (result.isRequestOk()) {
                            Hwg_TopicInfo info = listData.get(index);
                            if (info.isPraise()) {
                                info.setPraise(0);
                                info.setPraiseNum(info.getPraiseNum() - 1);
                            } else {
                                info.setPraise(1);
                                info.setPraiseNum(info.getPraiseNum() + 1);
                            }
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }, null);
    }

    private class HomeAdapter extends RecyclerView.Adapter<CardHolder> {

        @Override public CardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CardHolder();
        }

        @Override public void onViewDetachedFromWindow(CardHolder holder) {
        }

        @Override public void onBindViewHolder(CardHolder holder, int position) {

            holder.setData(position);

            // Load-more trigger: position > size - 2 holds only for the last card, e.g. with 20
            // items only position 19. The hasMessages check keeps repeated binds of that card from
            // queueing several requests.
            if (position > listData.size() - 2 && !mHandler.hasMessages(10)) {
                mHandler.sendEmptyMessageDelayed(10, 300);
            }
        }

        @Override public int getItemCount() {
            return listData != null ? listData.size() : 0;
        }
    }

    private class CardHolder extends RecyclerView.ViewHolder {

        private ImageView iPhoto;

        private CircleImageView cAvatar;

        private TextView tName, tAge, tAuth;
        private TextView tTime, tRead, tChat, tPraise;

        CardHolder() {
            super(LayoutInflater.from(getActivity()).inflate(R.layout.hw_layout_topic, null));
            cAvatar = (CircleImageView) itemView.findViewById(R.id.civ_news_avatar);
            tName = (TextView) itemView.findViewById(R.id.tv_news_name);
            tAge = (TextView) itemView.findViewById(R.id.tv_news_age);
            tAuth = (TextView) itemView.findViewById(R.id.tv_news_auth);

            tTime = (TextView) itemView.findViewById(R.id.tv_news_time);
            tRead = (TextView) itemView.findViewById(R.id.tv_news_read);
            tChat = (TextView) itemView.findViewById(R.id.tv_news_chat);
            tPraise = (TextView) itemView.findViewById(R.id.tv_news_praise);
            iPhoto = (ImageView) itemView.findViewById(R.id.iv_news_photo);
        }

        void setData(final int index) {

            final Hwg_TopicInfo info = listData.get(index);

            loadImage(info.getAvatar(), R.drawable.hw_ic_head, 200, cAvatar);
            // These listeners capture the bound index and reread listData at click time, so they
            // act on whatever entry holds that position then.
            cAvatar.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    Hwg_TopicInfo data = listData.get(index);
                    // Tapping the signed-in user's own avatar does nothing; any other avatar opens
                    // that user's page.
                    if (!TextUtils.equals(data.getUid(), mModel.getUserInfo().getId())) {
                        actUtil.openPageAct(data.getUid(), data.getName(), data.getAvatar());
                    }
                }
            });

            loadPhoto(info.getUrl(), iPhoto);
            iPhoto.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // Without photo permission the tap never opens the photo: users with gender 1
                    // get the topic dialog, others get the verification guide.
                    if (beVipStatus) {
                        actUtil.openPhotoAct(listData.get(index).getUrl());
                    } else {
                        if (mModel.getGender() == 1) {
                            mDialog.show();
                        } else {
                            authGuideDialog.showMsg("完成认证任务无限制浏览用户动态");
                        }
                    }
                }
            });

            tName.setText(info.getName());
            // Age and height are cleared when not positive, since recycled holders would otherwise
            // keep the previous card's text.
            if (info.getAge() > 0) tAge.setText(info.getAge()+"岁");
            else tAge.setText("");
            if (info.getHeight() > 0) tAuth.setText(info.getHeight() + "cm");
            else tAuth.setText("");

            // Times come in seconds; multiplying by the long literal keeps the product in long
            // arithmetic, so 3,000,000 s gives 3,000,000,000 ms instead of wrapping past int's
            // maximum of 2,147,483,647.
            tTime.setText(getDateWithDayAndTime(info.getTime() * 1000L));
            tRead.setText(info.getReadNum() + " 人看过");
            tPraise.setText(info.getPraiseNum() + "");
            // The selected state shows whether the current user already liked this topic.
            tPraise.setSelected(info.isPraise());

            tPraise.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    praise(index);
                }
            });

            tChat.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    Hwg_TopicInfo data = listData.get(index);
                    // Like the avatar, chat opens only for topics posted by someone other than the
                    // signed-in user.
                    if (!TextUtils.equals(data.getUid(), mModel.getUserInfo().getId())) {
                        actUtil.openChatAct(data.getUid(), data.getName(), data.getAvatar(), false);
                    }
                }
            });
        }
    }

    /**
     * Reads the cached beVipStatus, so photos change mode only after that flag is updated and the
     * cards are rebound.
     */
    private void loadPhoto(String url, ImageView view) {
        if (beVipStatus) {
            loadImage(url, R.drawable.hw_bg_default_photo, 600, view);
        } else {
            loadBlurImage(url, R.drawable.hw_bg_default_photo, 600, view);
        }
    }
}
