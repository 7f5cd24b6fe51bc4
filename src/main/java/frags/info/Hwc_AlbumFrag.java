/*
 * Photo grid for one user's album, with an upload path for the owner. setData stores the url list
 * and the owner's uid, and a three-column RecyclerView shows them through AlbumAdapter, which
 * loads each picture plain or blurred depending on its position, whether the viewer owns the album
 * and beVipStatus. For the owner, the add button checks the auth status and the camera permission,
 * offers camera or gallery, and GetLocalImage delivers the result to setLocalImgV. That method
 * puts the local path at the front and opens a dialog where confirming uploads through
 * Hwj_PicManager and then registers the url with the server. albumData is the one list shared by
 * setData, the adapter and the upload flow.
 */
package frags.info;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.jiangteng.fjtljy.R;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import dialog.Hwl_GuideDialog;
import dialog.Hwl_Popup;
import dialog.OnPopupItemClickLis;

import frags.base.Hwd_EventFrag;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import libs.entitys.entity.Hwg_UserEntity;
import libs.entitys.struct.Hwg_BaseResult;
import libs.model.Hwh_UserModel;
import libs.nwork.Hwj_HttpUtils;
import libs.nwork.Hwj_PicManager;
import libs.nwork.Hwj_ResultCallback;

import org.json.JSONObject;

import reviews.widget.GetLocalImage;
import reviews.widget.ISetLocalLargeImgView;

import widget.views.RoundImageView;

import ydv.ints.Hwb_CheckPermissionsAct;

public class Hwc_AlbumFrag extends Hwd_EventFrag implements ISetLocalLargeImgView<Bitmap,String> {

    private RecyclerView rAlbumList;
    private View tEmpty;
    /**
     * Created once and kept, so the list survives when the view is rebuilt.
     */
    private AlbumAdapter mAdapter;
    private Hwg_UserEntity mInfo;
    private ImageView mUpPic;
    private Hwl_GuideDialog authDialog;
    private String uid;
    private AlertDialog mUpdialog;

    private List<String>albumData=new ArrayList<>();

