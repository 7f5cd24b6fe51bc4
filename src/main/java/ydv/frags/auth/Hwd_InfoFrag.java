/*
 * Real-name verification form in which the user enters a name in an edit dialog, picks an age from
 * a picker and supplies a photo from the camera or gallery. Saving first uploads the chosen local
 * picture via Hwj_PicManager. A successful upload stores the picture URL in mInfos[2] and posts
 * message 11, and the handler then runs saveInfo to validate the fields and post them to the
 * server. On a good server reply it sends an Action_Info event and pops the back stack. setInfo
 * and setRealInfo must both be called before the view is created, because initView dereferences
 * mInfo and mRealInfo.
 */
package ydv.frags.auth;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.OptionsPickerView;
import com.jiangteng.fjtljy.R;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import dialog.Hwl_PickDialog;
import dialog.Hwl_Popup;
import dialog.OnPopupItemClickLis;

import frags.base.Hwc_DialogFrag;

import java.util.HashMap;

import libs.entitys.FragEvents;
import libs.entitys.entity.Hwg_UserEntity;
import libs.entitys.struct.Hwg_BaseResult;
import libs.entitys.struct.Hwg_RealResult;
import libs.nwork.Hwj_HttpUtils;
import libs.nwork.Hwj_PicManager;
import libs.nwork.Hwj_ResultCallback;

import org.json.JSONObject;

import reviews.widget.GetLocalImage;
import reviews.widget.ISetLocalLargeImgView;

import ydv.ints.Hwb_CheckPermissionsAct;

public class Hwd_InfoFrag extends Hwc_DialogFrag implements ISetLocalLargeImgView<Bitmap, String> {

    private TextView tAge;
    private TextView tName;
    private TextView tGender;
    private ImageView mPhoto;

    private Hwl_PickDialog mDialog;

    private GetLocalImage   localImage;
    private Hwj_PicManager  mUpManager;

    private Hwg_UserEntity      mInfo;
    private Hwg_RealResult.RealInfo mRealInfo;

    //认证信息
    private String mAge;
    /**
     * Local URI of the newly chosen photo, set only by setLocalImgV. Saving is refused while it is
     * empty, even if setRealInfo already supplied a photo URL.
     */
    private String picCache;

    //认证信息常量
    private String[] mKeys = {"real_name", "age", "pic", "photo0", "photo1", "photo2"};
    /**
     * Parallel to mKeys by index: saveInfo posts mKeys[i] with mInfos[i], so both arrays must keep
     * the same length and order. Index 0 is the name, 1 the age, 2 the photo URL; 3 to 5 stay
     * empty here.
     */
    private String[] mInfos = {"", "", "", "", "", ""};

