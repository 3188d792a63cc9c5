package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * description：书城：首页、分类、书籍查询、教育动态、书籍详情（含扫码）、配套资源、评论、分享页
 */
public class Catalogue {

    static void register(Map<String, FarmerServer.Api> routes) {
        routes.put("books/index", Catalogue::index);
        routes.put("books/classify", r -> Req.arr(r.st.seed.menu));
        routes.put("books/books", r -> books(r, r.page(sort(r, filter(r, r.st.books.values())), true)));
        routes.put("books/education", Catalogue::education);
        routes.put("books/educationDetail", Catalogue::educationDetail);
        routes.put("books/bookDetails", r -> Req.arr(detail(r, book(r, r.str("bookId")), null)));
        routes.put("books/qrCode", Catalogue::qrCode);
        routes.put("books/bookRelatedResources", Catalogue::resources);
        routes.put("score/selectScore", r -> comments(r, book(r, r.str("bookId")), true));
    }

    static State.Book book(Req r, String bookId) {
        State.Book b = r.st.books.get(bookId);
        if (b == null) {
            throw new Req.Fail("书籍不存在");
        }
        return b;
    }

    // ---- what a book is to the asker ----

    /** 1 bought, 2 granted by an organisation now, 3 the all-books plan runs; 0 none of these. */
    static int ownType(State st, State.User u, String bookId) {
        if (u == null) {
            return 0;
        }
        for (State.Own o : st.owned) {
            if (o.userId == u.userId && o.bookId.equals(bookId)) {
                return 1;
            }
        }
        long now = System.currentTimeMillis();
        for (State.Batch b : st.batches) {
            if (b.grant && !b.cancelled && b.to.contains(u.userId) && b.bookIds.contains(bookId)
                    && Req.millis(b.startTime, 0) <= now && now <= Req.millis(b.endTime, 0)) {
                return 2;
            }
        }
        return u.allbooksEnd > now ? 3 : 0;
    }

    static double score(State st, State.Book b) {
        double sum = 0;
        int n = 0;
        for (State.Comment c : st.comments) {
            if (c.bookId.equals(b.bookId)) {
                sum += c.score;
                n++;
            }
        }
        return n == 0 ? 0 : Math.round(sum * 10 / n) / 10.0;
    }

    static int sales(State st, State.Book b) {
        int n = 0;
        for (State.Order o : st.orders) {
            if (!o.status.equals("0") && !o.status.equals("4")) {
                for (State.Row d : o.details) {
                    n += d.bookId.equals(b.bookId) ? 1 : 0;
                }
            }
        }
        return n;
    }

    static int favorites(State st, State.Book b) {
        return (int) st.collections.stream().filter(c -> c.bookId.equals(b.bookId)).count();
    }

    /** The book as BookBean; the full file's address only to those who may read it. */
    static JsonObject bookJson(Req r, State.Book b) {
        int own = ownType(r.st, r.userOrNull(), b.bookId);
        return Req.obj("bookId", b.bookId, "bookName", b.bookName, "iconUrl", Files.img(r, b.icon), "author", b.author,
                "contentValidity", b.contentValidity, "eBookFormat", b.eBookFormat,
                "academicProbationUrl", Files.bookUrl(r, b, false), "locationUrl", own > 0 ? Files.bookUrl(r, b, true) : "",
                "price", b.price, "score", score(r.st, b), "owendType", String.valueOf(own), "fullminusType", b.fullminusType,
                "favoriteNum", favorites(r.st, b), "date", b.createTime, "createTime", b.createTime,
                "shareUrl", r.base + "share/book/" + b.bookId);
    }

    static JsonArray books(Req r, Collection<State.Book> list) {
        JsonArray a = new JsonArray();
        list.forEach(b -> a.add(bookJson(r, b)));
        return a;
    }

    static List<State.Book> ids(Req r, Collection<String> ids) {
        List<State.Book> list = new ArrayList<>();
        ids.forEach(id -> list.add(book(r, id)));
        return list;
    }

    // ---- the book city ----

