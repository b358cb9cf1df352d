/*
 * Renders each JSON row as one text field read by key, and uses the same row view for the open
 * dropdown.
 */
package com.soldedor.buzhigk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.soldedor.buzhigk.R;

import org.json.JSONObject;

/**
 * 省、市下拉框：每项 {id, name}，getItem 返回该项 JSONObject
 */
public class AddressAdapter extends JsonAdapter {

    /** 显示的字段 */
    protected String key = "name";

    /**
     * Sets no rows; data is bound later through bindData.
     */
    public AddressAdapter(Context context) {
        this.context = context;
    }

    @Override
    protected int layout() {
        return R.layout.item_address;
    }

    @Override
    protected void fill(View view, JSONObject row, int position) {
        // optString gives empty text when the field is absent.
        text(view, R.id.item_address_text, row.optString(key));
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Reusing getView makes dropdown entries look like the selected item.
        return getView(position, convertView, parent);
    }
}
