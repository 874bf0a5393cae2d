// Part of the backend stand-in (see StubServer): coupons (onion profit-increase tickets) and coupon
// packages, the profit and voucher tickets, experience money and the newbie missions. Each user
// gets the seed's coupons, tickets and experience money on first use; times are set from "now".
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

class TicketMethods {

    static final long DAY = 24L * 3600 * 1000;

    /** Coupons of each user id (CouponBean fields). */
    final Map<String, JsonArray> coupons = new HashMap<String, JsonArray>();
    /** Coupon packages of each user id, by package id (CouponPackgeBean fields). */
    final Map<String, Map<String, JsonObject>> packages = new HashMap<String, Map<String, JsonObject>>();
    /** Experience money of each user id (ExpMoneyBean fields; "days" is the trial length). */
    final Map<String, JsonArray> expMoney = new HashMap<String, JsonArray>();
    /** Missions (MissionType values) whose award each user id has taken, and those fulfilled by call. */
    final Map<String, Set<Integer>> awarded = new HashMap<String, Set<Integer>>();
    final Map<String, Set<String>> fulfilled = new HashMap<String, Set<String>>();
    private long nextId = 1001;

    TicketMethods(final StubServer s) {
        final JsonObject seed = s.state.seed;

        // ---- coupons ----
        s.on("ala.onion.ticket.list", req -> {
            JsonArray list = new JsonArray();
            for (JsonElement c : coupons(seed, req.user())) {
                list.add(view(c.getAsJsonObject()));
            }
            return list;
        });
        s.on("ala.onion.ticket.detail", req -> view(coupon(seed, req.user(), req.need("id"))));
        // the coupon in use, or no data when none is
        s.on("ala.onion.ticket.inuse", req -> {
            for (JsonElement c : coupons(seed, req.user())) {
                if (c.getAsJsonObject().get("status").getAsInt() == 1) {
                    return view(c.getAsJsonObject());
                }
            }
            return null;
        });
        // the newest unused coupon (the older invest screen offers it), or "" when there is none
        s.on("ala.onion.ticket.new", req -> {
            JsonArray mine = coupons(seed, req.user());
            for (int i = mine.size() - 1; i >= 0; i--) {
                if (mine.get(i).getAsJsonObject().get("status").getAsInt() == 0) {
                    return view(mine.get(i).getAsJsonObject());
                }
            }
            return "";
        });
        // starts an unused coupon; one already in use is stopped
        s.on("ala.onion.ticket.start", req -> {
            State.User u = req.user();
            JsonObject c = coupon(seed, u, req.need("id"));
            int status = c.get("status").getAsInt();
            if (status == 2) {
                throw new StubServer.Fail("1", "该收益提升券已失效");
            } else if (status != 0) {
                throw new StubServer.Fail("1", "该收益提升券已使用");
            } else if (c.get("moreInvest").getAsDouble() > 0) {
                throw new StubServer.Fail("1", "还未达到使用条件");
            }
            long now = System.currentTimeMillis();
            for (JsonElement e : coupons(seed, u)) {
                JsonObject other = e.getAsJsonObject();
                if (other.get("status").getAsInt() == 1) {
                    other.addProperty("status", 3);
                    other.addProperty("stopTime", now);
                }
            }
            c.addProperty("status", 1);
            c.addProperty("startTime", now);
            c.addProperty("endTime", now + c.get("awardDays").getAsInt() * DAY);
            c.addProperty("actualDays", 0);
            c.addProperty("actualOnion", "0");
            return null;
        });
        s.on("ala.onion.ticketpkg.detail", req -> pkg(seed, req.user(), req.need("pkgId")));
        // takes the package's coupon of the chosen target; an unused coupon must be used first (1100)
        s.on("ala.onion.ticketpkg.use", req -> {
            State.User u = req.user();
            JsonObject p = pkg(seed, u, req.need("pkgId"));
            int status = p.get("status").getAsInt();
            if (status == 1) {
                throw new StubServer.Fail("1", "礼包已领取");
            } else if (status == 2) {
                throw new StubServer.Fail("1", "礼包已过期");
            }
            JsonArray mine = coupons(seed, u);
            for (JsonElement e : mine) {
                if (e.getAsJsonObject().get("status").getAsInt() == 0) {
                    throw new StubServer.Fail("1100", "您还有未使用的收益提升券，请先使用");
                }
            }
            for (JsonElement e : p.getAsJsonArray("list")) {
                JsonObject item = e.getAsJsonObject();
                if ((int) item.get("targetInvest").getAsDouble() == Integer.parseInt(req.need("targetInvest"))) {
                    JsonObject c = item.deepCopy();
                    c.addProperty("limitDays", item.get("expireDays").getAsInt());
                    c.remove("use");
                    c.remove("expireDays");
                    mine.add(newCoupon(c));
                    item.addProperty("use", 1);
                    p.addProperty("status", 1);
                    return null;
                }
            }
            throw new StubServer.Fail("1", "请选择一张券");
        });

        // ---- profit and voucher tickets ----
        // the user's profit ticket, given on first use and in use until its last day
        s.on("ala.onion.user.profitTicket.query", req -> {
            State.User u = req.user();
            JsonObject t = seed.getAsJsonObject("profitTicket");
            if (u.profitTicket == null && t == null) {
                return null;
            } else if (u.profitTicket == null) {
                u.profitTicket = t.deepCopy();
                long now = System.currentTimeMillis();
                u.profitTicket.addProperty("fromDay", now);
                u.profitTicket.addProperty("toDay", now + t.get("days").getAsInt() * DAY);
            }
            JsonObject o = u.profitTicket.deepCopy();
            o.addProperty("status", o.get("status").getAsBoolean() && System.currentTimeMillis() < o.get("toDay").getAsLong());
            return o;
        });
        s.on("ala.onion.user.voucherticket.list", req -> {
            int page = Integer.parseInt(req.need("pageNo"));
            int size = Integer.parseInt(req.need("pageSize"));
            State.User u = req.user();
            JsonArray all = s.state.vouchers(u);
            JsonArray list = new JsonArray();
            for (int i = 0; i < all.size(); i++) {
                if (i >= (page - 1) * size && i < page * size) {
                    list.add(all.get(i));
                }
            }
            JsonObject o = new JsonObject();
            o.addProperty("usefulMoney", s.state.unusedVoucherMoney(u));
            o.add("ticketList", list);
            return o;
        });

        // ---- experience money ----
        s.on("ala.onion.expmoney.getlist", req -> expMoney(seed, req.user()));
        s.on("ala.onion.expmoney.putinuse", req -> {
            State.User u = req.user();
            for (JsonElement e : expMoney(seed, u)) {
                JsonObject m = e.getAsJsonObject();
                if (m.get("expid").getAsString().equals(req.need("expid"))) {
                    if (m.get("status").getAsInt() != 1) {
                        throw new StubServer.Fail("1", "该体验金不可使用");
                    }
                    long now = System.currentTimeMillis();
                    m.addProperty("status", 2);
                    m.addProperty("timeinusestart", String.valueOf(now));
                    m.addProperty("timeinuseend", String.valueOf(now + m.get("days").getAsInt() * DAY));
                    return null;
                }
            }
            throw new StubServer.Fail("1", "体验金不存在");
        });

        // ---- newbie missions ----
        s.on("ala.onion.freshermission.check", req -> {
            State.User u = req.user();
            JsonObject o = new JsonObject();
            int[] states = {mission(u, 0), mission(u, 1), mission(u, 2)};
            o.addProperty("verifyName", states[0]);
            o.addProperty("firstInvest", states[1]);
            o.addProperty("bindOfficialWechat", states[2]);
            // 1 once every award has been taken (the app then drops its mission dot)
            o.addProperty("allOnion", states[0] == 2 && states[1] == 2 && states[2] == 2 ? 1 : 0);
            o.add("onionMap", seed.getAsJsonObject("missionOnion"));
            return o;
        });
        s.on("ala.onion.freshermission.awardUpdate", req -> {
            State.User u = req.user();
            int type = Integer.parseInt(req.need("type"));
            if (type < 0 || type > 2) {
                throw new StubServer.Fail("1", "任务不存在");
            }
            int state = mission(u, type);
            if (state == 2) {
                throw new StubServer.Fail("1", "奖励已领取");
            } else if (state == 0) {
                throw new StubServer.Fail("1", "任务尚未完成");
            }
            String[] names = {"verifyName", "firstInvest", "bindOfficialWechat"};
            u.onion += seed.getAsJsonObject("missionOnion").get(names[type]).getAsLong();
            set(awarded, u.id).add(type);
            return null;
        });
        s.on("ala.onion.freshermission.investinfo", req -> {
            set(fulfilled, req.user().id).add("invest");
            return null;
        });
        s.on("ala.onion.freshermission.withdrawinfo", req -> {
            set(fulfilled, req.user().id).add("withdraw");
            return null;
        });
    }

