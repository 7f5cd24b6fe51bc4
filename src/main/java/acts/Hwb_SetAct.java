package acts;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.jiangteng.fjtljy.R;

import java.util.HashMap;

import born.main.HwPageFrag;
import frags.base.Hwd_EventFrag;
import frags.home.Hwc_AboutFrag;
import frags.home.Hwc_DataFrag;
import frags.home.Hwc_TextFrag;
import frags.home.Hwd_FeedbackFrag;
import frags.home.Hwe_PhotoFrag;
import frags.home.Hwe_RecentFrag;
import frags.home.Hwe_ReportFrag;
import frags.home.Hwe_SettingFrag;
import frags.info.Hwc_AlbumFrag;
import frags.info.Hwd_ImageScanFrag;
import libs.entitys.ConstentValue;
import libs.entitys.FragEvents;
import libs.entitys.entity.Hwg_UserEntity;
import libs.entitys.struct.Hwg_BaseResult;
import libs.entitys.struct.Hwg_GuideResult;
import libs.entitys.struct.Hwg_LoginResult;
import libs.entitys.struct.Hwg_PhotoResult;
import libs.entitys.struct.Hwg_RealResult;
import libs.model.Hwh_MessageModel;
import libs.model.Hwh_UserModel;
import libs.nwork.Hwj_HttpUtils;
import libs.nwork.Hwj_PicManager;
import libs.nwork.Hwj_ResultCallback;
import libs.nwork.RequestConfig;
import libs.utils.Hwj_AbSharedUtil;
import ydv.frags.acc.HwPwdFrag;
import ydv.frags.auth.Hwd_InfoFrag;
import ydv.frags.auth.Hwe_SafeFrag;
import ydv.frags.auth.Hwe_TaskFrag;
import ydv.ints.Hwb_CheckPermissionsAct;

/**
 * <功能描述>     设置与资料页
 * The int extra "page" (a FragEvents flag) picks the screen: Flag_Task verification, Flag_Msg visitors
 * (the report with "rId"), Flag_Data another user's page, Flag_Album, Flag_Scan and Flag_Safe.
 * Without it: RuleMark 17/18, FeeGuide, InfoEdit, else the settings.
 */
public class Hwb_SetAct extends Hwb_CheckPermissionsAct {

