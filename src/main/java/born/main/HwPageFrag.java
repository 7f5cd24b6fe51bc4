/*
 * Shows one user's profile: name, interests, an age and height line, an avatar and a two-column
 * staggered album. The page counts as the viewer's own when the user's id equals the signed-in
 * uid; then the main button edits the profile instead of opening a chat, and the report entry is
 * hidden. Album pictures arrive through setPhoto, and each is preloaded with Glide to learn its
 * height-to-width ratio. The grid is redrawn once every picture has a ratio, and each cell is
 * sized by it. Only the first picture is always clear; the others are blurred and gated behind
 * membership or verification unless the user model allows them. onCreateView calls refreshData,
 * which reads userData, so setData must be called before the view is created.
 */
package born.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.jiangteng.fjtljy.R;

import dialog.Hwl_GuideDialog;

import frags.base.Hwd_EventFrag;

import java.util.HashMap;
import java.util.List;

import libs.entitys.entity.Hwg_UserEntity;
import libs.model.Hwh_UserModel;

import reviews.widget.CircleImageView;

public class HwPageFrag extends Hwd_EventFrag {

    private CircleImageView avatar;
    private TextView name, interest, des;
    private LinearLayout favs;
    private RecyclerView recyclerView;
    private TextView click, report;
    private View listNull;

    private Hwg_UserEntity userData;
    /**
     * hasdata turns true once photos arrive or the page is the viewer's own, and it keeps onStart
     * from showing the loading message.
     */
    private boolean ownpage, hasdata;           //页面属性，是否有数据
    private Hwl_GuideDialog authDialog;