    /** The onions the user's coupons in use gave on the day that starts then. */
    double couponOnion(State.User u, long from) {
        double onion = 0;
        for (JsonElement e : coupons.containsKey(u.id) ? coupons.get(u.id) : new JsonArray()) {
            JsonObject c = e.getAsJsonObject();
            int status = c.get("status").getAsInt();
            if ((status == 1 || status == 3) && c.get("startTime").getAsLong() < from + DAY
                    && c.get(status == 3 ? "stopTime" : "endTime").getAsLong() > from) {
                onion += c.get("dayAward").getAsDouble();
            }
        }
        return onion;
    }

    /** The profit the user's experience money in use made at the rate on the day that starts then. */
    double expProfit(State.User u, long from, double roi) {
        double profit = 0;
        for (JsonElement e : expMoney.containsKey(u.id) ? expMoney.get(u.id) : new JsonArray()) {
            JsonObject m = e.getAsJsonObject();
            if (m.get("status").getAsInt() == 2 && Long.parseLong(m.get("timeinusestart").getAsString()) < from + DAY
                    && Long.parseLong(m.get("timeinuseend").getAsString()) > from) {
                profit += m.get("amount").getAsDouble() * roi / 360;
            }
        }
        return profit;
    }

    /** 0 unfinished, 1 finished and not awarded, 2 awarded, of mission type 0 name, 1 invest, 2 WeChat. */
    private int mission(State.User u, int type) {
        if (set(awarded, u.id).contains(type)) {
            return 2;
        }
        boolean done = type == 0 ? !"0".equals(u.status)
                : type == 1 && ("3".equals(u.status) || set(fulfilled, u.id).contains("invest"));
        return done ? 1 : 0;
    }

