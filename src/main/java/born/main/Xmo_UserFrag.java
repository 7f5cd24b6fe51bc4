/*
 * Shows the profile of the user held in the shared user model. onCreateView inflates the layout,
 * takes the model and wires the views. Each onResume then either draws the cached info or, when
 * the model says it is not ready, fetches it over HTTP first. The fetch callback stores the result
 * in the model, marks it ready and redraws, so later resumes skip the network. Every click on a
 * wired view is passed on to mListener by its view id, and the receiver does the handling.
 */
package born.main;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jiangteng.fjtljy.R;

import frags.base.Hwd_EventFrag;

import libs.entitys.entity.Hwg_UserEntity;
import libs.entitys.struct.Hwg_LoginResult;
import libs.model.Hwh_UserModel;
import libs.nwork.Hwj_HttpUtils;
import libs.nwork.Hwj_ResultCallback;

import reviews.widget.CircleImageView;

public class Xmo_UserFrag extends Hwd_EventFrag implements View.OnClickListener {
    private TextView mName, mId,mInterest;
    /**
     * mRecentsView, mTopicsView and mLollipopView each hold a TextView as child 0, and their
     * counts are written there as text.
     */
    private LinearLayout mFav,mStatSlot0,mStatSlot1,mRecentsView,mTopicsView,mLollipopView;
    private CircleImageView mAvatar;
    private View mVip;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hw_fg_user, null);
        // The model must be set before initView, because initView reads isPushOpen from it.
        mUserModel = Hwh_UserModel.getInstance();
        initView(view);
        return  view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The ready flag stays false until a fetch succeeds, so a failed or rejected fetch is
        // tried again on the next resume.
        if(!mUserModel.isInfoReady()){
            getUserInfo();
        }else{
            refreshInfo();
        }
    }
    public void getUserInfo() {
        // The uid from the model is appended as the last path segment of the request.
        String url = "https://app.example/api/v1/user/info/" + mUserModel.getUid();
        Hwj_HttpUtils.get(url, new Hwj_ResultCallback<Hwg_LoginResult>() {
            @Override
            public void onSuccess(Hwg_LoginResult response) {
                // An answer that comes after the screen was left has no view to draw into.
                if (getView() == null) return;
                // When the request is not ok, nothing is stored and the screen keeps what it
                // already shows.
                if (response.isRequestOk()) {
                    mUserModel.setUserInfo(getActivity(), response.getInfo());
                    // The flag is set before refreshInfo, so the next onResume draws from the
                    // model instead of fetching again.
                    mUserModel.setInfoReady(true);
                    refreshInfo();
                }
            }
        });
    }

    private void initView(View view) {
        mAvatar = (CircleImageView) view.findViewById(R.id.h_u_av);
        mAvatar.setOnClickListener(this);
        mName = (TextView) view.findViewById(R.id.h_u_name);
        mId = (TextView) view.findViewById(R.id.h_u_id);
        mVip = view.findViewById(R.id.h_u_vip);
        mFav = (LinearLayout) view.findViewById(R.id.h_u_fav);
        mInterest = (TextView) view.findViewById(R.id.h_u_interest);
        //子控件 统计信息
        mStatSlot0 = (LinearLayout) view.findViewById(R.id.h_u_m0);
        mStatSlot1 = (LinearLayout) view.findViewById(R.id.h_u_m1);
        mRecentsView = (LinearLayout)view.findViewById(R.id.h_u_m2);
        mTopicsView = (LinearLayout)view.findViewById(R.id.h_u_m3);
        mLollipopView = (LinearLayout)view.findViewById(R.id.h_u_m4);
        view.findViewById(R.id.h_u_auth).setOnClickListener(this);
        view.findViewById(R.id.h_u_safe).setOnClickListener(this);
        view.findViewById(R.id.h_u_recent).setOnClickListener(this);
        view.findViewById(R.id.h_u_set).setOnClickListener(this);
        view.findViewById(R.id.h_u_server).setOnClickListener(this);
        // The pay entry is made visible and clickable only when push is open; otherwise it keeps
        // the visibility given in the layout.
        if(mUserModel.isPushOpen()){
            view.findViewById(R.id.h_u_pay).setVisibility(View.VISIBLE);
            view.findViewById(R.id.h_u_pay).setOnClickListener(this);
        }
        view.findViewById(R.id.h_u_edit).setOnClickListener(this);
    }
    /**
     * Writes the count as text into the first child of the recents block, e.g. size 5 shows "5";
     * initView must have run first.
     */
    public void setRecents(int size){
        ((TextView)mRecentsView.getChildAt(0)).setText(size+"");
    }
    /**
     * Copies the model's user entity into the views. getView() must be non-null here, which holds
     * on resume and after the callback's check.
     */
    public void refreshInfo() {
        Hwg_UserEntity entity = mUserModel.getUserInfo();
        loadImage(entity.getPortrait(), R.drawable.hw_ic_head, 300, mAvatar);
        mName.setText(entity.getName());
        mId.setText("ID:" + entity.getId());
        // With push closed, the lollipop block and the h_u_l4 view are both hidden, and the block
        // gets no click listener.
        if(mUserModel.isPushOpen()){
            mLollipopView.setOnClickListener(this);
            ((TextView)mLollipopView.getChildAt(0)).setText(mUserModel.getLollipop()+"");
        }else{
            mLollipopView.setVisibility(View.GONE);
            getView().findViewById(R.id.h_u_l4).setVisibility(View.GONE);
        }
        mTopicsView.setOnClickListener(this);
        ((TextView)mTopicsView.getChildAt(0)).setText(entity.getTopic_num()+"");
        mRecentsView.setOnClickListener(this);
        if(TextUtils.isEmpty(entity.getInsterest())){
            mInterest.setVisibility(View.GONE);
        }else{
            mInterest.setVisibility(View.VISIBLE);
            mInterest.setText(entity.getInsterest());
        }
        // INVISIBLE keeps the badge's space in the layout, unlike the GONE used for the other
        // rows.
        if(mUserModel.isVip()){
            mVip.setVisibility(View.VISIBLE);
        }else{
            mVip.setVisibility(View.INVISIBLE);
        }
        // An empty favors string hides the whole row.
        if(TextUtils.isEmpty(entity.getFavors())){
            mFav.setVisibility(View.GONE);
        }else{
            mFav.setVisibility(View.VISIBLE);
            String[] fav = entity.getFavors().split(",");
            // Favors are split on commas and fill the row's children in order. For example, "a,b"
            // with three children shows two tags and hides the third; favors beyond the child
            // count are not shown.
            for(int i=0;i < mFav.getChildCount(); i++){
                if(i<fav.length){
                    mFav.getChildAt(i).setVisibility(View.VISIBLE);
                    ((TextView)mFav.getChildAt(i)).setText(fav[i]);
                }else{
                    mFav.getChildAt(i).setVisibility(View.GONE);
                }
            }
        }
    }

    public ImageView getAvatar(){
        return mAvatar;
    }

    @Override
    public void onClick(View view) {
        // The clicked view's id becomes the message code, so the receiver tells the buttons apart
        // by id alone.
        mListener.sendEmptyMessage(view.getId());
    }
}
