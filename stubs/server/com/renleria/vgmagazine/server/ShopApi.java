/*
 * Registers the shop routes and gives Media, for each magazine, a cover image, the full PDF and,
 * where flagged, a two-page trial and a phone edition, plus the promotion and member images. mag
 * throws Fail for an unknown id, and ServiceApi relies on it too. list filters the sorted
 * magazines by UGP type 11, typeId, the free flag and a case-insensitive name match, then pages
 * them. buy prices a magazine as free, member or list price and may subtract a coupon held by the
 * user that is still valid and whose rule range covers the list price. Coins are taken only after
 * every check passes. subscribe charges the item price times 100.
 */
package com.renleria.vgmagazine.server;

import static com.renleria.vgmagazine.server.BackendServer.Auth.NONE;
import static com.renleria.vgmagazine.server.BackendServer.Auth.OPTIONAL;
import static com.renleria.vgmagazine.server.BackendServer.Auth.REQUIRED;
import static com.renleria.vgmagazine.server.BackendServer.Style.CODE;
import static com.renleria.vgmagazine.server.BackendServer.Style.STATUS;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renleria.vgmagazine.server.BackendServer.Call;
import com.renleria.vgmagazine.server.BackendServer.Fail;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the app's backend: the shop. Promotions, magazine types and lists, search,
 * details, buying, the shelf, coupons and member subscriptions.
 */
final class ShopApi {
    static final int PAGE_SIZE = 9;
    private final State st;
    private final Media media;

