/*
 * Stand-in for the Umeng share SDK's ShareAction. open() sends the share through Android's own ACTION_SEND
 * chooser (started for a result); UMShareAPI.onActivityResult brings the result back, and the listener hears,
 * on the main thread, onResult (RESULT_OK) or onCancel, or onError if the chooser cannot be shown. The chooser
 * picks an app, not one of the display list, so the platform reported is the first one listed.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareAction {

    static final int REQUEST_CODE = 0x5A1E;

    private final Activity activity;
    private SHARE_MEDIA[] platforms = new SHARE_MEDIA[0];
    private String text;
    private String title;
    private String targetUrl;
    private UMImage media;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... platforms) {
        this.platforms = platforms;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withTitle(String title) {
        this.title = title;
        return this;
    }

    public ShareAction withTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
        return this;
    }

    public ShareAction withMedia(UMImage media) {
        this.media = media;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void open() {
        StringBuilder body = new StringBuilder();
        for (String part : new String[]{text, targetUrl}) {
            if (part != null) {
                body.append(body.length() > 0 ? "\n" : "").append(part);
            }
        }
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, title)
                .putExtra(Intent.EXTRA_TEXT, body.toString());
        try {
            if (activity.isFinishing() || activity.isDestroyed()) {
                throw new IllegalStateException("the activity of this share is gone");
            }
            UMShareAPI.get(activity).pending = this;
            activity.startActivityForResult(Intent.createChooser(send, title), REQUEST_CODE);
            if (Config.dialog != null) {
                Config.dialog.show();
            }
        } catch (final RuntimeException e) {
            UMShareAPI.get(activity).pending = null;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onError(platform(), e);
                    }
                }
            });
        }
    }

    /** Closes the chooser if it is open; its listener then hears onCancel. */
    public void close() {
        if (UMShareAPI.get(activity).pending == this) {
            activity.finishActivity(REQUEST_CODE);
        }
    }

    void finish(int resultCode) {
        if (Config.dialog != null && Config.dialog.isShowing()) {
            Config.dialog.dismiss();
        }
        if (listener == null) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            listener.onResult(platform());
        } else {
            listener.onCancel(platform());
        }
    }

    private SHARE_MEDIA platform() {
        return platforms.length > 0 ? platforms[0] : null;
    }
}
