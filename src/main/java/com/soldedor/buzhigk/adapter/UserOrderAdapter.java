/*
 * Lists the user's orders with number, course, time, price and paid state. Only unpaid orders show
 * a pay button. It opens PayActivity for that order with its amount, course id and order id,
 * started for a result under UserOrderActivity.PAY_RESULT so the order page can refresh.
 */
package com.soldedor.buzhigk.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.soldedor.buzhigk.R;
import com.soldedor.buzhigk.activity.PayActivity;
import com.soldedor.buzhigk.activity.UserOrderActivity;

import org.json.JSONObject;

/**
 * 我的订单：每项 {id, order_sn, course_name, amount, created_time, status(1 已支付), cid}；未支付的可去支付
 */
public class UserOrderAdapter extends JsonAdapter {

    public UserOrderAdapter(Activity activity) {
        this.context = activity;
    }

    @Override
    protected int layout() {
        return R.layout.item_user_order;
    }

    @Override
    protected void fill(View view, final JSONObject row, int position) {
        // Any status other than 1, including a missing one, counts as unpaid.
        boolean paid = row.optInt("status") == 1;
        text(view, R.id.item_user_order_sn, "订单号：" + row.optString("order_sn"));
        text(view, R.id.item_user_order_name, row.optString("course_name"));
        text(view, R.id.item_user_order_time, time(row.optLong("created_time")));
        text(view, R.id.item_user_order_price, "￥" + row.optString("amount"));
        text(view, R.id.item_user_order_status, paid ? "已支付" : "未支付");
        View pay = view.findViewById(R.id.item_user_order_pay);
        pay.setVisibility(paid ? View.GONE : View.VISIBLE);
        // The listener is attached on paid rows too, where the button is hidden and cannot be
        // tapped.
        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PayActivity.class);
                intent.putExtra("type", "order");
                // A missing or non-numeric amount is sent as 0; cid is passed as a string, not an
                // int.
                intent.putExtra("amount", (float) row.optDouble("amount", 0));
                intent.putExtra("cid", row.optString("cid"));
                intent.putExtra("order_id", row.optInt("id"));
                ((Activity) context).startActivityForResult(intent, UserOrderActivity.PAY_RESULT);
            }
        });
    }
}
