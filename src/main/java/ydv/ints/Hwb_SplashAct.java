/*
 * Drives app start-up: it waits for acceptance of the user agreements, checks network and server
 * state, restores or logs in the saved user, then opens the main, login or update screen. Almost
 * every step is a message to mHandler, so the order is a chain of codes: 11 network check, 20 user
 * restore, 2 login-or-update, 21 update, 0 main screen. Codes 1, 3, 4, 5 and 10 are never sent
 * within this class; the rule and refuse dialogs are handed mHandler. Shared state lives in the
 * Hwh_UserModel singleton and in the stored RuleMark consent flag.
 */
package ydv.ints;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jiangteng.fjtljy.R;
import com.umeng.analytics.AnalyticsConfig;

import dialog.Hwl_RefuseDialog;
import dialog.Hwl_RuleDialog;

import io.rong.imlib.common.NetUtils;

import java.util.HashMap;

import libs.entitys.struct.Hwg_FirstResult;
import libs.entitys.struct.Hwg_LoginResult;
import libs.entitys.struct.Hwg_PushResult;
import libs.entitys.struct.Hwh_ServerResult;
import libs.model.Hwh_UserModel;
import libs.nwork.Hwj_HttpUtils;
import libs.nwork.Hwj_PicManager;
import libs.nwork.Hwj_ResultCallback;
import libs.utils.Hwj_AbSharedUtil;

import sers.Hwe_NotiSer;
import sers.Hwe_UpSer;
import sers.Hwf_ActUtil;
import sers.MyHwe_App;

public class Hwb_SplashAct extends FragmentActivity {

    protected Hwf_ActUtil actUtil;
    private Hwh_UserModel mModel;
    private TextView tAgree;

