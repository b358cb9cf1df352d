/*
 * Downloads an APK from the intent's url extra into the upgrade directory as buzhigk.apk, then
 * hands that file to the installer. onStartCommand puts the service in the foreground and calls
 * downLoad. The HttpUtil callback either stops the service on failure or shows a finished
 * notification, installs and stops. Each outcome in downLoad ends in stopSelf, and onDestroy
 * removes the notification.
 */
package com.soldedor.buzhigk.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.soldedor.buzhigk.util.HttpUtil;
import com.soldedor.buzhigk.util.LogUtil;
import com.soldedor.buzhigk.util.Utils;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Self-destructing temporary service for downloading APK in
 * foreground and starting installation intent.
 */
public class UpgradeService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restart after the process died brings no intent and so no download.
        if (intent == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        String url = intent.getStringExtra("url");
        LogUtil.i("url:" + url);
        // Build notification for foreground service
        startForeground(1, Utils.createNotification(this, "正在下载新版步知公考中..."));
        // The download runs in the background through HttpUtil's listener, so this returns at
        // once.
        downLoad(url);
        // The default start mode lets the system restart the service, and a restart brings the
        // null intent handled above.
        return super.onStartCommand(intent, flags, startId);
    }

    private void downLoad(String url) {
        String dir = Utils.getUpgradeDir();
        // An empty dir means there is no storage location, so the service stops without
        // downloading.
        if (TextUtils.isEmpty(dir)) {
            Utils.showToast("未能获取sd卡缓存地址");
            stopSelf();
        } else {
            HttpUtil.getInstance().download(url, dir, "buzhigk.apk", new HttpUtil.OnDownListener() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LogUtil.i("downLoad onFailure:" + e.getMessage());
                    stopSelf();
                }

                @Override
                public void onResponse(Call call, Response response) {
                    LogUtil.i("downLoad onResponse");
                    // Reusing id 1 replaces the downloading notification rather than adding a
                    // second one.
                    startForeground(1, Utils.createNotification(UpgradeService.this, "下载完成了"));
                    // The directory is read again, and the install happens only if it is still
                    // available, but the service stops either way.
                    String dir = Utils.getUpgradeDir();
                    if (!TextUtils.isEmpty(dir)) {
                        Utils.installAPK(UpgradeService.this, new File(dir, "buzhigk.apk"));
                    }
                    stopSelf();
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing true also removes the notification when the service ends.
        stopForeground(true);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
