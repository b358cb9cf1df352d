/*
 * Shows the checkout screen for the cart entries named by the "cid" Intent extra, then either pays
 * with the coin balance or hands the order to PayActivity. onCreate sends a GET to /Cart/index; on
 * status 1 fillView4SP parses the data and fills the address block, up to three cart rows, the
 * total and the balance checkbox. fillView4SP also sets the shared fields is_addr, my_money and
 * amount, and the checkbox listener sets is_use_bi. onClick reads those fields, so a tap before
 * the cart response arrives sees is_addr 0, amount 0 and is_use_bi false.
 */
package com.soldedor.buzhigk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldedor.buzhigk.BaseActivity;
import com.soldedor.buzhigk.R;
import com.soldedor.buzhigk.annotation.ActivityLayoutInject;
import com.soldedor.buzhigk.annotation.ViewInject;
import com.soldedor.buzhigk.util.GsonUtil;
import com.soldedor.buzhigk.util.LogUtil;
import com.soldedor.buzhigk.util.RequestDataUtil;
import com.soldedor.buzhigk.util.Utils;
import com.soldedor.buzhigk.util.cache.ACache;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@ActivityLayoutInject(R.layout.activity_order)
public class OrderActivity extends BaseActivity {
    @ViewInject(R.id.header_left)
    private LinearLayout header_left;

    @ViewInject(R.id.header_imageview2)
    private ImageView imageView_right;

    @ViewInject(R.id.meta_title)
    private TextView meta_title;

    private TextView jifen_text, order_price;

    private TextView cart1_text1, cart1_text2, cart2_text1, cart2_text2, cart3_text1, cart3_text2, address_text1, address_text2,
            address_text3;

    private ACache aCache;

    private LinearLayout layout, layout1, layout2, layout3, layout4, layout5, layout6,checkbox_linear;

    private Button order_submit;

    /**
     * Comes from the launching Intent's "cid" extra and is sent unchanged to /Cart/index and
     * /Pay/order and passed on to PayActivity.
     */
    private String cid;

    /**
     * is_addr is copied from the cart response and decides whether the address blocks show. It
     * stays 0 until fillView4SP has run.
     */
    private int uid,is_addr;

    /**
     * amount is the sum of every cart item's "price", added up in fillView4SP. my_money is the
     * response's "money" parsed as a float.
     */
    private float amount = 0.00f,my_money = 0.00f;

    private CheckBox checkBox;

    /**
     * Set only by the checkbox listener in the enabled branch of fillView4SP. onClick uses it to
     * choose between paying at once and opening PayActivity.
     */
    private boolean is_use_bi = false;

    private String TAG = "OrderActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        aCache = ACache.get(this);
        // The user id comes from the local cache and is sent as "uid" with both requests.
        uid = Utils.getUserId(aCache);

        Intent intent = getIntent();
        cid = intent.getStringExtra("cid");

