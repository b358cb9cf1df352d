/*
 * Extracts fields from JSON response text. Most methods parse it with org.json, read one member
 * (status, msg, info, data, avatar, tdata, course_lesson_list or the first element of result) and
 * return the value or its JSON text. On JSONException they print the trace and fall back to a
 * default: an empty string for text, -1 for getStatus, 0 for the other int readers and null for
 * objects. Gson maps JSON to and from bean classes, both for whole strings and for elements of
 * result.
 */
package com.soldedor.buzhigk.util;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gson的json解析帮助类
 * 
 */
public class GsonUtil {

	/**
	 * @<p>说明:将json数据转化为javabean
	 */
	public static <T> T jsonToObj(String str, Class<T> cls) {
		// Any exception from Gson, such as malformed text or a type mismatch, is printed and turns
		// into a null result.
		Gson gson = new Gson();
		T result = null;
		try {
			result = gson.fromJson(str, cls);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * @<p>说明:将javabean数据转化为json
	 */
	public static <T> String objToJson(T t) {
		// A null argument serializes to the text null.
		Gson gson = new Gson();
		return gson.toJson(t);
	}

	/**
	 * @<p>说明:如果返回的result为JSONObj则返回data的JSONObj对象
	 */
	public static String getResultObject(String jsonStr) {
		// Gives the same result as getObjData: data must be a JSON object, and a missing key or a
		// data array yields an empty string.
		String result = "";
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			JSONObject resultJSONObject = jsonObject.getJSONObject("data");
			result = resultJSONObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static int getStatus(String jsonStr) {
		// -1 marks unparsable input or a missing or non-numeric status, which keeps it apart from
		// codes such as the 200 checked by getResults.
		int result = -1;// 判断非法
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			result = jsonObject.getInt("status");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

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

	public static String getInfo(String jsonStr) {
		String result = "";
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			result = jsonObject.getString("info");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static String getStrData(String jsonStr) {
		String result = "";
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			result = jsonObject.getString("data");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static int getIntData(String jsonStr) {
		// 0 is returned both for a data value of 0 and for any parse failure, so the two cannot be
		// told apart from the result.
		int result = 0;
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			result = jsonObject.getInt("data");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static String getArrData(String jsonStr) {
		String result = "";
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			JSONArray jsonArray = jsonObject.getJSONArray("data");
			result = jsonArray.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static String getObjData(String jsonStr) {
		String result = "";
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			JSONObject jsonObj = jsonObject.getJSONObject("data");
			result = jsonObj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * @<p>说明:{"flist":,"tdata":{}}
	 */
	public static String getCommunityObjData(String jsonStr) {
		String result = "";
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			JSONObject jsonObj = jsonObject.getJSONObject("tdata");
			result = jsonObj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static String getCourseListArrData(String jsonStr) {
		String result = "";
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			JSONArray jsonArray = jsonObject.getJSONArray("course_lesson_list");
			result = jsonArray.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static String getNickName(String jsonStr) {
		String result = "";
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			String string = jsonObject.getString("result");
			// result is fetched as text and re-parsed as an array. Only element 0 is read, and an
			// empty array throws into the catch, which leaves an empty string.
			JSONArray jsonArray = new JSONArray(string);
			JSONObject first = (JSONObject) jsonArray.get(0);
			result = first.getString("nickname");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static String getString4Value(String jsonStr, String key) {
		String result = "";
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			String string = jsonObject.getString("result");
			JSONArray jsonArray = new JSONArray(string);
			JSONObject first = (JSONObject) jsonArray.get(0);
			// Follows the same path as getNickName with a key supplied by the caller; getInt4Value
			// below reads an int the same way and falls back to 0.
			result = first.getString(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static int getInt4Value(String jsonStr, String key) {
		int result = 0;
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			String string = jsonObject.getString("result");
			JSONArray jsonArray = new JSONArray(string);
			JSONObject first = (JSONObject) jsonArray.get(0);
			result = first.getInt(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static String getAvatarUrl(String jsonStr) {
		String result = "";
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			result = jsonObject.getString("avatar");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static <T> T getResult(String jsonStr, Class<T> cls) {
		T result = null;
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			JSONArray jsonArray = jsonObject.getJSONArray("result");
			// result must already be a JSON array here. Its first object is turned back into text
			// and passed to jsonToObj, so a Gson failure also yields null.
			JSONObject first = (JSONObject) jsonArray.get(0);
			result = jsonToObj(first.toString(), cls);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Expects {"status":200,"result":[[...], ...]}. Only the first inner array is converted. Any
	 * other or missing status, or a non-array or empty result, gives an empty list.
	 */
	public static <T> List<T> getResults(String jsonStr, Class<T> cls) {
		Gson gson = new Gson();
		JsonParser parser = new JsonParser();
		JsonElement element = parser.parse(jsonStr);
		List<T> results = new ArrayList<>();
		if (element.isJsonObject()) {
			JsonObject jsonObject = element.getAsJsonObject();
			JsonElement statusElement = jsonObject.get("status");
			if (statusElement != null && statusElement.getAsInt() == 200) {
				JsonElement parentArray = jsonObject.get("result");
				if (parentArray.isJsonArray() && parentArray.getAsJsonArray().size() > 0) {
					JsonArray resultArray = parentArray.getAsJsonArray().get(0).getAsJsonArray();
					for (JsonElement el : resultArray) {
						T result = gson.fromJson(el, cls);
						// Gson returns null for JSON null elements, and these are left out, so the
						// list can be shorter than the inner array.
						if (result != null) {
							results.add(result);
						}
					}
				}
			}
		}
		return results;
	}

}
