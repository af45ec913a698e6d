/*
 * Registers comment, video, message, version, order, payment and exchange-code routes on the
 * BackendServer in its constructor. The same constructor registers video thumbnails and pages,
 * promotion pages, the FAQ and privacy pages and the update package with Media. Handlers read and
 * change the shared State, and comment and message lists are sorted newest first by their time
 * strings before paging. pay credits coins only when the payment JSON, unwrapped from "result"
 * when needed, names that unpaid order with TRADE_SUCCESS. Exchange codes are matched trimmed and
 * upper-cased and refused when used or past their date. Redeeming one shelves the magazine or
 * extends the membership, then marks the code used.
 */
package com.renleria.vgmagazine.server;

import static com.renleria.vgmagazine.server.BackendServer.Auth.NONE;
import static com.renleria.vgmagazine.server.BackendServer.Auth.REQUIRED;
import static com.renleria.vgmagazine.server.BackendServer.Style.CODE;
import static com.renleria.vgmagazine.server.BackendServer.Style.STATUS;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renleria.vgmagazine.server.BackendServer.Call;
import com.renleria.vgmagazine.server.BackendServer.Fail;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Stands in for the app's backend: comments, videos, messages, the version, coin top-ups
 * (products, orders, payment check) and exchange codes.
 */
final class ServiceApi {
    static final int COMMENT_PAGE = 5, MESSAGE_PAGE = 5;
    private final State st;
    private final ShopApi shop;
    private final Media media;

