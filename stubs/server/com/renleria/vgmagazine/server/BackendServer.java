package com.renleria.vgmagazine.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.renleria.vgmagazine.utils.AESOperator;
import com.renleria.vgmagazine.utils.MD5Util;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the app's backend server. It runs in-process on a free loopback port; the app reaches
 * it through the JVM proxy setting (useAsProxy), so requests come in absolute form for the app's hosts
 * and are answered by path: the signed API of NetDaoOkHttp.post ("/game_magazine/api/game/"), the
 * "vgtime" API of getData ("/game_time/api/game/"), and the images and files of Media.
 */
public final class BackendServer {
    static final String API = "/game_magazine/api/game/", VG_API = "/game_time/api/game/";

    /** How a reply is wrapped: "status" 0 = ok, "code" 200 = ok, or the StringBean where status != 0 is ok. */
    enum Style { STATUS, CODE, STRING }

    /** Whether a call needs the access token. */
    enum Auth { NONE, OPTIONAL, REQUIRED }

    /** A refusal: its message and, for token problems, the code the client acts on. */
    static final class Fail extends RuntimeException {
        final int code;

        Fail(String message) {
            this(0, message);
        }

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** One decoded call: its parameters, the user its token names, an uploaded picture, extra reply fields. */
    static final class Call {
        final Map<String, String> p;
        final JSONObject extra = new JSONObject();
        State.User user;
        byte[] pic;

        Call(Map<String, String> p) {
            this.p = p;
        }

        String str(String key) {
            String v = p.get(key);
            if (v == null || v.isEmpty()) {
                throw new Fail("缺少参数" + key);
            }
            return v;
        }

        int num(String key) {
            try {
                return Integer.parseInt(str(key).trim());
            } catch (NumberFormatException e) {
                throw new Fail("参数错误" + key);
            }
        }

        int num(String key, int def) {
            return p.containsKey(key) && !p.get(key).isEmpty() ? num(key) : def;
        }

        /** One page (1-based) of a list; the reply also tells totalPage and has_more. */
        <T> List<T> page(List<T> all, int page, int size) {
            int total = Math.max(1, (all.size() + size - 1) / size), from = Math.max(0, (page - 1) * size);
            extra.put("totalPage", total);
            extra.put("has_more", page < total);
            return new ArrayList<>(all.subList(Math.min(from, all.size()), Math.min(from + size, all.size())));
        }

        static JSONObject message(String text) {
            return State.obj("message", text);
        }
    }

    interface Handler {
        Object handle(Call c);
    }

    private static final class Route {
        final Style style;
        final Auth auth;
        final boolean encrypt;
        final Handler handler;

        Route(Style style, Auth auth, boolean encrypt, Handler handler) {
            this.style = style;
            this.auth = auth;
            this.encrypt = encrypt;
            this.handler = handler;
        }
    }

    private static final AESOperator AES = AESOperator.getInstance();
    private final Map<String, Route> routes = new HashMap<>();
    final State state = new State();
    final Media media = new Media();
    private HttpServer http;
    private ExecutorService pool;

    private BackendServer() {
        new AccountApi(this);
        new ServiceApi(this, new ShopApi(this));
    }

    /** Starts a server with the seeded state on a free loopback port. */
    public static BackendServer start() {
        if (System.getProperty("java.awt.headless") == null) {
            System.setProperty("java.awt.headless", "true");
        }
        BackendServer s = new BackendServer();
        try {
            s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        s.pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-server");
            t.setDaemon(true);
            return t;
        });
        s.http.setExecutor(s.pool);
        s.http.createContext("/", s::handle);
        s.http.start();
        System.out.println("[BackendServer] listening on 127.0.0.1:" + s.port());
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** Points the JVM's HTTP proxy at this server, so every host the app names reaches it. */
    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
        System.setProperty("http.nonProxyHosts", "");
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    void route(String path, Style style, Auth auth, boolean encrypt, Handler h) {
        routes.put(path, new Route(style, auth, encrypt, h));
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath(), name = path.substring(path.lastIndexOf('/') + 1);
            requests.merge(name, 1, Integer::sum);
            String refusal = refused.get(name);
            if ("".equals(refusal)) {
                return; // dropped: the connection closes unanswered
            }
            if ((path.startsWith(API) || path.startsWith(VG_API)) && !path.endsWith(".jhtml")) {
                api(ex, path, refusal);
            } else {
                media.serve(ex, path.substring(1));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex, String path, String refusal) throws IOException {
        boolean vg = path.startsWith(VG_API);
        Route r = routes.get((vg ? "vg:" : "") + path.substring((vg ? VG_API : API).length()));
        if (r == null) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] body = Media.readAll(ex.getRequestBody());
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Map<String, byte[]> parts = type.startsWith("multipart/") ? multipart(body, type) : null;
        Map<String, String> form = new HashMap<>();
        if (parts == null) {
            form = form(new String(body, StandardCharsets.UTF_8));
        } else {
            for (Map.Entry<String, byte[]> e : parts.entrySet()) {
                form.put(e.getKey(), new String(e.getValue(), StandardCharsets.UTF_8));
            }
        }
        JSONObject reply;
        Call c = null;
        try {
            if (refusal != null) {
                throw new Fail(refusal);
            }
            c = new Call(vg ? vgtime(form.get("vgtime")) : signed(form));
            c.pic = parts == null ? null : parts.get("pic");
            synchronized (state) {
                if (r.auth != Auth.NONE) {
                    authenticate(c, r.auth == Auth.OPTIONAL);
                }
                reply = ok(r.style, r.handler.handle(c));
            }
            reply.putAll(c.extra);
        } catch (Fail f) {
            reply = fail(r.style, f);
        }
        String json = JSON.toJSONString(reply, SerializerFeature.DisableCircularReferenceDetect);
        send(ex, 200, "application/json; charset=utf-8", (r.encrypt ? AES.encrypt(json) : json).getBytes(StandardCharsets.UTF_8));
    }

