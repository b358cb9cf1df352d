/*
 * Shows one update record per row: the formatted created_time and the title joined by two spaces
 * on one line, the content below.
 */
package com.soldedor.buzhigk.adapter;

import android.content.Context;
import android.view.View;

import com.soldedor.buzhigk.R;

import org.json.JSONObject;

/**
 * 课程更新记录：每项 {created_time, title, content}
 */
public class CourseGXAdapter extends JsonAdapter {

    public CourseGXAdapter(Context context) {
        this.context = context;
    }

    @Override
    protected int layout() {
        return R.layout.item_course_gx;
    }

    @Override
    protected void fill(View view, JSONObject row, int position) {
        text(view, R.id.item_course_gx_time, time(row.optLong("created_time")) + "  " + row.optString("title"));
        text(view, R.id.item_course_gx_content, row.optString("content"));
    }
}
