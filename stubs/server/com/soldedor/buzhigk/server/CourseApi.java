/*
 * Stand-in for the app's backend (see BackendServer): home, courses, lessons, papers, after-class tasks, lesson
 * questions, the live room, help and feedback, and the Polyv video facts the Polyv SDK stand-in asks for.
 */
package com.soldedor.buzhigk.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static com.soldedor.buzhigk.server.BackendServer.*;

final class CourseApi {

    static final String[] PARTS = {"video", "read", "paper", "subquestion"};

    static void register() {
        ROUTES.put("Index", q -> {
            JsonObject u = user(q.i("uid"));
            JsonArray rows = new JsonArray();
            for (JsonElement c : arr("courses")) {
                rows.add(card(c.getAsJsonObject(), u));
            }
            JsonObject out = ok("", rows);
            out.addProperty("index_img_url", gs(db, "banner"));
            return out;
        });
        ROUTES.put("Upgrade/index", q -> ok("", db.get("version")));
        ROUTES.put("Course", q -> {
            JsonObject c = course(q.i("cid")), u = user(q.i("uid"));
            if (c == null) {
                return fail("课程不存在");
            }
            JsonArray chapters = new JsonArray();
            for (JsonElement ch : c.getAsJsonArray("chapters")) {
                JsonArray sections = new JsonArray();
                for (JsonElement s : ch.getAsJsonObject().getAsJsonArray("sections")) {
                    JsonArray lessons = new JsonArray();
                    int free = 0;
                    for (JsonElement l : s.getAsJsonObject().getAsJsonArray("lessons")) {
                        JsonObject lesson = l.getAsJsonObject();
                        free += gi(lesson, "auth") == 1 ? 1 : 0;
                        JsonArray parts = progress(u, lesson);
                        boolean complete = true;
                        for (JsonElement p : parts) {
                            complete &= gi(p.getAsJsonObject(), "complete") != 0;
                        }
                        lessons.add(o("id", gi(lesson, "id"), "course_id", gi(lesson, "course_id"), "title", gs(lesson, "title"),
                                "auth", gi(lesson, "auth"), "polyv_id", gs(lesson, "polyv_id"), "complete", complete, "complete_data", parts));
                    }
                    sections.add(o("title", gs(s.getAsJsonObject(), "title"), "free_num", String.valueOf(free), "_child", lessons));
                }
                chapters.add(o("title", gs(ch.getAsJsonObject(), "title"), "_child", sections));
            }
            JsonObject out = ok("", card(c, u));
            out.addProperty("buy_auth", bought(u, gi(c, "id")) ? 1 : 0);
            out.add("course_lesson_list", chapters);
            return out;
        });
        ROUTES.put("Course/updateLog", q -> {
            JsonObject c = course(q.i("cid"));
            if (c == null) {
                return fail("课程不存在");
            }
            JsonArray rows = new JsonArray();
            for (JsonElement e : c.getAsJsonArray("logs")) {
                JsonObject log = e.getAsJsonObject().deepCopy();
                log.addProperty("time", new SimpleDateFormat("yyyy-MM-dd").format(new Date(gi(log, "created_time") * 1000L)));
                rows.add(log);
            }
            return ok("", rows);
        });
        ROUTES.put("Lesson/index", q -> {
            JsonObject u = user(q.i("uid")), l = LESSONS.get(q.i("less_id"));
            if (l == null) {
                return fail("课程不存在");
            }
            if (!access(u, l)) {
                return fail(u == null ? "请先登录！" : "未购买，不能访问！");
            }
            switch (q.s("stype")) {
                case "read":
                    return ok("", l.has("read") ? l.get("read") : new JsonArray());
                case "paper":
                    return ok("", paper(u, l));
                case "subquestion":
                    JsonObject sub = l.getAsJsonObject("sub");
                    if (sub == null) {
                        return fail("本课没有课后练习");
                    }
                    JsonObject mine = null;
                    JsonArray others = new JsonArray();
                    for (JsonElement e : arr("sub_answers")) {
                        JsonObject a = e.getAsJsonObject();
                        if (gi(a, "sub_id") == gi(sub, "id")) {
                            if (gi(a, "uid") == gi(u, "uid")) {
                                mine = answer(a);
                            } else {
                                others.add(answer(a));
                            }
                        }
                    }
                    return ok("", o("subinfo", o("id", gi(sub, "id"), "title", gs(sub, "title"), "content", gs(sub, "content")),
                            "type", gi(sub, "type"), "msubinfo", mine == null ? (Object) false : mine, "other_list", others));
                default:
                    return fail("参数错误");
            }
        });
        ROUTES.put("Lesson/get_progress", q -> {
            JsonObject l = LESSONS.get(q.i("less_id"));
            return l == null ? fail("课程不存在") : ok("", progress(user(q.i("uid")), l));
        });
        ROUTES.put("Read/set_complete", q -> complete(q, "read", "记忆点已完成"));
        ROUTES.put("Video/set_complete", q -> complete(q, "video", "视频已看完"));
        ROUTES.put("Video/video_message", q -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement e : arr("questions")) {
                if (gi(e.getAsJsonObject(), "lesson_id") == q.i("less_id")) {
                    rows.add(0, question(e.getAsJsonObject()));
                }
            }
            return ok("", page(rows, q.i("page")));
        });
        ROUTES.put("Video/submit_msg", q -> {
            JsonObject u = user(q.i("uid")), l = LESSONS.get(q.i("less_id"));
            String content = q.s("content");
            if (u == null) {
                return fail("请先登录！");
            } else if (l == null) {
                return fail("课程不存在");
            } else if (content.isEmpty() || content.length() > 250) {
                return fail(content.isEmpty() ? "内容不能为空！" : "内容不能超过250字！");
            }
            arr("questions").add(o("id", nextId(arr("questions"), "id"), "uid", gi(u, "uid"), "lesson_id", gi(l, "id"),
                    "course_id", gi(l, "course_id"), "content", content, "created_time", now(), "reply", "", "reply_time", 0, "is_read", 1));
            return ok("提问成功！", new JsonArray());
        });
        ROUTES.put("Paper/save", q -> {
            JsonObject u = user(q.i("uid")), paper = find(arr("papers"), "id", q.i("upid"));
            if (u == null || paper == null || gi(paper, "uid") != gi(u, "uid")) {
                return fail("试卷不存在");
            }
            JsonObject question = null;
            // paper() creates the user's paper on first sight, but here the upid lookup above has
            // already proved it exists.
            for (JsonElement e : paper(u, LESSONS.get(gi(paper, "lesson_id"))).getAsJsonArray("questions")) {
                question = gi(e.getAsJsonObject(), "id") == q.i("qid") ? e.getAsJsonObject() : question;
            }
            if (question == null) {
                return fail("试题不存在");
            }
            // Letters are uppercased and sorted before any check, so "ca" is stored and compared
            // as "AC".
            char[] letters = q.s("uanswer").toUpperCase().toCharArray();
            java.util.Arrays.sort(letters);
            String answer = new String(letters);
            JsonObject answers = paper.getAsJsonObject("answers");
            if (answer.isEmpty() || !answer.matches("[A-G]+")) {
                return fail("请选择答案！");
            } else if (gi(question, "is_multi") != 1 && answer.length() > 1) {
                return fail("单选题只能选择一个选项");
            } else if (!gs(question, "uanswer").isEmpty()) {
                return fail("该题已作答");
            }
            answers.addProperty(String.valueOf(gi(question, "id")), answer);
            boolean right = answer.equals(gs(question, "answer"));
            return ok(right ? "回答正确" : "回答错误", o("is_right", right ? 1 : -1, "uanswer", answer, "answer", gs(question, "answer")));
        });
        ROUTES.put("Paper/submit", q -> {
            JsonObject u = user(q.i("uid")), paper = find(arr("papers"), "id", q.i("upid"));
            if (u == null || paper == null || gi(paper, "uid") != gi(u, "uid")) {
                return fail("试卷不存在");
            }
            mark(u, gi(paper, "lesson_id"), "paper");
            JsonObject full = paper(u, LESSONS.get(gi(paper, "lesson_id")));
            int right = 0;
            for (JsonElement e : full.getAsJsonArray("questions")) {
                right += gi(e.getAsJsonObject(), "is_right") == 1 ? 1 : 0;
            }
            return ok("提交成功", o("right", right, "total", full.getAsJsonArray("questions").size()));
        });
        ROUTES.put("Subquestion/add", q -> {
            JsonObject u = user(q.i("uid")), l = LESSONS.get(q.i("lesson_id"));
            JsonObject sub = l == null ? null : l.getAsJsonObject("sub");
            if (u == null) {
                return fail("请先登录！");
            } else if (sub == null || gi(sub, "id") != q.i("sub_id")) {
                return fail("练习不存在");
            } else if (!access(u, l)) {
                return fail("未购买，不能访问！");
            }
            for (JsonElement e : arr("sub_answers")) {
                if (gi(e.getAsJsonObject(), "sub_id") == gi(sub, "id") && gi(e.getAsJsonObject(), "uid") == gi(u, "uid")) {
                    return fail("你已经做答过了");
                }
            }
            String content = q.s("content");
            int length = 0;
            if (gi(sub, "type") == 1) {
                byte[] audio = q.file();
                length = q.i("audio_length");
                // The recording must be longer than 5 seconds: an audio_length of exactly 5 is
                // refused.
                if (audio == null || length <= 5) {
                    return fail(audio == null ? "请录制语音" : "录音时长不能少于5秒！");
                }
                String name = "sub_" + gi(sub, "id") + "_" + gi(u, "uid") + ".mp3";
                UPLOADS.put(name, audio);
                content = base + "/upload/" + name;
            } else if (content.isEmpty()) {
                return fail("内容不能为空！");
            }
            JsonObject a = o("id", nextId(arr("sub_answers"), "id"), "sub_id", gi(sub, "id"), "uid", gi(u, "uid"), "type", gi(sub, "type"),
                    "content", content, "audio_length", length, "created_time", now(), "t_reply", new JsonArray());
            arr("sub_answers").add(a);
            mark(u, gi(l, "id"), "subquestion");
            return ok("提交成功！", answer(a));
        });
        ROUTES.put("CourseQuestion/get_nav", q -> {
            JsonArray rows = new JsonArray();
            for (JsonElement e : arr("courses")) {
                JsonObject c = e.getAsJsonObject();
                rows.add(o("course_id", gi(c, "id"), "teacher_name", gs(c, "teacher_name"), "course_name", gs(c, "course_name"),
                        "mes_num", unreadReplies(q.i("uid"), gi(c, "id"))));
            }
            return ok("", rows);
        });
        ROUTES.put("CourseQuestion/my_question", q -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject e : mine("questions", "uid", q.i("uid"))) {
                if (gi(e, "course_id") == q.i("cid")) {
                    rows.add(question(e));
                }
            }
            return ok("", pageOrNone(rows, q.i("page")));
        });
        ROUTES.put("Message/readCourseMes", q -> {
            for (JsonObject e : mine("questions", "uid", q.i("uid"))) {
                if (gi(e, "course_id") == q.i("cid")) {
                    e.addProperty("is_read", 1);
                }
            }
            return ok("", null);
        });
        ROUTES.put("Live/index", q -> {
            JsonObject live = db.getAsJsonObject("live");
            return ok("", o("lecture_teacher_info", o("cnname", gs(live, "cnname")), "live_source_flv", gs(live, "live_source_flv"),
                    "chat_server", gs(live, "chat_server"), "room_id", 1, "jinyan", gi(live, "jinyan")));
        });
        ROUTES.put("Feedback/problem", q -> ok("", db.get("help")));
        ROUTES.put("Feedback/add", q -> {
            JsonObject u = user(q.i("uid"));
            if (u == null) {
                return fail("请先登录！");
            } else if (q.s("content").isEmpty()) {
                return fail("内容不能为空！");
            } else if (!MOBILE.matcher(q.s("mobile")).matches()) {
                return fail("请输入有效的手机号");
            }
            arr("feedback").add(o("uid", gi(u, "uid"), "content", q.s("content"), "mobile", q.s("mobile"), "created_time", now()));
            return ok("提交反馈成功", null);
        });
        ROUTES.put("polyv/video", q -> {
            JsonObject l = video(q.s("vid"));
            return l == null ? fail("视频不存在") : ok("", o("vid", gs(l, "polyv_id"), "title", gs(l, "title"), "duration", duration(l),
                    "df", 2, "filesize", new long[]{videoSize(1), videoSize(2)}, "hls15x", new JsonArray()));
        });
        ROUTES.put("polyv/list", q -> {
            List<JsonObject> all = new ArrayList<>();
            for (JsonObject l : LESSONS.values()) {
                if (!gs(l, "polyv_id").isEmpty()) {
                    all.add(o("vid", gs(l, "polyv_id"), "title", gs(l, "title"), "duration", duration(l),
                            "first_image", base + "/static/" + gs(l, "polyv_id") + ".png"));
                }
            }
            all.sort((a, b) -> gs(a, "vid").compareTo(gs(b, "vid")));
            // The default page size is 10, and a page below 1 counts as 1. For example, page 3
            // with size 10 starts at index 20.
            int size = q.i("size") > 0 ? q.i("size") : 10, from = (Math.max(q.i("page"), 1) - 1) * size;
            JsonArray rows = new JsonArray();
            for (int i = from; i < all.size() && i < from + size; i++) {
                rows.add(all.get(i));
            }
            return ok("", rows);
        });
    }

    static JsonObject course(int cid) {
        return find(arr("courses"), "id", cid);
    }

    /** A course row as /Index and /Cart/goodsInfo give it. */
    static JsonObject card(JsonObject c, JsonObject u) {
        JsonObject row = c.deepCopy();
        row.remove("chapters");
        row.remove("logs");
        int n = 0;
        for (JsonElement ch : c.getAsJsonArray("chapters")) {
            for (JsonElement s : ch.getAsJsonObject().getAsJsonArray("sections")) {
                n += s.getAsJsonObject().getAsJsonArray("lessons").size();
            }
        }
        row.addProperty("course_num", String.valueOf(n));
        row.addProperty("_info_course_num", "共" + n + "课时");
        row.addProperty("_info_vip_date", "有效期至" + gs(c, "vip_date"));
        row.addProperty("isbuy", bought(u, gi(c, "id")) ? 1 : 0);
        return row;
    }

    static boolean bought(JsonObject u, int cid) {
        return u != null && has(u.getAsJsonArray("bought"), cid);
    }

    static boolean access(JsonObject u, JsonObject lesson) {
        return u != null && (gi(lesson, "auth") == 1 || bought(u, gi(lesson, "course_id"))
                || has(u.getAsJsonArray("unlocked"), gi(lesson, "id")));
    }

    static boolean done(JsonObject u, int lid, String part) {
        JsonObject d = u == null ? null : u.getAsJsonObject("done");
        if (d == null || !d.has(String.valueOf(lid))) {
            return false;
        }
        for (JsonElement e : d.getAsJsonArray(String.valueOf(lid))) {
            if (e.getAsString().equals(part)) {
                return true;
            }
        }
        return false;
    }

    static void mark(JsonObject u, int lid, String part) {
        if (!u.has("done")) {
            u.add("done", new JsonObject());
        }
        if (!u.getAsJsonObject("done").has(String.valueOf(lid))) {
            u.getAsJsonObject("done").add(String.valueOf(lid), new JsonArray());
        }
        if (!done(u, lid, part)) {
            u.getAsJsonObject("done").getAsJsonArray(String.valueOf(lid)).add(part);
        }
    }

    private static JsonObject complete(Req q, String part, String info) {
        JsonObject u = user(q.i("uid")), l = LESSONS.get(q.i("less_id"));
        if (l == null || !access(u, l)) {
            return fail(l == null ? "课程不存在" : "未购买，不能访问！");
        }
        mark(u, gi(l, "id"), part);
        return ok(info, null);
    }

    /** The lesson's parts for this user: num, and complete 1 done, 0 to do, -1 the lesson has no such part. */
    static JsonArray progress(JsonObject u, JsonObject l) {
        JsonArray out = new JsonArray();
        int lid = gi(l, "id");
        boolean video = !gs(l, "polyv_id").isEmpty();
        // A lesson without a video reports num 0 and complete 1. Missing read, paper or sub parts
        // report -1 instead.
        out.add(o("type", "video", "num", video ? gi(l, "video_length") : 0, "complete", !video || done(u, lid, "video") ? 1 : 0));
        int[] nums = {l.has("read") ? l.getAsJsonArray("read").size() : 0, l.has("paper") ? l.getAsJsonArray("paper").size() : 0, l.has("sub") ? 1 : 0};
        for (int i = 1; i < PARTS.length; i++) {
            out.add(o("type", PARTS[i], "num", nums[i - 1], "complete", nums[i - 1] == 0 ? -1 : done(u, lid, PARTS[i]) ? 1 : 0));
        }
        return out;
    }

    /** This user's paper of the lesson (made on first sight), with the user's answers and their marks. */
    static JsonObject paper(JsonObject u, JsonObject l) {
        JsonObject p = null;
        for (JsonElement e : arr("papers")) {
            JsonObject x = e.getAsJsonObject();
            // If several papers match, the last one in the list wins.
            p = gi(x, "uid") == gi(u, "uid") && gi(x, "lesson_id") == gi(l, "id") ? x : p;
        }
        if (p == null) {
            p = o("id", nextId(arr("papers"), "id"), "uid", gi(u, "uid"), "lesson_id", gi(l, "id"), "answers", new JsonObject());
            arr("papers").add(p);
        }
        JsonArray questions = new JsonArray();
        for (JsonElement e : l.has("paper") ? l.getAsJsonArray("paper") : new JsonArray()) {
            JsonObject qn = e.getAsJsonObject().deepCopy();
            String ua = gs(p.getAsJsonObject("answers"), String.valueOf(gi(qn, "id")));
            qn.addProperty("uanswer", ua);
            qn.addProperty("is_right", ua.isEmpty() ? 0 : ua.equals(gs(qn, "answer")) ? 1 : -1);
            questions.add(qn);
        }
        return o("lesson_name", gs(l, "title"), "id", gi(p, "id"), "questions", questions);
    }

    /** An after-class answer with its author's name, avatar and course icons. */
    static JsonObject answer(JsonObject a) {
        JsonObject row = a.deepCopy(), u = user(gi(a, "uid"));
        row.addProperty("nickname", gs(u, "nickname"));
        row.addProperty("avatar", gs(u, "avatar"));
        JsonArray icons = new JsonArray();
        for (JsonElement c : arr("courses")) {
            if (bought(u, gi(c.getAsJsonObject(), "id"))) {
                icons.add(o("course_ico", gs(c.getAsJsonObject(), "course_ico")));
            }
        }
        row.add("course_ico", icons);
        return row;
    }

    /** A question on a lesson with its asker and the teacher's reply ("" while unanswered). */
    static JsonObject question(JsonObject qn) {
        JsonObject row = qn.deepCopy(), u = user(gi(qn, "uid")), c = course(gi(qn, "course_id"));
        row.addProperty("nickname", gs(u, "nickname"));
        row.addProperty("avatar", gs(u, "avatar"));
        row.addProperty("lesson_title", gs(LESSONS.get(gi(qn, "lesson_id")), "title"));
        row.addProperty("teacher_name", gs(c, "teacher_name"));
        return row;
    }

    static int unreadReplies(int uid, int cid) {
        int n = 0;
        for (JsonObject e : mine("questions", "uid", uid)) {
            n += (cid == 0 || gi(e, "course_id") == cid) && !gs(e, "reply").isEmpty() && gi(e, "is_read") == 0 ? 1 : 0;
        }
        return n;
    }

    static JsonObject video(String vid) {
        for (JsonObject l : LESSONS.values()) {
            if (!vid.isEmpty() && vid.equals(gs(l, "polyv_id"))) {
                return l;
            }
        }
        return null;
    }

    static int videoSize(int bitrate) {
        return 96 * 1024 * bitrate;
    }

    private static String duration(JsonObject l) {
        int s = gi(l, "video_length");
        // Seconds become hours:minutes:seconds, so 3725 gives 01:02:05.
        return String.format("%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }
}
