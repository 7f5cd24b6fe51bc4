/*
 * Lets the user edit a profile: rows are filled once from the entity given to
 * setInfo(Hwg_UserEntity), so it has to be set before the view is created, and each edit updates
 * its row and records the value in mInfoData under the server's field name. Saving either calls
 * saveInfo directly or first uploads a newly picked avatar, whose completion posts message 10 to
 * mHandler so saveInfo runs afterwards. saveInfo posts a copy of the pending edits, and only a
 * server-accepted save copies them into the entity and clears them.
 */
package frags.home;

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

import dialog.Hwl_PickDialog;
import dialog.Hwl_Popup;
import dialog.OnPopupItemClickLis;

import frags.base.Hwc_DialogFrag;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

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

import ydv.ints.Hwb_CheckPermissionsAct;

//个人资料
public class Hwc_DataFrag extends Hwc_DialogFrag implements ISetLocalLargeImgView<Bitmap, String> {

	private TextView tName, tGender, tSign, tAge, tCity, tWork, tHeight;
	private CircleImageView mPhoto;
	private Hwl_PickDialog mDialog;
	private Hwg_UserEntity mInfo;
	/**
	 * initView can only make the gender row visible, never hide it, and gives it no click
	 * listener, so gender is display-only.
	 */
	private boolean mGenderShow = false;
	/**
	 * Pending edits keyed by server field name; age holds a birth year, not an age, until saveInfo
	 * converts it in a copy.
	 */
	private HashMap<String, String> mInfoData = new HashMap<>();
	private OptionsPickerView mCitySelect;
	/**
	 * Local file of a newly picked avatar; when non-empty, the save tap uploads it before posting
	 * the other fields.
	 */
	private String mAvatarPath;

	public void setInfo(Hwg_UserEntity mInfo) {
		this.mInfo = mInfo;
	}

	public void setGenderShow(boolean gen) {
		this.mGenderShow = gen;
	}

