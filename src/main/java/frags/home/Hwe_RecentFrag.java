/*
 * Shows the user's recent visitors, either as a four-column grid or as a teaser panel with one
 * large and five small avatars. initView picks the panel for non-VIP users with push open and the
 * grid otherwise. setList builds mList from the given list, a cached notification entry and a
 * stored earlier list. 300 ms later the handler redraws, choosing the grid for VIP users and the
 * panel for everyone else. Tapping a grid item opens that user's page, and the panel's buttons
 * lead to buying or to a task page, depending on gender.
 */
package frags.home;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jiangteng.fjtljy.R;

import frags.base.Hwd_EventFrag;

import java.util.ArrayList;
import java.util.List;

import libs.entitys.entity.Hwg_CacheData;
import libs.entitys.entity.Hwg_UserEntity;
import libs.model.Hwh_UserModel;
import libs.utils.Hwj_AbSharedUtil;

import reviews.widget.CircleImageView;

public class Hwe_RecentFrag extends Hwd_EventFrag {
    /**
     * Shared by the panel, the adapter and the stored copy. It may be null before setList runs,
     * which the adapter treats as an empty list.
     */
    private List<Hwg_UserEntity> mList;

    private RecyclerView rvList;
    /**
     * The teaser panel. Its child views are looked up only the first time setSv makes it visible.
     */
    private View sView;

    private CircleImageView cItem;
    private CircleImageView cItem0;
    private CircleImageView cItem1;
    private CircleImageView cItem2;
    private CircleImageView cItem3;
    private CircleImageView cItem4;
    private TextView tName;
    private TextView tDes;
    private TextView tNum;