    /**
     * Should run before onCreateView, because initView compares uid with the user's id to pick
     * owner mode. A null list keeps the current items but still replaces uid. Before the view
     * exists, the data is only stored and initView shows it later. Here the list is only ever made
     * visible, never hidden again.
     */
    public void setData(List<String> data,String uid){
        this.uid=uid;
        if(data!=null){
            albumData.clear();
            albumData.addAll(data);
            if(mAdapter!=null){
                mAdapter.notifyDataSetChanged();
                if(albumData!=null&&albumData.size()>0){
                    rAlbumList.setVisibility(View.VISIBLE);
                    tEmpty.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        localImage=new GetLocalImage(getActivity(),this);
        mUpManager=Hwj_PicManager.getInstance();
        View view=inflater.inflate(R.layout.hw_fg_album,null);
        initView(view,"动态");
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // beVipStatus is inherited. When it differs from isPicShow it is recomputed, and a uid
        // starting with "2022" also counts as true. This calls uid.startsWith, so setData must
        // have set a non-null uid whenever the two values differ.
        if(beVipStatus!=mUserModel.isPicShow()){
            beVipStatus=mUserModel.isPicShow()||(uid.startsWith("2022"));
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void initView(View view, String title) {
        // The user model is fetched here because mInfo is read just below.
        mUserModel=Hwh_UserModel.getInstance();
        mInfo =mUserModel.getUserInfo();
        View upView=view.findViewById(R.id.btn_photo_add);
        // TextUtils.equals is false when uid is still null, so an album with no owner set opens in
        // the read-only mode.
        if(TextUtils.equals(uid,mInfo.getId())){
            super.initView(view,"我的"+title);
            upView.setVisibility(View.VISIBLE);
            upView.setOnClickListener(this);
        }else{
            super.initView(view,title);
            upView.setVisibility(View.INVISIBLE);
        }
        rAlbumList =(RecyclerView)view.findViewById(R.id.rv_album_list);
        rAlbumList.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        rAlbumList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Positions above 2 are past the first row of three and get a 6 dp top gap,
                // positions divisible by 3 start a row and get a left gap, and every cell gets a
                // right gap. For example, position 4 gets top and right gaps but no left gap
                // because 4 % 3 is 1.
                if(parent.getChildAdapterPosition(view)>2){
                    outRect.top=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,6,getResources().getDisplayMetrics());
                }
                if(parent.getChildAdapterPosition(view)%3==0){
                    outRect.left=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,6,getResources().getDisplayMetrics());
                }
                outRect.right=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,6,getResources().getDisplayMetrics());
            }
        });
        if(mAdapter==null){
            mAdapter=new AlbumAdapter();
        }
        rAlbumList.setAdapter(mAdapter);
        tEmpty=view.findViewById(R.id.tv_media_empty);
        // Covers data that setData stored before the view existed.
        if(albumData!=null&&albumData.size()>0){
            tEmpty.setVisibility(View.INVISIBLE);
            rAlbumList.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_photo_add:
                // Only an auth status of exactly 1 may upload; any other value shows the notice
                // and returns.
                if(mInfo.getAuth_status()!=1){
                    SpannableStringBuilder ssb = new SpannableStringBuilder("完成认证的用户才能上传照片，请先认证");
                    // The span runs from 0 to 18, which is the full length of the message, so the
                    // whole title is drawn at 90% size.
                    ssb.setSpan(new RelativeSizeSpan(0.9f),0,18,Spanned.SPAN_MARK_MARK);
                    new AlertDialog.Builder(getActivity()).setTitle(ssb).setPositiveButton("知道了",null).show();
                    return;
                }
                boolean permiss=true;
                // The permission check runs only when the host is Hwb_CheckPermissionsAct; any
                // other host goes straight to the picker.
                if(getActivity() instanceof Hwb_CheckPermissionsAct){
                    permiss=((Hwb_CheckPermissionsAct)getActivity()).getCameraPermission();
                }
                if(permiss){
                    Hwl_Popup.showDialogDoPickPopup(getActivity(), tEmpty, new OnPopupItemClickLis() {
                        @Override
                        public void onPopupItemClick(View view, int item) {
                            // Item 1 takes a photo and item 2 picks from the gallery; any other
                            // value does nothing.
                            switch (item){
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
                break;
        }
    }

    @Override
    public void setLocalImgV(Bitmap img, String path) {
        if(!TextUtils.isEmpty(path)&&albumData!=null){
            // The new local path goes to index 0, ahead of the server photos, and stays there even
            // if the upload later fails.
            albumData.add(0,path);
            mAdapter.notifyDataSetChanged();
            rAlbumList.setVisibility(View.VISIBLE);
            tEmpty.setVisibility(View.INVISIBLE);
            showUpDialog(path);
        }
    }

    @Override
    public void error(int err, String msg) {

    }

    private class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.AlbumHolder>{

        @Override
        public AlbumHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AlbumHolder();
        }

        @Override
        public void onBindViewHolder(AlbumHolder holder, int position) {
            // The holder draws the path at this index, so albumData and the item count must not
            // change without a notify call.
            holder.setUrl(albumData.get(position),position);
        }

        @Override
        public int getItemCount() {
            if(albumData!=null)return albumData.size();
            return 0;
        }

        class AlbumHolder extends RecyclerView.ViewHolder{

            private String picUrl;

            public AlbumHolder() {
                super(new RoundImageView(getActivity()));
                ((ImageView)itemView).setScaleType(ImageView.ScaleType.CENTER_CROP);
                itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,(int) getResources().getDimension(R.dimen.height_album_grid)));
            }

            public void setUrl(final String url,final int position){
                // A holder bound again to the same url skips reloading and keeps its listener and
                // its captured position.
                if(!TextUtils.equals(url,picUrl)){
                    picUrl=url;
                    // The first picture, or every picture when the viewer owns the album, loads
                    // unblurred; the others go through loadPhoto.
                    if((position<=0)||(TextUtils.equals(uid,mInfo.getId()))){
                        loadImage(url,R.drawable.hw_bg_default_photo,300,(ImageView)itemView);
                    }else{
                        loadPhoto(url,(ImageView)itemView);
                    }
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Position 0 always opens the full view. Other positions need
                            // beVipStatus; otherwise users with gender 1 get the purchase prompt
                            // and all others get the guide dialog.
                            if(beVipStatus||(position==0)){
                                actUtil.openPhotoAct(picUrl);
                            }else{
                                if(Hwh_UserModel.getInstance().getGender()==1){
                                    new AlertDialog.Builder(getActivity()).setTitle("开通会员查看所有照片").setPositiveButton("去开通", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            actUtil.openBuyAct(1,-1,"albumact");
                                        }
                                    }).setNegativeButton("舍不得",null).show();
                                }else{
                                    // The guide dialog is built once and reused for every later
                                    // tap.
                                    if(authDialog==null){
                                        authDialog=new Hwl_GuideDialog(getActivity());
                                    }
                                    authDialog.showMsg("完成认证任务无限制浏览用户动态！");
                                }
                            }
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Camera and gallery results return here and are handed to GetLocalImage, which then calls
        // setLocalImgV.
        if(localImage!=null){
            localImage.onActivityResult(requestCode,resultCode,data);
        }
    }


    private void showUpDialog(final String url){
        // built for each picture so the buttons act on the current url
        mUpPic=new ImageView(getActivity());
        mUpdialog=new AlertDialog.Builder(getActivity()).setView(mUpPic).setTitle("上传照片").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showLoading("发布中…");
                // The loading view opened here is closed by upCompletionHandler on failure, or by
                // upPhoto once the server answers.
                mUpManager.uploadImage(url,mUpManager.getTopicKey(uid),upCompletionHandler);
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // remove(Object) drops the first entry equal to the url, which is the one
                // setLocalImgV just inserted at the front.
                albumData.remove(url);
                mAdapter.notifyDataSetChanged();
            }
        }).create();
        // The preview is loaded at 400x400 so the dialog does not decode the full photo.
        Glide.with(getActivity()).load(url).override(400,400).into(mUpPic);
        mUpdialog.show();
    }

    /**
     * Registers the uploaded url as a new topic of type "1". Each outcome calls stopLoading, and
     * only a success with isRequestOk raises the local topic count by one.
     */
    private void upPhoto(final String url){
        HashMap<String ,String> maps = new HashMap<String, String>();
        maps.put("url",url);
        maps.put("type","1");
        Hwj_HttpUtils.post("https://project.example/api/v1/topic/new", new Hwj_ResultCallback<Hwg_BaseResult>() {
            @Override
            public void onSuccess(Hwg_BaseResult baseResult) {
                if(baseResult.isRequestOk()){
                    Toast.makeText(getActivity(),"照片发布成功",Toast.LENGTH_SHORT).show();
                    mInfo.setTopic_num(mInfo.getTopic_num()+1);
                    stopLoading();
                }else{
                    Toast.makeText(getActivity(),baseResult.getErr(),Toast.LENGTH_SHORT).show();
                    stopLoading();
                }
            }

            @Override
            public void onFailure(Exception e) {
                // The base callback's failure handling runs first, and then the loading view is
                // closed.
                super.onFailure(e);
                stopLoading();
            }
        },maps);
    }

    private UpCompletionHandler upCompletionHandler = new UpCompletionHandler() {
        @Override
        public void complete(String key, ResponseInfo info, JSONObject response) {
            // The storage key is turned into a public url before it is registered. A failed upload
            // registers nothing.
            if(info.isOK()){
                upPhoto(Hwj_PicManager.getPicUrl(key));
            }else{
                // A failed upload closes the loading view here because upPhoto never runs.
                Toast.makeText(getActivity(),"照片上传失败,请稍后重试！",Toast.LENGTH_SHORT).show();
                stopLoading();
            }
        }
    };

    /**
     * Without beVipStatus the picture is drawn blurred; both branches use the same placeholder and
     * size.
     */
    private void loadPhoto(String url,ImageView iv){
        if(beVipStatus){
            loadImage(url,R.drawable.hw_ic_head,300,iv);
        }else{  //模糊
            loadBlurImage(url,R.drawable.hw_ic_head,300,iv);
        }
    }

}
