/*
 * Stand-in for the live room's chat server (see BackendServer): JSON text frames over a WebSocket. "login" counts who
 * is in the room and tells everyone; "say" is relayed to the room (the room's mute is the app's to keep, from
 * /Live/index's jinyan); the server sends "ping" every 20 seconds and takes "pong".
 */
package com.soldedor.buzhigk.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import static com.soldedor.buzhigk.server.BackendServer.*;

final class ChatServer extends WebSocketServer {

    static final AtomicInteger pongs = new AtomicInteger();
    private final CountDownLatch started = new CountDownLatch(1);
    private final Timer timer = new Timer("chat-ping", true);

    ChatServer(int port) {
        super(new InetSocketAddress("127.0.0.1", port));
        setReuseAddr(true);
    }

    void begin() {
        start();
        try {
            started.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                pingAll();
            }
        }, 20000, 20000);
    }

    void end() {
        timer.cancel();
        try {
            stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    void pingAll() {
        broadcast("{\"type\":\"ping\"}");
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        JsonObject in;
        try {
            in = JsonParser.parseString(message).getAsJsonObject();
        } catch (RuntimeException e) {
            return;
        }
        String type = gs(in, "type");
        if (type.equals("pong")) {
            // Pongs are only counted in one shared total. They are not matched to a ping or a
            // client, and a client that never answers is not dropped.
            pongs.incrementAndGet();
        } else if (type.equals("login")) {
            JsonObject info = in.has("user_info") && in.get("user_info").isJsonObject() ? in.getAsJsonObject("user_info") : new JsonObject();
            JsonObject u;
            synchronized (BackendServer.class) {
                u = user(gi(info, "uid"));
            }
            JsonObject me = o("uid", gi(info, "uid"), "nickname", info.has("nickname") ? gs(info, "nickname") : gs(u, "nickname"),
                    "avatar", info.has("avatar") ? gs(info, "avatar") : gs(u, "avatar"), "course_ico", gs(info, "course_name_ico"),
                    "course_name_ico", gs(info, "course_name_ico"));
            conn.setAttachment(me);
            int n = room();
            broadcast(o("type", "login", "client_id", id(conn), "userinfo", me, "time", time(), "number", n, "client_count", n).toString());
        } else if (type.equals("say") && conn.getAttachment() != null) {
            JsonObject me = conn.getAttachment(), live;
            synchronized (BackendServer.class) {
                live = db.getAsJsonObject("live");
            }
            if (!gs(in, "content").trim().isEmpty()) {
                broadcast(o("type", "say", "chat_type", gi(me, "uid") == gi(live, "teacher_uid") ? 1 : 0, "from_client_id", id(conn),
                        "from_client_user", me, "to_client_id", "all", "content", gs(in, "content").trim(), "time", time()).toString());
            }
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        if (conn.getAttachment() != null) {
            broadcast(o("type", "logout", "client_id", id(conn), "number", room(), "time", time()).toString());
        }
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn == null) {
            ex.printStackTrace();
            started.countDown();
        }
    }

    private int room() {
        int n = 0;
        for (WebSocket c : getConnections()) {
            n += c.isOpen() && c.getAttachment() != null ? 1 : 0;
        }
        return n;
    }

    private static String id(WebSocket conn) {
        // A client id is the connection's identity hash in hex. It is not guaranteed unique and
        // changes when a client reconnects.
        return Integer.toHexString(System.identityHashCode(conn));
    }

    private static String time() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
