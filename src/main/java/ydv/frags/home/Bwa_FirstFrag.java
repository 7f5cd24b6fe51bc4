/*
 * Shows a scrolling list of profile cards and routes almost all of its work through one Handler
 * keyed by integer message codes. onStart, loadList and a pull-to-refresh on an empty list post
 * code 0. Code 0 rebuilds mDataList in makeData, refreshes the adapter and calls showHi. showHi
 * then posts 100 for a once-per-day welcome batch or 101 for a chat notice. Card taps post 3, a
 * like tap posts 2 after a delay, and the header button posts 4 to like up to eight cards per
 * press. Up to fifteen entries are saved as JSON with a timestamp, and a first-page rebuild within
 * ninety minutes puts them back in front.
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

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jiangteng.fjtljy.R;

import dialog.Hwl_GuideDialog;
import dialog.Hwl_VipDialog;

import frags.base.Hwc_DialogFrag;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import libs.entitys.entity.Hwg_CacheData;
import libs.entitys.entity.Hwg_InfoEntity;
import libs.model.Hwh_UserModel;
import libs.utils.Hwj_AbSharedUtil;

import sers.Hwe_NotiSer;

/**
 * Every change to mDataList happens in mHandler's cases or in methods they call, so the list is
 * only touched on the Handler's looper thread.
 */
public class Bwa_FirstFrag extends Hwc_DialogFrag {


    protected RecyclerView mListView;
    protected RecyclerView.Adapter mAdapter;
    /**
     * Stays null until the first code 0 run. onStart, the refresh spinner's first state and
     * getItemCount all treat null as "not loaded yet".
     */
    protected List<Hwg_InfoEntity> mDataList;
    protected SwipeRefreshLayout mSwipeRefreshLayout;
    protected List<String> ids = new ArrayList<>(Arrays.asList("1000287","1000276","1000273","1000256","1000254","1000240","1000229","1000222","1000221","1000207","1000206","1000153","1000129","1000127","1432601","1290262","1290261","1290260","2120356","2120354"));
    /**
     * Only page 1 merges the cache list at the front and restores the saved list in makeData. Code
     * 11 increments the page, and a refresh on an empty list resets it to 1.
     */
    protected int currentPage = 1;
    /**
     * Position of the next card the bulk like (code 4) will mark. It is never reset here, so
     * repeated presses keep moving down the list.
     */
    protected int indexLike = 0;
    /**
     * Preference key under which saveTempList stores the card list as JSON and addTempList reads
     * it back.
     */
    protected String MarkList = "FIRSTLIST";
    private String  mLocation ;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return   initView(inflater);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Loads only once a gender is set and nothing has been loaded, so coming back to a filled
        // fragment does not rebuild the list.
        if (mUserModel.getGender() > 0 && mDataList == null){
            mHandler.sendEmptyMessageDelayed(0,800);
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null token removes every pending message, so delayed codes do not run against a
        // destroyed view.
        mHandler.removeCallbacksAndMessages(null);
    }

