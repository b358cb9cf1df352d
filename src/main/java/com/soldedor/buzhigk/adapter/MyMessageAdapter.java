/*
 * Shows community notifications using the community item layout, reusing its title, name and time
 * views for content, sender and timestamp. Tapping a row opens PostInfoActivity with the row's
 * thread_id passed as the id extra.
 */
package com.soldedor.buzhigk.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.soldedor.buzhigk.R;
import com.soldedor.buzhigk.activity.PostInfoActivity;

import org.json.JSONObject;

/**
 * 社区消息：每项 {nickname, content, created_time, thread_id}，点击打开该帖子
 */
public class MyMessageAdapter extends JsonAdapter {

    public MyMessageAdapter(Context context) {
        this.context = context;
    }

    @Override
    protected int layout() {
        return R.layout.item_community;
    }

    @Override
    protected void fill(View view, final JSONObject row, int position) {
        text(view, R.id.item_community_title, row.optString("content"));
        text(view, R.id.item_community_name, row.optString("nickname"));
        text(view, R.id.item_community_time, time(row.optLong("created_time")));
        // The count view has no data for a message, so it is set to an empty string rather than
        // left with whatever the layout or a reused view holds.
        text(view, R.id.item_community_num, "");
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PostInfoActivity.class);
                intent.putExtra("id", row.optInt("thread_id"));
                context.startActivity(intent);
            }
        });
    }
}
