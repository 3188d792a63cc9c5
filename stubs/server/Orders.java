package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * description：订单与虚拟币：下单（书籍、充值、全部书籍包、扫码书）、余额支付、订单查询与状态、兑换比例、
 * 收支与积分记录、价格表，以及满减券和卡密兑换。支付宝与微信支付是外部计费服务：经它们支付的订单保持未支付
 */
public class Orders {

    static final long DAY = 24L * 3600 * 1000;

    static void register(Map<String, FarmerServer.Api> routes) {
        routes.put("order/addOrder", Orders::addOrder);
        routes.put("order/checkoutPayment", Orders::checkout);
        routes.put("order/updateOrderStatus", Orders::updateStatus);
        routes.put("order/queryOrders", Orders::queryOrders);
        routes.put("order/orderPayStatus", r -> {
            State.Order o = order(r, r.user());
            return Req.arr(Req.obj("orderId", o.orderId, "orderStatus", o.status));
        });
        routes.put("user/selectCoinrate", r -> Req.arr(Req.GSON.toJsonTree(r.st.seed.rates)));
        routes.put("user/selectVirtualCurrencyRecord", r -> records(r, r.st.coinRecords, "money"));
        routes.put("user/selectScoreRecord", r -> records(r, r.st.scoreRecords, "score"));
        routes.put("books/seriesPrice", Orders::prices);
        routes.put("cardCouponsInfo/fullCouponActivities", Orders::activities);
        routes.put("cardCouponsInfo/receiveFullCouponActivities", Orders::receive);
        routes.put("cardCouponsInfo/getUserFullminusCard", Orders::myCards);
        routes.put("cardCouponsInfo/selectFullCouponBooks", r -> Catalogue.books(r, r.page(Catalogue.sort(r, couponBooks(r)), false)));
        routes.put("cardCouponsInfo/selectReadCouponsOwenBooks", Orders::cardBooks);
        routes.put("cardCouponsInfo/verifyCart", Orders::verifyCard);
    }

    static double money(double v) {
        return Math.round(v * 100) / 100.0;
    }

    static State.Order order(Req r, State.User u) {
        for (State.Order o : r.st.orders) {
            if (o.orderId.equals(r.str("orderId")) && o.userId == u.userId) {
                return o;
            }
        }
        throw new Req.Fail("订单不存在");
    }

    static State.Pack pack(List<State.Pack> packs, int id) {
        for (State.Pack p : packs) {
            if (p.id == id) {
                return p;
            }
        }
        throw new Req.Fail("请选择金额");
    }

    /** The series an asker names by its serialId. */
    static State.Series series(Req r) {
        for (State.Series s : r.st.seed.series) {
            if (s.serialId.equals(r.str("serialId"))) {
                return s;
            }
        }
        throw new Req.Fail("系列不存在");
    }

    /** type 0 books, 1 a series, 3 coin recharge, 4 the all-books plan, 5 a QR code's book; payType 0 coins, 2 Alipay, 3 WeChat Pay. */
    static Object addOrder(Req r) {
        State.User u = r.user();
        int type = r.num("type", -1), payType = r.num("payType", -1);
        if (payType != 0 && payType != 2 && payType != 3) {
            throw new Req.Fail("支付方式错误");
        }
        State.Order o = new State.Order();
        o.orderId = State.today().replace("-", "") + r.st.id();
        o.userId = u.userId;
        o.type = type;
        o.payType = payType;
        o.status = "0";
        o.date = State.now();
        List<State.Claim> used = new ArrayList<>();
        if (type == 0 || type == 5) {
            books(r, u, o, used);
        } else if (type == 1 || type == 3 || type == 4) {
            if (type != 4 && payType == 0) {
                throw new Req.Fail("请选择支付宝或微信支付");
            }
            // A series order names its pack by the amount chosen on the series page.
            State.Pack p = type == 1 ? seriesPack(r) : pack(type == 3 ? r.st.seed.rechargePacks : r.st.seed.planPacks, r.num("id", 0));
            o.serialId = type == 1 ? r.str("serialId") : "";
            o.packId = p.id;
            o.total = p.virtualcoinSum + p.presenterSum;
            o.finalMoney = type == 4 ? p.virtualcoinSum : p.domesticPrice;
            o.rechargeMoney = p.domesticPrice;
        } else {
            throw new Req.Fail("订单类型错误");
        }
        if (payType == 0) {
            pay(r, u, o, used);
        } else {
            if (type == 0 || type == 1 || type == 5) {
                o.rechargeMoney = money(r.dbl("rechargeMoney", o.finalMoney));
            }
            bill(r, o);
        }
        State.Order old = checkedOut(r, u, o);
        if (old != null) {
            o.orderId = old.orderId;
            r.st.orders.set(r.st.orders.indexOf(old), o);
        } else {
            r.st.orders.add(o);
        }
        JsonElement str = payType == 3 ? JsonParser.parseString(o.orderStr) : Req.GSON.toJsonTree(o.orderStr);
        return Req.obj("orderId", o.orderId, "orderStr", str);
    }

