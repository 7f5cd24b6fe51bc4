/*
 * Lets the user edit their profile: it shows the fields of the given user entity and records each
 * change as a key/value pair in a pending map. Name and signature are edited in a text dialog,
 * while work, salary and height share one options picker whose current type decides which field a
 * selection fills. On save, a newly chosen avatar is uploaded first and its callback hands control
 * back through a handler message, which then runs the same save step used when no avatar was
 * picked. Only after the server accepts the post does the entity get the new values, an event is
 * sent and the fragment leaves the back stack. setInfo and setGenderShow must be called before the
 * view is created, because initView reads both.
 */
package frags.home;

import ydv.ints.Hwb_CheckPermissionsAct;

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
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.OptionsPickerView;
import com.jiangteng.fjtljy.R;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.umeng.analytics.MobclickAgent;

import dialog.OnPopupItemClickLis;
import dialog.Hwl_PickDialog;
import dialog.Hwl_Popup;

import frags.base.Hwc_DialogFrag;

import java.util.HashMap;

import libs.entitys.FragEvents;
import libs.entitys.entity.Hwg_UserEntity;
import libs.entitys.struct.Hwg_BaseResult;
import libs.nwork.Hwj_HttpUtils;
import libs.nwork.Hwj_PicManager;
import libs.nwork.Hwj_ResultCallback;

import org.json.JSONObject;

import reviews.widget.CircleImageView;
import reviews.widget.GetLocalImage;
import reviews.widget.ISetLocalLargeImgView;

public class Xmc_DataFrag extends Hwc_DialogFrag implements ISetLocalLargeImgView<Bitmap, String> {


    /**
     * One picker serves the work, salary and height rows; its current type (2, 3 or 4) tells the
     * selection callback which field to fill.
     */
    private Hwl_PickDialog mDialog;
    private TextView tName, tGender, tSign, tCity, tSalary, tWork, tHeight, tId;
    private CircleImageView mPhoto;
    /**
     * When false the gender row and icon keep the visibility the layout gives them; only true
     * makes them visible in initView.
     */
    private boolean mGenderShow = false;
    /**
     * Pending edits keyed by the server field names ("name", "interest", "work", "salary",
     * "height", "portrait"); the map is posted as the request parameters, and an empty map means
     * nothing is posted.
     */
    private HashMap<String, String> mInfoData = new HashMap<>();
    /**
     * Local file of the avatar picked in this session; a non-empty value makes save upload it
     * before posting the other edits.
     */
    private String mAvatarPath;

    @Override
    public void error(int code, String msg) {

    }

    /**
     * Profile being edited; it is shown by setInfo() and written back only after the server
     * accepts the changes.
     */
    private Hwg_UserEntity mInfo;

    public void setInfo(Hwg_UserEntity info) {
        mInfo = info;
    }

    public void setGenderShow(boolean mGenderShow) {
        this.mGenderShow = mGenderShow;
    }

