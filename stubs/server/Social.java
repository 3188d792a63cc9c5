package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * description：好友（关注、搜索、推荐、阅读详情、动态、分享）、消息（信箱、已读、反馈）与任务（进度、领奖）
 */
public class Social {

    static void register(Map<String, FarmerServer.Api> routes) {
        routes.put("friends/addFriends", Social::follow);
        routes.put("friends/deleteFriends", r -> {
            State.User u = r.user();
            r.st.follows.removeIf(x -> x.userId == u.userId && String.valueOf(x.id).equals(r.str("friendId")));
            return "";
        });
        routes.put("friends/selectFriends", Social::friends);
        routes.put("friends/selectDefaultFriends", Social::suggestions);
        routes.put("friends/friendReadHistory", Social::friendReading);
        routes.put("friends/friendsDynamic", Social::dynamics);
        routes.put("friends/sharingWithFriends", r -> share(r, Catalogue.book(r, r.str("bookId")).bookId, r.str("shareTitle")));
        routes.put("read/shareReadHistory", r -> share(r, null, ""));
        routes.put("message/receiveMessage", Social::inbox);
        routes.put("message/markRead", r -> {
            r.st.readNotes.add(r.user().userId + ":" + r.str("messageId"));
            return "";
        });
        routes.put("message/userFeedback", Social::feedback);
        routes.put("task/queryTaskStatus", Social::tasks);
        routes.put("task/receiveRewards", Social::reward);
    }

    // ---- friends ----

    static State.User other(Req r, String key) {
        State.User f = r.st.users.get(r.num(key, 0));
        if (f == null) {
            throw new Req.Fail("用户不存在");
        }
        return f;
    }

    static boolean follows(State st, State.User u, State.User f) {
        return st.follows.stream().anyMatch(x -> x.userId == u.userId && x.id == f.userId);
    }

    static JsonObject friendJson(State.User f) {
        return Req.obj("userId", f.userId, "name", f.name.isEmpty() ? f.userName : f.name, "iconUrl", f.icon,
                "sex", String.valueOf(f.sex), "birthday", f.birthday, "countryName", f.countryName, "interest", f.interest);
    }

    static Object follow(Req r) {
        State.User u = r.user(), f = other(r, "friendId");
        if (f == u || follows(r.st, u, f)) {
            throw new Req.Fail(f == u ? "不能关注自己" : "已关注");
        }
        State.Row row = new State.Row();
        row.userId = u.userId;
        row.id = f.userId;
        row.time = State.now();
        r.st.follows.add(row);
        return "";
    }

    /** The asker's friends, or with userName the users whose name, phone or e-mail holds it. */
    static Object friends(Req r) {
        State.User u = r.user();
        String name = r.str("userName");
        JsonArray a = new JsonArray();
        for (State.User f : r.st.users.values()) {
            boolean match = name.isEmpty() ? follows(r.st, u, f)
                    : f != u && (f.name.contains(name) || name.equals(f.phone) || name.equals(f.email) || name.equals(f.userName));
            if (match) {
                a.add(friendJson(f));
            }
        }
        return a;
    }

    /** Users the asker doesn't follow yet, newest first. */
    static Object suggestions(Req r) {
        State.User u = r.user();
        List<JsonElement> list = new ArrayList<>();
        List<State.User> all = new ArrayList<>(r.st.users.values());
        for (int i = all.size() - 1; i >= 0; i--) {
            if (all.get(i) != u && !follows(r.st, u, all.get(i))) {
                list.add(friendJson(all.get(i)));
            }
        }
        return Req.arr(r.page(list, false));
    }

    /** The friend's totals and the books they read, unless they hide them (canview 0). */
    static Object friendReading(Req r) {
        r.user();
        State.User f = other(r, "friendId");
        JsonObject o = Req.obj("canview", f.canview);
        if (f.canview != 0) {
            o.add("readHistory", Req.arr(Shelf.history(r.st, f.userId)));
            o.add("readBook", Shelf.readBooks(r, f.userId));
        }
        return Req.arr(o);
    }

