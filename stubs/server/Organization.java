package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * description：机构（管理员 userType 3、教师 4、班级下的学生）：教师、班级、学生管理，推荐书籍，
 * 已购书籍的赠阅授权，阅读进度，站内信
 */
public class Organization {

    static void register(Map<String, FarmerServer.Api> routes) {
        routes.put("organization/selectTeacher", Organization::teachers);
        routes.put("organization/addTeacher", r -> String.valueOf(newMember(r, admin(r), 4).userId));
        routes.put("organization/updateTeacher", r -> manageMember(r, 4, r.str("teacherId")));
        routes.put("organization/selectClass", Organization::classList);
        routes.put("organization/classInformation", Organization::manageClass);
        routes.put("organization/selectStudents", Organization::students);
        routes.put("organization/studentManagement", Organization::manageStudent);
        routes.put("organization/shareBook", r -> send(r, false));
        routes.put("organization/selectshareBook", r -> batches(r, false));
        routes.put("organization/selectClassRecomBooks", Organization::recommended);
        routes.put("organization/isLegalToPower", Organization::grantWindow);
        routes.put("organization/grantBooks", r -> send(r, true));
        routes.put("organization/selectGrantBooks", r -> batches(r, true));
        routes.put("organization/selectOwendGrantBooks", Organization::ownedBooks);
        routes.put("organization/removeGrantBooks", Organization::removeGrant);
        routes.put("organization/readingProgress", Organization::progress);
        routes.put("organization/message", Organization::message);
        routes.put("message/selectTeacherSendMessage", Organization::sentMessages);
    }

    static State.User admin(Req r) {
        State.User u = r.user();
        if (u.userType != 3) {
            throw new Req.Fail("仅机构管理员可操作");
        }
        return u;
    }

    static State.User member(Req r) {
        State.User u = r.user();
        if ((u.userType != 3 && u.userType != 4) || u.orgId == 0) {
            throw new Req.Fail("仅机构用户可操作");
        }
        return u;
    }

    /** A user of the asker's organisation, by id. */
    static State.User ofOrg(Req r, State.User asker, String id) {
        State.User u = r.st.users.get(Integer.parseInt(id.matches("\\d+") ? id : "0"));
        if (u == null || u.orgId != asker.orgId || u == asker) {
            throw new Req.Fail("用户不属于本机构");
        }
        return u;
    }

    static State.Klass klass(Req r, State.User asker, String id) {
        for (State.Klass k : r.st.classes) {
            if (String.valueOf(k.classId).equals(id) && k.orgId == asker.orgId) {
                return k;
            }
        }
        throw new Req.Fail("班级不存在");
    }

    static String name(State.User u) {
        return u == null ? "" : u.name.isEmpty() ? u.userName : u.name;
    }

    // ---- teachers and students ----

    static JsonObject personJson(Req r, State.User u) {
        JsonObject o = Req.obj("userId", u.userId, "name", name(u), "age", u.age, "sex", String.valueOf(u.sex),
                "phone", u.phone, "email", u.email, "remark", u.remark, "areacode", u.areacode);
        if (u.userType == 1) {
            State.Klass k = r.st.classes.stream().filter(x -> x.classId == u.classId).findFirst().orElse(null);
            o.addProperty("classId", u.classId);
            o.addProperty("className", k == null ? "" : k.className);
        }
        return o;
    }

    static Object teachers(Req r) {
        State.User asker = member(r);
        JsonArray a = new JsonArray();
        r.st.users.values().stream().filter(u -> u.orgId == asker.orgId && u.userType == 4).forEach(u -> a.add(personJson(r, u)));
        return a;
    }

    static void fill(Req r, State.User u) {
        u.name = r.str("name");
        u.sex = r.num("sex", u.sex);
        u.age = r.num("age", u.age);
        u.remark = r.str("remark");
        if (!r.str("password").isEmpty()) {
            u.password = r.str("password");
        }
    }

    /** A teacher (4) or a student (1) account of the admin's organisation. */
    static State.User newMember(Req r, State.User admin, int userType) {
        String phone = r.str("phone"), email = r.str("email");
        if (phone.isEmpty() && email.isEmpty()) {
            throw new Req.Fail("请输入手机号或邮箱");
        }
        if (Accounts.taken(r, phone, null) || Accounts.taken(r, email, null)) {
            throw new Req.Fail("该账号已注册");
        }
        State.User u = Accounts.newUser(r, userType);
        u.orgId = admin.orgId;
        u.school = admin.school;
        fill(r, u);
        Accounts.givePassword(r, u);
        return u;
    }

