package com.renleria.vgmagazine.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

/**
 * Stands in for the app's backend: its data in memory (accounts, tokens, codes, magazines, shelves,
 * coupons, memberships, comments, messages, exchange codes, orders), seeded from seed.json.
 */
final class State {
    static final String PIC_HOST = "http://img01.backend.example/";
    static final String FILE_HOST = "http://img01.magcdn.example/";
    static final String APP_HOST = "http://app.backend.example/";
    static final long ACCESS_TTL = 2 * 3600_000L, REFRESH_TTL = 30 * 24 * 3600_000L;
    static final int MAX_DEVICES = 5;

    /** An account and everything the server keeps for it. */
    static final class User {
        int id, gold, gender, registType = 1;
        String name, mobile = "", email = "", password, area = "", avatar, tKey, created;
        final List<Integer> shelf = new ArrayList<>();
        final Map<Integer, LocalDate> memberUntil = new HashMap<>();
        final List<JSONObject> subHistory = new ArrayList<>();
        final Set<Integer> readMessages = new HashSet<>();

        /** The user object the client stores (UserDetailBean_V2). */
        JSONObject json() {
            return obj("id", id, "name", name, "mobile", mobile, "email", email, "gender", gender, "area", area,
                    "avatarUrl", avatar, "gold", gold, "registType", registType, "status", 1, "timeStr", created,
                    "isPerfect", password != null, "syn", false, "tourist", false);
        }

        boolean member(int type) {
            LocalDate until = memberUntil.get(type);
            return until != null && !until.isBefore(LocalDate.now());
        }
    }

    /** One login: its access and refresh token. */
    static final class Session {
        int userId;
        String access, refresh;
        long accessUntil, refreshUntil;
        boolean kicked;
    }

    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<String, Session> byAccess = new HashMap<>(), byRefresh = new HashMap<>();
    final List<Session> sessions = new ArrayList<>();
    final Map<String, String> codes = new HashMap<>();
    final Set<String> verified = new HashSet<>();
    final Set<Integer> passChecked = new HashSet<>();
    final Map<Integer, JSONObject> mags = new LinkedHashMap<>(), couponRules = new HashMap<>();
    final Map<Integer, String> typeNames = new LinkedHashMap<>();
    final List<JSONObject> coupons = new ArrayList<>(), comments = new ArrayList<>(), messages = new ArrayList<>();
    final Map<String, JSONObject> exchangeCodes = new LinkedHashMap<>(), orders = new LinkedHashMap<>();
    final JSONObject seed;
    final Random random = new Random();
    int nextUserId = 2001, nextCouponId = 1, nextOrder = 1;

    State() {
        seed = JSON.parseObject(readSeed());
        for (JSONObject t : list("types")) {
            typeNames.put(t.getInteger("id"), t.getString("name"));
        }
        for (JSONObject m : list("magazines")) {
            mags.put(m.getInteger("id"), m);
        }
        for (JSONObject r : list("couponRules")) {
            couponRules.put(r.getInteger("id"), r);
        }
        for (JSONObject s : list("users")) {
            User u = new User();
            u.id = s.getIntValue("id");
            u.mobile = s.getString("mobile");
            u.email = s.getString("email");
            u.password = s.getString("password");
            u.name = s.getString("name");
            u.gender = s.getIntValue("gender");
            u.area = s.getString("area");
            u.gold = s.getIntValue("gold");
            u.avatar = "avatar/" + u.id + ".png";
            u.created = "2026-01-01";
            u.shelf.addAll(s.getJSONArray("shelf").toJavaList(Integer.class));
            for (JSONObject c : objects(s.getJSONArray("coupons"))) {
                addCoupon(u, c.getIntValue("rule")).put("used", c.getBooleanValue("used"));
            }
            for (JSONObject m : objects(s.getJSONArray("members"))) {
                u.memberUntil.put(m.getInteger("type"), LocalDate.parse(m.getString("until")));
                u.subHistory.add(history(m.getIntValue("type"), m.getString("from"), m.getString("until")));
            }
            users.put(u.id, u);
        }
        comments.addAll(list("comments"));
        messages.addAll(list("messages"));
        for (JSONObject e : list("exchangeCodes")) {
            exchangeCodes.put(e.getString("code"), e);
        }
    }