    /** A book shared with friends, or (bookId null) the asker's reading totals. */
    static Object share(Req r, String bookId, String title) {
        State.User u = r.user();
        State.Dynamic d = new State.Dynamic();
        d.userId = u.userId;
        d.bookId = bookId;
        d.shareTitle = title;
        d.time = State.now();
        if (bookId == null) {
            double[] t = Shelf.totals(r.st, u.userId);
            if (t[0] <= 0) {
                throw new Req.Fail("暂无阅读记录");
            }
            d.readTime = t[0];
            d.readThrough = (int) t[1];
            d.wordCount = (int) t[2];
            d.ranking = Accounts.ranking(r.st, u, t[0]);
        }
        r.st.dynamics.add(d);
        return "";
    }

    /** The feed of the asker and those they follow (or of one friend), newest first. */
    static Object dynamics(Req r) {
        State.User u = r.user();
        List<JsonElement> list = new ArrayList<>();
        for (int i = r.st.dynamics.size() - 1; i >= 0; i--) {
            State.Dynamic d = r.st.dynamics.get(i);
            State.User f = r.st.users.get(d.userId);
            boolean of = r.str("friendId").isEmpty() ? f == u || f != null && follows(r.st, u, f) : String.valueOf(d.userId).equals(r.str("friendId"));
            if (f == null || !of) {
                continue;
            }
            JsonObject o = Req.obj("userId", f.userId, "friendName", f.name.isEmpty() ? f.userName : f.name,
                    "friendIconUrl", f.icon, "createTime", d.time);
            if (d.bookId != null) {
                State.Book b = r.st.books.get(d.bookId);
                o = merge(o, Req.obj("bookId", b.bookId, "bookName", b.bookName, "author", b.author, "iconUrl", Files.img(r, b.icon),
                        "shareTitle", d.shareTitle, "score", String.valueOf(Catalogue.score(r.st, b)), "price", String.valueOf(b.price),
                        "readTime", ""));
            } else {
                o = merge(o, Req.obj("ranking", d.ranking, "readTime", String.valueOf(d.readTime),
                        "readThrough", String.valueOf(d.readThrough), "wordCount", String.valueOf(d.wordCount)));
            }
            list.add(o);
        }
        return Req.arr(r.page(list, false));
    }

    static JsonObject merge(JsonObject a, JsonObject b) {
        b.entrySet().forEach(e -> a.add(e.getKey(), e.getValue()));
        return a;
    }

    // ---- messages ----

    /** Sends an inbox message (type 2, from a user) to each of the users. */
    static void notify(Req r, State.User from, List<Integer> to, String title, String text) {
        for (int id : to) {
            State.Note n = new State.Note();
            n.messagesId = r.st.id();
            n.messageType = 2;
            n.toUserId = id;
            n.fromUserId = from.userId;
            n.title = title;
            n.message = text;
            n.name = from.name.isEmpty() ? from.userName : from.name;
            n.icon = from.icon;
            n.createdTime = State.now();
            r.st.notes.add(n);
        }
    }

    /** The asker's messages between starttime and endtime; type "0" unread, "1" read. */
    static Object inbox(Req r) {
        State.User u = r.user();
        long from = Req.millis(r.str("starttime"), Long.MIN_VALUE), to = Req.millis(r.str("endtime"), Long.MAX_VALUE);
        JsonArray a = new JsonArray();
        for (int i = r.st.notes.size() - 1; i >= 0; i--) {
            State.Note n = r.st.notes.get(i);
            long at = Req.millis(n.createdTime, 0);
            if ((n.toUserId == 0 || n.toUserId == u.userId) && at >= from && at <= to) {
                String icon = n.icon == null || n.icon.isEmpty() || n.icon.startsWith("http") ? n.icon : Files.img(r, n.icon);
                a.add(Req.obj("type", r.st.readNotes.contains(u.userId + ":" + n.messagesId) ? "1" : "0",
                        "messageType", n.messageType, "messagesId", n.messagesId, "themeid", n.themeid, "title", n.title,
                        "message", n.message, "name", n.name, "iconUrl", icon, "emailCreatedTime", n.createdTime,
                        "createdTime", n.createdTime));
            }
        }
        return a;
    }

