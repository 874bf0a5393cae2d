// Part of the backend stand-in (see StubServer): coupons, coupon packages, tickets, experience money,
// newbie missions, onion points and the points shop.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class CouponMethods {

    /** Delivery address of each user id (the shop keeps one per user). */
    final Map<String, JsonObject> addresses = new HashMap<String, JsonObject>();
    /** Shop orders of each user id, newest first. */
    final Map<String, List<JsonObject>> orders = new HashMap<String, List<JsonObject>>();
    /** Onion records of each user id, newest first (the onion detail list). */
    final Map<String, List<JsonObject>> onionRecords = new HashMap<String, List<JsonObject>>();
    private long nextId = 1;

    CouponMethods(final StubServer s) {
        final JsonObject seed = s.state.seed;

        // ---- the points shop ----
        s.on("ala.onion.shop.query.goods", req -> {
            JsonObject goods = seed.getAsJsonObject("goods");
            if (goods.get("version").getAsString().equals(req.get("version"))) {
                JsonObject same = new JsonObject();
                same.add("goods", new JsonArray());
                same.add("version", goods.get("version"));
                return same;
            }
            return goods;
        });
        s.on("ala.onion.shop.user.query.address", req -> {
            JsonArray list = new JsonArray();
            JsonObject a = addresses.get(req.user().id);
            if (a != null) {
                list.add(a);
            }
            return list;
        });
        s.on("ala.onion.shop.user.update.address", req -> {
            State.User u = req.user();
            JsonObject a = addresses.get(u.id);
            if (a == null) {
                a = new JsonObject();
                a.addProperty("id", nextId++);
            }
            a.addProperty("name", req.need("name"));
            a.addProperty("mobile", req.need("mobile"));
            a.addProperty("address", req.need("address"));
            addresses.put(u.id, a);
            return a;
        });
        s.on("ala.onion.shop.user.buy", req -> {
            State.User u = req.user();
            checkPayPassword(u, req.get("password"));
            JsonObject good = good(seed, req.need("gid"));
            JsonObject a = addresses.get(u.id);
            if (a == null || !a.get("id").getAsString().equals(req.get("aid"))) {
                throw new StubServer.Fail("1", "请先填写收货地址");
            }
            int number = Integer.parseInt(req.need("number"));
            int stock = good.get("stock").getAsInt();
            if (stock < number) {
                throw new StubServer.Fail("1", "商品已兑完");
            }
            long cost = good.get("onion").getAsLong() * number;
            if (u.onion < cost) {
                throw new StubServer.Fail("1", "洋葱不足，无法兑换");
            }
            u.onion -= cost;
            good.addProperty("stock", String.valueOf(stock - number));
            onionRecord(u, "兑换" + good.get("name").getAsString(), cost, false);
            JsonObject order = new JsonObject();
            order.addProperty("id", String.valueOf(nextId++));
            order.add("pic", good.get("pic"));
            order.addProperty("number", number);
            order.addProperty("words", req.get("words"));
            order.addProperty("ctime", System.currentTimeMillis());
            order.addProperty("stime", 0);
            order.addProperty("rtime", 0);
            order.addProperty("status", 0);
            order.addProperty("sendCompany", "");
            order.addProperty("sendNo", "");
            JsonObject g = new JsonObject();
            for (String k : new String[]{"id", "name", "onion", "price"}) {
                g.add(k, good.get(k));
            }
            order.add("goods", g);
            order.add("address", a.deepCopy());
            list(orders, u.id).add(0, order);
            return order;
        });
        s.on("ala.onion.shop.user.shoplist", req -> list(orders, req.user().id));

        // ---- onion points ----
        s.on("ala.onion.exchange.onion", req -> {
            State.User u = req.user();
            checkPayPassword(u, req.get("password"));
            long onion;
            try {
                onion = Long.parseLong(req.need("onion"));
            } catch (NumberFormatException e) {
                throw new StubServer.Fail("1", "请输入有效的洋葱个数");
            }
            if (onion <= 0) {
                throw new StubServer.Fail("1", "请输入有效的洋葱个数");
            }
            if (u.onion < onion) {
                throw new StubServer.Fail("1", "洋葱不足");
            }
            u.onion -= onion;
            u.balance += onion / 100.0;
            onionRecord(u, "洋葱兑换现金", onion, false);
            return null;
        });
        fallback(s, "ala.onion.query.user.list", req -> {
            State.User u = req.user();
            JsonArray out = new JsonArray();
            if (!"2".equals(req.get("type"))) {
                return out;
            }
            long from = Long.parseLong(req.get("recordid").isEmpty() ? "0" : req.get("recordid"));
            int count = Integer.parseInt(req.get("amount").isEmpty() ? "20" : req.get("amount"));
            for (JsonObject r : list(onionRecords, u.id)) {
                if ((from <= 0 || r.get("rid").getAsLong() < from) && out.size() < count) {
                    out.add(r);
                }
            }
            return out;
        });
    }

    /** Registers the method unless the part it belongs to serves it already (that one is kept). */
    private static void fallback(StubServer s, String method, StubServer.Method m) {
        if (!s.has(method)) {
            s.on(method, m);
        }
    }

    static void checkPayPassword(State.User u, String password) throws StubServer.Fail {
        if (u.payPassword.isEmpty()) {
            throw new StubServer.Fail("1", "请先设置支付密码");
        }
        if (!u.payPassword.equals(password)) {
            throw new StubServer.Fail("1", "支付密码错误");
        }
    }

    static JsonObject good(JsonObject seed, String id) throws StubServer.Fail {
        for (JsonElement e : seed.getAsJsonObject("goods").getAsJsonArray("goods")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        throw new StubServer.Fail("1", "商品不存在");
    }

    void onionRecord(State.User u, String desc, long amount, boolean add) {
        JsonObject r = new JsonObject();
        // record ids are longs beyond int range; the app reads them back as Number, so either
        // width works
        r.addProperty("rid", 100000000000L + nextId++);
        r.addProperty("time", System.currentTimeMillis());
        r.addProperty("type", 2);
        r.addProperty("amount", amount);
        r.addProperty("isadd", add ? 1 : 0);
        r.addProperty("desc", desc);
        list(onionRecords, u.id).add(0, r);
    }

    static <T> List<T> list(Map<String, List<T>> map, String id) {
        List<T> l = map.get(id);
        if (l == null) {
            l = new ArrayList<T>();
            map.put(id, l);
        }
        return l;
    }
}
