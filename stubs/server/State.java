package server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * description：服务端的全部状态（内存中），启动时从 seed.json 读入目录数据；账号、订单等都从空开始
 */
public class State {

    // ---- seed (the catalogue and the settings the server works with) ----

    public static class Book {
        public String bookId, bookName, author, icon, contentValidity, eBookFormat, press, isbn,
                publicationTime, catalog, paperBookUrl, createTime, serialId;
        public double price, eBookTPrice;
        public int fullminusType, wordCount, version = 1;
        public boolean ip;
        public List<String> tags = new ArrayList<>(), specials = new ArrayList<>(), chapters = new ArrayList<>();
    }

    public static class Resource {
        public String seqid, bookId, resourcename, resourcetype, createTime;
        public boolean free;
        public int hits;
    }

    public static class Series {
        public String serialId, parentId, name, icon;
        public List<Pack> packs = new ArrayList<>();
    }

    public static class Special {
        public String seqid, thematicName, description, icon;
    }

    public static class Education {
        public String id, title, cover, author, createdtime, content;
    }

    public static class Place {
        public String id, name, zh_name, areacode, code;
    }

    public static class IpCity {
        public String prefix, city, code;
    }

    public static class Advert {
        public int seqId;
        public String adtitle, icon, special;
    }

    public static class QrCode {
        public String seqid, bookId;
        public boolean used;
    }

    /** A full-minus coupon activity: users claim its cards. */
    public static class Coupon {
        public String seqid, memo, starttime, endtime;
        public int minusMoney, fullminusType, totalNum;
        public double fullMoney;
    }

    /** measure: login, readHours, share, comment, buy or friend; taskTimes 0 daily, 1 once. */
    public static class Task {
        public int taskId, tasktype, taskTimes, taskreward;
        public double taskreachcount;
        public String taskdescribe, en_taskdescribe, measure;
    }

    /** A price entry: coin recharge packs (type 3) and all-books plan packs (type 4, days). */
    public static class Pack {
        public int id, days;
        public double presenterSum, virtualcoinSum, domesticPrice;
    }

    public static class Rates {
        public int integralrate, integralpercent;
        public double domesticrate;
    }

    /** An inbox message; toUserId 0 is for everybody. */
    public static class Note {
        public int messagesId, messageType, toUserId, fromUserId;
        public String title = "", message = "", themeid, name = "", icon = "", createdTime;
    }

    public static class Seed {
        public List<Book> books = new ArrayList<>();
        public List<Resource> resources = new ArrayList<>();
        public List<Series> series = new ArrayList<>();
        public List<Special> specials = new ArrayList<>();
        public List<Education> education = new ArrayList<>();
        public List<Place> countries = new ArrayList<>(), cities = new ArrayList<>();
        public List<IpCity> ipTable = new ArrayList<>();
        public List<Advert> adverts = new ArrayList<>();
        public List<QrCode> qrcodes = new ArrayList<>();
        public List<Coupon> coupons = new ArrayList<>();
        public List<Task> tasks = new ArrayList<>();
        public List<Pack> rechargePacks = new ArrayList<>(), planPacks = new ArrayList<>();
        public List<Note> messages = new ArrayList<>();
        public List<String> recommend = new ArrayList<>();
        public Rates rates = new Rates();
        public JsonObject menu = new JsonObject();
    }

    // ---- what the app's users make ----

    public static class User {
        public int userId, sex, userType, orgId, classId, age, schoolType, canview = 1, score;
        public String userName = "", name = "", icon = "", phone = "", email = "", password = "",
                payPassword = "", address = "", country = "", countryName = "", interest = "",
                birthday = "", areacode = "0086", school = "", remark = "", unionid = "", createTime;
        public double virtualCurrency;
        public long allbooksEnd;
        /** The unpaid order last checked out to be paid again; a new order of its books settles it. */
        public String checkedOut = "";
    }

    public static class Row {
        public int id, userId;
        public String bookId, time;
        public double price;
    }

    /** A book a user owns: bought (source "order") or redeemed (source "card"). */
    public static class Own {
        public int ownId, userId;
        public String bookId, source, startTime, endTime;
    }

    public static class ReadLog {
        public int userId;
        public String bookId, time;
        public double progress, hours;
    }

    public static class Comment {
        public int userId, orderDetailId;
        public String bookId, time;
        public float score;
    }

    public static class Order {
        public String orderId, status, date, cards = "", qrcodeId = "", orderStr = "", serialId = "";
        public int userId, type, payType, score, packId;
        public double total, finalMoney, rechargeMoney;
        public List<Row> details = new ArrayList<>();
    }

    /** A coin (type 0 spent, 1 recharge, 2 present) or points (0 spent, 1 earned) record. */
    public static class Record {
        public int userId, type;
        public double amount;
        public String source, time;
    }

    public static class Claim {
        public int cardId, userId;
        public String couponId, time;
        public boolean used;
    }

    /** A sold card: a code redeemed once; type 0 plan days, 1 coins, 2 books. */
    public static class Card {
        public String code;
        public int type, days, usedBy;
        public double coins;
        public List<String> bookIds = new ArrayList<>();
    }

    /** A friend feed entry: a book share (bookId set) or the reading totals. */
    public static class Dynamic {
        public int userId;
        public String bookId, shareTitle, ranking, time;
        public double readTime;
        public int readThrough, wordCount;
    }

    public static class Sent {
        public int id, fromUserId;
        public String message, time;
        public List<Integer> to = new ArrayList<>();
    }

    public static class Klass {
        public int classId, orgId, teacherId, studentNum;
        public String className = "", contentValidity = "";
    }

