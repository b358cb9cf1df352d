/*
 * Lists courses sold for points and lets the user open or redeem each one. A tap branches on the
 * row: an exchanged course opens straight in LessonJYActivity as a points lesson, and a course
 * costing more than the locally held balance shows a toast. Any other course is redeemed by a GET
 * to /Points/exchange_book. On success the local balance and the row's is_exchange flag are
 * changed in place, the list redraws and the lesson opens, so nothing is reloaded from the server.
 */
package com.soldedor.buzhigk.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.soldedor.buzhigk.R;
import com.soldedor.buzhigk.activity.LessonJYActivity;
import com.soldedor.buzhigk.util.GsonUtil;
import com.soldedor.buzhigk.util.RequestDataUtil;
import com.soldedor.buzhigk.util.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 积分课：每项 {id, title, points, polyv_id, is_exchange}。已兑换的课以积分课方式打开（is_jifen），
 * 未兑换的先用积分兑换（/Points/exchange_book 的 course_id）
 */
public class JifenCourseAdapter extends JsonAdapter {

    private int uid, cid;
    /**
     * Parsed once from the caller's string; a value that is not an integer, such as an empty
     * string or "12.5", becomes 0, which blocks every course with a positive cost.
     */
    private int points;

    public JifenCourseAdapter(Activity context, List<JSONObject> list, int uid, String points, int cid) {
        this.context = context;
        this.list = list;
        this.uid = uid;
        this.cid = cid;
        try {
            this.points = Integer.valueOf(points);
        } catch (NumberFormatException e) {
            this.points = 0;
        }
    }

    @Override
    protected int layout() {
        return R.layout.item_jifen_course;
    }

    @Override
    protected void fill(View view, final JSONObject row, int position) {
        text(view, R.id.item_jifen_course_title, row.optString("title"));
        // Exchanged rows show a label instead of their cost.
        text(view, R.id.item_jifen_course_points,
                row.optInt("is_exchange") == 1 ? "已兑换" : row.optInt("points") + "积分");
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (row.optInt("is_exchange") == 1) {
                    toLesson(row);
                } else if (points < row.optInt("points")) {
                    Utils.showToastSafe("您的积分不足！");
                } else {
                    exchange(row);
                }
            }
        });
    }

    private void exchange(final JSONObject row) {
        if (!Utils.checkNetAndToast()) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("uid", String.valueOf(uid));
        // Book and address are sent as 0 because this call redeems a course, identified by
        // course_id.
        params.put("book_id", "0");
        params.put("addr_id", "0");
        params.put("course_id", String.valueOf(row.optInt("id")));
        new RequestDataUtil(context).requestNew("/Points/exchange_book", params, new RequestDataUtil.RequestCallback() {
            @Override
            public void requestData(String result) {
                Utils.showToastSafe(GsonUtil.getInfo(result));
                if (GsonUtil.getStatus(result) == 1) {
                    // Keeps the local balance in step so a tap on another course is checked
                    // against what is left, e.g. 80 minus 50 leaves 30.
                    points -= row.optInt("points");
                    try {
                        // Marking the row itself makes the next fill show the exchanged label and
                        // the next tap open the lesson directly.
                        row.put("is_exchange", 1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    notifyDataSetChanged();
                    toLesson(row);
                }
            }
        }, "GET");
    }

    private void toLesson(JSONObject row) {
        Intent intent = new Intent(context, LessonJYActivity.class);
        intent.putExtra("cid", cid);
        intent.putExtra("lesson_id", row.optInt("id"));
        intent.putExtra("lesson_title", row.optString("title"));
        intent.putExtra("polyv_id", row.optString("polyv_id"));
        intent.putExtra("is_jifen", true);
        context.startActivity(intent);
    }
}