    /** The unpaid order the asker checked out, when the new order is of its books: the new one takes its place. */
    static State.Order checkedOut(Req r, State.User u, State.Order o) {
        for (State.Order old : r.st.orders) {
            if (old.orderId.equals(u.checkedOut) && old.status.equals("0") && !o.details.isEmpty()
                    && books(old).equals(books(o))) {
                return old;
            }
        }
        return null;
    }

    static Set<String> books(State.Order o) {
        Set<String> ids = new HashSet<>();
        o.details.forEach(d -> ids.add(d.bookId));
        return ids;
    }

    /** The books' prices, less the chosen full-minus cards and the points the asker spends. */
    static void books(Req r, State.User u, State.Order o, List<State.Claim> used) {
        List<String> ids = r.ids("booksId");
        State.QrCode qr = null;
        if (o.type == 5) {
            for (State.QrCode q : r.st.seed.qrcodes) {
                qr = q.seqid.equals(r.str("qrcodeId")) && !q.used ? q : qr;
            }
            if (qr == null || !ids.equals(List.of(qr.bookId))) {
                throw new Req.Fail("二维码无效或已使用");
            }
            o.qrcodeId = qr.seqid;
        }
        if (ids.isEmpty()) {
            throw new Req.Fail("请选择书籍");
        }
        for (State.Book b : Catalogue.ids(r, ids)) {
            if (Catalogue.ownType(r.st, u, b.bookId) == 1) {
                throw new Req.Fail("您已购买《" + b.bookName + "》");
            }
            State.Row d = new State.Row();
            d.id = r.st.id();
            d.bookId = b.bookId;
            d.price = qr != null ? b.eBookTPrice : b.price;
            o.details.add(d);
            o.total += d.price;
        }
        double after = o.total;
        Set<Integer> kinds = new HashSet<>();
        long now = System.currentTimeMillis();
        for (String cardId : r.ids("fullMinusCost")) {
            State.Claim c = claim(r, u, cardId);
            State.Coupon a = coupon(r, c.couponId);
            double sum = 0;
            for (State.Row d : o.details) {
                sum += r.st.books.get(d.bookId).fullminusType == a.fullminusType ? d.price : 0;
            }
            if (!kinds.add(a.fullminusType) || sum < a.fullMoney || now > Req.millis(a.endtime, Long.MAX_VALUE)) {
                throw new Req.Fail("满减券不可用");
            }
            after -= a.minusMoney;
            used.add(c);
        }
        after = Math.max(0, after);
        int score = r.num("score", 0), rate = r.st.seed.rates.integralrate;
        if (score < 0 || score > u.score || (score > 0 && (rate <= 0 || score % rate != 0
                || score / rate > Math.floor(r.st.seed.rates.integralpercent * after / 100)))) {
            throw new Req.Fail("积分抵扣有误");
        }
        o.score = score;
        o.cards = r.str("fullMinusCost");
        o.total = money(o.total);
        o.finalMoney = money(Math.max(0, after - (score > 0 ? score / rate : 0)));
    }

