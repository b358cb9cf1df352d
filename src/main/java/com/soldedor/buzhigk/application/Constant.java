/*
 * App-wide constants: input-validation patterns, the upgrade download location, third-party and
 * app credentials, the local database name and version, and message tags.
 */
package com.soldedor.buzhigk.application;

import android.os.Environment;

public interface Constant {

    public static final String REG_USERNAME = "^[\\u4e00-\\u9fa5]*$";//中文

    public static final String REG_CHINESE = "[\\u4E00-\\u9FA5]";//汉字

    /**
     * Matches exactly eleven digits: a 1, then one of 3, 4, 5, 7 or 8, then nine more digits;
     * 13812345678 matches and 16612345678 does not.
     */
    public static final String REG_PHONE_CODE = "^1[34578]\\d{9}$";

    public static final String UPGRADE_FILE_NAME = "buzhigk.apk";

    /**
     * Evaluated once, when the interface is first initialized; it ends with a slash, so
     * UPGRADE_FILE_NAME can be appended directly.
     */
    public static final String UPGRADE_DIRECTORY = Environment.getExternalStorageDirectory().getAbsolutePath() + "/download/apk/";

    /**
     * Needs at least five digits with no leading zero; 10000 matches and 01234 does not.
     */
    public static final String REG_QQ_CODE = "^[1-9][0-9]{4,}$";//QQ


    public static final String WX_APP_ID = "YOUR_WX_APP_ID";

    public static final String WX_APP_SECRET = "YOUR_WX_APP_SECRET";

    public static final String WX_LOGIN_REQUEST_STATE ="wechat_sdk_demo_login";

    public static final String WX_REGISTER_REQUEST_STATE = "wechat_sdk_demo_register";

    public static final String QQ_APP_ID="YOUR_QQ_APP_ID";
    public static final String QQ_APP_KEY="YOUR_QQ_APP_KEY";
    public static final String DATABASE_NAME = "SHAKE";
    public static final int DATABASE_VERSION = 7;

    public static final int APP_ID = 2;
    public static final String APP_KEY = "YOUR_APP_KEY";
    public static final String APP_SECRET = "YOUR_APP_SECRET";
    public static final int TAG_WX_SHARE_SUCCESS = 1;
    public static final int TAG_WX_LOGIN_SUCCESS = 2;


    /**
     * A class nested in an interface is implicitly public and static, so its keys are read as
     * Constant.ShowMsgActivity.STitle.
     */
    class ShowMsgActivity {
        public static final String BAThumbData = "showmsg_thumb_data";
        public static final String STitle = "showmsg_title";
        public static final String SMessage = "showmsg_message";
    }

}
