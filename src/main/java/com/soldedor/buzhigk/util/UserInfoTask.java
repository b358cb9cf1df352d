/*
 * Fetches one user's profile on a background thread and caches it. doInBackground sends a GET to
 * "/Profile/index" through RequestHelper, with the uid as a parameter. onPostExecute runs on the
 * UI thread, parses the reply and, only when its status is 1, stores the data object's JSON text
 * in ACache under "user_info_uid_<uid>" with the CacheParam.CACHE_TIME_USER lifetime. Failures are
 * printed and leave the cache unchanged.
 */
package com.soldedor.buzhigk.util;

import android.content.Context;
import android.os.AsyncTask;

import com.soldedor.buzhigk.application.CacheParam;
import com.soldedor.buzhigk.util.cache.ACache;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取个人信息的异步类
 */
public class UserInfoTask extends AsyncTask<Void, Void, String> {

    private Context context;
    private int uid;
    /**
     * Obtained once in the constructor from the given context.
     */
    private ACache aCache;

    public UserInfoTask(Context context, int uid) {
        super();
        this.context = context;
        this.uid = uid;
        aCache = ACache.get(context);
    }

    @Override
    protected String doInBackground(Void... params) {
        // Stays empty if the request throws, which makes onPostExecute skip parsing.
        String result = "";
        try {
            RequestHelper requestHelper = new RequestHelper();
            Map<String, String> requestParams = new HashMap<>();
            // The uid is sent as its decimal string, so 12 becomes "12".
            requestParams.put("uid", uid + "");
            requestHelper.initGetPathNew("/Profile/index", requestParams);
            result = RequestHelper.sendGetMethod();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (result != null && !result.isEmpty()) {
            try {
                JSONObject object = new JSONObject(result);
                int status = object.getInt("status");
                // Any other status is ignored silently; a missing "status" or "data" field throws
                // JSONException instead.
                if (status == 1) {
                    JSONObject data = object.getJSONObject("data");
                    // For uid 12 the cache key is "user_info_uid_12", and CACHE_TIME_USER gives a
                    // lifetime of 604800 seconds.
                    LogUtil.e("data==" + data.toString());
                    //缓存一周
                    aCache.put(String.format("user_info_uid_%s", uid),
                            data.toString(), CacheParam.CACHE_TIME_USER);
                }
            } catch (JSONException e) {
                // Malformed JSON is only printed, and no cache write happens.
                e.printStackTrace();
            }
        }

    }
}
