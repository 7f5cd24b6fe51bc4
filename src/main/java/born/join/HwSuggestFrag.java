/*
 * Shows a looping 3D cover-flow of up to fifteen profile cards and opens a chat with the card the
 * user last landed on. initData chooses cacheList from the user model's cache by gender. For a
 * nonzero gender it also records the ids it moved to the front under the "NotiList" preference
 * key. initView then builds the carousel over that list, so the two must run in that order. The
 * carousel's selection callback keeps mCurrent up to date, and the chat button reads it before
 * closing the activity.
 */
package born.join;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jiangteng.fjtljy.R;

import frags.base.Hwd_EventFrag;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import libs.entitys.entity.Hwg_CacheData;
import libs.entitys.entity.Hwg_InfoEntity;
import libs.model.Hwh_UserModel;
import libs.utils.Hwj_AbSharedUtil;

import reviews.coverflow.CoverFlowLayoutManger;
import reviews.coverflow.Hwf_RecyclerCoverFlow;
import reviews.emotion.DisplayUtils;

import widget.views.RoundImageView;

public class HwSuggestFrag extends Hwd_EventFrag {

    /**
     * Only a starting value: initView replaces it with the screen width before any card is
     * created, and CardHolder sizes cards from it.
     */
    private int width = 300;
    private List<Hwg_InfoEntity> cacheList;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hw_fg_suggest, null);
        initData();
        initView(view);
        return view;
    }

    private void initData() {
        mUserModel = Hwh_UserModel.getInstance();
        Hwg_CacheData data = mUserModel.getCache(getActivity());
        // Gender 0 shows the getMl list as is. Any other gender builds the list from getCacheList,
        // then puts up to three entries from getWl in front.
        if (mUserModel.getGender() == 0) {
            if (data != null) {
                cacheList = data.getMl();
            }
        } else {
            StringBuilder builder = new StringBuilder();
            cacheList = mUserModel.getCacheList();
            if (cacheList == null) {
                cacheList = new ArrayList<>();
            }
            if (data != null) {
                List<Hwg_InfoEntity> list = data.getWl();
                if (list != null) {
                    // move up to three entries from the cached list to the front
                    int start = new Random().nextInt(5);
                    for (int i = 0; i < 3 && list.size() > 0; i++) {
                        // Each removal shrinks list and each insertion goes to index 0, so the
                        // last entry moved ends up first. With two entries and start 4, index 4 %
                        // 2 = 0 is taken, then 5 % 1 = 0, and the loop stops on the empty list.
                        Hwg_InfoEntity entity = list.remove((start + i) % (list.size()));
                        cacheList.add(0, entity);
                        builder.append(",");
                        builder.append(entity.getId());
                    }
                    // A size of exactly 3 means getCacheList gave nothing and cacheList holds only
                    // the moved entries; the carousel then shows what remains in getWl instead.
                    if (cacheList.size() == 3) {
                        cacheList = list;
                    }
                }
            }
            // The moved ids are stored comma-joined, without the leading comma, and an empty value
            // is written when nothing moved. HwAdviceFrag seeds this key only when it is empty.
            Hwj_AbSharedUtil.putString(getActivity(), "NotiList", builder.length() > 0 ? builder.substring(1) : "");
        }
    }

    private int mCurrent = 0;

    private void initView(View view) {
        view.findViewById(R.id.h_f_chat).setOnClickListener(this);

        Hwf_RecyclerCoverFlow coverFlow = view.findViewById(R.id.h_f_cl);
        // Must come before setAdapter, since each CardHolder reads width when it is built.
        width = DisplayUtils.getScreenWidthPixels(getActivity());
        coverFlow.set3DItem(true);
        coverFlow.setLoop();
        coverFlow.setGreyItem(true);
        coverFlow.setAlphaItem(true);
        coverFlow.setAdapter(new HomeAdapter());
        coverFlow.setOnItemSelectedListener(new CoverFlowLayoutManger.OnSelected() {
            @Override
            public void onItemSelected(int position) {
                // Until the first callback mCurrent stays 0, so the chat button uses the first
                // card.
                mCurrent = position;
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.h_f_chat) {
            // mCurrent is a valid index into cacheList; it is 0 until a card is selected. Without a
            // card there is no chat to open, and the activity still finishes.
            if (cacheList != null && cacheList.size() > mCurrent) {
                Hwg_InfoEntity entity = cacheList.get(mCurrent);
                actUtil.openChatAct(entity.getId(), entity.getName(), entity.getPortrait(), false);
            }
            getActivity().finish();
        }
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
            // At most 15 cards even when cacheList is longer; a null list shows none.
            if (cacheList == null) {
                return 0;
            } else if (cacheList.size() > 15) {
                return 15;
            } else {
                return cacheList.size();
            }
        }
    }

    private class CardHolder extends RecyclerView.ViewHolder {

        private RoundImageView image;
        private TextView name;

        public CardHolder() {
            super(LayoutInflater.from(getActivity()).inflate(R.layout.hw_layout_sugs, null));
            image = itemView.findViewById(R.id.h_s_image);
            name = itemView.findViewById(R.id.h_s_name);
            // Cards are two thirds of the screen width wide and three quarters of it tall: a
            // 1080-pixel screen gives 720 by 810.
            itemView.setLayoutParams(new ViewGroup.LayoutParams(width * 2 / 3, width * 3 / 4));
        }

        public void setData(int position) {
            Hwg_InfoEntity entity = cacheList.get(position);
            name.setText(entity.getName());
            // An empty age or an age of "0" is left off; otherwise it follows the name after two
            // spaces.
            if (!TextUtils.isEmpty(entity.getAge()) && !TextUtils.equals(entity.getAge(), "0")) {
                name.append("  " + entity.getAge());
            }
            loadImage(entity.getPortrait(), R.drawable.hw_ic_head, 0, image);
        }
    }
}
