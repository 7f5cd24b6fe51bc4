/*
 * Extends the local list screen with a header holding two horizontal card rows: a snapping
 * carousel of wide cards and a strip of small square cards. Each onStart runs makeList, which
 * hides both rows, fills them from the user model's caches, or fills them from its ad list,
 * depending on gender and whether push is open. Both rows share TopAdapter, which shows its list
 * from a random starting offset, and CardHolder, which sizes each card by row and opens the
 * entry's page on tap.
 */
package born.main;

import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jiangteng.fjtljy.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import libs.entitys.entity.Hwg_CacheData;
import libs.entitys.entity.Hwg_InfoEntity;
import libs.model.Hwh_UserModel;

import reviews.DiscreteRecyclerView.DSVOrientation;
import reviews.DiscreteRecyclerView.DiscreteRecyclerView;
import reviews.emotion.DisplayUtils;

import widget.views.RoundImageView;

import ydv.frags.home.HwLocalFrag;

public class HwFindFrag extends HwLocalFrag{

    private DiscreteRecyclerView topLv;
    /**
     * Screen width in pixels once initView runs; CardHolder uses it to size carousel cards.
     */
    private int width=300;
    private RecyclerView midLv;

    @Override
    protected void initView(View view) {
        super.initView(view);
        width= DisplayUtils.getScreenWidthPixels(getActivity());
        // Inflated with no parent and handed to the list adapter as its header.
        View head= LayoutInflater.from(getActivity()).inflate(R.layout.hw_layout_head,null);
        topLv= (DiscreteRecyclerView) head.findViewById(R.id.h_f_top);
        midLv= (RecyclerView) head.findViewById(R.id.h_f_mid);

        topLv.setOrientation(DSVOrientation.HORIZONTAL);
        topLv.setItemTransitionTimeMillis(150);
        topLv.setAdapter(new TopAdapter(true));
        topLv.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Adds 16dp of space after every carousel card; the small row uses 10dp.
                outRect.right = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
            }
        });

        midLv.setLayoutManager(new LinearLayoutManager(getActivity(),LinearLayoutManager.HORIZONTAL,false));
        midLv.setAdapter(new TopAdapter(false));
        midLv.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.right = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
            }
        });

        ((HomeAdapter) mListView.getAdapter()).setHeadView(head);

    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the rows can be refilled or re-rotated after returning to the
        // screen.
        makeList();
    }

    private void makeList(){
        Hwh_UserModel model=Hwh_UserModel.getInstance();
        List<Hwg_InfoEntity> news=model.getCacheList();
        Hwg_CacheData data=model.getCache(getActivity());
        // A gender of -1 or less leaves the rows untouched; 0 hides both.
        if(model.getGender()>-1){
            if(model.getGender()==0){
                //隐藏
                midLv.setVisibility(View.GONE);
                topLv.setVisibility(View.GONE);
            }else{
                //展示
                if(mUserModel.isPushOpen()){
                    //展示两行
                    if(midLv.getAdapter().getItemCount()==0){
                        if(news!=null&&news.size()>0){
                            ((TopAdapter)midLv.getAdapter()).setList(news);
                        }
                        // The carousel is filled only while it is still empty and cached data
                        // exists.
                        if(topLv.getAdapter().getItemCount()==0&&data!=null){
                            if(model.getGender()==0){
                                ((TopAdapter)topLv.getAdapter()).setList(data.getMl());
                            }else{
                                // mix five cached entries into the list
                                List<Hwg_InfoEntity> ad=data.getWl();
                                // Inserts news entries 5 to 9 at positions 1 to 5, so they follow
                                // the first ad entry, when news has at least ten entries and ad at
                                // least one.
                                if(news!=null&&news.size()>9&&ad!=null&&ad.size()>0){
                                    // Example: ad [a0, a1] with twelve news entries becomes [a0,
                                    // n5, n6, n7, n8, n9, a1], since each insert lands one place
                                    // after the previous one.
                                    for(int i=0;i<5;i++){
                                        ad.add(i+1,news.get(i+5));
                                    }
                                }
                                ((TopAdapter)topLv.getAdapter()).setList(ad);
                            }
                        }
                    }

                }else{
                    // With push closed, the rows show the model's ad list instead; a null list
                    // hides both rows.
                    List<Hwg_InfoEntity> list=model.getAdList();
                    if(list==null){
                        midLv.setVisibility(View.GONE);
                        topLv.setVisibility(View.GONE);
                    }else{
                        // The carousel gets a reversed copy so that reversing does not reorder the
                        // list the small row shows.
                        List<Hwg_InfoEntity> last=new ArrayList<>();
                        last.addAll(list);
                        Collections.reverse(last);
                        ((TopAdapter)midLv.getAdapter()).setList(list);
                        ((TopAdapter)topLv.getAdapter()).setList(last);

                    }
                }
            }
        }
    }

    private class TopAdapter extends RecyclerView.Adapter<CardHolder>{

        List<Hwg_InfoEntity> mList;

        boolean isTop=false;
        private int random=0;

        public TopAdapter(boolean  top){
            isTop=top;
        }

        public void setList(List<Hwg_InfoEntity> list){
            // A new offset from 0 to 8 on each setList, so each refill can start at a different
            // entry.
            random=new Random().nextInt(9);
            this.mList=list;
            notifyDataSetChanged();
        }

        @Override
        public void onViewRecycled(CardHolder holder) {
            super.onViewRecycled(holder);
        }

        @Override
        public void onViewDetachedFromWindow(CardHolder holder) {

        }

        @Override
        public int getItemCount() {
            // Zero for a null list, which keeps onBindViewHolder's modulo from running with no
            // data.
            return mList==null?0:mList.size();
        }

        @Override
        public void onBindViewHolder(final CardHolder holder, int position) {
            // Rotates the start: with 4 entries and offset 6, position 0 shows entry 2 and
            // position 2 shows entry 0.
            holder.setData(mList.get((position+random)%mList.size()));
        }

        @Override
        public CardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CardHolder(isTop);
        }
    }

    private class CardHolder extends RecyclerView.ViewHolder{
        private RoundImageView image;
        public CardHolder(boolean top){
            // Inflated without a parent, so its layout params are set explicitly below.
            super(LayoutInflater.from(getActivity()).inflate(R.layout.hw_layout_sugs,null));
            image=(RoundImageView) itemView.findViewById(R.id.h_s_image);
            // INVISIBLE keeps the name's space in the layout while hiding it.
            itemView.findViewById(R.id.h_s_name).setVisibility(View.INVISIBLE);
            if(top){
                // Carousel cards take 7/8 of the screen width, 945px on a 1080px screen, and the
                // full row height.
                int wi=width*7/8;
                itemView.setLayoutParams(new ViewGroup.LayoutParams(wi,ViewGroup.LayoutParams.MATCH_PARENT));
            }else{
                // Small-row cards are 80dp squares, 240px at a density of 3.
                int wi=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics());
                itemView.setLayoutParams(new ViewGroup.LayoutParams(wi,wi));
            }
        }

        public void setData(final Hwg_InfoEntity data){
            loadImage(data.getPortrait(),R.drawable.hw_ic_head,0,image);
            // Set on every bind, so a recycled holder opens the page for the entry it now shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actUtil.openPageAct(data.getId(),data.getName(),data.getPortrait());
                }
            });

        }

    }
}
