/*
 * Stand-in for the Polyv video SDK's PolyvSDKClient: lists the account's videos from the backend stand-in
 * (GET polyv/list, in stubs/server CourseApi).
 */
package com.easefun.polyvsdk;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PolyvSDKClient {

    private static final PolyvSDKClient INSTANCE = new PolyvSDKClient();

    public static PolyvSDKClient getInstance() {
        return INSTANCE;
    }

    /** One page (1-based) of videos; blocks; null when the backend cannot be reached or refuses. */
    public List<RestVO> getVideoList(int page, int pageSize) throws JSONException {
        Object data;
        try {
            data = PolyvBackend.getData("polyv/list?page=" + page + "&size=" + pageSize);
        } catch (IOException e) {
            return null;
        }
        if (data == null) {
            return null;
        }
        JSONArray array = (JSONArray) data;
        List<RestVO> list = new ArrayList<RestVO>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            list.add(new RestVO(o.getString("vid"), o.optString("title"), o.optString("duration"),
                    o.optString("first_image")));
        }
        return list;
    }
}
