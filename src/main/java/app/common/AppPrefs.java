/*
 * Keeps app state in one private SharedPreferences file: the saved user as Gson JSON, login
 * fields, small JSON objects stored under a single key, a map from apk ids to package names, and
 * the push alias and tag state. The push state works as a sequence handshake: saveAliasAndTags
 * records the sequence of the request it asks the caller to send, and the setAliasSucceed and
 * setTagsSucceed callbacks keep a result only when its sequence still matches, so a late answer to
 * an older request cannot overwrite newer state. Every write uses apply except saveAppStartIds,
 * which commits so it can report success.
 */
package app.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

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

public abstract class AppPrefs {

    /**
     * Derives the shared_prefs directory from the parent of the files directory:
     * "/data/user/0/pkg/files" is cut after its last "/" to "/data/user/0/pkg/", giving
     * "/data/user/0/pkg//shared_prefs", whose doubled slash File normalizes. The file checked is
     * the one getPrefs opens, so this stays true until some write through getPrefs has reached
     * disk.
     */
    public static boolean isFirstLaunch(Context context) {
        String name = context.getFilesDir().getPath();
        name = name.substring(0, name.lastIndexOf("/") + 1);
        return !new File(name + "/shared_prefs", "activity.LoginActivity.xml").exists();
    }

    public static boolean isJpushTagUnset(Context context) {
        // True unless the stored jpush_tag is exactly this fixed tag, in the JSON array form that
        // saveAliasAndTags stores.
        return !new JSONArray(Collections.singleton("微调查")).toString().equals(getPrefs(context).getString("jpush_tag", ""));
    }

    /**
     * Returns null for a null context and for an empty "user" value, which is what saveUser(null)
     * and clearLogin store; otherwise Gson rebuilds the model from the JSON that saveUser wrote.
     */
    public static UserModel getSavedUser(Context context) {
        if (context == null) {
            return null;
        } else {
            UserModel userModel;
            Gson gson = new Gson();

            SharedPreferences sp = getPrefs(context);
            String userString = sp.getString("user", "");
            if (!userString.equals("")) {

                userModel = gson.fromJson(userString, UserModel.class);

                return userModel;
            } else {
                return null;
            }
        }
    }

    public static void clearKey(Context context, String key) {
        if (context == null) {
            return;
        }
        SharedPreferences.Editor editor = getPrefs(context).edit();
        // Putting null for a String entry removes it, so a later getString returns its default.
        editor.putString(key, null);
        editor.apply();
    }

    public static void putInt(Context context, String key, int value) {
        getPrefs(context).edit().putInt(key, value).apply();
    }

