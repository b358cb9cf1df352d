/*
 * Wraps the Umeng social SDK to share a web link with text, title and image to WeChat, WeChat
 * Moments, QQ and QZone. initUShare sets the platform credentials and installs a progress dialog
 * in the SDK's static Config. share then builds and opens a ShareAction whose outcome goes to one
 * shared listener that logs and toasts the result. The latest ShareAction stays in a static field
 * so that stopShareAction can close it.
 */
package com.soldedor.buzhigk.util;

import android.app.Activity;
import android.app.ProgressDialog;

import com.soldedor.buzhigk.R;
import com.umeng.socialize.Config;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareUtil {

/**
 * Made for the activity of each share; stopShareAction closes the last one.
 */
private static ShareAction shareAction;

    /**
     * One listener for every share; each callback logs and shows a toast naming the platform.
     */
    private static UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {

            LogUtil.i(platform + " 分享成功啦");
            Utils.showToast(platform + " 分享成功啦");

        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {

            LogUtil.i(platform + " 分享失败啦");
            Utils.showToast(platform + " 分享失败啦");


        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            LogUtil.i(platform + " 分享取消了");
            Utils.showToast(platform + " 分享取消了");

        }
    };

    /**
     * 友盟分享初始化
     *
     * @param activity
     */
    public static void initUShare(Activity activity) {

        // Credentials go into the SDK's static PlatformConfig for the three platforms.
        PlatformConfig.setWeixin("YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET");
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        PlatformConfig.setSinaWeibo("YOUR_SINA_APP_KEY", "YOUR_SINA_APP_SECRET");

        //设置dialog等待框中的文本内容
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setTitle(activity.getResources().getString(R.string.app_name));
        dialog.setMessage("正在后台进行分享操作...");
        // Held statically by the SDK's Config, so the dialog keeps a reference to this activity
        // after the call returns.
        Config.dialog = dialog;

    }

    /**
     * 进行分享
     *  @param activity  当前界面
     * @param text      分享的描述文字
     * @param title     分享的标题
     * @param targetUrl 分享的网页连接
     * @param imageUrl  分享的图片连接
     */
    public static void share(Activity activity, String text, String title, String targetUrl, String imageUrl) {

        // Returns without sharing for a null or finishing activity, so no share panel opens on a
        // closing screen.
        if (activity == null || activity.isFinishing()) {
            LogUtil.i("share failure:activity==null || activity.isFinishing()-->" + activity);
            return;
        }
        UMImage image = new UMImage(activity, imageUrl);


        // Replaces any earlier action, so stopShareAction can only close the newest one.
        shareAction = new ShareAction(activity);


        shareAction
                .setDisplayList(SHARE_MEDIA.WEIXIN,
                        SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE
                )
                .withText(text)//分享的描述文字
                .withTitle(title)//分享的标题
                .withTargetUrl(targetUrl)//分享的网页连接
                .withMedia(image)//分享的图片
                .setCallback(umShareListener)//自己的分享回调
                .open();

    }
    public static void stopShareAction() {
        // Does nothing if share has never run.
        if(shareAction!=null){
            shareAction.close();
        }
    }


}
