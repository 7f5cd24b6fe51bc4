/*
 * Lets the user fill three photo slots for a real-name record and submit them together with the
 * record's other fields. setRealInfo seeds the slot URLs before the view is built, and initView
 * then shows them. Tapping a slot stores its index in mSelectImg and opens a take-or-pick popup.
 * The activity result goes through GetLocalImage back into setLocalImgV, which previews the
 * picture, uploads it through the shared picture manager and, on success, puts the returned URL in
 * that slot. The save button posts only once all three slots hold a URL.
 */
package frags.home;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.jiangteng.fjtljy.R;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import dialog.Hwl_Popup;
import dialog.OnPopupItemClickLis;

import frags.base.Hwd_EventFrag;

import java.util.HashMap;

import libs.entitys.FragEvents;
import libs.entitys.struct.Hwg_BaseResult;
import libs.entitys.struct.Hwg_RealResult;
import libs.model.Hwh_UserModel;
import libs.nwork.Hwj_HttpUtils;
import libs.nwork.Hwj_PicManager;
import libs.nwork.Hwj_ResultCallback;

import org.json.JSONObject;

import reviews.widget.GetLocalImage;
import reviews.widget.ISetLocalLargeImgView;

import ydv.ints.Hwb_CheckPermissionsAct;

/**
 * 实名认证 -照片
 */
public class Hwe_PhotoFrag extends Hwd_EventFrag implements ISetLocalLargeImgView<Bitmap,String>{
    /**
     * Set by setRealInfo. saveInfo reads its name, pic and age, so setRealInfo has to run before a
     * save.
     */
    private Hwg_RealResult.RealInfo mInfo;
    private GetLocalImage localImage;
    /**
     * Indexes 0 to 2 match the slots iv_photo_0 to iv_photo_2. imageUrls holds each slot's remote
     * URL and stays null until one is known.
     */
    private ImageView[] images = new ImageView[3];
    private String[] imageUrls = new String[3];

    private int mSelectImg = 0;
    private Hwj_PicManager mUpManager;
    private String mUid;
    private int mUpImg = 0;

    /**
     * An empty photo field leaves its slot unset. This must run before onCreateView, because
     * initView reads imageUrls to load the existing photos.
     */
    public void setRealInfo(Hwg_RealResult.RealInfo info) {
        mInfo = info;
        if (!TextUtils.isEmpty(info.getPhoto0())) {
            imageUrls[0] = info.getPhoto0();
        }
        if (!TextUtils.isEmpty(info.getPhoto1())) {
            imageUrls[1] = info.getPhoto1();
        }
        if (!TextUtils.isEmpty(info.getPhoto2())) {
            imageUrls[2] = info.getPhoto2();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hw_fg_photo, null);
        localImage = new GetLocalImage(getActivity(), this);
        mUpManager = Hwj_PicManager.getInstance();
        mUid = Hwh_UserModel.getInstance().getUid();
        initView(view, "照片上传");
        return view;
    }

