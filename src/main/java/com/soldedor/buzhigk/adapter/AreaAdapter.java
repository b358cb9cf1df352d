/*
 * Shows district rows with the address layout by switching the displayed field before the list is
 * bound.
 */
package com.soldedor.buzhigk.adapter;

import android.content.Context;

import java.util.List;

import org.json.JSONObject;

/**
 * 地区下拉框：每项 {district_id, district_name}
 */
public class AreaAdapter extends AddressAdapter {

    public AreaAdapter(Context context, List<JSONObject> list) {
        super(context);
        // Set before bindData so the first rendering already reads district_name.
        key = "district_name";
        bindData(list);
    }
}
