package com.ht.weidiaocha.task;

import android.os.AsyncTask;
import android.util.SparseArray;

import com.ht.weidiaocha.application.MyApplication;
import com.ht.weidiaocha.listener.TaskListener;
import com.ht.weidiaocha.model.ResultMessageModel;
import com.ht.weidiaocha.utils.AppUtils;
import com.ht.weidiaocha.utils.LogUtils;
import com.ht.weidiaocha.utils.NIOSocketUtils;
import com.ht.weidiaocha.utils.ParseXMLBySAXUtils;
import com.ht.weidiaocha.utils.Utils;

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

public class AccessNetworkUtils {

	private static final String TAG = "Network";

	private static AccessNetworkUtils instance = null;

	public static AccessNetworkUtils getInstance() {
		if (instance == null) {
			instance = new AccessNetworkUtils();
		}
		return instance;
	}

	/** 异步线程容器 **/
	private SparseArray<MyAsyncTask> taskArray = null;

	public AccessNetworkUtils() {
		taskArray = new SparseArray<MyAsyncTask>();
	}

	public void sendImeiToServer(final String userId, final String uid, final String pwd, final String imei) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				HashMap<String, String> params2 = new HashMap<String, String>();
				params2.put("id", userId);
				params2.put("uid", uid);
				params2.put("pwd", pwd);
				params2.put("infofield", "imei");
				params2.put("infovalue", imei);
				NIOSocketUtils.getInstance().sendPostData("http://api.example/c/api/syncuserinfo", params2);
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
	public void executeTask(int taskId, String encoding, String method, String url, HashMap<String, String> params, String taskName,
			TaskListener listener) {
		MyAsyncTask mTask = new MyAsyncTask(taskId, encoding, method, url, taskName, listener);
		mTask.execute(params);
		taskArray.put(taskId, mTask);
	}

	/**
	 * 取消异步
	 *
	 * @param taskId
	 */
	public void cancelTask(int taskId) {
		if (taskArray.indexOfKey(taskId) >= 0) {
			taskArray.get(taskId).cancel(true);
			taskArray.remove(taskId);
		}
	}

	private static class MyAsyncTask extends AsyncTask<HashMap<String, String>, Integer, ResultMessageModel> {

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
		private TaskListener listener = null;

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
		public MyAsyncTask(int taskId, String encoding, String method, String url, String taskName, TaskListener listener) {
			resultMsg = new ResultMessageModel();
			resultMsg.setTaskId(taskId);

			this.encoding = encoding;
			this.method = method;
			this.url = url;
			this.name = (null == taskName) ? "" : taskName;
			this.listener = listener;
		}

		@SafeVarargs
		@Override
		protected final ResultMessageModel doInBackground(HashMap<String, String>... params) {
			HttpRequestBase mHttpRequest = null;

			if (method.equals("post")) {
				List<NameValuePair> pairs = new ArrayList<NameValuePair>();
				if (params.length > 0) {
					for (Map.Entry<String, String> mParams : params[0].entrySet()) {
						String mKey = mParams.getKey();
						if (!"ver".equals(mKey)) {
							pairs.add(new BasicNameValuePair(mKey, mParams.getValue()));
						}
					}
				}
				pairs.add(new BasicNameValuePair("ver", AppUtils.getLocalVersion(MyApplication.getApp())));

				mHttpRequest = new HttpPost(url);

				LogUtils.v(TAG, "url= " + url + " params= " + pairs);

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
							strParam.append(mParams.getKey()).append("=").append(URLEncoder.encode(mParams.getValue(), encoding)).append("&");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
				}
				if (strParam.length() > 1) {
					strParam.deleteCharAt(strParam.lastIndexOf("&"));
				}

				mHttpRequest = new HttpGet(url + strParam.toString());

				LogUtils.v(TAG, "url= " + url + strParam.toString());
			}

			try {
				HttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
				HttpConnectionParams.setSoTimeout(httpParameters, 10000);
				DefaultHttpClient mHttpClient = new DefaultHttpClient(httpParameters);
				HttpResponse response = mHttpClient.execute(mHttpRequest);

				StatusLine status = response.getStatusLine();
				int statusCode = status.getStatusCode();
				if (statusCode == 200) {
					InputStream is = response.getEntity().getContent();
					if (name.equals("user")) {
						resultMsg.setObj(ParseXMLBySAXUtils.getInstance().readXML(is, encoding));
					} else {
						resultMsg.setObj(Utils.readStream(is));
					}

					LogUtils.v(TAG, "result= " + resultMsg.getObj());

					resultMsg.setC(200);
					resultMsg.setMsg("操作成功");
				} else {
					LogUtils.e(TAG, "statusCode=" + statusCode + ", reasonPhrase=" + status.getReasonPhrase());
				}
			} catch (Exception e) {
				LogUtils.e(TAG, e.toString());
			}

			return resultMsg;
		}

		@Override
		protected void onCancelled() {
			if (null != listener) {
				listener.onCancel_Task(resultMsg);
			}
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(ResultMessageModel result) {
			if (null != listener) {
				listener.onFinish_Task(result);
			}
			super.onPostExecute(result);
		}
	}
}