    /**
     * Height-to-width ratio for each picture index, filled by the Glide callbacks and read when a
     * cell is sized.
     */
    private HashMap<Integer, Float> mapScale = new HashMap<>();
    private List<String> picList;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hw_fg_page, null);
        initView(view);
        refreshData();
        return view;
    }

    private void initView(View view){
        avatar = (CircleImageView) view.findViewById(R.id.h_p_avatar);
        name = (TextView) view.findViewById(R.id.h_p_name);
        interest = (TextView) view.findViewById(R.id.h_p_interest);
        des = (TextView) view.findViewById(R.id.h_p_des);
        listNull = view.findViewById(R.id.h_p_null);

        recyclerView = (RecyclerView) view.findViewById(R.id.h_p_list);
        // Two vertical columns; GAP_HANDLING_NONE keeps items in the span they were laid out in
        // instead of shifting them to close gaps.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setAdapter(new ListAdapter());

        favs = (LinearLayout) view.findViewById(R.id.h_p_fav);

        click = (TextView) view.findViewById(R.id.h_p_click);
        click.setOnClickListener(this);

        view.findViewById(R.id.h_p_back).setOnClickListener(this);

        report = (TextView) view.findViewById(R.id.h_p_report);

        // Assigned here because refreshData, which onCreateView runs next, reads it.
        mUserModel = Hwh_UserModel.getInstance();
    }

    /**
     * 页面数据填充
     */
    public void setData(Hwg_UserEntity data){
        userData = data;
        // Before the view exists only the entity is kept, and onCreateView fills the views from it
        // later.
        if (name != null)
            refreshData();
    }

    private void refreshData(){
        name.setText(userData.getName());
        interest.setText(userData.getInsterest());

        StringBuilder desInfo = new StringBuilder();
        // Example: age "25" and height 170 give "25   170cm"; age "0" and height 0 leave the text
        // empty, so the line is hidden.
        if (!TextUtils.equals(userData.getAge(), "0")){
            desInfo.append(userData.getAge());
            desInfo.append("   ");
        }
        if (userData.getHeight() > 0){
            desInfo.append(userData.getHeight());desInfo.append("cm");
        }
        if (desInfo.length() > 0){
            des.setVisibility(View.VISIBLE);
            des.setText(desInfo);
        }else {
            des.setVisibility(View.GONE);
        }

        loadImage(userData.getPortrait(), R.drawable.hw_ic_head, 300, avatar);

        // The own page waits for no album, so hasdata is set and the report link is hidden rather
        // than wired.
        ownpage = TextUtils.equals(userData.getId(), mUserModel.getUid());
        if (ownpage){
            click.setText("编辑资料");
            report.setVisibility(View.INVISIBLE);
            hasdata = true;
        }else {
            click.setText("开始聊天");
            report.setOnClickListener(this);
        }
    }

    /**
     * 设置相册
     */
    public void setPhoto(List<String> list){
        stopLoading();
        hasdata = true;
        // A null or empty list shows the placeholder and leaves picList as it was; only the own
        // page lets that placeholder open the album.
        if (list != null && list.size() != 0){
            listNull.setVisibility(View.INVISIBLE);
            picList = list;
            setImageScale();
        }else {
            listNull.setVisibility(View.VISIBLE);
            if (ownpage)
                listNull.setOnClickListener(this);
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        // onStart runs after onCreateView, so a page whose photos have not arrived shows the
        // loading message; the own page also rereads the user from the model so edits made
        // elsewhere appear.
        if (!hasdata)
            showLoading("用户数据加载中…");
        if (ownpage){
            userData = mUserModel.getUserInfo();
            refreshData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Keeps beVipStatus in step with isPicShow and redraws the grid when it changes, so the
        // blurred pictures and their tap rule switch at once.
        if (beVipStatus != mUserModel.isPicShow()){
            beVipStatus = mUserModel.isPicShow();
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.h_p_back:
                getActivity().finish();
                break;
            case R.id.h_p_report:
                Intent recentAct = actUtil.getRecentAct();
                // The viewed user's id is passed along as "rId".
                recentAct.putExtra("rId", userData.getId());
                getActivity().startActivity(recentAct);
                break;
            case R.id.h_p_click:
                if (ownpage){
                    Intent intent = actUtil.getSetAct();
                    intent.putExtra("InfoEdit", 1);
                    getActivity().startActivity(intent);
                }else {                 //开启聊天
                    actUtil.openChatAct(userData.getId(), userData.getName(), userData.getPortrait(), true);
                }
                break;
            // Only reachable when setPhoto wired the placeholder, which it does only on the own
            // page.
            case R.id.h_p_null:
                actUtil.openAlbumAct();
        }
    }

    //关系、缓存计算图片比例，让recyclerView显示图片
    private void setImageScale(){
        for (int i = 0;i < picList.size();i ++){
            // Copied into a final so each callback writes the ratio for its own picture.
            final int index = i;
            Glide.with(getActivity()).load(picList.get(i))
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .listener(new RequestListener<String, GlideDrawable>() {

                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            // A picture that fails to load counts as square, the size its cell has
                            // without a ratio.
                            mapScale.put(index, 1f);
                            // A failed picture still counts toward the total, so one failure does
                            // not stop the grid from being redrawn.
                            if (mapScale.size() == picList.size())
                                recyclerView.getAdapter().notifyDataSetChanged();
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            float h = resource.getIntrinsicHeight();
                            float w = resource.getIntrinsicWidth();
                            // Example: a picture 600 wide and 900 high gives 1.5.
                            float scale = h / w;
                            mapScale.put(index, scale);

                            // The grid is notified only when every picture has a ratio.
                            if (mapScale.size() == picList.size())  //缓存是否加载完成
                                recyclerView.getAdapter().notifyDataSetChanged();
                            // Returning true tells Glide the listener handled the result, so the
                            // result is not passed on to the preload target.
                            return true;
                        }
                    }).preload();
        }
    }


    /**
     * Each cell is inflated without a parent, which drops its root layout params, so setData sets
     * them on every bind.
     */
    private class CardHolder extends RecyclerView.ViewHolder{
        private ImageView photo;

        public CardHolder() {
            super(LayoutInflater.from(getActivity()).inflate(R.layout.hw_layout_pic, null));
            photo = (ImageView) itemView.findViewById(R.id.h_p_photo);
        }

        public void setData(final int position){
            // The first picture always loads clearly; the others depend on isPicShow.
            if (position == 0)
                loadImage(picList.get(position), R.drawable.hw_bg_default_photo, 0, photo);
            else {
                if (mUserModel.isPicShow())
                    loadImage(picList.get(position), R.drawable.hw_bg_default_photo, 0, photo);
                else
                    loadBlurImage(picList.get(position), R.drawable.hw_bg_default_photo, 0, photo);
            }

            photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tap checks beVipStatus, the value onResume last synced from isPicShow.
                    if (beVipStatus || position == 0)
                        actUtil.openPhotoAct(picList.get(position));
                     else {
                        // Users whose gender is 1 are offered membership; anyone else gets the
                        // guide dialog, which is made once and reused.
                        if (mUserModel.getGender() == 1){
                            new AlertDialog.Builder(getActivity())
                                    .setTitle("开通会员查看所有照片")
                                    .setPositiveButton("去开通", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            actUtil.openBuyAct(1, -1, "albumact");
                                        }
                                    })
                                    .setNegativeButton("舍不得", null).show();
                        }else {
                            if (authDialog == null)
                                authDialog = new Hwl_GuideDialog(getActivity());
                            authDialog.showMsg("完成认证任务无限制浏览用户动态！");
                        }
                    }
                }
            });
            // Example: a grid 1080 wide and a ratio of 1.5 make a 540 by 810 cell; without a ratio
            // the cell is 540 by 540.
            int width = recyclerView.getWidth();
            if (mapScale.containsKey(position)){
                itemView.setLayoutParams(new ViewGroup.LayoutParams(width / 2, (int) (width * mapScale.get(position) / 2f)));
            }else {
                width = width / 2;
                itemView.setLayoutParams(new ViewGroup.LayoutParams(width, width));
            }
        }
    }

    private class ListAdapter extends RecyclerView.Adapter<CardHolder>{

        @Override
        public void onBindViewHolder(CardHolder holder, int position) {
            holder.setData(position);
        }

        @Override
        public CardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CardHolder();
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
            // The grid stays empty until setPhoto supplies a list.
            return picList == null ? 0 : picList.size();
        }
    }
}
