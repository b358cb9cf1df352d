/*
 * Sends asynchronous GET or POST requests through RequestHelper's shared client and URL builder,
 * and posts the body text to the main thread. requestNew and request both go through send. Network
 * failures and body read errors are logged and delivered as an empty string, so an empty result
 * covers both failure and an empty body. HTTP error statuses get no special handling: their body
 * is delivered like any other.
 */
package com.soldedor.buzhigk.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 异步请求后台，结果在主线程交给 RequestCallback：响应体，或在网络失败时为 ""。
 */
public class RequestDataUtil {

    public interface RequestCallback {
        void requestData(String result);
    }

    private final Context context;
    /**
     * Bound to the main looper, so deliver reaches the main thread even if this object was built
     * on another thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public RequestDataUtil(Context context) {
        this.context = context;
    }

    /**
     * 新接口（status 1 / info）。method 为 "GET"（params 作查询串）或 "POST"（params 作表单）。
     */
    public void requestNew(String path, Map<String, String> params, RequestCallback callback, String method) {
        Request.Builder request = new Request.Builder();
        // Any method other than POST, compared case-insensitively and including null, is sent as
        // GET.
        if ("POST".equalsIgnoreCase(method)) {
            // For POST the params go only into the form body, and the URL carries no query string.
            request.url(RequestHelper.url(context, path, null)).post(RequestHelper.form(params));
        } else {
            request.url(RequestHelper.url(context, path, params));
        }
        send(request.build(), callback);
    }

    /**
     * 旧接口（社区，status 200 / msg），GET。
     */
    public void request(String path, Map<String, Object> params, RequestCallback callback) {
        send(new Request.Builder().url(RequestHelper.url(context, path, params)).build(), callback);
    }

    private void send(final Request request, final RequestCallback callback) {
        RequestHelper.client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.e("RequestDataUtil " + request.url() + ": " + e);
                deliver(callback, "");
            }

            @Override
            public void onResponse(Call call, Response response) {
                String body = "";
                try {
                    // string() reads the whole body into memory; if reading fails, body stays
                    // empty.
                    body = response.body().string();
                } catch (IOException e) {
                    LogUtil.e("RequestDataUtil " + request.url() + ": " + e);
                } finally {
                    response.close();
                }
                deliver(callback, body);
            }
        });
    }

    private void deliver(final RequestCallback callback, final String result) {
        // Posting moves the callback onto the main thread, since OkHttp calls onFailure and
        // onResponse on its own threads.
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.requestData(result);
            }
        });
    }
}
