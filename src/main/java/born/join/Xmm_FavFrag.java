/*
 * Shows fifteen interest choices as a two-page horizontal pager of three-by-three grids and lets
 * the user pick up to three. Each card holder fills its grid cells from the parallel items and
 * pics arrays and toggles labels in the shared selectItem list. The right-hand button stays
 * enabled only while at least one label is picked. Clicks on the header views are passed to
 * mListener by id, and getSelect turns the current picks into a comma-separated string.
 */
package born.join;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jiangteng.fjtljy.R;

import frags.base.Hwd_EventFrag;

import java.util.ArrayList;

import reviews.DiscreteRecyclerView.DSVOrientation;
import reviews.DiscreteRecyclerView.DiscreteRecyclerView;

/**
 * 喜好
 */
public class Xmm_FavFrag extends Hwd_EventFrag implements View.OnClickListener{
    /**
     * Page indicator dots; it must hold at least two children, one per page, because the
     * page-change listener indexes children 0 and 1.
     */
    private LinearLayout radios;
    private DiscreteRecyclerView discreteRecyclerView;
    /**
     * Index i here pairs with drawable i in pics, and the selection list stores these strings, so
     * both arrays must keep the same order and length.
     */
    private String[] items={"音乐","游戏","摄影","健身","艺术","二次元","穿搭","树洞","萌宠","美食","旅行","科技","阅读","段子","美妆"};
    private int[] pics={R.drawable.hw_selector_fav_00,R.drawable.hw_selector_fav_01,R.drawable.hw_selector_fav_02,R.drawable.hw_selector_fav_03,
            R.drawable.hw_selector_fav_04,R.drawable.hw_selector_fav_05,R.drawable.hw_selector_fav_06,R.drawable.hw_selector_fav_07,R.drawable.hw_selector_fav_08,R.drawable.hw_selector_fav_09,
            R.drawable.hw_selector_fav_10,R.drawable.hw_selector_fav_11,R.drawable.hw_selector_fav_12,R.drawable.hw_selector_fav_13,R.drawable.hw_selector_fav_14};
    /**
     * Picked labels in tap order, at most three; it lives on the fragment, so picks outlast a
     * rebuilt view and initView restores the button state from it.
     */
    private ArrayList<String> selectItem=new ArrayList<>();
    private View right;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.hw_fg_fav,null);
        initView(view);
        return view;
    }

    private void initView(View view){
        view.findViewById(R.id.h_f_back).setOnClickListener(this);
        view.findViewById(R.id.h_f_left).setOnClickListener(this);
        right=view.findViewById(R.id.h_f_right);
        // setOnClickListener makes the view clickable, so the setClickable calls below must come
        // after it to leave the button disabled when nothing is picked.
        right.setOnClickListener(this);
        if (selectItem.size()>0){
            right.setBackgroundResource(R.drawable.hw_round_b);
            right.setClickable(true);
        }else{
            right.setBackgroundResource(R.drawable.hw_round_bw);
            right.setClickable(false);
        }

        radios=view.findViewById(R.id.h_r_bl);

        discreteRecyclerView=view.findViewById(R.id.h_f_rv);
        discreteRecyclerView.setOrientation(DSVOrientation.HORIZONTAL);
        discreteRecyclerView.setItemTransitionTimeMillis(150);
        discreteRecyclerView.setAdapter(new HomeAdapter());
        // Moves the indicator dot with the pager: page 0 selects the first dot, page 1 the second.
        discreteRecyclerView.addOnItemChangedListener(new DiscreteRecyclerView.OnItemChangedListener<RecyclerView.ViewHolder>() {
            @Override
            public void onCurrentItemChanged(@Nullable RecyclerView.ViewHolder viewHolder, int adapterPosition) {
                radios.getChildAt(0).setSelected(0==adapterPosition);
                radios.getChildAt(1).setSelected(1==adapterPosition);
            }
        });
    }

    /**
     * Walks items rather than selectItem, so the result follows the fixed label order, not tap
     * order: picking items[4] then items[0] gives items[0] and items[4] joined by a comma. Each
     * match is prefixed with a comma and the first character is dropped at the end; with no picks
     * it returns an empty string.
     */
    public String getSelect(){
        StringBuilder sb=new StringBuilder();
        for (String item:items){
            if (selectItem.contains(item)){
                sb.append(",");
                sb.append(item);
            }
        }
        if (sb.length()>0){
            return sb.substring(1);
        }
        return "";
    }

    @Override
    public void onClick(View v) {
        // Hands the clicked view's id to mListener; the fragment does not act on its header
        // buttons itself.
        mListener.sendEmptyMessage(v.getId());
    }

    private class HomeAdapter extends RecyclerView.Adapter<CardHolder> {
        @Override
        public void onViewDetachedFromWindow(CardHolder holder) {
        }

        @Override
        public void onViewRecycled(CardHolder holder) {
            super.onViewRecycled(holder);
        }

        @Override
        public void onBindViewHolder(CardHolder holder, int position) {
            holder.setData(position);
        }

        @Override
        public CardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CardHolder();
        }

        @Override
        public int getItemCount() {
            // Two pages give 18 cells for the 15 labels; the three extra cells on the last page
            // are hidden in setData.
            return 2;
        }
    }

    private class CardHolder extends RecyclerView.ViewHolder {
        public CardHolder() {
            super(LayoutInflater.from(getActivity()).inflate(R.layout.hw_layout_9s,null));
            // The layout was inflated with no parent, so its own layout parameters are dropped;
            // this makes the card fill the pager page.
            itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        }

        public void setData(final int index) {
            // Cell i sits in row layout i/3 of the card, column i%3, and shows entry index*9+i. On
            // page 1, i=5 gives row 1, column 2 and entry 14, the last label; i=6 gives entry 15,
            // past the end, so that cell is made invisible and the grid keeps its spacing.
            for(int i=0;i<9;i++){
                LinearLayout ll=(LinearLayout)((ViewGroup)itemView).getChildAt(i/3);
                TextView tv=(TextView)ll.getChildAt(i%3);
                int pos=index*9+i;
                if (pos<pics.length){
                    tv.setVisibility(View.VISIBLE);
                    tv.setText(items[pos]);
                    tv.setCompoundDrawablesWithIntrinsicBounds(null,getResources().getDrawable(pics[pos]),null,null);
                    tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            TextView tv=(TextView)v;
                            String text=tv.getText().toString();
                            // Tapping a picked label unpicks it; an unpicked one is added only
                            // while fewer than three are picked, otherwise a toast is shown and
                            // nothing changes.
                            if (selectItem.contains(text)){
                                selectItem.remove(text);
                                v.setSelected(false);
                            }else {
                                if (selectItem.size()<3){
                                    selectItem.add(text);
                                    v.setSelected(true);
                                }else{
                                    Toast.makeText(getActivity(),"请选择最符合的3个选项",Toast.LENGTH_SHORT).show();
                                }
                            }
                            // Re-evaluated after each tap so the button follows the list, dropping
                            // back to disabled when the last pick is removed.
                            if (selectItem.size()>0){
                                right.setBackgroundResource(R.drawable.hw_round_b);
                                right.setClickable(true);
                            }else{
                                right.setBackgroundResource(R.drawable.hw_round_bw);
                                right.setClickable(false);
                            }
                        }
                    });
                    // A holder may be rebound, so the selected state is reset from selectItem on
                    // every bind rather than carried over from an earlier position.
                    tv.setSelected(selectItem.contains(items[pos]));
                }else{
                    tv.setVisibility(View.INVISIBLE);
                }
            }
        }
    }
}
