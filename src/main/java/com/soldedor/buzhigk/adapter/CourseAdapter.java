/*
 * Lists courses with logo, names, lesson count and price, and a click opens CourseActivity with
 * the course id and purchase flag. The list given to the constructor is kept as the row source.
 */
package com.soldedor.buzhigk.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.soldedor.buzhigk.R;
import com.soldedor.buzhigk.activity.CourseActivity;

import java.util.List;

import org.json.JSONObject;

/**
 * 首页课程列表：每项 {id, course_name, vip_name, course_num, price, isbuy}，点击打开课程
 */
public class CourseAdapter extends JsonAdapter {

    /**
     * Indexed by cid - 1, so only course ids 1 to 3 have a logo.
     */
    private static final int[] LOGOS = {R.mipmap.course_log1, R.mipmap.course_log2, R.mipmap.course_log3};

    public CourseAdapter(Context context, List<JSONObject> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    protected int layout() {
        return R.layout.item_course;
    }

    @Override
    protected void fill(View view, JSONObject row, int position) {
        final int cid = row.optInt("id");
        final int isbuy = row.optInt("isbuy");
        // Other ids leave the image unchanged.
        if (cid >= 1 && cid <= LOGOS.length) {
            ((ImageView) view.findViewById(R.id.item_course_image)).setImageResource(LOGOS[cid - 1]);
        }
        text(view, R.id.item_course_name, row.optString("course_name"));
        text(view, R.id.item_course_vip, row.optString("vip_name"));
        text(view, R.id.item_course_num, "共" + row.optString("course_num") + "课时");
        // Example: {id 2, isbuy 0, price "99"} shows course_log2 and ￥99; isbuy 1 shows 已购买
        // instead of a price.
        text(view, R.id.item_course_price, isbuy == 1 ? "已购买" : "￥" + row.optString("price"));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CourseActivity.class);
                intent.putExtra("cid", cid);
                // isbuy is passed on as read, so the course screen opens with the list's purchase
                // state.
                intent.putExtra("is_buy", isbuy);
                intent.putExtra("postion", 0);
                context.startActivity(intent);
            }
        });
    }
}