    public static void putString(Context context, String key, String value) {
        getPrefs(context).edit().putString(key, value).apply();
    }

    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("activity.LoginActivity", Context.MODE_PRIVATE);
    }

    /**
     * Null arguments, an empty stored value, unparsable JSON or a missing field all yield "",
     * since JSONObject.getString throws for a missing key and that exception is caught.
     */
    public static String getJsonValue(Context context, String jsonKey, String key) {
        if (context != null && jsonKey != null && key != null) {
            SharedPreferences sp = getPrefs(context);
            JSONObject jsonObj = null;
            String json = sp.getString(jsonKey, "");
            try {
                if (!TextUtils.isEmpty(json)) {
                    jsonObj = new JSONObject(json);
                    return jsonObj.getString(key);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Read-modify-write of the object under jsonKey: with {"a":"1"} stored, putting "b" = "2"
     * stores {"a":"1","b":"2"}, and an existing field is overwritten. If the stored string does
     * not parse, jsonObject stays null and nothing is written.
     */
    public static void putJsonValue(Context context, String jsonKey, String key, String value) {
        if (context == null || jsonKey == null || key == null || value == null) {
            return;
        }
        SharedPreferences sp = getPrefs(context);
        JSONObject jsonObject = null;
        String json = sp.getString(jsonKey, "");

        try {
            if (TextUtils.isEmpty(json)) {
                jsonObject = new JSONObject();
            } else {
                jsonObject = new JSONObject(json);
            }
            jsonObject.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jsonObject != null) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(jsonKey, jsonObject.toString());
            editor.apply();
        }
    }

    /**
     * 成功回传极光服务设置别名结果/失败时存储状态
     */
    public static void setAliasSucceed(Context context, int currentSequence, boolean isSucceed) {
        if (context == null) {
            return;
        }
        SharedPreferences sp = AppPrefs.getPrefs(context);
        int sequence = sp.getInt("jpush_alias_tags_sequence", 0);
        // Only a callback whose sequence matches the one saveAliasAndTags last recorded may set
        // the flag; with nothing recorded, the default 0 matches only sequence 0.
        if (sequence == currentSequence) {
            sp.edit().putBoolean("jpush_alias_succeed", isSucceed).apply();
        }
    }

    /**
     * 意义是进行设置时存储设别名+标签，第一次调动时初始化存储，如果不同，就改变存储值；
     * 相同则不改变；
     */
    public static boolean saveAliasAndTags(Context context, int currentSequence, String alias, Set<String> tags) {
        SharedPreferences sp = AppPrefs.getPrefs(context);
        String savedAlias = sp.getString("jpush_alias", "");

        SharedPreferences.Editor editor = sp.edit();
        // A null or empty set leaves the stored tags unchanged; otherwise they are stored as a
        // JSON array string, the form isJpushTagUnset compares against.
        if (tags != null && tags.size() > 0) {
            editor.putString("jpush_tag", new JSONArray(tags).toString());
        }

        // A changed alias (null counts as "") starts a new request: the new sequence is recorded
        // and both success flags are reset, so callbacks carrying older sequences are ignored, and
        // true tells the caller to send it.
        if (!AppUtils.trim(alias).equals(savedAlias)) {
            editor.putInt("jpush_alias_tags_sequence", currentSequence)
                    .putString("jpush_alias", AppUtils.trim(alias))
                    .putBoolean("jpush_alias_succeed", false)
                    .putBoolean("jpush_tags_succeed", false)
                    .apply();

            return true;
        } else {
            // Same alias: resend only if the last alias result was not a success, recording the
            // new sequence so its callback counts; after a success only the pending tag write, if
            // any, is applied, the tags flag is left as is, and false is returned.
            sp = AppPrefs.getPrefs(context);
            boolean saveSucceed = sp.getBoolean("jpush_alias_succeed", false);
            if (!saveSucceed) {
                editor.putInt("jpush_alias_tags_sequence", currentSequence).apply();

                return true;
            } else {
                editor.apply();

                return false;
            }
        }
    }

    /**
     * 成功回传极光服务修改标签结果/失败时存储状态
     */
    public static void setTagsSucceed(Context context, int currentSequence, boolean isSucceed) {
        if (context == null) {
            return;
        }
        SharedPreferences sp = AppPrefs.getPrefs(context);
        int sequence = sp.getInt("jpush_alias_tags_sequence", 0);
        if (sequence == currentSequence) {
            sp.edit().putBoolean("jpush_tags_succeed", isSucceed).apply();
        }
    }

    /**
     * Merges each element's "apk_id" to "pkg_name" pair into the object under "app_start_id";
     * every element must be a HashMap, and one without an apk_id is skipped. A null or empty list,
     * or stored JSON that does not parse, returns false; otherwise the result is whether commit
     * reached disk.
     */
    public static boolean saveAppStartIds(Context context, List applicationInfoList) {
        if (context == null || applicationInfoList == null || applicationInfoList.size() <= 0) {
            return false;
        }
        SharedPreferences sp = getPrefs(context);
        boolean newDataReached = false;
        JSONObject jsonObject = null;

        String json = sp.getString("app_start_id", "");

        try {
            if (TextUtils.isEmpty(json)) {
                jsonObject = new JSONObject();
            } else {
                jsonObject = new JSONObject(json);
            }
            for (int i = 0; i < applicationInfoList.size(); ++i) {
                String key = (String) ((HashMap) applicationInfoList.get(i)).get("apk_id");
                if (key != null) {
                    jsonObject.put(key, ((HashMap) applicationInfoList.get(i)).get("pkg_name"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jsonObject != null) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("app_start_id", jsonObject.toString());
            newDataReached = editor.commit();
        }
        return	newDataReached;
    }

    public static void saveUser(Context context, UserModel data) {
        if (context == null) {
            return;
        }
        SharedPreferences sp = getPrefs(context);
        SharedPreferences.Editor editor = sp.edit();
        String userString = "";
        if (data != null) {
            Gson gson = new Gson();
            userString = gson.toJson(data);
        }
        editor.putString("user", userString);
        editor.apply();
    }

    /**
     * Removes "loginsave", blanks "pwd" and clears the saved user; these are two separate apply
     * calls, the second inside saveUser.
     */
    public static void clearLogin(Context context) {
        if (context == null) {
            return;
        }
        SharedPreferences sp = getPrefs(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("loginsave", null);
        editor.putString("pwd", "");
        editor.apply();
        saveUser(context, null);
    }
}