    private static <T> Set<T> set(Map<String, Set<T>> map, String id) {
        Set<T> set = map.get(id);
        if (set == null) {
            set = new HashSet<T>();
            map.put(id, set);
        }
        return set;
    }

    private JsonArray coupons(JsonObject seed, State.User u) {
        JsonArray list = coupons.get(u.id);
        if (list == null) {
            list = new JsonArray();
            for (JsonElement e : seed.getAsJsonArray("coupons")) {
                list.add(newCoupon(e.getAsJsonObject().deepCopy()));
            }
            coupons.put(u.id, list);
        }
        return list;
    }

    /** A coupon with its id and times, expiring limitDays from now (or already, when status is 2). */
    private JsonObject newCoupon(JsonObject c) {
        long now = System.currentTimeMillis();
        c.addProperty("id", nextId++);
        if (!c.has("status")) {
            c.addProperty("status", 0);
        }
        int limit = c.get("limitDays").getAsInt();
        c.addProperty("expireTime", c.get("status").getAsInt() == 2 ? now - DAY : now + limit * DAY);
        int days = c.get("awardDays").getAsInt();
        c.addProperty("dayAward", days == 0 ? 0 : c.get("targetAward").getAsDouble() / days);
        if (!c.has("moreInvest")) {
            c.addProperty("moreInvest", 0);
            c.addProperty("areadyInvest", c.get("targetInvest").getAsDouble());
        }
        return c;
    }

    /** The coupon as sent: with the server's time. */
    private static JsonObject view(JsonObject c) {
        JsonObject o = c.deepCopy();
        o.addProperty("serverTime", System.currentTimeMillis());
        return o;
    }

    private JsonObject coupon(JsonObject seed, State.User u, String id) throws StubServer.Fail {
        for (JsonElement e : coupons(seed, u)) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        throw new StubServer.Fail("1", "收益提升券不存在");
    }

    private JsonObject pkg(JsonObject seed, State.User u, String id) throws StubServer.Fail {
        Map<String, JsonObject> mine = packages.get(u.id);
        if (mine == null) {
            mine = new HashMap<String, JsonObject>();
            for (JsonElement e : seed.getAsJsonArray("couponPackages")) {
                JsonObject p = e.getAsJsonObject().deepCopy();
                long now = System.currentTimeMillis();
                int days = p.get("expireDay").getAsInt();
                p.addProperty("expireTime", now + days * DAY);
                if (days < 0) {
                    p.addProperty("status", 2);
                }
                mine.put(p.get("id").getAsString(), p);
            }
            packages.put(u.id, mine);
        }
        JsonObject p = mine.get(id);
        if (p == null) {
            throw new StubServer.Fail("1", "礼包不存在");
        }
        return p;
    }

    private JsonArray expMoney(JsonObject seed, State.User u) {
        JsonArray list = expMoney.get(u.id);
        if (list == null) {
            list = new JsonArray();
            long now = System.currentTimeMillis();
            for (JsonElement e : seed.getAsJsonArray("expMoney")) {
                JsonObject m = e.getAsJsonObject().deepCopy();
                // unused money is valid for 30 days from now; the rest shows its trial period
                m.addProperty("timeinusestart", String.valueOf(now));
                m.addProperty("timeinuseend", String.valueOf(now + (m.get("status").getAsInt() == 1 ? 30 : m.get("days").getAsInt()) * DAY));
                m.addProperty("timeexp", String.valueOf(now + 30 * DAY));
                list.add(m);
            }
            expMoney.put(u.id, list);
        }
        return list;
    }
}
