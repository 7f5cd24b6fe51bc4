package acts;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.jiangteng.fjtljy.R;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.umeng.analytics.AnalyticsConfig;

import org.json.JSONObject;

import java.util.Calendar;
import java.util.HashMap;

import born.join.HwFavFrag;
import born.join.HwSuggestFrag;
import born.join.Xmm_LoginFrag;
import dialog.Hwl_Popup;
import dialog.Hwl_RuleDialog;
import dialog.OnPopupItemClickLis;
import frags.base.Hwd_EventFrag;
import libs.entitys.entity.Hwg_UserEntity;
import libs.entitys.struct.Hwg_BaseResult;
import libs.entitys.struct.Hwg_FirstResult;
import libs.entitys.struct.Hwg_LoginResult;
import libs.entitys.struct.Hwg_PushResult;
import libs.entitys.struct.Hwh_RegistResult;
import libs.model.Hwh_UserModel;
import libs.nwork.Hwj_HttpUtils;
import libs.nwork.Hwj_PicManager;
import libs.nwork.Hwj_ResultCallback;
import libs.nwork.RequestConfig;
import libs.utils.Hwj_AbSharedUtil;
import reviews.widget.GetLocalImage;
import reviews.widget.ISetLocalLargeImgView;
import ydv.frags.acc.HwGenderFrag;
import ydv.frags.acc.HwInfo1Frag;
import ydv.frags.acc.HwInfo2Frag;
import ydv.frags.acc.HwInfo3Frag;
import ydv.frags.acc.HwPwdFrag;
import ydv.frags.acc.HwRegistFrag;
import ydv.ints.Hwb_CheckPermissionsAct;

/**
 * <功能描述>     登录注册
 * Register: gender (the account is made here) → avatar → birth year → status → province → interests,
 * each step stacked on the last, so the back stack depth is the current step.
 */
public class Hwb_LoginAct extends Hwb_CheckPermissionsAct implements ISetLocalLargeImgView<Bitmap, String> {

    private Hwh_UserModel mModel;
    private Xmm_LoginFrag loginFrag;
    /**
     * Kept so showEdit can write the name back; only the register path sets it.
     */
    private HwGenderFrag genderFrag;
    private HwRegistFrag registFrag;
    private HwInfo3Frag info3Frag;
    private HwFavFrag favFrag;
    private GetLocalImage localImage;
    /** HwGenderFrag starts on man */
    private int gender = 1;
    /** for HwRegistFrag.setInfo: 1 name, 5 avatar url */
    private String[] infos = new String[6];
    /** what the steps collected, under the names user/info/modify takes */
    private HashMap<String, String> mInfoData = new HashMap<>();

    /**
     * Steps send raw view ids, plus 0 (open the main screen), 1 (rules accepted), 102 (birth year
     * in obj) and 103 (skip).
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    startActivity(actUtil.getMainAct());
                    finish();
                    break;
                case 1:
                    // Stored so the rules dialog appears once; until then both register and login
                    // buttons open it instead of a step.
                    Hwj_AbSharedUtil.putBoolean(Hwb_LoginAct.this, "RuleMark", true);
                    loginFrag.setAgree();
                    break;
                case R.id.h_regist:
                case R.id.h_login:
                    if (!Hwj_AbSharedUtil.getBoolean(Hwb_LoginAct.this, "RuleMark", false)) {
                        new Hwl_RuleDialog(Hwb_LoginAct.this, mHandler).show();
                    } else {
                        show(msg.what == R.id.h_regist ? (genderFrag = new HwGenderFrag()) : new HwPwdFrag());
                    }
                    break;
                case R.id.h_g_0:
                case R.id.h_g_1:
                    // Only h_g_0 gives 0; every other id gives 1.
                    gender = msg.what == R.id.h_g_0 ? 0 : 1;
                    break;
                case R.id.h_r_name:
                    showEdit();
                    break;
                case R.id.h_g_enter:
                    regist();
                    break;
                case R.id.h_r_avatar:
                    // Without camera permission the tap does nothing; the user must tap again
                    // after granting it.
                    if (getCameraPermission()) {
                        Hwl_Popup.showDialogDoPickPopup(Hwb_LoginAct.this, registFrag.getAvatar(), new OnPopupItemClickLis() {
                            @Override
                            public void onPopupItemClick(View view, int position) {
                                // Position 1 takes a photo, 2 opens the gallery; any other
                                // position is ignored.
                                if (position == 1) {
                                    localImage.doTakePhoto();
                                } else if (position == 2) {
                                    localImage.doPickPhotoFromGallery();
                                }
                            }
                        });
                    }
                    break;
                // obj must be a digit string; Integer.valueOf throws NumberFormatException on
                // anything else.
                case 102:
                    // the grid gives the birth year, the server keeps the age
                    mInfoData.put("age", "" + (Calendar.getInstance().get(Calendar.YEAR) - Integer.valueOf((String) msg.obj)));
                    next();
                    break;
                case R.id.h_r_sure:
                    // info3Frag is set by next() at depth 4, before this button can be pressed.
                    mInfoData.put("city", info3Frag.getSelected());
                    next();
                    break;
                case 103:
                case R.id.h_r_right:
                case R.id.hw_r_pass:
                case R.id.hw_info_pass:
                    next();
                    break;
                case R.id.h_f_right:
                    mInfoData.put("interest", favFrag.getSelect());
                    saveInfo();
                    break;
                case R.id.h_g_back:
                case R.id.h_r_back:
                case R.id.h_r_left:
                case R.id.h_f_back:
                case R.id.h_f_left:
                    // Back pops exactly one step, keeping the back stack depth equal to the step
                    // next() reads.
                    getSupportFragmentManager().popBackStack();
                    break;
                case R.id.h_r_enter:
                    phoneLogin((String[]) msg.obj);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mModel = Hwh_UserModel.getInstance();
        localImage = new GetLocalImage(this, this);
        loginFrag = new Xmm_LoginFrag();
        loginFrag.setListener(mHandler);
        showRoot(loginFrag);
    }

    /**
     * No tag; every step adds one back stack entry, which next() counts.
     */
    private void show(Hwd_EventFrag frag) {
        frag.setListener(mHandler);
        frag.show(getSupportFragmentManager(), android.R.id.content, null);
    }

