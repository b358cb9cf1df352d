/*
 * Wraps the app's private "user_info" SharedPreferences file in static typed getters and setters,
 * alongside key-name constants and helpers for login state, question-bank progress and sound
 * settings. A static initializer opens the file once through MyApplication.getInstance(), and
 * every method then reads or writes that one shared handle. Writes go through apply(), so the
 * in-memory values change at once and disk catches up in the background. Getters fall back to a
 * default when a key is absent; the one-argument forms use "", 0 or false. Composite helpers such
 * as getLogicUserID and addTotalDoneAnswerNum are built only from the typed getters and setters.
 */
package com.soldedor.buzhigk.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.soldedor.buzhigk.application.MyApplication;

import java.util.Map;
import java.util.Set;

public class SPUserInfoUtil {


    /**
     * Preferences file name; SPUtil opens a separate file, so a value written through one class is
     * not visible through the other even under the same key string.
     */
    private static final String FILE_NAME = "user_info";
    /**
     * Single handle shared by all methods, assigned once in the static block below.
     */
    private static SharedPreferences sp;

    static {
        // Runs once, when the class is first used, so MyApplication.getInstance() must already
        // return a live context by then; otherwise class initialisation throws and no method here
        // can be called.
        if (sp == null) {
            sp = MyApplication.getInstance().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        }
    }

    //-----------------存 start------------------

    public static void putString(String key, String value) {
        // apply() updates the in-memory map immediately and writes to disk asynchronously, so a
        // read right after this already sees the new value.
        sp.edit().putString(key, value).apply();
    }