    @Override
    protected void initView(View vi, String title) {
        super.initView(vi, title);
        saveShow();
        images[0] = (ImageView) vi.findViewById(R.id.iv_photo_0);
        images[0].setOnClickListener(this);
        images[1] = (ImageView) vi.findViewById(R.id.iv_photo_1);
        images[1].setOnClickListener(this);
        images[2] = (ImageView) vi.findViewById(R.id.iv_photo_2);
        images[2].setOnClickListener(this);
        // Only slots that already have a URL are loaded, so without a setRealInfo call every slot
        // keeps its layout image.
        for (int i = 0; i < 3; i++) {
            if (!TextUtils.isEmpty(imageUrls[i])) {
                loadImage(imageUrls[i], R.drawable.hw_bg_pic_up, 300, images[i]);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_photo_0:
                showDialog(0);
                break;
            case R.id.iv_photo_1:
                showDialog(1);
                break;
            case R.id.iv_photo_2:
                showDialog(2);
                break;
            case R.id.tv_title_save:
                if (TextUtils.isEmpty(imageUrls[0]) || TextUtils.isEmpty(imageUrls[1]) || TextUtils.isEmpty(imageUrls[2])) {
                    Toast.makeText(getActivity(), "请提交三张照片", Toast.LENGTH_SHORT).show();
                } else {
                    saveInfo();
                }
                break;
        }
    }

    private void showDialog(int num) {
        boolean hasPermission = true;
        // Activities other than Hwb_CheckPermissionsAct count as granted. When the check fails,
        // nothing opens and mSelectImg keeps its previous slot.
        if (getActivity() instanceof Hwb_CheckPermissionsAct) {
            hasPermission = ((Hwb_CheckPermissionsAct) getActivity()).getCameraPermission();
        }
        if (hasPermission) {
            mSelectImg = num;
            // The popup is always anchored at the first slot. Position 1 takes a photo, 2 picks
            // one from the gallery, and any other position does nothing.
            Hwl_Popup.showDialogDoPickPopup(getActivity(), images[0], new OnPopupItemClickLis() {
                @Override
                public void onPopupItemClick(View popView, int position) {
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
        }
    }

    @Override
    public void setLocalImgV(Bitmap bmp, String url) {
        // An empty url skips both the preview and the upload. With no bitmap, the preview is
        // loaded from the url with the upload placeholder.
        if (!TextUtils.isEmpty(url)) {
            if (bmp == null) {
                loadImage(url, R.drawable.hw_bg_pic_up, 300, images[mSelectImg]);
            } else {
                images[mSelectImg].setImageBitmap(bmp);
            }
            showLoading("图片上传中…");
            // The upload key comes from getTopicKey(mUid). The slot index is read when the upload
            // completes, not when it starts.
            mUpManager.uploadImage(url, mUpManager.getTopicKey(mUid), new UpCompletionHandler() {
                @Override
                public void complete(String key, ResponseInfo info, JSONObject resp) {
                    if (info.isOK()) {
                        imageUrls[mSelectImg] = Hwj_PicManager.getPicUrl(key);
                        Toast.makeText(getActivity(), "上传成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), "图片上传失败，请重试", Toast.LENGTH_SHORT).show();
                    }
                    stopLoading();
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarding the result lets GetLocalImage finish a camera or gallery request and call
        // setLocalImgV.
        super.onActivityResult(requestCode, resultCode, data);
        if (localImage != null) {
            localImage.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * onClick calls this only when all three slots are set, so all three photos are sent. The rest
     * of the map comes from mInfo and the user model, and the gender becomes text by appending "".
     */
    private void saveInfo() {
        HashMap<String, String> infoMap = new HashMap<>();
        if (!TextUtils.isEmpty(imageUrls[0])) {
            infoMap.put("photo0", imageUrls[0]);
        }
        if (!TextUtils.isEmpty(imageUrls[1])) {
            infoMap.put("photo1", imageUrls[1]);
        }
        if (!TextUtils.isEmpty(imageUrls[2])) {
            infoMap.put("photo2", imageUrls[2]);
        }
        if (!infoMap.isEmpty()) {
            infoMap.put("real_name", mInfo.getRealName());
            infoMap.put("gender", Hwh_UserModel.getInstance().getGender() + "");
            infoMap.put("pic", mInfo.getPic());
            infoMap.put("age", mInfo.getAge());
            Hwj_HttpUtils.post("https://api.example/api/v1/user/real/info", new Hwj_ResultCallback<Hwg_BaseResult>() {
                @Override
                public void onSuccess(Hwg_BaseResult response) {
                    if (response.isRequestOk()) {
                        sendEvent(FragEvents.Action_Info);
                        Toast.makeText(getActivity(), "提交成功", Toast.LENGTH_SHORT).show();
                        // The event and the toast happen in any case, but the back stack is popped
                        // and loading stopped only while the fragment is visible.
                        if (isVisible()) {
                            getFragmentManager().popBackStack();
                            stopLoading();
                        }
                    } else {
                        // A refused request shows the server's error text and keeps the page open.
                        Toast.makeText(getActivity(), response.getErr(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Exception e) {
                    super.onFailure(e);
                }
            }, infoMap);
        }
    }

    @Override
    public void error(int action, String err) {

    }
}