    /** A recommendation (grant false) or a reading grant (grant true) sent to users. */
    public static class Batch {
        public int id, fromUserId;
        public boolean grant, cancelled;
        public String content = "", startTime, endTime, createTime;
        public List<String> bookIds = new ArrayList<>();
        public List<Integer> to = new ArrayList<>();
    }

    /** A reader bookmark (note false) or note. */
    public static class Mark {
        public int id, userId;
        public boolean note;
        public String bookId, chapterName = "", summary = "", noteContent = "", platform = "";
        public int chapterIndex, start, end;
    }

    public static class Token {
        public int userId;
        public long created;
    }

    public static final long TOKEN_LIFE = 30L * 24 * 3600 * 1000;

    public final Seed seed;
    public final Map<String, Book> books = new LinkedHashMap<>();
    public final Map<Integer, User> users = new LinkedHashMap<>();
    public final Map<String, Token> tokens = new HashMap<>();
    /** Verification codes by phone or e-mail, and the accounts whose code was checked. */
    public final Map<String, String> codes = new HashMap<>();
    public final Set<String> verified = new HashSet<>();
    /** What the server "sent" by SMS or e-mail, newest last. */
    public final List<String> outbox = new ArrayList<>();
    public final List<Row> shelf = new ArrayList<>(), collections = new ArrayList<>(), cart = new ArrayList<>();
    public final List<Own> owned = new ArrayList<>();
    public final List<ReadLog> reads = new ArrayList<>();
    public final List<Comment> comments = new ArrayList<>();
    public final List<Order> orders = new ArrayList<>();
    public final List<Record> coinRecords = new ArrayList<>(), scoreRecords = new ArrayList<>();
    public final List<Claim> claims = new ArrayList<>();
    public final Map<String, Card> cards = new HashMap<>();
    /** Follows: userId follows id. */
    public final List<Row> follows = new ArrayList<>();
    public final List<Dynamic> dynamics = new ArrayList<>();
    public final List<Note> notes = new ArrayList<>();
    public final Set<String> readNotes = new HashSet<>();
    public final List<Sent> sent = new ArrayList<>();
    public final List<String> feedback = new ArrayList<>();
    public final List<Klass> classes = new ArrayList<>();
    public final List<Batch> batches = new ArrayList<>();
    /** "userId:taskId:period" of rewards taken, and "userId:day" of sign-ins. */
    public final Set<String> taskClaims = new HashSet<>(), loginDays = new HashSet<>();
    public final List<Mark> marks = new ArrayList<>();
    public final Map<String, byte[]> uploads = new HashMap<>();
    /** WeChat sign-in: access tokens handed out, to the openid they stand for. */
    public final Map<String, String> wechatTokens = new HashMap<>();
    /** A secret path part: full books and paid resources are reachable only through URLs handed to their owners. */
    public final String fileKey = Long.toHexString(new SecureRandom().nextLong() & Long.MAX_VALUE);
    private int nextId = 1000;

    public State(Seed seed) {
        this.seed = seed;
        for (Book b : seed.books) {
            books.put(b.bookId, b);
        }
        notes.addAll(seed.messages);
    }

    /** Reads stubs/server/seed.json, or the seed.json beside this class on the class path. */
    public static State load(String path) throws Exception {
        Path file = Path.of(path == null ? "stubs/server/seed.json" : path);
        try (Reader in = Files.exists(file) ? Files.newBufferedReader(file, StandardCharsets.UTF_8)
                : new InputStreamReader(State.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8)) {
            return new State(new Gson().fromJson(in, Seed.class));
        }
    }

    public synchronized int id() {
        return ++nextId;
    }

    public static String now() {
        return format(System.currentTimeMillis());
    }

    public static String format(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    public static String today() {
        return now().substring(0, 10);
    }

    public User userByAccount(String account) {
        for (User u : users.values()) {
            if (!account.isEmpty() && (account.equals(u.phone) || account.equals(u.email) || account.equals(u.userName))) {
                return u;
            }
        }
        return null;
    }

    /** Removes an account with its sign-ins, rows and links. */
    public void removeUser(User u) {
        users.remove(u.userId);
        tokens.values().removeIf(t -> t.userId == u.userId);
        shelf.removeIf(r -> r.userId == u.userId);
        collections.removeIf(r -> r.userId == u.userId);
        cart.removeIf(r -> r.userId == u.userId);
        follows.removeIf(r -> r.userId == u.userId || r.id == u.userId);
        for (Klass k : classes) {
            if (k.teacherId == u.userId) {
                k.teacherId = 0;
            }
        }
    }

    public String log(String line) {
        System.out.println(line);
        outbox.add(line);
        return line;
    }

    // ---- for tests only: the app never calls these ----

    /** Adds coins to a balance, as a payment through a billing service would. */
    public synchronized void addBalance(int userId, double coins) {
        User u = users.get(userId);
        u.virtualCurrency += coins;
        Record r = new Record();
        r.userId = userId;
        r.type = 1;
        r.amount = coins;
        r.time = now();
        coinRecords.add(r);
    }

    /** Adds a sold card: type 0 all-books plan days, 1 coins, 2 the given books. */
    public synchronized void addCard(String code, int type, double value, String... bookIds) {
        Card c = new Card();
        c.code = code;
        c.type = type;
        c.days = (int) value;
        c.coins = value;
        c.bookIds.addAll(List.of(bookIds));
        cards.put(code, c);
    }

    /** The last verification code sent to a phone or e-mail. */
    public synchronized String codeSentTo(String account) {
        return codes.get(account);
    }
}
