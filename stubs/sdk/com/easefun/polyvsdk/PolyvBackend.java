/*
 * Stand-in for the Polyv video SDK's own service: video facts and files come from the app's backend stand-in
 * (its polyv/* paths, in stubs/server: CourseApi and BackendServer), at the app's string resource api_base_url.
 */
package com.easefun.polyvsdk;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

class PolyvBackend {

    /** The app's Context: the SDK's callers hand it none, so it is the running Application. */
    static Context context() {
        try {
            Class<?> thread = Class.forName("android.app.ActivityThread");
            return (Context) thread.getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException("no application", e);
        }
    }

    static HttpURLConnection open(String path) throws IOException {
        Context ctx = context();
        String base = ctx.getString(ctx.getResources().getIdentifier("api_base_url", "string", ctx.getPackageName()));
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(base + "/" + path).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(15000);
        return conn;
    }

    /** GET path and return the "data" of a {"status":1,...} answer, or null when status is not 1. */
    static Object getData(String path) throws IOException, JSONException {
        HttpURLConnection conn = open(path);
        try {
            if (conn.getResponseCode() != 200) {
                throw new IOException("HTTP " + conn.getResponseCode() + " for " + path);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            JSONObject json = new JSONObject(out.toString("UTF-8"));
            return json.optInt("status") == 1 ? json.get("data") : null;
        } finally {
            conn.disconnect();
        }
    }

    static String encode(String s) throws IOException {
        return URLEncoder.encode(s, "UTF-8");
    }

    /** Where downloads go: <app files>/polyvdownload/<vid>_<bitrate>.mp4 */
    static File videoFile(String vid, int bitrate) {
        File dir = new File(context().getFilesDir(), "polyvdownload");
        dir.mkdirs();
        return new File(dir, vid + "_" + bitrate + ".mp4");
    }
}
