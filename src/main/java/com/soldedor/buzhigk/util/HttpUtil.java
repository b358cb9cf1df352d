/*
 * Downloads a URL into a file with the shared OkHttp client from RequestHelper. Results reach
 * OnDownListener on OkHttp's worker thread, not the main thread.
 */
package com.soldedor.buzhigk.util;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;

/**
 * 文件下载：响应体先写进 dir/fileName，再回调 onResponse（在下载线程上）。
 */
public class HttpUtil {

    public interface OnDownListener {
        void onFailure(Call call, IOException e);

        void onResponse(Call call, Response response);
    }

    /**
     * An eager singleton; the instance holds no state of its own.
     */
    private static final HttpUtil instance = new HttpUtil();

    public static HttpUtil getInstance() {
        return instance;
    }

    public void download(String url, final String dir, final String fileName, final OnDownListener listener) {
        RequestHelper.client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onFailure(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // A non-2xx status is turned into an IOException carrying the code, so it goes
                    // to onFailure and no file is written.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    // The mkdirs result is ignored; if the directory cannot exist, opening the
                    // sink throws an IOException, which reaches onFailure.
                    new File(dir).mkdirs();
                    BufferedSink sink = Okio.buffer(Okio.sink(new File(dir, fileName)));
                    try {
                        sink.writeAll(response.body().source());
                    } finally {
                        sink.close();
                    }
                } catch (IOException e) {
                    listener.onFailure(call, e);
                    return;
                } finally {
                    // The response is closed before onResponse runs, so the listener can read the
                    // status and headers but not the body, which has already been written to the
                    // file.
                    response.close();
                }
                listener.onResponse(call, response);
            }
        });
    }
}
