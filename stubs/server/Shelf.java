package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * description：书架、收藏、购物车、阅读记录与评分
 */
public class Shelf {

    static void register(Map<String, FarmerServer.Api> routes) {
        routes.put("bookshelf/bookshelf", r -> list(r, r.st.shelf, r.str("sort").equals("1") ? 1 : 0));
        routes.put("bookshelf/bookShelfManagement", r -> manage(r, r.st.shelf, r.str("type").equals("1"), r.str("type").equals("5")));
        routes.put("collection/collection", r -> list(r, r.st.collections, r.num("sort", 0)));
        routes.put("collection/collectionManagement", r -> manage(r, r.st.collections, r.str("type").equals("1"), r.str("type").equals("0")));
        routes.put("shoppingcart/shoppingCart", r -> list(r, r.st.cart, 0));
        routes.put("shoppingcart/shoppingCartManagement", Shelf::cart);
        routes.put("read/recordReadHistory", Shelf::record);
        routes.put("score/addScore", Shelf::addScore);
    }

    /** The asker's rows as BookBean (with the row id); sort 0/1 newest/oldest, 2/3 price down/up, 4/5 favourites down/up. */
    static JsonArray list(Req r, List<State.Row> rows, int sort) {
        State.User u = r.user();
        List<State.Row> mine = new ArrayList<>();
        for (int i = rows.size() - 1; i >= 0; i--) {
            if (rows.get(i).userId == u.userId) {
                mine.add(rows.get(i));
            }
        }
        Comparator<State.Row> by = sort < 2 ? Comparator.comparing(x -> x.time)
                : sort < 4 ? Comparator.comparingDouble(x -> r.st.books.get(x.bookId).price)
                : Comparator.comparingInt(x -> Catalogue.favorites(r.st, r.st.books.get(x.bookId)));
        mine.sort(sort % 2 == 0 ? by.reversed() : by);
        JsonArray a = new JsonArray();
        for (State.Row row : mine) {
            JsonObject b = Catalogue.bookJson(r, r.st.books.get(row.bookId));
            b.addProperty("id", String.valueOf(row.id));
            a.add(b);
        }
        return a;
    }

    static State.Row add(State st, List<State.Row> rows, State.User u, String bookId) {
        for (State.Row row : rows) {
            if (row.userId == u.userId && row.bookId.equals(bookId)) {
                return row;
            }
        }
        State.Row row = new State.Row();
        row.id = st.id();
        row.userId = u.userId;
        row.bookId = bookId;
        row.time = State.now();
        rows.add(row);
        return row;
    }

    /** Adds or removes the books of "bookId" (comma-joined) on the asker's list. */
    static Object manage(Req r, List<State.Row> rows, boolean add, boolean remove) {
        State.User u = r.user();
        List<String> ids = r.ids("bookId");
        if (add) {
            Catalogue.ids(r, ids).forEach(b -> add(r.st, rows, u, b.bookId));
        } else if (remove) {
            rows.removeIf(x -> x.userId == u.userId && ids.contains(x.bookId));
        } else {
            throw new Req.Fail("操作类型错误");
        }
        return "";
    }

    static Object cart(Req r) {
        State.User u = r.user();
        if (r.str("type").equals("2")) {
            List<String> ids = r.ids("id"), bookIds = r.ids("bookId");
            r.st.cart.removeIf(x -> x.userId == u.userId && (ids.contains(String.valueOf(x.id)) || ids.isEmpty() && bookIds.contains(x.bookId)));
            return "";
        }
        State.Book b = Catalogue.book(r, r.str("bookId"));
        if (Catalogue.ownType(r.st, u, b.bookId) == 1) {
            throw new Req.Fail("您已购买此书");
        }
        if (Catalogue.has(r.st.cart, u, b)) {
            throw new Req.Fail("已在购物车中");
        }
        add(r.st, r.st.cart, u, b.bookId).price = b.price;
        return "";
    }

    /** Reading progress (percent) and time (hours) of a book the asker reads in full. */
    static Object record(Req r) {
        State.User u = r.user();
        State.ReadLog log = new State.ReadLog();
        log.userId = u.userId;
        log.bookId = Catalogue.book(r, r.str("bookId")).bookId;
        log.progress = Math.max(0, Math.min(100, r.dbl("progress", 0)));
        log.hours = Math.max(0, r.dbl("readTime", 0));
        log.time = State.now();
        r.st.reads.add(log);
        return "";
    }

    /** The latest progress of each book the user read, in reading order (latest first). */
    static Map<String, Double> progress(State st, int userId) {
        Map<String, Double> map = new java.util.LinkedHashMap<>();
        for (int i = st.reads.size() - 1; i >= 0; i--) {
            State.ReadLog log = st.reads.get(i);
            if (log.userId == userId && st.books.containsKey(log.bookId)) {
                map.putIfAbsent(log.bookId, log.progress);
            }
        }
        return map;
    }

    /** {hours read, books read through, words read} from the user's reading records. */
    static double[] totals(State st, int userId) {
        double hours = 0, through = 0, words = 0;
        Map<String, Double> best = new java.util.HashMap<>();
        for (State.ReadLog log : st.reads) {
            if (log.userId == userId && st.books.containsKey(log.bookId)) {
                hours += log.hours;
                best.merge(log.bookId, log.progress, Math::max);
            }
        }
        for (Map.Entry<String, Double> e : best.entrySet()) {
            through += e.getValue() >= 100 ? 1 : 0;
            words += st.books.get(e.getKey()).wordCount * e.getValue() / 100;
        }
        return new double[]{hours, through, Math.round(words)};
    }

    /** The books the user read, latest first, as BookBean with read_progress. */
    static JsonArray readBooks(Req r, int userId) {
        JsonArray a = new JsonArray();
        progress(r.st, userId).forEach((bookId, p) -> {
            JsonObject b = Catalogue.bookJson(r, r.st.books.get(bookId));
            b.addProperty("read_progress", p);
            a.add(b);
        });
        return a;
    }

    /** The readHistory object of the reading totals. */
    static JsonObject history(State st, int userId) {
        double[] t = totals(st, userId);
        return Req.obj("readTime", t[0], "readThrough", (int) t[1], "wordCount", (int) t[2]);
    }

    /** Scores the books of a paid order ("1"); the order is then done ("2"). */
    static Object addScore(Req r) {
        State.User u = r.user();
        State.Order o = Orders.order(r, u);
        if (!o.status.equals("1")) {
            throw new Req.Fail("该订单不可评价");
        }
        JsonElement scores = r.body.get("score");
        if (scores == null || !scores.isJsonArray()) {
            throw new Req.Fail("请评分");
        }
        for (JsonElement e : scores.getAsJsonArray()) {
            JsonObject s = e.getAsJsonObject();
            for (State.Row d : o.details) {
                if (d.bookId.equals(s.get("bookId").getAsString())) {
                    State.Comment c = new State.Comment();
                    c.userId = u.userId;
                    c.bookId = d.bookId;
                    c.orderDetailId = d.id;
                    c.score = Math.max(0, Math.min(5, s.get("score").getAsFloat()));
                    c.time = State.now();
                    r.st.comments.add(c);
                }
            }
        }
        o.status = "2";
        return "";
    }
}
