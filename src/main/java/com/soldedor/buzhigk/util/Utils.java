/*
 * Static helpers shared across the app, most of them reaching the application through
 * MyApplication.getInstance() rather than a passed Context, so that instance must exist before
 * they run. They cover storage paths and free space, screen and network queries, MD5 hashing,
 * stream-to-file copying, toasts, and form-field validators that report the first failure by
 * toast. They also handle cached user data, notifications and the in-app upgrade path. The upgrade
 * path chains isNewVersion, existsSDCard, getUpgradeDir and getAvailableSDCardSpace before showing
 * a dialog that starts UpgradeService. The class has no fields; the only shared state is the
 * ACache and SPUtil entries written by the user and upgrade helpers.
 */
package com.soldedor.buzhigk.util;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.soldedor.buzhigk.R;
import com.soldedor.buzhigk.activity.MainActivity;
import com.soldedor.buzhigk.application.MyApplication;
import com.soldedor.buzhigk.bean.UpdateInfo;
import com.soldedor.buzhigk.service.UpgradeService;
import com.soldedor.buzhigk.util.cache.ACache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 提供一些工具方法
 */
public class Utils {
    /**
     * 跳到登录页
     */
    public static void toLogin(Context context, Class activity) {
        // No FLAG_ACTIVITY_NEW_TASK is added, so context should be an Activity; Android refuses to
        // start an activity this way from a plain non-Activity context.
        Intent intent = new Intent(context, activity);
        context.startActivity(intent);
    }


    /**
     * 拥有sdCard
     *
     * @return true:拥有  false:没有
     */
    public static boolean existsSDCard() {
        // Only the writable MEDIA_MOUNTED state counts; a read-only mount or a removed card
        // returns false.
        return android.os.Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
    }

    /**
     * 获取sd卡路径
     *
     * @return 路径
     */
    public static String getSDPath() {
        // Returns null rather than a path when no card is mounted, and getAvailableSDCardSpace
        // relies on that null to report 0.
        return existsSDCard() ? Environment.getExternalStorageDirectory().getAbsolutePath()
                : null;
    }

    /**
     * 获取升级文件存储目录
     *
     * @return 存储目录
     */
    public static String getUpgradeDir() {
        if (Utils.existsSDCard()) {
            // Uses the app's external cache directory, not the card root, so the downloaded APKs
            // live inside the app's own storage area.
            File externalCacheDir = MyApplication.getInstance().getExternalCacheDir();
            if (!(externalCacheDir == null || !externalCacheDir.exists())) {
                // The trailing slash lets callers append a file name directly.
                String cacheDir = externalCacheDir.getAbsolutePath() + "/download/apk/";
                if (!new File(cacheDir).exists()) {
                    // Creates the directory on first use; if mkdirs fails the method returns null
                    // instead of a path that does not exist.
                    return new File(cacheDir).mkdirs() ? cacheDir : null;
                } else {
                    return cacheDir;
                }
            }
        }
        return null;
    }

    /**
     * 获取sd卡可用空间大小
     *
     * @return 大小（MB）
     */
    public static long getAvailableSDCardSpace() {
        String sdcard = getSDPath();
        long availableSize = 0;

        if (TextUtils.isEmpty(sdcard)) {
            return availableSize;
        }
        StatFs stat = new StatFs(sdcard);
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        // Both factors are long, so large cards do not overflow: 1,000,000 available blocks of
        // 4096 bytes give 4,096,000,000 bytes.
        availableSize = availableBlocks * blockSize;

        // Converts bytes to whole megabytes by truncation: the example above becomes 3906 MB, and
        // upgrade compares this value against 20.
        return availableSize / 1024 / 1024;
    }

    /**
     * 获取屏幕宽度
     *
     * @return 宽度（px）
     */
    public static int getScreenWidth() {
        WindowManager wm = (WindowManager) MyApplication.getInstance().getSystemService(
                Context.WINDOW_SERVICE);

        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;

    }

