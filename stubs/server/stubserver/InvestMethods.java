// Part of the backend stand-in (see StubServer): product details, investing, the user's investments,
// redeeming from the pocket (huoqi) account and moving pocket money to a fixed-term product.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class InvestMethods {

    /** One investment: in a fixed-term product, or into the pocket account (huoqi). */
    static class Investment {
        long buyId;
        State.User user;
        String productType;
        long productId;
        String productName;
        double money;
        double roi;
        long time;
        /** true when the money came from the pocket account. */
        boolean fromHuoqi;
        /** What happens at the end of the lock period: 1 principal to the pocket, else reinvested (2). */
        int endType;
    }

    /** One redeem request from the pocket account. */
    static class Redeem {
        long id;
        State.User user;
        double money;
        long time;
    }

    static final double ONCE_REDEEM = 50000;
    static final double DAY_REDEEM = 100000;

    private final StubServer s;
    final List<Investment> investments = new ArrayList<Investment>();
    final List<Redeem> redeems = new ArrayList<Redeem>();
    private final Map<String, Double> redeemedToday = new HashMap<String, Double>();
    private long nextId = 1001;

    InvestMethods(final StubServer s) {
        this.s = s;
        final JsonObject seed = s.state.seed;
        s.on("ala.onion.prod.query.info", req -> {
            JsonObject p = HomeMethods.product(seed, req.need("productType"), req.need("productId"));
            JsonObject info = seed.getAsJsonObject("productInfo").deepCopy();
            info.addProperty("description", p.get("productName").getAsString() + "：新用户专享，每人限投一次");
            return info;
        });
        s.on("ala.onion.product.invest.record", req -> {
            String type = req.need("productType");
            long id = Long.parseLong(req.need("productId"));
            long lastId = Long.parseLong(req.get("lastId").isEmpty() ? "-1" : req.get("lastId"));
            int count = req.get("count").isEmpty() ? 20 : Integer.parseInt(req.get("count"));
            JsonArray out = new JsonArray();
            for (int i = investments.size() - 1; i >= 0 && out.size() < count; i--) {
                Investment v = investments.get(i);
                if (v.productType.equals(type) && v.productId == id && (lastId < 0 || v.buyId < lastId)) {
                    JsonObject r = new JsonObject();
                    r.addProperty("id", v.buyId);
                    r.addProperty("cellphone", mask(v.user.mobile));
                    r.addProperty("investTime", v.time);
                    r.addProperty("investMoney", v.money);
                    out.add(r);
                }
            }
            return out;
        });
        s.on("ala.onion.prod.query.huoqi.noOnion.config", req -> {
            JsonObject o = new JsonObject();
            o.addProperty("huoqiNoOnion", 0);
            return o;
        });
        s.on("ala.onion.user.invest.check", req -> {
            State.User u = req.user();
            JsonObject p = HomeMethods.product(seed, req.need("productType"), req.need("productId"));
            String problem = limitProblem(p, Double.parseDouble(req.need("money")));
            JsonObject o = new JsonObject();
            o.addProperty("type", problem == null ? 0 : 3);
            o.addProperty("words", problem == null ? "" : problem);
            return o;
        });
        s.on("ala.onion.user.invest", req -> {
            State.User u = req.user();
            JsonObject p = HomeMethods.product(seed, req.need("productType"), req.need("productId"));
            double money = Double.parseDouble(req.need("money"));
            String problem = limitProblem(p, money);
            if (problem != null) {
                throw new StubServer.Fail("1220", problem);
            }
            JsonObject voucher = voucher(u, p, money, req.get("voucherTicketId"));
            // the voucher pays its money of the amount; the user pays the rest, as the answer says
            double pay = money - (voucher == null ? 0 : voucher.get("voucherMoney").getAsDouble());
            if ("Y".equals(req.get("isBalanceEnough"))) {
                checkPayPassword(u, req.get("password"));
            }
            if (pay > u.balance) {
                throw new StubServer.Fail("1230", "可用余额不足");
            }
            u.balance -= pay;
            if (voucher != null) {
                voucher.addProperty("status", 1);
                voucher.addProperty("useTime", System.currentTimeMillis());
            }
            if ("huoqi".equals(p.get("productType").getAsString())) {
                u.huoqi += money;
            }
            add(u, p, money, false);
            u.status = "3";
            JsonObject o = new JsonObject();
            o.addProperty("status", "1");
            o.addProperty("money", String.valueOf(pay));
            return o;
        });
        s.on("ala.onion.user.account.list", req -> {
            State.User u = req.user();
            JsonObject o = new JsonObject();
            JsonArray list = new JsonArray();
            double total = 0;
            for (JsonElement e : seed.getAsJsonArray("products")) {
                JsonObject p = e.getAsJsonObject();
                String type = p.get("productType").getAsString();
                double amount = "huoqi".equals(type) ? u.huoqi : 0;
                int num = 0;
                for (Investment v : mine(u, type, p.get("productId").getAsLong())) {
                    num++;
                    if (!"huoqi".equals(type)) {
                        amount += v.money;
                    }
                }
                if (num == 0) {
                    continue;
                }
                total += amount;
                JsonObject a = new JsonObject();
                a.addProperty("productType", type);
                a.addProperty("productId", p.get("productId").getAsLong());
                a.addProperty("productName", p.get("productName").getAsString());
                a.addProperty("amount", amount);
                a.addProperty("investNum", num);
                a.addProperty("roiFrom", p.get("basicRoi").getAsDouble());
                a.addProperty("roiTo", p.get("roi").getAsDouble());
                a.addProperty("maxRoi", p.get("roi").getAsDouble());
                a.addProperty("status", p.get("status").getAsInt());
                a.addProperty("profit", 0);
                a.addProperty("days", 0);
                list.add(a);
            }
            o.add("accountList", list);
            o.addProperty("amountTotal", total);
            o.addProperty("accProfit", 0);
            return o;
        });
        s.on("ala.onion.query.user.huoqi.summary", req -> {
            State.User u = req.user();
            JsonArray out = new JsonArray();
            for (Investment v : mine(u, "huoqi", 1)) {
                JsonObject r = new JsonObject();
                r.addProperty("date", day(v.time));
                r.addProperty("money", v.money);
                r.addProperty("roi", String.valueOf(v.roi));
                r.addProperty("buyId", String.valueOf(v.buyId));
                r.addProperty("fromDing", "0");
                r.addProperty("status", 0);
                out.add(r);
            }
            return out;
        });
        s.on("ala.onion.user.account.dingqi", req -> {
            State.User u = req.user();
            JsonObject o = new JsonObject();
            JsonArray list = new JsonArray();
            double amount = 0;
            // Newest first, the page after the buyId lastId ("0" the first page).
            String lastId = req.get("lastId").isEmpty() ? "0" : req.get("lastId");
            int count = req.get("count").isEmpty() ? 20 : Integer.parseInt(req.get("count"));
            List<Investment> all = mine(u, req.need("productType"), Long.parseLong(req.need("productId")));
            for (Investment v : all) {
                amount += v.money;
            }
            for (int i = all.size() - 1; i >= 0 && list.size() < count; i--) {
                Investment v = all.get(i);
                if (!"0".equals(lastId) && v.buyId >= Long.parseLong(lastId)) {
                    continue;
                }
                JsonObject r = new JsonObject();
                r.addProperty("buyId", String.valueOf(v.buyId));
                r.addProperty("buyTime", v.time);
                r.addProperty("money", v.money);
                r.addProperty("status", 0);
                r.addProperty("profit", 0);
                r.addProperty("roi", v.roi);
                r.addProperty("endtype", v.endType == 1 ? 1 : 2);
                list.add(r);
            }
            o.addProperty("accountAmount", amount);
            o.addProperty("accProfit", 0);
            o.add("investList", list);
            o.addProperty("openTime", 0);
            o.addProperty("currentTime", System.currentTimeMillis());
            return o;
        });
        s.on("ala.onion.user.invest.detail", req -> {
            Investment v = find(req.user(), req.need("buyId"));
            JsonObject o = new JsonObject();
            o.addProperty("principal", v.money);
            o.addProperty("queue", 0);
            o.addProperty("roi", v.roi);
            o.addProperty("holdDays", 0);
            o.addProperty("onionRoi", 0);
            o.addProperty("profit", 0);
            JsonArray period = new JsonArray();
            period.add(node("投资成功", true, v.time));
            period.add(node("开始计息", false, v.time + 86400000L));
            period.add(node("到期回款", false, v.time + 86400000L * lockDay(seed, v)));
            o.add("period", period);
            return o;
        });
        s.on("ala.onion.user.dingqi.overrecord", req -> {
            State.User u = req.user();
            long lastId = req.get("lastId").isEmpty() ? -1 : Long.parseLong(req.get("lastId"));
            JsonArray out = new JsonArray();
            for (int i = investments.size() - 1; i >= 0; i--) {
                Investment v = investments.get(i);
                long over = v.time + 86400000L * lockDay(seed, v);
                if (v.user == u && !"huoqi".equals(v.productType) && over <= System.currentTimeMillis()
                        && (lastId <= 0 || v.buyId < lastId)) {
                    JsonObject r = new JsonObject();
                    r.addProperty("buyId", String.valueOf(v.buyId));
                    r.addProperty("money", v.money);
                    r.addProperty("endType", v.endType == 1 ? 1 : 2);
                    r.addProperty("productName", v.productName);
                    r.addProperty("overTime", over);
                    out.add(r);
                }
            }
            return out;
        });
        // The parts of one investment: one part with the whole principal (rid "1"); none after it.
        s.on("ala.onion.user.invest.detail.item", req -> {
            Investment v = find(req.user(), req.need("buyId"));
            JsonArray out = new JsonArray();
            if (req.get("lastId").isEmpty() || "0".equals(req.get("lastId"))) {
                JsonObject r = new JsonObject();
                r.addProperty("rid", "1");
                r.addProperty("amount", v.money);
                out.add(r);
            }
            return out;
        });
        // What a fixed-term investment does at the end of its lock period: type 1 to the pocket, 2 reinvest.
        s.on("ala.onion.user.dingqi.endtype", req -> {
            Investment v = find(req.user(), req.need("buyId"));
            String type = req.need("type");
            if ("huoqi".equals(v.productType) || "freshman".equals(v.productType)) {
                throw new StubServer.Fail("1250", "该投资不可设置到期处理方式");
            }
            if (!"1".equals(type) && !"2".equals(type)) {
                throw new StubServer.Fail("1", "到期处理方式错误");
            }
            v.endType = Integer.parseInt(type);
            return null;
        });
        s.on("ala.onion.withdraw_redemption.desc", req ->
                seed.getAsJsonObject("redeemExplain").get(req.get("type")) == null
                        ? "" : seed.getAsJsonObject("redeemExplain").get(req.get("type")).getAsString());
        s.on("ala.onion.redemption.warning", req -> {
            State.User u = req.user();
            double money = Double.parseDouble(req.need("applyAmount"));
            JsonObject o = new JsonObject();
            String problem = redeemProblem(u, money);
            o.addProperty("type", problem == null ? 5 : 1);
            o.addProperty("message", problem == null ? "" : problem);
            return o;
        });
        s.on("ala.onion.redemption.apply", req -> {
            State.User u = req.user();
            double money = Double.parseDouble(req.need("applyAmount"));
            checkPayPassword(u, req.get("password"));
            String problem = redeemProblem(u, money);
            if (problem != null) {
                throw new StubServer.Fail("1240", problem);
            }
            u.huoqi -= money;
            redeemedToday.put(u.id, redeemedToday(u) + money);
            Redeem r = new Redeem();
            r.id = nextId++;
            r.user = u;
            r.money = money;
            r.time = System.currentTimeMillis();
            redeems.add(r);
            JsonObject o = new JsonObject();
            o.addProperty("rid", String.valueOf(r.id));
            return o;
        });
        s.on("ala.onion.query.user.redeem.progress", req -> {
            State.User u = req.user();
            for (Redeem r : redeems) {
                if (r.user == u && String.valueOf(r.id).equals(req.need("rid"))) {
                    JsonObject o = new JsonObject();
                    o.addProperty("status", 1);
                    o.addProperty("money", String.valueOf(r.money));
                    o.addProperty("inAccount", "可用余额");
                    o.addProperty("createTime", time(r.time));
                    JsonArray steps = new JsonArray();
                    steps.add(step(time(r.time), "赎回申请已提交", 1));
                    steps.add(step("", "预计2-7天内转入可用余额", -1));
                    o.add("progress", steps);
                    return o;
                }
            }
            throw new StubServer.Fail("1", "赎回记录不存在");
        });
        s.on("ala.onion.redemption.list", req -> {
            State.User u = req.user();
            JsonObject o = new JsonObject();
            JsonArray processing = new JsonArray();
            for (int i = redeems.size() - 1; i >= 0; i--) {
                Redeem r = redeems.get(i);
                if (r.user == u) {
                    JsonObject item = new JsonObject();
                    item.addProperty("id", String.valueOf(r.id));
                    item.addProperty("time", String.valueOf(r.time));
                    item.addProperty("money", r.money);
                    processing.add(item);
                }
            }
            o.add("processing", processing);
            o.add("finish", new JsonArray());
            return o;
        });
        s.on("ala.onion.redemption.listDetail", req -> {
            State.User u = req.user();
            JsonArray out = new JsonArray();
            for (Redeem r : redeems) {
                if (r.user == u && String.valueOf(r.id).equals(req.need("redemptionId"))) {
                    JsonObject item = new JsonObject();
                    item.addProperty("money", r.money);
                    item.addProperty("type", "赎回至可用余额");
                    item.addProperty("investId", "");
                    item.addProperty("investType", "");
                    out.add(item);
                }
            }
            return out;
        });
        s.on("ala.onion.prod.huotoding.amount.query", req -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : seed.getAsJsonArray("products")) {
                JsonObject p = e.getAsJsonObject();
                if (p.get("dingqi").getAsBoolean() && p.get("status").getAsInt() == 0 && p.get("amount").getAsDouble() > 0) {
                    out.add(p);
                }
            }
            return out;
        });
        s.on("ala.onion.user.huo2ding.checkticket", req -> {
            req.user();
            JsonObject o = new JsonObject();
            o.addProperty("tips", "");
            return o;
        });
        s.on("ala.onion.user.huo2ding", req -> {
            State.User u = req.user();
            JsonObject p = HomeMethods.product(seed, req.need("productType"), req.need("productId"));
            double money = Double.parseDouble(req.need("money"));
            checkPayPassword(u, req.get("password"));
            if (money > u.huoqi) {
                throw new StubServer.Fail("1220", "已超过可转金额");
            }
            String problem = limitProblem(p, money);
            if (problem != null) {
                throw new StubServer.Fail("1220", problem);
            }
            u.huoqi -= money;
            add(u, p, money, true);
            return null;
        });
        s.on("ala.onion.user.huoToDing.record", req -> {
            State.User u = req.user();
            JsonArray out = new JsonArray();
            for (Investment v : investments) {
                if (v.user == u && v.fromHuoqi) {
                    JsonObject r = new JsonObject();
                    r.addProperty("recordDate", v.time);
                    r.addProperty("money", v.money);
                    r.addProperty("toDingProductName", v.productName);
                    out.add(r);
                }
            }
            return out;
        });
    }

    /** The owner data the app keeps for the logged-in user. */
    JsonObject ownerData(State.User u) {
        JsonObject o = new JsonObject();
        double redeeming = 0;
        for (Redeem r : redeems) {
            if (r.user == u) {
                redeeming += r.money;
            }
        }
        double fixed = 0;
        for (Investment v : investments) {
            if (v.user == u && !"huoqi".equals(v.productType)) {
                fixed += v.money;
            }
        }
        o.addProperty("userId", u.id);
        o.addProperty("mobile", u.mobile);
        o.addProperty("name", u.name);
        o.addProperty("nickname", u.nickname);
        o.addProperty("idCard", u.idCard);
        o.addProperty("amountBalance", money(u.balance));
        o.addProperty("amountHuoqi", money(u.huoqi));
        o.addProperty("amountQueue", "0");
        o.addProperty("amountRedeem", money(redeeming));
        o.addProperty("redeemingMoney", money(redeeming));
        o.addProperty("amountAll", money(u.balance + u.huoqi + fixed + redeeming));
        o.addProperty("amountOnion", String.valueOf(u.onion));
        o.addProperty("accProfitHuoqi", "0");
        o.addProperty("myInvestMoney", u.huoqi + fixed);
        o.addProperty("huo2dingMoney", u.huoqi);
        o.addProperty("usefulRedeem", u.huoqi);
        o.addProperty("onceRedeem", ONCE_REDEEM);
        o.addProperty("dayRedeem", DAY_REDEEM);
        o.addProperty("nextRoi", 0.058);
        o.addProperty("nextRoiDays", 30);
        o.add("voucherTicket", s.state.vouchers(u).deepCopy());
        return o;
    }

    /** The user's voucher of that id for this investment (null when none is named); refused unless it fits. */
    private JsonObject voucher(State.User u, JsonObject p, double money, String id) throws StubServer.Fail {
        if (id.isEmpty()) {
            return null;
        }
        for (JsonElement e : s.state.vouchers(u)) {
            JsonObject t = e.getAsJsonObject();
            if (!t.get("ticketId").getAsString().equals(id)) {
                continue;
            } else if (t.get("status").getAsInt() != 0) {
                throw new StubServer.Fail("1221", "该红包已使用或已失效");
            } else if (money < t.get("targetMoney").getAsDouble()) {
                throw new StubServer.Fail("1221", "单笔投资满" + money(t.get("targetMoney").getAsDouble()) + "元才可使用该红包");
            }
            for (JsonElement f : t.getAsJsonArray("forProductList")) {
                if (f.getAsJsonObject().get("productType").getAsString().equals(p.get("productType").getAsString())
                        && f.getAsJsonObject().get("productId").getAsString().equals(p.get("productId").getAsString())) {
                    return t;
                }
            }
            throw new StubServer.Fail("1221", "该红包不可用于此产品");
        }
        throw new StubServer.Fail("1221", "红包不存在");
    }

    private void add(State.User u, JsonObject p, double money, boolean fromHuoqi) {
        Investment v = new Investment();
        v.buyId = nextId++;
        v.user = u;
        v.productType = p.get("productType").getAsString();
        v.productId = p.get("productId").getAsLong();
        v.productName = p.get("productName").getAsString();
        v.money = money;
        v.roi = p.get("roi").getAsDouble();
        v.time = System.currentTimeMillis();
        v.fromHuoqi = fromHuoqi;
        investments.add(v);
    }

    private List<Investment> mine(State.User u, String type, long productId) {
        List<Investment> out = new ArrayList<Investment>();
        for (Investment v : investments) {
            if (v.user == u && v.productType.equals(type) && v.productId == productId) {
                out.add(v);
            }
        }
        return out;
    }

    private Investment find(State.User u, String buyId) throws StubServer.Fail {
        for (Investment v : investments) {
            if (v.user == u && String.valueOf(v.buyId).equals(buyId)) {
                return v;
            }
        }
        throw new StubServer.Fail("1", "投资记录不存在");
    }

    /** Why the amount doesn't fit the product's limits, or null. */
    private static String limitProblem(JsonObject p, double money) {
        if (p.get("status").getAsInt() != 0) {
            return "该产品已抢光";
        }
        double down = p.get("onceDownLimit").getAsDouble();
        double up = p.get("onceUpLimit").getAsDouble();
        if (money < down) {
            return "单笔投资需" + (long) down + "元起投";
        }
        if (up > 0 && money > up) {
            return "已超过单笔投资上限" + (long) up + "元";
        }
        return null;
    }

    /** Why the redeem can't be made, or null. */
    private String redeemProblem(State.User u, double money) {
        if (money <= 0) {
            return "请输入赎回金额";
        }
        if (money > u.huoqi) {
            return "超过可赎回总额" + money(u.huoqi) + "元";
        }
        if (money > ONCE_REDEEM) {
            return "超过单次赎回上限" + money(ONCE_REDEEM) + "元";
        }
        if (redeemedToday(u) + money > DAY_REDEEM) {
            return "超过单日赎回上限，今日还可赎回" + money(DAY_REDEEM - redeemedToday(u)) + "元";
        }
        return null;
    }

    private double redeemedToday(State.User u) {
        Double d = redeemedToday.get(u.id);
        return d == null ? 0 : d;
    }

    private static void checkPayPassword(State.User u, String password) throws StubServer.Fail {
        if (u.payPassword.isEmpty()) {
            throw new StubServer.Fail("1300", "请先设置支付密码");
        }
        if (!u.payPassword.equals(password)) {
            throw new StubServer.Fail("1301", "支付密码错误");
        }
    }

    private static long lockDay(JsonObject seed, Investment v) {
        try {
            return HomeMethods.product(seed, v.productType, String.valueOf(v.productId)).get("lockDay").getAsLong();
        } catch (StubServer.Fail f) {
            return 0;
        }
    }

    private static JsonObject node(String title, boolean done, long time) {
        JsonObject n = new JsonObject();
        n.addProperty("title", title);
        n.addProperty("status", done);
        n.addProperty("time", time);
        return n;
    }

    private static JsonObject step(String time, String tip, int effective) {
        JsonObject n = new JsonObject();
        n.addProperty("stepTime", time);
        n.addProperty("stepTip", tip);
        n.addProperty("effective", effective);
        return n;
    }

    private static String mask(String mobile) {
        return mobile.length() == 11 ? mobile.substring(0, 3) + "****" + mobile.substring(7) : mobile;
    }

    static String money(double d) {
        return String.format("%.2f", d);
    }

    private static String day(long t) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(t));
    }

    private static String time(long t) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(t));
    }
}