    /** type 2 revises (a blank password keeps the old one), 3 removes the account. */
    static Object manageMember(Req r, int userType, String id) {
        State.User u = ofOrg(r, admin(r), id);
        if (u.userType != userType) {
            throw new Req.Fail("用户不存在");
        }
        if (r.str("type").equals("3")) {
            r.st.removeUser(u);
            return "";
        }
        String account = r.str("userName");
        for (String[] kv : new String[][]{{"phone", r.str("phone")}, {"email", r.str("email")},
                {account.contains("@") ? "email" : "phone", account}}) {
            if (!kv[1].isEmpty() && Accounts.taken(r, kv[1], u)) {
                throw new Req.Fail("该账号已注册");
            } else if (!kv[1].isEmpty() && kv[0].equals("phone")) {
                u.phone = kv[1];
            } else if (!kv[1].isEmpty()) {
                u.email = kv[1];
            }
        }
        u.userName = u.phone.isEmpty() ? u.email : u.phone;
        fill(r, u);
        return "";
    }

    static Object students(Req r) {
        State.User asker = member(r);
        String classId = r.str("classId");
        JsonArray a = new JsonArray();
        for (State.User u : r.st.users.values()) {
            if (u.orgId == asker.orgId && u.userType == 1 && (classId.isEmpty() || classId.equals("0") || classId.equals(String.valueOf(u.classId)))) {
                a.add(personJson(r, u));
            }
        }
        return a;
    }

    /** type 1 adds a student to a class, 2 revises, 3 removes the account. */
    static Object manageStudent(Req r) {
        State.User admin = admin(r);
        String type = r.str("type");
        if (type.equals("1")) {
            State.Klass k = klass(r, admin, r.str("classId"));
            State.User u = newMember(r, admin, 1);
            u.classId = k.classId;
            return String.valueOf(u.userId);
        }
        if (type.equals("2") && !r.str("classId").isEmpty()) {
            ofOrg(r, admin, r.str("studentId")).classId = klass(r, admin, r.str("classId")).classId;
        }
        return manageMember(r, 1, r.str("studentId"));
    }

    // ---- classes ----

    static JsonObject classJson(Req r, State.Klass k) {
        State.User t = r.st.users.get(k.teacherId);
        return Req.obj("classId", k.classId, "className", k.className, "studentNum", k.studentNum, "teacherId", k.teacherId,
                "teacherName", name(t), "contentValidity", k.contentValidity, "iconUrl", "", "name", name(t), "userId", k.teacherId);
    }

    /** An admin's classes are the organisation's; a teacher's are those they teach. */
    static Object classList(Req r) {
        State.User u = member(r);
        JsonArray a = new JsonArray();
        for (State.Klass k : r.st.classes) {
            if (k.orgId == u.orgId && (u.userType == 3 || k.teacherId == u.userId)) {
                a.add(classJson(r, k));
            }
        }
        return a;
    }

    /** type 1 creates, 2 revises, 3 deletes a class (its students stay, without a class). */
    static Object manageClass(Req r) {
        State.User admin = admin(r);
        String type = r.str("type");
        State.Klass k;
        if (type.equals("1")) {
            k = new State.Klass();
            k.classId = r.st.id();
            k.orgId = admin.orgId;
        } else {
            k = klass(r, admin, r.str("classId"));
            if (type.equals("3")) {
                r.st.classes.remove(k);
                r.st.users.values().stream().filter(u -> u.classId == k.classId).forEach(u -> u.classId = 0);
                return "";
            }
        }
        k.className = r.need("className", "班级名称");
        String teacher = r.str("teacherId");
        k.teacherId = teacher.isEmpty() || teacher.equals("0") || teacher.equals("null") ? 0 : ofOrg(r, admin, teacher).userId;
        k.studentNum = r.num("studentNum", 0);
        k.contentValidity = r.str("contentValidity");
        if (type.equals("1")) {
            r.st.classes.add(k);
        }
        return String.valueOf(k.classId);
    }

    // ---- recommendations and reading grants ----

