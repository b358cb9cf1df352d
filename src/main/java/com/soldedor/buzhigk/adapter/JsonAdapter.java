/*
 * Base for adapters whose rows are JSON objects, adding a list swap and two view helpers for the
 * subclasses' fill methods.
 */
package com.soldedor.buzhigk.adapter;

import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * 列表适配器基类：每行一个 JSONObject，bindData 替换列表引用，刷新由调用方 notifyDataSetChanged
 */
public abstract class JsonAdapter extends RowAdapter<JSONObject> {

    public void bindData(List<JSONObject> list) {
        this.list = list;
    }

    /** 设置 view 中 id 对应 TextView 的文字 */
    protected static TextView text(View view, int id, CharSequence text) {
        TextView textView = view.findViewById(id);
        textView.setText(text);
        // Returning the TextView lets callers chain further settings such as visibility or line
        // limits.
        return textView;
    }

    /** 秒数转成 "yyyy-MM-dd HH:mm" */
    protected static String time(long seconds) {
        // Seconds are multiplied by 1000 because Date takes milliseconds; a missing field read as
        // 0 prints the epoch in the device time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(seconds * 1000L));
    }
}