    static Object feedback(Req r) {
        String text = r.need("message", "反馈内容");
        if (text.length() > 200) {
            throw new Req.Fail("反馈内容不能超过200字");
        }
        State.User u = r.userOrNull();
        r.st.feedback.add(State.now() + " " + (u == null ? 0 : u.userId) + " " + r.str("phoneModel") + " "
                + r.str("mobileSystem") + " " + r.str("appVersion") + ": " + text);
        System.out.println("[feedback] " + text);
        return "";
    }

    // ---- tasks ----

    /** What the user did for a task's measure: today (daily tasks) or in all. */
    static double done(State st, State.User u, State.Task t) {
        String day = t.taskTimes == 0 ? State.today() : "";
        double n = 0;
        switch (t.measure) {
            case "login":
                return t.taskTimes == 0 ? (st.loginDays.contains(u.userId + ":" + day) ? 1 : 0)
                        : st.loginDays.stream().filter(s -> s.startsWith(u.userId + ":")).count();
            case "readHours":
                for (State.ReadLog log : st.reads) {
                    n += log.userId == u.userId && log.time.startsWith(day) ? log.hours : 0;
                }
                return n;
            case "share":
                return st.dynamics.stream().filter(d -> d.userId == u.userId && d.time.startsWith(day)).count();
            case "comment":
                return st.comments.stream().filter(c -> c.userId == u.userId && c.time.startsWith(day)).count();
            case "buy":
                return st.orders.stream().filter(o -> o.userId == u.userId && !o.details.isEmpty() && o.date.startsWith(day)
                        && (o.status.equals("1") || o.status.equals("2"))).count();
            default:
                return st.follows.stream().filter(f -> f.userId == u.userId && f.time.startsWith(day)).count();
        }
    }

    static String claimKey(State.User u, State.Task t) {
        return u.userId + ":" + t.taskId + ":" + (t.taskTimes == 0 ? State.today() : "once");
    }

    /** 1 not reached, 3 reached and the reward waits, 4 the reward taken. */
    static int status(State st, State.User u, State.Task t) {
        return st.taskClaims.contains(claimKey(u, t)) ? 4 : done(st, u, t) >= t.taskreachcount ? 3 : 1;
    }

    static Object tasks(Req r) {
        State.User u = r.user();
        JsonArray a = new JsonArray();
        for (State.Task t : r.st.seed.tasks) {
            JsonObject o = Req.GSON.toJsonTree(t).getAsJsonObject();
            o.remove("measure");
            o.addProperty("status", status(r.st, u, t));
            o.addProperty("taskrewardtype", 1);
            o.addProperty("taskDetailId", t.taskTimes == 0 ? Integer.parseInt(State.today().replace("-", "")) : t.taskId);
            a.add(o);
        }
        return a;
    }

    static Object reward(Req r) {
        State.User u = r.user();
        for (State.Task t : r.st.seed.tasks) {
            if (String.valueOf(t.taskId).equals(r.str("taskId"))) {
                if (status(r.st, u, t) != 3) {
                    throw new Req.Fail(status(r.st, u, t) == 4 ? "奖励已领取" : "任务未完成");
                }
                r.st.taskClaims.add(claimKey(u, t));
                u.score += t.taskreward;
                Orders.record(r.st.scoreRecords, u, 1, t.taskreward, t.taskdescribe);
                return String.valueOf(u.score);
            }
        }
        throw new Req.Fail("任务不存在");
    }
}