    /** The organisation's own rows, for grants: books bought by its admin and teachers. */
    static List<State.Own> orgOwned(Req r, State.User asker) {
        List<State.Own> list = new ArrayList<>();
        for (State.Own o : r.st.owned) {
            State.User owner = r.st.users.get(o.userId);
            if (owner != null && owner.orgId == asker.orgId && (owner.userType == 3 || owner.userType == 4)) {
                list.add(o);
            }
        }
        return list;
    }

    /** The accredit list of ChineseBookActivity: owned books with their own ids, queried as books/books. */
    static Object ownedBooks(Req r) {
        State.User asker = member(r);
        List<State.Book> books = new ArrayList<>();
        List<State.Own> owns = orgOwned(r, asker);
        owns.forEach(o -> books.add(r.st.books.get(o.bookId)));
        List<State.Book> kept = Catalogue.sort(r, Catalogue.filter(r, books));
        JsonArray a = new JsonArray();
        Set<String> seen = new LinkedHashSet<>();
        for (State.Book b : kept) {
            for (State.Own o : owns) {
                if (o.bookId.equals(b.bookId) && seen.add(String.valueOf(o.ownId))) {
                    JsonObject j = Catalogue.bookJson(r, b);
                    j.addProperty("ownId", String.valueOf(o.ownId));
                    j.addProperty("startTime", o.startTime);
                    j.addProperty("endTime", o.endTime);
                    a.add(j);
                    break;
                }
            }
        }
        List<JsonElement> list = new ArrayList<>();
        a.forEach(list::add);
        return Req.arr(r.page(list, true));
    }

    /** The days within which all the given own rows may be granted: [{startTime, endTime}]. */
    static Object grantWindow(Req r) {
        State.User asker = member(r);
        long start = Long.MIN_VALUE, end = Long.MAX_VALUE;
        List<String> ids = r.ids("ownIds");
        for (String id : ids) {
            State.Own own = orgOwned(r, asker).stream().filter(o -> String.valueOf(o.ownId).equals(id)).findFirst()
                    .orElseThrow(() -> new Req.Fail("无权授权该书籍"));
            start = Math.max(start, Req.millis(own.startTime, 0));
            end = Math.min(end, Req.millis(own.endTime, 0));
        }
        if (ids.isEmpty() || start > end) {
            throw new Req.Fail("无可授权的书籍");
        }
        return Req.arr(Req.obj("startTime", State.format(start), "endTime", State.format(end)));
    }

    /** A recommendation (shareBook) or a reading grant (grantBooks) to users of the organisation. */
    static Object send(Req r, boolean grant) {
        State.User asker = member(r);
        State.Batch b = new State.Batch();
        b.id = r.st.id();
        b.fromUserId = asker.userId;
        b.grant = grant;
        b.content = grant ? r.str("content") : r.str("shareTitle");
        b.createTime = State.now();
        r.ids("studentId").forEach(id -> b.to.add(ofOrg(r, asker, id).userId));
        Catalogue.ids(r, r.ids("bookId")).forEach(book -> b.bookIds.add(book.bookId));
        if (b.to.isEmpty() || b.bookIds.isEmpty()) {
            throw new Req.Fail("请选择书籍和接收人");
        }
        if (grant) {
            long start = Req.millis(r.str("startTime"), -1), end = Req.millis(r.str("endTime"), -1);
            for (String bookId : b.bookIds) {
                boolean covered = orgOwned(r, asker).stream().anyMatch(o -> o.bookId.equals(bookId)
                        && Req.millis(o.startTime.substring(0, 10), 0) <= start && end < Req.millis(o.endTime.substring(0, 10), 0) + Orders.DAY);
                if (start < 0 || end < start || !covered) {
                    throw new Req.Fail("授权范围超出可授权期限");
                }
            }
            b.startTime = State.format(start);
            b.endTime = State.format(end);
        }
        r.st.batches.add(b);
        Social.notify(r, asker, b.to, grant ? "赠阅通知" : "推荐阅读", b.content);
        return String.valueOf(b.id);
    }

