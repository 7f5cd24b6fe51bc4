/*
 * Account security screen holding two visibility switches, phone and WeChat, plus entries for
 * binding a phone, setting a password and editing the WeChat id. The switch states are fetched
 * with a GET when the view is built, flipped locally on tap and posted back in onPause only if a
 * tap happened. Phone binding and password setting are delegated to the host through sendEvent;
 * setting a password needs a bound phone, otherwise the user is sent to binding. A WeChat id
 * confirmed in the edit dialog is posted at once to the profile modify endpoint.
 */
package ydv.frags.auth;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.jiangteng.fjtljy.R;

import frags.base.Hwc_DialogFrag;

import java.util.HashMap;

import libs.entitys.FragEvents;
import libs.entitys.struct.Hwg_BaseResult;
import libs.entitys.struct.Hwh_ShowResult;
import libs.nwork.Hwj_HttpUtils;
import libs.nwork.Hwj_ResultCallback;

public class Hwe_SafeFrag extends Hwc_DialogFrag{

    /**
     * Each row's first child is selected when the flag is true and its second child when it is
     * false.
     */
    private LinearLayout llPhone;   //手机可见
    private LinearLayout llWeixin;  //微信可见

    private boolean showPhone = false;
    private boolean showWechat = false;

    private String bWeixin;
    private String bPhone;
    /**
     * Set by any switch tap and never cleared here, so every later pause posts the current flags
     * again.
     */
    private boolean bChange = false;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hw_fg_safe, null);
        initView(view, "账号安全");
        return view;
    }

    @Override
    protected void initView(View view, String title) {
        super.initView(view, title);
        view.findViewById(R.id.ll_set_phone).setOnClickListener(this);
        view.findViewById(R.id.ll_set_weixin).setOnClickListener(this);
        view.findViewById(R.id.ll_secrect_password).setOnClickListener(this);

        llPhone = (LinearLayout) view.findViewById(R.id.ll_secrect_phone);
        llPhone.setOnClickListener(this);
        llWeixin = (LinearLayout) view.findViewById(R.id.ll_secrect_weixin);
        llWeixin.setOnClickListener(this);

        // The fetch is asynchronous, so these calls first draw the default false states; the
        // handler redraws once the response arrives.
        getShowInfo();
        showPhone();
        showWeixin();

    }

    /**
     * Empty values are ignored, keeping earlier ones. bPhone decides whether a password can be
     * set.
     */
    public void setInfo(String weixin, String phone) {
        if(!TextUtils.isEmpty(weixin)) bWeixin = weixin;
        if(!TextUtils.isEmpty(phone)) bPhone = phone;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing without any toggle sends nothing.
        if(bChange) {
            saveShowInfo();
        }
    }

    /**
     * E.g. showPhone true selects child 0 and deselects child 1; false does the reverse.
     */
    private void showPhone() {
        llPhone.getChildAt(0).setSelected(showPhone);
        llPhone.getChildAt(1).setSelected(!showPhone);
    }

    private void showWeixin() {
        llWeixin.getChildAt(0).setSelected(showWechat);
        llWeixin.getChildAt(1).setSelected(!showWechat);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_set_phone:
                sendEvent(FragEvents.Flag_Bind);
                break;
            case R.id.ll_set_weixin:
                alertEdit();
                break;
            case R.id.ll_secrect_password:
                // With no bound phone the user is told to bind first and routed to the bind screen
                // instead.
                if(!TextUtils.isEmpty(bPhone)) {
                    sendEvent(FragEvents.Flag_Pwd);
                } else {
                    Toast.makeText(getActivity(), "设置密码，请先绑定您的手机号", Toast.LENGTH_SHORT).show();
                    sendEvent(FragEvents.Flag_Bind);
                }
                break;
            case R.id.ll_secrect_phone:
                // Only the local state and the drawing change; the server learns of it in onPause.
                showPhone = !showPhone;
                bChange = true;
                showPhone();
                break;
            case R.id.ll_secrect_weixin:
                showWechat = !showWechat;
                bChange = true;
                showWeixin();
                break;
        }
    }

    private void alertEdit() {
        // The dialog starts with the current WeChat id; confirming stores the entered text and
        // posts it right away.
        showEdit(bWeixin, "填写微信号", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                bWeixin = getEditContent();
                saveWechatInfo();
            }
        });
    }

    private void getShowInfo() {
        Hwj_HttpUtils.get("https://project.example/api/v1/user/show/status", new Hwj_ResultCallback<Hwh_ShowResult>() {
            @Override
            public void onSuccess(Hwh_ShowResult result) {
                if(result.isRequestOk()) {
                    showPhone = result.showPhone();
                    showWechat = result.showWechat();
                    // The redraw is posted with a 300 ms delay rather than done inside the
                    // callback. A failed request leaves the defaults shown.
                    if(mHandler!=null) mHandler.sendEmptyMessageDelayed(0, 300);
                }
            }
        });
    }

    private void saveShowInfo() {
        HashMap<String, String> map = new HashMap<>();
        // Flags go to the server as "1" for visible and "0" for hidden.
        map.put("phone_status", showPhone? "1" : "0");
        map.put("wechat_status", showWechat? "1" : "0");
        Hwj_HttpUtils.post("https://project.example/api/v1/user/show/status", new Hwj_ResultCallback<Hwh_ShowResult>() {
            @Override
            public void onSuccess(Hwh_ShowResult result) {
                // The back stack is popped only if the fragment is still visible when the reply
                // arrives.
                if(result.isRequestOk() && isVisible()) {
                    getFragmentManager().popBackStack();
                }
            }
        },map);
    }

    private void saveWechatInfo() {
        // An empty id is never sent, so clearing the field changes nothing on the server.
        if(!TextUtils.isEmpty(bWeixin)) {
            HashMap<String, String> map = new HashMap<>();
            map.put("wechat", bWeixin);
            Hwj_HttpUtils.post("https://project.example/api/v1/user/info/modify", new Hwj_ResultCallback<Hwg_BaseResult>() {
                @Override
                public void onSuccess(Hwg_BaseResult result) {
                    if (result.isRequestOk()) {
                        Toast.makeText(getActivity(), "设置成功", Toast.LENGTH_SHORT).show();
                        mUserModel.setInfoReady(false);
                    } else {
                        // On rejection the server's own error text is shown.
                        Toast.makeText(getActivity(), result.getErr(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Exception e) {
                    super.onFailure(e);
                }
            }, map);
        }
    }



    /**
     * Ignores msg.what; any message redraws both switches from the current flags.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            showPhone();
            showWeixin();
        }
    };
}
