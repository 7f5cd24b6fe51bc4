package sers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jiangteng.fjtljy.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import libs.model.Hwh_UserModel;
import libs.nwork.Hwj_HttpUtils;
import libs.nwork.Hwj_ResultCallback;

public class Hwe_DownSer extends Service
{
	private int notiID = 90000001;
	private String CHANNEL_ID = "channel_p";
	private Toast  mToast;
	private boolean isUp = false;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		mToast = new Toast(this);
		mToast.setGravity(Gravity.BOTTOM, 0, 100);
		TextView text = new TextView(this);
		text.setVisibility(View.INVISIBLE);
		mToast.setView(text);

		if(intent != null) {
			mPushUrl = intent.getStringExtra("Action_Install");
			if(intent.hasExtra("show_process"))
				showUp();
			else
				showAds();
		}
		return START_STICKY;
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
				case 1000:
					mToast.show();
					sendProcess((Integer) msg.obj, false);
					break;
				case 1001:
					sendProcess(0,true);
					Toast.makeText(getApplicationContext(), "下载完成", Toast.LENGTH_SHORT).show();
					break;
			}
		}
	};

	private int downLength = 0, lastProcess = 0;
	private String mPushUrl;
	private Handler mProgressListener;

	private void sendProcess(int length, boolean isFinish)
	{
		downLength += length;
		NotificationCompat.Builder nbl;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			nbl = new NotificationCompat.Builder(this, CHANNEL_ID);
		}else {
			nbl = new NotificationCompat.Builder(this);
		}
		nbl.setProgress(9753744, downLength, false);
		int currentPro = downLength * 100 / 9753744;
		if(currentPro > lastProcess || isFinish) {
			lastProcess = currentPro;
			if(isFinish)
				nbl.setContentTitle("已经下载完成");
			else
				nbl.setContentTitle("已经下载" + currentPro + "%");
			if(mProgressListener != null)
				mProgressListener.obtainMessage(isFinish ? 1001 : 1000, lastProcess).sendToTarget();
			nbl.setWhen(System.currentTimeMillis());
			nbl.setAutoCancel(isFinish);
			nbl.setSmallIcon(R.drawable.hw_ic_up);

			Notification notification = nbl.build();
			NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			manager.notify(notiID, notification);

			MobclickAgent.onEvent(this, "ad_noti_show");
		}
	}

	private void showAds() {
		Hwh_UserModel userModel = Hwh_UserModel.getInstance();
		if(userModel.pushIn(this)) {
			((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(notiID);
		}else if(!TextUtils.isEmpty(mPushUrl)) {
			if(userModel.isFullDown(this)) {
				upApk(userModel.getPushPath(this));
			}else{
				Hwj_HttpUtils.downloadApp(mPushUrl, userModel.getPushPath(this),
										  new Hwj_ResultCallback<String>() {
										  @Override
										  public void onSuccess(String apkPath)
										  {
											  upApk(apkPath);
										  }

										  @Override
										  public void onFailure(Exception ex)
										  {}
									  },
										  userModel.getpListener()
				);
			}
		}
	}

	private void showUp() {
		if(isUp) {
			Toast.makeText(this, "正在下载中…", Toast.LENGTH_SHORT).show();
		}else {
			isUp = true;
			Hwh_UserModel userModel = Hwh_UserModel.getInstance();
			mProgressListener = userModel.getpListener();
			if(userModel.upIn(this)) {
				((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(notiID);
			}else if(!TextUtils.isEmpty(mPushUrl)) {
				if(userModel.isFullDown(this)) {
					upApk(userModel.getPushPath(this));
				}else {
					Hwj_HttpUtils.downloadApp(mPushUrl, userModel.getPushPath(this),
											  new Hwj_ResultCallback<String>() {
											  @Override
											  public void onSuccess(String apkPath)
											  {
												  upApk(apkPath);
												  isUp = false;
											  }

											  @Override
											  public void onFailure(Exception ex)
											  {
												  isUp = false;
											  }
										  },
											  mProgressListener
					);
				}
			}
		}
	}

	private void upApk(String apkPath) {
		MobclickAgent.onEvent(this, "ad_pkg_down");
		File apkFile = new File(apkPath);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			Uri contentUri = FileProvider.getUriForFile(
					this,
					getPackageName() + ".fileprovider",
					apkFile);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
		} else {
			intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		}
		startActivity(intent);
	}

	@Override
	public @Nullable IBinder onBind(Intent intent)
	{
		return null;
	}
}
