/*
 * Provides the same typed SharedPreferences wrapper as SPUserInfoUtil, but over the private "sp"
 * file, with its own subset of key constants and helpers. The static initializer opens the file
 * once via MyApplication.getInstance(), and all accessors share that handle and write with
 * apply(). Two helpers cross over: getLogicUserID reads both ids from SPUserInfoUtil, and
 * setIsOldUser writes into that class's file, while every other helper stays in "sp".
 */
package com.soldedor.buzhigk.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.soldedor.buzhigk.application.MyApplication;

import java.util.Map;
import java.util.Set;

public class SPUtil {

    /**
     * Distinct from SPUserInfoUtil's "user_info" file; equal key strings in the two classes name
     * separate entries.
     */
    private static final String FILE_NAME = "sp";
    private static SharedPreferences sp;

    static {
        // Runs once on first use of the class, so MyApplication.getInstance() must already be
        // available then.
        if (sp == null) {
            sp = MyApplication.getInstance().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        }
    }

    //-----------------存 start------------------

    public static void putString(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public static void putInt(String key, Integer value) {
        sp.edit().putInt(key, value).apply();
    }

    public static void putLong(String key, Long value) {
        sp.edit().putLong(key, value).apply();
    }

    public static void putBoolean(String key, Boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    public static void putFloat(String key, Float value) {
        sp.edit().putFloat(key, value).apply();
    }

    //map传值，支持 String、Integer、Long、Boolean、Float

    public static void putMap(Map<String, Object> map) {
        // One editor collects every entry, and the single apply() after the loop commits them
        // together.
        SharedPreferences.Editor editor = sp.edit();
        Set<Map.Entry<String, Object>> entrySet = map.entrySet();

        for (Map.Entry<String, Object> entry : entrySet) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (value instanceof String) {
                editor.putString(key, (String) value);
            } else if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            } else if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value instanceof Float) {
                editor.putFloat(key, (Float) value);
            } else {
                // An unsupported type or a null value throws before apply(), so nothing from the
                // map is stored.
                throw new IllegalArgumentException("不支持的参数类型:" + value.getClass().getName());
            }

        }
        editor.apply();
    }

    //-----------------取------------------
    public static String getString(String key) {
        // An empty string, not null, when the key is absent; a key stored with another type throws
        // ClassCastException.
        return sp.getString(key, "");
    }

    public static String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public static int getInt(String key) {
        return sp.getInt(key, 0);
    }

    public static int getInt(String key,int defValue) {
        return sp.getInt(key, defValue);
    }

    public static long getLong(String key) {
        return sp.getLong(key, 0);
    }

    public static long getLong(String key, long defValue) {
        return sp.getLong(key, defValue);
    }

    public static boolean getBoolean(String key) {
        return sp.getBoolean(key, false);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }


    public static float getFloat(String key) {
        return sp.getFloat(key, 0);
    }

    public static float getFloat(String key, float defValue) {
        return sp.getFloat(key, defValue);
    }

