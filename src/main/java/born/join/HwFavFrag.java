/*
 * Shows fifteen interest labels as two swipeable pages of a 3x3 grid, lets the user pick up to
 * three of them, and reports the picks as a comma-joined string. The picks live in selectItem. The
 * grid's click handlers change it, and it decides both each cell's selected look and whether the
 * right-hand button is clickable. Taps on the back, left and right buttons are passed on to
 * mListener by view id, and getSelect reads the picks back out. The two-dot indicator in radios
 * follows the page the carousel lands on.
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

public class HwFavFrag extends Hwd_EventFrag implements View.OnClickListener {

    private View right;
    private LinearLayout radios;
    private DiscreteRecyclerView discreteRecyclerView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hw_fg_fav, null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        view.findViewById(R.id.h_f_back).setOnClickListener(this);
        view.findViewById(R.id.h_f_left).setOnClickListener(this);
        right = view.findViewById(R.id.h_f_right);
        right.setOnClickListener(this);

        // selectItem outlives the view, so a rebuilt view starts with the right button enabled if
        // picks were kept. With no picks the button is greyed and not clickable, the same rule the
        // cell handler applies after each tap.
        if (selectItem.size() > 0) {
            right.setBackgroundResource(R.drawable.hw_round_b);
            right.setClickable(true);
        } else {
            right.setBackgroundResource(R.drawable.hw_round_bw);
            right.setClickable(false);
        }

        radios = view.findViewById(R.id.h_r_bl);
        discreteRecyclerView = view.findViewById(R.id.h_f_rv);
        discreteRecyclerView.setOrientation(DSVOrientation.HORIZONTAL);
        discreteRecyclerView.setItemTransitionTimeMillis(150);
        discreteRecyclerView.setAdapter(new HomeAdapter());
        discreteRecyclerView.addOnItemChangedListener(new DiscreteRecyclerView.OnItemChangedListener<RecyclerView.ViewHolder>() {
            @Override
            public void onCurrentItemChanged(@Nullable RecyclerView.ViewHolder viewHolder, int adapterPosition) {
                // Only children 0 and 1 are touched because the adapter always has two pages; a
                // third page would need another indicator child here.
                radios.getChildAt(0).setSelected(adapterPosition == 0);
                radios.getChildAt(1).setSelected(1 == adapterPosition);
            }
        });
    }

    /**
     * items and pics are parallel: the label at an index goes with the selector drawable at the
     * same index, and the labels themselves are the values stored in selectItem.
     */
    private String[] items = {"音乐", "游戏", "摄影", "健身", "艺术", "二次元", "穿搭", "树洞", "萌宠", "美食", "旅行", "科技", "阅读", "段子", "美妆"};
    private int[] pics = {R.drawable.hw_selector_fav_00, R.drawable.hw_selector_fav_01, R.drawable.hw_selector_fav_02,
            R.drawable.hw_selector_fav_03, R.drawable.hw_selector_fav_04, R.drawable.hw_selector_fav_05,
            R.drawable.hw_selector_fav_06, R.drawable.hw_selector_fav_07, R.drawable.hw_selector_fav_08,
            R.drawable.hw_selector_fav_09, R.drawable.hw_selector_fav_10, R.drawable.hw_selector_fav_11,
            R.drawable.hw_selector_fav_12, R.drawable.hw_selector_fav_13, R.drawable.hw_selector_fav_14};

    /**
     * Picked labels in tap order, never more than three; shared by initView, the grid cells and
     * getSelect.
     */
    private ArrayList<String> selectItem = new ArrayList<String>();

    @Override
    public void onClick(View v) {
        // Each button is forwarded only as its view id; the handler behind mListener decides what
        // back, left and right do.
        mListener.sendEmptyMessage(v.getId());
    }

    public String getSelect() {
        StringBuilder builder = new StringBuilder();
        // Walks items rather than selectItem, so the result follows grid order, not tap order:
        // picking the fourth label and then the second gives the second, then the fourth. Every
        // pick gets a leading comma, and substring(1) drops the first one, so no picks give an
        // empty string.
        for (String item : items) {
            if (selectItem.contains(item)) {
                builder.append(",");
                builder.append(item);
            }
        }
        if (builder.length() > 0) {
            return builder.substring(1);
        }
        return "";
    }

    private class HomeAdapter extends RecyclerView.Adapter<CardHolder> {
        @Override
        public void onViewRecycled(CardHolder holder) {
            super.onViewRecycled(holder);
        }

        @Override
        public void onViewDetachedFromWindow(CardHolder holder) {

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
            // Two pages of nine cells give 18 slots for the 15 labels; setData hides the last
            // three.
            return 2;
        }
    }

    private class CardHolder extends RecyclerView.ViewHolder {

        public CardHolder() {
            super(LayoutInflater.from(getActivity()).inflate(R.layout.hw_layout_9s, null));
            itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        public void setData(int position) {
            // each page shows a 3x3 grid of items
            for (int i = 0; i < 9; i++) {
                // Cell i sits in row i / 3 and column i % 3 of the inflated layout, so i = 5 is
                // row 1, column 2. On page 1 that cell gets index 1 * 9 + 5 = 14, the last label.
                TextView textView = (TextView) ((LinearLayout) ((ViewGroup) itemView).getChildAt(i / 3)).getChildAt(i % 3);
                int index = position * 9 + i;
                // Indices 15 to 17 on page 1 have no label. INVISIBLE rather than GONE keeps the
                // grid spacing.
                if (index < pics.length) {
                    textView.setVisibility(View.VISIBLE);
                    textView.setText(items[index]);
                    textView.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(pics[index]), null, null);
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The cell's text is the label itself, so it serves as the key into
                            // selectItem.
                            String str = ((TextView) v).getText().toString();
                            if (selectItem.contains(str)) {
                                selectItem.remove(str);
                                v.setSelected(false);
                            } else {
                                // A fourth pick is refused with a toast, and the cell stays
                                // unselected.
                                if (selectItem.size() < 3) {
                                    selectItem.add(str);
                                    v.setSelected(true);
                                } else {
                                    Toast.makeText(getActivity(), "请选择最符合的3个选项", Toast.LENGTH_SHORT).show();
                                }
                            }
                            if (selectItem.size() > 0) {
                                right.setBackgroundResource(R.drawable.hw_round_b);
                                right.setClickable(true);
                            } else {
                                right.setBackgroundResource(R.drawable.hw_round_bw);
                                right.setClickable(false);
                            }
                        }
                    });
                    // Holders are reused across binds, so the selected state is reset from
                    // selectItem each time rather than kept by the view.
                    textView.setSelected(selectItem.contains(items[index]));
                } else {
                    textView.setVisibility(View.INVISIBLE);
                }
            }
        }
    }
}
