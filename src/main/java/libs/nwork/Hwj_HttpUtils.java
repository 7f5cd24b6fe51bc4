/*
 * Wraps a single OkHttp client behind static methods for GET, form POST, file download and text
 * download, each run asynchronously and reported to a Hwj_ResultCallback. One lazily created
 * instance holds the client, a Handler on the main looper and a token. Once set, the token is sent
 * as an Authentication header on GET and POST requests but not on downloads. Results arrive on
 * OkHttp's worker threads and are posted through the Handler, so callbacks run on the main thread.
 * GET and POST bodies are handed over as a String or parsed into the callback's type with Gson.
 */
package libs.nwork;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 封装OkHTTPUtils
 */
public class Hwj_HttpUtils {

	/**
	 * Plain key/value pair whose fields are package-private, with no accessors.
	 */
	public static class Param {
		String key; String value;

		public Param(String k, String v) { key = k; value = v; }

		public Param() { }
	}

	private static final String TAG = "HttpUtils";
	private OkHttpClient mOkHttpClient;
	/**
	 * Bound to the main looper, so every onSuccess/onFailure posted through it runs on the UI
	 * thread.
	 */
	private Handler mDelivery;

	private static Hwj_HttpUtils mInstance;

	/**
	 * Shared by all requests of the singleton; null or empty means no Authentication header is
	 * added.
	 */
	private String mToken;

	/**
	 * Synchronized so that concurrent first calls create only one client.
	 */
	public static synchronized Hwj_HttpUtils getmInstance() {
		if (mInstance == null) mInstance = new Hwj_HttpUtils();
		return mInstance;
	}

	public String getToken() {
		return mToken;
	}

	public void setToken(String token) {
		mToken = token;
	}

	private Hwj_HttpUtils() {
		// Only the read timeout is set; connect and write timeouts keep OkHttp's defaults.
		OkHttpClient.Builder builder = new OkHttpClient.Builder().readTimeout(10, TimeUnit.SECONDS);
		// With RequestConfig.Url_Local set, every request keeps its path but goes to that scheme, host and port.
		if (RequestConfig.Url_Local != null) {
			final HttpUrl to = HttpUrl.get(RequestConfig.Url_Local);
			builder.addInterceptor(new Interceptor() {
				@Override
				public Response intercept(Chain chain) throws IOException {
					Request request = chain.request();
					HttpUrl url = request.url().newBuilder().scheme(to.scheme()).host(to.host()).port(to.port()).build();
					return chain.proceed(request.newBuilder().url(url).build());
				}
			});
		}
		mOkHttpClient = builder.build();
		mDelivery = new Handler(Looper.getMainLooper());
	}

	/**
	 * 读取超时10秒！
	 * token不为空时添加token！
	 * 
	 * @param url
	 * @param callback
	 */
	private void getRequest(String url, final Hwj_ResultCallback callback) {
		Request.Builder builder = new Request.Builder();
		// mToken is read when the request is built, so a token set later affects only requests
		// built after that.
		if (!TextUtils.isEmpty(mToken)) builder.addHeader("Authentication", mToken);

		final Request request = builder.url(url).build();
		deliveryResult(callback, request);
	}

	private void postRequest(final String url, final Hwj_ResultCallback callback, Map<String, String> params) {
		final Request request = buildPostRequest(url, params);
		deliveryResult(callback, request);
	}

	/**
	 * Sends the request and reads the whole body into memory as a String, whatever the status
	 * code. A String callback type receives it raw, and any other type goes through
	 * JsonUtils.deserialize. A transport failure, an unreadable body or a Gson parse error all end
	 * in onFailure.
	 */
	private void deliveryResult(final Hwj_ResultCallback callback, final Request request) {
		mOkHttpClient.newCall(request).enqueue(new Callback() {

			@Override
			public void onFailure(Call call, final IOException e) {
				sendFailCallback(callback, e);
			}

			@Override
			public void onResponse(Call call, final Response response) throws IOException {
				{

					try {
						//取出gson 根据gson 设置的类型，进行转换！
						final String string = response.body().string();
						// Compared by identity with String.class, so only a callback declared
						// exactly for String skips parsing.
						if (callback.getType() == String.class) {
							sendSuccessCallBack(callback, string);
						} else {
							Object o = JsonUtils.deserialize(string, callback.getType());
							sendSuccessCallBack(callback, o);
						}
					} catch (Exception e) {
						sendFailCallback(callback, e);
					}
				}
			}
		});
	}

