/*
 * Form for creating or editing a delivery address, with three cascading spinners for province,
 * city and district. onCreate loads the user's saved address from /Address/getAttr into ACache,
 * and initView fills the text fields and seeds the selected ids from it. spinner1, spinner2 and
 * spinner3 each build their list from ACache. When the list is missing they fetch it, and the
 * fetch callback calls the same method again, so each level then chains on to the next. The *_new
 * fields hold the current choice, which updateAddr posts along with the text fields.
 */
package com.soldedor.buzhigk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.soldedor.buzhigk.BaseActivity;
import com.soldedor.buzhigk.R;
import com.soldedor.buzhigk.adapter.AddressAdapter;
import com.soldedor.buzhigk.adapter.AreaAdapter;
import com.soldedor.buzhigk.annotation.ActivityLayoutInject;
import com.soldedor.buzhigk.annotation.ViewInject;
import com.soldedor.buzhigk.util.GsonUtil;
import com.soldedor.buzhigk.util.LogUtil;
import com.soldedor.buzhigk.util.RequestDataUtil;
import com.soldedor.buzhigk.util.Utils;
import com.soldedor.buzhigk.util.cache.ACache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@ActivityLayoutInject(R.layout.activity_add_address)
public class AddAddressActivity extends BaseActivity {

    @ViewInject(R.id.add_address_button)
    private Button button;
    @ViewInject(R.id.header_left)
    private LinearLayout header_left;
    @ViewInject(R.id.meta_title)
    private TextView meta_title;
    @ViewInject(R.id.header_imageview2)
    private ImageView imageView_right;

    @ViewInject(R.id.add_address_edittext1)
    private EditText editText1;

    @ViewInject(R.id.add_address_edittext2)
    private EditText editText2;

    @ViewInject(R.id.add_address_edittext3)
    private EditText editText3;


    @ViewInject(R.id.add_address_spinner1)
    private Spinner spinner1;

    @ViewInject(R.id.add_address_spinner2)
    private Spinner spinner2;

    @ViewInject(R.id.add_address_spinner3)
    private Spinner spinner3;

    /**
     * Read from the intent but not consulted afterwards; loadData takes its own refresh argument.
     */
    private boolean refresh = false;
    private ACache aCache;
    /**
     * Above 0 means an existing address is being edited; this drives both the title and the
     * addr_id that is sent.
     */
    private int address_id;
    private int book_id;
    private int uid;
    /**
     * Ids of the current selection, where 0 means none yet. initView copies the saved ids in only
     * while these are still 0. updateAddr refuses to submit if any of them is below 1.
     */
    private int province_new = 0;
    private int city_id_new = 0;
    private int area_id_new = 0;
    /**
     * Each flag lets the saved name preselect its spinner only the first time that list is built,
     * so later rebuilds leave the user's choice alone.
     */
    private boolean is_first_setpro = true;
    private boolean is_first_setcity = true;
    private boolean is_first_setarea = true;
    /**
     * Kept across calls so the province and city lists are rebound in place; the district adapter
     * is recreated on every build.
     */
    private AddressAdapter proAdapter;
    private AddressAdapter cityAdapter;
    /**
     * Names from the saved address. They are matched against the "name" field of province and city
     * entries, or the "district_name" field of district entries, to preselect.
     */
    private String pro_name = "";
    private String city_name = "";
    private String dist_name = "";
    /**
     * Ids as stored in the saved address; the *_new fields hold what gets submitted.
     */
    private int province;
    private int city_id;
    private int area_id;
    private String TAG = "AddAddressActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        button.setOnClickListener(this);

        aCache = ACache.get(this);
        // Used both as a request parameter and as the suffix of the saved-address cache key.
        uid = Utils.getUserId(aCache);
        Intent intent = getIntent();
        refresh = intent.getBooleanExtra("refresh", false);
        address_id = intent.getIntExtra("address_id", 0);
        book_id = intent.getIntExtra("book_id", 0);
        LogUtil.e(TAG + "==address_id=1=" + address_id);

        initHeader();
        // true skips the cache and always asks the server. When offline, request shows a toast and
        // returns, so initView never runs and the spinners stay unpopulated.
        loadData(true);


    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.add_address_button:
                updateAddr();
                break;

