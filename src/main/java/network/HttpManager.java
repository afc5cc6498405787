/*
 * Runs HTTP requests as AsyncTasks and reports a ResultMessageModel to a ResultCallback on the UI
 * thread. submitRequest builds a MyAsyncTask, starts it with the parameter map, and keeps it under
 * its task id so cancelTask can cancel it later. The task sends either a form POST or a
 * query-string GET through a DefaultHttpClient. It fills the result's code, message and content
 * only on HTTP 200. A response for the task name "user" is parsed by UserResponseParser, and any
 * other response is read as a string. syncUserInfo separately posts user info on a plain thread,
 * with no callback.
 */
package network;

import android.os.AsyncTask;
import android.util.SparseArray;

import com.ht.weidiaocha.application.MyApplication;
import app.common.AppLogger;
import app.common.AppUtils;
import app.common.UpdateUtils;
import app.common.UserResponseParser;
import app.menu.ResultCallback;
import com.ht.weidiaocha.model.ResultMessageModel;
import com.ht.weidiaocha.utils.NIOSocketUtils;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpManager {

	private static final String TAG = "Network";

	/**
	 * Created on the first getInstance call.
	 */
	private static HttpManager instance = null;

	public static HttpManager getInstance() {
		if (instance == null) {
			instance = new HttpManager();
		}
		return instance;
	}

	/** 异步线程容器 **/
	private SparseArray<MyAsyncTask> taskArray = null;

	public HttpManager() {
		taskArray = new SparseArray<MyAsyncTask>();
	}

	public void syncUserInfo(final String userId, final String uid, final String pwd, final String imei) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("id", userId);
				params.put("uid", uid);
				params.put("pwd", pwd);
				// The device id is sent as an infofield/infovalue pair that names the field imei.
				params.put("infofield", "imei");
				params.put("infovalue", imei);
				NIOSocketUtils.getInstance().sendPostData("http://api.example/c/api/syncuserinfo", params);
			}
		}).start();
	}

	/**
	 * 启动异步
	 *
	 * @param taskId
	 *            任务编号
	 * @param encoding
	 *            编码(UTF-8/GB2312)
	 * @param method
	 *            方式(get/post)
	 * @param url
	 *            地址
	 * @param params
	 *            参数
	 * @param taskName
	 *            任务名
	 * @param listener
	 *            网络访问事件
	 */
	public void submitRequest(int taskId, String encoding, String method, String url, Map<String, String> params, String taskName,
			ResultCallback listener) {
		MyAsyncTask mTask = new MyAsyncTask(taskId, encoding, method, url, taskName, listener);
		// The map arrives in doInBackground as params[0].
		mTask.execute(params);
		// A second task with the same id replaces the earlier entry, and cancelTask then reaches
		// only the newer one.
		taskArray.put(taskId, mTask);
	}

	/**
	 * 取消异步
	 *
	 * @param taskId
	 */
	public void cancelTask(int taskId) {
		if (taskArray.indexOfKey(taskId) >= 0) {
			// cancel(true) may interrupt the running request. The callback then gets onCancelled
			// instead of onComplete.
			taskArray.get(taskId).cancel(true);
			taskArray.remove(taskId);
		}
	}

	private static class MyAsyncTask extends AsyncTask<Map<String, String>, Integer, ResultMessageModel> {

		/** 消息 **/
		private ResultMessageModel resultMsg = null;
		/** 编码(UTF-8/GB2312) **/
		private String encoding = "UTF-8";
		/** 访问方式(get/post) **/
		private String method = "get";
		/** URL **/
		private String url = "";
		/** 访问接口 名称 **/
		private String name = "";
		/** 访问后处理 **/
		private ResultCallback listener = null;

		/**
		 * 构造函数
		 *
		 * @param taskId
		 *            任务编号
		 * @param encoding
		 *            编码(UTF-8/GB2312)
		 * @param method
		 *            方式(get/post)
		 * @param url
		 *            地址
		 * @param taskName
		 *            任务名
		 * @param listener
		 *            网络访问事件
		 */
		public MyAsyncTask(int taskId, String encoding, String method, String url, String taskName, ResultCallback listener) {
			resultMsg = new ResultMessageModel();
			// The task id is set here, so it is in the result even when the request fails.
			resultMsg.setTaskId(taskId);

			this.encoding = encoding;
			this.method = method;
			this.url = url;
			this.name = (null == taskName) ? "" : taskName;
			this.listener = listener;
		}

		@SafeVarargs
		@Override
		protected final ResultMessageModel doInBackground(Map<String, String>... params) {
			HttpRequestBase mHttpRequest = null;

			if (method.equals("post")) {
				List<NameValuePair> pairs = new ArrayList<NameValuePair>();
				if (params.length > 0) {
					for (Map.Entry<String, String> mParams : params[0].entrySet()) {
						String mKey = mParams.getKey();
						// Any ver from the caller is dropped and replaced by the installed version
						// name, so each POST carries exactly one ver.
						if (!"ver".equals(mKey)) {
							pairs.add(new BasicNameValuePair(mKey, mParams.getValue()));
						}
					}
				}
				pairs.add(new BasicNameValuePair("ver", UpdateUtils.getVersionName(MyApplication.getInstance())));

				mHttpRequest = new HttpPost(url);

				AppLogger.log(TAG, "url= " + url + " params= " + pairs);

				try {
					((HttpPost) mHttpRequest).setEntity(new UrlEncodedFormEntity(pairs, encoding));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} else if (method.equals("get")) {
				StringBuilder strParam = new StringBuilder();
				if (params.length > 0) {
					strParam.append("?");
					for (Map.Entry<String, String> mParams : params[0].entrySet()) {
						try {
							// Keys are added as given, and only values are URL-encoded in the
							// task's encoding. For example, {a="x y"} in UTF-8 gives ?a=x+y&.
							strParam.append(mParams.getKey()).append("=").append(URLEncoder.encode(mParams.getValue(), encoding)).append("&");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
				}
				// Removes the trailing '&'. With an empty map only "?" remains, and it is still
				// appended to the url.
				if (strParam.length() > 1) {
					strParam.deleteCharAt(strParam.lastIndexOf("&"));
				}

				mHttpRequest = new HttpGet(url + strParam.toString());

				AppLogger.log(TAG, "url= " + url + strParam.toString());
			}

			HttpParams httpParameters = new BasicHttpParams();
			// Connecting and waiting for data each time out after 10 seconds.
			HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
			HttpConnectionParams.setSoTimeout(httpParameters, 10000);
			DefaultHttpClient mHttpClient = new DefaultHttpClient(httpParameters);
			try {
				HttpResponse response = mHttpClient.execute(mHttpRequest);

				StatusLine status = response.getStatusLine();
				int statusCode = status.getStatusCode();
				// Only status 200 fills c, msg and obj. Other statuses and exceptions are just
				// logged, and the result keeps c at 0 with empty msg and obj.
				if (statusCode == 200) {
					InputStream is = response.getEntity().getContent();
					if (name.equals("user")) {
						resultMsg.setObj(UserResponseParser.getInstance().parseUser(is, encoding));
					} else {
						resultMsg.setObj(AppUtils.readStreamToString(is));
					}

					AppLogger.log(TAG, "result= " + resultMsg.getObj());

					resultMsg.setC(200);
					resultMsg.setMsg("操作成功");
				} else {
					AppLogger.error(TAG, "statusCode=" + statusCode + ", reasonPhrase=" + status.getReasonPhrase());
				}
			} catch (Exception e) {
				AppLogger.error(TAG, e.toString());
			} finally {
				// Shut down in finally, so the client's connections close whether or not the
				// request succeeded.
				mHttpClient.getConnectionManager().shutdown();
			}

			// A result is returned on failure too, and callers tell success apart by c == 200.
			return resultMsg;
		}

		@Override
		protected void onCancelled() {
			if (null != listener) {
				// Receives resultMsg as it stands, the same object that doInBackground fills.
				listener.onCancelled(resultMsg);
			}
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(ResultMessageModel result) {
			if (null != listener) {
				listener.onComplete(result);
			}
			super.onPostExecute(result);
		}
	}
}