    public void setInfo(Hwg_UserEntity info) {
        this.mInfo = info;
    }
    /**
     * info must not be null. Only non-empty name and photo values overwrite mInfos, so blanks keep
     * whatever was there. The age is not copied into mInfos[1], so an age must be picked before
     * saveInfo accepts the form.
     */
    public void setRealInfo(Hwg_RealResult.RealInfo info) {
        this.mRealInfo = info;
        if(!TextUtils.isEmpty(info.getRealName())) mInfos[0] = info.getRealName();
        if(!TextUtils.isEmpty(info.getPic())) mInfos[2] = info.getPic();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hw_fg_info, null);
        // Passing this as the callback means camera and gallery results come back through
        // setLocalImgV, once onActivityResult forwards them.
        localImage = new GetLocalImage(getActivity(), this);
        mUpManager = Hwj_PicManager.getInstance();
        initView(view, "认证信息");
        return view;
    }

    @Override
    protected void initView(View view, String title) {
        super.initView(view, title);
        saveShow();

        view.findViewById(R.id.ll_info_name).setOnClickListener(this);
        view.findViewById(R.id.ll_info_age).setOnClickListener(this);
        tName = view.findViewById(R.id.tv_info_name);
        if(!TextUtils.isEmpty(mInfos[0])) tName.setText(mInfos[0]);
        tGender = view.findViewById(R.id.tv_info_gender);
        // mInfo must already be set by setInfo, or this call throws.
        tGender.setText(mInfo.getGenderString());
        tAge = view.findViewById(R.id.tv_info_age);
        // mAge is filled from mRealInfo only when still empty, so mRealInfo must be non-null here.
        // It only feeds the label and the picker's initial value.
        if(TextUtils.isEmpty(mAge)) mAge = mRealInfo.getAge();
        tAge.setText(mAge);

        mPhoto = view.findViewById(R.id.iv_info_photo);
        mPhoto.setOnClickListener(this);
        if(!TextUtils.isEmpty(mInfos[2])) loadImage(mInfos[2], R.drawable.hw_bg_pic_up, 300, mPhoto);

        // Choosing an option writes the same string both to the age label and to mInfos[1], the
        // value saveInfo validates and posts.
        mDialog = new Hwl_PickDialog(new OptionsPickerView.Builder(getActivity(), new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                tAge.setText(mDialog.getSelect(options1));
                mInfos[1] = mDialog.getSelect(options1);
            }
        }).setCancelColor(ContextCompat.getColor(getActivity(), R.color.color_B6B6B6)));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_info_name:
                showEdit(tName.getText().toString(), "填写姓名", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        tName.setText(getEditContent());
                        mInfos[0] = getEditContent();
                    }
                });
                break;
            case R.id.iv_info_photo:
                // permitted defaults to true when the host activity is not a
                // Hwb_CheckPermissionsAct; otherwise the activity's camera permission check
                // decides whether the picker popup opens.
                boolean permitted = true;
                if(getActivity() instanceof Hwb_CheckPermissionsAct) {
                    permitted = ((Hwb_CheckPermissionsAct) getActivity()).getCameraPermission();
                }
                if(permitted) {
                    Hwl_Popup.showDialogDoPickPopup(getActivity(), mPhoto, new OnPopupItemClickLis() {
                        @Override
                        public void onPopupItemClick(View v, int position) {
                            // Position 1 starts the camera and 2 the gallery; any other position
                            // does nothing.
                            switch (position) {
                                case 1:
                                    localImage.doTakePhoto();
                                    break;
                                case 2:
                                    localImage.doPickPhotoFromGallery();
                                    break;
                            }

                        }
                    });
                }break;
            case R.id.ll_info_age:
                // String concatenation turns a null mAge into the text "null".
                mDialog.showPick(0, ""+ mAge);
                break;
            case R.id.tv_title_save:
                // Without a newly chosen local photo nothing is uploaded and the loading indicator
                // is never shown.
                if (TextUtils.isEmpty(picCache)) Toast.makeText(getActivity(), "请您上传照片", Toast.LENGTH_SHORT).show();
                else {
                    savePhoto();
                    showLoading("资料上传中…");
                }

                break;
        }
    }

    private void savePhoto() {
        // The upload runs asynchronously, and the object key is derived from the user's id.
        mUpManager.uploadImage(picCache, mUpManager.getAvatarKey(mInfo.getId()), new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                // Only a successful upload continues: the returned key becomes the public URL in
                // mInfos[2], and message 11 hands off to saveInfo. On failure the loading
                // indicator is stopped here, because saveInfo never runs.
                if (info.isOK()) {
                    mInfos[2] = Hwj_PicManager.getPicUrl(key);
                    mHandler.sendEmptyMessage(11);
                }else {
                    Toast.makeText(getActivity(), "提交失败，请确认网络连接或选择其他图片上传", Toast.LENGTH_SHORT).show();
                    stopLoading();
                }
            }
        });
    }

    @Override
    public void setLocalImgV(Bitmap largeBit, String uri) {
        // An empty uri is ignored, keeping the previous preview and picCache.
        if(!TextUtils.isEmpty(uri)) {
            loadImage(uri, R.drawable.hw_bg_pic_up, 300, mPhoto);
            picCache = uri;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // localImage is null until onCreateView has run, so early results are dropped.
        if(localImage!=null){
            localImage.onActivityResult(requestCode,resultCode,data);
        }
    }
    @Override
    public boolean onKeydown() {
        // Returns true when the open age picker consumed the back key; false lets the caller
        // handle it.
        if(mDialog.isShowing()) {
            mDialog.dismiss();
            return true;
        }else return false;
    }

    /**
     * Checks run in order: name, age, photo URL. Each failure stops loading and shows its own
     * toast. Gender is added from mInfo on top of the six mKeys fields.
     */
    private void saveInfo() {
        if (TextUtils.isEmpty(mInfos[0])) {
            stopLoading();
            Toast.makeText(getActivity(), "请您填写姓名", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(mInfos[1])) {
            stopLoading();
            Toast.makeText(getActivity(), "请您选择年龄", Toast.LENGTH_SHORT).show();
        } else if (!TextUtils.isEmpty(mInfos[2])) {
            // Builds the request from the parallel arrays, e.g. "real_name" maps to mInfos[0],
            // then adds gender converted to text.
            HashMap<String,String> map = new HashMap<>();
            for(int i = 0; i< mKeys.length; i++) {
                map.put(mKeys[i], mInfos[i]);
            }
            map.put("gender", ""+mInfo.getGender());
            Hwj_HttpUtils.post("https://project.example/api/v1/user/real/info", new Hwj_ResultCallback<Hwg_BaseResult>() {
                @Override
                public void onSuccess(Hwg_BaseResult result) {
                    // stopLoading runs last on both branches of a reply, so the indicator stays up
                    // until the outcome is known.
                    if(result.isRequestOk()) {
                        Toast.makeText(getActivity(), "设置成功", Toast.LENGTH_SHORT).show();
                        sendEvent(FragEvents.Action_Info);
                        getFragmentManager().popBackStack();
                        stopLoading();
                    }else {
                        Toast.makeText(getActivity(), "认证提交失败", Toast.LENGTH_SHORT).show();
                        stopLoading();
                    }
                }

                @Override
                public void onFailure(Exception e) {
                    // Network or parse failures show the same toast as a rejected request.
                    super.onFailure(e);
                    Toast.makeText(getActivity(), "认证提交失败", Toast.LENGTH_SHORT).show();
                    stopLoading();
                }
            }, map);

        } else {
            stopLoading();
            Toast.makeText(getActivity(), "请您上传照片", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void error(int code, String toastStr) {

    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment.
     * Message 11 runs saveInfo there after the upload callback. Message 10 refreshes the name,
     * photo and age views. Any other code is ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10:
                    tName.setText(mInfos[0]);
                    if(!TextUtils.isEmpty(mInfos[2])) loadImage(mInfos[2], R.drawable.hw_bg_pic_up, 300, mPhoto);
                    if(!TextUtils.isEmpty(mAge)) tAge.setText(mAge);
                    break;
                case 11:
                    saveInfo();
                    break;
            }
        }
    };
}
