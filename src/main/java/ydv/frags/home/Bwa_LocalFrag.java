/*
 * Shows the inherited data list as a two-column grid of profile cards and, on first load, saves a
 * notification id list. makeData runs the superclass step, then initNotiList writes three ids to
 * shared preferences only if none are stored yet. makeList installs the grid spacing and adapter.
 * Binding the second-to-last card posts message 11 to the shared handler, and tapping a card posts
 * message 3 with its position. Each card's location line prefers a cached province and falls back
 * to the entity's city.
 */
package ydv.frags.home;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jiangteng.fjtljy.R;

import java.util.Random;

import libs.entitys.entity.Hwg_InfoEntity;
import libs.utils.Hwj_AbSharedUtil;

public class Bwa_LocalFrag extends Bwa_FirstFrag{

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,@Nullable Bundle savedInstanceState) {
        View view = initView(inflater);
        MarkList = "NEWLIST";
        return view;
    }

    @Override
    protected void makeData() {
        super.makeData();
        // Runs after the superclass step so it sees whatever list that step left in mDataList.
        initNotiList();
    }

    @Override
    protected void makeList() {
        mListView.setLayoutManager(new GridLayoutManager(getActivity(),2));
        mListView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Positions 0 and 1 form the first row, so only later rows get the 2dp top gap.
                if (parent.getChildAdapterPosition(view) > 1 ) {
                    outRect.top = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,  getResources().getDisplayMetrics());
                }
                // Even positions are the left column: 2dp on the outer edge and 1dp on the inner
                // one, with odd positions mirrored, so the two inner halves add up to a 2dp middle
                // gap that matches the outer margins.
                if(parent.getChildAdapterPosition(view)%2==0) {
                    outRect.left = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,  getResources().getDisplayMetrics());
                    outRect.right = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,  getResources().getDisplayMetrics());
                }
                else{
                    outRect.right = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,  getResources().getDisplayMetrics());
                    outRect.left  = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,  getResources().getDisplayMetrics());
                }


            }
        });
        mAdapter = new Bwa_LocalFrag.HomeAdapter();
        mListView.setAdapter(mAdapter);
    }

    // Once, stores the ids of three consecutive entries from a random start as the notification list.
    private void initNotiList(){
        if(mDataList!=null){
            boolean unset = TextUtils.isEmpty(Hwj_AbSharedUtil.getString(getActivity(), "NotiList"));
            if(unset){
                int maxNum = mDataList.size();
                // The list must not be empty here, because nextInt needs a positive bound.
                int i = new Random().nextInt(maxNum);
                String id1 = mDataList.get(i).getId();
                // The modulo wraps past the end: with 5 entries and i = 4, the indices are 4, 0
                // and 1. With one or two entries, ids repeat.
                String id2 = mDataList.get(((i + 1) % maxNum)).getId();
                String id3 = mDataList.get(((i + 2) % maxNum)).getId();
                Hwj_AbSharedUtil.putString(getActivity(), "NotiList", new StringBuilder().append(id1).append(",").append(id2).append(",").append(id3).toString());
            }
        }
    }



    private class HomeAdapter extends RecyclerView.Adapter<CardHolder> {
        @Override
        public int getItemCount() {
            return mDataList!=null ? mDataList.size() : 0;
        }

        @Override
        public void onBindViewHolder(CardHolder holder, int position) {
            holder.setData(position);
            // The hasMessages check keeps repeated binds of this position from stacking copies of
            // message 11 during the 100 ms delay.
            if(position == mDataList.size()-2 && !mHandler.hasMessages(11)){
                mHandler.sendEmptyMessageDelayed(11,100);
            }
        }

        @Override
        public CardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CardHolder();
        }

        @Override
        public void onViewDetachedFromWindow(CardHolder holder) {
        }
    }

    private class CardHolder extends RecyclerView.ViewHolder {
        public TextView mName;
        public TextView mAge;
        public TextView mLocal;
        public ImageView mCard;

        public CardHolder() {
            // The layout is inflated without a parent, so layout params declared on its root are
            // not applied.
            super(LayoutInflater.from(getActivity()).inflate(R.layout.bn_lyt_suggest, null));
            mName = (TextView)itemView.findViewById(R.id.tv_card_name);
            mAge = (TextView)itemView.findViewById(R.id.tv_card_year);
            mLocal = (TextView)itemView.findViewById(R.id.tv_card_local);
            mCard = (ImageView)itemView.findViewById(R.id.iv_card_bg);
        }

        public void setData(final int index) {
            final Hwg_InfoEntity entity = mDataList.get(index);
            mName.setText(entity.getName());
            // The age gets the suffix 岁 ("years old"), so an age of 23 shows as "23岁".
            mAge.setText(new StringBuilder().append(entity.getAge()).append("岁").toString());
            // Preferences are read on every bind. After the first call this returns the cached
            // value.
            String local = getLocal();
            if(TextUtils.isEmpty(local)){
                mLocal.setText(entity.getCity());
            }else{
                mLocal.setText(local);
            }
            loadImage(entity.getPortrait(), R.drawable.hw_bg_default_photo, 400, mCard);
            mCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // arg1 carries the index captured when this card was bound. A later bind
                    // replaces the listener with the new position.
                    mHandler.obtainMessage(3,index,0).sendToTarget();
                }
            });
        }

        // Caches the saved province once; "init" marks that none was available.
        private String getLocal(){


            // The first call copies "province" into "Local_INIT", or stores "init" if there is
            // none. Later calls never read "province" again, so a province saved afterwards is
            // ignored while "Local_INIT" stays set.
            String location = Hwj_AbSharedUtil.getString(getActivity(), "Local_INIT");
            if(TextUtils.isEmpty(location)){
                String province = Hwj_AbSharedUtil.getString(getActivity(), "province");
                if(TextUtils.isEmpty(province)){
                    Hwj_AbSharedUtil.putString(getActivity(), "Local_INIT", "init");
                    return "";
                }else {
                    Hwj_AbSharedUtil.putString(getActivity(), "Local_INIT", province);
                    return province;
                }
            }else{
                // The "init" marker maps back to an empty string, which makes setData fall back to
                // the entity's city.
                if(TextUtils.equals(location, "init")){
                    return "";
                }else{
                    return location;
                }
            }
        }
    }
}
