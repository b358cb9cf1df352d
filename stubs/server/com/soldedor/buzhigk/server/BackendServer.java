/*
 * Stand-in for the app's backend, which can't be had: its HTTP API (both answer conventions), the files it serves
 * (app update, Polyv videos, pictures, uploads, the live stream) and, through ChatServer, the live-chat WebSocket.
 * State lives in memory, seeded from stubs/server/data.json (read from the working directory). The SMS gateway's
 * stand-in is the log: every code made is printed and readable through lastSmsCode(mobile).
 */
package com.soldedor.buzhigk.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Runs each route under the lock on this class against the in-memory db. The public static methods
 * (reset, setAppVersion, idle, chatPing, chatPongs, lastSmsCode) are Java hooks that no HTTP path
 * reaches, so a test in the same process can reset and inspect the state directly.
 */
public class BackendServer {

    interface Route {
        JsonElement handle(Req q) throws Exception;
    }

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final Pattern MOBILE = Pattern.compile("^1[3|4|5|7|8]\\d{9}$");
    static final Map<String, Route> ROUTES = new HashMap<>();
    static final Map<String, String> SMS = new ConcurrentHashMap<>();
    static final Map<String, byte[]> UPLOADS = new ConcurrentHashMap<>();
    static final Set<String> VERIFIED = new HashSet<>();
    static JsonObject db;
    static final Map<Integer, JsonObject> LESSONS = new LinkedHashMap<>();
    static String base = "http://127.0.0.1:18080";
    private static HttpServer http;
    private static ChatServer chat;
    private static final AtomicInteger IN_FLIGHT = new AtomicInteger();
    private static volatile long lastDone;

    static {
        CourseApi.register();
        UserApi.register();
        CommunityApi.register();
    }

    public static void main(String[] args) throws Exception {
        int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        int wsPort = args.length > 1 ? Integer.parseInt(args[1]) : 18081;
        start(httpPort, wsPort);
        System.out.println("Backend stand-in listening on http://127.0.0.1:" + httpPort + "/ and ws://127.0.0.1:" + wsPort);
    }