    protected   View initView(LayoutInflater inflater ){
        View  view = inflater.inflate(R.layout.hw_fg_first,null);
        mListView = view.findViewById(R.id.rv_main_list);
        mUserModel = Hwh_UserModel.getInstance();
        // The adapter is attached while mDataList may still be null; getItemCount reports 0 until
        // code 0 fills it.
        makeList();
        mSwipeRefreshLayout =  view.findViewById(R.id.rl_layout_news);
        // The spinner shows until the first load; code 0 turns it off.
        mSwipeRefreshLayout.setRefreshing(mDataList == null);
        mSwipeRefreshLayout.setColorSchemeColors(getActivity().getResources().getColor(R.color.hw_orange_tx));
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // When cards already exist, a refresh does not reload. It waits two seconds and
                // posts 12, which stops the spinner and shows a toast.
                if (mDataList != null && mDataList.size() >0) {
                    mHandler.sendEmptyMessageDelayed(12, 2000);
                }else {
                    currentPage = 1 ;
                    if (mUserModel.getGender() > 0 ) {
                        mHandler.sendEmptyMessageDelayed(0, 800);
                    }
                }
            }
        });
        mHiAll = (ImageView)view.findViewById(R.id.iv_btn_hiall);
        mHiAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // VIP users get the bulk like; everyone else gets the dialog from showNotMSGNote.
                if (mUserModel.isVip()){
                    mHandler.sendEmptyMessageDelayed(4,500);
                }else {
                    showNotMSGNote();
                }
            }
        });
        return view;
    }

    /**
     * Gender 0 takes the cache's list as is. Otherwise it starts from the ad list and, with push
     * open, merges the cache list. Page 1 prepends it, or uses it alone when the ad list is empty,
     * then restores the saved list. Later pages append it. The final shuffle reorders everything,
     * restored entries included.
     */
    protected  void makeData(){
        if (mUserModel.getGender() == 0){
            mDataList = mUserModel.getCache(getActivity()).getMl() ;
        }else {
            mDataList = mUserModel.getAdList();
            if (mUserModel.isPushOpen()){
                List<Hwg_InfoEntity> cacheList = mUserModel.getCacheList();
                if (cacheList != null  ){
                    if (currentPage == 1){
                        if (mDataList == null || mDataList.size() == 0){
                            mDataList = cacheList ;
                        }else {
                            mDataList.addAll(0, cacheList);
                        }
                        addTempList() ;
                    }else
                        mDataList.addAll(cacheList);
                }
            }
            Collections.shuffle(mDataList);

        }


    }

    protected  void makeList(){
        mAdapter = new HomeAdapter() ;
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        mListView.setLayoutManager(manager);
        DefaultItemAnimator animator = new DefaultItemAnimator();
        mListView.setItemAnimator(animator);
        mListView.setAdapter(mAdapter);
        mListView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // The first card gets no gap. Each later card gets a 2 dp top offset converted to
                // pixels, for example 6 px at density 3.0.
                int pos = parent.getChildAdapterPosition(view);
                if (pos > 0) {
                    outRect.top = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
                            Bwa_FirstFrag.this.getResources().getDisplayMetrics());
                }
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

    private ImageView mHiAll  ;
    /**
     * The bulk-like button becomes visible once there are cards; nothing here hides it again.
     */
    protected void showHi(){
        if (mDataList.size() > 0) {
            mHiAll.setVisibility(View.VISIBLE);
        }
        int day = Calendar.getInstance().get(Calendar.DAY_OF_YEAR) ;
        // The stored day-of-year marks the last welcome. On a new day with the fragment visible,
        // only gender 1 gets code 100, and other genders get nothing. On the same day, the chat
        // notice (101) follows after one second.
        if (Hwj_AbSharedUtil.getInt(getActivity(),"NotiWelcome") != day && isVisible()){
            if (mUserModel.getGender() == 1  ){
                mHandler.sendEmptyMessage(100);
            }
        }else {
            mHandler.sendEmptyMessageDelayed(101,1000);
        }

    }

    /**
     * A Handler built with no Looper argument binds to the looper of the thread that creates the
     * fragment.
     */
    protected   Handler  mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                // Shows a toast, logs the user out, opens the login screen and closes the host
                // activity.
                case 500:
                    Toast.makeText(getActivity(),"账号信息异常，请重新登录",Toast.LENGTH_SHORT).show();
                    Hwh_UserModel.getInstance().logOut(getActivity());
                    startActivity(actUtil.getLoginAct());
                    getActivity().finish();
                    break;
                case 101:
                    Hwe_NotiSer.notiMsg(getActivity(),"Action_Chat");
                    break;
                // Full rebuild: fill the list, redraw it, stop the spinner, then decide on the
                // welcome or notice in showHi.
                case 0:
                    makeData();
                    mAdapter.notifyDataSetChanged();
                    if (mSwipeRefreshLayout != null) {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                    showHi();
                    break;
                case 100:
                    showWelcome();
                    break;

                case 2:
                    // arg1 carries the card index captured when the card was bound.
                    Hwg_InfoEntity liked = mDataList.get(msg.arg1);
                    Toast.makeText(getActivity(),"你的爱意传递给她啦~",Toast.LENGTH_SHORT).show();
                    liked.setLiked(true);
                    // The saved list is only rewritten when one already exists, so a single like
                    // never creates it.
                    if (!TextUtils.isEmpty(Hwj_AbSharedUtil.getString(getActivity(),MarkList))){
                        saveTempList();
                    }
                    mAdapter.notifyDataSetChanged();
                    break;
                case 3:
                    Hwg_InfoEntity item = mDataList.get(msg.arg1);
                    actUtil.openPageAct(item.getId(),item.getName(),item.getPortrait());
                    break;
                case 4:
                    int likeCount = 0 ;
                    // Marks at most eight cards per press. With 20 cards, presses cover 0–7, 8–15
                    // and 16–19, and after that none, though the toast still shows.
                    while (indexLike < mDataList.size() && likeCount < 8) {
                        mDataList.get(indexLike).setLiked(true);
                        indexLike++ ;
                        likeCount++ ;
                    }
                    mAdapter.notifyDataSetChanged();
                    Toast.makeText(getActivity(),"你的爱意传递给TA们啦~",Toast.LENGTH_SHORT).show();
                    break;

                case 11:
                    // Only bumps the page counter; makeData reads it on the next rebuild.
                    currentPage++ ;
                    break;
                case 12:
                    if (mSwipeRefreshLayout != null){
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                    Toast.makeText(getActivity(),"已更新到最新推荐",Toast.LENGTH_SHORT).show();
                    break;

            }
        }
    } ;
    private  class   HomeAdapter extends RecyclerView.Adapter<CardHolder>{

        @Override
        public int getItemCount() {
            if (mDataList != null){
                return   mDataList.size();
            }
            return  0;
        }

        @Override
        public void onBindViewHolder(final CardHolder holder, final int position) {
            holder.setData(position);
            // Binding the second-to-last card posts 11 (position 8 of 10, for example). The
            // hasMessages check keeps quick rebinds from counting the same page twice within the
            // 100 ms delay.
            if (position == mDataList.size() - 2 && !mHandler.hasMessages(11)){
                mHandler.sendEmptyMessageDelayed(11,100);
            }
        }

        @Override
        public CardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each holder inflates its own card layout, without using parent as a root.
            return new CardHolder();
        }

        @Override
        public void onViewDetachedFromWindow(CardHolder holder) {
        }
    }


    private class CardHolder extends  RecyclerView.ViewHolder{

        /**
         * Field initializers run after the super constructor has set itemView, so these lookups
         * find the card's views.
         */
        public TextView  mName = (TextView)itemView.findViewById(R.id.tv_card_name);
        public TextView mDes = (TextView)itemView.findViewById(R.id.tv_card_des);
        public TextView  mYear = (TextView)itemView.findViewById(R.id.tv_card_year);
        public TextView mDis = (TextView)itemView.findViewById(R.id.tv_card_dis);
        public ImageView mCard = (ImageView)itemView.findViewById(R.id.iv_card_bg) ;
        public ImageView  mLike = (ImageView)itemView.findViewById(R.id.iv_card_like);
        public TextView  mLocal = (TextView)itemView.findViewById(R.id.tv_card_local);

        public CardHolder() {
            super(LayoutInflater.from(getActivity()).inflate(R.layout.hw_layout_card, null));
        }

        /**
         * The listeners capture the index at bind time, so a tap refers to whatever sits at that
         * position in mDataList when the message is handled.
         */
        public void setData(final int index) {
            final Hwg_InfoEntity entity = mDataList.get(index);
            mName.setText(entity.getName());
            mYear.setText(entity.getAge());
            String local = getLocal() ;
            // With no known location, the card shows the entity's city and an empty distance;
            // otherwise it shows the stored location and the entity's distance.
            if (TextUtils.isEmpty(local)) {
                    mLocal.setText(entity.getCity());
                    mDis.setText("");
            }else {
                mLocal.setText(local);
                mDis.setText(entity.getDistanceKm());
            }
            // Interest is preferred, then work, and otherwise the text is cleared.
            if (TextUtils.isEmpty(entity.getInsterest())){
                if (!TextUtils.isEmpty(entity.getWork())){
                    mDes.setText(entity.getWork());
                }else {
                    mDes.setText("");
                }
            }else {
                mDes.setText(entity.getInsterest());
            }
            loadImage(entity.getPortrait(),R.drawable.hw_ic_head,200,mCard);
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
                    mHandler.obtainMessage(3,index,0).sendToTarget();
                }
            });
        }

        private  void  like(final int index){
            // When getLollipop is 0, the chat notice fires right away; the like itself is applied
            // 300 ms later by code 2.
            if ( mUserModel.getLollipop() == 0)
                Hwe_NotiSer.notiMsg(getActivity(),"Action_Chat");
            mHandler.sendMessageDelayed(mHandler.obtainMessage(2,index,0),300);
        }

        /**
         * The first call copies "province" into Local_INIT, or writes the marker "init" when no
         * province is stored. Later calls read only Local_INIT, so a province saved after the
         * marker is ignored. For example, "init" yields "", while a stored province is returned as
         * is.
         */
        private  String   getLocal(){
            String location = Hwj_AbSharedUtil.getString(getActivity(),"Local_INIT");
            if (TextUtils.isEmpty(location)){
                String province = Hwj_AbSharedUtil.getString(getActivity(),"province");
                if (TextUtils.isEmpty(province)){
                    Hwj_AbSharedUtil.putString(getActivity(),"Local_INIT","init");
                    return "" ;
                }else {
                    Hwj_AbSharedUtil.putString(getActivity(),"Local_INIT",province);
                    return province ;
                }
            }else {
                if (TextUtils.equals(location,"init")){
                    return  "";
                }else {
                    return  location  ;
                }
            }
        }

    }


    /**
     * Acts only when the list is empty; it shows the spinner and queues code 0 unless one is
     * already pending.
     */
    public void loadList(){
        if (mDataList == null || mDataList.size() == 0){
            if (mSwipeRefreshLayout != null)
                mSwipeRefreshLayout.setRefreshing(true);
            if (!mHandler.hasMessages(0))
                mHandler.sendEmptyMessageDelayed(0,300);
        }

    }

    private Hwl_VipDialog mVipDialog;
    private Hwl_GuideDialog authDialog;

    /**
     * Gender 1 gets the VIP dialog and other genders the guide dialog. Each is created on first
     * use and then reused.
     */
    private   void  showNotMSGNote(){
        if (mUserModel.getGender()  == 1){
            if (mVipDialog == null){
                mVipDialog = new Hwl_VipDialog(getActivity());
            }
            mVipDialog.show();
        }else {
            if (authDialog == null)
                authDialog = new Hwl_GuideDialog(getActivity());
            authDialog.showMsg("完成认证任务无限给男神打招呼！");
        }
    }

    /**
     * Builds a welcome batch of up to six entries: three from the cache (when present), then cards
     * at odd positions 1, 3, 5 of mDataList. It adds their ids to the stored notification list and
     * inserts the batch into the visible cards.
     */
    private   void showWelcome(){
        List<Hwg_InfoEntity>  welcomeList = new ArrayList<>();
        List<String> ids = new ArrayList<>();
        Hwg_CacheData cacheData = mUserModel.getCache(getActivity());
        if (cacheData != null) {
            List<String > cacheItems = cacheData.getItems();
            // Takes three consecutive cache items starting at a random index, wrapping with the
            // modulo. With 5 items and pos 4, indices 4, 0 and 1 are used. cacheItems must not be
            // empty, because nextInt(0) throws.
            int pos = new Random().nextInt(cacheItems.size()) ;
            ids.add(cacheItems.get(pos % cacheItems.size()) );
            welcomeList.add(cacheData.getUserEntity(cacheItems.get(pos %cacheItems.size())));
            ids.add(cacheItems.get((++ pos)  % cacheItems.size()) );
            welcomeList.add(cacheData.getUserEntity(cacheItems.get(pos %cacheItems.size())));
            ids.add(cacheItems.get((++ pos)  % cacheItems.size()) );
            welcomeList.add(cacheData.getUserEntity(cacheItems.get(pos %cacheItems.size())));
        }
        StringBuilder news ;
        String old = Hwj_AbSharedUtil.getString(getActivity(),"NotiList");
        if (mDataList != null) {
            int i = 1;
            // Example with cache present and 10 cards: i=1 is added and i becomes 3; 3+3<10, so
            // cards 3 and 4 go to setNewItem. i=3 is added and i becomes 5; 8<10, so cards 5 and 6
            // follow. i=5 is added and i becomes 7; 10<10 fails, and the batch is now full at six.
            while (welcomeList.size() < 6 && i < mDataList.size()) {
                // Inserts at the middle of the batch, so with three cache entries the first card
                // lands at index 1 and the cache entries move toward the ends.
                welcomeList.add(welcomeList.size() / 2, mDataList.get(i));
                // List ids go to the front of ids, ahead of the cache ids.
                ids.add(0, mDataList.get(i).getId());
                i = i + 2;
                if (i + 3 < mDataList.size()) {
                    if (cacheData != null) {
                        cacheData.setNewItem(mDataList.get(i));
                        cacheData.setNewItem(mDataList.get(i + 1));
                    }
                }
            }
            news = new StringBuilder();
            if (ids.size() > 0) {
                // Every id not yet in the stored list gets a leading comma. substring(1) then
                // drops the first comma, and the new ids are placed before the old ones, a comma
                // between.
                for (int j = 0; j < ids.size(); j++) {
                    if (!old.contains(ids.get(j))) {
                        news.append(",");
                        news.append(ids.get(j));
                    }
                }
            }
            // With nothing stored yet, only the new ids are written.
            if (TextUtils.isEmpty(old)) {
                Hwj_AbSharedUtil.putString(getActivity(), "NotiList", news.substring(1));
            } else {
                Hwj_AbSharedUtil.putString(getActivity(), "NotiList", news.append(",").append(old).substring(1));
            }
            mUserModel.refreshCache(getActivity());
            // Stores today's day-of-year so showHi does not post 100 again the same day.
            Hwj_AbSharedUtil.putInt(getActivity(),"NotiWelcome",Calendar.getInstance().get(Calendar.DAY_OF_YEAR)   );
            if (mUserModel.isPushOpen()) {
                for (Hwg_InfoEntity e : welcomeList) {
                    // A cache entry without an avatar gives no entity (null) and is left out.
                    if (e != null && !mDataList.contains(e)) {
                        // Inserts at a random position of 6, 7 or 8. List.add throws when that
                        // index is larger than the list size.
                        mDataList.add(new Random().nextInt(3) + 6, e);
                    }
                }
            }
            mAdapter.notifyDataSetChanged();
            saveTempList();
            // This timestamp starts the ninety-minute window checked in addTempList.
            Hwj_AbSharedUtil.putLong(getActivity(),"FIRST_TEMPTIME",System.currentTimeMillis());
        }
    }


    /**
     * Saves the whole list when it has under 15 cards, otherwise only the first 15, so likes on
     * those cards survive a reload.
     */
    private  void  saveTempList(){
        if (mDataList.size() < 15){
            Hwj_AbSharedUtil.putString(getActivity(),MarkList,new Gson().toJson(mDataList));
        }else {
            Hwj_AbSharedUtil.putString(getActivity(),MarkList,new Gson().toJson(mDataList.subList(0,15)));
        }
    }

    protected   void  addTempList(){
        long savedTime = Hwj_AbSharedUtil.getLong(getActivity(),"FIRST_TEMPTIME");
        // 90 * 60 * 1000 = 5,400,000 ms. Past that, the saved list is cleared instead of restored.
        if (System.currentTimeMillis()  > savedTime  + 90 * 60 * 1000){
            Hwj_AbSharedUtil.putString(getActivity() ,MarkList, "");
        }else {
            String json = Hwj_AbSharedUtil.getString(getActivity(), MarkList);
            if (!TextUtils.isEmpty(json)) {
                List<Hwg_InfoEntity> localList = new Gson().fromJson(json, new TypeToken<List<Hwg_InfoEntity>>() {
                }.getType());
                if (localList != null) {
                    // Walks backwards so removing an item does not shift the cards still to be
                    // checked. It removes each current card that the saved list contains, then
                    // prepends the saved cards with their liked flags.
                    for (int i = mDataList.size(); i > 0; i--) {
                        if (localList.contains(mDataList.get(i - 1))) {
                            mDataList.remove(i - 1);
                        }
                    }
                    mDataList.addAll(0, localList);
                }
            }
        }
    }


}