    /**
     * Created on the main thread by field initialization, so every message below runs on the UI
     * thread and may touch views and start activities.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Intent intent = actUtil.getMainAct();
                    intent.putExtra("type", true);
                    // Clearing the task leaves the main screen as the only activity, so pressing
                    // back there does not return to this splash.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                    break;
                case 1:
                // Agreement just accepted: record it, run the same init a returning user gets,
                // then fall straight into the network check without the 800 ms delay used in
                // onCreate.
                case 3:
                    tAgree.setSelected(true);
                    Hwj_AbSharedUtil.putBoolean(Hwb_SplashAct.this, "RuleMark", true);
                    init();
                    // falls through to the network check
                case 11:
                    if (!NetUtils.isNetWorkAvailable(Hwb_SplashAct.this)) {
                        Toast.makeText(Hwb_SplashAct.this, "网络不可用，请稍后重试！", Toast.LENGTH_SHORT).show();
                        finish();
                    } else if (mModel.severAvailable()) {
                        mHandler.sendEmptyMessage(20);
                    } else {
                        getServerStatus();
                    }
                    break;
                case 20:
                    // Checked again because getServerStatus sends 20 even on failure; if the
                    // server is still unavailable the app simply closes.
                    if (mModel.severAvailable()) {
                        Hwj_PicManager.getInstance().updateToken(Hwb_SplashAct.this);
                        String userPwd = Hwj_AbSharedUtil.getString(Hwb_SplashAct.this, "InfoPwd");
                        String userId = Hwj_AbSharedUtil.getString(Hwb_SplashAct.this, "Self_UserID");
                        // Fallback order: cached local user info continues with a 1000 ms delay;
                        // else a stored user id is logged in again, with a fixed password literal
                        // when no password is stored; else message 2 leads to the login screen or
                        // an update.
                        if (mModel.getLocalUserInfo(Hwb_SplashAct.this)) {
                            initSucess(1000);
                        } else if (!TextUtils.isEmpty(userId)) {
                            if (TextUtils.isEmpty(userPwd)) {
                                login(userId, "YOUR_DEFAULT_PASSWORD");
                            } else {
                                login(userId, userPwd);
                            }
                        } else {
                            sendEmptyMessage(2);
                        }
                    } else {
                        finish();
                    }
                    break;
                case 21:
                    // A true result only shows a toast; otherwise the update component is started
                    // through startActivity, and the splash closes in both cases.
                    if (mModel.upIn(Hwb_SplashAct.this)) {
                        Toast.makeText(Hwb_SplashAct.this, "请卸载此版本，使用新版吧，点击按钮一键新版", Toast.LENGTH_SHORT).show();
                    } else {
                        startActivity(new Intent(Hwb_SplashAct.this, Hwe_UpSer.class));
                    }
                    finish();
                    break;
                case 2:
                    // A pending update takes priority over the login screen.
                    if (mModel.needUp()) {
                        mHandler.sendEmptyMessage(21);
                    } else {
                        startActivity(actUtil.getLoginAct());
                        finish();
                    }
                    break;
                case 5:
                    finish();
                    break;
                case 10:
                    new Hwl_RefuseDialog(Hwb_SplashAct.this, mHandler).show();
                    break;
                case 4:
                    // Opens the privacy page (extra 18, the same value as the privacy link) and
                    // shows the rule dialog again over it.
                    startActivity(actUtil.getSetAct().putExtra("RuleMark", 18));
                    new Hwl_RuleDialog(Hwb_SplashAct.this, mHandler).show();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hw_act_splash);
        actUtil = new Hwf_ActUtil(this);
        tAgree = findViewById(R.id.bn_sp_rule);
        mModel = Hwh_UserModel.getInstance();
        makeRule();
        // A returning user who already agreed runs init now and the network check 800 ms later;
        // otherwise the flow waits on the rule dialog, which is given mHandler.
        boolean isAgree = Hwj_AbSharedUtil.getBoolean(this, "RuleMark", false);
        if (isAgree) {
            mHandler.sendEmptyMessageDelayed(11, 800);
            init();
        } else {
            new Hwl_RuleDialog(this, mHandler).show();
        }
    }

    /**
     * Runs only after consent, from onCreate or message 1/3; notification channels need API 26, so
     * older devices skip them.
     */
    private void init() {
        ((MyHwe_App) getApplication()).init();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
        }
        Hwe_NotiSer.notiMsg(this, "Action_Config");
    }

    private void login(String userName, String userPwd) {
        HashMap params = new HashMap<>();
        params.put("name", userName);
        params.put("password", userPwd);
        params.put("channel", getMc());
        // Joins three values with colons: on API 28, for example, it is the app version, then
        // :28:, then the device maker.
        params.put("version", getV() + ":" + Build.VERSION.SDK_INT + ":" + Build.MANUFACTURER);
        params.put("package", getApplicationInfo().packageName);
        params.put("province", Hwj_AbSharedUtil.getString(this, "province"));
        params.put("real_city", Hwj_AbSharedUtil.getString(this, "city"));
        Hwj_HttpUtils.post("https://api.service.example/api/v1/user/login", new Hwj_ResultCallback<Hwg_LoginResult>() {
            @Override
            public void onSuccess(Hwg_LoginResult response) {
                // Success stores the user in the model and continues with a shorter 500 ms delay;
                // a rejected login shows the server's error and falls back to message 2; a network
                // failure closes the app.
                if (response.isRequestOk()) {
                    mModel.setUserInfo(Hwb_SplashAct.this, response.getInfo());
                    mModel.setInfoReady(true);
                    initSucess(500);
                } else {
                    Toast.makeText(Hwb_SplashAct.this, response.getErr(), Toast.LENGTH_SHORT).show();
                    mHandler.sendEmptyMessage(2);
                }
            }

            @Override
            public void onFailure(Exception exception) {
                Toast.makeText(Hwb_SplashAct.this, "网络异常，请重试！", Toast.LENGTH_SHORT).show();
                finish();
            }
        }, params);
    }

    /**
     * The config and home data are only requested here, not awaited, so the main screen may open
     * before their responses fill the model; a pending update sends 21 at once instead.
     */
    private void initSucess(int delay) {
        getPushConfig();
        if (!mModel.needUp()) {
            mHandler.sendEmptyMessageDelayed(0, delay);
        } else {
            mHandler.sendEmptyMessage(21);
        }
    }

    private void getPushConfig() {
        String url = String.format("https://api.service.example/api/v1/other/push/config?channel=%s&version=%s", getMc(), getV());
        Hwj_HttpUtils.get(url, new Hwj_ResultCallback<Hwg_PushResult>() {
            @Override
            public void onSuccess(Hwg_PushResult response) {
                if (response.isRequestOk()) {
                    mModel.setPushStatus(response);
                }
            }
        });
        // Failures of the two home requests are ignored, leaving the model's lists as they were.
        String fUrl = String.format("https://api.service.example/api/v1/home/index?channel=%s&version=%s", getMc(), getV());
        Hwj_HttpUtils.get(fUrl, new Hwj_ResultCallback<Hwg_FirstResult>() {
            @Override
            public void onSuccess(Hwg_FirstResult response) {
                if (mHandler != null && response.isRequestOk()) {
                    mModel.setCacheList(response.getList());
                }
            }

            @Override
            public void onFailure(Exception exception) {

            }
        });
        String ad = "https://api.service.example/api/v1/home/u/recommend";
        Hwj_HttpUtils.get(ad, new Hwj_ResultCallback<Hwg_FirstResult>() {
            @Override
            public void onSuccess(Hwg_FirstResult response) {
                if (mHandler != null && response.isRequestOk()) {
                    mModel.setAdList(response.getList());
                }
            }

            @Override
            public void onFailure(Exception exception) {

            }
        });
    }

    private void getServerStatus() {
        String url = "https://api.service.example/api/v1/other/addition/info?channel=" + getMc();
        Hwj_HttpUtils.get(url, new Hwj_ResultCallback<Hwh_ServerResult>() {
            @Override
            public void onSuccess(Hwh_ServerResult response) {
                if (response.isRequestOk()) {
                    mModel.setServerStatus(response);
                }
                mHandler.sendEmptyMessage(20);
            }

            @Override
            public void onFailure(Exception exception) {
                mHandler.sendEmptyMessage(20);
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void createNotificationChannel() {
        // Two high-importance channels with ids channel_p and c_msg; creating a channel whose id
        // already exists does not add a duplicate, so running this on every start is allowed.
        String id = "channel_p";
        CharSequence name = "消息发布";
        int importance = NotificationManager.IMPORTANCE_HIGH;
        NotificationChannel channel = new NotificationChannel(id, name, importance);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(channel);
        id = "c_msg";
        name = "消息通知";
        channel = new NotificationChannel(id, name, importance);
        manager.createNotificationChannel(channel);
    }

    /**
     * Distribution channel as reported by the Umeng analytics configuration; it is sent with login
     * and with each config request.
     */
    public String getMc() {
        return AnalyticsConfig.getChannel(this);
    }

    public String getV() {
        return ((MyHwe_App) getApplication()).getVersion();
    }

    private void makeRule() {
        // The view shows the stored consent; tapping it flips both its selected state and the
        // stored RuleMark flag.
        boolean isAgree = Hwj_AbSharedUtil.getBoolean(this, "RuleMark", false);
        tAgree.setSelected(isAgree);
        tAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isAgree = Hwj_AbSharedUtil.getBoolean(Hwb_SplashAct.this, "RuleMark", false);
                Hwj_AbSharedUtil.putBoolean(Hwb_SplashAct.this, "RuleMark", !isAgree);
                v.setSelected(!isAgree);
            }
        });
        SpannableStringBuilder builder = new SpannableStringBuilder("登陆注册即表示同意《用户服务协议》《用户隐私协议》");
        ClickableSpan serSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = actUtil.getSetAct();
                intent.putExtra("RuleMark", 17);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(Color.parseColor("#F2DF1A"));
            }
        };
        ClickableSpan priSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = actUtil.getSetAct();
                intent.putExtra("RuleMark", 18);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(Color.parseColor("#F2DF1A"));
            }
        };
        // Offsets count characters of the text above: each bracketed agreement title is 8
        // characters, so 9 to 17 covers the service agreement (extra 17) and 17 to 25, the end of
        // the text, the privacy agreement (extra 18).
        builder.setSpan(serSpan, 9, 17, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        builder.setSpan(priSpan, 17, 25, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        tAgree.setText(builder);
        // Without LinkMovementMethod the spans would be coloured but would not respond to taps.
        tAgree.setMovementMethod(LinkMovementMethod.getInstance());
        tAgree.setFocusable(false);
    }

    private class IpResult {
        int ret;
        String country;
        String province;
        String city;
    }

    private void getIpAdr() {
    }
}
