/*
 * Shows a scrolling list of profile cards filled from the user model's cached data, with most work
 * driven by message codes posted to one Handler. initView and makeList build the RecyclerView, the
 * pull-to-refresh layout and the greet-all button. Message 0 later runs makeData, which either
 * takes the cached list as is (gender 0) or merges the cache list into mDataList by page, dropping
 * adList ids when push is off. Card taps, like taps, bulk likes and refresh completion are posted
 * as delayed messages, so they all run through handleMessage. A JSON snapshot of at most the first
 * 15 entries is stored in shared preferences under MarkList and put back at the front of the list
 * on page-one loads within 90 minutes of FIRST_TEMPTIME.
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

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jiangteng.fjtljy.R;

import dialog.Hwl_GuideDialog;
import dialog.Hwl_VipDialog;

import frags.base.Hwc_DialogFrag;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

import libs.entitys.entity.Hwg_CacheData;
import libs.entitys.entity.Hwg_InfoEntity;
import libs.model.Hwh_UserModel;
import libs.utils.Hwj_AbSharedUtil;

import sers.Hwe_NotiSer;

public class Xmd_FirstFrag extends Hwc_DialogFrag {

    protected RecyclerView mListView;
    protected RecyclerView.Adapter mAdapter;
    private ImageView mHiAll;
    protected SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Null until the first makeData; read by the adapter, the holders and the handler, which
     * indexes it with the adapter position carried in arg1.
     */
    protected List<Hwg_InfoEntity> mDataList;
    /**
     * On page 1, makeData prepends new data and merges the snapshot; on any other page it appends.
     * Message 11 increments it, and pull-to-refresh on an empty list resets it to 1.
     */
    protected int currentPage = 1;
    /**
     * Cursor for the bulk like. Each message 4 marks up to 8 entries starting here, and it is only
     * ever advanced, so repeated taps continue where the last one stopped.
     */
    protected int indexLike = 0;
    private Hwl_VipDialog mVipDialog;
    private Hwl_GuideDialog authDialog;
    private String mLocation;
    /**
     * Shared-preferences key for the JSON snapshot; an empty stored value means no snapshot, and
     * message 2 re-saves only when one exists.
     */
    protected String MarkList = "FIRSTLIST";
    /**
     * Comma-joined ids. makeData wraps both sides in commas to match whole ids, while showWelcome
     * tests with a plain substring contains.
     */
    private String adList = "1613184,1929180,1110244,1432602,1572631,1929183,1613182,1290263,1572633,1306400,1306401,1306402,1306403,1306404,1306405,1306406,1306407,1306408,1306409,1306405,2011999,2022888,141274,1063402,329629,281719,1063416,579830,663463,1306410,1306411,663216,1306412,1306413,1306414,1306415,1306416,1306417,1306418,1306419";


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Parent container is not passed on; initView inflates without a parent.
        return initView(inflater);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Loads only for gender above 0 and only before the first load, posting message 0 after
        // 800 ms; gender 0 lists come in through loadList, which has no gender check.
        if (mUserModel.getGender() > 0 && mDataList == null)
            mHandler.sendEmptyMessageDelayed(0, 800);
    }



    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops every pending message so delayed loads, likes or page opens do not touch the list
        // or views after the view is gone.
        mHandler.removeCallbacksAndMessages(null);
    }

    protected View initView(LayoutInflater inflater) {

        View v = inflater.inflate(R.layout.hw_fg_first, null);
        mListView = (RecyclerView) v.findViewById(R.id.rv_main_list);
        // Must be set before the listeners below run, since each of them reads mUserModel.
        mUserModel = Hwh_UserModel.getInstance();
        makeList();
        mSwipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.rl_layout_news);
        // The spinner starts on and is turned off only by message 0 or message 12.
        mSwipeRefreshLayout.setRefreshing(true);
        mSwipeRefreshLayout.setColorSchemeColors(getActivity().getResources().getColor(R.color.hw_orange_tx));
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // With an empty list, a pull restarts at page 1 and reloads (gender above 0 only).
                // With data present nothing is reloaded: message 12 after 2 s just stops the
                // spinner and shows an "updated to latest recommendations" toast.
                if (mDataList == null || mDataList.size() <= 0) {
                    currentPage = 1;
                    if (mUserModel.getGender() > 0)
                        mHandler.sendEmptyMessageDelayed(0, 800);
                } else {
                    mHandler.sendEmptyMessageDelayed(12, 2000);
                }

            }
        });
        mHiAll = (ImageView) v.findViewById(R.id.iv_btn_hiall);
        mHiAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // VIP users get message 4, a bulk like of up to 8 cards, after 500 ms; others get
                // a dialog chosen by gender.
                if (mUserModel.isVip()) {
                    mHandler.sendEmptyMessageDelayed(4, 500);
                } else {
                    showNotMSGNote();
                }
            }
        });
        return v;
    }

    /**
     * Gender 0 replaces the list with the cache's getMl list. Otherwise the cache list is
     * filtered, then on page 1 set as the list or inserted at its front before the snapshot is
     * merged, and on later pages appended. Example: page 1, existing list of 5, 10 new entries
     * gives 15, with the new ones first. A null cache list leaves mDataList unchanged.
     */
    protected void makeData() {
        if (mUserModel.getGender() == 0) {
            mDataList = mUserModel.getCache(getActivity()).getMl();
        } else {
            List<Hwg_InfoEntity> datas = mUserModel.getCacheList();
            if (datas != null) {
                if (!mUserModel.isPushOpen()) {
                    // Iterates from the end so each removal leaves the indexes still to be visited
                    // in place.
                    for (int i = datas.size() - 1; i >= 0; i--) {
                        // adList is one comma-joined string; commas on both sides match whole ids.
                        if (("," + adList + ",").contains("," + datas.get(i).getId() + ",")) {
                            datas.remove(i);
                        }
                    }
                }
                if (currentPage == 1) {
                    if (mDataList == null || mDataList.size() == 0) {
                        // On a first load mDataList refers to the very list object returned by
                        // getCacheList.
                        mDataList = datas;
                    } else {
                        mDataList.addAll(0, datas);
                    }
                    addTempList();
                } else {
                    mDataList.addAll(datas);
                }
            }
        }
    }

    protected void makeList() {
        mAdapter = new HomeAdapter();
        mListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        RecyclerView.ItemAnimator animator = new DefaultItemAnimator();
        mListView.setItemAnimator(animator);
        mListView.setAdapter(mAdapter);
        mListView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Adds 2 dp above every item except the one at adapter position 0.
                if (parent.getChildAdapterPosition(view) > 0) {
                    outRect.top = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources()
                            .getDisplayMetrics());
                }
            }
        });
        // Both callbacks only call the superclass, so scrolling adds no behaviour here.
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

    /**
     * Reveals the greet-all button once there is data. If the stored NotiWelcome day of year
     * differs from today and the fragment is visible, gender 1 sends message 100, whose case only
     * breaks; otherwise message 101 posts the "Action_Chat" notification after 1 s.
     */
    protected void showHi() {
        if (mDataList.size() > 0) {
            mHiAll.setVisibility(View.VISIBLE);
        }
        int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        if (Hwj_AbSharedUtil.getInt(getActivity(), "NotiWelcome") != today && isVisible()) {
            if (mUserModel.getGender() == 1) {
                mHandler.sendEmptyMessage(100);
            }
        } else {
            mHandler.sendEmptyMessageDelayed(101, 1000);
        }
    }

    /**
     * Does nothing when data is already present. The hasMessages check keeps repeated calls from
     * queuing more than one pending load.
     */
    public void loadList() {
        if (mDataList == null || mDataList.size() == 0) {
            if (mSwipeRefreshLayout != null)
                mSwipeRefreshLayout.setRefreshing(true);
            if (!mHandler.hasMessages(0))
                mHandler.sendEmptyMessageDelayed(0, 300);
        }
    }

    private class HomeAdapter extends RecyclerView.Adapter<CardHolder> {

        @Override
        public CardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CardHolder();
        }

        @Override
        public int getItemCount() {
            // Returns 0 while mDataList is null, so the adapter can be attached before any data
            // exists.
            return mDataList != null ? mDataList.size() : 0;
        }

        @Override
        public void onBindViewHolder(CardHolder holder, int position) {
            holder.setData(position);
            // Binding the second-to-last card posts message 11, which only increments currentPage
            // so the next makeData appends. Example: with 10 items it fires at position 8, and the
            // hasMessages guard stops a second increment within the 100 ms window.
            if (position == mDataList.size() - 2) {
                if (!mHandler.hasMessages(11)) {
                    mHandler.sendEmptyMessageDelayed(11, 100);
                }
            }
        }

        @Override
        public void onViewDetachedFromWindow(CardHolder holder) {

        }
    }

    private class CardHolder extends RecyclerView.ViewHolder {

        public TextView mName, mDes, mYear, mDis;
        public ImageView mCard, mLike;

        public CardHolder() {
            // The view type is ignored; every holder inflates its own card layout without a
            // parent.
            super(LayoutInflater.from(getActivity()).inflate(R.layout.hw_layout_card, null));
            mName = (TextView) itemView.findViewById(R.id.tv_card_name);
            mDes = (TextView) itemView.findViewById(R.id.tv_card_des);
            mYear = (TextView) itemView.findViewById(R.id.tv_card_year);
            mDis = (TextView) itemView.findViewById(R.id.tv_card_dis);
            mCard = (ImageView) itemView.findViewById(R.id.iv_card_bg);
            mLike = (ImageView) itemView.findViewById(R.id.iv_card_like);
        }

        /**
         * Listeners are replaced on every bind and capture the bind-time position as index.
         * Without a location, mDes is hidden when push is off and otherwise shows the interest
         * text or "no intro yet". With a location, the entity's city is overwritten and its id
         * recorded in LOCALLIST, and mDes shows city and work.
         */
        public void setData(final int index) {
            Hwg_InfoEntity entity = mDataList.get(index);
            mName.setText(entity.getName());
            // String concatenation turns the height into text, so getInfo's "0" and "保密" checks
            // can apply to it.
            mYear.setText(getInfo(entity.getAge(), "" + entity.getHeight()));
            String city = entity.getCity();
            if (TextUtils.isEmpty(mLocation)) {
                if (!mUserModel.isPushOpen()) {
                    mDes.setVisibility(View.GONE);
                } else if (TextUtils.isEmpty(entity.getInsterest())) {
                    mDes.setText("暂无简介");
                } else {
                    mDes.setText(entity.getInsterest());
                }
            } else {
                if (!TextUtils.equals(mLocation, city)) {
                    entity.setCity(mLocation);
                    String local = Hwj_AbSharedUtil.getString(getActivity(), "LOCALLIST");
                    // Skips ids already contained in the stored comma-joined string; otherwise
                    // appends ",id".
                    if (!local.contains(entity.getId())) {
                        Hwj_AbSharedUtil.putString(getActivity(), "LOCALLIST", local + "," + entity.getId());
                    }
                }
                mDes.setText(getDes(mLocation, entity.getWork()));
            }
            mDis.setText(entity.getDistanceKm());
            loadImage(entity.getPortrait(), R.drawable.hw_ic_head, 200, mCard);

            mLike.setSelected(entity.isLiked());
            mLike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    like(index);
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position travels in arg1; message 3 opens that entry's page with its id,
                    // name and portrait.
                    mHandler.obtainMessage(3, index, 0).sendToTarget();
                }
            });
        }

        private void like(int index) {
            // When getLollipop is 0 an "Action_Chat" notification is posted first; the like itself
            // arrives as message 2 after 300 ms.
            if (mUserModel.getLollipop() == 0) {
                Hwe_NotiSer.notiMsg(getActivity(), "Action_Chat");
            }
            mHandler.sendMessageDelayed(mHandler.obtainMessage(2, index, 0), 300);


        }

        /**
         * Example: age "25", height "170" gives "25岁  170cm"; age "0" with height "保密" gives an
         * empty string.
         */
        private String getInfo(String age, String height) {
            StringBuilder info = new StringBuilder();
            if (!TextUtils.isEmpty(age) && !TextUtils.equals(age, "0")) {
                info.append(age + "岁  ");
            }
            if (!TextUtils.isEmpty(height) && !TextUtils.equals(height, "保密") && !TextUtils.equals(height, "0")) {
                info.append(height + "cm");
            }
            return info.toString();
        }

        /**
         * Example: city "A" with no work gives "城市：A"; an empty city with work "B" gives "/职业：B",
         * slash included.
         */
        private String getDes(String city, String work) {
            StringBuilder info = new StringBuilder();
            if (!TextUtils.isEmpty(city)) {
                info.append("城市：" + city);
            }
            if (!TextUtils.isEmpty(work)) {
                info.append("/职业：" + work);
            }
            return info.toString();
        }

    }

    /**
     * One switch on msg.what handles every delayed action in the fragment. The no-argument Handler
     * uses the Looper of the thread that creates the fragment.
     */
    protected Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Hwg_InfoEntity entity;
            switch (msg.what) {
                case 0:
                    // Merges data, redraws the whole list and stops the spinner, in that order, so
                    // the spinner goes away only after new rows exist.
                    makeData();
                    mAdapter.notifyDataSetChanged();
                    if (mSwipeRefreshLayout != null)
                        mSwipeRefreshLayout.setRefreshing(false);
                    break;
                case 101:
                    Hwe_NotiSer.notiMsg(getActivity(), "Action_Chat");
                    break;
                case 11:
                    currentPage++;
                    break;
                case 2:
                    // arg1 is the adapter position captured when the card was bound. The like is
                    // written into an existing snapshot so it survives the next page-one merge.
                    entity = mDataList.get(msg.arg1);
                    Toast.makeText(getActivity(), "你的爱意传递给她啦~", Toast.LENGTH_SHORT).show();
                    entity.setLiked(true);
                    if (!TextUtils.isEmpty(Hwj_AbSharedUtil.getString(getActivity(), MarkList))) {
                        saveTempList();
                    }
                    mAdapter.notifyDataSetChanged();
                    break;
                case 3:
                    entity = mDataList.get(msg.arg1);
                    actUtil.openPageAct(entity.getId(), entity.getName(), entity.getPortrait());
                    break;
                case 4:
                    // Example: a list of 20 with indexLike 16 marks entries 16 to 19 and leaves
                    // indexLike at 20; after that a tap marks nothing but still shows the toast.
                    for (int i = 0; indexLike < mDataList.size() && i < 8; i++) {
                        mDataList.get(indexLike).setLiked(true);
                        indexLike++;
                    }
                    mAdapter.notifyDataSetChanged();
                    Toast.makeText(getActivity(), "你的爱意传递给TA们啦~", Toast.LENGTH_SHORT).show();
                    break;
                case 12:
                    if (mSwipeRefreshLayout != null)
                        mSwipeRefreshLayout.setRefreshing(false);
                    Toast.makeText(getActivity(), "已更新到最新推荐", Toast.LENGTH_SHORT).show();
                    break;
                case 100:
                    break;
                // Logs out, opens the login screen and finishes the host activity.
                case 500:
                    Toast.makeText(getActivity(), "账号信息异常，请重新登录", Toast.LENGTH_SHORT).show();
                    Hwh_UserModel.getInstance().logOut(getActivity());
                    startActivity(actUtil.getLoginAct());
                    getActivity().finish();
                default:
                    break;
            }
        }
    };

    /**
     * Gender 1 sees the VIP dialog; others see the guide dialog asking them to finish
     * verification. Both dialogs are created lazily and reused.
     */
    private void showNotMSGNote() {
        if (mUserModel.getGender() == 1) {
            if (mVipDialog == null) {
                mVipDialog = new Hwl_VipDialog(getActivity());
            }
            mVipDialog.show();
        } else {
            if (authDialog == null) {
                authDialog = new Hwl_GuideDialog(getActivity());
            }
            authDialog.showMsg("完成认证任务无限给男神打招呼！");

        }
    }

    /**
     * Picks three consecutive cached items starting at a random index and wrapping with modulo;
     * for 5 items and k = 4 it takes items 4, 0 and 1. Entries at indexes 1, 3, 5 and so on of
     * mDataList are then inserted at the middle of data until it holds 6, with their ids put at
     * the front of ids.
     */
    private void showWelcome() {
        ArrayList<Hwg_InfoEntity> data = new ArrayList<Hwg_InfoEntity>();
        ArrayList<String> ids = new ArrayList<String>();
        Hwg_CacheData cacheData = mUserModel.getCache(getActivity());
        if (cacheData != null) {
            List<String> items = cacheData.getItems();
            int k = new Random().nextInt(items.size());
            ids.add(items.get(k % items.size()));
            data.add(cacheData.getUserEntity( items.get(k % items.size())));
            ids.add(items.get((k + 1) % items.size()));
            data.add(cacheData.getUserEntity(items.get((k + 1) % items.size())));
            ids.add(items.get((k + 2) % items.size()));
            data.add(cacheData.getUserEntity(items.get((k + 2) % items.size())));
        }

        String notis = Hwj_AbSharedUtil.getString(getActivity(), "NotiList");
        if (mDataList != null) {
            for (int i = 1; data.size() < 6 && i < mDataList.size(); ) {
                data.add(data.size() / 2, mDataList.get(i));
                ids.add(0, mDataList.get(i).getId());
                i += 2;
                if (i + 3 < mDataList.size() && cacheData != null) {
                    cacheData.setNewItem(mDataList.get(i));
                    cacheData.setNewItem(mDataList.get(i + 1));
                }
            }
            // Collects the ids not yet present in NotiList, each preceded by a comma; substring(1)
            // drops the first comma before saving.
            StringBuilder builder = new StringBuilder();
            if (ids.size() > 0) {
                for (int i = 0; i < ids.size(); i++) {
                    if (notis.contains(ids.get(i)))
                        continue;
                    builder.append(",");
                    builder.append(ids.get(i));
                }
            }
            if (TextUtils.isEmpty(notis)) {
                Hwj_AbSharedUtil.putString(getActivity(), "NotiList", builder.substring(1));
            } else {
                Hwj_AbSharedUtil.putString(getActivity(), "NotiList", builder
                        .append(notis).substring(1));
            }
            mUserModel.refreshCache(getActivity());
            // Saving today's day of year makes showHi's welcome check see today's date as already
            // handled.
            Hwj_AbSharedUtil.putInt(getActivity(), "NotiWelcome", Calendar.getInstance().get(Calendar.DAY_OF_YEAR));
            // With push open, each welcome entity not already listed goes in at a random index
            // from 6 to 8. List.add throws if that index exceeds the list size.
            if (mUserModel.isPushOpen()) {
                for (Hwg_InfoEntity entity : data) {
                    if (!mDataList.contains(entity))
                        mDataList.add(new Random().nextInt(3) + 6, entity);
                }
            } else {
                // With push closed, entries whose id occurs in adList are removed from the end
                // down to index 1; index 0 is not checked.
                for (int i = mDataList.size() - 1; i > 0; i--) {
                    if (adList.contains(mDataList.get(i).getId())) {
                        mDataList.remove(i);
                    }
                }
            }

            mAdapter.notifyDataSetChanged();
            saveTempList();
            // Starts the 90-minute window in which addTempList merges the snapshot.
            Hwj_AbSharedUtil.putLong(getActivity(), "FIRST_TEMPTIME", System.currentTimeMillis());
        }
    }

    /**
     * Only the first 15 entries are serialized, which keeps the stored snapshot at most 15 entries
     * long.
     */
    private void saveTempList() {
        if (mDataList.size() < 15) {
            Hwj_AbSharedUtil.putString(getActivity(), MarkList, new Gson().toJson(mDataList));
        } else {
            Hwj_AbSharedUtil.putString(getActivity(), MarkList, new Gson().toJson(mDataList.subList(0, 15)));
        }
    }

    protected void addTempList() {
        long marktime = Hwj_AbSharedUtil.getLong(getActivity(), "FIRST_TEMPTIME");
        // 90 * 60 * 1000 is 5,400,000 ms. An older timestamp clears the snapshot instead of
        // merging it.
        if (System.currentTimeMillis() > marktime + 90 * 60 * 1000) {
            Hwj_AbSharedUtil.putString(getActivity(), MarkList, "");
        } else {
            String tempList = Hwj_AbSharedUtil.getString(getActivity(), MarkList);
            if (!TextUtils.isEmpty(tempList)) {
                List<Hwg_InfoEntity> temps = new Gson().fromJson(tempList,
                        new TypeToken<List<Hwg_InfoEntity>>() {
                        }.getType());
                if (temps != null) {
                    // Walks backwards so each removal only shifts entries already checked.
                    // Matching relies on Hwg_InfoEntity equality. Every entry also present in the
                    // snapshot is dropped, and then the whole snapshot is put back at the front,
                    // so saved entries lead the list without duplicates.
                    for (int i = mDataList.size(); i > 0; i--) {
                        if (temps.contains(mDataList.get(i - 1))) {
                            mDataList.remove(i - 1);
                        }
                    }
                    mDataList.addAll(0, temps);
                }
            }

        }
    }

}