    private static String readSeed() {
        String name = "com/renleria/vgmagazine/server/seed.json";
        try (InputStream in = State.class.getClassLoader().getResourceAsStream(name)) {
            if (in != null) {
                return new String(Media.readAll(in), StandardCharsets.UTF_8);
            }
            // a source root only: read it in the project (the working directory, or above target/test-classes)
            File f = new File("stubs/server/" + name);
            if (!f.exists()) {
                File classes = new File(State.class.getProtectionDomain().getCodeSource().getLocation().toURI());
                f = new File(classes.getParentFile().getParentFile(), f.getPath());
            }
            return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException("seed.json not found", e);
        }
    }

    /** A JSON object of key, value, key, value... */
    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    List<JSONObject> list(String key) {
        return objects(seed.getJSONArray(key));
    }

    static List<JSONObject> objects(JSONArray a) {
        List<JSONObject> l = new ArrayList<>();
        if (a != null) {
            for (int i = 0; i < a.size(); i++) {
                l.add(a.getJSONObject(i));
            }
        }
        return l;
    }

    // ---- accounts and tokens ----

    User byAccount(String account) {
        for (User u : users.values()) {
            if (account != null && !account.isEmpty() && (account.equals(u.mobile) || account.equalsIgnoreCase(u.email))) {
                return u;
            }
        }
        return null;
    }