////------------------end 存取 ------------------------

    public static final String VERSION_CODE = "version_code";
    public static final String VERSION_NAME = "version_name";
    //设置第一次打开APP
    public static final String isFirstOpen = "isFirstOpen";
    public static final String isOldUser = "isOldUser";
    //新手引导
    public static final String isGuideUser = "isGuideUser";
    public static final String isPromptUpgrade = "isPromptUpgrade";

    //今天打卡状态 0未打卡 1已打卡
    public static final String TODAY_PUNCH_STATE = "today_punch_state";

    public static String USER_MUSIC = "isMusicOff";
    public static String USER_VIBRATOR = "isVibrator";
    /**
     * Non-final key names; USER_ID here is "user_id", whereas SPUserInfoUtil.getUserID reads
     * "userinfo_user_id".
     */
    public static String USER_ID = "user_id";
    public static String USER_SIGN = "user_sign";
    public static String USER_TOTAL_NUM = "user_total_done_num";
    public static String USER_LAST_LOGIN_ID = "user_last_login_id";


    public static String WX_REFRESH_TOKEN = "wx_refresh_token";
    public static String WX_ACCESS_TOKEN = "wx_access_token";


    //加载出的题库ID
    public static final String BASE_QUESTION_BANK_ID = "base_question_bank_id";
    //第一次数据加载后去重
    public static String FIRST_START_REPEAT = "first_start_repeat";
    //选择答题模式
    public static final String QUESTION_PARSE_MODE = "question_parse_mode";
    //加载题库完成数量
    public static final String BASE_QUESTION_DONE_NUM = "base_question_done_num";
    public static final String MY_QUESTION_BANK_ID = "my_question_bank_id";//我的题库ID


    /**
     * Reads "user_id" from this file, 0 when absent; isLogin below depends on it.
     */
    public static int getUserID() {
        return getInt(USER_ID, 0);
    }

    //取自SPUserInfoUtil：未登录时取上次登录的用户ID，都没有时返回0
    public static int getLogicUserID() {


        // Both ids come from SPUserInfoUtil's file, not this one, so the result can differ from
        // getUserID here; with no uid and no last login stored there, the value goes 0, then -1,
        // then 0.
        int user_id = SPUserInfoUtil.getUserID();
        if (user_id == 0) {
            user_id = SPUserInfoUtil.getUserLastLoginId();
        }
        if (user_id == -1) {
            user_id = 0;
        }
        return user_id;

    }

    public static boolean isLogin() {
        // True only for a positive "user_id" in this file.
        return getUserID() > 0;
    }

    public static boolean isFirstOpen() {
        return getBoolean(isFirstOpen);
    }
    public static void setUserLastLoginId(int user_id) {
        putInt(USER_LAST_LOGIN_ID, user_id);

    }
    public static int getUserLastLoginId() {
        // -1 when never set; getLogicUserID does not read this value, it reads SPUserInfoUtil's
        // own copy.
        return getInt(USER_LAST_LOGIN_ID, -1);
    }


    public static String getSign() {
        return getString(USER_SIGN);
    }
    public static int getMyQuestionBankID() {
        return getInt(MY_QUESTION_BANK_ID, 0);
    }

    public static void setMyQuestionBankID(int myQuestionBankID) {
        putInt(MY_QUESTION_BANK_ID, myQuestionBankID);
    }

    public static int getTotalDoneAnswerNum() {
        return getInt(USER_TOTAL_NUM, 0);
    }

    public static boolean isOpenMusic() {
        return getBoolean(USER_MUSIC, true);
    }

    public static boolean isOpenVibrator() {
        return getBoolean(USER_VIBRATOR, true);
    }

    public static void setIsOldUser(int credits) {
        // Writes into SPUserInfoUtil's file, so SPUtil.getBoolean(isOldUser) does not see it;
        // credits 5 stores true, 0 stores false.
        SPUserInfoUtil.putBoolean(isOldUser, credits > 0);
    }

    public static int getTodayPunchState() {
        return getInt(TODAY_PUNCH_STATE);
    }

    public static void addTotalDoneAnswerNum(int num) {
        // Example: with 10 stored and num 3, 13 is saved.
        putInt(USER_TOTAL_NUM, SPUtil.getTotalDoneAnswerNum() + num);
    }

    public static void setBaseQuestionBankId(int questionBankId) {
        putInt(BASE_QUESTION_BANK_ID, questionBankId);
    }

    public static int getBaseQuestionBankId() {
        return getInt(BASE_QUESTION_BANK_ID, 0);
    }

    public static void setParseMode(boolean isParse) {
        putBoolean(QUESTION_PARSE_MODE, isParse);
    }

    public static boolean getParseMode() {
        return getBoolean(QUESTION_PARSE_MODE, false);
    }

    public static void addBaseQuestionDoneNum() {
        // 0 when absent, so the first call stores 1.
        int doneNum = getInt(BASE_QUESTION_DONE_NUM, 0);
        doneNum++;
        putInt(BASE_QUESTION_DONE_NUM, doneNum);
    }

    public static void clearBaseQuestionDoneNum() {
        putInt(BASE_QUESTION_DONE_NUM, 0);
    }

    public static int getBaseQuestionDoneNum() {
        return getInt(BASE_QUESTION_DONE_NUM, 0);
    }
}
