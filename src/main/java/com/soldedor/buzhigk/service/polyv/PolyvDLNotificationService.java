/*
 * Keeps one progress notification per offline download, keyed by the int that getId returns.
 * Callers bind with bindDownloadService, receive the instance through LocalBinder in bindSuccess,
 * and then drive each id through the update methods. updateStartNF stores the display title that
 * notify reads for every later update of that id. The title stays until updateDeleteNF cancels the
 * notification and removes it.
 */
package com.soldedor.buzhigk.service.polyv;

import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.soldedor.buzhigk.R;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 离线下载的通知：每个下载（vid、码率、速度）一条带进度的通知。由课程目录绑定使用。
 */
public class PolyvDLNotificationService extends Service {

    public interface BindListener {
        void bindSuccess(PolyvDLNotificationService service);
    }

    private final Map<Integer, String> titles = new ConcurrentHashMap<>();

    public static ServiceConnection bindDownloadService(Context context, final BindListener listener) {
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // The cast works only for the in-process LocalBinder that onBind returns.
                listener.bindSuccess(((LocalBinder) service).getService());
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        // BIND_AUTO_CREATE creates the service if it is not running; the caller later passes the
        // returned connection to unbindService.
        context.bindService(new Intent(context, PolyvDLNotificationService.class), connection, Context.BIND_AUTO_CREATE);
        return connection;
    }

    public static int getId(String vid, int bitrate, String speed) {
        // For example, vid "a1", bitrate 2 and speed "hd" hash the string "a1_2_hd".
        return (vid + "_" + bitrate + "_" + speed).hashCode();
    }

    public void updateStartNF(int id, String vid, int bitrate, String speed, String title, int progress) {
        // A null title falls back to the vid, so the default title appears only for ids that were
        // never started.
        titles.put(id, title == null ? vid : title);
        notify(id, "开始下载", progress, true);
    }

    public void updateDownloadingNF(int id, int progress, boolean isStart) {
        notify(id, isStart ? "开始下载" : "正在下载 " + progress + "%", progress, true);
    }

    public void updateFinishNF(int id) {
        notify(id, "下载完成", 100, false);
    }

    public void updateErrorNF(int id, boolean isReconnect) {
        // The update is not ongoing and has no progress bar, so the user can swipe it away.
        notify(id, isReconnect ? "正在重新连接" : "下载失败", 0, false);
    }

    public void updateDeleteNF(int id) {
        manager().cancel(id);
        titles.remove(id);
    }

    private void notify(int id, String text, int progress, boolean ongoing) {
        String title = titles.get(id);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "download")
                .setSmallIcon(R.mipmap.drawable_xhdpi_icon)
                .setContentTitle(title == null ? "步知公考" : title)
                .setContentText(text)
                .setOngoing(ongoing)
                .setOnlyAlertOnce(true);
        // Only ongoing updates get a bar, so the 100 that updateFinishNF passes is never drawn as
        // a bar.
        if (ongoing) {
            builder.setProgress(100, progress, false);
        }
        manager().notify(id, builder.build());
    }

    private NotificationManager manager() {
        return (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    public class LocalBinder extends Binder {
        PolyvDLNotificationService getService() {
            return PolyvDLNotificationService.this;
        }
    }
}