    /**
     * 获取屏幕高度
     *
     * @return 高度（px）
     */
    public static int getScreenHeight() {
        WindowManager wm = (WindowManager) MyApplication.getInstance().getSystemService(
                Context.WINDOW_SERVICE);

        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;

    }

    /**
     * 检测网络是否可用
     *
     * @return true:可用 false：不可用
     */
    public static boolean isNetAvailable() {
        // 得到连接管理器对象
        ConnectivityManager connectivityManager = (ConnectivityManager) MyApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        // When the manager is null, or when there is no active network, the result is false.
        if (connectivityManager != null) {
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            // Both isConnected and the CONNECTED state are required, so a network that is still
            // connecting counts as unavailable.
            return (activeNetworkInfo != null && activeNetworkInfo.isConnected())
                    && (activeNetworkInfo.getState() == NetworkInfo.State.CONNECTED);
        }

        return false;
    }

    /**
     * 检测网络是否可用并给出提示
     *
     * @return true:可用 false：不可用
     */
    public static boolean checkNetAndToast() {
        boolean netAvailable = isNetAvailable();

        if (!netAvailable) {
            // Uses showToastSafe, so this check may be called from background threads.
            showToastSafe("你的网络不给力,请检查你的网络");
        }

        return netAvailable;
    }

    /**
     * 根据手机的分辨率把 dp 单位 转成为 px
     *
     * @param dp dp值
     * @return 返回对应的px值
     */
    public static int dp2px(float dp) {
        float scale = MyApplication.getInstance().getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 3dp at density 1.5 gives 4.5 +
        // 0.5 = 5px.
        return (int) (dp * scale + 0.5f);
    }

