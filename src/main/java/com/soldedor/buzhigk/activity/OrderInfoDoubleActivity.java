/*
 * Shows a two-course bundle offer and sends the user to OrderActivity to buy both, always with cid
 * "1,2". The offer data is stored in ACache under a key built from the user id and "1,2".
 * requestData fetches it from /Cart/goodsInfo when online and otherwise reuses any cached copy.
 * fillView4SP reads that cache entry rather than the response, so the request first writes it and
 * fillView4SP then renders it.
 */
package com.soldedor.buzhigk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldedor.buzhigk.BaseActivity;
import com.soldedor.buzhigk.R;
import com.soldedor.buzhigk.annotation.ActivityLayoutInject;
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

@ActivityLayoutInject(R.layout.activity_order_info_double)
public class OrderInfoDoubleActivity extends BaseActivity {
    private ACache aCache;

    private ImageView imageView1,imageView2,imageView3;

    private TextView textView1,textView2,textView3,textView4,textView5,textView6,textView7,textView8;

    private LinearLayout jifenLinear;

    private Button button;

    /**
     * The cached user id. A value of 0 makes request_order_info open LoginActivity instead of
     * sending a request.
     */
    private int uid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        aCache = ACache.get(this);
       uid = Utils.getUserId(aCache);

        requestData();
    }

    private void requestData(){
        // The key joins the user id with the fixed "1,2". For example, uid 42 gives
        // "course_order_info_uid_42_cid_1,2". Here it is read only to check whether an offline
        // fallback exists.
        String data_str = aCache.getAsString(String.format("course_order_info_uid_%s_cid_%s",uid,"1,2"));
        if(Utils.checkNetAndToast()){
            request_order_info();
        }else{
            // Offline with an empty or missing cache entry, nothing is filled.
            if(!TextUtils.isEmpty(data_str)){
                fillView4SP();
            }
        }
    }

    @Override
    protected void init() {
        imageView1 = findViewById(R.id.order_info_double_image1);
        imageView2 = findViewById(R.id.order_info_double_image2);
        imageView3 = findViewById(R.id.order_info_double_image3);
        textView1 = findViewById(R.id.order_info_double_text1);
        textView2 = findViewById(R.id.order_info_double_text2);
        textView3 = findViewById(R.id.order_info_double_text3);
        textView4 = findViewById(R.id.order_info_double_text4);
        textView5 = findViewById(R.id.order_info_double_text5);
        textView6 = findViewById(R.id.order_info_double_text6);
        textView7 = findViewById(R.id.order_info_double_text7);
        textView8 = findViewById(R.id.order_info_double_text8);
        jifenLinear = findViewById(R.id.order_info_double_linear);
        button = findViewById(R.id.order_info_double_button);
        // imageView1 serves as the back control and closes the screen.
        imageView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void request_order_info() {
        if (Utils.checkNetAndToast()) {
            // A user id of 0 opens LoginActivity and sends no request.
            if(uid == 0){
                Intent intent = new Intent(OrderInfoDoubleActivity.this,LoginActivity.class);
                startActivity(intent);
                return;
            }

            RequestDataUtil requestDataUtil = new RequestDataUtil(OrderInfoDoubleActivity.this);
            Map<String, String> params = new HashMap<>();
            params.put("uid", String.valueOf(uid));
            params.put("cid", "1,2");
            requestDataUtil.requestNew("/Cart/goodsInfo", params, new RequestDataUtil.RequestCallback() {
                @Override
                public void requestData(String result) {
                    LogUtil.i("response.body().string():" + result);
                    int status = GsonUtil.getStatus(result);
                    if (status == 1) {
                        // Only a successful response replaces the cached copy, which then expires
                        // after 86400 seconds.
                        String order_str = GsonUtil.getObjData(result);
                        // cached for one day (seconds)
                        aCache.put(String.format("course_order_info_uid_%s_cid_%s",uid,"1,2"),order_str, 86400);
                    } else {
                        String errorMessage = GsonUtil.getInfo(result);
                        Utils.showToastSafe("" + errorMessage);
                    }
                    // Runs on success and failure alike, so a failed request still shows the last
                    // cached offer if one has not expired.
                    fillView4SP();
                }
            }, "GET");


        }
    }

    /**
     * Renders from the cache entry, not from a parameter. The entry must hold a "data" array with
     * at least two course objects plus an "extra" string. Otherwise a JSONException ends the fill
     * and the views keep their layout text.
     */
    private void fillView4SP() {
        String data_str = aCache.getAsString(String.format("course_order_info_uid_%s_cid_%s",uid,"1,2"));

        if(!TextUtils.isEmpty(data_str)){
            try {
                JSONObject object = new JSONObject(data_str);
                JSONArray array = object.getJSONArray("data");
                JSONObject course_obj_1 = array.getJSONObject(0);
                JSONObject course_obj_2 = array.getJSONObject(1);
                String extra = object.getString("extra");

                // The value is discarded, but the call still throws when "course_name" is absent,
                // which aborts the fill.
                course_obj_1.getString("course_name");
                String vip_name_1 = course_obj_1.getString("vip_name");
                String exp_year_1 = course_obj_1.getString("exp_year");
                String vip_date_1 = course_obj_1.getString("vip_date");
                String update_info_1 = course_obj_1.getString("update_info");
                String club_info_1 = course_obj_1.getString("club_info");
                String course_num_1 = course_obj_1.getString("course_num");
                String price1 = course_obj_1.getString("price");


                course_obj_2.getString("course_name");
                String vip_name_2 = course_obj_2.getString("vip_name");
                String exp_year_2 = course_obj_2.getString("exp_year");
                String vip_date_2 = course_obj_2.getString("vip_date");
                String update_info_2 = course_obj_2.getString("update_info");
                String club_info_2 = course_obj_2.getString("club_info");
                String course_num_2 = course_obj_2.getString("course_num");
                String price2 = course_obj_2.getString("price");

                textView1.setText(vip_name_1);

                String text2 = textView2.getText().toString().trim();
                // textView2's layout text must take five arguments, in the order course_num,
                // update_info, exp_year, club_info, vip_date. textView5 uses the same order for
                // the second course.
                textView2.setText(String.format(text2,course_num_1,update_info_1,exp_year_1,club_info_1,vip_date_1));

                String text3 = textView3.getText().toString().trim();

                textView3.setText(String.format(text3,"￥"+price1));

                textView4.setText(vip_name_2);

                String text5 = textView5.getText().toString().trim();
                textView5.setText(String.format(text5,course_num_2,update_info_2,exp_year_2,club_info_2,vip_date_2));

                String text6 = textView6.getText().toString().trim();
                textView6.setText(String.format(text6,"￥"+price2));

                String text7 = textView7.getText().toString().trim();
                textView7.setText(String.format(text7,extra));

                String button_str = button.getText().toString().trim();
                // The two price strings are parsed and added as floats. For example, "99.00" and
                // "199.00" give 298.0, which fills the button's own text template.
                float total = Float.valueOf(price1) + Float.valueOf(price2);
                button.setText(String.format(button_str,total));

                // The buy handler is attached only after all fields have parsed, so a failed fill
                // leaves the button without this listener.
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // OrderActivity sends this "1,2" as its cid to /Cart/index, so both
                        // courses are checked out together.
                        Intent intent = new Intent(OrderInfoDoubleActivity.this,OrderActivity.class);
                        intent.putExtra("cid","1,2");
                        startActivity(intent);
                    }
                });

            }catch (JSONException e){
                e.printStackTrace();
            }
        }
    }
}
