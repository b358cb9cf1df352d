/*
 * Lists the user's points records with title, optional time and points. Rows carrying a positive
 * cid open JifenCourseListActivity for that course. It is started for a result under
 * UserJifenActivity.JIFEN_EXCHANGE, so the points page can react to an exchange.
 */
package com.soldedor.buzhigk.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.soldedor.buzhigk.R;
import com.soldedor.buzhigk.activity.JifenCourseListActivity;
import com.soldedor.buzhigk.activity.UserJifenActivity;

import java.util.List;

import org.json.JSONObject;

/**
 * 我的积分记录：每项 {title, points, created_time, cid}；带课程 cid 的一项打开该科的积分课列表
 */
public class UserJifenAdapter extends JsonAdapter {

    public UserJifenAdapter(Activity activity, List<JSONObject> list) {
        this.context = activity;
        this.list = list;
    }

    @Override
    protected int layout() {
        return R.layout.item_user_jifen;
    }

    @Override
    protected void fill(View view, JSONObject row, int position) {
        text(view, R.id.item_user_jifen_title, row.optString("title"));
        // A row without created_time shows an empty time instead of the epoch date that time(0)
        // would give.
        text(view, R.id.item_user_jifen_time, row.has("created_time") ? time(row.optLong("created_time")) : "");
        text(view, R.id.item_user_jifen_points, row.optString("points"));
        final int cid = row.optInt("cid");
        // Rows with a missing or zero cid get a null listener, which also clears one left on a
        // recycled view.
        view.setOnClickListener(cid < 1 ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, JifenCourseListActivity.class);
                intent.putExtra("cid", cid);
                ((Activity) context).startActivityForResult(intent, UserJifenActivity.JIFEN_EXCHANGE);
            }
        });
    }
}