    /** Pays from the coin balance: the only way an order becomes paid here. */
    static void pay(Req r, State.User u, State.Order o, List<State.Claim> used) {
        if (u.virtualCurrency + 1e-9 < o.finalMoney) {
            throw new Req.Fail("余额不足");
        }
        u.virtualCurrency = money(u.virtualCurrency - o.finalMoney);
        u.score -= o.score;
        record(r.st.coinRecords, u, 0, o.finalMoney, o.type == 4 ? "全部书籍" : "购书");
        if (o.score > 0) {
            record(r.st.scoreRecords, u, 0, o.score, "购书抵扣");
        }
        used.forEach(c -> c.used = true);
        if (o.type == 4) {
            u.allbooksEnd = Math.max(u.allbooksEnd, System.currentTimeMillis()) + pack(r.st.seed.planPacks, o.packId).days * DAY;
            o.status = "2";
            return;
        }
        for (State.Row d : o.details) {
            own(r.st, u, d.bookId, "order");
        }
        for (State.QrCode q : r.st.seed.qrcodes) {
            q.used |= q.seqid.equals(o.qrcodeId);
        }
        o.status = "1";
    }

    /** The user owns the book from now; organisations may grant it for a year. */
    static void own(State st, State.User u, String bookId, String source) {
        State.Own own = new State.Own();
        own.ownId = st.id();
        own.userId = u.userId;
        own.bookId = bookId;
        own.source = source;
        own.startTime = State.now();
        own.endTime = State.format(System.currentTimeMillis() + 365 * DAY);
        st.owned.add(own);
        Shelf.add(st, st.shelf, u, bookId);
        st.cart.removeIf(x -> x.userId == u.userId && x.bookId.equals(bookId));
    }

