/*
 * Shows a fixed leaderboard of twenty entries in a vertical RecyclerView; the back button finishes
 * the activity. Rows are built from three parallel arrays by position. The top three positions
 * show a medal image and the rest show their rank number. Each avatar is loaded through loadImage
 * from a URL that Hwj_PicManager.getPicUrl builds from the entry's key.
 */
package born.game;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jiangteng.fjtljy.R;

import frags.base.Hwd_EventFrag;

import libs.nwork.Hwj_PicManager;

import reviews.widget.CircleImageView;

public class HwRankFrag extends Hwd_EventFrag {
    /**
     * names, urls and values are read at the same index. The row count comes from names.length, so
     * the other two arrays must be at least as long.
     */
    String[] names = new String[]{"清风大魔王", "阳光", "会不涩", "坎坷人生", "荒野的大地", "蓝天", "小韩", "纯洁的男孩", "三彩人生", "香烟的味道", "海绵宝宝", "来得及说分手", "珍妮", "爱你至深",
            "剑锋", "醉酒成梦", "停顿的约定", "枕下的悲情", "胖次超人", "故人不复"};
    /**
     * Keys handed to Hwj_PicManager.getPicUrl to get each avatar's address.
     */
    String[] urls = new String[]{"1306407u15257762", "1082563u15257745", "1300257u15257756", "1082569u15257745", "2120367u15257779", "1613180u15263534", "2120361u15257779", "2120357u15257778",
            "2120353u15257778", "2090699u15257778", "2090691u15257777", "2090683u15257777", "1432603u15263513", "1800307u15257777", "1063413u15257714", "1640071u15257775",
            "1306427u15257773", "1306421u15257773", "1368309u15257774", "1640079u15257775"};
    /**
     * Kept in descending order, so the row order matches the highest value first.
     */
    int[] values = new int[]{1983, 1966, 1959, 1938, 1920, 1899, 1898, 1879, 1860, 1792, 1785, 1781, 1777, 1767, 1764, 1758, 1722, 1654, 1631, 1604};

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hw_fg_rank, null);
        view.findViewById(R.id.h_r_back).setOnClickListener(this);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.h_r_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), OrientationHelper.VERTICAL, false));
        recyclerView.setAdapter(new RecyclerView.Adapter() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // viewType is ignored; every row uses the same layout.
                return new CardHolder();
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((CardHolder) holder).setData(position);
            }

            @Override
            public int getItemCount() {
                return names.length;
            }
        });
        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.h_r_back:
                getActivity().finish();
                break;
        }
    }

    private class CardHolder extends RecyclerView.ViewHolder {
        private TextView title, name, value;
        private ImageView mark;
        private CircleImageView head;

        public CardHolder() {
            super(LayoutInflater.from(getActivity()).inflate(R.layout.hw_layout_rank, null));
            // The row was inflated without a parent, so its layout params are set here to make it
            // span the list's width.
            itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            mark = (ImageView) itemView.findViewById(R.id.h_r_mark);
            title = (TextView) itemView.findViewById(R.id.h_r_title);
            name = (TextView) itemView.findViewById(R.id.h_r_name);
            value = (TextView) itemView.findViewById(R.id.h_r_value);
            head = (CircleImageView) itemView.findViewById(R.id.h_r_head);
        }

        /**
         * Both title and mark visibility are set in every branch because a recycled holder that
         * showed a medal may next show a plain rank. Position 5, for example, hides the mark and
         * shows "6".
         */
        public void setData(int pos) {
            if (pos == 0) {
                title.setVisibility(View.GONE);
                mark.setVisibility(View.VISIBLE);
                mark.setImageResource(R.drawable.hw_ic_rank1);
            } else if (pos == 1) {
                title.setVisibility(View.GONE);
                mark.setVisibility(View.VISIBLE);
                mark.setImageResource(R.drawable.hw_ic_rank2);
            } else if (pos == 2) {
                title.setVisibility(View.GONE);
                mark.setVisibility(View.VISIBLE);
                mark.setImageResource(R.drawable.hw_ic_rank3);
            } else {
                title.setVisibility(View.VISIBLE);
                mark.setVisibility(View.GONE);
                title.setText((pos + 1) + "");
            }
            name.setText(names[pos]);
            value.setText("能力值：" + values[pos]);
            // hw_ic_head is shown while the avatar loads and when it cannot be loaded.
            loadImage(Hwj_PicManager.getPicUrl(urls[pos]), R.drawable.hw_ic_head, 0, head);
        }
    }
}