    private ListAdapter listAdapter;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hw_fg_recent, null);
        initView(view, "最近来访");
        return view;
    }

    @Override
    protected void initView(View vi, String title) {
        super.initView(vi, title);
        rvList = (RecyclerView) vi.findViewById(R.id.rv_recent_list);
        sView = vi.findViewById(R.id.sv_recent_vip);
        if (!mUserModel.isVip() && mUserModel.isPushOpen()) {
            setSv();
        } else {
            setRvList();
        }
    }

    public void setList(List<Hwg_UserEntity> list) {
        // The text after the first comma of "NotiList" is used as the cache key. split with limit
        // 2 keeps any later commas in the key, so "a,b,c" gives the key "b,c".
        String noti = Hwj_AbSharedUtil.getString(getActivity(), "NotiList");
        if (list != null) {
            // The given list itself is kept and grown in place, not copied.
            mList = list;
        } else {
            mList = new ArrayList<>();
        }
        Hwg_CacheData cache = Hwh_UserModel.getInstance().getCache(getActivity());
        if (cache != null && !TextUtils.isEmpty(noti)) {
            String[] ins = noti.split(",", 2);
            Hwg_UserEntity entity = cache.getUserEntity(ins[1]);
            if (entity != null) {
                // The cached entry goes first, ahead of the visitors that were passed in.
                mList.add(0, entity);
            }
        }
        // Runs after the cached entry is added, so that entry counts toward the five entries kept
        // and is part of the stored JSON.
        updatetemp();
        // The delayed redraw needs the fragment to be attached. Otherwise mList is kept, and the
        // next initView draws from it.
        if (isAdded()) {
            mHandler.sendEmptyMessageDelayed(0, 300);
        }
    }

    private void setSv() {
        // Visibility works as the "views already bound" flag, so repeated calls only refresh the
        // contents. The grid is hidden at the same time.
        if (sView.getVisibility() != View.VISIBLE) {
            rvList.setVisibility(View.GONE);
            sView.setVisibility(View.VISIBLE);
            cItem = (CircleImageView) sView.findViewById(R.id.cv_recent_avatar);
            cItem.setBorderWidth(6);
            cItem.setBorderColor(Color.WHITE);
            cItem0 = (CircleImageView) sView.findViewById(R.id.civ_recent_0);
            cItem1 = (CircleImageView) sView.findViewById(R.id.civ_recent_1);
            cItem2 = (CircleImageView) sView.findViewById(R.id.civ_recent_2);
            cItem3 = (CircleImageView) sView.findViewById(R.id.civ_recent_3);
            cItem4 = (CircleImageView) sView.findViewById(R.id.civ_recent_4);
            tName = (TextView) sView.findViewById(R.id.tv_recent_name);
            tDes = (TextView) sView.findViewById(R.id.tv_recent_des);
            tNum = (TextView) sView.findViewById(R.id.tv_recent_num);
            TextView tShow = (TextView) sView.findViewById(R.id.tv_recent_show);
            TextView tBtn0 = (TextView) sView.findViewById(R.id.tv_recent_btn0);
            tBtn0.setOnClickListener(this);
            TextView tBtn1 = (TextView) sView.findViewById(R.id.tv_recent_btn1);
            tBtn1.setOnClickListener(this);
            ImageView iMore = (ImageView) sView.findViewById(R.id.iv_recent_more);
            // Gender 0 swaps the prompt, both button labels and the more image. Other values keep
            // the layout's texts.
            if (mUserModel.getGender() == 0) {
                tShow.setText("完成认证任务查看最近来访的男神");
                tBtn0.setText("立即认证");
                tBtn1.setText("立即认证");
                iMore.setImageResource(R.drawable.hw_msg_recent_2);
            }
        }
        // The panel needs at least six entries: index 0 fills the large avatar, name and
        // description, and indexes 1 to 5 fill the small avatars. With five or fewer entries the
        // panel keeps whatever it showed before.
        if (mList != null && mList.size() > 5) {
            Hwg_UserEntity entity = mList.get(0);
            loadImage(entity.getPortrait(), 0, 200, cItem);
            tName.setText(entity.getName());
            tDes.setText("");
            if (!TextUtils.isEmpty(entity.getAge())) {
                tDes.setText(entity.getAge() + "岁  ");
            }
            // A known height follows the age.
            if (entity.getHeight() > 0) {
                tDes.append(entity.getHeight() + "cm");
            }
            loadImage(mList.get(1).getPortrait(), 0, 200, cItem0);
            loadImage(mList.get(2).getPortrait(), 0, 200, cItem1);
            loadImage(mList.get(3).getPortrait(), 0, 200, cItem2);
            loadImage(mList.get(4).getPortrait(), 0, 200, cItem3);
            loadImage(mList.get(5).getPortrait(), 0, 200, cItem4);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_recent_btn0:
            case R.id.tv_recent_btn1:
                // Gender 1 opens the buy page with the fixed arguments 1, -1 and "recentact". Any
                // other gender opens the task activity.
                if (mUserModel.getGender() == 1) {
                    actUtil.openBuyAct(1, -1, "recentact");
                } else {
                    startActivity(actUtil.getTaskAct());
                }
                break;
        }
    }

    private void setRvList() {
        sView.setVisibility(View.GONE);
        rvList.setVisibility(View.VISIBLE);
        // The adapter, the four-column layout and the spacing decoration are set up only once.
        // Later calls only refresh the data.
        if (listAdapter == null) {
            listAdapter = new ListAdapter();
            rvList.setAdapter(listAdapter);
            rvList.setLayoutManager(new GridLayoutManager(getActivity(), 4));
            rvList.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    // Positions 0, 4, 8 and so on get a 3 dp left inset, and positions 0 to 3 get
                    // a 2 dp top inset. Every item gets 3 dp on the right and 2 dp at the bottom,
                    // so position 5 gets only those two.
                    if (parent.getChildAdapterPosition(view) % 4 == 0) {
                        outRect.left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
                                getResources().getDisplayMetrics());
                    }
                    if (parent.getChildAdapterPosition(view) < 4) {
                        outRect.top = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
                                getResources().getDisplayMetrics());
                    }
                    outRect.right = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
                            getResources().getDisplayMetrics());
                    outRect.bottom = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
                            getResources().getDisplayMetrics());
                }
            });
        }
        listAdapter.notifyDataSetChanged();
    }

    /**
     * If a cached list exists, the incoming list is cut to its first five entries and the cached
     * entries go in front. With 8 incoming and 3 cached, the result is 3 + 5 = 8. The cache keeps
     * the incoming list, so it does not take in its own entries again on each call.
     */
    private void updatetemp() {
        // temp is the stored list. fresh is the incoming list, serialised before any merge.
        String temp = Hwj_AbSharedUtil.getString(getActivity(), "RecentList");
        String fresh = new Gson().toJson(mList);
        if (!TextUtils.isEmpty(temp)) {
            List<Hwg_UserEntity> userEntityList = new Gson().fromJson(temp, new TypeToken<List<Hwg_UserEntity>>(){}.getType());
            if (userEntityList != null) {
                if (mList.size() > 5) {
                    // subList returns a view of the backing list, so the addAll below inserts into
                    // that backing list and grows mList with it.
                    mList = mList.subList(0, 5);
                }
                mList.addAll(0, userEntityList);
            }
        }
        // For non-VIP users the stored list is written only when none exists yet, so it then stays
        // as it was first saved. VIP users overwrite it on every call.
        if (Hwh_UserModel.getInstance().isVip() || TextUtils.isEmpty(temp)) {
            Hwj_AbSharedUtil.putString(getActivity(), "RecentList", fresh);
        }
    }

    /**
     * Only message 0 is handled. VIP status alone picks the view here, without the push check that
     * initView uses.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                if (mUserModel.isVip()) {
                    setRvList();
                } else {
                    setSv();
                }
            }
        }
    };

    private class ListAdapter extends RecyclerView.Adapter<ItemHolder> {
        @Override
        public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ItemHolder();
        }

        @Override
        public void onBindViewHolder(ItemHolder holder, int position) {
            holder.setData(mList.get(position));
        }

        @Override
        public int getItemCount() {
            // A null list shows an empty grid, so the adapter can exist before setList runs.
            if (mList != null) {
                return mList.size();
            } else {
                return 0;
            }
        }
    }

    private class ItemHolder extends RecyclerView.ViewHolder {
        private CircleImageView cAvatar;
        private TextView tName;
        private TextView tDes;

        public ItemHolder() {
            // The row is inflated without a parent and then wrapped as this holder's itemView.
            super(LayoutInflater.from(getActivity()).inflate(R.layout.hw_layout_recent, null));
            cAvatar = (CircleImageView) itemView.findViewById(R.id.cv_recent_avatar);
            cAvatar.setBorderWidth(6);
            cAvatar.setBorderColor(Color.WHITE);
            tName = (TextView) itemView.findViewById(R.id.tv_recent_name);
            tDes = (TextView) itemView.findViewById(R.id.tv_recent_des);
        }

        public void setData(final Hwg_UserEntity info) {
            // Falls back to the id when there is no name. As in the panel, a height follows the
            // age text.
            if (TextUtils.isEmpty(info.getName())) {
                tName.setText(info.getId());
            } else {
                tName.setText(info.getName());
            }
            tDes.setText("");
            if (!TextUtils.isEmpty(info.getAge())) {
                tDes.setText(info.getAge() + "岁  ");
            }
            if (info.getHeight() > 0) {
                tDes.append(info.getHeight() + "cm");
            }
            loadImage(info.getPortrait(), 0, 200, cAvatar);
            // Each bind sets a new listener bound to this entry, so a reused holder opens the user
            // it currently shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actUtil.openPageAct(info.getId(), info.getName(), info.getPortrait());
                }
            });
        }
    }
}
