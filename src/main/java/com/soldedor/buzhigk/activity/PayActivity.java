/*
 * Shows what is being paid and the amount taken from the launching intent, and on the pay button
 * runs the billing call synchronously. Only a true result leads to requestOrder, which posts the
 * order and closes with RESULT_OK on status 1. A false result leaves the screen open with a toast.
 */
package com.soldedor.buzhigk.activity;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pay.billing.BillingClient;
import com.soldedor.buzhigk.BaseActivity;
import com.soldedor.buzhigk.R;
import com.soldedor.buzhigk.annotation.ActivityLayoutInject;
import com.soldedor.buzhigk.annotation.ViewInject;
import com.soldedor.buzhigk.util.GsonUtil;
import com.soldedor.buzhigk.util.RequestDataUtil;
import com.soldedor.buzhigk.util.Utils;
import com.soldedor.buzhigk.util.cache.ACache;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付：显示支付内容和金额，经支付服务付款；付款成功才提交订单（/Pay/order）并返回 RESULT_OK
 */
@ActivityLayoutInject(R.layout.activity_pay)
public class PayActivity extends BaseActivity {

    @ViewInject(R.id.header_left)
    private LinearLayout header_left;
    @ViewInject(R.id.meta_title)
    private TextView meta_title;
    @ViewInject(R.id.pay_type)
    private TextView typeText;
    @ViewInject(R.id.pay_amount)
    private TextView amountText;
    @ViewInject(R.id.pay_button)
    private Button button;

    /** buy 购买课程，order 支付订单，recharge 充值步知币 */
    private String type;
    /**
     * Whether coins are also spent; sent as bzb 1 or 0.
     */
    private boolean is_use_bi;
    /**
     * Defaults to 0 when the extra is absent.
     */
    private float amount;
    /**
     * A string extra, sent unchanged as cid.
     */
    private String cid;
    private int is_addr;

    @Override
    protected void init() {
        type = getIntent().getStringExtra("type");
        is_use_bi = getIntent().getBooleanExtra("is_use_bi", false);
        amount = getIntent().getFloatExtra("amount", 0);
        cid = getIntent().getStringExtra("cid");
        is_addr = getIntent().getIntExtra("is_addr", 0);
        meta_title.setText("支付");
        // Any type other than recharge or order, including a missing one, is labeled as a course
        // purchase.
        typeText.setText("recharge".equals(type) ? "步知币充值" : "order".equals(type) ? "订单支付" : "购买课程");
        // Two decimals, so 12.5 shows ￥12.50; the same formatting gives the amount string handed
        // to BillingClient.pay.
        amountText.setText(String.format("￥%.2f", amount));
        header_left.setOnClickListener(this);
        button.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_left:
                finish();
                break;
            case R.id.pay_button:
                // The order is posted only when pay returns true.
                if (BillingClient.pay(String.format("%.2f", amount))) {
                    requestOrder();
                } else {
                    Utils.showToastSafe("支付未成功，未购买！");
                }
                break;
        }
    }

    private void requestOrder() {
        Map<String, String> params = new HashMap<>();
        params.put("uid", String.valueOf(Utils.getUserId(ACache.get(this))));
        params.put("type", type);
        params.put("cid", cid);
        params.put("pay_type", "1");
        params.put("bzb", is_use_bi ? "1" : "0");
        params.put("is_addr", String.valueOf(is_addr));
        // order_id is added only when the launching intent carries that extra.
        if (getIntent().hasExtra("order_id")) {
            params.put("order_id", String.valueOf(getIntent().getIntExtra("order_id", 0)));
        }
        new RequestDataUtil(this).requestNew("/Pay/order", params, new RequestDataUtil.RequestCallback() {
            @Override
            public void requestData(String result) {
                if (GsonUtil.getStatus(result) == 1) {
                    Utils.showToastSafe("支付成功！");
                    // The caller sees RESULT_OK only after the server accepts the order; any other
                    // status keeps this screen open and shows the server's message.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    Utils.showToastSafe(GsonUtil.getInfo(result));
                }
            }
        }, "POST");
    }
}