	@Override
	public void error(int errType, String msg) {

	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.hw_fg_data, null);
		// Set before initView because the photo row's handler and savePhoto use them.
		localImage = new GetLocalImage(getActivity(), this);
		mUpManager = Hwj_PicManager.getInstance();
		initView(view, "编辑资料");
		return view;
	}

	@Override
	protected void initView(View view, String title) {
		super.initView(view, title);
		saveShow();
		// Drops edits left from an earlier view so a rebuilt view starts from the entity's values.
		mInfoData.clear();
		view.findViewById(R.id.ll_data_photo).setOnClickListener(this);
		view.findViewById(R.id.ll_data_name).setOnClickListener(this);
		view.findViewById(R.id.tv_data_sign).setOnClickListener(this);
		view.findViewById(R.id.ll_data_age).setOnClickListener(this);
		view.findViewById(R.id.ll_data_city).setOnClickListener(this);
		view.findViewById(R.id.ll_data_work).setOnClickListener(this);
		view.findViewById(R.id.ll_data_height).setOnClickListener(this);
		tName = (TextView)view.findViewById(R.id.tv_data_name);
		tGender = (TextView)view.findViewById(R.id.tv_data_gender);
		mPhoto = (CircleImageView)view.findViewById(R.id.civ_data_photo);
		tSign = (TextView)view.findViewById(R.id.tv_data_sign);
		tAge = (TextView)view.findViewById(R.id.tv_data_age);
		tCity = (TextView)view.findViewById(R.id.tv_data_city);
		tWork = (TextView)view.findViewById(R.id.tv_data_work);
		tHeight = (TextView)view.findViewById(R.id.tv_data_height);
		if (mGenderShow) {
			view.findViewById(R.id.ll_data_gender).setVisibility(View.VISIBLE);
			view.findViewById(R.id.iv_data_gender).setVisibility(View.VISIBLE);
		}
		// Has to run before getCityView, which reads the city row's text to preselect the picker.
		setInfo();
		getCityView();
		// One picker serves several rows, and getCurrentType tells which opened it: 0 birth year,
		// 2 work, 3 salary (recorded without updating any row), 4 height in centimetres.
		mDialog = new Hwl_PickDialog(new OptionsPickerView.Builder(getActivity(), new OptionsPickerView.OnOptionsSelectListener() {
			@Override
			public void onOptionsSelect(int options1, int options2, int options3, View v) {
				if (mDialog.getCurrentType() == 0) {
					mInfoData.put("age", mDialog.getSelect(options1));
					// the picker holds birth years, the row shows the age
					tAge.setText("" + (Calendar.getInstance().get(Calendar.YEAR) - Integer.valueOf(mDialog.getSelect(options1))));
				}
				if (mDialog.getCurrentType() == 2) {
					mInfoData.put("work", mDialog.getSelect(options1));
					tWork.setText(mDialog.getSelect(options1));
				}
				if (mDialog.getCurrentType() == 3) {
					mInfoData.put("salary", mDialog.getSelect(options1));
				}
				if (mDialog.getCurrentType() == 4) {
					mInfoData.put("height", mDialog.getSelect(options1));
					tHeight.setText(mDialog.getSelect(options1) + "cm");
				}
			}
		}).setCancelColor(ContextCompat.getColor(getActivity(), R.color.color_B6B6B6)));
	}

	private void setInfo() {
		if (mInfo != null) {
			tGender.setText(mInfo.getGenderString());
			tName.setText(mInfo.getName());
			loadImage(mInfo.getPortrait(), R.drawable.hw_ic_head, 200, mPhoto);
			tSign.setText(mInfo.getInsterest());
			// The entity holds the age in years, as the server stores what saveInfo posts.
			tAge.setText(mInfo.getAge());
			tCity.setText(mInfo.getCity());
			tWork.setText(mInfo.getWork());
			// A height of 0 or less leaves the row as laid out rather than showing 0cm.
			if (mInfo.getHeight() > 0) {
				tHeight.setText(mInfo.getHeight() + "cm");
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_title_save:
				showLoading("提交中…");
				// Loading is stopped inside saveInfo on each of its branches, and an upload always
				// ends in saveInfo too.
				if (TextUtils.isEmpty(mAvatarPath)) {
					saveInfo();
				} else {
					savePhoto();
				}
				break;
			case R.id.ll_data_photo:
				// The camera permission is checked only when the host is a
				// Hwb_CheckPermissionsAct; any other host opens the chooser directly.
				if (!(getActivity() instanceof Hwb_CheckPermissionsAct)
					|| ((Hwb_CheckPermissionsAct)getActivity()).getCameraPermission()) {
					Hwl_Popup.showDialogDoPickPopup(getActivity(), mPhoto, new OnPopupItemClickLis() {
						@Override
						public void onPopupItemClick(View view, int position) {
							// The picked file returns through onActivityResult to setLocalImgV;
							// positions other than 1 and 2 do nothing.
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
				break;
			case R.id.tv_data_sign:
				showEdit(tSign.getText().toString(), "设置签名", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface di, int which) {
						tSign.setText(getEditContent());
						mInfoData.put("interest", getEditContent());
					}
				});
				break;
			case R.id.ll_data_name:
				showEdit(tName.getText().toString(), "设置昵称", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface di, int which) {
						tName.setText(getEditContent());
						mInfoData.put("name", getEditContent());
					}
				});
				break;
			case R.id.ll_data_age:
				// A birth year picked earlier wins; otherwise it is derived from the stored age,
				// so age 25 in year Y preselects Y minus 25.
				if (mInfoData.containsKey("age")) {
					mDialog.showPick(0, mInfoData.get("age"));
				} else {
					int age = Integer.valueOf(mInfo.getAge());
					int show = Calendar.getInstance().get(Calendar.YEAR) - age;
					mDialog.showPick(0, "" + show);
				}
				break;
			case R.id.ll_data_city:
				mCitySelect.show();
				break;
			case R.id.ll_data_work:
				if (mInfoData.containsKey("work")) {
					mDialog.showPick(2, mInfoData.get("work"));
				} else {
					mDialog.showPick(2, mInfo.getWork());
				}
				break;
			case R.id.ll_data_height:
				if (mInfoData.containsKey("height")) {
					mDialog.showPick(4, mInfoData.get("height"));
				} else {
					// Stored heights under 100, including an unset 0, open at 165: a stored 172
					// opens at 172, a stored 90 at 165.
					if (mInfo.getHeight() < 100) {
						mDialog.showPick(4, "165");
					} else {
						mDialog.showPick(4, "" + mInfo.getHeight());
					}
				}
				break;
		}
	}

	//PhotoPack =================================================================
	private void savePhoto() {
		mUpManager.uploadImage(mAvatarPath, mUpManager.getAvatarKey(mInfo.getId()), new UpCompletionHandler() {
			@Override
			public void complete(String key, ResponseInfo info, JSONObject response) {
				// On failure a toast is shown and an analytics event logs the response; either way
				// message 10 still runs saveInfo, so text edits are saved without the new
				// portrait.
				if (info.isOK()) {
					mInfoData.put("portrait", Hwj_PicManager.getPicUrl(key));
				} else {
					Toast.makeText(getActivity(), "头像上传失败,请稍后重试！", Toast.LENGTH_SHORT).show();
					MobclickAgent.onEvent(getActivity(), "upAvatar", info.toString());
				}
				mHandler.sendEmptyMessage(10);
			}
		});
	}

	private void saveInfo() {
		// With nothing pending no request is sent and only loading is stopped.
		if (!mInfoData.isEmpty()) {
			// the picker holds the birth year, the server expects the age; converted in a copy, so a
			// refused save keeps the picked year for the next one
			final HashMap<String, String> data = new HashMap<>(mInfoData);
			if (data.containsKey("age")) {
				int age = Integer.valueOf(data.get("age"));
				// For example, a picked year 30 below the current year becomes 30.
				int show = Calendar.getInstance().get(Calendar.YEAR) - age;
				data.put("age", "" + show);
			}
			Hwj_HttpUtils.post("https://app.example/api/v1/user/info/modify", new Hwj_ResultCallback<Hwg_BaseResult>() {
				@Override
				public void onSuccess(Hwg_BaseResult baseEntity) {
					if (baseEntity.isRequestOk()) {
						Toast.makeText(getActivity(), "修改成功", Toast.LENGTH_SHORT).show();
						stopLoading();
						sendEvent(FragEvents.Action_Data);
						getFragmentManager().popBackStack();
						// Edits come from mInfoData except age, which comes from the copy so the
						// entity keeps an age rather than the picked birth year.
						if (mInfoData.containsKey("name")) {
							mInfo.setName(mInfoData.get("name"));
						}
						if (mInfoData.containsKey("interest")) {
							mInfo.setInsterest(mInfoData.get("interest"));
						}
						if (mInfoData.containsKey("salary")) {
							mInfo.setSalary(mInfoData.get("salary"));
						}
						if (mInfoData.containsKey("age")) {
							mInfo.setAge(data.get("age"));
						}
						if (mInfoData.containsKey("city")) {
							mInfo.setCity(mInfoData.get("city"));
						}
						if (mInfoData.containsKey("work")) {
							mInfo.setWork(mInfoData.get("work"));
						}
						if (mInfoData.containsKey("height")) {
							mInfo.setHeight(Integer.valueOf(mInfoData.get("height")));
						}
						if (mInfoData.containsKey("portrait")) {
							mInfo.setPortrait(mInfoData.get("portrait"));
						}
						// Cleared only on success; a refused or failed request leaves the edits
						// pending, so the next save tap sends them again.
						mInfoData.clear();
					} else {
						Toast.makeText(getActivity(), baseEntity.getErr(), Toast.LENGTH_SHORT).show();
						stopLoading();
					}
				}

				@Override
				public void onFailure(Exception e) {
					super.onFailure(e);
					Toast.makeText(getActivity(), "网络错误，请重试", Toast.LENGTH_SHORT).show();
					stopLoading();
				}
			}, data);
		} else {
			stopLoading();
		}
	}

	/**
	 * Handler() binds to the looper of the thread that constructs this fragment, so the upload
	 * callback's message 10 runs saveInfo there; message 11 only stops loading.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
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

	@Override
	public void setLocalImgV(Bitmap bm, String path) {
		// An empty path is ignored; the bitmap is not used, the image is reloaded from the path,
		// and the path is kept for the next save.
		if (!TextUtils.isEmpty(path)) {
			mAvatarPath = path;
			loadImage(path, R.drawable.hw_ic_head, 200, mPhoto);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (localImage != null) {
			localImage.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * The city picker works by index into this fixed list, and the chosen entry's text is what is
	 * saved as city.
	 */
	final List<String> mOptionsItems = Arrays.asList("北京", "上海", "天津", "重庆", "河北",
		"山西", "辽宁", "吉林", "黑龙江", "内蒙古", "江苏", "浙江", "安徽", "福建", "江西",
		"山东", "河南", "湖北", "湖南", "广东", "广西", "海南", "四川", "贵州", "云南", "陕西",
		"宁夏", "甘肃", "青海", "新疆", "西藏", "台湾", "香港", "澳门");

	private void getCityView() {
		mCitySelect = new OptionsPickerView.Builder(getActivity(), new OptionsPickerView.OnOptionsSelectListener() {
			@Override
			public void onOptionsSelect(int options1, int options2, int options3, View v) {
				tCity.setText(mOptionsItems.get(options1));
				mInfoData.put("city", mOptionsItems.get(options1));
			}
		}).setCancelColor(ContextCompat.getColor(getActivity(), R.color.color_B6B6B6)).build();
		String city = tCity.getText().toString();
		int select = 0;
		// An empty city or one missing from the list preselects the first entry, since indexOf
		// returns -1 for a missing item.
		if (!TextUtils.isEmpty(city)) {
			select = mOptionsItems.indexOf(city);
			if (select < 0) select = 0;
		}
		mCitySelect.setSelectOptions(select);
		mCitySelect.setPicker(mOptionsItems);
	}

	@Override
	public boolean onKeydown() {
		// True means the back key only closed the shared picker; false lets the caller handle it.
		// The city picker is not checked here.
		if (mDialog.isShowing()) {
			mDialog.dismiss();
			return true;
		}
		return false;
	}


}
