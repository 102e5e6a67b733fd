/*
 * Stores settings and login data as key-value pairs in the private SharedPreferences file
 * "config", through static typed save/get pairs that all route to the generic
 * saveString/getString/saveInt/getInt helpers. init must run before any other method, because
 * every helper dereferences the static mSharedPreferences set there; before that each call throws
 * NullPointerException. Most string getters return null when a key was never saved.
 */
package com.veldador.sxyx.Untils;

import android.content.Context;
import android.content.SharedPreferences;

public final class Preferences {

    private static final String KEY_LANGUAGE = "language";
    private static final String KEY_DUTY = "KEY_DUTY";
    private static final String KEY_ISDEBUG = "key_isdebug";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_USER_ACCOUNT = "account";
    private static final String KEY_PASSWD = "passwd";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_UUID = "uuid";
    private static final String KEY_QQ_OPENID = "qq_openid";
    private static final String KEY_WECHAT_OPENID = "wechat_openid";
    private static final String KEY_LATITUDE = "location_latitude";
    private static final String KEY_LONGITUDE = "location_longitude";

    /**
     * Shared by all callers; set only by init, and a later init replaces it.
     */
    private static SharedPreferences mSharedPreferences;

    public static void init(Context mContext) {
        // MODE_PRIVATE limits the file to this app.
        mSharedPreferences = mContext.getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    public static void saveUserId(String userId) {
        saveString(KEY_USER_ID, userId);
    }

    public static String getUserId() {
        return getString(KEY_USER_ID);
    }





    public static void saveUserAccount(String account) {
        saveString(KEY_USER_ACCOUNT, account);
    }

    public static String getUserAccount() {
        return getString(KEY_USER_ACCOUNT);
    }

    public static void savePasswd(String passwd) {
        saveString(KEY_PASSWD, passwd);
    }

    public static String getPasswd() {
        return getString(KEY_PASSWD);
    }

    public static void saveToken(String token) {
        saveString(KEY_TOKEN, token);
    }

    public static String getToken() {
        return getString(KEY_TOKEN);
    }

    public static void saveQQopenid(String openid) {
        saveString(KEY_QQ_OPENID,openid);
    }

    public static String getQQopenid() {
        return getString(KEY_QQ_OPENID);
    }

    public static void saveWechatOpenid(String openid) {
        saveString(KEY_WECHAT_OPENID,openid);
    }

    public static String getWechatOpenid() {
        return getString(KEY_WECHAT_OPENID);
    }
    /**
     * noticeType is used directly as the key, so it shares the "config" namespace with the fixed
     * keys above.
     */
    public static void saveNoticeState(String noticeType,String state) {
        saveString(noticeType, state);
    }

    public static String getNoticeState(String noticeType) {
        // An unset notice state reads as "1".
        return getString(noticeType,"1");
    }

    public static void saveLanguage(String language) {
        saveString(KEY_LANGUAGE, language);
    }

    public static void saveDuty(String duty) {
        saveString(KEY_DUTY, duty);
    }
    public static String getDuty() {
        return getString(KEY_DUTY);
    }

    public static void saveidentity(String saveidentity) {
        saveString("saveidentity", saveidentity);
    }
    public static String getidentity() {
        return getString("saveidentity");
    }


    public static void saveLongitude(String mLongitude) {
        saveString(KEY_LONGITUDE, mLongitude);
    }

    public static String getLongitude() {
        return getString(KEY_LONGITUDE);
    }

    public static void saveLatitude(String mLatitude) {
        saveString(KEY_LATITUDE, mLatitude);
    }

    public static String getLatitude() {
        return getString(KEY_LATITUDE);
    }
    public static void saveIsDebug(boolean isDebug) {
        // Stored inverted: true is saved as 0 and false as 1.
        saveInt(KEY_ISDEBUG, isDebug ? 0 : 1);
    }

    public static int getIsDebug() {
        // The default of 1 makes an unset flag read the same as saveIsDebug(false).
        return getInt(KEY_ISDEBUG, 1);
    }


    public static void saveString(String key, String value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // following get already sees the new value.
        mSharedPreferences.edit().putString(key, value).apply();
    }

    public static void saveStringSync(String key, String value){
        // commit() writes to disk on the calling thread; its boolean result is discarded.
        mSharedPreferences.edit().putString(key, value).commit();
    }

    public static String getString(String key) {
        // Returns null when the key is absent.
        return getString(key, null);
    }

    public static String getString(String key, String defaultValue) {
        return mSharedPreferences.getString(key, defaultValue);
    }

    public static void saveLong(String key, long value) {
        mSharedPreferences.edit().putLong(key, value).apply();
    }

    public static long getLong(String key, long defaultValue) {
        return mSharedPreferences.getLong(key, defaultValue);
    }

    public static void saveInt(String key, int value) {
        mSharedPreferences.edit().putInt(key, value).apply();
    }

    public static int getInt(String key, int defaultValue) {
        return mSharedPreferences.getInt(key, defaultValue);
    }

}
