package sers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.jiangteng.fjtljy.R;
import com.umeng.analytics.MobclickAgent;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import libs.entitys.entity.Hwg_CacheData;
import libs.entitys.entity.Hwg_UserEntity;
import libs.entitys.struct.Hwg_GuideResult;
import libs.entitys.struct.Hwg_LoginResult;
import libs.model.Hwh_MessageModel;
import libs.model.Hwh_UserModel;
import libs.nwork.Hwj_HttpUtils;
import libs.nwork.Hwj_PicManager;
import libs.nwork.Hwj_ResultCallback;
import libs.utils.Hwj_AbSharedUtil;

public class Hwe_IMSer extends Service
{
	private ArrayList<String> mRandomList;
	private final String MsgStep = "MsgStep";
	private Hwh_MessageModel    messageModel;
	private NotificationManager mNotiManager;
	private long                mLastNotiTime = 0;
	private Hwg_CacheData       mHwgCacheData;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		String notiList = Hwj_AbSharedUtil.getString(getApplicationContext(), "NotiList");
		if(mHwgCacheData == null) {
			mHwgCacheData = Hwh_UserModel.getInstance().getCache(getApplicationContext());
			MobclickAgent.onEvent(this,"cache_null",Hwh_UserModel.getInstance().getUid());
		}
		if(mHwgCacheData == null) {
			Hwe_NotiSer.notiMsg(this, "Action_Config");
			return super.onStartCommand(intent, flags, startId);
		}
		if(mHwgCacheData.getStatus() > 1) {
			int day = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
			if(day != Hwj_AbSharedUtil.getInt(getApplicationContext(), "NotiTime") && mRandomList.size() == 0) {
				for(String str : mHwgCacheData.getItems()) {
					if(!("," + notiList + ",").contains("," + str + ",")) {
						notiList = str + "," + notiList;
						mRandomList.add(str);
						if(mRandomList.size() == 2)
							break;
					}
				}
				Hwj_AbSharedUtil.putString(getApplicationContext(),"NotiList",notiList);
				Hwj_AbSharedUtil.putInt(getApplicationContext(), "NotiTime", day);
			}
		}else if(mHwgCacheData.getStatus() == 1) {
			List<String> items = mHwgCacheData.getItems();
			if(!TextUtils.isEmpty(notiList) && mRandomList.isEmpty()) {
				String[] listarray = notiList.split(",");
				Collections.addAll(mRandomList, listarray);
				if(mRandomList.size() < 9) {
					ArrayList<String> selected = new ArrayList<>();
					Random rand = new Random();
					int index = rand.nextInt(Math.max(items.size(), 1));
					int addindex = 0;
					while(selected.size() < 5 && addindex < items.size()) {
						String uItem = items.get((index + addindex) % items.size());
						if(!mRandomList.contains(uItem)) {
							selected.add(uItem);
							notiList = uItem + "," + notiList;
						}
						addindex++;
					}
					mRandomList.clear();
					mRandomList.addAll(selected);
					Hwj_AbSharedUtil.putString(getApplicationContext(), "NotiList", notiList);
				}
			}
		}else {
			if(!TextUtils.isEmpty(notiList)) {
				String[] listarray = notiList.split(",");
				if(mHwgCacheData.getStatus() == 0 && mRandomList.isEmpty())
					Collections.addAll(mRandomList, listarray);
			}else {
				mRandomList.clear();
			}
		}
		if(!mHandler.hasMessages(0))
			mHandler.sendEmptyMessageDelayed(0, 10000);
		return START_STICKY;
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
				case 0:
					if(Hwh_UserModel.getInstance().isVip() ||
					   Hwh_UserModel.getInstance().getLollipop() != 0) {
						removeMessages(0);
					}else {
						if(mRandomList.size() > 0) {
							obtainMessage(1, mRandomList.get(0)).sendToTarget();
						}
					}
					break;
				case 1:
					if(msg.obj != null) {
						checkStep(msg.obj.toString());
					}
					break;
				case 10:
					if(msg.obj != null) {
						sendNewMsg(mHwgCacheData.getUser(msg.obj.toString()));
						sendEmptyMessage(0);
					}else {
						removeMessages(0);
						sendEmptyMessageDelayed(0, 30000);
					}
					break;
				case 2:
					if(msg.obj != null)
						getUserInfo(msg.obj.toString());
					break;
				case 4:
					addRecent();
					break;
			}
		}
	};

	@Override
	public void onCreate()
	{
		super.onCreate();

		messageModel = Hwh_MessageModel.getInstance();
		mRandomList = new ArrayList<>();
		mNotiManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Override
	public @Nullable IBinder onBind(Intent intent)
	{
		return null;
	}

	private void checkStep(String uid)
	{
		String dialog = mHwgCacheData.getDes(uid);
		int step = Hwj_AbSharedUtil.getInt(getApplicationContext(), MsgStep + uid);
		if(step < 0)
			step = 0;
		if(!TextUtils.isEmpty(dialog)) {
			if(step == 0 && !messageModel.checkNoti()) {
				mRandomList.remove(uid);
				mRandomList.add(uid);
				mHandler.removeMessages(0);
				mHandler.sendEmptyMessageDelayed(0,1000);
			}else {
				String[] dialogs = dialog.split("=");
				if(step < dialogs.length) {
					int time = (new Random().nextInt(5) + 10) * 1000;
					if(step > 0) {
						time += 15000;
						if(!mHandler.hasMessages(0))
							mHandler.sendEmptyMessageDelayed(0, 1000);
					}
					if(mHandler.hasMessages(2)) {
						if(mHandler.hasMessages(2, uid)) {
							mRandomList.remove(uid);
							mRandomList.add(uid);
						}
					}else {
						mHandler.sendMessageDelayed(mHandler.obtainMessage(2, uid), time);
					}
				}else {
					mRandomList.remove(uid);
					mHandler.sendEmptyMessage(0);
				}
			}
		}else {
			mRandomList.remove(uid);
			mHandler.sendEmptyMessageDelayed(0,2000);
		}

		if(mRandomList.size() == 0) {
			mHandler.removeMessages(2);
			mHandler.removeMessages(1);
			mHandler.removeMessages(0);
			int status = mHwgCacheData.getStatus();
			if(status < 2) {
				mHwgCacheData.setStatus(status + 1);
				mHandler.sendEmptyMessage(4);
			}else {
				Hwj_AbSharedUtil.putInt(getApplicationContext(), "NotiTime", Calendar.getInstance().get(Calendar.DAY_OF_YEAR));
			}
		}
	}

	private void addRecent() {
		String url = "https://api.backend.example/api/v1/user/recommend";
		Hwj_HttpUtils.get(url, new Hwj_ResultCallback<Hwg_GuideResult>() {
			@Override
			public void onSuccess(Hwg_GuideResult hwg_guideResult)
			{
				if(hwg_guideResult.isRequestOk()) {
					List<Hwg_UserEntity> list = hwg_guideResult.getList();
					if(list != null) {
						for(Hwg_UserEntity entity : list) {
							mHwgCacheData.setNewItem(entity);
						}
					}
					Hwh_UserModel.getInstance().refreshCache(getApplicationContext());
				}
			}
		});
	}

	private void sendNewMsg(UserInfo userInfo)
	{
		if(userInfo != null) {
			String userId = userInfo.getUserId();
			String dialog = mHwgCacheData.getDes(userId);
			int step = Hwj_AbSharedUtil.getInt(getApplicationContext(), MsgStep + userId);
			if(step < 0)
				step = 0;
			if(!TextUtils.isEmpty(dialog)) {
				String[] dialogs = dialog.split("=");
				String sText = null;
				if(dialogs != null) {
					if(step < dialogs.length)
						sText = dialogs[step];
				}
				if(sText != null) {
					MessageContent messageContent = getMsgContent(sText, userInfo);
					if(messageContent != null) {
						io.rong.imlib.model.Message tmpMsg = io.rong.imlib.model.Message.obtain(userId,
														Conversation.ConversationType.PRIVATE,
														messageContent);
						tmpMsg.setReceivedTime(System.currentTimeMillis());
						messageModel.insertMessage(tmpMsg);
						Hwj_AbSharedUtil.putInt(getApplicationContext(), MsgStep + userId, step + 1);
						HashMap<String, String> hashMap = new HashMap<>();
						hashMap.put("target", userId);
						hashMap.put("step", step + "");
						hashMap.put("uid", Hwh_UserModel.getInstance().getUid());
						MobclickAgent.onEvent(this, "pushchat", hashMap);

						showInNotificationBar(tmpMsg);
					}
				}
			}
		}
	}

	private MessageContent getMsgContent(String content, UserInfo userInfo){
		if(!TextUtils.isEmpty(content) && userInfo != null) {
			MessageContent messageContent;
			if(TextUtils.equals(content, "ppg") || TextUtils.equals(content, "pag")) {
				messageContent = ImageMessage.obtain(null,null);
				((ImageMessage) messageContent).setRemoteUri(Uri.parse(Hwj_PicManager.getPicUrl(userInfo.getUserId() + content)));
				((ImageMessage) messageContent).setExtra(messageModel.getExtraString(userInfo));
			}else if(content.endsWith("acm")) {
				File voiceFile = new File(this.getCacheDir().getAbsolutePath(), content);
				if(!voiceFile.exists()) {
					downloadVoice(content);
					return null;
				}
				messageContent = VoiceMessage.obtain(Uri.fromFile(voiceFile), 5);
				((VoiceMessage) messageContent).setExtra(messageModel.getExtraString(userInfo));
			}else {
				messageContent = TextMessage.obtain(content);
				((TextMessage) messageContent).setExtra(messageModel.getExtraString(userInfo));
			}
			messageContent.setUserInfo(userInfo);
			return messageContent;
		}else {
			return TextMessage.obtain("");
		}
	}

	private void getUserInfo(String uid)
	{
		if(mHwgCacheData.containUser(uid)) {
			mHandler.obtainMessage(10, uid).sendToTarget();
		}else if(!uid.startsWith("p")){
			String url = "https://api.backend.example/api/v1/user/info/" + uid;
			Hwj_HttpUtils.get(url, new Hwj_ResultCallback<Hwg_LoginResult>() {
				@Override
				public void onSuccess(Hwg_LoginResult result)
				{
					if(result.isRequestOk()) {
						Hwg_UserEntity userEntity = result.getInfo();
						if(userEntity != null) {
							mHwgCacheData.setNewItem(userEntity);
							mHandler.obtainMessage(10, userEntity.getId()).sendToTarget();
						}
					}
				}

				@Override
				public void onFailure(Exception e)
				{
					mHandler.sendEmptyMessage(10);
				}
			});
		}else {
			mRandomList.remove(uid);
		}
	}

	private void showInNotificationBar(io.rong.imlib.model.Message message)
	{
		if(Hwj_AbSharedUtil.getBoolean(getApplicationContext(), "SetNotice", true)) {
			if(message != null && message.getContent() != null) {

				UserInfo userInfo = message.getContent().getUserInfo();
				String username = "";
				if(userInfo != null) {
					username = userInfo.getName();
				}

				NotificationCompat.Builder nbl = new NotificationCompat.Builder(this);
				nbl.setContentTitle(username);
				nbl.setContentText(username + "发送了一条新消息");
				nbl.setSmallIcon(R.drawable.hw_icon);
				nbl.setTicker(username + "发送了一条新消息");
				nbl.setWhen(System.currentTimeMillis());
				nbl.setAutoCancel(true);
				if(Hwj_AbSharedUtil.getBoolean(getApplicationContext(), "SetSound", true)) {
					long curTime = System.currentTimeMillis();
					if(curTime - mLastNotiTime > 15000 || mLastNotiTime == 0) {
						long[] pattern = {0, 300, 500, 300};
						nbl.setVibrate(pattern);
						Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
						Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
						r.play();
					}
				}
				mLastNotiTime = System.currentTimeMillis();

				if(messageModel.checkNoti())
					return;

				Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.hw_icon);
				nbl.setLargeIcon(bm);

				Hwf_ActUtil actUtil = new Hwf_ActUtil(this);
				Intent intent = actUtil.getMainAct();
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("NoticePage", true);
				int ntID = R.string.app_name;

				if(!TextUtils.isEmpty(message.getTargetId())) {
					if(message.getTargetId().startsWith("p")) {
						ntID = Integer.valueOf(message.getTargetId().substring(1));
					}else {
						ntID = Integer.valueOf(message.getTargetId());
					}
				}
				PendingIntent pIntent = PendingIntent.getActivity(this, ntID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				nbl.setContentIntent(pIntent);
				Notification notification = nbl.build();

				mNotiManager.notify(ntID, notification);
			}
		}
	}

	private void downloadVoice(String fileName) {
		if(!TextUtils.isEmpty(fileName)) {
			Hwj_HttpUtils.downloadFiles(Hwj_PicManager.getPicUrl(fileName), this.getCacheDir().getAbsolutePath(), new Hwj_ResultCallback<String>() {
				@Override
				public void onSuccess(String s)
				{
				}

				@Override
				public void onFailure(Exception e)
				{
					super.onFailure(e);
				}
			}, false);
		}
	}
}
