/*
 * Wraps one private SharedPreferences file that holds login state, the user profile as Gson JSON,
 * push alias and tag bookkeeping, and small JSON-object records stored under caller-chosen keys.
 * The push methods work as a pair: saveJPushAliasTags stores a sequence number whenever an alias
 * must be set again, and the two success methods record a result only when its sequence matches
 * the stored one. Most writes use apply and return before the data reaches disk, while
 * saveAppStartRecords uses commit and returns its outcome.
 */
package com.ht.weidiaocha.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.common.AppUtils;
import com.google.gson.Gson;
import com.ht.weidiaocha.model.UserModel;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SharePreUtils {

    public static final String KEY_USER = "user";
    public static final String KEY_UID = "uid";
    public static final String KEY_LOGIN_FLAG = "loginsave";
    public static final String VALUE_LOGIN_FLAG = "save";
    public static final String PREFERENCES_NAME = "activity.LoginActivity";
    public static final String KEY_PWD = "pwd";
    public static final String KEY_SHOW_NOTIFICATION_ALERT = "show_notification_ALERT";
    public static final String KEY_JPUSH_ALIAS = "jpush_alias";
    public static final String KEY_JPUSH_ALIAS_TAGS_SEQUENCE = "jpush_alias_tags_sequence";
    public static final String KEY_JPUSH_ALIAS_SUCCEED = "jpush_alias_succeed";
    public static final String KEY_JPUSH_TAGS_SUCCEED = "jpush_tags_succeed";
    public static final String KEY_JPUSH_TAGS = "jpush_tag" ;
    public static final String KEY_AGREE_PRIVACY_FLAG = "agree_privacy";
    public static final String KEY_APP_START_ID = "app_start_id";
    public static final String KEY_APP_CLICK_DOWNLOAD_ID = "app_click_download_id";

    /**
     * 是否是当前手机上的首次登陆
     *
     * @param context 上下文
     * @return 首次登陆
     */
    public static boolean isFirstLogin(Context context) {
        // The app data directory is taken as the parent of the files directory. For
        // "/data/data/pkg/files" the checked path is
        // "/data/data/pkg//shared_prefs/activity.LoginActivity.xml", where the doubled slash acts
        // as one separator. Any earlier write to this preferences file, not just a login, makes
        // this return false.
        String s = context.getFilesDir().getPath();
        String packageName = s.substring(0, s.lastIndexOf("/") + 1);
        File file = new File(packageName + "/shared_prefs", PREFERENCES_NAME + ".xml");
        return !file.exists();
    }

    public static SharedPreferences getSP(Context context) {
        return  context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static void save(Context context, String key, String value) {
        if (context == null) {
            return;
        }
        SharedPreferences sp = getSP(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static void remove(Context context,String key) {
        if (context == null) {
            return;
        }
        SharedPreferences sp = getSP(context);
        SharedPreferences.Editor editor = sp.edit();
        // SharedPreferences treats putting a null string as removing the key.
        editor.putString(key, null);
        editor.apply();
    }

    /*
     * 注销：清除密码，用户信息、登录状态
     * @param context
     */
    public static void setLogoff(Context context) {
        if (context == null) {
            return;
        }
        SharedPreferences sp = getSP(context);
        SharedPreferences.Editor editor = sp.edit();
        // Removes the login flag and sets the password to an empty string. writeUserInfo(null)
        // then stores "" as the user, which readUserInfo reads back as no user; these happen as
        // two separate apply calls.
        editor.putString(SharePreUtils.KEY_LOGIN_FLAG, null);
        editor.putString(SharePreUtils.KEY_PWD, "");
        editor.apply();
        writeUserInfo(context,null);
    }

    /**
     *存储用户基本信息
     * @param context 上下文
     * @param userModel 用户信息
     */
    public static void writeUserInfo(Context context,UserModel userModel) {
        if (context == null) {
            return;
        }
        SharedPreferences sp = getSP(context);
        SharedPreferences.Editor editor = sp.edit();
        String userInfoJsonStr = "";
        if (userModel != null){
            Gson gson = new Gson();
            userInfoJsonStr = gson.toJson(userModel);
        }
        editor.putString(KEY_USER, userInfoJsonStr);
        editor.apply();
    }

    /**
     *读取用户基本信息
     * @param context 上下文
     */
    public static UserModel readUserInfo(Context context) {
        if (context == null) {
            return null;
        }
        UserModel userModel = null;
        Gson gson = new Gson();
        SharedPreferences sp = getSP(context);
        String userInfoJsonStr = sp.getString(KEY_USER, "");
        if (!userInfoJsonStr.equals("")) {
            userModel = gson.fromJson(userInfoJsonStr, UserModel.class);
        }
        return userModel;
    }

    /**
     * 用顺序值，确定别名，tag是否是旧数据
     * 返回true表示需要重新设置别名
     */
    public static boolean saveJPushAliasTags(Context context, int sequence, String alias, Set<String> tags) {
        // The alias must be non-null, since equals is called on it. Tags are written only when the
        // set is non-empty, so a null or empty set keeps the old tags. If the stored alias "u1"
        // has succeeded, calling with "u1" returns false; calling with "u2" stores it with the new
        // sequence, resets both success flags and returns true.
        SharedPreferences sp = getSP(context);
        String lastAlias = sp.getString(SharePreUtils.KEY_JPUSH_ALIAS, "");
        SharedPreferences.Editor editor = sp.edit();
        // 设置新的 tags
        if(tags!= null &&  tags.size()>0) {
            JSONArray j = new JSONArray(tags);
            String json = j.toString();
            editor.putString(SharePreUtils.KEY_JPUSH_TAGS, json);
        }
        if (!alias.equals(lastAlias)) {
            editor
                    // 当前执行设置的顺序
                    .putInt(KEY_JPUSH_ALIAS_TAGS_SEQUENCE, sequence)
                    .putString(KEY_JPUSH_ALIAS, AppUtils.trimIfNeeded(alias, false))
                    // 新的别名，需要重新设置，先将别名，tag 设置成 false
                    .putBoolean(KEY_JPUSH_ALIAS_SUCCEED,false)
                    .putBoolean(KEY_JPUSH_TAGS_SUCCEED,false)
                    .apply();
            return true;
        }
        // Reads the success flag as saved before this call, because the editor above has not been
        // applied yet.
        if (!getSP(context).getBoolean(KEY_JPUSH_ALIAS_SUCCEED, false)) {
            // 别名未设置成功，需要重新设置
            editor
                    // 当前执行设置的顺序
                    .putInt(KEY_JPUSH_ALIAS_TAGS_SEQUENCE, sequence)
                    .apply();
            return true;
        }
        editor.apply();
        return false;
    }

    /**
     *
     * @param context 上下文
     * @param sequence 最后更新推送别名的唯一值
     * @param isSucceed 设置别名是否成功
     */
    public static void saveJPushAliasSucceed(Context context, int sequence, boolean isSucceed) {
        if (context == null) {
            return;
        }
        SharedPreferences sp = getSP(context);
        // A result from an older request carries an older sequence and is dropped. If requests 3
        // and then 4 are made, a late callback for 3 finds 4 stored and changes nothing. With
        // nothing stored the value reads as 0, so then only sequence 0 is accepted.
        int sequenceInSP = sp.getInt(KEY_JPUSH_ALIAS_TAGS_SEQUENCE, 0);
        if (sequenceInSP != sequence) {
            return;
        }
        sp.edit().putBoolean(KEY_JPUSH_ALIAS_SUCCEED, isSucceed).apply();
    }

    /**
     * Uses the same sequence check as saveJPushAliasSucceed, applied to the tags success flag.
     */
    public static void saveJPushTagsSucceed(Context context, int sequence, boolean isSucceed) {
        if (context == null) {
            return;
        }
        SharedPreferences sp = getSP(context);
        int sequenceInSP = sp.getInt(KEY_JPUSH_ALIAS_TAGS_SEQUENCE, 0);
        if (sequenceInSP != sequence) {
            return;
        }
        sp.edit().putBoolean(KEY_JPUSH_TAGS_SUCCEED, isSucceed).apply();
    }

    public static  boolean needSetTag(Context context){
        SharedPreferences sp = getSP(context);
        String JPUSH_TAG = "微调查";
        String curTag = sp.getString(KEY_JPUSH_TAGS, "");
        // Only the stored tags being exactly this tag, in the JSON array form that
        // saveJPushAliasTags stores, skips setting it. A missing value reads as "" and returns true.
        if(new JSONArray(Collections.singleton(JPUSH_TAG)).toString().equals(curTag)){
            return false;
        }
        return true;
    }

    /**
     * 存储应用启动记录（apk_id 对应 pkg_name）
     *
     * @param context 上下文
     * @param appInfoList 应用信息列表
     */
    public static boolean saveAppStartRecords(Context context, List<HashMap<String, String>> appInfoList) {
        boolean result = false;
        if (context == null || appInfoList == null || appInfoList.size() <= 0) {
            return result;
        }

        SharedPreferences sp = getSP(context);
        String jsonStr = sp.getString(KEY_APP_START_ID,"");
        JSONObject clickIdJson = null;
        try {
            if (TextUtils.isEmpty(jsonStr)) {
                clickIdJson = new JSONObject();
            } else {
                clickIdJson = new JSONObject(jsonStr);
            }

            // Merges into the stored object: each apk_id maps to its pkg_name, a repeated id
            // overwrites the earlier name, entries without an apk_id are skipped, and a null
            // pkg_name removes that id through org.json's put.
            for (int i = 0; i < appInfoList.size(); i++) {
                String id = appInfoList.get(i).get("apk_id");
                if (id == null) {
                    continue;
                }
                clickIdJson.put(id, appInfoList.get(i).get("pkg_name"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Stored text that is not valid JSON leaves clickIdJson null, so nothing is written and
        // false is returned.
        if (clickIdJson == null) {
            return result;
        }

        SharedPreferences.Editor editor = sp.edit();
        editor.putString(KEY_APP_START_ID, clickIdJson.toString());
        result = editor.commit();
        return result;
    }

    /**
     * 在key对应的JSON记录中写入field字段
     *
     * @param context 上下文
     * @param key
     * @param field
     * @param updateTime
     */
    public static void appendRecord(Context context, String key, String field, String updateTime) {
        if (context == null || key == null || field == null || updateTime == null) {
            return;
        }

        SharedPreferences sp = getSP(context);
        String jsonStr = sp.getString(key,"");
        JSONObject clickIdJson = null;
        try {
            if (TextUtils.isEmpty(jsonStr)) {
                clickIdJson = new JSONObject();
            } else {
                clickIdJson = new JSONObject(jsonStr);
            }
            // Replaces any earlier value of the field. If key "k" holds {"a":"1"},
            // appendRecord(ctx, "k", "b", "2") stores {"a":"1","b":"2"}. Malformed stored JSON
            // leaves clickIdJson null, and the write is skipped.
            clickIdJson.put(field, updateTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (clickIdJson == null) {
            return;
        }

        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, clickIdJson.toString());
        editor.apply();
    }

    public static String getValue(Context context, String key, String field) {
        String value = "";
        if (context == null || key == null || field == null) {
            return value;
        }

        SharedPreferences sp = getSP(context);
        String jsonStr = sp.getString(key,"");
        JSONObject clickIdJson = null;
        try {
            if (!TextUtils.isEmpty(jsonStr)) {
                clickIdJson = new JSONObject(jsonStr);
                // getString throws when the field is missing and the exception is caught, so a
                // missing preference, a missing field or a null argument all return "".
                value = clickIdJson.getString(field);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return value;
    }

}