    /** The order as the billing service takes it; the order stays unpaid. */
    static void bill(Req r, State.Order o) {
        String amount = String.format("%.2f", o.rechargeMoney);
        if (o.payType == 2) {
            // Unlike the string that Alipay's app payment expects, this one has no signature, and
            // its amount and subject sit directly in the query rather than inside a biz_content
            // JSON.
            o.orderStr = "app_id=farmer&method=alipay.trade.app.pay&out_trade_no=" + o.orderId + "&total_amount=" + amount + "&subject=order" + o.type;
            return;
        }
        String nonce = Long.toHexString(Accounts.RANDOM.nextLong());
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        String text = "appid=farmer&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=farmer&prepayid=wx" + o.orderId + "&timestamp=" + time + "&total=" + amount;
        try {
            // Unlike WeChat Pay's signature, this MD5 is taken over the plain field string without
            // appending a merchant key, and it also covers a total field that the returned object
            // does not carry.
            String sign = String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes())));
            o.orderStr = Req.obj("appid", "farmer", "partnerid", "farmer", "prepayid", "wx" + o.orderId, "package", "Sign=WXPay",
                    "noncestr", nonce, "timestamp", time, "sign", sign).toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static void record(List<State.Record> list, State.User u, int type, double amount, String source) {
        State.Record rec = new State.Record();
        rec.userId = u.userId;
        rec.type = type;
        rec.amount = amount;
        rec.source = source;
        rec.time = State.now();
        list.add(rec);
    }

    /** An unpaid order checked before it is paid again. */
    static Object checkout(Req r) {
        State.User u = r.user();
        State.Order o = order(r, u);
        if (!o.status.equals("0") || o.details.isEmpty()) {
            throw new Req.Fail("该订单不可支付");
        }
        for (State.Row d : o.details) {
            if (Catalogue.ownType(r.st, u, d.bookId) == 1) {
                throw new Req.Fail("您已购买该订单中的书籍");
            }
        }
        u.checkedOut = o.orderId;
        return Req.arr(Req.obj("orderId", o.orderId, "orderStatus", o.status, "finalTotalMoney", String.valueOf(o.finalMoney)));
    }

    /** 4 cancels an unpaid order; 5 deletes one that is not waiting for payment. */
    static Object updateStatus(Req r) {
        State.Order o = order(r, r.user());
        String to = r.str("orderStatus");
        if (to.equals("4") && o.status.equals("0") || to.equals("5") && !o.status.equals("0") && !o.status.equals("5")) {
            o.status = to;
            return "";
        }
        throw new Req.Fail("订单状态不可修改");
    }

    /** orderStatus 6 all, or one status; orderType "0" book orders, else recharges and plans. */
    static Object queryOrders(Req r) {
        State.User u = r.user();
        String status = r.str("orderStatus");
        boolean books = r.str("orderType").isEmpty() || r.str("orderType").equals("0");
        List<State.Order> list = new ArrayList<>();
        for (int i = r.st.orders.size() - 1; i >= 0; i--) {
            State.Order o = r.st.orders.get(i);
            if (o.userId == u.userId && books == (o.type == 0 || o.type == 5) && !o.status.equals("5")
                    && (status.equals("6") || status.equals(o.status))) {
                list.add(o);
            }
        }
        JsonArray a = new JsonArray();
        for (State.Order o : r.page(list, false)) {
            JsonArray bs = new JsonArray();
            for (State.Row d : o.details) {
                JsonObject b = Catalogue.bookJson(r, r.st.books.get(d.bookId));
                b.addProperty("price", d.price);
                b.addProperty("orderDetailId", d.id);
                r.st.comments.stream().filter(c -> c.orderDetailId == d.id).forEach(c -> b.addProperty("userScore", c.score));
                bs.add(b);
            }
            a.add(Req.obj("orderId", o.orderId, "orderStatus", o.status, "finalTotalMoney", String.valueOf(o.finalMoney),
                    "date", o.date, "books", bs));
        }
        return a;
    }

    static Object records(Req r, List<State.Record> all, String key) {
        State.User u = r.user();
        List<JsonElement> list = new ArrayList<>();
        for (int i = all.size() - 1; i >= 0; i--) {
            State.Record rec = all.get(i);
            if (rec.userId == u.userId) {
                list.add(key.equals("money") ? Req.obj("type", rec.type, "money", String.valueOf(money(rec.amount)), "time", rec.time)
                        : Req.obj("type", rec.type, "score", (int) rec.amount, "soure", rec.source, "time", rec.time));
            }
        }
        return Req.arr(r.page(list, false));
    }

    /** The series' pack at the order's amount. */
    static State.Pack seriesPack(Req r) {
        for (State.Pack p : series(r).packs) {
            if (p.domesticPrice == r.dbl("finalTotalMoney", -1)) {
                return p;
            }
        }
        throw new Req.Fail("请选择金额");
    }

    /** The price list: plan packs (type 4), a series' packs (type 1 naming it), or the recharge packs covering "price" coins. */
    static Object prices(Req r) {
        boolean plan = r.str("type").equals("4") || r.str("type").equals("1") && !r.str("serialId").isEmpty();
        double need = r.dbl("price", 0);
        JsonArray a = new JsonArray();
        for (State.Pack p : plan ? (r.str("type").equals("4") ? r.st.seed.planPacks : series(r).packs) : r.st.seed.rechargePacks) {
            if (plan || p.virtualcoinSum + p.presenterSum >= need) {
                a.add(Req.obj("id", p.id, "presenterSum", plan ? p.days : p.presenterSum, "virtualcoinSum", p.virtualcoinSum,
                        "domesticPrice", p.domesticPrice));
            }
        }
        return Req.arr(Req.obj("alipay", a));
    }

    // ---- full-minus coupons and sold cards ----

    static State.Coupon coupon(Req r, String seqid) {
        for (State.Coupon a : r.st.seed.coupons) {
            if (a.seqid.equals(seqid)) {
                return a;
            }
        }
        throw new Req.Fail("活动不存在");
    }

    static State.Claim claim(Req r, State.User u, String cardId) {
        for (State.Claim c : r.st.claims) {
            if (String.valueOf(c.cardId).equals(cardId) && c.userId == u.userId && !c.used) {
                return c;
            }
        }
        throw new Req.Fail("满减券不可用");
    }

    static JsonObject cardJson(State.Coupon a, String seqid, int received, int status) {
        return Req.obj("seqid", seqid, "minusMoney", a.minusMoney, "starttime", a.starttime, "endtime", a.endtime,
                "fullMoney", a.fullMoney, "fullminusType", a.fullminusType, "memo", a.memo, "receiveNum", received,
                "totalNum", a.totalNum, "status", status);
    }

    /** Each activity with its claims; status 0 not claimed, 1 claimed, 2 used by the asker. */
    static Object activities(Req r) {
        State.User u = r.userOrNull();
        JsonArray a = new JsonArray();
        for (State.Coupon c : r.st.seed.coupons) {
            int received = 0, status = 0;
            for (State.Claim cl : r.st.claims) {
                if (cl.couponId.equals(c.seqid)) {
                    received++;
                    status = u != null && cl.userId == u.userId ? (cl.used ? 2 : 1) : status;
                }
            }
            a.add(cardJson(c, c.seqid, received, status));
        }
        return a;
    }

    static Object receive(Req r) {
        State.User u = r.user();
        State.Coupon a = coupon(r, r.str("seqId"));
        long now = System.currentTimeMillis();
        long claimed = r.st.claims.stream().filter(c -> c.couponId.equals(a.seqid)).count();
        if (r.st.claims.stream().anyMatch(c -> c.couponId.equals(a.seqid) && c.userId == u.userId)) {
            throw new Req.Fail("您已领取");
        }
        if (claimed >= a.totalNum || now < Req.millis(a.starttime, 0) || now > Req.millis(a.endtime, Long.MAX_VALUE)) {
            throw new Req.Fail("活动已结束");
        }
        State.Claim c = new State.Claim();
        c.cardId = r.st.id();
        c.userId = u.userId;
        c.couponId = a.seqid;
        c.time = State.now();
        r.st.claims.add(c);
        return String.valueOf(c.cardId);
    }

    /** The asker's unused cards; seqid is the card's own id, the one an order names. */
    static Object myCards(Req r) {
        State.User u = r.user();
        JsonArray a = new JsonArray();
        for (State.Claim c : r.st.claims) {
            State.Coupon cp = coupon(r, c.couponId);
            if (c.userId == u.userId && !c.used && System.currentTimeMillis() <= Req.millis(cp.endtime, Long.MAX_VALUE)) {
                a.add(cardJson(cp, String.valueOf(c.cardId), 0, 1));
            }
        }
        return a;
    }

    /** The books an activity's cards apply to: seqId is the activity's fullminusType. */
    static List<State.Book> couponBooks(Req r) {
        List<State.Book> list = new ArrayList<>();
        for (State.Book b : r.st.books.values()) {
            if (String.valueOf(b.fullminusType).equals(r.str("seqId"))) {
                list.add(b);
            }
        }
        return list;
    }

    /** The books the asker owns through redeemed cards. */
    static Object cardBooks(Req r) {
        State.User u = r.user();
        List<State.Book> list = new ArrayList<>();
        for (State.Own o : r.st.owned) {
            if (o.userId == u.userId && o.source.equals("card")) {
                list.add(r.st.books.get(o.bookId));
            }
        }
        return Catalogue.books(r, r.page(list, false));
    }

    /** Redeems a sold card once: type 0 plan days, 1 coins, 2 books. */
    static Object verifyCard(Req r) {
        State.User u = r.user();
        State.Card c = r.st.cards.get(r.need("cardNum", "卡号"));
        if (c == null || c.type != r.num("type", -1)) {
            throw new Req.Fail("卡号无效");
        }
        if (c.usedBy != 0) {
            throw new Req.Fail("该卡已使用");
        }
        c.usedBy = u.userId;
        if (c.type == 1) {
            u.virtualCurrency = money(u.virtualCurrency + c.coins);
            record(r.st.coinRecords, u, 1, c.coins, "充值卡");
        } else if (c.type == 0) {
            u.allbooksEnd = Math.max(u.allbooksEnd, System.currentTimeMillis()) + c.days * DAY;
        } else {
            for (String bookId : c.bookIds) {
                if (Catalogue.ownType(r.st, u, bookId) != 1) {
                    own(r.st, u, bookId, "card");
                }
            }
        }
        return "";
    }
}
