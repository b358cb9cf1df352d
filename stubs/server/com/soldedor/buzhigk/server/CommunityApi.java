/*
 * Stand-in for the app's backend (see BackendServer): the community forum in the old convention
 * ({"status":200,"msg":…}): categories, threads, replies, likes, daily sign-in and community messages.
 */
package com.soldedor.buzhigk.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import static com.soldedor.buzhigk.server.BackendServer.*;

final class CommunityApi {

    static void register() {
        ROUTES.put("thread/index", q -> {
            JsonObject out = o("status", 200, "msg", "", "flist", arr("forums"));
            out.add("tdata", o("data", page(threads(0, 0), 1)));
            return out;
        });
        ROUTES.put("thread/get_more", q -> {
            List<JsonObject> rows = threads(q.i("fid"), 0);
            return o("status", 200, "msg", "", "tdata", o("data", page(rows, q.i("page")), "page", Math.max(q.i("page"), 1), "total", rows.size()));
        });
        ROUTES.put("thread/{id}", q -> {
            JsonObject t = find(arr("threads"), "id", q.i("_id"));
            if (t == null) {
                return oldFail("帖子不存在");
            }
            // Every fetch of a thread raises its hit count by one, including repeat views by the
            // same user.
            t.addProperty("hit_num", gi(t, "hit_num") + 1);
            return old("", o("tinfo", row(t), "replylist", o("data", page(replies(t), 1))));
        });
        ROUTES.put("thread/get_more_reply", q -> {
            JsonObject t = find(arr("threads"), "id", q.i("tid"));
            return t == null ? oldFail("帖子不存在") : old("", o("replylist", o("data", page(replies(t), q.i("page")))));
        });
        ROUTES.put("thread/praise", q -> {
            JsonObject u = user(q.i("uid")), t = find(arr("threads"), "id", q.i("thid"));
            if (u == null || t == null) {
                return oldFail(u == null ? "请先登录！" : "帖子不存在");
            } else if (has(t.getAsJsonArray("praised"), gi(u, "uid"))) {
                return oldFail("您已经赞过了");
            }
            t.getAsJsonArray("praised").add(gi(u, "uid"));
            t.addProperty("zan_num", gi(t, "zan_num") + 1);
            notify(gi(t, "user_id"), u, t, "praise", "赞了你的帖子");
            return old("点赞成功", o("zan_num", gi(t, "zan_num")));
        });
        ROUTES.put("thread/sign", q -> {
            JsonObject u = user(q.i("uid"));
            String today = LocalDate.now().toString();
            if (u == null) {
                return oldFail("请先登录！");
            } else if (today.equals(gs(u, "sign_date"))) {
                return oldFail("今天已经签到过了");
            }
            // The streak continues only if the last sign-in was yesterday. Points are the run
            // capped at 5, times 2: a third straight day gives 6 and a sixth gives 10.
            int run = LocalDate.now().minusDays(1).toString().equals(gs(u, "sign_date")) ? gi(u, "sign_run") + 1 : 1;
            int points = Math.min(run, 5) * 2;
            u.addProperty("sign_date", today);
            u.addProperty("sign_run", run);
            UserApi.addPoints(u, points, "社区签到");
            return old("签到成功", o("runNum", run, "points", points));
        });
        ROUTES.put("thread/my_thread", q -> {
            JsonObject u = user(q.i("uid"));
            return u == null ? oldFail("请先登录！") : old("", o("data", page(threads(0, gi(u, "uid")), q.i("page"))));
        });
        ROUTES.put("user/message/{id}", q -> {
            JsonObject u = user(q.i("_id"));
            if (u == null) {
                return oldFail("请先登录！");
            }
            return old("", o("data", page(mine("community_messages", "uid", gi(u, "uid")), q.i("page"))));
        });
        ROUTES.put("thread/send_page", q -> old("", o("auth_form_list", arr("forums"))));
        ROUTES.put("thread/send_thread", q -> {
            JsonObject u = user(q.i("user_id")), f = find(arr("forums"), "id", q.i("forum_id"));
            if (u == null) {
                return oldFail("请先登录！");
            } else if (q.s("title").isEmpty()) {
                return oldFail("请填写标题！");
            } else if (q.s("content").length() < 50) {
                return oldFail(q.s("content").isEmpty() ? "请填写内容！" : "内容不能少于50字！");
            } else if (f == null || !"open".equals(gs(f, "status"))) {
                return oldFail("请选择帖子分类！");
            }
            int id = nextId(arr("threads"), "id");
            arr("threads").add(o("id", id, "forum_id", gi(f, "id"), "user_id", gi(u, "uid"), "title", q.s("title"), "content", q.s("content"),
                    "created_time", now(), "hit_num", 0, "zan_num", 0, "praised", new JsonArray()));
            return old("发送成功！", o("id", id));
        });
        ROUTES.put("thread/post_reply", q -> {
            JsonObject u = user(q.i("uid")), t = find(arr("threads"), "id", q.i("thread_id"));
            JsonObject parent = q.i("pid") > 0 ? find(arr("replies"), "id", q.i("pid")) : null;
            String content = q.s("content");
            if (u == null) {
                return oldFail("请先登录！");
            } else if (t == null || (q.i("pid") > 0 && (parent == null || gi(parent, "thread_id") != gi(t, "id")))) {
                return oldFail("帖子不存在");
            } else if (content.isEmpty() || content.length() > 250) {
                return oldFail(content.isEmpty() ? "内容不能为空！" : "内容不能超过250字！");
            }
            JsonObject r = o("id", nextId(arr("replies"), "id"), "thread_id", gi(t, "id"), "pid", q.i("pid"), "user_id", gi(u, "uid"),
                    "content", content, "created_time", now());
            arr("replies").add(r);
            notify(gi(t, "user_id"), u, t, "reply", content);
            // The parent reply's author gets a second message only when they are not the thread's
            // author. notify also skips the replier, so nobody hears of their own reply.
            if (parent != null && gi(parent, "user_id") != gi(t, "user_id")) {
                notify(gi(parent, "user_id"), u, t, "reply", content);
            }
            return old("发送成功！", reply(r, 0));
        });
    }

