/*
 * Lists the user's messages, showing each one's content on a single line until its row is tapped.
 * Expansion state lives in the caller's itemClick list, indexed by row position. That list must
 * therefore have an entry for each message and stay aligned with the message list when it changes.
 */
package com.soldedor.buzhigk.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import com.soldedor.buzhigk.R;

import org.json.JSONObject;

/**
 * 我的消息：每项 {title, content, created_time}；点击一行展开或收起内容，itemClick 与行一一对应
 */
public class UserMessageAdapter extends JsonAdapter {

    private List<Boolean> itemClick;

    public void bindData(Context context, List<JSONObject> list, int uid, List<Boolean> itemClick) {
        this.context = context;
        this.itemClick = itemClick;
        bindData(list);
    }

    @Override
    protected int layout() {
        return R.layout.item_user_message;
    }

    @Override
    protected void fill(View view, JSONObject row, final int position) {
        text(view, R.id.item_user_message_title, row.optString("title"));
        text(view, R.id.item_user_message_time, time(row.optLong("created_time")));
        TextView content = text(view, R.id.item_user_message_content, row.optString("content"));
        // true shows every line of the content, and false limits it to one.
        content.setMaxLines(itemClick.get(position) ? Integer.MAX_VALUE : 1);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClick.set(position, !itemClick.get(position));
                // Redraws the whole list so the toggled row is filled again with its new line
                // limit.
                notifyDataSetChanged();
            }
        });
    }
}
