/*
 * Settings screen that turns taps on its rows into events for the hosting code, keeps two on/off
 * switches in shared preferences, and runs account removal. initView points every row at this
 * fragment's onClick, which dispatches on the view id, and most rows only pass a FragEvents flag
 * to sendEvent. mInfo, the current user read from mUserModel in onCreateView, supplies the id that
 * account removal checks and posts, and setPhone writes into it. Account removal runs in order:
 * showEdit asks for the id, unRegist posts it when it matches, and a logout event follows after a
 * delay.
 */
package frags.home;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.jiangteng.fjtljy.R;

import frags.base.Hwd_EventFrag;

import java.util.HashMap;
import java.util.Random;

import libs.entitys.FragEvents;
import libs.entitys.entity.Hwg_UserEntity;
import libs.entitys.struct.Hwg_BaseResult;
import libs.nwork.Hwj_HttpUtils;
import libs.nwork.Hwj_ResultCallback;
import libs.utils.Hwj_AbSharedUtil;

public class Hwe_SettingFrag extends Hwd_EventFrag {

    /**
     * Assigned in onCreateView, so setPhone and the account-removal path need the view to have
     * been created first.
     */
    private Hwg_UserEntity mInfo;
    private View btnNoti,btnSound;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.hw_fg_set,null);
        initView(view,"设置");
        mInfo=mUserModel.getUserInfo();
        return view;
    }

    @Override
    protected void initView(View view,String title){
        super.initView(view,title);
        view.findViewById(R.id.ll_set_notice).setOnClickListener(this);
        view.findViewById(R.id.ll_set_feedback).setOnClickListener(this);
        view.findViewById(R.id.ll_set_duty).setOnClickListener(this);
        view.findViewById(R.id.ll_set_info).setOnClickListener(this);
        view.findViewById(R.id.ll_set_about).setOnClickListener(this);
        view.findViewById(R.id.ll_set_server).setOnClickListener(this);
        view.findViewById(R.id.ll_set_clear).setOnClickListener(this);
        view.findViewById(R.id.ll_set_sound).setOnClickListener(this);
        view.findViewById(R.id.ll_set_active).setOnClickListener(this);
        view.findViewById(R.id.ll_set_rule).setOnClickListener(this);
        view.findViewById(R.id.ll_set_security).setOnClickListener(this);
        view.findViewById(R.id.tv_set_logout).setOnClickListener(this);
        view.findViewById(R.id.ll_set_unreg).setOnClickListener(this);
        btnNoti =view.findViewById(R.id.iv_set_notice);
        // A missing key reads as true, so both switches start on; the selected state of the icon
        // stands for on.
        btnNoti.setSelected(Hwj_AbSharedUtil.getBoolean(getActivity(),"SetNotice",true));
        btnSound =view.findViewById(R.id.iv_set_sound);
        btnSound.setSelected(Hwj_AbSharedUtil.getBoolean(getActivity(),"SetSound",true));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_set_logout:
                sendEvent(FragEvents.Action_Logout);
                break;
            case R.id.ll_set_notice:
                // The state is flipped first and then the new value is stored, so the saved
                // preference always matches the icon.
                btnNoti.setSelected(!btnNoti.isSelected());
                Hwj_AbSharedUtil.putBoolean(getActivity(),"SetNotice",btnNoti.isSelected());
                break;
            case R.id.ll_set_sound:
                btnSound.setSelected(!btnSound.isSelected());
                Hwj_AbSharedUtil.putBoolean(getActivity(),"SetSound",btnSound.isSelected());
                break;
            case R.id.ll_set_clear:
                showLoading("清除缓存");
                // The delay is (10 + 0, 1 or 2) times 1100 ms, so the loading view stays for
                // 11000, 12100 or 13200 ms.
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The runnable may fire after the fragment has left its activity;
                        // getActivity is then null and the UI calls are skipped.
                        if(getActivity() != null){
                            stopLoading();
                            Toast.makeText(getActivity(),"缓存清理完毕",Toast.LENGTH_SHORT).show();
                        }
                    }
                },(10 + (new Random().nextInt(3))) * 1100);
                break;
            case R.id.ll_set_feedback:
                sendEvent(FragEvents.Flag_Feedback);
                break;
            case R.id.ll_set_rule:
                sendEvent(FragEvents.Flag_Rule);
                break;
            case R.id.ll_set_info:
                sendEvent(FragEvents.Flag_Set);
                break;
            case R.id.ll_set_about:
                sendEvent(FragEvents.Flag_About);
                break;
            case R.id.ll_set_server:
                sendEvent(FragEvents.Flag_Online);
                break;
            case R.id.ll_set_active:
                sendEvent(FragEvents.Flag_Active);
                break;
            case R.id.ll_set_security:
                sendEvent(FragEvents.Flag_SECURITY);
                break;
            case R.id.ll_set_duty:
                sendEvent(FragEvents.Flag_Duty);
                break;
            case R.id.ll_set_unreg:
                showEdit();
                break;
        }
    }

    public void setPhone(String phone){
        mInfo.setPhone(phone);
    }


    /**
     * The typed text must equal the user's id before anything is sent; cancelling just closes the
     * dialog.
     */
    private void showEdit(){
        View editView = LayoutInflater.from(getActivity()).inflate(R.layout.hw_dg_check,null);
        final EditText etDialog = (EditText) editView.findViewById(R.id.et_dialog);
        new AlertDialog.Builder(getActivity()).setView(editView).setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // TextUtils.equals compares characters, so the Editable can be matched against the
                // String id; if either side is null the result is false unless both are, so an
                // empty field never matches a missing id.
                if(TextUtils.equals(etDialog.getText(),mInfo.getId())){
                    unRegist();
                }else{
                    Toast.makeText(getActivity(),"ID信息输入错误",Toast.LENGTH_SHORT).show();
                }
            }
        }).setNegativeButton("放弃",null).create().show();
    }

    
    /**
     * Posts the id to the destroy endpoint; on success the stored LoginAccount is set to an empty
     * string and Action_Logout is sent 1500 ms later, while a failure only shows a toast and
     * leaves the account and the screen as they were.
     */
    private void unRegist(){
        HashMap<String ,String> maps = new HashMap<String, String>();
        maps.put("id",mInfo.getId());
        Hwj_HttpUtils.post("https://project.example/api/v1/user/destroy", new Hwj_ResultCallback<Hwg_BaseResult>() {
            @Override
            public void onSuccess(Hwg_BaseResult ret) {
                Toast.makeText(getActivity(),"已成功注销",Toast.LENGTH_SHORT).show();
                Hwj_AbSharedUtil.putString(getActivity(),"LoginAccount","");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendEvent(FragEvents.Action_Logout);
                    }
                },1500);
            }

            @Override
            public void onFailure(Exception e) {
                Toast.makeText(getActivity(),"网络错误，请重试",Toast.LENGTH_SHORT).show();
            }
        },maps);
    }
}