    /** Threads of a category (0: all), or of one author (author > 0), newest first, as rows. */
    private static List<JsonObject> threads(int fid, int author) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : arr("threads")) {
            JsonObject t = e.getAsJsonObject();
            if ((fid == 0 || gi(t, "forum_id") == fid) && (author == 0 || gi(t, "user_id") == author)) {
                rows.add(0, row(t));
            }
        }
        return rows;
    }

    private static JsonObject row(JsonObject t) {
        JsonObject row = t.deepCopy(), u = user(gi(t, "user_id")), f = find(arr("forums"), "id", gi(t, "forum_id"));
        row.remove("praised");
        row.addProperty("nickname", gs(u, "nickname"));
        row.addProperty("avatar", gs(u, "avatar"));
        row.addProperty("forum_title", gs(f, "title"));
        row.addProperty("post_num", replies(t).size());
        String text = gs(t, "content").replaceAll("<[^>]*>", "");
        row.addProperty("summary", text.length() > 60 ? text.substring(0, 60) : text);
        return row;
    }

    private static List<JsonObject> replies(JsonObject t) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : arr("replies")) {
            if (gi(e.getAsJsonObject(), "thread_id") == gi(t, "id")) {
                rows.add(reply(e.getAsJsonObject(), rows.size() + 1));
            }
        }
        return rows;
    }

    private static JsonObject reply(JsonObject r, int floor) {
        JsonObject row = r.deepCopy(), u = user(gi(r, "user_id")), parent = find(arr("replies"), "id", gi(r, "pid"));
        row.addProperty("nickname", gs(u, "nickname"));
        row.addProperty("avatar", gs(u, "avatar"));
        row.addProperty("floor", floor);
        row.addProperty("to_nickname", parent == null ? "" : gs(user(gi(parent, "user_id")), "nickname"));
        return row;
    }

    /** A community message to uid about thread t from user u (none to oneself). */
    private static void notify(int uid, JsonObject u, JsonObject t, String type, String content) {
        if (uid != gi(u, "uid")) {
            arr("community_messages").add(o("id", nextId(arr("community_messages"), "id"), "uid", uid, "type", type,
                    "from_uid", gi(u, "uid"), "nickname", gs(u, "nickname"), "avatar", gs(u, "avatar"), "thread_id", gi(t, "id"),
                    "title", gs(t, "title"), "content", content, "created_time", now()));
        }
    }
}