    static Object index(Req r) {
        State.Seed s = r.st.seed;
        List<State.Book> all = new ArrayList<>(r.st.books.values());
        List<State.Book> newest = new ArrayList<>(all);
        newest.sort(Comparator.comparing((State.Book b) -> b.createTime).reversed());
        List<State.Book> rank = new ArrayList<>(all);
        rank.sort(Comparator.comparingInt((State.Book b) -> sales(r.st, b)).thenComparingInt(b -> favorites(r.st, b))
                .thenComparingDouble(b -> score(r.st, b)).reversed());
        JsonArray series = new JsonArray();
        for (State.Series se : s.series) {
            List<State.Book> of = all.stream().filter(b -> se.serialId.equals(b.serialId)).limit(6).toList();
            if (!of.isEmpty()) {
                series.add(Req.obj("parent", Req.obj("id", se.parentId), "serialId", se.serialId,
                        "serialUrl", Files.img(r, se.icon), "books", books(r, of)));
            }
        }
        JsonArray specials = new JsonArray();
        for (State.Special sp : s.specials) {
            specials.add(Req.obj("seqid", sp.seqid, "thematicName", sp.thematicName, "description", sp.description,
                    "specialPic", Files.img(r, sp.icon), "templetimg", Files.img(r, sp.icon)));
        }
        JsonArray ads = new JsonArray();
        for (State.Advert ad : s.adverts) {
            ads.add(Req.obj("adurl", r.base + "share/special/" + ad.special, "imghref", Files.img(r, ad.icon),
                    "adtitle", ad.adtitle, "seqId", ad.seqId));
        }
        JsonArray menus = new JsonArray();
        for (String key : new String[]{"esb", "cub", "inb"}) {
            menus.add(s.menu.getAsJsonArray(key).get(0).getAsJsonObject().getAsJsonArray("classArray").get(0));
        }
        return Req.arr(Req.obj("Advertisement", ads, "reco", books(r, ids(r, s.recommend)),
                "newbook", books(r, newest.subList(0, Math.min(6, newest.size()))), "Series", series,
                "thematic", specials, "education", educationList(r, 0, 3), "Rank", books(r, rank.subList(0, Math.min(10, rank.size()))),
                "SeriesClassif", menus));
    }

    /** The catalogue query of books/books: special, classify, series, name, grant, bookFormat. */
    static List<State.Book> filter(Req r, Collection<State.Book> from) {
        List<State.Book> list = new ArrayList<>();
        for (State.Book b : from) {
            List<String> tags = new ArrayList<>(b.tags);
            tags.add(b.serialId);
            for (State.Series s : r.st.seed.series) {
                if (s.serialId.equals(b.serialId)) {
                    tags.add(s.parentId);
                }
            }
            String name = r.str("name"), grant = r.str("grant"), format = r.str("bookFormat");
            if ((r.str("special").isEmpty() || b.specials.contains(r.str("special")))
                    && tags.containsAll(r.ids("classify")) && tags.containsAll(r.ids("series"))
                    && (name.isEmpty() || b.bookName.contains(name) || b.author.contains(name))
                    && (grant.isEmpty() || grant.equals("0") || grant.equals(b.ip ? "2" : "1"))
                    && (format.isEmpty() || format.equals(b.eBookFormat))) {
                list.add(b);
            }
        }
        return list;
    }

    /** Sort codes: 0 as listed, 1/2 sales down/up, 3/4 price down/up, 5/6 favourites down/up. */
    static List<State.Book> sort(Req r, List<State.Book> list) {
        int code = r.num("sort", 0);
        Comparator<State.Book> by = code <= 2 ? Comparator.comparingInt(b -> sales(r.st, b))
                : code <= 4 ? Comparator.comparingDouble(b -> b.price) : Comparator.comparingInt(b -> favorites(r.st, b));
        if (code > 0) {
            list.sort(code % 2 == 1 ? by.reversed() : by);
        }
        return list;
    }

    static JsonArray educationList(Req r, int from, int length) {
        List<State.Education> list = new ArrayList<>(r.st.seed.education);
        list.sort(Comparator.comparing((State.Education e) -> e.createdtime).reversed());
        JsonArray a = new JsonArray();
        for (State.Education e : list.subList(Math.min(from, list.size()), Math.min(from + length, list.size()))) {
            a.add(Req.obj("id", e.id, "title", e.title, "cover", Files.img(r, e.cover), "author", e.author, "createdtime", e.createdtime));
        }
        return a;
    }

    static Object education(Req r) {
        int length = r.num("length", 10);
        return educationList(r, r.num("page", 0) * length, length);
    }

    static Object educationDetail(Req r) {
        for (State.Education e : r.st.seed.education) {
            if (e.id.equals(r.str("id"))) {
                return Req.obj("id", e.id, "title", e.title, "content", e.content, "cover", Files.img(r, e.cover),
                        "author", e.author, "createdtime", e.createdtime);
            }
        }
        throw new Req.Fail("资讯不存在");
    }

    // ---- a book's page ----

    static Object qrCode(Req r) {
        for (State.QrCode q : r.st.seed.qrcodes) {
            if (q.seqid.equals(r.str("qrcodeId"))) {
                return Req.arr(detail(r, book(r, q.bookId), q));
            }
        }
        throw new Req.Fail("二维码无效");
    }

