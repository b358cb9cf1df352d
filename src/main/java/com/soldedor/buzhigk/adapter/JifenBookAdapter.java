/*
 * Lists books that can be redeemed with points, one JSON row per book showing its name and point
 * cost. Tapping a row opens the book detail screen for that book id with a refresh flag. The
 * screen is started for a result under JifenListActivity.REQUEST, so the hosting list screen can
 * react when the detail screen returns.
 */
package com.soldedor.buzhigk.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.soldedor.buzhigk.R;
import com.soldedor.buzhigk.activity.BookInfoActivity;
import com.soldedor.buzhigk.activity.JifenListActivity;

import java.util.List;

import org.json.JSONObject;

/**
 * 积分兑换书籍：每项 {id, name, points}，点击打开书籍详情，兑换成功后列表刷新
 */
public class JifenBookAdapter extends JsonAdapter {

    /**
     * points 为用户积分；是否够兑换由书籍详情页检查
     */
    public JifenBookAdapter(Activity context, List<JSONObject> list, String points) {
        // The list reference is kept as given, so rows the caller adds to it appear after
        // notifyDataSetChanged.
        this.context = context;
        this.list = list;
    }

    @Override
    protected int layout() {
        return R.layout.item_jifen_book;
    }

    @Override
    protected void fill(View view, final JSONObject row, int position) {
        text(view, R.id.item_jifen_book_name, row.optString("name"));
        text(view, R.id.item_jifen_book_points, row.optString("points") + "积分");
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Casting context to Activity relies on the constructor having been given an
                // Activity.
                Intent intent = new Intent(context, BookInfoActivity.class);
                intent.putExtra("book_id", row.optInt("id"));
                intent.putExtra("refresh", true);
                ((Activity) context).startActivityForResult(intent, JifenListActivity.REQUEST);
            }
        });
    }
}