    private static JSONObject ok(Style style, Object data) {
        return State.obj(style == Style.CODE ? "code" : "status", style == Style.CODE ? 200 : style == Style.STRING ? 1 : 0, "data", data);
    }

    private static JSONObject fail(Style style, Fail f) {
        return State.obj("status", style == Style.STRING ? 0 : 1, "code", f.code != 0 ? f.code : style == Style.CODE ? 400 : 1,
                "error", f.getMessage());
    }

    /** The form of NetDaoOkHttp.post, once its sign (AES of the sorted map's text) checks out. */
    private static Map<String, String> signed(Map<String, String> form) {
        String sign = AES.decrypt(form.remove("sign"));
        TreeMap<String, String> sorted = new TreeMap<>(form);
        // a null value is signed as "k=null" but not sent
        Matcher m = Pattern.compile("(?:\\{|, )(\\w+)=null(?=, |\\})").matcher(sign);
        while (m.find()) {
            if (!sorted.containsKey(m.group(1))) {
                sorted.put(m.group(1), "null");
            }
        }
        if (!sign.equals(sorted.toString())) {
            throw new Fail("签名错误");
        }
        return form;
    }

    /** The query of NetDaoOkHttp.getData from its "vgtime" blob, once its MD5 sign checks out. */
    static Map<String, String> vgtime(String blob) {
        String text = AES.decrypt(blob);
        int i = text.lastIndexOf("sign=");
        String before = i > 0 ? text.substring(0, i - 1) : "";
        if (i < 0 || (i > 0 && text.charAt(i - 1) != '&') || !text.substring(i + 5).equals(MD5Util.encryptMd5(before))) {
            throw new Fail("签名错误");
        }
        Map<String, String> p = new HashMap<>();
        for (String pair : before.isEmpty() ? new String[0] : before.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                String k = pair.substring(0, eq), v = pair.substring(eq + 1);
                boolean secret = k.equals("userId") || k.equals("pass") || k.equals("plainPassword")
                        || k.equals("confirmPass") || k.equals("newPass") || k.equals("oldPass");
                p.put(k, decode(secret ? AES.decrypt(v) : v));
            }
        }
        return p;
    }

    /** Finds the user of the call's access token; token problems answer the codes the client acts on. */
    private void authenticate(Call c, boolean optional) {
        String token = c.p.get("token");
        if (token == null || token.isEmpty()) {
            if (optional) {
                return;
            }
            throw new Fail(1000102, "请先登录");
        }
        State.Session s = state.byAccess.get(token);
        if (s == null) {
            throw new Fail(1000102, "登录信息已失效，请重新登录");
        }
        if (s.kicked) {
            throw new Fail(1000103, "登录设备已超过5台，请重新登录");
        }
        if (s.accessUntil < System.currentTimeMillis()) {
            throw new Fail(10001, "accessToken已过期");
        }
        String id = c.p.containsKey("userId") ? AES.decrypt(c.p.get("userId")) : c.p.get("user_id");
        if (id != null && !id.equals(String.valueOf(s.userId))) {
            throw new Fail(1000102, "登录信息与用户不符");
        }
        c.user = state.users.get(s.userId);
    }

