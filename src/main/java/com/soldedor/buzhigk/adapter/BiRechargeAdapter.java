/*
 * Lists recharge packages with their coin count and price, and each row opens PayActivity as a
 * recharge for that package's money and id.
 */
package com.soldedor.buzhigk.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.soldedor.buzhigk.R;
import com.soldedor.buzhigk.activity.PayActivity;

import org.json.JSONObject;

/**
 * 步知币充值套餐：每项 {id, bi, money}，点击进入支付
 */
public class BiRechargeAdapter extends JsonAdapter {

    public BiRechargeAdapter(Context context) {
        this.context = context;
    }

    @Override
    protected int layout() {
        return R.layout.item_bi_recharge;
    }

    @Override
    protected void fill(View view, final JSONObject row, int position) {
        text(view, R.id.item_bi_recharge_text1, row.optString("bi") + "步知币");
        text(view, R.id.item_bi_recharge_text2, "￥" + row.optString("money"));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PayActivity.class);
                intent.putExtra("type", "recharge");
                // money becomes the float amount, 0 if it is missing or not numeric; for example
                // money "30" opens PayActivity showing ￥30.00. The package id goes along as the
                // cid string.
                intent.putExtra("amount", (float) row.optDouble("money", 0));
                intent.putExtra("cid", row.optString("id"));
                context.startActivity(intent);
            }
        });
    }
}