    /** type 0: batches sent (userType 0) or received (1); type 1: one batch's books and users. */
    static Object batches(Req r, boolean grant) {
        State.User u = r.user();
        String batchId = r.str(grant ? "grantBatchId" : "shareBatchId");
        boolean received = r.str("userType").equals("1");
        List<JsonElement> list = new ArrayList<>();
        for (int i = r.st.batches.size() - 1; i >= 0; i--) {
            State.Batch b = r.st.batches.get(i);
            boolean mine = received ? b.to.contains(u.userId) : b.fromUserId == u.userId;
            if (b.grant != grant || b.cancelled || !mine) {
                continue;
            }
            if (r.str("type").equals("1")) {
                if (String.valueOf(b.id).equals(batchId)) {
                    JsonArray users = new JsonArray();
                    b.to.stream().map(r.st.users::get).filter(x -> x != null).forEach(x -> users.add(personJson(r, x)));
                    return Req.arr(Req.obj("books", Catalogue.books(r, Catalogue.ids(r, b.bookIds)), "users", users));
                }
                continue;
            }
            list.add(Req.obj("createTime", b.createTime, "content", b.content, "bookNum", b.bookIds.size(),
                    grant ? "grantbatchId" : "recommendId", b.id, "startTime", b.startTime, "endTime", b.endTime,
                    "userId", b.fromUserId));
        }
        if (r.str("type").equals("1")) {
            throw new Req.Fail("记录不存在");
        }
        return Req.arr(r.page(list, false));
    }

    static Object removeGrant(Req r) {
        State.User u = member(r);
        for (State.Batch b : r.st.batches) {
            State.User from = r.st.users.get(b.fromUserId);
            if (b.grant && String.valueOf(b.id).equals(r.str("grantBatchId"))
                    && (b.fromUserId == u.userId || u.userType == 3 && from != null && from.orgId == u.orgId)) {
                b.cancelled = true;
                return "";
            }
        }
        throw new Req.Fail("记录不存在");
    }

    /** The books recommended inside the asker's organisation, latest first. */
    static Object recommended(Req r) {
        State.User u = member(r);
        Set<String> ids = new LinkedHashSet<>();
        for (int i = r.st.batches.size() - 1; i >= 0; i--) {
            State.Batch b = r.st.batches.get(i);
            State.User from = r.st.users.get(b.fromUserId);
            if (!b.grant && !b.cancelled && from != null && from.orgId == u.orgId) {
                ids.addAll(b.bookIds);
            }
        }
        return Catalogue.books(r, Catalogue.ids(r, ids));
    }

    // ---- reading progress and inner messages ----

    /** classId: its students with their mean progress; studentId: the student's totals and books. */
    static Object progress(Req r) {
        State.User asker = member(r);
        JsonArray a = new JsonArray();
        if (!r.str("classId").isEmpty()) {
            State.Klass k = klass(r, asker, r.str("classId"));
            for (State.User s : r.st.users.values()) {
                if (s.orgId == asker.orgId && s.userType == 1 && s.classId == k.classId) {
                    double mean = Shelf.progress(r.st, s.userId).values().stream().mapToDouble(Double::doubleValue).average().orElse(0);
                    a.add(Req.obj("userId", s.userId, "name", name(s), "iconUrl", s.icon, "classId", k.classId,
                            "className", k.className, "readProgress", Math.round(mean * 10) / 10.0));
                }
            }
            return a;
        }
        State.User s = ofOrg(r, asker, r.str("studentId"));
        return Req.arr(Req.obj("readHistory", Shelf.history(r.st, s.userId), "historyBook", Shelf.readBooks(r, s.userId)));
    }

    static Object message(Req r) {
        State.User asker = member(r);
        State.Sent s = new State.Sent();
        s.id = r.st.id();
        s.fromUserId = asker.userId;
        s.message = r.need("message", "内容");
        s.time = State.now();
        r.ids("studentId").forEach(id -> s.to.add(ofOrg(r, asker, id).userId));
        if (s.to.isEmpty()) {
            throw new Req.Fail("请选择接收人");
        }
        r.st.sent.add(s);
        Social.notify(r, asker, s.to, "站内信", s.message);
        return String.valueOf(s.id);
    }

    static Object sentMessages(Req r) {
        State.User u = r.user();
        List<JsonElement> list = new ArrayList<>();
        for (int i = r.st.sent.size() - 1; i >= 0; i--) {
            State.Sent s = r.st.sent.get(i);
            if (s.fromUserId == u.userId) {
                JsonArray to = new JsonArray();
                s.to.stream().map(r.st.users::get).filter(x -> x != null).forEach(x -> to.add(personJson(r, x)));
                list.add(Req.obj("messagesId", s.id, "message", s.message, "createdTime", s.time, "name", name(u), "student", to));
            }
        }
        return Req.arr(r.page(list, false));
    }
}