    ServiceApi(BackendServer s, ShopApi shop) {
        st = s.state;
        this.shop = shop;
        media = s.media;
        s.route("comment/commentList.json", STATUS, NONE, false, c -> c.page(comments(c.num("magazineId")), c.num("index", 1), COMMENT_PAGE));
        s.route("comment/saveComment.json", STATUS, REQUIRED, false, this::saveComment);
        s.route("comment/commentCount.json", STATUS, NONE, false,
                c -> Call.message(String.valueOf(comments(c.num("magazineId")).size())));
        s.route("magazineDetail/getDetailVideo.json", STATUS, NONE, false, c -> {
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject v : st.list("videos")) {
                if (v.getIntValue("magazineId") == c.num("magazineId")) {
                    l.add(State.obj("title", v.getString("title"), "url", State.APP_HOST + "video/" + v.getString("label") + ".html",
                            "thumbnail", State.PIC_HOST + "video/" + v.getString("label") + ".png"));
                }
            }
            return l;
        });
        s.route("message/getMyMessageList.json", STATUS, REQUIRED, false, c -> c.page(messages(c.user), c.num("page", 1), MESSAGE_PAGE));
        s.route("message/isNewMessage.json", STATUS, REQUIRED, false, c -> {
            int unread = 0;
            for (JSONObject m : messages(c.user)) {
                unread += m.getBooleanValue("isRead") ? 0 : 1;
            }
            return State.obj("count", unread);
        });
        s.route("message/isRead.json", STATUS, REQUIRED, false, c -> {
            for (JSONObject m : st.messages) {
                c.user.readMessages.add(m.getInteger("id"));
            }
            return Call.message("已读");
        });
        s.route("version/version.json", STATUS, NONE, false, c -> {
            JSONObject v = (JSONObject) st.seed.getJSONObject("version").clone();
            v.put("downloadUrl", State.APP_HOST + v.remove("file"));
            return v;
        });
        s.route("init/getStoreProduct.json", STATUS, NONE, false, c -> State.obj("product", st.list("storeProducts")));
        s.route("order/createOrder.json", STATUS, REQUIRED, false, this::createOrder);
        s.route("clientPaySuss/payInfo.json", STATUS, REQUIRED, false, this::pay);
        s.route("user/exchange_history", CODE, REQUIRED, false, c -> {
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject e : st.exchangeCodes.values()) {
                if (e.getIntValue("usedBy") == c.user.id) {
                    l.add(exchange(e));
                }
            }
            l.sort(Comparator.comparing((JSONObject e) -> e.getString("exchange_date")).reversed());
            return c.page(l, c.num("page", 1), c.num("page_size", 18));
        });
        s.route("user/exchange_query", CODE, REQUIRED, false, c -> exchange(code(c)));
        s.route("user/exchange", CODE, REQUIRED, false, this::redeem);
        for (JSONObject v : st.list("videos")) {
            media.image("video/" + v.getString("label") + ".png", v.getString("label"));
            media.put("video/" + v.getString("label") + ".html", page(v.getString("label")));
        }
        for (JSONObject p : st.list("promotions")) {
            if (p.containsKey("url")) {
                media.put(p.getString("url").substring(State.APP_HOST.length()), page(p.getString("label")));
            }
        }
        // the web pages of the settings tab: the FAQ (a page under the API's path) and the privacy policy
        media.put(BackendServer.API.substring(1) + "faq/faqForAndroid.jhtml", page("常见问题与更新日志"));
        media.put("privacy.html", page("隐私政策与用户协议"));
        // the update package: a small file naming the version
        media.put(st.seed.getJSONObject("version").getString("file"), st.seed.getJSONObject("version").toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] page(String title) {
        return ("<html><body><h1>" + title + "</h1></body></html>").getBytes(StandardCharsets.UTF_8);
    }

    /** A magazine's comments, newest first, as the client reads them (CommentListItemBean). */
    private List<JSONObject> comments(int magazineId) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject c : st.comments) {
            if (c.getIntValue("magazineId") == magazineId) {
                State.User u = st.users.get(c.getInteger("user"));
                l.add(State.obj("nickName", u.name, "userThumbnail", State.PIC_HOST + u.avatar, "time", c.getString("time"),
                        "content", c.getString("content"), "magazinePage", c.getInteger("magazinePage")));
            }
        }
        l.sort(Comparator.comparing((JSONObject o) -> o.getString("time")).reversed());
        return l;
    }

    private Object saveComment(Call c) {
        JSONObject m = shop.mag(c.num("magazineId"));
        String text = c.str("content").trim();
        if (text.isEmpty()) {
            throw new Fail("评论内容不能为空");
        }
        st.comments.add(State.obj("magazineId", m.getInteger("id"), "user", c.user.id, "magazinePage", c.num("magazinePage", 0),
                "time", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")), "content", text));
        return Call.message("评论成功");
    }

    /** The system messages, newest first, each with the user's read flag (SysMessageBean). */
    private List<JSONObject> messages(State.User u) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject m : st.messages) {
            JSONObject o = (JSONObject) m.clone();
            o.put("isRead", u.readMessages.contains(m.getInteger("id")));
            l.add(o);
        }
        l.sort(Comparator.comparing((JSONObject o) -> o.getString("publishTime")).reversed());
        return l;
    }

    private Object createOrder(Call c) {
        JSONObject product = null;
        for (JSONObject p : st.list("storeProducts")) {
            if (p.getIntValue("id") == c.num("productId")) {
                product = p;
            }
        }
        if (product == null) {
            throw new Fail("商品不存在");
        }
        String id = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + String.format("%04d", st.nextOrder++);
        st.orders.put(id, State.obj("orderId", id, "userId", c.user.id, "productId", product.getInteger("id"),
                "goldNum", product.getInteger("goldNum"), "price", product.getString("price"), "paid", false));
        return State.obj("orderId", id, "orderInfo", "out_trade_no=" + id + "&total_amount=" + product.getString("price") + "&subject=金币充值");
    }

    /** Credits an order's coins once the payment result names that unpaid order and a finished trade. */
    private Object pay(Call c) {
        JSONObject order = st.orders.get(c.str("orderId"));
        if (order == null || order.getIntValue("userId") != c.user.id) {
            throw new Fail("订单不存在");
        }
        if (order.getBooleanValue("paid")) {
            throw new Fail("订单已支付");
        }
        JSONObject r = json(c.p.get("payResult"));
        if (r != null && !r.containsKey("out_trade_no") && r.containsKey("result")) {
            r = json(r.getString("result"));
        }
        if (r == null || !order.getString("orderId").equals(r.getString("out_trade_no"))
                || !"TRADE_SUCCESS".equals(r.getString("trade_status"))) {
            throw new Fail("支付未完成");
        }
        order.put("paid", true);
        c.user.gold += order.getIntValue("goldNum");
        return Call.message("充值成功");
    }

    private static JSONObject json(String text) {
        try {
            return JSON.parseObject(text);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The exchange code the call names, if it can still be used. */
    private JSONObject code(Call c) {
        JSONObject e = st.exchangeCodes.get(c.str("exchange_code").trim().toUpperCase());
        if (e == null) {
            throw new Fail("兑换码不存在");
        }
        if (e.containsKey("usedBy")) {
            throw new Fail("兑换码已被使用");
        }
        if (LocalDate.parse(e.getString("expires")).isBefore(LocalDate.now())) {
            throw new Fail("兑换码已过期");
        }
        return e;
    }

    /** An exchange code as the client reads it (ExchangeBean): type 1 a magazine, type 2 months of a membership. */
    private JSONObject exchange(JSONObject e) {
        JSONObject o = State.obj("exchange_type", e.getInteger("type"), "exchange_code", e.getString("code"),
                "exchange_date", e.containsKey("usedAt") ? e.getString("usedAt") : "");
        if (e.getIntValue("type") == 1) {
            o.put("exchange_book", st.detail(shop.mag(e.getIntValue("book")), null, media));
        } else {
            JSONObject item = st.productItem(e.getIntValue("productType"), e.getIntValue("duration"));
            item.put("title", st.subscription(e.getIntValue("productType")).getString("title") + item.getString("title"));
            item.put("expiration_date", e.getString("expires"));
            o.put("exchange_product", item);
        }
        return o;
    }

    private Object redeem(Call c) {
        JSONObject e = code(c);
        if (e.getIntValue("type") == 1) {
            if (c.user.shelf.contains(e.getInteger("book"))) {
                throw new Fail("书架中已有该杂志");
            }
            c.user.shelf.add(e.getInteger("book"));
        } else {
            st.extendMembership(c.user, e.getIntValue("productType"), e.getIntValue("duration"));
        }
        e.put("usedBy", c.user.id);
        e.put("usedAt", LocalDate.now().toString());
        return Call.message("兑换成功");
    }
}
