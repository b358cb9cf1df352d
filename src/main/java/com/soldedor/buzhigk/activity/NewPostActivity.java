/*
 * Form for writing a new post: a title, content with a minimum length, and a category chosen from
 * a spinner. onCreate requests "thread/send_page" and, on status 200, caches the result for 43200
 * seconds under a fixed key. fillView4SP then builds the spinner from that cache, keeping only
 * categories whose status is "open", in two parallel lists: titles for display and JSON objects
 * for their ids. Choosing an item stores the matching object in info, whose "id" send posts as
 * forum_id to "/thread/send_thread"; a 200 status closes the screen.
 */
package com.soldedor.buzhigk.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.soldedor.buzhigk.BaseActivity;
import com.soldedor.buzhigk.R;
import com.soldedor.buzhigk.annotation.ActivityLayoutInject;
import com.soldedor.buzhigk.annotation.ViewInject;
import com.soldedor.buzhigk.util.GsonUtil;
import com.soldedor.buzhigk.util.LogUtil;
import com.soldedor.buzhigk.util.RequestDataUtil;
import com.soldedor.buzhigk.util.RequestHelper;
import com.soldedor.buzhigk.util.Utils;
import com.soldedor.buzhigk.util.cache.ACache;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新帖子
 */
@ActivityLayoutInject(R.layout.activity_new_post)
public class NewPostActivity extends BaseActivity {

    @ViewInject(R.id.header_left)
    private LinearLayout header_left;

    @ViewInject(R.id.header_right)
    private TextView header_right;

    @ViewInject(R.id.new_post_spinner)
    private Spinner post_spinner;

    @ViewInject(R.id.new_post_number)
    private TextView post_number;

    @ViewInject(R.id.new_post_content)
    private EditText post_content;
    @ViewInject(R.id.new_post_title)
    private EditText post_title;
    private int uid;
    private ACache aCache;
    /**
     * Spinner titles, kept in the same order as data so a selected position indexes both lists.
     */
    private List<String> list;
    /**
     * Category objects matching list index for index; they are the source of info on selection.
     */
    private List<JSONObject> data;
    /**
     * Stays null until the spinner reports a selection, and submission is refused while it is
     * null.
     */
    private JSONObject info = null;
    /**
     * Minimum content length, also shown as the right side of the character counter.
     */
    private int textMinNum = 50;
    private String TAG = "NewPostActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        aCache = ACache.get(this);
        uid = Utils.getUserId(aCache);
        request();
    }

    @Override
    protected void init() {
        header_left.setVisibility(View.VISIBLE);
        header_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        post_content.addTextChangedListener(new TextWatcher() {

            private int selectionEnd;
            private int selectionStart;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the current length over the minimum, for example "12/50". It counts the
                // raw text, while the submit check below counts the trimmed content.
                post_number.setText(s.length() + "/" + textMinNum);
            }
        });
        header_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are trimmed, so input made only of spaces counts as empty.
                String title = post_title.getText().toString().trim();
                String content = post_content.getText().toString().trim();
                // The checks run in order (title, content, length, category), and only the first
                // failure is reported.
                if (TextUtils.isEmpty(title)) {
                    Utils.showToastSafe("请填写标题！");
                } else if (TextUtils.isEmpty(content)) {
                    Utils.showToastSafe("请填写内容！");
                } else if (content.length() < textMinNum) {
                    Utils.showToastSafe("内容不能少于" + textMinNum + "字！");
                } else if (info == null) {
                    Utils.showToastSafe("请选择帖子分类！");
                } else {
                    try {
                        // If the selected object has no integer "id", the JSONException is printed
                        // and nothing is sent.
                        int forum_id = info.getInt("id");
                        send(title, content, forum_id);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        post_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // position indexes data directly because the spinner adapter was built from list,
                // which follows the same order.
                info = data.get(position);
                LogUtil.e(TAG + "---position--" + position + "--info--" + info.toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void request() {
        RequestDataUtil requestDataUtil = new RequestDataUtil(NewPostActivity.this);
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("user_id", uid);
        // forum_id 0 is sent with this request.
        map.put("forum_id", 0);
        requestDataUtil.request("thread/send_page", map, new RequestDataUtil.RequestCallback() {
            @Override
            public void requestData(String result) {
                LogUtil.e(TAG + "--result--" + result);
                if (result != null && result != "") {
                    try {
                        // Only status 200 refreshes the cache. fillView4SP runs either way, so a
                        // failed request can still show categories cached within the last 43200
                        // seconds.
                        if (new JSONObject(result).getString("status").equals("200")) {
                            // The string from GsonUtil.getObjData is what fillView4SP later parses
                            // as an object holding an "auth_form_list" array.
                            String data_str = GsonUtil.getObjData(result);
                            aCache.put("community_fenlei_list", data_str, 43200);
                        }
                        fillView4SP();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }


    private void send(String title, String content, int forum_id) {
        // Every value, including the numeric ids, is sent as a string.
        Map<String, String> map = new HashMap<String, String>();
        map.put("user_id", String.valueOf(uid));
        map.put("forum_id", String.valueOf(forum_id));
        map.put("title", title);
        map.put("content", content);
        RequestHelper requestHelper = RequestHelper.getInstance();
        requestHelper.basePostRequest(map, "/thread/send_thread", new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failed call only shows a toast; the form stays open with its input intact.
                Utils.showToastSafe(R.string.request_on_failure);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                LogUtil.e(TAG + "--------" + result);
                int status = GsonUtil.getStatus(result);
                String msg = GsonUtil.getMsg(result);
                // The int status is turned into a string to compare it with "200".
                if (TextUtils.equals(String.valueOf(status), "200")) {
                    Utils.showToastSafe("发送成功！");
                    // Closes the form only after the server confirms success.
                    finish();
                } else {
                    Utils.showToastSafe(msg);
                }


            }
        });

    }

    /**
     * 本地缓存加载数据
     */
    private void fillView4SP() {
        // A missing or empty entry leaves the spinner as it is, so no category can be picked and
        // info stays null.
        String data_str = aCache.getAsString("community_fenlei_list");
        LogUtil.e(TAG + "----" + data_str);
        JSONArray dataArr;
        if (!TextUtils.isEmpty(data_str)) {
            try {
                dataArr = new JSONObject(data_str).getJSONArray("auth_form_list");
                // Both lists are recreated on each call, so refilling replaces the categories
                // instead of adding to them.
                list = new ArrayList<String>();
                data = new ArrayList<JSONObject>();
                for (int i = 0; i < dataArr.length(); i++) {
                    JSONObject info = dataArr.getJSONObject(i);
                    String title = info.getString("title");
                    // Categories whose status is not "open" go into neither list, which keeps list
                    // and data aligned.
                    if (TextUtils.equals(info.getString("status"), "open")) {
                        list.add(title);
                        data.add(info);
                    }
                }
                // The spinner shows only the titles; selection maps back to data by position.
                ArrayAdapter<String> arr_adapter = new ArrayAdapter<String>(NewPostActivity.this, android.R.layout.simple_spinner_item, list);
                // 设置样式
                arr_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                post_spinner.setAdapter(arr_adapter);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }
}