        // Without a network the screen closes at once and no cart request is made.
        if (!Utils.checkNetAndToast()) {
            finish();
        }else{
            request_cart();
        }
    }

    @Override
    protected void init() {
        initHeader();

        layout = findViewById(R.id.order_linear);
        // The whole order area stays hidden until fillView4SP makes it visible, so a failed cart
        // request leaves it hidden.
        layout.setVisibility(View.GONE);
        layout1 = findViewById(R.id.order_layout1);
        layout2 = findViewById(R.id.order_layout2);
        layout3 = findViewById(R.id.order_layout3);
        layout4 = findViewById(R.id.order_layout4);
        layout5 = findViewById(R.id.order_layout5);
        layout6 = findViewById(R.id.order_layout6);
        cart1_text1 = findViewById(R.id.cart_layout1_text1);
        cart1_text2 = findViewById(R.id.cart_layout1_text2);
        cart2_text1 = findViewById(R.id.cart_layout2_text1);
        cart2_text2 = findViewById(R.id.cart_layout2_text2);
        cart3_text1 = findViewById(R.id.cart_layout3_text1);
        cart3_text2 = findViewById(R.id.cart_layout3_text2);
        jifen_text = findViewById(R.id.order_jifen_text);
        order_price = findViewById(R.id.order_price);
        checkBox = findViewById(R.id.checkBox);
        checkbox_linear = findViewById(R.id.checkbox_linear);

        address_text1 = findViewById(R.id.order_text1);
        address_text2 = findViewById(R.id.order_text2);
        address_text3 = findViewById(R.id.order_text3);
        order_submit = findViewById(R.id.order_submit);
        // Routes taps on the submit button to this activity's onClick below.
        order_submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.order_submit:
                if (is_use_bi) {
                    // With the box ticked, the balance must cover the total. For example, amount
                    // 150.0 and my_money 100.0 give 50.0 > 0, which shows the shortage toast and
                    // sends nothing. An equal balance gives 0 and goes on to request_pay.
                    float pay_state = amount - my_money;
                    if (pay_state > 0.00f) {
                        Utils.showToastSafe("步知币不足！");
                    } else {
                        request_pay();
                    }
                } else {
                    // Unticked path: the extras carry everything PayActivity needs, so it does not
                    // have to fetch the cart again. amount and my_money go as floats and is_use_bi
                    // here is always false.
                    Intent intent = new Intent(this, PayActivity.class);
                    intent.putExtra("type", "buy");
                    intent.putExtra("is_use_bi",is_use_bi);
                    intent.putExtra("amount",amount);
                    intent.putExtra("cid",cid);
                    intent.putExtra("is_addr",is_addr);
                    intent.putExtra("my_money",my_money);
                    startActivity(intent);
                }
                break;
        }
    }

    private void initHeader() {
        header_left.setVisibility(View.VISIBLE);
        imageView_right.setVisibility(View.GONE);
        header_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        meta_title.setText("订单结算");
    }

    /**
     * Fetches the cart summary for uid and cid. Only a status of 1 leads to fillView4SP. Any other
     * status only shows the server's "info" text.
     */
    private void request_cart() {
        if (Utils.checkNetAndToast()) {
            RequestDataUtil requestDataUtil = new RequestDataUtil(OrderActivity.this);
            Map<String, String> params = new HashMap<>();
            params.put("uid", String.valueOf(uid));
            params.put("cid", cid);
            requestDataUtil.requestNew("/Cart/index", params, new RequestDataUtil.RequestCallback() {
                @Override
                public void requestData(String result) {
                    LogUtil.i("response.body().string():" + result);
                    int status = GsonUtil.getStatus(result);
                    if (status == 1) {
                        String data_str = GsonUtil.getObjData(result);
                        fillView4SP(data_str);
                    } else {
                        String errorMessage = GsonUtil.getInfo(result);
                        Utils.showToastSafe("" + errorMessage);
                    }
                }
            }, "GET");
        }
    }

    /**
     * Places the order against the coin balance. It is reached only from onClick when the box is
     * ticked and the balance is not below amount.
     */
    private void request_pay() {
        if (Utils.checkNetAndToast()) {
            RequestDataUtil requestDataUtil = new RequestDataUtil(OrderActivity.this);
            Map<String, String> params = new HashMap<>();
            params.put("uid", String.valueOf(uid));
            params.put("cid", cid);
            // pay_type and bzb are fixed values sent with every balance payment. is_addr echoes
            // what the cart response reported.
            params.put("pay_type","3");
            params.put("bzb","1");
            params.put("is_addr", String.valueOf(is_addr));
            requestDataUtil.requestNew("/Pay/order", params, new RequestDataUtil.RequestCallback() {
                @Override
                public void requestData(String result) {
                    LogUtil.i("response.body().string():" + result);
                    int status = GsonUtil.getStatus(result);
                    if (status == 1) {
                        Utils.showToastSafe("购买成功！");
                        // finish() only marks this screen for closing, so the MainActivity start
                        // on the next lines still runs.
                        finish();
                        Intent intent = new Intent(OrderActivity.this,MainActivity.class);
                        startActivity(intent);
                    } else {
                        String errorMessage = GsonUtil.getInfo(result);
                        Utils.showToastSafe("" + errorMessage);
                    }
                }
            }, "POST");
        }
    }

    /**
     * Fills the screen from the "data" object of the cart response. Any missing key makes the JSON
     * getters throw, which ends the fill at that point, so later views keep their layout defaults.
     */
    private void fillView4SP(String data_str) {

        // Shown before parsing, so an empty or unparsable data string leaves a visible but
        // unfilled order area.
        layout.setVisibility(View.VISIBLE);

        try {
            if (!TextUtils.isEmpty(data_str)) {
                JSONObject order_obj = new JSONObject(data_str);

                is_addr = order_obj.getInt("is_addr");

                // Three outcomes. With is_addr 1 and a userAddr object, the filled address block
                // (layout2) shows. With is_addr 1 and no userAddr, layout1 shows instead. Any
                // other is_addr hides both.
                if (is_addr == 1) {
                    if (order_obj.has("userAddr")) {
                        layout1.setVisibility(View.GONE);
                        layout2.setVisibility(View.VISIBLE);
                        JSONObject userAddr = order_obj.getJSONObject("userAddr");
                        String name = userAddr.getString("name");
                        String mobile = userAddr.getString("mobile");
                        String pro_name = userAddr.getString("pro_name");
                        String city_name = userAddr.getString("city_name");
                        String dist_name = userAddr.getString("dist_name");
                        String street = userAddr.getString("street");

                        // The parts are joined with no separator. For example, "A省" + "B市" + "C区"
                        // + "D路" gives "A省B市C区D路".
                        String addr_str = pro_name + city_name + dist_name + street;

                        address_text1.setText(name);
                        address_text2.setText(mobile);
                        address_text3.setText(addr_str);
                    } else {
                        layout1.setVisibility(View.VISIBLE);
                        layout2.setVisibility(View.GONE);
                    }
                } else {
                    layout1.setVisibility(View.GONE);
                    layout2.setVisibility(View.GONE);
                }

                JSONArray cart_list = order_obj.getJSONArray("cart_list");
                String extra = order_obj.getString("extra");
                String money = order_obj.getString("money");
                // my_money is kept as a float for the balance comparisons below. The raw string
                // "money" is kept as well, to fill the checkbox text.
                my_money = Float.parseFloat(money);

                // layout6 and its text show only when "extra" is non-empty.
                if (!TextUtils.isEmpty(extra)) {
                    LogUtil.e(TAG+"----extra1-"+extra);
                    layout6.setVisibility(View.VISIBLE);
                    jifen_text.setText(extra);
                } else {
                    LogUtil.e(TAG+"----extra2-"+extra);

                    layout6.setVisibility(View.GONE);
                }

                // With an empty cart_list, amount, the price text and the checkbox are all left
                // untouched.
                if (cart_list.length() > 0) {
                    // Adds each non-empty price. For example, prices "99.5" and "50" give amount
                    // 149.5. An empty price adds nothing.
                    for (int i = 0; i < cart_list.length(); i++) {
                        JSONObject cart_obj = cart_list.getJSONObject(i);
                        String price = cart_obj.getString("price");
                        if (!TextUtils.isEmpty(price)) {
                            amount += Float.parseFloat(price);
                        }
                    }

                    // Only the first three items get a row. A list of four or more matches no
                    // case, so no row visibility is changed, though amount still includes every
                    // item.
                    switch (cart_list.length()) {
                        case 1:
                            layout3.setVisibility(View.VISIBLE);
                            layout4.setVisibility(View.GONE);
                            layout5.setVisibility(View.GONE);
                            String name1 = cart_list.getJSONObject(0).getString("name");
                            String price1 = cart_list.getJSONObject(0).getString("price");
                            cart1_text1.setText(name1);
                            cart1_text2.setText(price1);
                            break;
                        case 2:
                            layout3.setVisibility(View.VISIBLE);
                            layout4.setVisibility(View.VISIBLE);
                            layout5.setVisibility(View.GONE);
                            name1 = cart_list.getJSONObject(0).getString("name");
                            price1 = cart_list.getJSONObject(0).getString("price");
                            String name2 = cart_list.getJSONObject(1).getString("name");
                            String price2 = cart_list.getJSONObject(1).getString("price");
                            cart1_text1.setText(name1);
                            cart1_text2.setText(price1);
                            cart2_text1.setText(name2);
                            cart2_text2.setText(price2);
                            break;
                        case 3:
                            layout3.setVisibility(View.VISIBLE);
                            layout4.setVisibility(View.VISIBLE);
                            layout5.setVisibility(View.VISIBLE);
                            name1 = cart_list.getJSONObject(0).getString("name");
                            price1 = cart_list.getJSONObject(0).getString("price");
                            name2 = cart_list.getJSONObject(1).getString("name");
                            price2 = cart_list.getJSONObject(1).getString("price");
                            String name3 = cart_list.getJSONObject(2).getString("name");
                            String price3 = cart_list.getJSONObject(2).getString("price");
                            cart1_text1.setText(name1);
                            cart1_text2.setText(price1);
                            cart2_text1.setText(name2);
                            cart2_text2.setText(price2);
                            cart3_text1.setText(name3);
                            cart3_text2.setText(price3);
                            break;
                    }

                    // Float concatenation prints the value directly. For example, 149.5 shows as
                    // "￥149.5" and 100 shows as "￥100.0".
                    order_price.setText("￥" + amount);
                    // The checkbox's layout text is used as a format template, and the raw "money"
                    // string fills its placeholder.
                    String check_text = checkBox.getText().toString().trim();
                    checkBox.setText(String.format(check_text,money));

                    // The box becomes usable only when the balance is strictly above the total.
                    // For example, money "100" with amount 100.0 gives 0.0, which is not above 0,
                    // so the refusing listener below is used instead.
                    if (!TextUtils.isEmpty(money) && my_money - amount > 0.00f) {
                        checkBox.setVisibility(View.VISIBLE);
                        LogUtil.e(TAG+"----money1-"+money);
                        checkBox.setEnabled(true);
                        // Ticking switches the shown price to the coin amount and sets is_use_bi.
                        // Unticking restores the "￥" text and clears the flag.
                        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                                if (isChecked) {
                                    is_use_bi = true;
                                    order_price.setText(amount + "步知币");
                                } else {
                                    is_use_bi = false;
                                    order_price.setText("￥" + amount);
                                }
                            }
                        });
                    } else {

                        // When the balance is too low, any tick is undone at once and a toast
                        // explains why, so is_use_bi stays false.
                        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                                checkBox.setChecked(false);
                                Utils.showToastSafe("步知币不足，不能选择");
                            }
                        });
                    }

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