    static Map<String, String> form(String body) {
        Map<String, String> m = new HashMap<>();
        for (String pair : body.isEmpty() ? new String[0] : body.split("&")) {
            int eq = pair.indexOf('=');
            m.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return m;
    }

    /** A query value as sent, its %-escapes undone. */
    private static String decode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The parts of a multipart/form-data body by field name. */
    static Map<String, byte[]> multipart(byte[] body, String type) {
        Map<String, byte[]> parts = new HashMap<>();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delim = "--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        for (String part : text.split(Pattern.quote(delim))) {
            int head = part.indexOf("\r\n\r\n");
            Matcher m = Pattern.compile("name=\"([^\"]*)\"").matcher(head < 0 ? "" : part.substring(0, head));
            if (m.find() && part.endsWith("\r\n")) {
                parts.put(m.group(1), part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
            }
        }
        return parts;
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        if (head) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
        }
        ex.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
        if (!head) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    // ---- what tests may read or change ----

    private <T> T locked(Supplier<T> read) {
        synchronized (state) {
            return read.get();
        }
    }

    /** The last verification code "sent" to a phone number or e-mail address (null once used). */
    public String lastCode(String account) {
        return locked(() -> state.codes.get(account));
    }

    /** The id of the account with that phone number or e-mail address, or -1. */
    public int userId(String account) {
        return locked(() -> state.byAccount(account) == null ? -1 : state.byAccount(account).id);
    }

    /** The user's balance in hundredths of a coin. */
    public int gold(int userId) {
        return locked(() -> state.users.get(userId).gold);
    }

    public void setGold(int userId, int hundredths) {
        locked(() -> state.users.get(userId).gold = hundredths);
    }

    /** Sets the magazine's list price, in hundredths of a coin. */
    public void setPrice(int magazineId, int hundredths) {
        locked(() -> state.mags.get(magazineId).put("priceGold", hundredths));
    }

    /** The magazine ids on the user's shelf, in the order they came. */
    public List<Integer> shelf(int userId) {
        return locked(() -> new ArrayList<>(state.users.get(userId).shelf));
    }

    /** Sends the magazine files at that many bytes a second, as a slow line would (0: at once). */
    public void setFileRate(int bytesPerSecond) {
        media.rate = bytesPerSecond;
    }

    private final Map<String, Integer> requests = new java.util.concurrent.ConcurrentHashMap<>();

    /** How many requests came for paths ending in that name (e.g. "commentList.json"). */
    public int requests(String name) {
        return requests.getOrDefault(name, 0);
    }

    private final Map<String, String> refused = new java.util.concurrent.ConcurrentHashMap<>();

    /**
     * Until called again with null, refuses the requests for paths ending in that name with the message
     * ("": drops them unanswered, as a lost connection would).
     */
    public void refuse(String name, String message) {
        if (message == null) {
            refused.remove(name);
        } else {
            refused.put(name, message);
        }
    }

    /** Puts the magazine on the user's shelf, as a purchase elsewhere would. */
    public void addToShelf(int userId, int magazineId) {
        locked(() -> state.users.get(userId).shelf.add(magazineId));
    }

    /** The user's avatar path (relative to the picture host). */
    public String avatar(int userId) {
        return locked(() -> state.users.get(userId).avatar);
    }

    /** Whether the user's membership of the type (1 UCG, 11 UGP) runs today. */
    public boolean isMember(int userId, int type) {
        return locked(() -> state.users.get(userId).member(type));
    }

    /** The user's orders as {orderId, productId, goldNum, price, paid}. */
    public List<JSONObject> orders(int userId) {
        return locked(() -> owned(state.orders.values(), "userId", userId));
    }

    private static List<JSONObject> owned(Collection<JSONObject> all, String key, int userId) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject o : all) {
            if (o.getIntValue(key) == userId) {
                l.add((JSONObject) o.clone());
            }
        }
        return l;
    }

    /** Withdraws every system message. */
    public void clearMessages() {
        locked(() -> state.messages.removeIf(m -> true));
    }

    /** Stops offering the membership type (1 UCG, 11 UGP): it has no products any more. */
    public void withdrawSubscription(int type) {
        locked(() -> state.seed.getJSONArray("subscriptions").removeIf(s -> ((JSONObject) s).getIntValue("type") == type));
    }

    /** Adds a web promotion (its label names the picture) to the end of the carousel. */
    public void addWebPromotion(String label, String url) {
        locked(() -> state.seed.getJSONArray("promotions").add(State.obj("kind", "web", "label", label, "url", url)));
    }

    /** Lets the user's access tokens run out (and with refresh, the refresh tokens too: login expired). */
    public void expireAccessToken(int userId) {
        expire(userId, false);
    }

    public void expireRefreshToken(int userId) {
        expire(userId, true);
    }

    private void expire(int userId, boolean refresh) {
        locked(() -> {
            for (State.Session s : state.sessions) {
                if (s.userId == userId) {
                    s.accessUntil = 0;
                    s.refreshUntil = refresh ? 0 : s.refreshUntil;
                }
            }
            return null;
        });
    }
}