    /** Starts the HTTP server and the chat server; the state is loaded on the first start and kept across restarts. */
    public static synchronized void start(int httpPort, int wsPort) throws IOException {
        if (http != null) {
            return;
        }
        base = "http://127.0.0.1:" + httpPort;
        if (db == null) {
            load(wsPort);
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), httpPort), 0);
        http.createContext("/", BackendServer::serve);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-http");
            t.setDaemon(true);
            return t;
        }));
        http.start();
        chat = new ChatServer(wsPort);
        chat.begin();
    }

    public static synchronized void stop() {
        if (http != null) {
            http.stop(0);
            chat.end();
            http = null;
            chat = null;
        }
    }

    /** Forgets everything done so far: the state is read again from data.json. */
    public static synchronized void reset() throws IOException {
        load(chat == null ? 18081 : chat.getPort());
    }

    public static String lastSmsCode(String mobile) {
        return SMS.get(mobile);
    }

    /** Sets the app version that Upgrade/index offers. */
    public static synchronized void setAppVersion(String version) {
        db.getAsJsonObject("version").addProperty("version", version);
    }

    /** True when no request is being handled and none has ended within the last quietMillis. */
    public static boolean idle(long quietMillis) {
        return IN_FLIGHT.get() == 0 && System.currentTimeMillis() - lastDone >= quietMillis;
    }

    /** The number of pongs the chat server has received (the app answers each ping with one). */
    public static int chatPongs() {
        return ChatServer.pongs.get();
    }

    /** Sends a ping to every chat client now. */
    public static void chatPing() {
        if (chat != null) {
            chat.pingAll();
        }
    }

    static synchronized void load(int wsPort) throws IOException {
        String text = new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), UTF_8);
        db = JsonParser.parseString(text.replace("$base", base).replace("$ws", "ws://127.0.0.1:" + wsPort)).getAsJsonObject();
        LESSONS.clear();
        for (JsonElement c : arr("courses")) {
            for (JsonElement ch : c.getAsJsonObject().getAsJsonArray("chapters")) {
                for (JsonElement s : ch.getAsJsonObject().getAsJsonArray("sections")) {
                    for (JsonElement l : s.getAsJsonObject().getAsJsonArray("lessons")) {
                        l.getAsJsonObject().addProperty("course_id", gi(c.getAsJsonObject(), "id"));
                        LESSONS.put(gi(l.getAsJsonObject(), "id"), l.getAsJsonObject());
                    }
                }
            }
        }
        db.add("papers", new JsonArray());
        db.add("feedback", new JsonArray());
        SMS.clear();
        VERIFIED.clear();
        UPLOADS.clear();
    }

    // ---- HTTP plumbing ----

    static final class Req {
        final Map<String, String> p = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        String path;

        Req(HttpExchange ex, String path) throws IOException {
            this.path = path;
            form(ex.getRequestURI().getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes();
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            ct = ct == null ? "" : ct;
            Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct);
            if (ct.startsWith("multipart/") && b.find()) {
                multipart(new String(body, ISO_8859_1), "--" + b.group(1));
            } else if (ct.contains("json") && body.length > 0) {
                for (Map.Entry<String, JsonElement> e : JsonParser.parseString(new String(body, UTF_8)).getAsJsonObject().entrySet()) {
                    p.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
                }
            } else {
                form(new String(body, UTF_8));
            }
        }

        private void form(String s) {
            if (s == null || s.isEmpty()) {
                return;
            }
            for (String kv : s.split("&")) {
                int e = kv.indexOf('=');
                p.put(URLDecoder.decode(e < 0 ? kv : kv.substring(0, e), UTF_8), e < 0 ? "" : URLDecoder.decode(kv.substring(e + 1), UTF_8));
            }
        }

        private void multipart(String all, String boundary) {
            for (String part : all.split(Pattern.quote(boundary))) {
                int h = part.indexOf("\r\n\r\n");
                Matcher n = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(h < 0 ? "" : part.substring(0, h));
                if (!n.find()) {
                    continue;
                }
                String v = part.substring(h + 4);
                byte[] bytes = (v.endsWith("\r\n") ? v.substring(0, v.length() - 2) : v).getBytes(ISO_8859_1);
                if (part.substring(0, h).contains("filename=")) {
                    files.put(n.group(1), bytes);
                } else {
                    p.put(n.group(1), new String(bytes, UTF_8));
                }
            }
        }

        String s(String k) {
            String v = p.get(k);
            return v == null ? "" : v.trim();
        }

        int i(String k) {
            try {
                return Integer.parseInt(s(k));
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        /** The first non-empty uploaded file, whatever its field is called. */
        byte[] file() {
            for (byte[] f : files.values()) {
                if (f.length > 0) {
                    return f;
                }
            }
            return null;
        }
    }

    private static void serve(HttpExchange ex) throws IOException {
        IN_FLIGHT.incrementAndGet();
        try {
            URI uri = ex.getRequestURI();
            String path = (uri.getScheme() != null ? uri.getRawPath() : uri.toString().replaceFirst("[?#].*", "")).replaceFirst("^/+", "");
            Req q = new Req(ex, path);
            byte[] raw = file(path, q);
            if (raw != null) {
                send(ex, 200, path.endsWith(".png") ? "image/png" : "application/octet-stream", raw);
                return;
            }
            Route r = ROUTES.get(path);
            Matcher m = Pattern.compile("^(thread|user/message)/(\\d+)$").matcher(path);
            if (r == null && m.matches()) {
                q.p.put("_id", m.group(2));
                r = ROUTES.get(m.group(1) + "/{id}");
            }
            if (r == null) {
                send(ex, 404, "application/json; charset=utf-8", "{\"status\":404,\"info\":\"no such path\",\"msg\":\"no such path\"}".getBytes(UTF_8));
                return;
            }
            JsonElement out;
            // ChatServer takes the same class lock before reading db, so this lock also keeps chat
            // lookups from seeing a route halfway through changing the shared JSON.
            synchronized (BackendServer.class) {
                out = r.handle(q);
            }
            send(ex, 200, "application/json; charset=utf-8", GSON.toJson(out).getBytes(UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8", "{\"status\":500,\"info\":\"服务器错误\",\"msg\":\"服务器错误\"}".getBytes(UTF_8));
        } finally {
            ex.close();
            lastDone = System.currentTimeMillis();
            IN_FLIGHT.decrementAndGet();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /** Served files: the update APK, Polyv video files, the live stream, pictures and uploads; null when not a file. */
    private static byte[] file(String path, Req q) throws IOException {
        if (path.equals("download/buzhigk.apk")) {
            // The update package is 48 KiB of pseudo-random bytes seeded from the word apk, with
            // only the given head written over its start. It is the same on every request, but it
            // is not a real application package.
            return bytes("apk", 48 * 1024, "PK\3\4");
        } else if (path.startsWith("live/")) {
            // Each live path gets a fixed 32 KiB of seeded random bytes under the given head, and
            // then the response ends. It is neither real media nor an open-ended stream.
            return bytes(path, 32 * 1024, "FLV\1");
        } else if (path.equals("polyv/file")) {
            JsonObject l = CourseApi.video(q.s("vid"));
            int rate = q.i("bitrate");
            // Video files are seeded random bytes, and only bitrate 1 or 2 is served. For example,
            // bitrate 2 gives 96 * 1024 * 2 = 196608 bytes, the second filesize that polyv/video
            // reports.
            return l == null || rate < 1 || rate > 2 ? null : bytes(q.s("vid") + rate, CourseApi.videoSize(rate), "");
        } else if (path.startsWith("upload/")) {
            return UPLOADS.get(path.substring(7));
        } else if (path.startsWith("static/")) {
            // Every path under static/ yields an 8x8 PNG of one colour taken from the path's hash,
            // so no picture is looked up and none is ever missing.
            BufferedImage img = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
            int colour = path.hashCode() & 0xFFFFFF;
            for (int i = 0; i < 64; i++) {
                img.setRGB(i % 8, i / 8, colour);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        }
        return null;
    }

    private static byte[] bytes(String seed, int size, String head) {
        byte[] b = new byte[size];
        new Random(seed.hashCode()).nextBytes(b);
        System.arraycopy(head.getBytes(ISO_8859_1), 0, b, 0, head.length());
        return b;
    }

    // ---- answers ----

    /** New convention: {"status":1,"info":…,"data":…}. */
    static JsonObject ok(String info, Object data) {
        return o("status", 1, "info", info, "data", data);
    }

    static JsonObject fail(String info) {
        return o("status", 0, "info", info);
    }

    /** Old (community) convention: {"status":200,"msg":…,"data":…}. */
    static JsonObject old(String msg, Object data) {
        return o("status", 200, "msg", msg, "data", data);
    }

    static JsonObject oldFail(String msg) {
        return o("status", 400, "msg", msg, "data", new JsonObject());
    }

    /** A JSON object from alternating keys and values. */
    static JsonObject o(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v == null ? JsonNull.INSTANCE : v instanceof JsonElement ? (JsonElement) v : GSON.toJsonTree(v));
        }
        return o;
    }

    // ---- state helpers ----

    static JsonArray arr(String name) {
        return db.getAsJsonArray(name);
    }

    static JsonObject find(JsonArray a, String key, int value) {
        for (JsonElement e : a) {
            if (gi(e.getAsJsonObject(), key) == value) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    static JsonObject user(int uid) {
        return uid > 0 ? find(arr("users"), "uid", uid) : null;
    }

    static JsonObject userBy(String key, String value) {
        for (JsonElement e : arr("users")) {
            if (!value.isEmpty() && value.equals(gs(e.getAsJsonObject(), key))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    static int nextId(JsonArray a, String key) {
        int max = 0;
        for (JsonElement e : a) {
            max = Math.max(max, gi(e.getAsJsonObject(), key));
        }
        return max + 1;
    }

    static int gi(JsonObject o, String k) {
        return o != null && o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsInt() : 0;
    }

    static String gs(JsonObject o, String k) {
        return o != null && o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    static boolean has(JsonArray a, int v) {
        for (JsonElement e : a) {
            if (e.getAsInt() == v) {
                return true;
            }
        }
        return false;
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** The rows of uid (key "uid" or the given key), newest first. */
    static List<JsonObject> mine(String array, String key, int uid) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : arr(array)) {
            if (gi(e.getAsJsonObject(), key) == uid) {
                out.add(0, e.getAsJsonObject());
            }
        }
        return out;
    }

    /** Page n (from 1) of ten rows. */
    static JsonArray page(List<JsonObject> rows, int n) {
        JsonArray a = new JsonArray();
        for (int i = (Math.max(n, 1) - 1) * 10; i < rows.size() && a.size() < 10; i++) {
            a.add(rows.get(i));
        }
        return a;
    }

    /** A page of a list whose screen reads only a non-array data as "no data": an empty page is data "". */
    static Object pageOrNone(List<JsonObject> rows, int n) {
        JsonArray a = page(rows, n);
        return a.size() == 0 ? "" : a;
    }

    static String sms(String mobile) {
        String code = String.format("%06d", new Random().nextInt(1000000));
        SMS.put(mobile, code);
        System.out.println("[sms] " + mobile + " 验证码 " + code);
        return code;
    }
}
