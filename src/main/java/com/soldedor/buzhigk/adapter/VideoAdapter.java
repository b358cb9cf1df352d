package com.soldedor.buzhigk.adapter;

import android.content.Context;
import android.content.ServiceConnection;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
public class VideoAdapter extends BaseAdapter {

    private Context context;
    private List<RestVO> list;
    private ServiceConnection serconn;

    public VideoAdapter(Context context, List<RestVO> list) {
        this.context = context;
        this.list = list;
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
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_video, parent, false);
        }
        RestVO video = list.get(position);
        ImageLoader.getInstance().displayImage(video.getFirstImage(), (ImageView) view.findViewById(R.id.item_video_image));
        ((TextView) view.findViewById(R.id.item_video_title)).setText(video.getTitle());
        ((TextView) view.findViewById(R.id.item_video_duration)).setText(video.getDuration());
        return view;
    }
}