    User user(String id) {
        try {
            return users.get(Integer.valueOf(id));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** A new login of the user; a sixth login still in use pushes out the oldest (code 1000103). */
    Session login(User u) {
        Session s = new Session();
        s.userId = u.id;
        s.refresh = UUID.randomUUID().toString();
        s.refreshUntil = System.currentTimeMillis() + REFRESH_TTL;
        refresh(s);
        sessions.add(s);
        byRefresh.put(s.refresh, s);
        List<Session> live = new ArrayList<>();
        for (Session o : sessions) {
            if (o.userId == u.id && !o.kicked) {
                live.add(o);
            }
        }
        if (live.size() > MAX_DEVICES) {
            live.get(0).kicked = true;
        }
        return s;
    }

    /** A new access token for an expired one; a still valid one is handed out again (parallel refreshes). */
    void refresh(Session s) {
        if (s.accessUntil <= System.currentTimeMillis()) {
            byAccess.remove(s.access);
            s.access = UUID.randomUUID().toString();
            s.accessUntil = System.currentTimeMillis() + ACCESS_TTL;
            byAccess.put(s.access, s);
        }
    }

    JSONObject loginReply(User u, Session s) {
        return obj("user", u.json(), "accessToken", s.access, "refreshToken", s.refresh);
    }

    /** Makes a code, keeps it for the account and prints it as the SMS or mail would carry it. */
    String sendCode(String account) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(account, code);
        verified.remove(account);
        System.out.println("[BackendServer] verification code for " + account + ": " + code);
        return code;
    }

    // ---- magazines ----

    /** A magazine as the lists read it (MagazineListItemBean). */
    JSONObject item(JSONObject m) {
        String code = m.getString("code");
        JSONObject o = new JSONObject();
        for (String k : new String[]{"id", "name", "issn", "publishDate", "magazineDate", "typeId", "isCheck", "priceGold", "isSecret"}) {
            o.put(k, m.get(k));
        }
        o.put("typeName", typeNames.get(m.getInteger("typeId")));
        o.put("thumbnail", PIC_HOST + "cover/" + code + ".png");
        o.put("downloadUrl", FILE_HOST + "files/" + code + ".pdf");
        o.put("trialUrl", m.getBooleanValue("trial") ? FILE_HOST + "trial/" + code + "-trial.pdf" : "");
        o.put("mobileUrl", m.getBooleanValue("phone") ? "mobile/" + code + "-phone.pdf" : "");
        return o;
    }

    /** A magazine as the detail page reads it (BookDetailBean), with the member price the user enjoys. */
    JSONObject detail(JSONObject m, User u, Media media) {
        JSONObject o = item(m);
        o.put("price", m.getIntValue("priceGold") / 100);
        o.put("content", m.getString("content"));
        o.put("fileSize", media.size("files/" + m.getString("code") + ".pdf") / 1024f);
        o.put("phoneFileSize", m.getBooleanValue("phone") ? media.size("mobile/" + m.getString("code") + "-phone.pdf") / 1024f : 0f);
        o.put("ucg_price", m.getFloat("ucg_price"));
        o.put("ugp_price", m.getFloat("ugp_price"));
        o.put("user_enjoy_discount", memberPrice(m, u) != null);
        return o;
    }

    /** The member price (hundredths) the user may pay for the magazine, or null. */
    Integer memberPrice(JSONObject m, User u) {
        if (u == null) {
            return null;
        }
        if (m.containsKey("ucg_price") && u.member(1)) {
            return m.getInteger("ucg_price");
        }
        if (m.containsKey("ugp_price") && u.member(11)) {
            return m.getInteger("ugp_price");
        }
        return null;
    }

    /** Magazines newest first. */
    List<JSONObject> sortedMags() {
        List<JSONObject> l = new ArrayList<>(mags.values());
        l.sort(Comparator.comparing((JSONObject m) -> m.getString("publishDate")).thenComparing(m -> m.getInteger("id")).reversed());
        return l;
    }

    // ---- coupons and memberships ----

    JSONObject addCoupon(User u, int rule) {
        JSONObject c = obj("id", nextCouponId++, "user", u.id, "rule", rule, "used", false);
        coupons.add(c);
        return c;
    }

    /** A coupon as the client reads it (CouponItemBean). */
    JSONObject couponJson(JSONObject c) {
        JSONObject r = couponRules.get(c.getInteger("rule"));
        JSONObject o = obj("id", c.get("id"));
        for (String k : new String[]{"price", "minPrice", "maxPrice", "deadline"}) {
            o.put(k, r.get(k));
        }
        return o;
    }

    /** "valid", "used" or "expired". */
    String couponState(JSONObject c) {
        if (c.getBooleanValue("used")) {
            return "used";
        }
        return LocalDate.parse(couponRules.get(c.getInteger("rule")).getString("deadline")).isBefore(LocalDate.now()) ? "expired" : "valid";
    }

    JSONObject subscription(int type) {
        for (JSONObject s : list("subscriptions")) {
            if (s.getIntValue("type") == type) {
                return s;
            }
        }
        return null;
    }

    /** The product of a membership type as the client reads it (SubscribeProductBean), or null. */
    JSONObject product(int type) {
        JSONObject s = subscription(type);
        if (s == null) {
            return null;
        }
        JSONArray items = new JSONArray();
        for (JSONObject i : objects(s.getJSONArray("items"))) {
            items.add(productItem(type, i));
        }
        return obj("title", s.getString("title"), "description", s.getString("description"), "items", items);
    }

    JSONObject productItem(int type, JSONObject i) {
        JSONObject o = (JSONObject) i.clone();
        o.put("type", type);
        o.put("cover", PIC_HOST + "promo/member-" + type + ".png");
        return o;
    }

    JSONObject productItem(int type, int duration) {
        JSONObject s = subscription(type);
        for (JSONObject i : s == null ? new ArrayList<JSONObject>() : objects(s.getJSONArray("items"))) {
            if (i.getIntValue("duration") == duration) {
                return productItem(type, i);
            }
        }
        return null;
    }

    /** Extends the user's membership of the type by some months, counted from its end if still running. */
    void extendMembership(User u, int type, int months) {
        LocalDate start = u.member(type) ? u.memberUntil.get(type).plusDays(1) : LocalDate.now();
        LocalDate until = start.plusMonths(months).minusDays(1);
        u.memberUntil.put(type, until);
        u.subHistory.add(history(type, start.toString(), until.toString()));
    }

    JSONObject history(int type, String from, String until) {
        return obj("type", type, "title", subscription(type).getString("title") + from + "至" + until,
                "start_date", from, "end_date", until);
    }
}
