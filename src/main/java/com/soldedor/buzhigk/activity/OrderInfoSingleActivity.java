/*
 * Shows the order details for one course, picked by the "cid" intent extra, for the user id read
 * through the ACache. On create it finds the views and then loads data. When the network check
 * passes it requests "/Cart/goodsInfo" and caches the returned object under a key built from uid
 * and cid; otherwise it falls back to any cached copy. fillView4SP reads only that cache entry, so
 * the online and offline paths share one rendering step. It fills format templates already held by
 * the layout's text views and button, and the button then opens OrderActivity.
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

import org.json.JSONException;
import org.json.JSONObject;

@ActivityLayoutInject(R.layout.activity_order_info)
public class OrderInfoSingleActivity extends BaseActivity {
    private ImageView imageView1,imageView2;
    private TextView textView1,textView2,textView3,textView4,textView5,textView6,textView7;
    private Button button;

    //课程id
    private int cid;
    //用户id
    private int uid;

    private LinearLayout doubleLinear;

    private ACache aCache;

    /**
     * Left empty; views and data are set up in onCreate instead.
     */
    @Override
    protected void init() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // aCache must exist before the uid is read and before requestData runs, since both use it.
        aCache=ACache.get(this);
        // cid falls back to 0 when the extra is missing; 0 matches no logo case and gives a cache
        // key ending in "_cid_0".
        cid = getIntent().getIntExtra("cid",0);
        uid = Utils.getUserId(aCache);
        // initView must run before requestData, because fillView4SP writes into the views found
        // here.
        initView();
        requestData();
    }

    private void initView(){
        imageView1 = findViewById(R.id.order_info_single_image1);
        imageView2 = findViewById(R.id.order_info_single_image2);
        textView1 = findViewById(R.id.order_info_single_text1);
        textView2 = findViewById(R.id.order_info_single_text2);
        textView3 = findViewById(R.id.order_info_single_text3);
        textView4 = findViewById(R.id.order_info_single_text4);
        textView5 = findViewById(R.id.order_info_single_text5);
        textView6 = findViewById(R.id.order_info_single_text6);
        textView7 = findViewById(R.id.order_info_single_text7);
        button = findViewById(R.id.order_info_single_button);
        doubleLinear = findViewById(R.id.order_info_double);

        // Only ids 1 to 3 get a logo; any other cid leaves imageView2 as the layout set it.
        switch (cid){
            case 1:
                imageView2.setImageResource(R.mipmap.course_log1);
                break;
            case 2:
                imageView2.setImageResource(R.mipmap.course_log2);
                break;
            case 3:
                imageView2.setImageResource(R.mipmap.course_log3);
                break;
        }
        doubleLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The double-course screen opens only when the network check passes.
                if (Utils.checkNetAndToast()) {
                    Intent intent = new Intent(OrderInfoSingleActivity.this, OrderInfoDoubleActivity.class);
                    startActivity(intent);
                }
            }
        });
        imageView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    private void requestData(){
        // The cached string is read up front, but it is only consulted in the offline branch.
        String data_str = aCache.getAsString(String.format("course_order_info_uid_%s_cid_%s",uid,cid));
        if(Utils.checkNetAndToast()){
            //如果网络状态良好
            request_order_info();
        }else{
            // Offline with no cached entry, the text views and button keep their unfilled
            // templates.
            if (!TextUtils.isEmpty(data_str)) {
                fillView4SP();
            }
        }
    }

    private void request_order_info(){
        if (Utils.checkNetAndToast()) {
            // A uid of 0 opens LoginActivity and skips the request.
            if (uid == 0) {
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                return;
            }
            RequestDataUtil requestDataUtil = new RequestDataUtil(this);
            Map<String, String> params = new HashMap<>();
            params.put("uid", String.valueOf(uid));
            params.put("cid", String.valueOf(cid));
            requestDataUtil.requestNew("/Cart/goodsInfo", params, new RequestDataUtil.RequestCallback() {
                @Override
                public void requestData(String result) {
                    LogUtil.i("response.body().string():" + result);
                    int status = GsonUtil.getStatus(result);
                    if (status == 1) {
                        String order_str = GsonUtil.getObjData(result);
                        // For uid 7 and cid 2 the key is "course_order_info_uid_7_cid_2"; 60*60*24
                        // is 86400 seconds, so the entry lasts one day.
                        aCache.put(String.format("course_order_info_uid_%s_cid_%s",uid,cid),order_str,60*60*24);
                    } else {
                        //失败
                        String errorMessage = GsonUtil.getInfo(result);
                        Utils.showToastSafe("" + errorMessage);
                    }
                    // This runs after both success and failure, so after a failed request a cached
                    // copy that has not yet expired still renders.
                    fillView4SP();
                }
            },"GET");
        }
    }

    private void fillView4SP(){
        String data_str = aCache.getAsString(String.format("course_order_info_uid_%s_cid_%s",uid,cid));
        if (!TextUtils.isEmpty(data_str)){
            try {
                JSONObject object = new JSONObject(data_str);
                // getString throws JSONException when any of these keys is missing, which skips
                // all of the filling below, including the button listener.
                String course_name = object.getString("course_name");
                String vip_name = object.getString("vip_name");
                String exp_year = object.getString("exp_year");
                String vip_date = object.getString("vip_date");
                String update_info = object.getString("update_info");
                String club_info = object.getString("club_info");
                String course_num = object.getString("course_num");
                String price = object.getString("price");
                textView1.setText(course_name);
                textView2.setText(vip_name);

                // Each view's current text is used as a format template. A template such as
                // "Lessons: %s" with course_num "12" becomes "Lessons: 12". A later call formats
                // the already filled text, which no longer has the placeholder.
                String text3 = textView3.getText().toString().trim();
                textView3.setText(String.format(text3,course_num));

                String text4 = textView4.getText().toString().trim();
                textView4.setText(String.format(text4,exp_year));

                String text5 = textView5.getText().toString().trim();
                textView5.setText(String.format(text5,update_info));

                String text6 = textView6.getText().toString().trim();
                textView6.setText(String.format(text6,club_info));

                String text7 = textView7.getText().toString().trim();
                textView7.setText(String.format(text7,vip_date));

                String button_str = button.getText().toString().trim();
                // The button's own text is the template for the price.
                button.setText(String.format(button_str,price));
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(OrderInfoSingleActivity.this,OrderActivity.class);
                        // cid is sent as a String extra, so OrderActivity must read it as a
                        // string, not as an int.
                        intent.putExtra("cid",String.valueOf(cid));
                        startActivity(intent);
                    }
                });

            } catch (JSONException e) {
                // Parse errors are only printed, so the views keep whatever text they held before.
                e.printStackTrace();
            }
        }
    }

}
