/*
 * Drives a verification-center screen with three image buttons (profile data, identity info,
 * photos) that move through completion steps. The user entity and real-name result arrive from
 * outside through setInfo and setRealInfo. refreshBtn and setRealInfo either attach this fragment
 * as click listener or swap in a finished image. onClick then turns taps into FragEvents flags via
 * sendEvent or short toasts, based on profile completeness and auth_status.
 */
package ydv.frags.auth;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.jiangteng.fjtljy.R;

import frags.base.Hwd_EventFrag;

import libs.entitys.FragEvents;
import libs.entitys.entity.Hwg_UserEntity;
import libs.entitys.struct.Hwg_RealResult;

public class Hwe_TaskFrag extends Hwd_EventFrag
{
    /**
     * A button only gets this fragment as its listener while its step is incomplete; otherwise
     * only its image changes.
     */
    private ImageView mIvData;
    private ImageView mIvInfo;
    private ImageView mIvPhoto;

    /**
     * Both stay null until set from outside; while null, the matching isDataLost or isAuthLost
     * check returns false.
     */
    private Hwg_UserEntity mInfo;
    private Hwg_RealResult.RealInfo mRealInfo;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hw_fg_auth, null);
        initView(view, "认证中心");
        return view;
    }

    @Override
    protected void initView(View view, String title) {
        super.initView(view, title);
        mIvData = view.findViewById(R.id.iv_btn_data);
        mIvInfo = view.findViewById(R.id.iv_btn_info);
        mIvPhoto = view.findViewById(R.id.iv_btn_photo);
        // Runs at view creation, so the data button reflects whatever mInfo held before the
        // fragment was shown.
        refreshBtn();

    }

    public void refreshBtn() {
        // View fields exist only after initView, so updates are skipped while the fragment is not
        // attached.
        if (isAdded()) {
            if (isDataLost()) mIvData.setOnClickListener(this);
            else mIvData.setImageResource(R.drawable.hw_btn_done);
        }
    }

    /**
     * 单击事件
     */
    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            case R.id.iv_btn_data:
                if(isDataLost()) sendEvent(FragEvents.Flag_Data);
                break;
            case R.id.iv_btn_info:
                // An auth_status of 1 matches no branch, so tapping info then does nothing.
                if(isDataLost()) Toast.makeText(getActivity(), "请先完善个人资料", Toast.LENGTH_SHORT).show();
                else if(mInfo.getAuth_status() == -1) sendEvent(FragEvents.Flag_Info);
                else if(mInfo.getAuth_status() == 0) Toast.makeText(getActivity(), "资料审核中", Toast.LENGTH_SHORT).show();
                break;
            case R.id.iv_btn_photo:
                if(isDataLost()) Toast.makeText(getActivity(), "请先完善个人资料", Toast.LENGTH_SHORT).show();
                else if(mInfo.getAuth_status() == 1) sendEvent(FragEvents.Flag_Photo);
                else if(mInfo.getAuth_status() == 0) Toast.makeText(getActivity(), "认证资料审核中", Toast.LENGTH_SHORT).show();
                else Toast.makeText(getActivity(), "请先完成信息认证", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    public void setInfo(Hwg_UserEntity entity) {
        mInfo = entity;
    }

    public void setRealInfo(Hwg_RealResult.RealInfo entity) {
        mRealInfo = entity;
        // When auth fields are complete this reads mInfo.getAuth_status(), so setInfo must have
        // been called before.
        if (isAdded()) {
            if(isAuthLost()) mIvInfo.setOnClickListener(this);
            else if (mInfo.getAuth_status() == 1) mIvInfo.setImageResource(R.drawable.hw_btn_upset);
            else mIvInfo.setImageResource(R.drawable.hw_btn_comfirm);

            // For example, photos first missing sets selected; a later call with all three present
            // shows hw_btn_up, but with no earlier incomplete call it shows hw_btn_ps.
            if (TextUtils.isEmpty(mRealInfo.getPhoto0()) || TextUtils.isEmpty(mRealInfo.getPhoto1()) || TextUtils.isEmpty(mRealInfo.getPhoto2()))
            {
                mIvPhoto.setOnClickListener(this);
                mIvPhoto.setSelected(true);
            }
            else
            {
                mIvPhoto.setClickable(false);
                if (mIvPhoto.isSelected()) mIvPhoto.setImageResource(R.drawable.hw_btn_up);
                else mIvPhoto.setImageResource(R.drawable.hw_btn_ps);
            }
        }
    }

    private boolean isDataLost() {
        // Any empty text field or a height of zero or less counts as incomplete.
        return mInfo != null && (TextUtils.isEmpty(mInfo.getPortrait()) || TextUtils.isEmpty(mInfo.getName())
                || TextUtils.isEmpty(mInfo.getInsterest()) || TextUtils.isEmpty(mInfo.getSalary())
                || TextUtils.isEmpty(mInfo.getWork()) || mInfo.getHeight() <= 0);
    }

    private boolean isAuthLost() {
        // True only when mRealInfo is set and real name, picture or age is empty.
        return mRealInfo != null && (TextUtils.isEmpty(mRealInfo.getRealName()) || TextUtils.isEmpty(mRealInfo.getPic())
                || TextUtils.isEmpty(mRealInfo.getAge()));
    }
}
