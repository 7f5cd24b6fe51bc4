/*
 * Uploads files to cloud storage through one reused UploadManager and builds the object keys for
 * them. updateToken must supply a token before uploadImage is called. It reuses a token cached in
 * shared preferences while its deadline lies ahead; otherwise it fetches one asynchronously over
 * Hwj_HttpUtils, and with no cached token mToken stays null until that response arrives. Keys
 * group uploads by the week of the year taken when the singleton is created.
 */
package libs.nwork;

import android.content.Context;
import android.text.TextUtils;

import com.qiniu.android.common.FixedZone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.util.Calendar;

import libs.entitys.struct.Hwg_QnResult;
import libs.utils.Hwj_AbSharedUtil;

/**
 * 七牛图片管理---模块！ token要专注，使用时注意设置Token
 */
public class Hwj_PicManager {

	private final String DeadLine = "DeadLine";
	private final String MarkToken = "MarkToken";

	private final String MarkAvater = "u"; //修改用户资料的时候！三种上传
	private final String MarkTopic = "t"; //修改用户资料的时候！三种上传
	private final String MarkPhoto = "p"; //修改用户资料的时候！三种上传

	/**
	 * Key样式：d+周/av/用户id+标记+修改时间 把文件放到对应文件夹。
	 */
	private static Hwj_PicManager mInstance;
	private UploadManager mUploadManager;

	private int DateFile = 0; //以一年里的周分级

	private Hwj_PicManager() {
		// Files above 1,572,864 bytes, three chunks' worth, are uploaded in chunks of 524,288
		// bytes.
		Configuration config = new Configuration.Builder().chunkSize(512 * 1024) // 分片上传时，每片的大小。
				.putThreshhold(512 * 1024 * 3) // 启用分片上传阀值。
				.connectTimeout(10) // 链接超时。
				.responseTimeout(60) // 服务器响应超时。
				.zone(RequestConfig.Url_Local == null ? FixedZone.zone2 // 设置区域，指定不同区域的上传域名、备用域名、备用IP。
						: new FixedZone(new String[]{RequestConfig.Url_Local.replaceAll("^\\w+://|/+$", "")})) // host:port, over http
				.build();
		// 重用uploadManager
		mUploadManager = new UploadManager(config);
		// Read once, so a long-running process keeps the week it started in; for example, week 7
		// makes every key start with "d7/".
		DateFile = Calendar.getInstance().get(Calendar.WEEK_OF_YEAR);
	}

	public static Hwj_PicManager getInstance() {
		synchronized (Hwj_PicManager.class) {
			if (mInstance == null) {
				mInstance = new Hwj_PicManager();
			}
		}
		return mInstance;
	}

	/**
	 * 缓存的token未过期时直接使用，过期后重新获取！
	 * 
	 * @param context
	 */

	public void updateToken(final Context context) {
		int deadline = Hwj_AbSharedUtil.getInt(context, DeadLine); //缓存过期时间
		long now = System.currentTimeMillis() / 1000; //当前时间

		// Both values are epoch seconds; the cached token is used only while the stored deadline
		// is still later than now.
		if (deadline > 0 && deadline > now) { //过期后时间大于当前时间，刷新过token不用重新刷新
			mToken = Hwj_AbSharedUtil.getString(context, MarkToken);
			return;
		}

		Hwj_HttpUtils.get(RequestConfig.Url_PicToken_Get, new Hwj_ResultCallback<Hwg_QnResult>() {

			@Override
			public void onSuccess(Hwg_QnResult response) {
				if (response.isRequestOk()) {

					mToken = response.getToken();

					// Only a non-empty token is cached along with its deadline, so a bad response
					// leaves the previous cache in place.
					if (!TextUtils.isEmpty(mToken)) {
						Hwj_AbSharedUtil.putInt(context, DeadLine, response.getDeadline());
						Hwj_AbSharedUtil.putString(context, MarkToken, mToken);
					}
				}
			}
		});

	}

	private String mToken;

	/**
	 * Uses whatever mToken holds at call time; the last argument passes no upload options.
	 */
	public void uploadImage(String filePath, String newKey, UpCompletionHandler uCompletionHandler) {
		mUploadManager.put(filePath, newKey, mToken, uCompletionHandler, null);
	}

	public String getAvatarKey(String id) {
		// Example: week 7 and id "42" give "d7/av/42u" followed by the current epoch seconds.
		return "d" + DateFile + "/av/" + id + MarkAvater + System.currentTimeMillis() / 1000;
	}

	public String getTopicKey(String id) {
		return "d" + DateFile + "/tp/" + id + MarkTopic + System.currentTimeMillis() / 1000;
	}

	public String getPhotoKey(String id) {
		return "d" + DateFile + "/ph/" + id + MarkPhoto + System.currentTimeMillis() / 1000;
	}

	public String getVoiceKey(String path) {
		// Returns the file name without directory or extension, so "/x/rec.amr" gives "rec"; the
		// path needs a '.' after its last '/'.
		return path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf("."));
	}

	public static String getPicUrl(String key) {
		return RequestConfig.Url_Media + key;
	}

}