    /**
     * The register step after the current one, in the layout order rg1..rg4.
     */
    private void next() {
        // Depth 1 (gender) opens the avatar step, 2 birth year, 3 status, 4 province; 5 or more
        // opens interests. The login screen is the root and is not counted.
        int step = getSupportFragmentManager().getBackStackEntryCount();
        if (step == 1) {
            show(registFrag = new HwRegistFrag());
        } else if (step == 2) {
            show(new HwInfo1Frag());
        } else if (step == 3) {
            show(new HwInfo2Frag());
        } else if (step == 4) {
            show(info3Frag = new HwInfo3Frag());
        } else {
            show(favFrag = new HwFavFrag());
        }
    }

    /**
     * Reached only from the gender step, so genderFrag is set.
     */
    private void showEdit() {
        View view = LayoutInflater.from(this).inflate(R.layout.hw_dg_edit, null);
        final EditText et = view.findViewById(R.id.et_dialog);
        et.setText(infos[1]);
        et.setHint("设置昵称");
        new AlertDialog.Builder(this).setView(view).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                infos[1] = et.getText().toString();
                mInfoData.put("name", infos[1]);
                genderFrag.setName(infos[1]);
            }
        }).show();
    }

    private void regist() {
        // A copy, so gender, channel, version and package stay out of the later saveInfo post.
        HashMap<String, String> params = new HashMap<>(mInfoData);
        params.put("gender", "" + gender);
        params.put("channel", AnalyticsConfig.getChannel(this));
        // Joined with colons: getV(), the SDK level, then the maker, e.g. SDK 28 gives
        // "<getV()>:28:<maker>".
        params.put("version", getV() + ":" + Build.VERSION.SDK_INT + ":" + Build.MANUFACTURER);
        params.put("package", getApplicationInfo().packageName);
        Hwj_HttpUtils.post(RequestConfig.Url_Regist, new Hwj_ResultCallback<Hwh_RegistResult>() {
            @Override
            public void onSuccess(Hwh_RegistResult response) {
                if (response.isRequestOk()) {
                    // Written only when the server accepts the account, before its first login.
                    Hwj_AbSharedUtil.putLong(Hwb_LoginAct.this, "REGIST_TIME", System.currentTimeMillis());
                    login(response.getUid());
                } else {
                    Toast.makeText(Hwb_LoginAct.this, response.getErr(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Exception exception) {
                Toast.makeText(Hwb_LoginAct.this, "网络异常，请重试！", Toast.LENGTH_SHORT).show();
            }
        }, params);
    }

    /**
     * As the splash logs in a new account: its id and the default password.
     */
    private void login(String userId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("name", userId);
        params.put("password", "YOUR_DEFAULT_PASSWORD");
        params.put("channel", AnalyticsConfig.getChannel(this));
        params.put("version", getV() + ":" + Build.VERSION.SDK_INT + ":" + Build.MANUFACTURER);
        params.put("package", getApplicationInfo().packageName);
        params.put("province", Hwj_AbSharedUtil.getString(this, "province"));
        params.put("real_city", Hwj_AbSharedUtil.getString(this, "city"));
        Hwj_HttpUtils.post(RequestConfig.Url_Login, onLogin(false), params);
    }

    private void phoneLogin(String[] input) {
        HashMap<String, String> params = new HashMap<>();
        params.put("phone", input[0]);
        // input is {phone, secret, mode label}; the label "验证码" sends the secret as code, any
        // other label as password.
        params.put(TextUtils.equals(input[2], "验证码") ? "code" : "password", input[1]);
        Hwj_HttpUtils.post(RequestConfig.Url_Phone, onLogin(true), params);
    }

    /**
     * A new account goes on to the next register step, a phone login to the main screen.
     */
    private Hwj_ResultCallback<Hwg_LoginResult> onLogin(final boolean toMain) {
        return new Hwj_ResultCallback<Hwg_LoginResult>() {
            @Override
            public void onSuccess(Hwg_LoginResult response) {
                if (response.isRequestOk()) {
                    loginOk(response.getInfo());
                    if (toMain) {
                        // Message 0 opens the main screen and finishes this one.
                        mHandler.sendEmptyMessageDelayed(0, 500);
                    } else {
                        // Still at depth 1 (gender), so this opens the avatar step.
                        next();
                    }
                } else {
                    Toast.makeText(Hwb_LoginAct.this, response.getErr(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Exception exception) {
                Toast.makeText(Hwb_LoginAct.this, "网络异常，请重试！", Toast.LENGTH_SHORT).show();
            }
        };
    }

    /**
     * Keeps the user and loads what the main screen reads, as the splash does after its login.
     */
    private void loginOk(Hwg_UserEntity info) {
        mModel.setUserInfo(this, info);
        mModel.setInfoReady(true);
        Hwj_PicManager.getInstance().updateToken(this);
        String channel = AnalyticsConfig.getChannel(this);
        // The three requests run independently; a failed one keeps the model's earlier value and
        // does not block login.
        Hwj_HttpUtils.get(String.format(RequestConfig.Url_Config, channel, getV()), new Hwj_ResultCallback<Hwg_PushResult>() {
            @Override
            public void onSuccess(Hwg_PushResult response) {
                if (response.isRequestOk()) {
                    mModel.setPushStatus(response);
                }
            }
        });
        Hwj_HttpUtils.get(String.format(RequestConfig.Url_Home_G, channel, getV()), new Hwj_ResultCallback<Hwg_FirstResult>() {
            @Override
            public void onSuccess(Hwg_FirstResult response) {
                if (response.isRequestOk()) {
                    mModel.setCacheList(response.getList());
                }
            }
        });
        Hwj_HttpUtils.get(RequestConfig.Url_Ads_G, new Hwj_ResultCallback<Hwg_FirstResult>() {
            @Override
            public void onSuccess(Hwg_FirstResult response) {
                if (response.isRequestOk()) {
                    mModel.setAdList(response.getList());
                }
            }
        });
    }

    private void saveInfo() {
        // mInfoData by now holds whatever steps set: name, portrait, age, city and interest;
        // skipped steps leave their key out.
        Hwj_HttpUtils.post(RequestConfig.Url_Info_M, new Hwj_ResultCallback<Hwg_BaseResult>() {
            @Override
            public void onSuccess(Hwg_BaseResult response) {
                if (response.isRequestOk()) {
                    // the main screen fetches the new info again
                    mModel.setInfoReady(false);
                    startActivity(actUtil.getMainAct());
                    // the suggestions stay in front of the main screen until a chat opens from them
                    startActivity(new Intent(Hwb_LoginAct.this, Hwb_LoginAct.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                    // Stacked on this activity, which the previous intent has brought back in
                    // front of the main screen.
                    show(new HwSuggestFrag());
                } else {
                    Toast.makeText(Hwb_LoginAct.this, response.getErr(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Exception exception) {
                Toast.makeText(Hwb_LoginAct.this, "网络异常，请重试！", Toast.LENGTH_SHORT).show();
            }
        }, mInfoData);
    }

    @Override
    public void setLocalImgV(Bitmap bitmap, final String path) {
        Hwj_PicManager manager = Hwj_PicManager.getInstance();
        // The key is built from the uid, so the upload needs the login done at the gender step.
        manager.uploadImage(path, manager.getAvatarKey(mModel.getUid()), new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                if (info.isOK()) {
                    // The stored url comes from the key the upload returned, not from the key that
                    // was requested.
                    infos[5] = Hwj_PicManager.getPicUrl(key);
                    mInfoData.put("portrait", infos[5]);
                    Glide.with(registFrag).load(path).into(registFrag.getAvatar());
                    registFrag.setInfo(infos);
                } else {
                    Toast.makeText(Hwb_LoginAct.this, "头像上传失败,请稍后重试！", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so camera and gallery results reach setLocalImgV.
        localImage.onActivityResult(requestCode, resultCode, data);
    }
}
