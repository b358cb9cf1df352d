package com.soldedor.buzhigk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * 列表适配器基类：每行一个 JSONObject，bindData 替换列表引用，刷新由调用方 notifyDataSetChanged
 */
public abstract class JsonAdapter extends BaseAdapter {

    protected Context context;
    protected List<JSONObject> list = new ArrayList<>();

    /** 行布局 */
    protected abstract int layout();

    /** 用第 position 行的数据填充 view */
    protected abstract void fill(View view, JSONObject row, int position);

    public void bindData(List<JSONObject> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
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
            view = LayoutInflater.from(context).inflate(layout(), parent, false);
        }
        fill(view, list.get(position), position);
        return view;
    }

    /** 设置 view 中 id 对应 TextView 的文字 */
    protected static TextView text(View view, int id, CharSequence text) {
        TextView textView = (TextView) view.findViewById(id);
        textView.setText(text);
        return textView;
    }

    /** 秒数转成 "yyyy-MM-dd HH:mm" */
    protected static String time(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(seconds * 1000L));
    }
}