	/**
	 * The null check runs on the main thread, so a null callback drops the result without notice.
	 */
	private void sendFailCallback(final Hwj_ResultCallback callback, final Exception e) {
		mDelivery.post(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onFailure(e);
				}

			}
		});
	}

	private void sendSuccessCallBack(final Hwj_ResultCallback callback, final Object obj) {
		mDelivery.post(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onSuccess(obj);
				}
			}
		});
	}

	/**
	 * Params become a form-urlencoded body in the map's iteration order; a null map still yields a
	 * POST with an empty body.
	 */
	private Request buildPostRequest(String url, Map<String, String> params) {
		Request.Builder builder = new Request.Builder();
		if (!TextUtils.isEmpty(mToken)) builder.addHeader("Authentication", mToken);

		FormBody.Builder formBuilder = new FormBody.Builder();
		if (params != null) {
			for (String key : params.keySet()) {
				formBuilder.add(key, params.get(key));
			}
		}
		FormBody requestBody = formBuilder.build();
		return builder.url(url).post(requestBody).build();
	}

	/**
	 * Turns null into an empty list so callers can iterate without a null check; a non-null list
	 * is returned as is.
	 */
	private List<Param> validateParam(List<Param> params) {
		if (params == null) return new ArrayList<Param>();
		else return params;
	}

	/**
	 * Streams the response to disk. With isDir true the file is named by getFileName inside
	 * destFileDir; otherwise destFileDir is itself the target file path. No Authentication header
	 * is attached here.
	 */
	private void downloadFile(String url, final String destFileDir, final boolean isDir, final Hwj_ResultCallback callback, final boolean isImageNoSuffixes, final Handler listener) {
		final Request request = new Request.Builder().url(url).build();
		final Call call = mOkHttpClient.newCall(request);
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				sendFailedStringCallback(request, e, callback);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				InputStream is = null;
				byte[] buf = new byte[2048];
				int len = 0;
				FileOutputStream fos = null;
				try {
					is = response.body().byteStream();
					// A non-2xx status becomes an IOException such as "HTTP 404", which reaches
					// onFailure through the catch below instead of being written to the file.
					if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());

					File file;
					if (isDir) {
						file = new File(destFileDir, getFileName(url, isImageNoSuffixes));
					} else { // 如果mDestFile是文件
						file = new File(destFileDir);
					}
					// Opening truncates, so an existing file at that path is replaced.
					fos = new FileOutputStream(file);
					while ((len = is.read(buf)) != -1) {

						// For each chunk of at most 2048 bytes the listener gets what 1000 with
						// the chunk's byte count boxed as obj. After the loop a single empty
						// message with what 1001 follows, before success is posted.
						if (listener != null) listener.sendMessage(listener.obtainMessage(1000, len));

						Log.d("HttpDown", "len:" + len);
						fos.write(buf, 0, len);
					}

					if (listener != null) listener.sendEmptyMessage(1001);
					Log.d("HttpDown", "end");

					fos.flush();

					// onSuccess receives the absolute path as a String, not the File.
					sendSuccessResultCallback(file.getAbsolutePath(), callback);
				} catch (IOException e) {

					// Passes the response's request, which carries the URL after any interceptor
					// rewrite; sendFailedStringCallback forwards only the exception.
					sendFailedStringCallback(response.request(), e, callback);
				} finally {
					// Closing in finally releases the body stream and the file on both success and
					// failure; errors while closing are swallowed.
					if (is != null) try {
						is.close();
					} catch (IOException e) {
					}
					if (fos != null) try {
						fos.close();
					} catch (IOException e) {
					}
				}
			}
		});

	}

	private String getFileName(String path, boolean isImageNoSuffixes) {

		int start = path.lastIndexOf("/");
		if (isImageNoSuffixes) {
			if (start >= 0) {
				return path.substring(start + 1, path.length()) + ".png";
			}
		} else {
			if (start >= 0) {
				return path.substring(start + 1, path.length());
			}
		}
		return path;
	}

	private void sendSuccessResultCallback(final Object object, final Hwj_ResultCallback callback) {
		mDelivery.post(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onSuccess(object);
				}

			}
		});
	}

	private void sendFailedStringCallback(final Request request, final Exception e, final Hwj_ResultCallback callback) {
		mDelivery.post(new Runnable() {
			@Override
			public void run() {
				if (callback != null) callback.onFailure(e);
			}
		});
	}

	/**
	 * Reads the body line by line with the platform default charset and joins the lines with no
	 * separator, so "a\nb" is delivered as "ab".
	 */
	private void downloadTemp(final String url, final Hwj_ResultCallback callback) {
		final Request request = new Request.Builder().url(url).build();
		final Call call = mOkHttpClient.newCall(request);
		call.enqueue(new Callback() {

			@Override
			public void onFailure(Call call, IOException e) {
				sendFailedStringCallback(request, e, callback);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				InputStream is = null;
				try {
					is = response.body().byteStream();
					if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
					InputStreamReader inr = new InputStreamReader(is);
					BufferedReader br = new BufferedReader(inr);
					String str = "";

					String string = "";
					while ((str = br.readLine()) != null) {
						string += str;
					}

					sendSuccessResultCallback(string, callback);
				} catch (IOException e) {
					sendFailedStringCallback(response.request(), e, callback);
				} finally {
					if (is != null) try {
						is.close();
					} catch (IOException e) {
					}
				}
			}
		});

	}

	/**
	 * Looks the name up in the JDK file name map; unknown names fall back to
	 * application/octet-stream.
	 */
	private String guessMimeType(String fileName) {
		FileNameMap fileNameMap = URLConnection.getFileNameMap();
		String contentTypeFor = fileNameMap.getContentTypeFor(fileName);
		if (contentTypeFor == null) contentTypeFor = "application/octet-stream";

		return contentTypeFor;
	}

	////----------------------------------------华丽的分割线----------------------------------------////

	/**
	 * 下载图片！isImageNoSuffixes为true时文件名加上.png后缀！
	 * 
	 * @param url
	 * @param destFileDir 保存的目录[需要精确到文件名--当isDir传false的时候！]
	 * @param callback（成功下载后的回调路径！）
	 */
	public static void downloadFiles(String url, String destFileDir, Hwj_ResultCallback callback, boolean isImageNoSuffixes) {
		// Saves into destFileDir as a directory, without progress messages.
		getmInstance().downloadFile(url, destFileDir, true, callback, isImageNoSuffixes, null);
	}

	/**
	 * destFileDir must be the full target file path here; a non-null handler receives progress
	 * messages 1000 and the end message 1001.
	 */
	public static void downloadApp(String url, String destFileDir, Hwj_ResultCallback callback, Handler handler) {
		getmInstance().downloadFile(url, destFileDir, false, callback, false, handler);
	}

	public static void downloadTemps(String url, Hwj_ResultCallback callback) {
		getmInstance().downloadTemp(url, callback);
	}

	/**
	 * The url is used as given, so %s templates from RequestConfig must be formatted by the
	 * caller.
	 */
	public static void get(String url, Hwj_ResultCallback callback) {
		getmInstance().getRequest(url, callback);
	}

	public static void post(String url, Hwj_ResultCallback callback, Map<String, String> params) {
		getmInstance().postRequest(url, callback, params);
	}
}
