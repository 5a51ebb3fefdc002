/*
 * Stores login state, per-user role selections, dictionary code lists, per-organization server
 * parameters, the camera layout and per-user selected class ids in the SharedPreferences file
 * "data", reached through one lazily created instance. saveLogin, clearLogin and clearCredentials
 * gather their keys into a map and pass it to putAll, while other values use their own typed
 * getters and setters. Many keys are a prefix, an underscore and an id, so one prefix holds a
 * value per user, dictionary type or organization. Lists and beans are kept as fastjson strings.
 */
package com.lanmerex.wosbblibrary.app.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.lanmerex.wosbblibrary.app.beans.PublicCode;
import com.lanmerex.wosbblibrary.app.beans.ServerParamas;
import com.lanmerex.wosbblibrary.app.beans.User;
import com.lanmerex.wosbblibrary.utils.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppPrefs {
    /**
     * Made on the first getInstance call, and the Context given then is the one kept.
     */
    private static AppPrefs instance;

    private Context context;
    private SharedPreferences preferences;

    private AppPrefs(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("data", Context.MODE_APPEND);
    }

    public static AppPrefs getInstance(Context context) {
        if (instance == null) {
            instance = new AppPrefs(context);
        }

        return instance;
    }

    /**
     * Picks the putter from each value's runtime type: Integer, Float, Boolean, Long and String
     * are stored natively, any other non-null value as its fastjson string, and null values are
     * skipped so the key keeps its old contents. Each entry is committed on its own, and a null
     * map does nothing.
     */
    public void putAll(Map<String,Object> map) {
        if (map == null) {
            return;
        }

        for (String key : map.keySet()) {
            if (map.get(key) instanceof Integer) {
                preferences.edit().putInt(key, (int) map.get(key)).commit();
            } else if (map.get(key) instanceof Float) {
                preferences.edit().putFloat(key, (float) map.get(key)).commit();
            }  else if (map.get(key) instanceof Boolean) {
                preferences.edit().putBoolean(key, (boolean) map.get(key)).commit();
            }  else if (map.get(key) instanceof Long) {
                preferences.edit().putLong(key, (long) map.get(key)).commit();
            }  else if (map.get(key) instanceof String) {
                preferences.edit().putString(key, (String) map.get(key)).commit();
            } else {
                if (map.get(key)!=null) {
                    String json = JSON.toJSONString(map.get(key));
                    preferences.edit().putString(key, json).commit();
                }

            }
        }
    }

    private static final String keySavePwd = "keySavePwd";
    public void setSavePassword(boolean savePassword){
        preferences.edit().putBoolean(keySavePwd, savePassword).commit();
    }

    public boolean isSavePassword(){
        return preferences.getBoolean(keySavePwd, false);
    }

    private static final String keyUsername = "keyUsername";
    public String getUsername() {
        return preferences.getString(keyUsername, "");
    }

    private static final String keyPassword = "keyPassword";
    public String getPassword() {
        return preferences.getString(keyPassword, "");
    }

    private static final String keyUserId = "keyUserId";
    public String getUserId() {
        return preferences.getString(keyUserId, "");
    }

    private static final String keySelectedRoleIndex = "keySelectedRoleIndex";
    public void setSelectedRoleIndex(User user, int index) {
        preferences.edit().putInt(roleKey(user), index).commit();
    }
    /**
     * Joins prefix, user id and user type with underscores, so id "42" and type 3 give
     * "keySelectedRoleIndex_42_3", and logs the key. A null user throws.
     */
    public String roleKey(User user) {
        StringBuffer sb = new StringBuffer();
        sb.append(keySelectedRoleIndex).append("_")
                .append(user.getUserId())
                .append("_").append(user.getUserType());
        Logger.logDebug("rolekey:"+sb.toString());
        return sb.toString();
    }
    /**
     * Returns -1 when nothing is stored, and the Dao helpers treat this like any other
     * out-of-range index.
     */
    public int getSelectedRoleIndex(User user) {
        String rolekey = roleKey(user);
        return preferences.getInt(rolekey, -1);
    }

    /**
     * With rememberMe false an empty password is written, so getPassword then returns "".
     */
    public void saveLogin(String userId, String username, String password, boolean rememberMe) {
        Map<String,Object> values = new HashMap<String,Object>();
        values.put(keyUserId,userId);
        values.put(keyUsername,username);
        values.put(keyPassword,rememberMe ? password : "");
        values.put(keySavePwd,rememberMe);

        putAll(values);
    }

    /**
     * Blanks the login keys and, for a non-empty userId, sets every role index of that user under
     * any user type to -1, finding them by key prefix. The trailing underscore keeps id "42" from
     * matching "keySelectedRoleIndex_420_3".
     */
    public void clearLogin(String userId) {
        Map<String,Object> values = new HashMap<String,Object>();
        values.put(keyUserId,"");
        values.put(keyUsername,"");
        values.put(keyPassword,"");
        values.put(keySavePwd,false);
        if (!TextUtils.isEmpty(userId)) {
            for (String key : preferences.getAll().keySet()) {
                if (key.startsWith(keySelectedRoleIndex + "_" + userId + "_")) values.put(key, -1);
            }
        }
        putAll(values);
    }

    /**
     * Unlike clearLogin, keeps the username and the role indexes.
     */
    public void clearCredentials(){
        Map<String,Object> values = new HashMap<String,Object>();
        values.put(keyUserId,"");
        values.put(keyPassword,"");
        values.put(keySavePwd,false);
        putAll(values);
    }

    private static final String DictionariesType = "DictionariesType";
    /**
     * A null or empty list is saved as "", which getDictionaries reports as null rather than an
     * empty list.
     */
    public void saveDictionaries(String type, List<PublicCode> codes) {
        StringBuffer sb = new StringBuffer();
        sb.append(DictionariesType).append("_").append(type);

        String json = "";
        if (codes != null && !codes.isEmpty()) {
            json = JSON.toJSONString(codes);
        }

        preferences.edit().putString(sb.toString(), json).commit();
    }
    public List<PublicCode> getDictionaries(String type) {
        StringBuffer sb = new StringBuffer();
        sb.append(DictionariesType).append("_").append(type);

        String json = preferences.getString(sb.toString(), "");
        if (!TextUtils.isEmpty(json)) {
            return JSON.parseArray(json, PublicCode.class);
        }

        return null;
    }

    private static final String KeyServerParamas = "KeyServerParamas";
    /**
     * A null params leaves any earlier value for orgId as it was.
     */
    public void saveServerParams(String orgId, ServerParamas params) {
        if (params!=null) {
            StringBuffer sb = new StringBuffer();
            sb.append(KeyServerParamas).append("_").append(orgId);

            String json = JSON.toJSONString(params);

            preferences.edit().putString(sb.toString(), json).commit();
        }
    }
    /**
     * Null for an empty orgId or when nothing is stored.
     */
    public ServerParamas getServerParams(String orgId) {
        if (!TextUtils.isEmpty(orgId)) {
            StringBuffer sb = new StringBuffer();
            sb.append(KeyServerParamas).append("_").append(orgId);
            String json = preferences.getString(sb.toString(), "");
            if (!TextUtils.isEmpty(json)) {
                return JSON.parseObject(json, ServerParamas.class);
            }
        }
        return null;
    }

    private static final String KeyCamerasLayout = "KeyCamerasLayout";
    public void setCamerasLayout(int style) {
        preferences.edit().putInt(KeyCamerasLayout, style).commit();
    }
    /**
     * defValue is returned until setCamerasLayout has run.
     */
    public int getCamerasLayout(int defValue) {
        return preferences.getInt(KeyCamerasLayout, defValue);
    }

    private static final String KeySelectedClassId = "KeySelectedClassId";
    /**
     * One class id per user id, read back as "" when unset.
     */
    public void saveSelectedClassId(String userId, String classId) {
        StringBuffer sb = new StringBuffer();
        sb.append(KeySelectedClassId).append("_").append(userId);
        preferences.edit().putString(sb.toString(), classId).commit();
    }
    public String getSelectedClassId(String userId) {
        StringBuffer sb = new StringBuffer();
        sb.append(KeySelectedClassId).append("_").append(userId);
        return preferences.getString(sb.toString(), "");
    }
}