    ShopApi(BackendServer s) {
        st = s.state;
        media = s.media;
        s.route("init/discountList.json", STATUS, NONE, true, c -> promotions());
        s.route("init/getMagazineTypeList.json", STATUS, NONE, false, c -> st.list("types"));
        s.route("magazineList/getMagazineList.json", STATUS, NONE, true, c -> list(c, false));
        s.route("magazine/ugp_list", STATUS, NONE, true, c -> list(c, true));
        s.route("search/search_recommend_list", STATUS, NONE, false, c -> {
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject m : st.sortedMags()) {
                if (m.getBooleanValue("recommend")) {
                    l.add(st.item(m));
                }
            }
            return l;
        });
        s.route("magazineDetail/getMagazineDetail.json", STATUS, OPTIONAL, true, c -> st.detail(mag(c.num("id")), c.user, media));
        s.route("magazineDetail/getMagazineIsBuy.json", STATUS, REQUIRED, false,
                c -> State.obj("result", c.user.shelf.contains(mag(c.num("id")).getInteger("id"))));
        s.route("sale/saleBook.json", STATUS, REQUIRED, false, this::buy);
        s.route("bookshelf/bookshelfList.json", STATUS, REQUIRED, true, c -> {
            List<JSONObject> l = new ArrayList<>();
            for (int i = c.user.shelf.size() - 1; i >= 0; i--) {
                l.add(st.item(st.mags.get(c.user.shelf.get(i))));
            }
            return l;
        });
        s.route("init/subscription_product_list.json", STATUS, NONE, true, c -> {
            JSONObject p = st.product(c.num("type"));
            if (p == null) {
                throw new Fail("暂无订阅产品");
            }
            return p;
        });
        s.route("sale/subscribe.json", STATUS, REQUIRED, false, this::subscribe);
        s.route("user/subscription_history", CODE, REQUIRED, false, c -> {
            List<JSONObject> h = new ArrayList<>();
            for (JSONObject e : c.user.subHistory) {
                if (e.getIntValue("type") == c.num("type_id")) {
                    h.add(0, e);
                }
            }
            return State.obj("history", h, "product", st.product(c.num("type_id")));
        });
        s.route("couponSecondEdition/allCoupon.json", STATUS, REQUIRED, false, this::myCoupons);
        s.route("couponSecondEdition/addMutipleCoupons.json", STATUS, REQUIRED, false, this::takeCoupons);
        for (JSONObject m : st.mags.values()) {
            String code = m.getString("code");
            media.image("cover/" + code + ".png", code);
            media.pdf("files/" + code + ".pdf", code, "normal", m.getIntValue("pages"));
            if (m.getBooleanValue("trial")) {
                media.pdf("trial/" + code + "-trial.pdf", code, "trial", 2);
            }
            if (m.getBooleanValue("phone")) {
                media.pdf("mobile/" + code + "-phone.pdf", code, "phone", m.getIntValue("pages"));
            }
        }
        for (JSONObject p : st.list("promotions")) {
            media.image("promo/" + p.getString("label") + ".png", p.getString("label"));
        }
        media.image("promo/member-1.png", "UCG member");
        media.image("promo/member-11.png", "UGP member");
    }

    JSONObject mag(int id) {
        JSONObject m = st.mags.get(id);
        if (m == null) {
            throw new Fail("该杂志不存在");
        }
        return m;
    }

    /** The carousel: each promotion's image and its content as the JSON text the client reads. */
    private Object promotions() {
        JSONArray data = new JSONArray();
        for (JSONObject p : st.list("promotions")) {
            String kind = p.getString("kind");
            Object content = kind.equals("coupon") ? p.getJSONArray("coupons") : kind.equals("book") ? p.getString("book") : p.getString("url");
            if (kind.equals("purchase")) {
                JSONObject product = st.product(p.getIntValue("type"));
                for (Object i : product.getJSONArray("items")) {
                    ((JSONObject) i).put("typeId", ((JSONObject) i).remove("type"));
                }
                product.put("level", product.remove("items"));
                content = product;
            }
            String image = State.PIC_HOST + "promo/" + p.getString("label") + ".png";
            data.add(State.obj("iPhone_thumbnail", image, "iPad_thumbnail", image,
                    "content", JSON.toJSONString(State.obj("type", kind, "content", content))));
        }
        return data;
    }

    /** A page of the shop list: all types or one, only free ones, a title search, or the premium (UGP) list. */
    private Object list(Call c, boolean ugp) {
        int type = c.num("typeId", 0);
        String name = c.p.get("name");
        List<JSONObject> all = new ArrayList<>();
        for (JSONObject m : st.sortedMags()) {
            boolean free = m.getIntValue("isCheck") == 0 || m.getIntValue("priceGold") == 0;
            if ((!ugp || m.getIntValue("typeId") == 11) && (type == 0 || m.getIntValue("typeId") == type)
                    && (!c.p.containsKey("isFree") || free)
                    && (name == null || m.getString("name").toLowerCase().contains(name.trim().toLowerCase()))) {
                all.add(st.item(m));
            }
        }
        return c.page(all, c.num("page", 1), c.num("page_size", PAGE_SIZE));
    }

    /**
     * Buys a magazine onto the shelf: free ones cost nothing, members pay the member price, a coupon
     * that fits the price takes its value off, and the rest comes out of the balance.
     */
    private Object buy(Call c) {
        JSONObject m = mag(c.num("bookId"));
        State.User u = c.user;
        int id = m.getIntValue("id");
        if (u.shelf.contains(id)) {
            return Call.message("已在书架中");
        }
        Integer member = st.memberPrice(m, u);
        int price = m.getIntValue("isCheck") == 0 || m.getIntValue("priceGold") == 0 ? 0
                : member != null ? member : m.getIntValue("priceGold");
        JSONObject coupon = null;
        if (c.p.containsKey("couponId") && price > 0) {
            for (JSONObject o : st.coupons) {
                if (o.getIntValue("id") == c.num("couponId") && o.getIntValue("user") == u.id) {
                    coupon = o;
                }
            }
            if (coupon == null || !st.couponState(coupon).equals("valid")) {
                throw new Fail("优惠券不可用");
            }
            JSONObject rule = st.couponRules.get(coupon.getInteger("rule"));
            int list = m.getIntValue("priceGold");
            if (list < rule.getIntValue("minPrice") || list > rule.getIntValue("maxPrice")) {
                throw new Fail("该优惠券不适用于此书刊");
            }
            price = Math.max(0, price - rule.getIntValue("price"));
        }
        if (price > u.gold) {
            throw new Fail("金币不足，请先充值");
        }
        u.gold -= price;
        if (coupon != null) {
            coupon.put("used", true);
        }
        u.shelf.add(id);
        return Call.message("购买成功");
    }

    /** Buys months of a membership for coins; it runs on from the end of a running one. */
    private Object subscribe(Call c) {
        int type = c.num("typeId"), months = c.num("duration");
        JSONObject item = st.productItem(type, months);
        if (item == null) {
            throw new Fail("订阅产品不存在");
        }
        int cost = item.getIntValue("price") * 100;
        if (cost > c.user.gold) {
            throw new Fail("金币不足，请先充值");
        }
        c.user.gold -= cost;
        st.extendMembership(c.user, type, months);
        return Call.message("订阅成功");
    }

    private Object myCoupons(Call c) {
        JSONArray valid = new JSONArray(), used = new JSONArray(), expired = new JSONArray();
        for (JSONObject k : st.coupons) {
            if (k.getIntValue("user") == c.user.id) {
                String state = st.couponState(k);
                (state.equals("valid") ? valid : state.equals("used") ? used : expired).add(st.couponJson(k));
            }
        }
        return State.obj("status", 0, "totalCount", valid.size() + used.size() + expired.size(), "valid", valid,
                "used", used, "expired", expired);
    }

    /** Hands out the coupons of the rules named: new ones are valid, held ones "used", ended ones expired. */
    private Object takeCoupons(Call c) {
        JSONArray valid = new JSONArray(), used = new JSONArray(), expired = new JSONArray();
        for (String s : c.str("couponIds").split(",")) {
            JSONObject rule = st.couponRules.get(Integer.valueOf(s.trim()));
            boolean held = false;
            for (JSONObject k : st.coupons) {
                held |= k.getIntValue("user") == c.user.id && k.getIntValue("rule") == Integer.parseInt(s.trim());
            }
            if (rule == null) {
                continue;
            } else if (held) {
                used.add(s.trim());
            } else if (java.time.LocalDate.parse(rule.getString("deadline")).isBefore(java.time.LocalDate.now())) {
                expired.add(s.trim());
            } else {
                valid.add(st.couponJson(st.addCoupon(c.user, rule.getIntValue("id"))));
            }
        }
        return State.obj("valid", valid, "used", used, "expired", expired);
    }
}