    /**
     * 异步消息处理
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 10 comes from the avatar upload callback, so saveInfo runs on the thread
            // that owns this handler rather than inside the upload callback; message 11 only hides
            // the loading indicator.
            switch (msg.what) {
                case 10:
                    saveInfo();
                    break;
                case 11:
                    stopLoading();
                    break;
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.hw_fg_data, null);

        // The fragment registers itself as the image receiver, so a photo that is taken or picked
        // comes back through setLocalImgV once onActivityResult forwards the result.
        localImage = new GetLocalImage(getActivity(), this);
        mUpManager = Hwj_PicManager.getInstance();
        initView(v, "编辑资料");

        return v;
    }

    @Override
    protected void initView(View view, String title) {

        super.initView(view, title);
        saveShow();
        // Drops edits left from an earlier view creation, so a re-created view starts with no
        // pending changes.
        mInfoData.clear();
        view.findViewById(R.id.ll_data_photo).setOnClickListener(this);
        view.findViewById(R.id.ll_data_name).setOnClickListener(this);
        view.findViewById(R.id.ll_data_sign).setOnClickListener(this);
        view.findViewById(R.id.ll_data_salary).setOnClickListener(this);
        view.findViewById(R.id.ll_data_city).setOnClickListener(this);
        view.findViewById(R.id.ll_data_work).setOnClickListener(this);
        view.findViewById(R.id.ll_data_height).setOnClickListener(this);
        tId = (TextView) view.findViewById(R.id.tv_data_id);
        tName = (TextView) view.findViewById(R.id.tv_data_name);
        tGender = (TextView) view.findViewById(R.id.tv_data_gender);
        mPhoto = (CircleImageView) view.findViewById(R.id.civ_data_photo);
        tSign = (TextView) view.findViewById(R.id.tv_data_sign);
        tSalary = (TextView) view.findViewById(R.id.tv_data_salary);
        tCity = (TextView) view.findViewById(R.id.tv_data_city);
        tWork = (TextView) view.findViewById(R.id.tv_data_work);
        tHeight = (TextView) view.findViewById(R.id.tv_data_height);
        if (mGenderShow) {
            view.findViewById(R.id.ll_data_gender).setVisibility(View.VISIBLE);
            view.findViewById(R.id.iv_data_gender).setVisibility(View.VISIBLE);
        }
        // Runs after every TextView has been looked up, since setInfo() writes into them.
        setInfo();
        // The callback reads only the first column; height is shown with "cm" appended but stored
        // as the bare value, so it can later be parsed as an integer.
        mDialog = new Hwl_PickDialog(
                new OptionsPickerView.Builder(getActivity(), new OptionsPickerView.OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int options2, int options3, View v) {
                        // 2: 职业, 3: 收入, 4: 身高
                        if (mDialog.getCurrentType() == 2) {
                            mInfoData.put("work", mDialog.getSelect(options1));
                            tWork.setText(mDialog.getSelect(options1));
                        }
                        if (mDialog.getCurrentType() == 3) {
                            mInfoData.put("salary", mDialog.getSelect(options1));
                            tSalary.setText(mDialog.getSelect(options1));
                        }
                        if (mDialog.getCurrentType() == 4) {
                            mInfoData.put("height", mDialog.getSelect(options1));
                            tHeight.setText(mDialog.getSelect(options1) + "cm");
                        }
                    }
                }).setCancelColor(ContextCompat.getColor(getActivity(), R.color.color_B6B6B6)));
    }

    /**
     * 添加信息
     */
    private void setInfo() {

        if (mInfo != null) {
            tId.setText(mInfo.getId());
            tGender.setText(mInfo.getGenderString());
            tName.setText(mInfo.getName());
            loadImage(mInfo.getPortrait(), R.drawable.hw_ic_head, 200, mPhoto);
            tSign.setText(mInfo.getInsterest());
            tSalary.setText(mInfo.getSalary());
            tCity.setText(mInfo.getCity());
            tWork.setText(mInfo.getWork());
            // A height of zero or less leaves the row as laid out instead of showing "0cm".
            if (mInfo.getHeight() > 0) {
                tHeight.setText(mInfo.getHeight() + "cm");
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_data_photo:
                boolean hasPermission = true;
                // Only a host that extends Hwb_CheckPermissionsAct can block on camera permission.
                // Any other host goes straight to the picker.
                if (getActivity() instanceof Hwb_CheckPermissionsAct) {
                    hasPermission = ((Hwb_CheckPermissionsAct) getActivity()).getCameraPermission();
                }
                // When the host reports no camera permission, the tap opens nothing.
                if (hasPermission) {
                    Hwl_Popup.showDialogDoPickPopup(getActivity(), mPhoto, new OnPopupItemClickLis() {
                        @Override
                        public void onPopupItemClick(View view, int position) {
                            // 1: 拍照, 2: 相册
                            switch (position) {
                                case 2:
                                    localImage.doPickPhotoFromGallery();
                                    break;
                                case 1:
                                    localImage.doTakePhoto();
                                    break;
                            }
                        }
                    });
                }
                break;
            case R.id.ll_data_name:
                // The dialog starts from the row's current text; on confirm the entered text
                // updates the row and is recorded as a pending edit even if it did not change.
                showEdit(tName.getText().toString(), "设置昵称", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        tName.setText(getEditContent());
                        mInfoData.put("name", getEditContent());
                    }
                });
                break;
            case R.id.ll_data_sign:
                showEdit(tSign.getText().toString(), "设置签名", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        tSign.setText(getEditContent());
                        // The signature is stored under "interest", the key that is later copied
                        // into the entity's interest field.
                        mInfoData.put("interest", getEditContent());
                    }
                });
                break;
            case R.id.ll_data_height:
                // A pending value takes priority over the entity's, so reopening the picker starts
                // at the last choice; for example, after picking 170 the next open passes "170",
                // not the saved height.
                if (mInfoData.containsKey("height")) {
                    mDialog.showPick(4, mInfoData.get("height"));
                } else {
                    // The entity holds height as an int, so it is turned into a string for the
                    // picker.
                    mDialog.showPick(4, mInfo.getHeight() + "");
                }
                break;
            case R.id.ll_data_salary:
                if (mInfoData.containsKey("salary")) {
                    mDialog.showPick(3, mInfoData.get("salary"));
                } else {
                    mDialog.showPick(3, mInfo.getSalary());
                }
                break;
            case R.id.ll_data_city:

                break;
            case R.id.ll_data_work:
                if (mInfoData.containsKey("work")) {
                    mDialog.showPick(2, mInfoData.get("work"));
                } else {
                    mDialog.showPick(2, mInfo.getWork());
                }
                break;
            // The loading indicator is shown first; every branch of saveInfo stops it, and the
            // avatar path reaches saveInfo through message 10.
            case R.id.tv_title_save:
                showLoading("提交中…");
                if (TextUtils.isEmpty(mAvatarPath)) {
                    saveInfo();
                } else {
                    savePhoto();
                }
                break;
        }
    }

    /*******************************************************************
     * 上传头像，然后保存信息
     */
    private void savePhoto() {
        // The storage key is derived from the user id, so mInfo must be set before saving an
        // avatar.
        mUpManager.uploadImage(mAvatarPath, mUpManager.getAvatarKey(mInfo.getId()),
                new UpCompletionHandler() {

                    @Override
                    public void complete(String key, ResponseInfo info,
                                         JSONObject res) {
                        // On success the public URL for the key becomes the pending "portrait"; on
                        // failure a toast and an analytics event are raised and the portrait is
                        // left out.
                        if (info.isOK()) {
                            mInfoData.put("portrait", Hwj_PicManager.getPicUrl(key));
                        } else {
                            Toast.makeText(getActivity(), "头像上传失败,请稍后重试！",
                                    Toast.LENGTH_SHORT).show();
                            MobclickAgent.onEvent(getActivity(), "upAvatar", info.toString());
                        }
                        // Sent on both outcomes, so the text edits are still saved even when the
                        // avatar upload fails.
                        mHandler.sendEmptyMessage(10);
                    }
                });
    }

    /*******************************************************************
     * 保存信息
     */
    private void saveInfo() {
        // With no pending edits nothing is posted and only the loading indicator is stopped.
        if (!mInfoData.isEmpty()) {

            Hwj_HttpUtils.post("https://app.example/api/v1/user/info/modify", new Hwj_ResultCallback<Hwg_BaseResult>() {

                @Override
                public void onSuccess(Hwg_BaseResult response) {
                    if (response.isRequestOk()) {

                        Toast.makeText(getActivity(), "修改成功", Toast.LENGTH_SHORT).show();
                        stopLoading();
                        sendEvent(FragEvents.Action_Data);
                        getFragmentManager().popBackStack();
                        // Each key present in the map is copied onto the entity; fields that were
                        // not edited keep their old values.
                        if (mInfoData.containsKey("name")) {
                            mInfo.setName(mInfoData.get("name"));
                        }
                        if (mInfoData.containsKey("interest")) {
                            mInfo.setInsterest(mInfoData.get("interest"));
                        }
                        if (mInfoData.containsKey("salary")) {
                            mInfo.setSalary(mInfoData.get("salary"));
                        }
                        if (mInfoData.containsKey("city")) {
                            mInfo.setCity(mInfoData.get("city"));
                        }
                        if (mInfoData.containsKey("work")) {
                            mInfo.setWork(mInfoData.get("work"));
                        }
                        if (mInfoData.containsKey("height")) {
                            // Height was stored as the picker's string and is parsed back to an
                            // int here.
                            mInfo.setHeight(Integer.valueOf(mInfoData.get("height")));
                        }
                        if (mInfoData.containsKey("portrait")) {
                            mInfo.setPortrait(mInfoData.get("portrait"));
                        }
                    } else {
                        // A rejected request shows the server's error text and keeps the fragment
                        // open with all pending edits intact.
                        Toast.makeText(getActivity(), response.getErr(), Toast.LENGTH_SHORT).show();
                        stopLoading();
                    }
                }

                @Override
                public void onFailure(Exception e) {
                    // The base failure handling runs first, then the indicator is stopped so the
                    // screen stays usable.
                    super.onFailure(e);
                    stopLoading();
                }
            }, mInfoData);
        } else {
            stopLoading();
        }
    }

    /**
     * 设置框选后图片
     *
     * @param bm       bitmap
     * @param filePath 地址
     */
    @Override
    public void setLocalImgV(Bitmap bm, String filePath) {
        // An empty path keeps the earlier avatar choice; otherwise the file becomes the pending
        // avatar and is previewed right away.
        if (!TextUtils.isEmpty(filePath)) {
            mAvatarPath = filePath;
            loadImage(mAvatarPath, R.drawable.hw_ic_head, 200, mPhoto);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // localImage is created in onCreateView, so results that arrive before the view exists are
        // ignored.
        if (localImage != null) {
            localImage.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onKeydown() {
        // The back key closes an open picker and reports the key as handled; returning false
        // leaves it to the host.
        if (mDialog.isShowing()) {
            mDialog.dismiss();
            return true;
        } else {
            return false;
        }
    }
}
