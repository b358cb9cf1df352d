/*
 * Wraps one shared OkHttpClient that RequestDataUtil and HttpUtil also use. url joins the base
 * address and a path and adds query parameters, and form builds url-encoded bodies. sendGetMethod
 * and httpPost block in execute and return the body or an empty string. baseGetRequest,
 * basePostRequest and uploadRequest enqueue the call and pass the caller's OkHttp Callback
 * straight through.
 */
package com.soldedor.buzhigk.util;

import android.content.Context;
import android.text.TextUtils;

import com.soldedor.buzhigk.R;
import com.soldedor.buzhigk.application.MyApplication;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 后台接口（基址为字符串资源 api_base_url）。sendGetMethod 是阻塞的，在 AsyncTask 里用；
 * 它请求的是之前 initGetPath/initGetPathNew 设下的地址（静态，共用一份）。
 */
public class RequestHelper {

    /**
     * A single client shares one connection pool and dispatcher across all these requests; it is
     * package-private so the other util classes can reuse it.
     */
    static final OkHttpClient client = new OkHttpClient();

    /**
     * Created lazily under the class lock. The instance has no fields of its own, so every piece
     * of state is static.
     */
    private static RequestHelper instance;
    private static HttpUrl getUrl;

    public static synchronized RequestHelper getInstance() {
        if (instance == null) {
            instance = new RequestHelper();
        }
        return instance;
    }

    public void initGetPath(String path, Map<String, Object> params) {
        // Both init variants store the same kind of URL; they differ only in the value type of the
        // params map.
        getUrl = url(MyApplication.getInstance(), path, params);
    }

    public void initGetPathNew(String path, Map<String, String> params) {
        getUrl = url(MyApplication.getInstance(), path, params);
    }

    /**
     * 返回响应体；出错时返回 ""。
     */
    public static String sendGetMethod() {
        // Building the request is outside execute's try, so if no init call has run, the null URL
        // throws NullPointerException here instead of returning an empty string.
        return execute(new Request.Builder().url(getUrl).build());
    }

    public String httpPost(String path, JSONObject body) {
        FormBody.Builder form = new FormBody.Builder();
        // Each JSON value is sent as its String.valueOf text: a nested object or array as its JSON
        // text, and JSON null as the text null.
        Iterator<String> keys = body.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            form.add(key, String.valueOf(body.opt(key)));
        }
        return execute(new Request.Builder().url(url(MyApplication.getInstance(), path, null))
                .post(form.build()).build());
    }

    public void basePostRequest(Map<String, String> params, String path, Callback callback) {
        // The callback runs on an OkHttp worker thread; unlike RequestDataUtil, nothing is posted
        // back to the main thread.
        client.newCall(new Request.Builder().url(url(MyApplication.getInstance(), path, null))
                .post(form(params)).build()).enqueue(callback);
    }

    public void baseGetRequest(Map<String, String> params, String path, Callback callback) {
        client.newCall(new Request.Builder().url(url(MyApplication.getInstance(), path, params))
                .build()).enqueue(callback);
    }

    public static void uploadRequest(Map<String, String> params, String path, String filePath, Callback callback) {
        uploadRequest(params, path, filePath, null, callback);
    }

    /**
     * multipart：params 作表单字段；filePath 不为空时文件放在字段 inputfile 里。
     */
    public static void uploadRequest(Map<String, String> params, String path, String filePath,
                                     MediaType type, Callback callback) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // params must not be null here, unlike in form, which accepts null; a null value is sent
        // as the text null.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            body.addFormDataPart(entry.getKey(), String.valueOf(entry.getValue()));
        }
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            // A null type leaves the file part without a content type, and the part's filename is
            // the file's own name.
            body.addFormDataPart("inputfile", file.getName(), RequestBody.create(type, file));
        }
        client.newCall(new Request.Builder().url(url(MyApplication.getInstance(), path, null))
                .post(body.build()).build()).enqueue(callback);
    }

    /**
     * 基址与 path 相连（path 有无开头的 / 都行），params 作查询串。
     */
    static HttpUrl url(Context context, String path, Map<String, ?> params) {
        // Trailing slashes are stripped from the base and leading ones from path, so exactly one
        // slash joins them; for example, base ".../api/" and path "/user/info" give
        // ".../api/user/info".
        String base = context.getString(R.string.api_base_url).replaceAll("/+$", "");
        // HttpUrl.get throws IllegalArgumentException when the joined text is not a valid http or
        // https URL.
        HttpUrl.Builder url = HttpUrl.get(base + "/" + path.replaceAll("^/+", "")).newBuilder();
        if (params != null) {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                // Values are passed through String.valueOf, so null becomes the text null;
                // addQueryParameter does the percent-encoding.
                url.addQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        return url.build();
    }

    static FormBody form(Map<String, String> params) {
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                form.add(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        return form.build();
    }

    private static String execute(Request request) {
        try {
            Response response = client.newCall(request).execute();
            try {
                // The body is read for error statuses as well, so callers get the server's error
                // body and not an empty string.
                return response.body().string();
            } finally {
                response.close();
            }
        } catch (IOException e) {
            // Only IOException is caught here; it is logged and turned into an empty result.
            LogUtil.e("RequestHelper " + request.url() + ": " + e);
            return "";
        }
    }
}
