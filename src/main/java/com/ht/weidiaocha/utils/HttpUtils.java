/*
 * Sends HTTP requests and downloads files over HttpURLConnection, returning null on any failure
 * after logging it. Both request and downloadFile build their connection through openConnection,
 * which normalises the method, sets the timeouts, adds the headers and enables a request body only
 * for POST. request writes the optional body, then getRespData turns a 200 response into a string.
 * downloadFile hands a 200 response stream to IOUtils to be saved as a file. Each public call
 * disconnects its connection in finally, whether it succeeds or fails.
 */
package com.ht.weidiaocha.utils;

import app.common.AppLogger;
import android.text.TextUtils;

import java.io.DataOutputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class HttpUtils {

    public static final String CONTENT_TYPE_JSON = "application/json";
    public static final String CONTENT_TYPE_FORM_DATA = "multipart/form-data";
    public static final String CONTENT_TYPE_FORM = "application/x-www-form-urlencoded";

    private final static String TAG = "HTTP";


    /**
     * @param method 请求方式 "GET" & "POST"
     * @param params 请求参数
     * @param headers 请求头
     */
    public static String request(String url, String method, String params, Map<String, String> headers) {

        HttpURLConnection conn = null;
        try {
            conn = openConnection(url, method, headers);
            conn.connect();
            //write params
            if (!TextUtils.isEmpty(params)) {
                // A body can be written only when openConnection enabled output, which happens
                // only for POST. With another method, getOutputStream throws, and the catch below
                // returns null.
                DataOutputStream out = new DataOutputStream(conn.getOutputStream());
                // getBytes() encodes with the platform default charset.
                out.write(params.getBytes());
            }
            // Null here means a non-200 status, which getRespData has already logged.
            return getRespData(conn);
        } catch (Exception e) {
            // Covers a malformed URL, timeouts and IO errors. Callers cannot tell these apart from
            // a non-200 response, since both give null.
            AppLogger.error(TAG, "url="+url+", err="+e.toString());
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public static File downloadFile(String url, String dirPath, String fileName) {
        HttpURLConnection conn = null;
        try {
            // The lowercase "get" works because openConnection uppercases the method.
            conn = openConnection(url, "get", null);
            conn.connect();
            int code = conn.getResponseCode();
            if (code == 200) {
                // IOUtils deletes any existing file of that name before writing, so a repeated
                // download replaces it.
                return IOUtils.inputStream2File(conn.getInputStream(), dirPath, fileName);
            } else {
                AppLogger.error(TAG, "downloadFile resp_code=" + code + ", resp_msg" + conn.getResponseMessage());
                return null;
            }
        } catch (Exception e) {
            AppLogger.error(TAG, "url="+url+", err="+e.toString());
            return null;
        } finally{
            if (conn != null) {
                conn.disconnect();
            }
        }
    }


    /**
     * Builds "key=value" pairs joined by "&" without URL-encoding. The order follows HashMap
     * iteration, so {a=1, b=2} may give "a=1&b=2" or "b=2&a=1". A null or empty map gives "".
     */
    public static String joinParams(HashMap<String, String> params){

        StringBuilder builder = new StringBuilder();

        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
            }
            int size = builder.length();
            if (size > 0) {
                // Drops the trailing "&" left by the last pair.
                builder.deleteCharAt(size - 1);
            }
        }

        return builder.toString();
    }



    private static HttpURLConnection openConnection(String url, String method, Map<String, String> headers) throws Exception {

        String mMethod;
        // A null or empty method falls back to GET. Others are uppercased, so "post" becomes
        // "POST".
        if (TextUtils.isEmpty(method)) {
            mMethod = "GET";
        } else {
            mMethod = method.toUpperCase();
        }

        HttpURLConnection conn = (HttpURLConnection) (new URL(url)).openConnection();
        conn.setRequestMethod(mMethod);
        // Both values are milliseconds: 3 s to connect and 6 s to read.
        conn.setConnectTimeout(3000);
        conn.setReadTimeout(6000);

        //setRequestProperty
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                // addRequestProperty appends rather than replaces, so these headers add to any the
                // connection already carries.
                conn.addRequestProperty(entry.getKey(), entry.getValue());
            }
        }

        conn.setDoOutput("POST".equals(mMethod));
        conn.setDoInput(true);

        return conn;
    }

    private static String getRespData(HttpURLConnection conn) throws Exception {

        // Only exactly 200 counts as success. A 201 or 204 is logged and returns null.
        int code = conn.getResponseCode();
        if (code == 200) {
            return IOUtils.inputStream2String(conn.getInputStream());
        } else {
            AppLogger.error(TAG, "resp_code="+code+", resp_msg="+conn.getResponseMessage());
            return null;
        }
    }
}
