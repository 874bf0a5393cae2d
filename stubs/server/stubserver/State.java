// Part of the backend stand-in (see StubServer): the server's state in memory, seeded from seed.json.
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class State {

    /** A registered user and the figures that several parts of the server share. */
    public static class User {
        public final String id;
        public String mobile;
        public String password;
        public String payPassword = "";
        public String nickname = "";
        public String name = "";
        public String idCard = "";
        /** The user status the app keeps: 0 registered, 1 real-name authenticated, 2 card bound, 3 invested. */
        public String status = "0";
        public double balance;
        public double huoqi;
        public long onion;
        public String sessionId;
        public String appKey;
        public String clientId;
        /** Profile and settings: sex (configName "sex"), avatar URL, and the feedback sent, in order. */
        public String sex = "";
        public String avatar = "";
        public final java.util.List<String> feedback = new java.util.ArrayList<String>();
        /** PK chances left (the PK game in chat). */
        public int pkTimes;
        /** Money in fixed-term products, and money asked out by withdrawal and not yet paid. */
        public double invested, withdrawLock;
        /** Money movements, oldest first, as the trade list shows them (see State.record). */
        public final java.util.List<JsonObject> records = new java.util.ArrayList<JsonObject>();
        /** Signed the payment partner's withholding deal; the bound card (OwnerDataBean.CardInfo fields) or null. */
        public boolean signed;
        public JsonObject card;
        /** Voucher tickets (see State.vouchers) and the profit ticket, given from the seed on first use. */
        public com.google.gson.JsonArray vouchers;
        public JsonObject profitTicket;

        User(String id, String mobile, String password) {
            this.id = id;
            this.mobile = mobile;
            this.password = password;
        }
    }

    /** The seed data (products, banners, ads, links, version ...), a fresh copy per state. */
    public final JsonObject seed;
    public final Map<String, User> usersByMobile = new LinkedHashMap<String, User>();
    private final Map<String, User> sessions = new HashMap<String, User>();
    /** The last SMS code sent to each mobile; the stand-in for the SMS gateway. */
    public final Map<String, String> smsCodes = new HashMap<String, String>();
    private long nextId = 10001;

    State(JsonObject seed) {
        this.seed = seed;
    }

    public static State seeded() throws IOException {
        String text = new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8);
        return new State(JsonParser.parseString(text).getAsJsonObject());
    }

    /** "Sends" a new six-digit SMS code to the mobile: prints it to the log and keeps it. */
    public String sendSms(String mobile) {
        String code = String.format("%06d", new java.util.Random().nextInt(1000000));
        smsCodes.put(mobile, code);
        System.out.println("SMS to " + mobile + ": " + code);
        return code;
    }

    public User addUser(String mobile, String password) {
        User u = new User(String.valueOf(nextId++), mobile, password);
        usersByMobile.put(mobile, u);
        return u;
    }

    /** The user's voucher tickets: the seed's, given on first use and valid expireDays from then (status 3 after). */
    public com.google.gson.JsonArray vouchers(User u) {
        if (u.vouchers == null) {
            u.vouchers = new com.google.gson.JsonArray();
            for (com.google.gson.JsonElement e : seed.getAsJsonArray("voucherTickets")) {
                JsonObject t = e.getAsJsonObject().deepCopy();
                t.addProperty("expireDate", System.currentTimeMillis() + t.get("expireDays").getAsInt() * 86400000L);
                u.vouchers.add(t);
            }
        }
        for (com.google.gson.JsonElement e : u.vouchers) {
            JsonObject t = e.getAsJsonObject();
            if (t.get("status").getAsInt() == 0 && t.get("expireDate").getAsLong() < System.currentTimeMillis()) {
                t.addProperty("status", 3);
            }
        }
        return u.vouchers;
    }

    /** The money of the user's unused voucher tickets. */
    public double unusedVoucherMoney(User u) {
        double money = 0;
        for (com.google.gson.JsonElement e : vouchers(u)) {
            JsonObject t = e.getAsJsonObject();
            money += t.get("status").getAsInt() == 0 ? t.get("voucherMoney").getAsDouble() : 0;
        }
        return money;
    }

    /** Opens a new session for the user, replacing the old one. */
    public void login(User u) {
        if (u.sessionId != null) {
            sessions.remove(u.sessionId);
        }
        u.sessionId = UUID.randomUUID().toString().replace("-", "");
        u.appKey = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        sessions.put(u.sessionId, u);
    }

    public void logout(User u) {
        sessions.remove(u.sessionId);
        u.sessionId = null;
        u.appKey = null;
    }

    User session(String sessionId, String appKey) {
        User u = sessionId == null ? null : sessions.get(sessionId);
        return u != null && u.appKey.equals(appKey) ? u : null;
    }

    private long nextRid = 10000000001L;

    /** Adds a money movement to the user's records: isadd 1 in, 0 out; status -1 pending, 0 failed, 1 done. */
    public JsonObject record(User u, String type, String desc, int isadd, double amount, int status) {
        JsonObject r = new JsonObject();
        r.addProperty("rid", nextRid++);
        r.addProperty("time", System.currentTimeMillis());
        r.addProperty("type", type);
        r.addProperty("attr", "");
        r.addProperty("desc", desc);
        r.addProperty("isadd", isadd);
        r.addProperty("amount", amount);
        r.addProperty("status", status);
        u.records.add(r);
        return r;
    }
}
