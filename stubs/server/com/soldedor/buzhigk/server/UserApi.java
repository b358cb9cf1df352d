/*
 * Stand-in for the app's backend (see BackendServer): login by SMS code or WeChat, registration, password recovery,
 * profile, messages, points, coins, cart, payment with coins, orders and the delivery address.
 */
package com.soldedor.buzhigk.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static com.soldedor.buzhigk.server.BackendServer.*;

final class UserApi {

    static void register() {
        ROUTES.put("Login/getCode", q -> {
            if (!MOBILE.matcher(q.s("mobile")).matches()) {
                return fail("请输入有效的手机号");
            } else if (userBy("mobile", q.s("mobile")) == null) {
                return fail("该手机号未注册");
            }
            sms(q.s("mobile"));
            return ok("发送成功", null);
        });
        ROUTES.put("Login", q -> {
            JsonObject u = userBy("mobile", q.s("mobile"));
            if (u == null) {
                return fail("该手机号未注册");
            } else if (q.s("mcode").isEmpty() || !q.s("mcode").equals(SMS.get(q.s("mobile")))) {
                return fail(q.s("mcode").isEmpty() ? "验证码不能为空" : "验证码错误");
            }
            SMS.remove(q.s("mobile"));
            return ok("登录成功", login(u));
        });
        ROUTES.put("Login/weixin", q -> {
            // The WeChat code is matched directly against the "wx" value stored at registration,
            // and the same code string is stored there by Register/add. WeChat's OAuth login works
            // differently: its authorization code can be used only once and must be exchanged with
            // WeChat's servers for the user's openid, so a stored code string could not find the
            // same user again.
            JsonObject u = userBy("wx", q.s("code"));
            return u == null ? fail("该微信未绑定帐号，请先注册") : ok("登录成功", login(u));
        });
        ROUTES.put("Register/getCode", q -> {
            if (!MOBILE.matcher(q.s("mobile")).matches()) {
                return fail("请输入有效的手机号");
            } else if (userBy("mobile", q.s("mobile")) != null) {
                return fail("该手机号已注册");
            }
            sms(q.s("mobile"));
            return ok("发送成功", null);
        });
        ROUTES.put("Register/checkCode", q -> {
            if (q.s("code").isEmpty() || !q.s("code").equals(SMS.get(q.s("mobile")))) {
                return fail("验证码错误");
            }
            SMS.remove(q.s("mobile"));
            VERIFIED.add(q.s("mobile"));
            return ok("验证成功", null);
        });
        ROUTES.put("Register/add", q -> {
            String mobile = q.s("mobile"), code = q.s("code");
            if (!VERIFIED.contains(mobile)) {
                return fail("请先验证手机号");
            } else if (code.isEmpty()) {
                return fail("微信授权失败");
            } else if (userBy("wx", code) != null) {
                return fail("该微信已绑定其他帐号");
            } else if (userBy("mobile", mobile) != null) {
                return fail("该手机号已注册");
            }
            int uid = nextId(arr("users"), "uid");
            arr("users").add(o("uid", uid, "mobile", mobile, "wx", code, "qq", q.s("qq"), "nickname", "学员" + mobile.substring(7),
                    "avatar", base + "/static/avatar.png", "email", "", "signature", "", "coins", 0, "points", 0,
                    "bought", new JsonArray(), "unlocked", new JsonArray()));
            VERIFIED.remove(mobile);
            addPoints(user(uid), 100, "注册赠送");
            message(uid, "欢迎加入步知公考", "祝你学习顺利，早日上岸！");
            return ok("注册成功", o("uid", uid));
        });
        ROUTES.put("findPassword/getCode", q -> {
            if (userBy("mobile", q.s("mobile")) == null) {
                return oldFail("帐号不存在！");
            }
            sms(q.s("mobile"));
            return old("发送成功", new JsonObject());
        });
        ROUTES.put("findPassword/checkMobile", ROUTES.get("findPassword/getCode")); // the account is found, and its code sent
        ROUTES.put("findPassword/checkCode", q -> {
            if (q.s("code").isEmpty() || !q.s("code").equals(SMS.get(q.s("mobile")))) {
                return oldFail("验证码错误！");
            }
            SMS.remove(q.s("mobile"));
            VERIFIED.add("pwd:" + q.s("mobile"));
            return old("验证成功", new JsonObject());
        });
        ROUTES.put("findPassword/setPwd", q -> {
            JsonObject u = userBy("mobile", q.s("mobile"));
            if (u == null || !VERIFIED.contains("pwd:" + q.s("mobile")) || q.s("pwd").isEmpty() || !q.s("pwd").equals(q.s("repwd"))) {
                return oldFail("设置密码失败！");
            }
            VERIFIED.remove("pwd:" + q.s("mobile"));
            u.addProperty("password", q.s("pwd"));
            return old("设置密码成功！", new JsonObject());
        });
        ROUTES.put("Profile/index", q -> {
            JsonObject u = user(q.i("uid"));
            if (u == null) {
                return fail("用户不存在");
            }
            String ico = "";
            for (JsonElement c : arr("courses")) {
                if (ico.isEmpty() && CourseApi.bought(u, gi(c.getAsJsonObject(), "id"))) {
                    ico = gs(c.getAsJsonObject(), "course_ico");
                }
            }
            return ok("", o("uid", gi(u, "uid"), "avatar", gs(u, "avatar"), "nickname", gs(u, "nickname"), "email", gs(u, "email"),
                    "mobile", gs(u, "mobile"), "signature", gs(u, "signature"), "qq", gs(u, "qq"), "course_ico", ico));
        });
        ROUTES.put("Profile/updateNickName", q -> edit(q, "nickname", "昵称不能为空！"));
        ROUTES.put("Profile/updateSignature", q -> edit(q, "signature", "签名不能为空！"));
        ROUTES.put("Profile/avatar", q -> {
            JsonObject u = user(q.i("uid"));
            byte[] img = q.file();
            if (u == null || img == null) {
                return fail(u == null ? "用户不存在" : "请选择图片");
            }
            String name = "avatar_" + gi(u, "uid") + "_" + (UPLOADS.size() + 1) + ".png";
            UPLOADS.put(name, img);
            u.addProperty("avatar", base + "/upload/" + name);
            return ok("头像上传成功", o("avatar", gs(u, "avatar")));
        });
        ROUTES.put("Message/detectMes", q -> {
            if (user(q.i("uid")) == null) {
                return fail("请先登录");
            }
            int mes = 0, video = CourseApi.unreadReplies(q.i("uid"), 0);
            for (JsonObject m : mine("messages", "uid", q.i("uid"))) {
                mes += gi(m, "is_read") == 0 ? 1 : 0;
            }
            return ok("", o("mes_num", mes, "video_mes_num", video, "total_num", mes + video));
        });
        ROUTES.put("Message/index", q -> ok("", pageOrNone(mine("messages", "uid", q.i("uid")), q.i("page"))));
        ROUTES.put("Message/readAll", q -> {
            if (user(q.i("uid")) == null) {
                return fail("请先登录");
            }
            for (JsonObject m : mine("messages", "uid", q.i("uid"))) {
                m.addProperty("is_read", 1);
            }
            return ok("已全部标为已读", null);
        });
        ROUTES.put("Points", q -> {
            JsonObject u = user(q.i("uid"));
            return u == null ? fail("请先登录") : ok("", o("points", String.valueOf(gi(u, "points")), "list", page(mine("point_logs", "uid", gi(u, "uid")), 1)));
        });
        ROUTES.put("Points/bookList", q -> ok("", db.get("books")));
        ROUTES.put("Points/bookInfo", q -> {
            JsonObject u = user(q.i("uid")), book = find(arr("books"), "id", q.i("book_id"));
            if (u == null || book == null) {
                return fail(u == null ? "请先登录" : "书籍不存在");
            }
            return ok("", o("bookinfo", book, "points", gi(u, "points"), "userAddr", u.has("address") ? address(u) : new JsonObject()));
        });
        ROUTES.put("Points/exchange_book", q -> {
            JsonObject u = user(q.i("uid"));
            if (u == null) {
                return fail("请先登录");
            }
            if (q.i("book_id") == 0 && q.i("course_id") > 0) {
                JsonObject l = LESSONS.get(q.i("course_id"));
                JsonObject costs = db.getAsJsonObject("point_lessons");
                if (l == null || !costs.has(String.valueOf(gi(l, "id")))) {
                    return fail("课程不存在");
                } else if (CourseApi.access(u, l)) {
                    return fail("已经可以学习该课程");
                }
                int cost = gi(costs, String.valueOf(gi(l, "id")));
                if (gi(u, "points") < cost) {
                    return fail("您的积分不足！");
                }
                addPoints(u, -cost, "兑换课程：" + gs(l, "title"));
                u.getAsJsonArray("unlocked").add(gi(l, "id"));
                return ok("兑换成功！", null);
            }
            JsonObject book = find(arr("books"), "id", q.i("book_id"));
            if (book == null) {
                return fail("书籍不存在");
            } else if (q.i("addr_id") < 1 || !u.has("address") || gi(u.getAsJsonObject("address"), "id") != q.i("addr_id")) {
                return fail("请填写收货地址！");
            } else if (gi(u, "points") < gi(book, "points")) {
                return fail("您的积分不足！");
            }
            addPoints(u, -gi(book, "points"), "兑换书籍：" + gs(book, "name"));
            message(gi(u, "uid"), "兑换成功", "《" + gs(book, "name") + "》将寄往：" + gs(address(u), "street"));
            return ok("兑换成功！", null);
        });
        ROUTES.put("Points/courseList", q -> {
            JsonObject u = user(q.i("uid")), c = CourseApi.course(q.i("cid"));
            if (u == null || c == null) {
                return fail(u == null ? "请先登录" : "课程不存在");
            }
            JsonArray rows = new JsonArray();
            JsonObject costs = db.getAsJsonObject("point_lessons");
            for (JsonObject l : BackendServer.LESSONS.values()) {
                if (gi(l, "course_id") == gi(c, "id") && costs.has(String.valueOf(gi(l, "id")))) {
                    rows.add(o("id", gi(l, "id"), "cid", gi(c, "id"), "title", gs(l, "title"), "polyv_id", gs(l, "polyv_id"),
                            "points", gi(costs, String.valueOf(gi(l, "id"))), "is_exchange", CourseApi.access(u, l) ? 1 : 0));
                }
            }
            return ok("", o("course_name", gs(c, "course_name"), "list", rows));
        });
        ROUTES.put("Money", q -> {
            JsonObject u = user(q.i("uid"));
            return u == null ? fail("请先登录") : ok("", coins(u));
        });
        ROUTES.put("Money/recharge", q -> ok("", db.get("recharge")));
        ROUTES.put("Cart/goodsInfo", q -> {
            List<JsonObject> cart = cart(q.s("cid"));
            if (cart == null) {
                return fail("课程不存在");
            } else if (cart.size() == 1) {
                return ok("", CourseApi.card(cart.get(0), user(q.i("uid"))));
            }
            JsonArray rows = new JsonArray();
            for (JsonObject c : cart) {
                rows.add(CourseApi.card(c, user(q.i("uid"))));
            }
            return ok("", o("data", rows, "extra", gs(db.getAsJsonObject("bundle"), "extra")));
        });
        ROUTES.put("Cart/index", q -> {
            JsonObject u = user(q.i("uid"));
            List<JsonObject> cart = cart(q.s("cid"));
            if (u == null || cart == null) {
                return fail(u == null ? "请先登录" : "课程不存在");
            }
            JsonArray rows = new JsonArray();
            int addr = 0;
            for (JsonObject c : cart) {
                rows.add(o("id", gi(c, "id"), "name", gs(c, "course_name"), "price", gs(c, "price")));
                addr |= gi(c, "is_addr");
            }
            JsonObject data = o("is_addr", addr, "cart_list", rows, "extra", cart.size() > 1 ? gs(db.getAsJsonObject("bundle"), "extra") : "",
                    "money", coins(u));
            if (u.has("address")) {
                data.add("userAddr", address(u));
            }
            return ok("", data);
        });
        ROUTES.put("Pay/order", q -> {
            JsonObject u = user(q.i("uid")), order = find(arr("orders"), "id", q.i("order_id"));
            if (order != null && (gi(order, "uid") != gi(u, "uid") || gi(order, "status") == 1)) {
                return fail("订单不存在或已支付");
            }
            List<JsonObject> cart = cart(order != null ? gs(order, "cid") : q.s("cid"));
            if (u == null || cart == null) {
                return fail(u == null ? "请先登录" : "课程不存在");
            }
            double total = 0;
            boolean all = true, addr = false;
            List<String> names = new ArrayList<>();
            for (JsonObject c : cart) {
                total += Double.parseDouble(gs(c, "price"));
                all &= CourseApi.bought(u, gi(c, "id"));
                addr |= gi(c, "is_addr") == 1;
                names.add(gs(c, "course_name"));
            }
            if (all) {
                return fail("您已购买该课程");
            } else if (addr && !u.has("address")) {
                return fail("请填写收货地址！");
            }
            boolean coinPay = q.i("pay_type") == 3 || q.i("bzb") == 1;
            if (coinPay && u.get("coins").getAsDouble() < total) {
                return fail("步知币不足！");
            }
            if (order == null) {
                order = o("id", nextId(arr("orders"), "id"), "order_sn", String.format("BZ%d%06d", now(), nextId(arr("orders"), "id")),
                        "uid", gi(u, "uid"), "cid", q.s("cid"), "course_name", String.join("+", names), "amount", String.format("%.2f", total),
                        "created_time", now());
                arr("orders").add(order);
            }
            order.addProperty("pay_type", q.i("pay_type"));
            order.addProperty("status", 0);
            if (coinPay) {
                u.addProperty("coins", u.get("coins").getAsDouble() - total);
                order.addProperty("status", 1);
                for (JsonObject c : cart) {
                    if (!CourseApi.bought(u, gi(c, "id"))) {
                        u.getAsJsonArray("bought").add(gi(c, "id"));
                    }
                }
                if (cart.size() > 1) {
                    addPoints(u, gi(db.getAsJsonObject("bundle"), "points"), "购买套餐赠送");
                }
                message(gi(u, "uid"), "购买成功", "你已成功购买：" + String.join("、", names));
            }
            return ok(coinPay ? "购买成功！" : "订单已创建，等待支付", orderRow(order));
        });
        ROUTES.put("Order/index", q -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject e : mine("orders", "uid", q.i("uid"))) {
                rows.add(orderRow(e));
            }
            return ok("", pageOrNone(rows, q.i("page")));
        });
        ROUTES.put("Address/getAttr", q -> {
            JsonObject u = user(q.i("uid"));
            if (u == null) {
                return fail("请先登录");
            }
            return ok("", u.has("address") ? address(u) : new JsonObject());
        });
        ROUTES.put("Address/selectProvince", q -> {
            JsonObject out = new JsonObject();
            for (JsonElement p : arr("provinces")) {
                out.add(String.valueOf(gi(p.getAsJsonObject(), "id")), o("id", gi(p.getAsJsonObject(), "id"), "name", gs(p.getAsJsonObject(), "name")));
            }
            return ok("", out);
        });
        ROUTES.put("Address/selectCity", q -> {
            JsonObject out = new JsonObject(), p = find(arr("provinces"), "id", q.i("proid"));
            for (JsonElement c : p == null ? new JsonArray() : p.getAsJsonArray("cities")) {
                out.add(String.valueOf(gi(c.getAsJsonObject(), "id")), o("id", gi(c.getAsJsonObject(), "id"), "name", gs(c.getAsJsonObject(), "name")));
            }
            return ok("", out);
        });
        ROUTES.put("Address/selectArea", q -> {
            JsonObject out = new JsonObject(), c = city(q.i("city_id"));
            for (JsonElement a : c == null ? new JsonArray() : c.getAsJsonArray("areas")) {
                JsonObject area = a.getAsJsonObject();
                out.add(String.valueOf(gi(area, "id")), o("district_id", gi(area, "id"), "district_name", gs(area, "name")));
            }
            return ok("", out);
        });
        ROUTES.put("Address/updateAddr", q -> {
            JsonObject u = user(q.i("uid")), p = find(arr("provinces"), "id", q.i("proid")), c = city(q.i("cityid"));
            if (u == null) {
                return fail("请先登录");
            } else if (q.s("username").isEmpty()) {
                return fail("姓名不能为空");
            } else if (!MOBILE.matcher(q.s("mobile")).matches()) {
                return fail("请输入有效的手机号");
            } else if (q.s("data").isEmpty()) {
                return fail("请填写详细地址！");
            } else if (p == null || c == null || find(p.getAsJsonArray("cities"), "id", gi(c, "id")) == null
                    || find(c.getAsJsonArray("areas"), "id", q.i("areaid")) == null) {
                return fail("请选择地址");
            } else if (q.i("addr_id") > 0 && (!u.has("address") || gi(u.getAsJsonObject("address"), "id") != q.i("addr_id"))) {
                return fail("地址不存在");
            }
            int id = 0;
            for (JsonElement e : arr("users")) {
                id = Math.max(id, gi(e.getAsJsonObject().getAsJsonObject("address"), "id"));
            }
            u.add("address", o("id", u.has("address") ? gi(u.getAsJsonObject("address"), "id") : id + 1, "name", q.s("username"),
                    "mobile", q.s("mobile"), "province", gi(p, "id"), "city", gi(c, "id"), "area", q.i("areaid"), "street", q.s("data")));
            return ok("保存成功", address(u));
        });
    }

    private static JsonObject login(JsonObject u) {
        return o("uid", gi(u, "uid"), "nickname", gs(u, "nickname"), "mobile", gs(u, "mobile"), "avatar", gs(u, "avatar"));
    }

    private static JsonObject edit(Req q, String key, String empty) {
        JsonObject u = user(q.i("uid"));
        if (u == null) {
            return fail("用户不存在");
        } else if (q.s(key).isEmpty()) {
            return fail(empty);
        }
        u.addProperty(key, q.s(key));
        return ok("修改成功", null);
    }

    static void addPoints(JsonObject u, int points, String title) {
        u.addProperty("points", gi(u, "points") + points);
        arr("point_logs").add(o("uid", gi(u, "uid"), "title", title, "points", points, "created_time", now()));
    }

    static void message(int uid, String title, String content) {
        arr("messages").add(o("id", nextId(arr("messages"), "id"), "uid", uid, "title", title, "content", content, "created_time", now(), "is_read", 0));
    }

    private static String coins(JsonObject u) {
        return String.format("%.2f", u.get("coins").getAsDouble());
    }

    /** The courses of a cart: one course id, or the bundle's "1,2"; null when a course is unknown. */
    private static List<JsonObject> cart(String cid) {
        List<JsonObject> out = new ArrayList<>();
        for (String id : cid.split(",")) {
            JsonObject c = id.trim().matches("\\d+") ? CourseApi.course(Integer.parseInt(id.trim())) : null;
            if (c == null) {
                return null;
            }
            out.add(c);
        }
        return out.size() == 1 || cid.equals(gs(db.getAsJsonObject("bundle"), "cid")) ? out : null;
    }

    private static JsonObject city(int id) {
        for (JsonElement p : arr("provinces")) {
            JsonObject c = find(p.getAsJsonObject().getAsJsonArray("cities"), "id", id);
            if (c != null) {
                return c;
            }
        }
        return null;
    }

    /** The user's address with its region names. */
    static JsonObject address(JsonObject u) {
        JsonObject a = u.getAsJsonObject("address").deepCopy(), p = find(arr("provinces"), "id", gi(a, "province")), c = city(gi(a, "city"));
        a.addProperty("pro_name", gs(p, "name"));
        a.addProperty("city_name", gs(c, "name"));
        a.addProperty("dist_name", gs(c == null ? null : find(c.getAsJsonArray("areas"), "id", gi(a, "area")), "name"));
        return a;
    }

    private static JsonObject orderRow(JsonObject order) {
        JsonObject row = order.deepCopy();
        row.addProperty("status_text", gi(order, "status") == 1 ? "已支付" : "未支付");
        return row;
    }
}
