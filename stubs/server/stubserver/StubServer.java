// Stand-in for the app's backend, which can't be had: a small working server on 127.0.0.1 that
// answers the app's method-routed API (form fields v, method, the call's fields, sessionId/appKey)
// with {"code", "message", "data"}, keeping its state in memory, seeded from seed.json beside it.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StubServer {

    /** Code of a missing or expired session; the app then asks the user to log in again. */
    public static final String INVALID_SESSION = "21";
    static final String SIGN_SECRET = "YOUR_SIGN_SECRET";
    /** Joins the values of a form key that the app sends more than once. */
    static final String MULTI = "\u0000";

    /** One API method. Returns the "data" of a success, or a Resp for other shapes. */
    public interface Method {
        Object call(Req req) throws Fail;
    }

    /** A refusal with the server's code and message. */
    public static class Fail extends Exception {
        final String code;

        public Fail(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** An answer whose fields stand at the top level beside code and message. */
    public static class Resp {
        final JsonObject fields;

        public Resp(JsonObject fields) {
            this.fields = fields;
        }
    }

    /** The posted fields of one call and the logged-in user, if any. */
    public static class Req {
        public final Map<String, String> params;
        public final State.User user;

        Req(Map<String, String> params, State.User user) {
            this.params = params;
            this.user = user;
        }

        public String get(String key) {
            String v = params.get(key);
            return v == null ? "" : v;
        }

        /** Every value of a key that the app may send more than once. */
        public String[] all(String key) {
            return get(key).isEmpty() ? new String[0] : get(key).split(MULTI);
        }

        public String need(String key) throws Fail {
            String v = params.get(key);
            if (v == null || v.isEmpty()) {
                throw new Fail("1", "请填写完整信息");
            }
            return v;
        }

        public State.User user() throws Fail {
            if (user == null) {
                throw new Fail(INVALID_SESSION, "登录已失效，请重新登录");
            }
            return user;
        }
    }

    public final State state;
    public final Gson gson = new Gson();
    private final Map<String, Method> methods = new HashMap<String, Method>();
    private HttpServer http;
    /** The parts that others call: the tickets (coupons, experience money), the chat partners (ChatMethods.link), the profit. */
    TicketMethods tickets;
    ChatMethods chat;
    InvestMethods invest;

    public StubServer(State state) {
        this.state = state;
        new HomeMethods(this);
        new NoticeMethods(this);
        new CouponMethods(this);
        tickets = new TicketMethods(this);
        invest = new InvestMethods(this);
        new ShareMethods(this);
        chat = new ChatMethods(this);
        invest.seedInvestments();
        new UserMethods(this);
        new RedbagMethods(this);
        final AccountMethods account = new AccountMethods(this);
        // The owner data of the asked users (else the caller's), with the fields of every part that reads it.
        on("ala.onion.query.user.simpledata", req -> {
            List<State.User> users = new ArrayList<State.User>();
            for (String id : req.all("userId")) {
                for (State.User u : state.usersByMobile.values()) {
                    if (u.id.equals(id)) {
                        users.add(u);
                    }
                }
                if (users.isEmpty()) {
                    throw new Fail("1", "该用户不存在");
                }
            }
            if (users.isEmpty()) {
                users.add(req.user());
            }
            com.google.gson.JsonArray list = new com.google.gson.JsonArray();
            for (State.User u : users) {
                JsonObject o = ChatMethods.profile(u);
                for (JsonObject part : new JsonObject[]{account.simpleData(u), invest.ownerData(u)}) {
                    for (Map.Entry<String, JsonElement> e : part.entrySet()) {
                        o.add(e.getKey(), e.getValue());
                    }
                }
                o.addProperty("amountAll", AccountMethods.money(Double.parseDouble(o.get("amountAll").getAsString()) + u.withdrawLock));
                list.add(o);
            }
            return list;
        });
    }

    /** Stands for days passing for the user, in tests and tries by hand: his investments and redeems started that many days earlier. */
    public void daysPass(State.User u, int days) {
        invest.daysPass(u, days);
    }

    public void on(String method, Method m) {
        methods.put(method, m);
    }

    /** The part that serves the method now, or null. */
    public Method handler(String method) {
        return methods.get(method);
    }

    /** Whether some part already serves the method. */
    public boolean has(String method) {
        return methods.containsKey(method);
    }

    public StubServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The value for ServerProxy.baseUrl. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/aop-open/router?";
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8899;
        StubServer s = new StubServer(State.seeded()).start(port);
        System.out.println("backend stand-in at " + s.baseUrl());
    }

    private void handle(HttpExchange ex) throws IOException {
        if (!"POST".equals(ex.getRequestMethod())) {
            page(ex);
            return;
        }
        String reply;
        try {
            Map<String, String> params = parse(readAll(ex.getRequestBody()));
            String query = ex.getRequestURI().getRawQuery();
            String sign = query == null ? "" : parse(query).get("sign");
            reply = gson.toJson(answer(params, sign)).replace("{host}", "http://127.0.0.1:" + port());
        } catch (Exception e) {
            e.printStackTrace();
            reply = gson.toJson(envelope("500", "服务器错误"));
        }
        byte[] out = reply.getBytes("UTF-8");
        ex.getResponseHeaders().add("Content-Type", "application/json;charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    /** The seed's pictures and pages: a small placeholder for each path. */
    private void page(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] out;
        if (path.endsWith(".png") || path.endsWith(".gif")) {
            out = java.util.Base64.getDecoder().decode(
                    "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==");
            ex.getResponseHeaders().add("Content-Type", "image/png");
        } else {
            out = ("<html><body><h1>" + path + "</h1></body></html>").getBytes("UTF-8");
            ex.getResponseHeaders().add("Content-Type", "text/html;charset=utf-8");
        }
        ex.sendResponseHeaders(200, out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    JsonObject answer(Map<String, String> params, String sign) {
        String method = params.get("method");
        if (sign == null || !sign.equals(sign(params, method))) {
            return envelope("2", "签名错误");
        }
        Method m = methods.get(method);
        if (m == null) {
            return envelope("3", "未知方法" + method);
        }
        State.User user = state.session(params.get("sessionId"), params.get("appKey"));
        try {
            Object result;
            synchronized (state) {
                result = m.call(new Req(params, user));
            }
            JsonObject env = envelope("0", "成功");
            if (result instanceof Resp) {
                for (Map.Entry<String, JsonElement> e : ((Resp) result).fields.entrySet()) {
                    env.add(e.getKey(), e.getValue());
                }
            } else {
                env.add("data", gson.toJsonTree(result));
            }
            return env;
        } catch (Fail f) {
            return envelope(f.code, f.getMessage());
        }
    }

    static JsonObject envelope(String code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        return o;
    }

    /** The sign the app makes: MD5 of secret, sorted key+decoded value pairs, secret. */
    static String sign(Map<String, String> params, String method) {
        List<String> keys = new ArrayList<String>(params.keySet());
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder(SIGN_SECRET);
        for (String k : keys) {
            if (method != null && method.contains("ala.onion.user.avatar") && k.equals("photo")) {
                continue;
            }
            // The app writes a null value as "null" but leaves it out of its sign.
            if ("null".equals(params.get(k))) {
                continue;
            }
            for (String one : params.get(k).split(MULTI, -1)) {
                try {
                    String v = one.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
                    sb.append(k).append(URLDecoder.decode(v, "utf-8"));
                } catch (Exception e) {
                    sb.append(k).append(one);
                }
            }
        }
        sb.append(SIGN_SECRET);
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(sb.toString().getBytes("utf-8"))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Splits key=value&... as the app writes it (values are not URL-encoded). */
    static Map<String, String> parse(String body) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        if (body == null || body.isEmpty()) {
            return map;
        }
        String last = null;
        for (String pair : body.split("&")) {
            int i = pair.indexOf('=');
            if (i < 0 && last != null) {
                // the app writes values as they are: a piece without "=" is the rest of the value before it
                map.put(last, map.get(last) + "&" + pair);
            } else if (i > 0) {
                last = pair.substring(0, i);
                // a repeated key (item=a&item=b) keeps all its values, joined by MULTI in order
                String prev = map.get(pair.substring(0, i));
                map.put(pair.substring(0, i), (prev == null ? "" : prev + MULTI) + pair.substring(i + 1));
            }
        }
        return map;
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }
}