    /** DetailBookData; a QR code's price holds while the code is unused. */
    static JsonObject detail(Req r, State.Book b, State.QrCode qr) {
        State.User u = r.userOrNull();
        JsonObject d = bookJson(r, b);
        int own = ownType(r.st, u, b.bookId);
        List<State.Book> related = new ArrayList<>();
        for (State.Book o : r.st.books.values()) {
            if (o != b && related.size() < 6 && (o.serialId.equals(b.serialId) || o.tags.stream().anyMatch(b.tags::contains))) {
                related.add(o);
            }
        }
        for (Object[] kv : new Object[][]{{"serialId", b.serialId}, {"press", b.press}, {"isbn", b.isbn},
                {"paperBookUrl", b.paperBookUrl}, {"eBookTPrice", String.valueOf(qr == null ? b.price : b.eBookTPrice)},
                {"publicationTime", b.publicationTime}, {"catalog", b.catalog}, {"scores", comments(r, b, false)},
                {"recommend", books(r, related)}, {"owendType", own},
                {"collectionType", u != null && has(r.st.collections, u, b) ? 1 : 0},
                {"shoppingCartowendType", u != null && has(r.st.cart, u, b) ? 1 : 0},
                {"is_used", qr == null || qr.used ? 1 : 0}}) {
            d.add((String) kv[0], kv[1] instanceof JsonElement ? (JsonElement) kv[1] : Req.GSON.toJsonTree(kv[1]));
        }
        return d;
    }

    static boolean has(List<State.Row> rows, State.User u, State.Book b) {
        return rows.stream().anyMatch(x -> x.userId == u.userId && x.bookId.equals(b.bookId));
    }

    /** CommentBean rows, newest first: a page of them, or the first ten. */
    static JsonArray comments(Req r, State.Book b, boolean paged) {
        List<JsonElement> list = new ArrayList<>();
        for (int i = r.st.comments.size() - 1; i >= 0; i--) {
            State.Comment c = r.st.comments.get(i);
            State.User u = r.st.users.get(c.userId);
            if (c.bookId.equals(b.bookId) && u != null) {
                list.add(Req.obj("userId", String.valueOf(u.userId), "name", u.name.isEmpty() ? u.userName : u.name,
                        "iconUrl", u.icon, "score", c.score, "createdTime", c.time));
            }
        }
        return Req.arr(paged ? r.page(list, false) : list.subList(0, Math.min(10, list.size())));
    }

    /** ResourceBean rows; sort 0/1 most/least opened, 2/3 newest/oldest. */
    static Object resources(Req r) {
        State.Book b = book(r, r.str("bookId"));
        boolean owner = ownType(r.st, r.userOrNull(), b.bookId) > 0;
        List<State.Resource> list = new ArrayList<>();
        for (State.Resource res : r.st.seed.resources) {
            if (res.bookId.equals(b.bookId)) {
                list.add(res);
            }
        }
        int sort = r.num("sort", 0);
        Comparator<State.Resource> by = sort < 2 ? Comparator.comparingInt(x -> x.hits) : Comparator.comparing(x -> x.createTime);
        list.sort(sort % 2 == 0 ? by.reversed() : by);
        JsonArray a = new JsonArray();
        for (State.Resource res : r.page(list, false)) {
            boolean open = res.free || owner;
            a.add(Req.obj("seqid", res.seqid, "resourcename", res.resourcename, "resourcetype", res.resourcetype,
                    "resourceurl", open ? Files.resourceUrl(r, res) : "", "previewed", open ? 1 : 0));
        }
        return a;
    }

    /** The web page a shared book or an advertised special opens. */
    static String sharePage(Req r, String path) {
        String[] p = path.split("/");
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>");
        if (p.length == 2 && p[0].equals("book") && r.st.books.containsKey(p[1])) {
            State.Book b = r.st.books.get(p[1]);
            html.append(Files.esc(b.bookName)).append("</title></head><body><img src=\"").append(Files.img(r, b.icon))
                    .append("\"><h1>").append(Files.esc(b.bookName)).append("</h1><p>").append(Files.esc(b.author))
                    .append("</p><p>").append(Files.esc(b.contentValidity)).append("</p>");
        } else {
            for (State.Special s : r.st.seed.specials) {
                if (p.length == 2 && s.seqid.equals(p[1])) {
                    html.append(Files.esc(s.thematicName)).append("</title></head><body><h1>").append(Files.esc(s.thematicName))
                            .append("</h1><p>").append(Files.esc(s.description)).append("</p><ul>");
                    r.st.books.values().stream().filter(b -> b.specials.contains(s.seqid))
                            .forEach(b -> html.append("<li>").append(Files.esc(b.bookName)).append("</li>"));
                    html.append("</ul>");
                }
            }
        }
        if (!html.toString().contains("<body>")) {
            html.append("未找到</title></head><body><p>未找到</p>");
        }
        return html.append("</body></html>").toString();
    }
}