    /**
     * 跳到web界面
     *
     * @param absContext 当前界面
     * @param URL        界面地址
     */
    public static void goWeb(Activity absContext, String URL) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // If no installed app handles ACTION_VIEW for this URI, startActivity throws
        // ActivityNotFoundException.
        intent.setData(Uri.parse(URL));
        absContext.startActivity(intent);
    }

    /**
     * 获取设备id
     *
     * @return 获取设备的id
     */
    public static String getDeviceId() {
        TelephonyManager tm = (TelephonyManager) MyApplication.getInstance().getSystemService(
                Context.TELEPHONY_SERVICE);
        // Reading the device id needs the phone-state permission; without it the call throws a
        // SecurityException.
        return tm.getDeviceId();
    }

    /**
     * @param info 将str取MD5
     * @return MD5字符串
     */
    public static String getStringMD5(String info) {
        String strMD5 = "";
        try {
            // Any failure leaves strMD5 empty, so callers get an empty string rather than an
            // exception.
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");

            // Hashes the UTF-8 bytes, so the result matches an MD5 computed elsewhere over the
            // same UTF-8 text.
            byte[] buf = messageDigest.digest(info.getBytes("UTF-8"));
            strMD5 = bytes2String(buf);

        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return strMD5;
    }

    /**
     * 获取文件的MD5
     *
     * @param file 将要检验的文件
     * @return MD5值
     */
    public static String getFileMD5(File file) {
        String strMD5 = "";
        // A null argument, a missing file or a directory skips hashing and returns an empty
        // string.
        if (!(file == null || !file.exists() || !file.isFile())) {
            MessageDigest messageDigest;
            FileInputStream fileInputStream = null;
            try {
                messageDigest = MessageDigest.getInstance("MD5");
                fileInputStream = new FileInputStream(file);
                byte[] buf = new byte[5 * 1024];
                int length;
                // Reads the file in 5 KB chunks and feeds only the bytes actually read, so the
                // whole file is never held in memory.
                while ((length = fileInputStream.read(buf)) != -1) {
                    messageDigest.update(buf, 0, length);
                }

                byte[] mdBytes = messageDigest.digest();
                strMD5 = bytes2String(mdBytes);

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The stream is closed even when hashing fails; strMD5 is set only after digest
                // completes, so a failure returns an empty string.
                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return strMD5;
    }

    /**
     * 通过字符串id获取string
     *
     * @param stringID 字符串id
     * @return 获取真实字符串
     */
    public static String stringID2String(int stringID) {
        return MyApplication.getInstance().getResources().getString(stringID);
    }

    /**
     * 二进制转字符串
     *
     * @param bytes 二进制数组
     * @return 字符串
     */
    private static String bytes2String(byte[] bytes) {
        StringBuilder stringBuilder = new StringBuilder();
        String temp;
        for (byte aByte : bytes) {
            // Masking with 0xFF maps a negative byte into 0-255: -1 becomes ff and 10 becomes a,
            // which the next step pads to 0a. Every byte therefore yields two hex digits, and a
            // 16-byte MD5 digest yields 32 characters.
            temp = Integer.toHexString(aByte & 0xFF);
            if (temp.length() == 1) {
                // 1得到一位的进行补0操作
                stringBuilder.append("0");
            }
            stringBuilder.append(temp);
        }
        return stringBuilder.toString();
    }


    /**
     * 有些获取的服务端返回的百分比并不符合标准，需要进行手机处理
     *
     * @param originalStr 原始的百分比
     * @return 处理后的标准百分比
     */
    public static String splitPercentage(String originalStr) {
        String str;
        if (originalStr.contains("%")) {
            // Keeps only the text before the first %: "85%" becomes "85" and "12.5%up" becomes
            // "12.5"; input without % is returned unchanged.
            str = originalStr.split("%")[0];
        } else {
            str = originalStr;
        }
        return str;
    }

    /**
     * 剥离可能附带的秒
     *
     * @param originStr 原始字符串
     * @return 剥离后的字符串
     */
    public static String splitSecond(String originStr) {
        String result;
        if (originStr.contains("s")) {
            // Cuts at the first lowercase s anywhere in the string, not only a trailing one: "30s"
            // gives "30", while an uppercase S is left alone.
            result = originStr.split("s")[0];
        } else {
            result = originStr;
        }

        return result;
    }

    /**
     * 将inputStream 写入缓存
     *
     * @param inputStream         inputStream
     * @param fileDirectory       fileDirectory
     * @param name                name
     */
    public static boolean inputStream2File(InputStream inputStream, String fileDirectory, String name ) {
        boolean isSuccess = false;
        File file = new File(fileDirectory);
        // Missing directories are created; if that fails the method returns false before opening
        // any file.
        if (!file.exists()) {
            boolean mkdirs = file.mkdirs();
            if (!mkdirs) {
                return false;
            }
        }

        File outFile = new File(file, name);
        FileOutputStream fileOutputStream = null;
        try {
            // FileOutputStream truncates an existing file of the same name, so a second call with
            // the same name overwrites the earlier file.
            fileOutputStream = new FileOutputStream(outFile);
            byte[] bytes = new byte[5 * 1024];
            int len;
            while ((len = inputStream.read(bytes)) != -1) {
                fileOutputStream.write(bytes, 0, len);
            }
            fileOutputStream.flush();
            // Set only after every chunk is written and flushed; an IOException partway through
            // leaves a partial file and the method returns false.
            isSuccess = true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The caller's input stream is closed here as well, so the caller cannot reuse it once
            // writing has been attempted.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return isSuccess;

    }

    /**
     * Toast提示
     *
     * @param msg 提示信息
     */
    public static void showToast(String msg) {
        // The showToast overloads call Toast directly on the current thread; use showToastSafe
        // when the caller may be on a background thread.
        showToast(msg, Toast.LENGTH_SHORT);
    }

    /**
     * Toast提示
     *
     * @param stringID 提示信息ID
     */
    public static void showToast(int stringID) {
        showToast(stringID2String(stringID), Toast.LENGTH_SHORT);
    }

    /**
     * Toast提示
     *
     * @param msg      提示信息
     * @param duration 显示时长
     */
    public static void showToast(String msg, int duration) {
        // Uses the application context, so the toast keeps no reference to any Activity.
        Toast.makeText(MyApplication.getInstance(), msg, duration).show();
    }

    /**
     * Toast提示安全的（不用考虑主线程）
     *
     * @param text 显示内容
     */
    public static void showToastSafe(final String text) {
        showToastSafe(text, Toast.LENGTH_SHORT);
    }

    /**
     * Toast提示安全的（不用考虑主线程）
     *
     * @param stringID 显示内容ID
     */
    public static void showToastSafe(final int stringID) {
        showToastSafe(stringID2String(stringID), Toast.LENGTH_SHORT);
    }

    /**
     * Toast提示安全的（不用考虑主线程）
     *
     * @param text     显示内容
     * @param duration 显示时长
     */
    public static void showToastSafe(final String text, final int duration) {
        // On the main thread the toast shows immediately; from any other thread it is posted to
        // the main looper and shows later.
        Handler handler = new Handler(Looper.getMainLooper());
        if (isRunInMainThread()) {
            Toast.makeText(MyApplication.getInstance(), text, duration).show();
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(MyApplication.getInstance(), text, duration).show();
                }
            });
        }
    }

    /**
     * 判断是否属于主线程
     *
     * @return true:是主线程
     */
    public static boolean isRunInMainThread() {
        // myLooper is null on threads without a looper, so such threads compare unequal and count
        // as background threads.
        return Looper.getMainLooper() == Looper.myLooper();
    }

    /**
     * 获取当前版本名
     *
     * @return string类型的版本名
     */
    public static String getVersionName() {
        PackageManager packageManager = MyApplication.getInstance().getPackageManager();
        PackageInfo packageInfo;
        String version = null;
        try {
            // On NameNotFoundException the version stays null and null is returned.
            packageInfo = packageManager.getPackageInfo(MyApplication.getInstance()
                    .getPackageName(), PackageManager.GET_ACTIVITIES);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * 获取当前版本号
     *
     * @return int类型的版本号
     */
    public static int getVersionCode() {
        PackageManager packageManager = MyApplication.getInstance().getPackageManager();
        PackageInfo packageInfo;
        int version = 0;
        try {
            packageInfo = packageManager.getPackageInfo(MyApplication.getInstance()
                    .getPackageName(), PackageManager.GET_ACTIVITIES);
            // Falls back to 0 if the package lookup fails.
            version = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }
    /**
     * 创建文件
     *
     * @param targetDir       目标文件目录
     * @param fileName 文件名
     * @return 创建好的文件
     */
    public static File createFile(String targetDir, String fileName) {
        // Only the directory is created: the returned File is not created on disk, and null means
        // the directory could not be made.
        File fileDirectory = new File(targetDir);
        if (!fileDirectory.exists()) {
            if (!fileDirectory.mkdirs()) {
                return null;
            }
        }

        return new File(fileDirectory, fileName);
    }

    /**
     * 安装应用
     *
     * @param context context
     * @param newApk  要安装的应用
     */
    public static void installAPK(Context context, File newApk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Builds a file URI with the APK MIME type so the system package installer picks up the
        // intent.
        intent.setDataAndType(Uri.fromFile(newApk), "application/vnd.android.package-archive");
        // NEW_TASK lets a non-Activity context, such as a service, start the installer.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 请求网络错误的处理
     */
    public static void requestNetError() {
        // Toasts only when the device is offline; other request errors stay silent.
        if (!Utils.isNetAvailable()) {
            Utils.showToastSafe("网络不给力");
        }
    }

    /**
     * 获取颜色
     *
     * @param resID 颜色资源id
     * @return 具体的颜色
     */
    public static int getColor(int resID) {
        // ContextCompat chooses the theme-aware call on newer releases and the older Resources
        // call on older ones.
        return ContextCompat.getColor(MyApplication.getInstance(), resID);
    }

    /**
     * 获取尺寸
     *
     * @param dimensionPixelOffsetID 尺寸资源ID
     * @return 具体的尺寸
     */
    public static int getDimensionPixelSize(int dimensionPixelOffsetID) {
        // Converts the dimension to whole pixels; a non-zero size yields at least 1px.
        return MyApplication.getInstance().getResources().getDimensionPixelSize(
                dimensionPixelOffsetID);
    }

    /**
     * 根据资源ID获取Bitmap
     *
     * @param id ID
     * @return bitmap
     */
    public static Bitmap getBitmap4ResID(int id) {
        return BitmapFactory.decodeResource(MyApplication.getInstance().getResources(), id);
    }

    /**
     * 关闭应用程序
     */
    public static void exitApp() {
        // Finishes every non-null activity the application has recorded; the process itself is not
        // ended here.
        for (Activity activity : MyApplication.getInstance().activities) {
            if (activity != null) {
                activity.finish();
            }
        }
    }

    /**
     * 设置背景
     *
     * @param view       要设置背景的view
     * @param background 要设置的背景
     */
    public static void setBackground(View view, Drawable background) {
        // setBackground exists from API 16; older devices fall back to the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(background);
            return;
        }
        view.setBackgroundDrawable(background);
    }

    /**
     * Checks run in order and stop at the first failure, toasting its message. The order is:
     * empty, shorter than 11 characters, then the pattern of a leading 1, one character from the
     * bracketed class and nine digits. For example "13812345678" passes, while "1381234567" fails
     * the length check.
     */
    public static boolean checkPhoneCode(String phoneCode) {
        boolean isOK;
        if (TextUtils.isEmpty(phoneCode)) {
            Utils.showToastSafe("手机号不能为空");
            isOK = false;
        } else if (phoneCode.length() < 11) {
            Utils.showToastSafe("手机号不能小于11位");
            isOK = false;
        } else if (!phoneCode.matches("^1[3|4|5|7|8]\\d{9}$")) {
            Utils.showToastSafe("请输入有效的手机号");
            isOK = false;
        } else {
            isOK = true;
        }
        return isOK;
    }


    /**
     * Requires a non-zero first digit followed by at least four digits, so five digits minimum:
     * "10000" passes, while "01234" and "1234" fail.
     */
    public static boolean checkQQ(String qq) {
        boolean isOK;
        if (TextUtils.isEmpty(qq)) {
            Utils.showToastSafe("qq不能为空");
            isOK = false;
        } else if (!qq.matches("^[1-9][0-9]{4,}$")) {
            Utils.showToastSafe("请输入有效的QQ号");
            isOK = false;
        } else {
            isOK = true;
        }
        return isOK;
    }


    /**
     * Length is checked before the pattern, so any 5-character name gets the length message; the
     * pattern then accepts only characters from U+4E00 to U+9FA5.
     */
    public static boolean checkUserName(String name) {
        boolean isOK;
        if (TextUtils.isEmpty(name)) {
            Utils.showToastSafe("姓名不能为空");
            isOK = false;
        } else if (name.length() > 4) {
            Utils.showToastSafe("姓名不能超过4位");
            isOK = false;
        } else if (!name.matches("^[\\u4e00-\\u9fa5]*$")) {
            Utils.showToastSafe("请填写真实姓名！");
            isOK = false;
        } else {
            isOK = true;
        }
        return isOK;
    }

    public static boolean checkPassword(String password) {
        // Passing null selects the default field label in the messages.
        return checkPassword(password, null);
    }

    /**
     * A non-empty msg replaces the default label at the start of each message. Only a minimum
     * length of 6 is checked. These toasts use showToast, unlike the other validators, so call
     * this from the main thread.
     */
    public static boolean checkPassword(String password, String msg) {
        boolean isOK;
        if (TextUtils.isEmpty(password)) {
            if (TextUtils.isEmpty(msg)) {
                Utils.showToast("密码不能为空");
            } else {
                Utils.showToast(msg + "不能为空");
            }
            isOK = false;
        } else if (password.length() < 6) {
            if (TextUtils.isEmpty(msg)) {
                Utils.showToast("密码为6-14位");
            } else {
                Utils.showToast(msg + "为6-14位");
            }
            isOK = false;
        }
        else {
            isOK = true;
        }
        return isOK;
    }

    /**
     * Only emptiness and a minimum length of 6 are checked; the characters themselves are not
     * restricted.
     */
    public static boolean checkVerifyCode(String verifyCode) {
        boolean isOK;
        if (TextUtils.isEmpty(verifyCode)) {
            Utils.showToastSafe("验证码不能为空");
            isOK = false;
        } else if (verifyCode.length() < 6) {
            Utils.showToastSafe("验证码不能低于6位");
            isOK = false;
        } else {
            isOK = true;
        }
        return isOK;
    }


    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // Looks up the platform's own status_bar_height dimen by name; getIdentifier returns 0
        // when it is absent, and the height is then reported as 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }


    /**
     * 防止重复点击
     * <p/>
     * <p>防止重复点击，间隔1s
     */
    public static void avoidRepeatClick(final View view, Handler handler) {
        // setClickable blocks clicks without changing the view's enabled state. The handler's
        // thread runs the re-enable and that code touches the view, so pass a main-thread handler.
        view.setClickable(false);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setClickable(true);
            }
        }, 1000);
    }


    /**
     * 防止重复点击
     * <p/>
     */
    public static void avoidRepeatClick(final View view, Handler handler, long delayTime) {
        // Unlike the one-second overload, this disables the view with setEnabled for delayTime
        // milliseconds, which also changes the enabled state that drawables and other code see.
        view.setEnabled(false);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setEnabled(true);
            }
        }, delayTime);
    }


    public static int getUserId(ACache aCache) {
        // The uid is stored as a string; a missing or empty entry gives 0, and a non-numeric value
        // makes Integer.valueOf throw NumberFormatException.
        String user_id = aCache.getAsString("user_info_uid");
        int id = 0;

        if (!TextUtils.isEmpty(user_id)) {
            id = Integer.valueOf(user_id);
        }

        return id;
    }


    public static void clear_user_cache(ACache aCache) {
        // The uid must be read before user_info_uid is blanked; otherwise getUserId would return 0
        // and the per-user keys below would be built with 0 instead of the real id.
        int uid = getUserId(aCache);
        aCache.put("user_info_uid", "");
        aCache.put("user_login_info", "");
        // Per-user entries are keyed by uid: uid 42 blanks user_info_uid_42, user_info_bi_uid_42
        // and user_info_jifen_uid_42. Entries are overwritten with empty strings rather than
        // removed.
        aCache.put(String.format("user_info_uid_%s", uid), "");
        aCache.put(String.format("user_info_bi_uid_%s", uid), "");
        aCache.put(String.format("user_info_jifen_uid_%s", uid), "");
    }


    public static Notification createNotification(Context context, String msg) {
        Notification.Builder builder = new Notification.Builder(context);
        builder.setContentText(msg);
        builder.setContentTitle("步知公考");
        builder.setSmallIcon(R.mipmap.drawable_xhdpi_icon);
        builder.setTicker("步知公考");
        builder.setAutoCancel(true);
        builder.setWhen(System.currentTimeMillis());
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification built here share one
        // PendingIntent, each call updating it; tapping the notification opens MainActivity.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);

        Notification notification;
        // Builder.build exists from API 16; getNotification is the older equivalent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notification = builder.build();
        } else {
            notification = builder.getNotification();
        }

        return notification;
    }

    /**
     * 是否升级
     *
     * @param activity activity
     * @param info     服务端返回的升级信息
     */
    public static void upgrade(final Activity activity, UpdateInfo info, boolean isShowPrompt) {
        // 是否需要升级
        if (!isNewVersion(info.version)) {
            // This branch runs only when isNewVersion is false, meaning the server version is
            // newer than the installed one.
            if (Utils.existsSDCard()) {
                // The directory is only checked to confirm that storage is usable; its path is not
                // passed on to the download.
                String cacheDir = Utils.getUpgradeDir();
                if (TextUtils.isEmpty(cacheDir)) {
                    if (isShowPrompt) {
                        Utils.showToast("未能获取sd卡缓存地址");
                    }
                } else {
                    long availableSDCardSpace = Utils.getAvailableSDCardSpace();
                    // The threshold is in whole megabytes, matching the units
                    // getAvailableSDCardSpace returns.
                    if (availableSDCardSpace < 20) {
                        if (isShowPrompt) {
                            Utils.showToastSafe("你的sd卡不足20M,不能升级");
                        }
                    } else {
                        // 记录时间
                        SPUtil.putLong("isPromptUpgrade", System.currentTimeMillis());
                        // The isPromptUpgrade timestamp above is written whenever the dialog is
                        // shown, before the user chooses anything. isShowPrompt silences only the
                        // failure toasts; the dialog appears either way.
                        DialogHelper.showUpdate(activity, info.version, info.download_url, info
                                .update_log, new DialogHelper.OnUpdateListener() {
                            @Override
                            public void update(String url) {
                                Utils.showToast("已切换至后台下载");
                                // The chosen URL reaches UpgradeService as the url extra, and the
                                // download runs in that service rather than in this activity.
                                Intent mIntent = new Intent(activity, UpgradeService.class);
                                mIntent.putExtra("url", url);
                                activity.startService(mIntent);
                            }
                        });
                    }
                }
            } else {
                if (isShowPrompt) {
                    Utils.showToast("请检查你的sd卡");
                }
            }
        }
    }




    /**
     * 是否是最新版本
     *
     * @param newVersionName 最新版本号
     * @return true：最新版本
     */
    public static boolean isNewVersion(String newVersionName) {
        LogUtil.e("Util ---isNewVersion---version==" + newVersionName);
        LogUtil.e("Util ---isNewVersion---1==" + String.format(Locale.getDefault(), "%s",
                Utils.getVersionName()));
        // Compared part by part, numbers as numbers, so 1.10 is newer than 1.9.
        String[] server = newVersionName.split("\\.");
        // Splits both names on literal dots and walks the parts both names have.
        String[] local = Utils.getVersionName().split("\\.");
        for (int i = 0; i < Math.min(server.length, local.length); i++) {
            // Numeric parts compare as numbers and other parts as case-insensitive text. For
            // example, server 1.10 against local 1.9 compares 10 with 9, so diff is positive.
            int diff = server[i].matches("\\d+") && local[i].matches("\\d+")
                    ? Long.compare(Long.parseLong(server[i]), Long.parseLong(local[i]))
                    : server[i].compareToIgnoreCase(local[i]);
            if (diff != 0) {
                // The first differing part decides the result: a server part below the local part
                // returns true, and a higher one returns false, which makes upgrade proceed.
                return diff < 0;
            }
        }
        // When all shared parts match, the installed version counts as latest unless the server
        // name has more parts: server 1.2.1 against local 1.2 returns false, while server 1.2
        // against local 1.2 or 1.2.1 returns true.
        return server.length <= local.length;
    }

    /**
     * 得到网页中图片的地址
     *
     * @param content 网页内容
     * @return 网页中图片的地址集合
     */
    public static List<String> getImgSrc(String content) {
        List<String> list = new ArrayList<>();
        String img;
        String src;
        // Matches only all-lowercase or all-uppercase img tags. The lazy group 2 stops at the
        // first />, ></img> or >, so <img class="a" src='x.png'/> yields the attribute text
        // class="a" src='x.png'.
        Pattern pImg = Pattern.compile("<(img|IMG)(.*?)(/>|></img>|>)");
        Matcher mImg = pImg.matcher(content);
        boolean result_img = mImg.find();
        if (result_img) {
            while (result_img) {
                // 获取到匹配的<img />标签中的内容
                img = mImg.group(2);

                // 开始匹配<img />标签中的src
                Pattern pSrc = Pattern.compile("(src|SRC)=(\"|')(.*?)(\"|')");
                Matcher mSrc = pSrc.matcher(img);
                // Only the first src in each tag is taken and tags without one are skipped; the
                // quotes may be single or double.
                if (mSrc.find()) {
                    // 获取到匹配的src的内容
                    src = mSrc.group(3);
                    list.add(src);
                }

                // 结束匹配<img />标签中的src
                result_img = mImg.find();
            }
        }
        // Returns an empty list when the content has no matching img tag; entries follow their
        // order in the page.
        return list;
    }


}