            default:
                break;
        }
    }

    @Override
    protected void init() {

    }

    /**
     * Checks stop at the first failure, in this order: mobile, street, name, the three selected
     * ids, then network.
     */
    private void updateAddr() {
        String name = editText1.getText().toString().trim();
        String mobile = editText2.getText().toString().trim();
        String street = editText3.getText().toString().trim();
        LogUtil.e("street===" + street);
        if (!Utils.checkPhoneCode(mobile))
            return;
        if (TextUtils.isEmpty(street)) {
            Utils.showToastSafe("请填写详细地址！");
            return;
        }
        if (!Utils.checkUserName(name))
            return;

        if (province_new < 1 || city_id_new < 1 || area_id_new < 1) {
            Utils.showToastSafe("请选择地址");
            return;
        }

        if (!Utils.checkNetAndToast()) {
            return;
        }
        RequestDataUtil requestDataUtil = new RequestDataUtil(this);
        Map<String, String> params = new HashMap<>();

        // Any non-positive address_id is sent as "0", the same case in which the header shows the
        // new-address title.
        if (address_id > 0) {
            params.put("addr_id", String.valueOf(address_id));
        } else {
            params.put("addr_id", "0");
        }

        params.put("username", name);
        params.put("mobile", mobile);
        params.put("proid", String.valueOf(province_new));
        params.put("cityid", String.valueOf(city_id_new));
        params.put("areaid", String.valueOf(area_id_new));
        params.put("data", street);
        params.put("uid", String.valueOf(uid));

        requestDataUtil.requestNew("/Address/updateAddr", params,
                new RequestDataUtil.RequestCallback() {
                    @Override
                    public void requestData(String result) {


                        LogUtil.i("response.body().string():" + result);

                        int status = GsonUtil.getStatus(result);
                        String info = GsonUtil.getInfo(result);


                        // status 1 means the save succeeded: the caller gets RESULT_OK and the
                        // activity closes. The info message below is still shown whether the save
                        // succeeded or failed.
                        if (status == 1) {
                            // 更新成功
                            setResult(RESULT_OK);
                            finish();
                        }

                        Utils.showToastSafe("" + info);

                    }
                }, "POST");

    }

    private void initHeader() {
        header_left.setVisibility(View.VISIBLE);
        imageView_right.setVisibility(View.GONE);
        header_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        LogUtil.e(TAG + "==address_id==" + address_id);
        if (address_id > 0) {
            meta_title.setText("修改收货地址");
        } else {
            meta_title.setText("新增收货地址");
        }
    }


    /**
     * The parameter shadows the refresh field, so only the argument decides whether the cache is
     * bypassed.
     */
    private void loadData(boolean refresh) {
        // 读取缓存
        String addressStr = aCache.getAsString(String.format("user_info_address_uid_%s",
                uid));
        // The saved address is cached per user under user_info_address_uid_<uid>.
        if (TextUtils.isEmpty(addressStr) || refresh) {
            // 缓存为空需要刷新，请求数据
            request();
        } else {
            initView();
        }
    }


    /**
     * Gets the saved address, caches it, then builds the form. The form is built even when the
     * status is not 1, so initView then falls back to whatever is already cached under the key.
     */
    private void request() {
        if (!Utils.checkNetAndToast()) {
            return;
        }

        RequestDataUtil requestDataUtil = new RequestDataUtil(this);
        Map<String, String> params = new HashMap<>();
        params.put("uid", String.valueOf(uid));
        requestDataUtil.requestNew("/Address/getAttr", params,
                new RequestDataUtil.RequestCallback() {
                    @Override
                    public void requestData(String result) {


                        LogUtil.i("response.body().string():" + result);
                        // 后台缓存
                        int status = GsonUtil.getStatus(result);


                        if (status == 1) {
                            // 成功
                            String data_str = GsonUtil.getObjData(result);

                            // 604800 is 7 × 24 × 3600, the number of seconds in a week; all four
                            // fetches store their data with this value.
                            aCache.put(
                                    String.format("user_info_address_uid_%s", uid),
                                    data_str, 604800);

                        } else {
                            // 失败
                            String errorMessage = GsonUtil.getInfo(result);
                            Utils.showToastSafe("" + errorMessage);

                        }
                        // 显示视图
                        initView();

                    }
                }, "GET");
    }


    /**
     * Fetches the province list when spinner1 finds none cached. Calling spinner1 afterwards reads
     * the entry just stored, so that call takes the populated branch.
     */
    private void requestPro() {

        if (!Utils.checkNetAndToast()) {
            return;
        }

        RequestDataUtil requestDataUtil = new RequestDataUtil(this);
        requestDataUtil.requestNew("/Address/selectProvince", null,
                new RequestDataUtil.RequestCallback() {
                    @Override
                    public void requestData(String result) {

                        LogUtil.i("response.body().string():" + result);
                        // 后台缓存
                        int status = GsonUtil.getStatus(result);


                        if (status == 1) {
                            // 成功
                            String data_str = GsonUtil.getObjData(result);
                            // An empty payload or a failed status returns without calling
                            // spinner1, which stops the spinner chain at this level.
                            if (TextUtils.isEmpty(data_str)) {
                                return;
                            }

                            aCache.put(
                                    "user_address_pro",
                                    data_str, 604800);

                        } else {
                            // 失败
                            String errorMessage = GsonUtil.getInfo(result);
                            Utils.showToastSafe("" + errorMessage);
                            return;

                        }
                        // 设置省份监听器
                        spinner1();

                    }
                }, "GET");
    }

    /**
     * The city list is cached per province id, so returning to a province already visited needs no
     * request. spinner2 reads province_new, which is the value the callers pass in here.
     */
    private void requestCity(final int province) {

        if (!Utils.checkNetAndToast()) {
            return;
        }

        RequestDataUtil requestDataUtil = new RequestDataUtil(this);
        Map<String, String> params = new HashMap<>();
        params.put("proid", String.valueOf(province));
        requestDataUtil.requestNew("/Address/selectCity", params,
                new RequestDataUtil.RequestCallback() {
                    @Override
                    public void requestData(String result) {


                        LogUtil.i("response.body().string():" + result);
                        // 后台缓存
                        int status = GsonUtil.getStatus(result);


                        if (status == 1) {
                            // 成功
                            String data_str = GsonUtil.getObjData(result);
                            if (TextUtils.isEmpty(data_str)) {
                                return;
                            }
                            // Key example: province 11 is stored under user_address_city_proid_11,
                            // the same key spinner2 looks up.
                            aCache.put(String.format("user_address_city_proid_%s",
                                    province), data_str, 604800);

                        } else {
                            // 失败
                            String errorMessage = GsonUtil.getInfo(result);
                            Utils.showToastSafe("" + errorMessage);
                            return;

                        }
                        spinner2();

                    }
                }, "GET");
    }

    /**
     * Same pattern for districts, cached under user_address_area_<city_id>, which is the key
     * spinner3 reads for city_id_new.
     */
    private void requestArea(final int city_id) {

        if (!Utils.checkNetAndToast()) {
            return;
        }

        RequestDataUtil requestDataUtil = new RequestDataUtil(this);
        Map<String, String> params = new HashMap<>();
        params.put("city_id", String.valueOf(city_id));
        requestDataUtil.requestNew("/Address/selectArea", params,
                new RequestDataUtil.RequestCallback() {
                    @Override
                    public void requestData(String result) {


                        LogUtil.i("response.body().string():" + result);
                        // 后台缓存
                        int status = GsonUtil.getStatus(result);


                        if (status == 1) {
                            // 成功
                            String data_str = GsonUtil.getObjData(result);
                            if (TextUtils.isEmpty(data_str)) {
                                return;
                            }
                            aCache.put(String.format("user_address_area_%s",
                                    city_id), data_str, 604800);

                        } else {
                            // 失败
                            String errorMessage = GsonUtil.getInfo(result);
                            Utils.showToastSafe("" + errorMessage);
                            return;

                        }
                        spinner3();

                    }
                }, "GET");
    }


    /**
     * A null cache entry becomes "{}". Its first getString then throws, the exception is caught,
     * and spinner1 still runs with empty fields and ids of 0.
     */
    private void initView() {
        try {
            String dataStr = aCache.getAsString(String.format("user_info_address_uid_%s",
                    uid));
            LogUtil.e("dataStr==" + dataStr);
            JSONObject object = new JSONObject(dataStr == null ? "{}" : dataStr);
            // Every key is read before any setText, so a missing key leaves all three text fields
            // untouched. The names already read before the failure keep their values.
            String name = object.getString("name");
            String mobile = object.getString("mobile");
            pro_name = object.getString("pro_name");
            city_name = object.getString("city_name");
            dist_name = object.getString("dist_name");
            String street = object.getString("street");
            LogUtil.e("street=view==" + street);
            province = object.getInt("province");
            city_id = object.getInt("city");
            area_id = object.getInt("area");

            editText1.setText(name);
            editText2.setText(mobile);
            editText3.setText(street);

            // Filled only while still 0, so a selection already made survives a reload of the
            // saved address.
            if (province_new == 0) {
                province_new = province;
            }
            if (city_id_new == 0) {
                city_id_new = city_id;
            }
            if (area_id_new == 0) {
                area_id_new = area_id;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        spinner1();
    }

    /**
     * Builds the province list from the cache, or requests it. The saved province name is selected
     * once, then the chain continues to the city level.
     */
    private void spinner1() {
        try {

            LogUtil.e("province_new===" + province_new);
            String proListStr = aCache.getAsString("user_address_pro");
            LogUtil.e("proListStr" + proListStr);
            // 得到省份缓存数据
            LogUtil.e("spinner1-------1");
            if (TextUtils.isEmpty(proListStr)) {
                LogUtil.e("spinner1-------2");
                // 申请省份数据
                requestPro();

            } else {
                LogUtil.e("spinner1-------3");
                JSONObject proObj = new JSONObject(proListStr);
                List<JSONObject> proList = new ArrayList<>();
                // Each value in the cached object is one province entry, and the list follows the
                // order given by keys().
                Iterator<String> iterator = proObj.keys();
                while (iterator.hasNext()) {

                    String key = iterator.next();
                    // 循环获取key的值
                    JSONObject value = proObj.getJSONObject(key);
                    proList.add(value);
                }
                if (proAdapter == null) {
                    proAdapter = new AddressAdapter(this);
                    proAdapter.bindData(proList);
                    spinner1.setAdapter(proAdapter);
                } else {
                    proAdapter.bindData(proList);
                    proAdapter.notifyDataSetChanged();
                }


                if (is_first_setpro) {
                    LogUtil.e("spinner1-------4");
                    is_first_setpro = false;
                    setSpinnerItemSelectedByValue(spinner1, pro_name);
                }

                // The listener is attached after the preselection. The selection is then read
                // directly below, so the chain reaches spinner2 without waiting for a selection
                // event.
                spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        LogUtil.e("spinner1-------5");
                        // A new province updates the id and rebuilds the city list for it.
                        province_new = getSpinnerItemSelectedByPosition(spinner1, position);
                        LogUtil.e("ItemSelected  ====province_new" + province_new);
                        spinner2();

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                // 获取已选择的省份Value
                province_new = getSpinnerItemSelected(spinner1);

                LogUtil.e("province_new-------6===" + province_new);
                // 跳转到城市选择
                spinner2();

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the city list for province_new, either building it or requesting it. The choice is
     * then passed on to the district level.
     */
    private void spinner2() {
        try {
            // 读取相应省份的城市列表
            String cityListStr = aCache.getAsString(String.format("user_address_city_proid_%s",
                    province_new));
            LogUtil.e("city_id_new==" + city_id_new);
            LogUtil.e("cityListStr==" + cityListStr);
            if (TextUtils.isEmpty(cityListStr)) {
                // 申请城市数据
                requestCity(province_new);

            } else {
                JSONObject cityObj = new JSONObject(cityListStr);
                List<JSONObject> cityList = new ArrayList<>();
                Iterator<String> iterator = cityObj.keys();
                while (iterator.hasNext()) {
                    // 获取json对象中的每个键
                    String key = iterator.next();
                    // 循环获取key的值
                    JSONObject value = cityObj.getJSONObject(key);
                    cityList.add(value);
                }
                if (cityAdapter == null) {
                    cityAdapter = new AddressAdapter(this);
                    cityAdapter.bindData(cityList);
                    spinner2.setAdapter(cityAdapter);
                } else {
                    cityAdapter.bindData(cityList);
                    cityAdapter.notifyDataSetChanged();
                    // After rebinding to a shorter list the old position could be past the end.
                    // Example: a selection at position 12, then a province with 5 cities, falls
                    // back to position 0.
                    if (spinner2.getSelectedItemPosition() >= cityList.size()) {
                        spinner2.setSelection(0);
                    }
                }


                if (is_first_setcity) {
                    is_first_setcity = false;
                    setSpinnerItemSelectedByValue(spinner2, city_name);
                }

                spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        city_id_new = getSpinnerItemSelectedByPosition(spinner2, position);
                        LogUtil.e("ItemSelected  ====city_id_new" + city_id_new);
                        spinner3();

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                // 获取已选择的城市Value
                city_id_new = getSpinnerItemSelected(spinner2);

                LogUtil.e("city_id_new-------6===" + city_id_new);

                // 跳转到地区选择
                spinner3();
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the district list for city_id_new and builds it, or requests it. This is the last
     * level, so nothing chains further.
     */
    private void spinner3() {
        try {
            // 读取相应城市的地区列表
            String areaListStr = aCache.getAsString(String.format("user_address_area_%s",
                    city_id_new));
            LogUtil.e("area_id_new==" + area_id_new);
            LogUtil.e("areaListStr==" + areaListStr);
            if (TextUtils.isEmpty(areaListStr)) {
                // 申请地区数据
                requestArea(city_id_new);

            } else {
                JSONObject areaObj = new JSONObject(areaListStr);
                List<JSONObject> areaList = new ArrayList<>();
                Iterator<String> iterator = areaObj.keys();
                while (iterator.hasNext()) {
                    // 获取json对象中的每个键
                    String key = iterator.next();
                    // 循环获取key的值
                    JSONObject value = areaObj.getJSONObject(key);
                    areaList.add(value);
                }

                // A new adapter on every call resets the selection to the first district unless
                // the one-time preselection below applies.
                AreaAdapter areaAdapter = new AreaAdapter(this, areaList);
                spinner3.setAdapter(areaAdapter);

                if (is_first_setarea) {
                    is_first_setarea = false;
                    setAreaSpinnerItemSelectedByValue(spinner3, dist_name);
                }

                spinner3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Only the district id changes; no further list depends on it.
                        area_id_new = getAreaSpinnerItemSelectedByPosition(spinner3, position);
                        LogUtil.e("ItemSelected  ====area_id_new" + area_id_new);

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                // 获取已选择的地区Value
                area_id_new = getAreaSpinnerItemSelected(spinner3);

                LogUtil.e("area_id_new-------6===" + area_id_new);

            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Linear scan where the first entry whose "name" equals value wins. With no match the
     * selection stays as it is. value must be non-null, and each item must be a JSONObject.
     */
    public static void setSpinnerItemSelectedByValue(Spinner spinner, String value) throws JSONException {

        SpinnerAdapter apsAdapter = spinner.getAdapter(); // 得到SpinnerAdapter对象
        int k = apsAdapter.getCount();
        for (int i = 0; i < k; i++) {
            String name = ((JSONObject) apsAdapter.getItem(i)).getString("name");
            if (value.equals(name)) {
                spinner.setSelection(i, true);// 默认选中项
                break;
            }
        }
    }

    /**
     * Same as setSpinnerItemSelectedByValue, but matches on "district_name" for district entries.
     */
    public static void setAreaSpinnerItemSelectedByValue(Spinner spinner, String value) throws JSONException {

        SpinnerAdapter apsAdapter = spinner.getAdapter(); // 得到SpinnerAdapter对象
        int k = apsAdapter.getCount();
        for (int i = 0; i < k; i++) {
            String name = ((JSONObject) apsAdapter.getItem(i)).getString("district_name");
            if (value.equals(name)) {
                spinner.setSelection(i, true);// 默认选中项
                break;
            }
        }
    }

    /**
     * Returns 0 when the item has no integer "id"; updateAddr then refuses to save because the id
     * is below 1.
     */
    public static int getSpinnerItemSelected(Spinner spinner) {
        JSONObject object = (JSONObject) spinner.getSelectedItem();
        int i = 0;
        try {
            // org.json's getInt also accepts numeric strings, so an "id" of "11" yields 11.
            i = object.getInt("id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return i;

    }

    /**
     * District counterpart that reads "district_id", with the same fallback to 0 on failure.
     */
    public static int getAreaSpinnerItemSelected(Spinner spinner) {
        JSONObject object = (JSONObject) spinner.getSelectedItem();
        int i = 0;
        try {
            i = object.getInt("district_id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return i;

    }

    /**
     * Reads the item at the position the selection listener reports, rather than calling
     * getSelectedItem. It returns 0 when "id" is missing or not numeric.
     */
    public static int getSpinnerItemSelectedByPosition(Spinner spinner, int position) {
        SpinnerAdapter apsAdapter = spinner.getAdapter(); // 得到SpinnerAdapter对象
        JSONObject object = (JSONObject) apsAdapter.getItem(position);
        int i = 0;
        try {
            i = object.getInt("id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return i;

    }

    /**
     * District counterpart that reads "district_id" at the given position, with the same fallback
     * to 0.
     */
    public static int getAreaSpinnerItemSelectedByPosition(Spinner spinner, int position) {
        SpinnerAdapter apsAdapter = spinner.getAdapter(); // 得到SpinnerAdapter对象
        JSONObject object = (JSONObject) apsAdapter.getItem(position);
        int i = 0;
        try {
            i = object.getInt("district_id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return i;

    }
}
