/*
 * Shows the signed-in user's profile: avatar, name, ID, up to three pictures and a payment area.
 * On resume it fetches user info when the model is not ready yet, or else fills the views from the
 * model. refreshInfo fetches the picture list whenever photos is null, and getUserInfo clears
 * photos so that new info also reloads the pictures. Clicks on the menu entries are forwarded as
 * their view ids to mListener.
 */
package ydv.frags.home;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jiangteng.fjtljy.R;

import frags.base.Hwd_EventFrag;

import java.util.List;

import libs.entitys.entity.Hwg_UserEntity;
import libs.entitys.struct.Hwg_LoginResult;
import libs.entitys.struct.Hwg_PhotoResult;
import libs.model.Hwh_UserModel;
import libs.nwork.Hwj_HttpUtils;
import libs.nwork.Hwj_ResultCallback;

import reviews.widget.CircleImageView;

import widget.views.RoundImageView;

public class HwUserFrag extends Hwd_EventFrag implements View.OnClickListener {
    private CircleImageView mAvatar;
    private TextView mName, mAge, mId;
    /**
     * Three picture slots. getUserPics fills them in order and ignores any pictures beyond the
     * third.
     */
    private RoundImageView[] mPs = new RoundImageView[3];
    private View payLayout;


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hw_fg_user, null);
        mUserModel = Hwh_UserModel.getInstance();
        initView(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume loads the info over the network. Later resumes only redraw from the
        // model.
        if (!mUserModel.isInfoReady()) {
            getUserInfo();
        } else {
            refreshInfo();
        }
    }

    public void getUserInfo() {
        Hwj_HttpUtils.get("https://project.example/api/v1/user/info/" + mUserModel.getUid(), new Hwj_ResultCallback<Hwg_LoginResult>() {
            @Override
            public void onSuccess(Hwg_LoginResult result) {
                if (result.isRequestOk()) {
                    mUserModel.setUserInfo(getActivity(), result.getInfo());
                    mUserModel.setInfoReady(true);
                    // Cleared so the refreshInfo call below also fetches the picture list again.
                    photos = null;
                    refreshInfo();
                }
            }
        });
    }


    private void initView(View view) {
        mAvatar = (CircleImageView) view.findViewById(R.id.h_u_av);
        mName = (TextView) view.findViewById(R.id.h_u_name);
        mAge = (TextView) view.findViewById(R.id.h_u_age);
        mId = (TextView) view.findViewById(R.id.h_u_id);
        mPs[0] = (RoundImageView) view.findViewById(R.id.hw_user_p0);
        mPs[1] = (RoundImageView) view.findViewById(R.id.hw_user_p1);
        mPs[2] = (RoundImageView) view.findViewById(R.id.hw_user_p2);
        view.findViewById(R.id.h_u_social).setOnClickListener(this);
        view.findViewById(R.id.h_u_info).setOnClickListener(this);
        view.findViewById(R.id.h_u_auth).setOnClickListener(this);
        view.findViewById(R.id.h_u_set).setOnClickListener(this);
        view.findViewById(R.id.h_u_safe).setOnClickListener(this);
        view.findViewById(R.id.h_u_report).setOnClickListener(this);

        payLayout = view.findViewById(R.id.h_l_pay);
    }


    public void refreshInfo() {
        Hwg_UserEntity userInfo = mUserModel.getUserInfo();
        loadImage(userInfo.getPortrait(), R.drawable.hw_ic_head, 300, mAvatar);
        mName.setText(userInfo.getName());
        // The name and the first picture slot take their selected state from whether the gender is
        // 1.
        mName.setSelected(userInfo.getGender() == 1);

        mPs[0].setSelected(userInfo.getGender() == 1);
        mPs[0].setOnClickListener(this);

        mId.setText("ID:" + userInfo.getId());

        // A VIP level of 999 hides the payment area. Otherwise the area is shown and its gift and
        // VIP entries get this fragment's click listener.
        if (userInfo.getVip_level() == 999) {
            payLayout.setVisibility(View.GONE);
        } else {
            payLayout.setVisibility(View.VISIBLE);
            payLayout.findViewById(R.id.h_u_gift).setOnClickListener(this);
            payLayout.findViewById(R.id.h_u_vip).setOnClickListener(this);
        }
        // Only asked for while no answer is stored, so later resumes reuse the loaded pictures.
        if (photos == null) getUserPics();
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                default:
                    break;
            }
        }
    };

    private Hwg_PhotoResult photos;

    public void getUserPics() {
        Hwj_HttpUtils.get("https://project.example/api/v1/topic/user/list/" + mUserModel.getUid(),
                new Hwj_ResultCallback<Hwg_PhotoResult>() {
                    @Override
                    public void onSuccess(Hwg_PhotoResult result) {
                        // An answer that comes after the screen was left has no activity to load into.
                        if (getActivity() == null) return;
                        // The result is kept even when it holds no pictures, which stops further
                        // requests from refreshInfo.
                        photos = result;
                        List<String> pics = photos.getPhotos();
                        if (pics != null) {
                            for (int i = 0; i < pics.size() && i < mPs.length; i++) {
                                Glide.with(getActivity())
                                        .load(pics.get(i))
                                        .dontAnimate()
                                        .into(mPs[i]);
                                // Once at least one picture has loaded, the first slot stops
                                // taking clicks.
                                mPs[0].setClickable(false);
                            }
                        }

                    }

                    @Override
                    public void onFailure(Exception e) {

                    }
                });

    }

    public ImageView getAvatar() {
        return mAvatar;
    }


    @Override
    public void onClick(View view) {
        // Uses the clicked view's id as the message code, so the listener must handle each id
        // wired in initView and refreshInfo.
        mListener.sendEmptyMessage(view.getId());
    }

    public void setRecents(int size) {

    }
}