    /**
     * Read once here; only refreshAuth replaces it.
     */
    private Hwg_UserEntity user;
    private Hwe_SafeFrag safe;
    private Hwe_TaskFrag task;
    /**
     * Null until getReal succeeds; Flag_Info and Flag_Photo pass whatever is there.
     */
    private Hwg_RealResult.RealInfo real;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // HwPwdFrag sends its raw view id with {phone, code, label}
            if (msg.what == R.id.h_r_enter) {
                bindPhone((String[]) msg.obj);
                return;
            }
            switch (FragEvents.setValue(msg.what)) {
                case Flag_Feedback:
                    show(new Hwd_FeedbackFrag());
                    break;
                case Flag_About:
                    show(new Hwc_AboutFrag());
                    break;
                case Flag_Set:
                // Both open the profile editor on the current user.
                case Flag_Data:
                    show(getData());
                    break;
                case Flag_SECURITY:
                    show(getSafe());
                    break;
                case Flag_Online:
                    actUtil.openChatAct(ConstentValue.UidService, "在线客服 - 咨询投诉", Hwj_PicManager.getPicUrl("p63016313w"), false);
                    break;
                case Flag_Rule:
                    show(new Hwc_TextFrag().setText(R.string.hw_text_rule, R.string.hw_text_rule_b));
                    break;
                case Flag_Duty:
                    show(new Hwc_TextFrag().setText(R.string.hw_text_duty, R.string.hw_text_duty_b));
                    break;
                case Flag_Active:
                    show(new Hwc_TextFrag().setText(R.string.hw_text_active, R.string.hw_text_active_b));
                    break;
                case Flag_Bind:
                    show(new HwPwdFrag());
                    break;
                case Flag_Pwd:
                    changePwd();
                    break;
                case Flag_Info:
                    Hwd_InfoFrag info = new Hwd_InfoFrag();
                    info.setInfo(user);
                    info.setRealInfo(real);
                    show(info);
                    break;
                case Flag_Photo:
                    Hwe_PhotoFrag photo = new Hwe_PhotoFrag();
                    photo.setRealInfo(real);
                    show(photo);
                    break;
                case Action_Data:
                    // the profile editor opened on its own leaves after its save
                    if (task != null) task.refreshBtn();
                    else if (getIntent().hasExtra(ConstentValue.InfoEdit)) finish();
                    break;
                case Action_Info:
                    refreshAuth();
                    break;
                case Action_Logout:
                    Hwh_UserModel.getInstance().logOut(Hwb_SetAct.this);
                    Hwh_MessageModel.getInstance().logout();
                    // Clearing the task keeps Back from reaching screens of the old account.
                    startActivity(actUtil.getLoginAct().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        user = Hwh_UserModel.getInstance().getUserInfo();
        // Checked in order: RuleMark 17 or 18, then FeeGuide, then InfoEdit, then "page"; the
        // first match wins.
        int rule = in.getIntExtra(ConstentValue.RuleMark, 0);
        if (rule == 17) {
            root(new Hwc_TextFrag().setText(R.string.hw_text_rule, R.string.hw_text_rule_b));
        } else if (rule == 18) {
            root(new Hwc_TextFrag().setText(R.string.hw_text_privacy, R.string.hw_text_privacy_b));
        } else if (in.hasExtra(ConstentValue.FeeGuide)) {
            root(new Hwc_TextFrag().setText(R.string.hw_text_fee, R.string.hw_text_fee_b));
        } else if (in.hasExtra(ConstentValue.InfoEdit)) {
            root(getData());
        } else if (!in.hasExtra("page")) {
            root(new Hwe_SettingFrag());
        } else {
            // The default 0 is never used, since the extra was just found.
            openPage(FragEvents.setValue(in.getIntExtra("page", 0)), in);
        }
    }

    private void openPage(FragEvents page, Intent in) {
        switch (page) {
            case Flag_Task:
                task = new Hwe_TaskFrag();
                task.setInfo(user);
                root(task);
                // Called after task is set, since the callback writes into it.
                getReal();
                break;
            case Flag_Msg:
                // With "rId" present, even empty, the report screen opens with that id preset;
                // without it, the recent list.
                if (in.hasExtra("rId")) {
                    Hwe_ReportFrag report = new Hwe_ReportFrag();
                    report.setDefaultId(in.getStringExtra("rId"));
                    root(report);
                } else {
                    final Hwe_RecentFrag recent = new Hwe_RecentFrag();
                    root(recent);
                    // user/recommend is the only list of users the server gives
                    Hwj_HttpUtils.get(RequestConfig.Url_Guide_G, new Hwj_ResultCallback<Hwg_GuideResult>() {
                        @Override
                        public void onSuccess(Hwg_GuideResult result) {
                            if (result.isRequestOk()) recent.setList(result.getList());
                        }
                    });
                }
                break;
            case Flag_Data:
                String uid = in.getStringExtra("uid");
                Hwg_UserEntity entity = new Hwg_UserEntity();
                entity.setId(uid);
                entity.setName(in.getStringExtra("name"));
                entity.setPortrait(in.getStringExtra("portrait"));
                // Starts at "0" so the page has a value until the info request replaces the whole
                // entity.
                entity.setAge("0");
                final HwPageFrag pageFrag = new HwPageFrag();
                pageFrag.setData(entity);
                root(pageFrag);
                Hwj_HttpUtils.get(RequestConfig.Url_Info_G + uid, new Hwj_ResultCallback<Hwg_LoginResult>() {
                    @Override
                    public void onSuccess(Hwg_LoginResult result) {
                        if (result.isRequestOk()) pageFrag.setData(result.getInfo());
                    }
                });
                Hwj_HttpUtils.get(RequestConfig.Url_Photos_G + uid, new Hwj_ResultCallback<Hwg_PhotoResult>() {
                    @Override
                    public void onSuccess(Hwg_PhotoResult result) {
                        // Set without checking isRequestOk.
                        pageFrag.setPhoto(result.getPhotos());
                    }
                });
                break;
            case Flag_Album:
                final Hwc_AlbumFrag album = new Hwc_AlbumFrag();
                // Shown first with no photos, then refilled with the same id when the list
                // arrives.
                album.setData(null, user.getId());
                root(album);
                Hwj_HttpUtils.get(RequestConfig.Url_Photos_G + user.getId(), new Hwj_ResultCallback<Hwg_PhotoResult>() {
                    @Override
                    public void onSuccess(Hwg_PhotoResult result) {
                        album.setData(result.getPhotos(), user.getId());
                    }
                });
                break;
            case Flag_Scan:
                Hwd_ImageScanFrag scan = new Hwd_ImageScanFrag();
                scan.setImageUrl(in.getStringExtra("url"));
                root(scan);
                break;
            case Flag_Safe:
                root(getSafe());
                break;
        }
    }

    private void root(Hwd_EventFrag frag) {
        frag.setListener(mHandler);
        showRoot(frag);
    }

    private void show(Hwd_EventFrag frag) {
        frag.setListener(mHandler);
        frag.show(getSupportFragmentManager(), android.R.id.content, null);
    }

    private Hwc_DataFrag getData() {
        Hwc_DataFrag data = new Hwc_DataFrag();
        data.setInfo(user);
        return data;
    }

    private Hwe_SafeFrag getSafe() {
        // Rebuilt on every call, so bindPhone updates the latest safety screen.
        safe = new Hwe_SafeFrag();
        safe.setInfo(user.getWechat(), user.getPhone());
        return safe;
    }

    private void getReal() {
        Hwj_HttpUtils.get(RequestConfig.Url_Real_B, new Hwj_ResultCallback<Hwg_RealResult>() {
            @Override
            public void onSuccess(Hwg_RealResult result) {
                if (result.isRequestOk()) {
                    real = result.getRealInfo();
                    // task must be set; getReal is called only from the Flag_Task page and from
                    // refreshAuth.
                    task.setRealInfo(real);
                }
            }
        });
    }

    /**
     * A verification step changes auth_status on the server: the user, then the real info again.
     */
    private void refreshAuth() {
        Hwj_HttpUtils.get(RequestConfig.Url_Info_G + user.getId(), new Hwj_ResultCallback<Hwg_LoginResult>() {
            @Override
            public void onSuccess(Hwg_LoginResult result) {
                if (result.isRequestOk()) {
                    user = result.getInfo();
                    // Also stored in the user model so other screens see the new auth state.
                    Hwh_UserModel.getInstance().setUserInfo(Hwb_SetAct.this, user);
                    task.setInfo(user);
                    getReal();
                }
            }
        });
    }

    /**
     * params is {phone, code, label} from HwPwdFrag; the label is not sent.
     */
    private void bindPhone(final String[] params) {
        HashMap<String, String> map = new HashMap<>();
        map.put("phone", params[0]);
        map.put("code", params[1]);
        Hwj_HttpUtils.post(RequestConfig.Url_Bind, new Hwj_ResultCallback<Hwg_BaseResult>() {
            @Override
            public void onSuccess(Hwg_BaseResult result) {
                if (result.isRequestOk()) {
                    user.setPhone(params[0]);
                    safe.setInfo(null, params[0]);
                    // Closes the phone screen once the number is bound.
                    getSupportFragmentManager().popBackStack();
                } else {
                    Toast.makeText(Hwb_SetAct.this, result.getErr(), Toast.LENGTH_SHORT).show();
                }
            }
        }, map);
    }

    private void changePwd() {
        View view = LayoutInflater.from(this).inflate(R.layout.hw_dg_edit, null);
        final EditText etPwd = view.findViewById(R.id.et_dialog);
        etPwd.setHint("设置6位新密码");
        new AlertDialog.Builder(this).setView(view).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Length is counted in chars, so six characters pass whatever they are.
                final String pwd = etPwd.getText().toString();
                // the login's password mode takes exactly 6 characters
                if (pwd.length() != 6) {
                    Toast.makeText(Hwb_SetAct.this, "密码需为6位", Toast.LENGTH_SHORT).show();
                    return;
                }
                HashMap<String, String> map = new HashMap<>();
                map.put("password", pwd);
                Hwj_HttpUtils.post(RequestConfig.Url_Pwd_C, new Hwj_ResultCallback<Hwg_BaseResult>() {
                    @Override
                    public void onSuccess(Hwg_BaseResult result) {
                        if (result.isRequestOk()) {
                            // the splash logs in with it when no session is kept
                            Hwj_AbSharedUtil.putString(Hwb_SetAct.this, ConstentValue.InfoPwd, pwd);
                            Toast.makeText(Hwb_SetAct.this, "设置成功", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(Hwb_SetAct.this, result.getErr(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, map);
            }
        }).setNegativeButton("取消", null).show();
    }
}
