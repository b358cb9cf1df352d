/*
 * Reads fixed members from JSON response text with org.json. The map builders store raw org.json
 * values (numbers, strings, JSONObject or JSONArray) under the names they read, while getStatus
 * and getMsg return a single field, with -1 or an empty string on failure. Each method catches and
 * prints JSONException. A map therefore comes back holding only the entries added before the
 * failing read, and it is empty when the text does not parse.
 */
package com.soldedor.buzhigk.util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * json解析工具
 *
 */
public class JSONTools {

    public static Map<String, Object> parseJSON(String jsonString) {
        Map<String, Object> mMap = new HashMap<>();
        try {
            // 创建一个包含原始json串的json对象
            JSONObject jsonObject = new JSONObject(jsonString);
            // Entries are added in order, so if data is missing or is not an object, the map still
            // holds status and msg but no data.
            mMap.put("status", jsonObject.get("status"));
            mMap.put("msg", jsonObject.get("msg"));
            //查询结果数据
            JSONObject data = jsonObject.getJSONObject("data");
            mMap.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mMap;
    }

    /**
     * @说明:数据解析中的状态码
     */
    public static int getStatus(String jsonStr) {
        // Reads status as an int; missing, non-numeric or unparsable input gives -1.
        int result = -1;// 判断非法
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            result = jsonObject.getInt("status");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * @说明:数据解析中的消息
     */
    public static String getMsg(String jsonStr) {
        String result = "";
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            result = jsonObject.getString("msg");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static Map<String, Object> parseCommunity(String jsonString) {
        Map<String, Object> mMap = new HashMap<>();
        try {
            // 创建一个包含原始json串的json对象
            JSONObject jsonObject = new JSONObject(jsonString);
            mMap.put("status", jsonObject.get("status"));
            //搜索关键字过滤词

            mMap.put("flist", jsonObject.get("flist"));
            //帖子信息
            mMap.put("tdata", jsonObject.get("tdata"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mMap;
    }

    public static Map<String, Object> parseCommunityGetMore(String jsonString) {
        Map<String, Object> mMap = new HashMap<>();
        try {
            // 创建一个包含原始json串的json对象
            JSONObject jsonObject = new JSONObject(jsonString);
            mMap.put("status", jsonObject.get("status"));
            // Works like parseCommunity, but without flist.
            mMap.put("tdata", jsonObject.get("tdata"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mMap;
    }

    public static Map<String, Object> getPostTinfo(String jsonString) {
        Map<String, Object> mMap = new HashMap<>();
        try {
            // 创建一个包含原始json串的json对象
            JSONObject jsonObject = new JSONObject(jsonString);
            mMap.put("status", jsonObject.get("status"));

            //查询结果数据
            JSONObject data = jsonObject.getJSONObject("data");
            // tinfo sits one level down, under data, and the map holds only status and tinfo, not
            // data itself.
            JSONObject tinfo = data.getJSONObject("tinfo");

            mMap.put("tinfo", tinfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mMap;
    }
    public static Map<String, Object> getPostReplyList(String jsonString) {
        Map<String, Object> mMap = new HashMap<>();
        try {
            // 创建一个包含原始json串的json对象
            JSONObject jsonObject = new JSONObject(jsonString);
            mMap.put("status", jsonObject.get("status"));

            //查询回复列表
            JSONObject data = jsonObject.getJSONObject("data");
            JSONObject replylist_obj = data.getJSONObject("replylist");
            // The reply list is nested as data.replylist.data and must be an array; a failure at
            // any of these steps leaves only status in the map.
            JSONArray replylist_arr = replylist_obj.getJSONArray("data");
            mMap.put("replylist", replylist_arr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mMap;
    }


}
