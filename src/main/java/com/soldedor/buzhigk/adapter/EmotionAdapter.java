package com.soldedor.buzhigk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.soldedor.buzhigk.R;
import com.soldedor.buzhigk.bean.ChatEmoji;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情面板：顺序与 emojis 列表一致
 */
public class EmotionAdapter extends BaseAdapter {

    private Context context;
    private List<ChatEmoji> list = new ArrayList<>();

    public EmotionAdapter(Context context) {
        this.context = context;
    }

    public void bindData(List<ChatEmoji> list) {
        this.list = list;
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
            view = LayoutInflater.from(context).inflate(R.layout.item_emotion, parent, false);
        }
        ((ImageView) view.findViewById(R.id.item_emotion_image)).setImageResource(list.get(position).getId());
        return view;
    }
}
