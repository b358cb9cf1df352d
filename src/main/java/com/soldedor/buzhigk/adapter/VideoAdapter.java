/*
 * Shows polyv SDK videos with cover, title and duration. The constructor binds the download
 * service straight away, with an empty success listener. The returned ServiceConnection is exposed
 * through getSerConn, so the owning screen can unbind it when it closes.
 */
package com.soldedor.buzhigk.adapter;

import android.content.Context;
import android.content.ServiceConnection;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.easefun.polyvsdk.RestVO;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldedor.buzhigk.R;
import com.soldedor.buzhigk.service.polyv.PolyvDLNotificationService;

import java.util.List;

/**
 * 保利威视频列表：封面、标题、时长；绑定下载服务，页面关闭时由 getSerConn 解绑
 */
public class VideoAdapter extends RowAdapter<RestVO> {

    private ServiceConnection serconn;

    public VideoAdapter(Context context, List<RestVO> list) {
        this.context = context;
        this.list = list;
        // Binding happens once per adapter instance, so each new VideoAdapter creates another
        // connection that its owner has to release.
        serconn = PolyvDLNotificationService.bindDownloadService(context,
                new PolyvDLNotificationService.BindListener() {
                    @Override
                    public void bindSuccess(PolyvDLNotificationService downloadService) {
                    }
                });
    }

    public ServiceConnection getSerConn() {
        return serconn;
    }

    @Override
    protected int layout() {
        return R.layout.item_video;
    }

    @Override
    protected void fill(View view, RestVO video, int position) {
        // Images load through the global ImageLoader that MyApplication configures with memory and
        // disk caching.
        ImageLoader.getInstance().displayImage(video.getFirstImage(), (ImageView) view.findViewById(R.id.item_video_image));
        ((TextView) view.findViewById(R.id.item_video_title)).setText(video.getTitle());
        ((TextView) view.findViewById(R.id.item_video_duration)).setText(video.getDuration());
    }
}
