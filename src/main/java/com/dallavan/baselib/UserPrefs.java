/*
 * Wraps the SharedPrefs singleton with typed getters and setters for the logged-in user, token,
 * sn, mobile number and a few flags, each stored under a fixed string key. Every read goes back to
 * SharedPrefs rather than keeping a copy here; the only state this class holds itself is the
 * cached external-storage path. clearSession resets the login-related keys, and buildFamilyMember
 * turns the stored user into a FamilyVo.
 */
package com.dallavan.baselib;

import android.os.Environment;

import com.dallavan.baselib.util.SharedPrefs;
import com.dallavan.baselib.model.FamilyVo;
import com.dallavan.baselib.model.LoginUserVo;

import java.io.File;

/**
 * @desc 用户信息：loginUserVo ， token ， sn ， isLogin
 */
public final class UserPrefs {
    /**
     * Null until getCachePath finds or creates the directory; if that fails it stays null and the
     * next call tries again.
     */
    private static String cachePath;

    public static void saveLoginUser(LoginUserVo loginUserVo) {
        SharedPrefs prefs = SharedPrefs.getInstance();
        prefs.putObject("loginUserVo", loginUserVo);
    }

    public static LoginUserVo getLoginUser() {
        SharedPrefs prefs = SharedPrefs.getInstance();
        return prefs.getObject("loginUserVo", LoginUserVo.class);
    }

    public static void saveToken(String token) {
        SharedPrefs prefs = SharedPrefs.getInstance();
        prefs.putString("token", token);
    }

    public static String getToken() {
        return SharedPrefs.getInstance().getString("token");
    }

    public static void saveSn(String sn) {
        SharedPrefs prefs = SharedPrefs.getInstance();
        prefs.putString("sn", sn);
    }

    public static String getSn() {
        return SharedPrefs.getInstance().getString("sn");
    }

    public static void setLoggedIn(boolean isLogin) {
        SharedPrefs prefs = SharedPrefs.getInstance();
        prefs.putBoolean("isLogin", isLogin);
    }

    public static boolean isLoggedIn() {
        SharedPrefs prefs = SharedPrefs.getInstance();
        return prefs.getBoolean("isLogin");
    }

    public static void saveMobile(String mobile) {
        SharedPrefs prefs = SharedPrefs.getInstance();
        prefs.putString("mobile", mobile);
    }

    public static String getMobile() {
        return SharedPrefs.getInstance().getString("mobile");
    }

    public static void setRemindMsg(boolean isRemindMsg1) {
        SharedPrefs prefs = SharedPrefs.getInstance();
        prefs.putBoolean("isRemindMsg", isRemindMsg1);
    }

    public static boolean isRemindMsg() {
        SharedPrefs prefs = SharedPrefs.getInstance();
        // Defaults to true when the key was never written, the same value clearSession writes
        // back.
        return prefs.getBoolean("isRemindMsg", true);
    }

    public static void setFirstRun(boolean isFirst1) {
        SharedPrefs prefs = SharedPrefs.getInstance();
        prefs.putBoolean("isFirst", isFirst1);
    }

    public static boolean isFirstRun() {
        // Also defaults to true, so a fresh install reads as a first run until setFirstRun(false)
        // is called; clearSession leaves this flag and the mobile number untouched.
        return SharedPrefs.getInstance().getBoolean("isFirst", true);
    }

    /**
     * 将当前登录用户转为就诊人
     */
    public static FamilyVo buildFamilyMember() {
        FamilyVo member = new FamilyVo();
        // getLoginUser() is called again for each field, and a null result from it would throw
        // NullPointerException here, so call this only while a login user is stored.
        member.uid = UserPrefs.getLoginUser().id;
        member.realname = UserPrefs.getLoginUser().realname;
        member.mobile = UserPrefs.getLoginUser().mobile;
        member.cardtype = UserPrefs.getLoginUser().cardtype;
        member.idcard = UserPrefs.getLoginUser().idcard;
        // Relation "0" lies outside the codes 1 to 7 listed by DictionaryHelper.getRelations().
        member.relation = "0";
        member.sexcode = UserPrefs.getLoginUser().sexcode;
        member.birthdate = UserPrefs.getLoginUser().birthdate;
        member.certificationValidityPeriod = UserPrefs.getLoginUser().certificationValidityPeriod;
        return member;
    }

    public static void clearSession() {
        setLoggedIn(false);
        saveLoginUser(null);
        saveToken("");
        saveSn("");

        setRemindMsg(true);
    }

    public static String getCachePath() {
        if (cachePath == null) {
            File externalDir = Environment.getExternalStorageDirectory();
            if (externalDir != null) {
                StringBuilder filePath = new StringBuilder();
                filePath.append(externalDir.getPath());
                // The trailing slash lets callers append a file name directly to the returned
                // path.
                filePath.append("/examplevendor/exampleapp_pub/");
                File file = new File(filePath.toString());
                if (!file.exists()) {
                    if (file.mkdirs()) {
                        cachePath = filePath.toString();
                    }
                } else {
                    cachePath = filePath.toString();
                }
            }
        }
        return cachePath;
    }
}