    /**
     * The boxed parameter is unboxed for the editor call, so passing null throws
     * NullPointerException; the same holds for putLong, putBoolean and putFloat.
     */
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
        // All entries go into one editor and are committed together by the single apply() after
        // the loop.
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
                // Any other type, such as the Double that a literal 1.5 boxes to, throws here
                // before apply() runs, so none of the map's entries are saved; a null value also
                // reaches this branch, where value.getClass() throws NullPointerException.
                throw new IllegalArgumentException("不支持的参数类型:" + value.getClass().getName());
            }

        }
        editor.apply();
    }

    //-----------------取------------------
    public static String getString(String key) {
        // An absent key yields an empty string rather than null; like every getter here, reading a
        // key that was stored with a different type throws ClassCastException.
        return sp.getString(key, "");
    }

    public static String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public static int getInt(String key) {
        return sp.getInt(key, 0);
    }

    public static int getInt(String key, int defValue) {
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


    //设置第一次打开APP
    public static final String isFirstOpen = "isFirstOpen";
    //设置老用户积分用户
    public static final String isOldUser = "isOldUser";
    /**
     * Box-opened flag keys; no method in this class reads or writes them, they only name entries
     * for callers.
     */
    public static final String isCopperBoxOpen = "isCopperBoxOpen";
    public static final String isSilverBoxOpen = "isSilverBoxOpen";
    public static final String isGoldBoxOpen = "isGoldBoxOpen";
    public static final String isDiamondBoxOpen = "isDiamondBoxOpen";


    //新手引导
    public static final String isGuideUser = "isGuideUser";
    //当前用户试用完之后,首页行测科目提醒开启
    public static final String isPunchTime = "isPunchTime";
    //完善推广信息后领取奖励
    public static final String isGetUserReward = "isGetUserReward";
    //完善推广信息提示框点击关闭后设置
    public static final String isClickUserReward = "isClickUserReward";
    //注册流程跳转账号审核界面时，弹提示框（不带图片）
    public static final String isPromptUpgrade = "isPromptUpgrade";
    //当前用户试玩时调用相应的提示框
    public static final String isTipTime = "isTipTime";

    // fragment提示框加载
    public static final String isLoadSubjectType = "isLoadSubjectType";



    //今天打卡状态 0未打卡 1已打卡
    public static final String TODAY_PUNCH_STATE = "today_punch_state";
    //注册手机号码
    public static final String REGISTER_MOBILE = "register_mobile";
    //注册倒计时
    public static final String REGISTER_COUNT_DOWN = "register_count_down";
    //绑定手机号码
    public static final String BINDING_MOBILE = "binding_mobile";
    //绑定倒计时
    public static final String BINDING_COUNT_DOWN = "binding_count_down";
    //保存关注微信号和QQ
    public static final String weixin_code = "WEIXIN_CODE";
    public static final String weixin_mobile = "WEIXIN_MOBILE";
    public static final String weixin_qq = "WEIXIN_QQ";
    //修改密码的手机号
    public static final String find_pwd_mobile = "find_pwd_mobile";
    //分组时用的version_code
    public static final String VERSION_CODE = "version_code";

    /**
     * Unlike the constants above, these key names are not final, so reassigning one changes which
     * entry every method using it reads and writes.
     */
    public static String USER_MUSIC = "isMusicOff";
    public static String USER_VIBRATOR = "isVibrator";
    public static String USER_SUBJECT_TYPE = "user_subject_type";
    public static String USER_NICK_NAME = "user_nick_name";
    public static String USER_NAME = "user_name";
    public static String USER_ID = "user_id";
    public static String USER_AVATAR = "user_avatar";
    public static String USER_SIGN = "user_sign";
    public static String USER_TOTAL_NUM = "user_total_done_num";
    public static String USER_LAST_LOGIN_ID = "user_last_login_id";
    public static String SERVICE_TIME = "service_time";


    public static String WX_REFRESH_TOKEN = "wx_refresh_token";
    public static String WX_ACCESS_TOKEN = "wx_access_token";



    public static String FIRST_START_REPEAT = "first_start_repeat";


    //用户信息模块SP
    public static final String userInfoUid = "userinfo_user_id";
    public static final String userInfoAccount = "userinfo_account";
    public static final String userInfoPoint = "userinfo_point";
    public static final String userInfoMoney = "userinfo_money";
    public static final String userInfoAvatar = "userinfo_avatar";
    public static final String userInfoMobile = "userinfo_mobile";
    public static final String userInfoNickName = "userinfo_nickname";
    public static final String userInfoSignature = "userinfo_signature";
    public static final String userInfoEmail = "userinfo_email";
    public static final String userInfoSex = "userinfo_sex";
    //是否修改过昵称
    public static final String userInfoIsupdateName = "userinfo_isupdate_name";

    //读取缓存响应订单数据标志
    public static final String userInfoOrderList = "userinfo_order_list_uid_%d";
    //读取缓存我的消息数据标志
    public static final String userMsgList = "user_msg_list_uid_%d_page_%d";

    //读取缓存我收藏的题目数据标志
    public static final String userQuestionList = "user_question_list_cid_%d_uid_%d_page_%d";

    //加载出的题库ID
    public static final String BASE_QUESTION_BANK_ID = "base_question_bank_id";
    //选择答题模式
    public static final String QUESTION_PARSE_MODE = "question_parse_mode";
    //加载题库完成数量
    public static final String BASE_QUESTION_DONE_NUM = "base_question_done_num";
    //----------------------添加用户的错误答题信息----------
    public static final String MY_QUESTION_BANK_ID = "my_question_bank_id";//我的题库ID

    /**
     * Reads the logged-in id under userInfoUid, not under USER_ID; 0 when nothing is stored.
     */
    public static int getUserID() {
        return getInt(SPUserInfoUtil.userInfoUid, 0);
    }

    //未登录时取上次登录的用户ID，都没有时返回0
    public static int getLogicUserID() {


        // Falls back in two steps: a missing uid (0) switches to the last login id, and a missing
        // last login id (-1) becomes 0; for example, uid absent and last login 57 gives 57, while
        // both absent gives -1 and then 0.
        int user_id = getUserID();
        if (user_id == 0) {
            user_id = getUserLastLoginId();
        }
        // Only -1, the getUserLastLoginId default, is mapped; any other negative stored id is
        // returned unchanged.
        if (user_id == -1) {
            user_id = 0;
        }
        return user_id;

    }

    public static boolean isLogin() {
        // Logged in means a stored positive id; 0 or any negative value counts as logged out.
        return getUserID() > 0;
    }

    public static boolean isFirstOpen() {
        // False until something stores true under isFirstOpen.
        return getBoolean(SPUserInfoUtil.isFirstOpen);
    }
    public static void setUserLastLoginId(int user_id) {
        putInt(USER_LAST_LOGIN_ID, user_id);

    }
    public static int getUserLastLoginId() {
        // -1 is the not-set marker that getLogicUserID turns into 0.
        return getInt(USER_LAST_LOGIN_ID, -1);
    }


    public static String getSign() {
        return getString(SPUserInfoUtil.USER_SIGN);
    }

    public static int getMyQuestionBankID() {
        return getInt(SPUserInfoUtil.MY_QUESTION_BANK_ID, 0);
    }

    public static void setMyQuestionBankID(int myQuestionBankID) {
        putInt(SPUserInfoUtil.MY_QUESTION_BANK_ID,myQuestionBankID);
    }

    public static int getTotalDoneAnswerNum() {
        return getInt(SPUserInfoUtil.USER_TOTAL_NUM, 0);
    }

    public static boolean isOpenMusic() {
        // Returns true when the key has never been written.
        return getBoolean(SPUserInfoUtil.USER_MUSIC, true);
    }

    public static boolean isOpenVibrator() {
        return getBoolean(SPUserInfoUtil.USER_VIBRATOR, true);
    }

    public static void setIsOldUser(int credits) {
        // Stores only whether credits is positive: 5 gives true, while 0 or -3 gives false.
        putBoolean(isOldUser, credits > 0);
    }

    public static int getTodayPunchState() {
        // An absent key reads as 0, the same as a stored 0.
        return getInt(TODAY_PUNCH_STATE);
    }

    public static void addTotalDoneAnswerNum(int num) {
        // Read then write: with 10 stored and num 3, 13 is saved; a negative num lowers the count.
        putInt(SPUserInfoUtil.USER_TOTAL_NUM, SPUserInfoUtil.getTotalDoneAnswerNum() + num);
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
        // Starts from 0 when the key is absent, so the first call stores 1.
        int doneNum = getInt(BASE_QUESTION_DONE_NUM, 0);
        doneNum++;
        putInt(BASE_QUESTION_DONE_NUM, doneNum);
    }

    public static void clearBaseQuestionDoneNum() {
        // Stores 0 rather than removing the key; getBaseQuestionDoneNum returns 0 in both cases.
        putInt(BASE_QUESTION_DONE_NUM, 0);
    }

    public static int getBaseQuestionDoneNum() {
        return getInt(BASE_QUESTION_DONE_NUM, 0);
    }


}
