/*
 * Fragment base that reports events to a host through a Handler, sets up the common title bar, and
 * provides back navigation, an animated show and a loading dialog. sendEvent, sendAction and
 * sendType turn a FragEvents flag into a Message with no payload, with a String obj, or with an
 * int arg1. Each does nothing while no Handler is set. initView must run on the root view before
 * saveShow or addShow, because they use the save TextView it finds.
 */
package frags.base;

import android.app.ProgressDialog;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.jiangteng.fjtljy.R;

import libs.entitys.FragEvents;
import libs.model.Hwh_UserModel;
import libs.nwork.Hwj_PicManager;

import reviews.widget.GetLocalImage;

/**
 * <功能描述>     事件
 */
public class Hwd_EventFrag extends Hwc_BaseFrag implements View.OnClickListener {

    protected Handler mListener;
    protected Hwh_UserModel mUserModel;
    protected GetLocalImage localImage;
    private AlertDialog editDialog;

    protected Hwj_PicManager mUpManager;
    private ProgressDialog mDialog;

    /**
     * Starts as true; initView replaces it with the user model's isPicShow value.
     */
    protected boolean beVipStatus=true;

    public void setListener(Handler listener) {
        this.mListener = listener;
    }

    protected void sendEvent(FragEvents e) {
        if (mListener != null) {
            mListener.sendEmptyMessage(e.getFlag());
        }
    }

    protected void sendAction(FragEvents e, String act) {
        if (mListener != null) {
            // The string travels as msg.obj, so the handler has to cast it back.
            mListener.obtainMessage(e.getFlag(), act).sendToTarget();
        }
    }

    protected void sendType(FragEvents e, int type) {
        if (mListener != null) {
            // type travels as arg1, and arg2 is always 0.
            mListener.obtainMessage(e.getFlag(), type, 0).sendToTarget();
        }
    }

    @Override
    public void onClick(View v) {

    }

    public void error(int code, String msg) {
    }


    /**
     * saveShow and addShow both send taps on the save view to this fragment's onClick, which is
     * empty here.
     */
    protected void saveShow() {
        tSave.setVisibility(View.VISIBLE);
        tSave.setOnClickListener(this);
        tSave.setCompoundDrawables(null, null, null, null);
    }

    protected void addShow() {
        tSave.setVisibility(View.VISIBLE);
        tSave.setOnClickListener(this);
        tSave.setText("");
    }

    private TextView tSave;

    //初始化view
    protected void initView(View v, String title) {
        // The user model is read even when v is null, so beVipStatus is set either way.
        mUserModel = Hwh_UserModel.getInstance();
        beVipStatus=mUserModel.isPicShow();
        if (v != null) {
            // setOnClickListener also makes the root clickable, so it takes taps that would
            // otherwise reach views underneath.
            v.setOnClickListener(null);
            //设置标题
            TextView tv = (TextView) v.findViewById(R.id.title_tv_0);
            tv.setText(title);
            tv.setCompoundDrawables(null, null, null, null);
            v.findViewById(R.id.iv_common_back).setVisibility(View.VISIBLE);
            v.findViewById(R.id.iv_common_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickBack();
                }
            });
            tSave = (TextView) v.findViewById(R.id.tv_title_save);
        }
    }

    protected void clickBack() {
        // With a back stack entry, pops it and swallows any exception from the pop; with none,
        // finishes the activity.
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            try {
                getFragmentManager().popBackStack();
            } catch (Exception e) {
            }

        } else {
            getActivity().finish();
        }
    }


    /**
     * 以动画方式显示本fragment并加入回退栈
     */
    public void show(FragmentManager mFm, int layId, String tag) {
        if (mFm == null) {
            return;
        }
        FragmentTransaction trs = mFm.beginTransaction();
        trs.setCustomAnimations(R.anim.hw_anim_in_right, R.anim.hw_anim_out_left, R.anim.hw_anim_in_left, R.anim.hw_anim_out_right);

        // A fragment that is already added is shown again; otherwise it is added to container
        // layId. Either way the transaction goes on the back stack under tag, so going back
        // reverses it with the exit animations.
        if (isAdded()) {
            trs.show(this);
        } else {
            trs.add(layId, this);
        }
        trs.addToBackStack(tag);
        trs.commit();
    }


    /**
     * 显示加载框
     */
    public void showLoading(String msg) {
        // The first call creates an indeterminate, cancelable dialog; later calls reuse it with
        // the new message.
        if (mDialog == null) {
            mDialog = ProgressDialog.show(getActivity(), null, msg, true, true);
        } else {
            mDialog.setMessage(msg);
            mDialog.show();
        }
    }

    /**
     * 关闭加载框
     */
    public void stopLoading() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /**
     * Returns false here; subclasses can override it.
     */
    public boolean onKeydown() {
        return false;

    }

}
