/*
 * Lists community posts with title, author, time and counters, and opens the post on click.
 * context is set only by the two-argument bindData, so that overload must be used before rows are
 * filled.
 */
package com.soldedor.buzhigk.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.soldedor.buzhigk.R;
import com.soldedor.buzhigk.activity.PostInfoActivity;

import java.util.List;

import org.json.JSONObject;

/**
 * 社区帖子列表：每项 {id, title, nickname, created_time, hit_num, post_num, zan_num}，点击打开帖子详情
 */
public class CommunityAdapter extends JsonAdapter {

    public void bindData(Context context, List<JSONObject> list) {
        this.context = context;
        bindData(list);
    }

    @Override
    protected int layout() {
        return R.layout.item_community;
    }

    @Override
    protected void fill(View view, final JSONObject row, int position) {
        text(view, R.id.item_community_title, row.optString("title"));
        text(view, R.id.item_community_name, row.optString("nickname"));
        text(view, R.id.item_community_time, time(row.optLong("created_time")));
        // Missing counters show as 0 through optInt.
        text(view, R.id.item_community_num, String.format("浏览%s  回复%s  赞%s",
                row.optInt("hit_num"), row.optInt("post_num"), row.optInt("zan_num")));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PostInfoActivity.class);
                // A missing id is sent as 0.
                intent.putExtra("id", row.optInt("id"));
                context.startActivity(intent);
            }
        });
    }
}
