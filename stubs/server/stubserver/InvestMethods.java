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
        /** Money waiting for room in the product (see admit), money taken out of the pocket (see draw); ended (see settle). */
        double queue, out;
        boolean over;
    }

    /** One redeem request from the pocket account. */
    static class Redeem {
        long id;
        State.User user;
        double money;
        long time;
        /** The pocket investments it was taken from, as the redeem details list them. */
        JsonArray parts;
        /** Its money reached the balance, REDEEM_DAYS after the request (see settle). */
        boolean paid;
    }

    static final double ONCE_REDEEM = 50000;
    static final double DAY_REDEEM = 100000;
    static final long DAY = 86400000L;
    /** Days until a redeem reaches the balance: the latest of the 2-7 days the redeem explain promises. */
    static final long REDEEM_DAYS = 7;

    private final StubServer s;
    final List<Investment> investments = new ArrayList<Investment>();
    final List<Redeem> redeems = new ArrayList<Redeem>();
    private final Map<String, Double> redeemedToday = new HashMap<String, Double>();
    private long nextId = 1001;

    InvestMethods(final StubServer s) {
        this.s = s;
        final JsonObject seed = s.state.seed;
        s.on("ala.onion.prod.query.info", req -> {
            HomeMethods.product(seed, req.need("productType"), req.need("productId"));
            return seed.getAsJsonObject("productInfo").get(req.need("productId"));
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
            Investment v = add(u, p, money, false);
            u.status = "3";
            JsonObject o = new JsonObject();
            o.addProperty("status", v.queue > 0 ? "0" : "1");
            o.addProperty("money", String.valueOf(pay));
            return o;
        });
        s.on("ala.onion.user.account.list", req -> {
            State.User u = req.user();
            JsonObject o = new JsonObject();
            JsonArray list = new JsonArray();
            double total = 0, accProfit = 0;
            for (JsonElement e : seed.getAsJsonArray("products")) {
                JsonObject p = e.getAsJsonObject();
                String type = p.get("productType").getAsString();
                double amount = "huoqi".equals(type) ? u.huoqi : 0;
                int num = 0;
                double profit = 0;
                for (Investment v : mine(u, type, p.get("productId").getAsLong())) {
                    num++;
                    profit += profit(v);
                    if (!"huoqi".equals(type)) {
                        amount += v.money;
                    }
                }
                if (num == 0) {
                    continue;
                }
                total += amount;
                accProfit += profit;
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
                a.addProperty("profit", profit);
                a.addProperty("days", "huoqi".equals(type) ? nextRoiDays(u) : 0);
                list.add(a);
            }
            o.add("accountList", list);
            o.addProperty("amountTotal", total);
            o.addProperty("accProfit", accProfit);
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
                r.addProperty("status", v.queue > 0 ? -1 : 0);
                out.add(r);
            }
            return out;
        });
        s.on("ala.onion.user.account.dingqi", req -> {
            State.User u = req.user();
            JsonObject o = new JsonObject();
            JsonArray list = new JsonArray();
            double amount = 0, accProfit = 0;
            // Newest first, the page after the buyId lastId ("0" the first page).
            String lastId = req.get("lastId").isEmpty() ? "0" : req.get("lastId");
            int count = req.get("count").isEmpty() ? 20 : Integer.parseInt(req.get("count"));
            List<Investment> all = mine(u, req.need("productType"), Long.parseLong(req.need("productId")));
            for (Investment v : all) {
                amount += v.money;
                accProfit += profit(v);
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
                // queueing (1) while all of it waits; else in the product, its queued part in the details
                r.addProperty("status", v.queue >= v.money ? 1 : 0);
                r.addProperty("profit", profit(v));
                r.addProperty("roi", v.roi);
                r.addProperty("endtype", v.endType == 1 ? 1 : 2);
                list.add(r);
            }
            o.addProperty("accountAmount", amount);
            o.addProperty("accProfit", accProfit);
            o.add("investList", list);
            o.addProperty("openTime", 0);
            o.addProperty("currentTime", System.currentTimeMillis());
            return o;
        });
        s.on("ala.onion.user.invest.detail", req -> {
            Investment v = find(req.user(), req.need("buyId"));
            JsonObject o = new JsonObject();
            o.addProperty("principal", v.money);
            o.addProperty("queue", v.queue);
            o.addProperty("roi", v.roi);
            o.addProperty("holdDays", days(v));
            o.addProperty("onionRoi", 0);
            o.addProperty("profit", profit(v));
            JsonArray period = new JsonArray();
            period.add(node("投资成功", true, v.time));
            period.add(node("开始计息", false, v.time + DAY));
            period.add(node("到期回款", false, v.time + DAY * lockDay(seed, v)));
            o.add("period", period);
            return o;
        });
        s.on("ala.onion.user.dingqi.overrecord", req -> {
            State.User u = req.user();
            settle();
            long lastId = req.get("lastId").isEmpty() ? -1 : Long.parseLong(req.get("lastId"));
            JsonArray out = new JsonArray();
            for (int i = investments.size() - 1; i >= 0; i--) {
                Investment v = investments.get(i);
                long over = v.time + DAY * lockDay(seed, v);
                if (v.user == u && !"huoqi".equals(v.productType) && over <= System.currentTimeMillis()
                        && (lastId <= 0 || v.buyId < lastId)) {
                    JsonObject r = new JsonObject();
                    r.addProperty("buyId", String.valueOf(v.buyId));
                    r.addProperty("money", v.money + profit(v));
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
            r.parts = draw(u, money);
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
                    steps.add(r.paid ? step(time(r.time + REDEEM_DAYS * DAY), "已转入可用余额", 1)
                            : step("", "预计2-7天内转入可用余额", -1));
                    o.add("progress", steps);
                    return o;
                }
            }
            throw new StubServer.Fail("1", "赎回记录不存在");
        });
        s.on("ala.onion.redemption.list", req -> {
            State.User u = req.user();
            settle();
            JsonObject o = new JsonObject();
            JsonArray processing = new JsonArray(), finish = new JsonArray();
            for (int i = redeems.size() - 1; i >= 0; i--) {
                Redeem r = redeems.get(i);
                if (r.user == u) {
                    JsonObject item = new JsonObject();
                    item.addProperty("id", String.valueOf(r.id));
                    item.addProperty("time", String.valueOf(r.time));
                    item.addProperty("money", r.money);
                    (r.paid ? finish : processing).add(item);
                }
            }
            o.add("processing", processing);
            o.add("finish", finish);
            return o;
        });
        s.on("ala.onion.redemption.listDetail", req -> {
            State.User u = req.user();
            JsonArray out = new JsonArray();
            for (Redeem r : redeems) {
                if (r.user == u && String.valueOf(r.id).equals(req.need("redemptionId"))) {
                    out.addAll(r.parts);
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
        // The older invest screens' card payment into the pocket: the call opens a trade of the amount's
        // parts (onions at 100 a yuan, balance, card) and sends the SMS code to the card's mobile; the
        // code and the pay password settle it.
        final Map<Long, JsonObject> cardTrades = new HashMap<Long, JsonObject>();
        s.on("ala.onion.user.invest.card", req -> {
            State.User u = req.user();
            if (u.card == null) {
                throw new StubServer.Fail("1", "请先绑定银行卡");
            }
            double amount = Double.parseDouble(req.need("amount"));
            double onion = Double.parseDouble(req.need("onion"));
            double balance = Double.parseDouble(req.need("balance"));
            if (Math.abs(onion + balance + Double.parseDouble(req.need("card")) - amount) > 0.001) {
                throw new StubServer.Fail("1", "投资金额不正确");
            }
            String problem = limitProblem(HomeMethods.product(seed, "huoqi", "1"), amount);
            if (problem != null) {
                throw new StubServer.Fail("1220", problem);
            }
            if (balance > u.balance || onion * 100 > u.onion) {
                throw new StubServer.Fail("1230", "可用余额不足");
            }
            long tradeNo = nextId++;
            JsonObject t = new JsonObject();
            t.addProperty("user", u.id);
            t.addProperty("ticket", "C" + tradeNo);
            t.addProperty("amount", amount);
            t.addProperty("onion", onion);
            t.addProperty("balance", balance);
            t.addProperty("status", 0);
            cardTrades.put(tradeNo, t);
            s.state.sendSms(u.card.get("mobile").getAsString());
            JsonObject o = new JsonObject();
            o.addProperty("ticket", "C" + tradeNo);
            o.addProperty("tradeNo", tradeNo);
            return new StubServer.Resp(o);
        });
        s.on("ala.onion.user.invest.card.advance", req -> {
            State.User u = req.user();
            JsonObject t = cardTrade(cardTrades, u, req.need("tradeNo"));
            if (!t.get("ticket").getAsString().equals(req.get("ticket")) || t.get("status").getAsInt() != 0) {
                throw new StubServer.Fail("1", "订单状态不正确");
            }
            if (!req.need("captcha").equals(s.state.smsCodes.get(u.card.get("mobile").getAsString()))) {
                throw new StubServer.Fail("1", "验证码错误");
            }
            if (u.payPassword.isEmpty() || !u.payPassword.equals(req.get("password"))) {
                throw new StubServer.Fail("1020", "支付密码错误");
            }
            double onion = t.get("onion").getAsDouble(), balance = t.get("balance").getAsDouble();
            if (balance > u.balance || onion * 100 > u.onion) {
                throw new StubServer.Fail("1230", "可用余额不足");
            }
            u.balance -= balance;
            u.onion -= Math.round(onion * 100);
            add(u, HomeMethods.product(seed, "huoqi", "1"), t.get("amount").getAsDouble(), false);
            u.status = "3";
            t.addProperty("status", 1);
            return null;
        });
        // A trade's status (1 once invested); no coupon comes with a card investment here.
        s.on("ala.onion.user.invest.card.check", req -> {
            JsonObject info = new JsonObject();
            info.addProperty("status", cardTrade(cardTrades, req.user(), req.need("tradeNo")).get("status").getAsInt());
            JsonObject o = new JsonObject();
            o.add("info", info);
            o.addProperty("ticket", "");
            return new StubServer.Resp(o);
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
            draw(u, money);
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
    JsonObject ownerData(State.User u) throws StubServer.Fail {
        settle();
        JsonObject o = new JsonObject();
        double redeeming = 0;
        for (Redeem r : redeems) {
            if (r.user == u && !r.paid) {
                redeeming += r.money;
            }
        }
        double fixed = 0, queue = 0, pocketQueue = 0, pocketProfit = 0;
        for (Investment v : investments) {
            if (v.user == u && !"huoqi".equals(v.productType) && !v.over) {
                fixed += v.money - v.queue;
            }
            if (v.user == u) {
                queue += v.queue;
                pocketQueue += "huoqi".equals(v.productType) ? v.queue : 0;
                pocketProfit += "huoqi".equals(v.productType) ? profit(v) : 0;
            }
        }
        o.addProperty("userId", u.id);
        o.addProperty("mobile", u.mobile);
        o.addProperty("name", u.name);
        o.addProperty("nickname", u.nickname);
        o.addProperty("idCard", u.idCard);
        o.addProperty("amountBalance", money(u.balance));
        o.addProperty("amountHuoqi", money(u.huoqi));
        // the pocket's queue, which the pocket screen adds to the pocket's money
        o.addProperty("amountQueue", money(pocketQueue));
        o.addProperty("amountRedeem", money(redeeming));
        o.addProperty("redeemingMoney", money(redeeming));
        o.addProperty("amountAll", money(u.balance + u.huoqi + fixed + queue + redeeming));
        o.addProperty("amountOnion", String.valueOf(u.onion));
        o.addProperty("accProfitHuoqi", money(pocketProfit));
        o.addProperty("myInvestMoney", u.huoqi + fixed + queue);
        o.addProperty("huo2dingMoney", u.huoqi);
        o.addProperty("usefulRedeem", u.huoqi);
        o.addProperty("onceRedeem", ONCE_REDEEM);
        o.addProperty("dayRedeem", DAY_REDEEM);
        o.addProperty("nextRoi", HomeMethods.product(s.state.seed, "huoqi", "1").get("roi").getAsDouble());
        o.addProperty("nextRoiDays", nextRoiDays(u));
        o.add("voucherTicket", s.state.vouchers(u).deepCopy());
        o.addProperty("voucherMoney", s.state.unusedVoucherMoney(u));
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

    private Investment add(State.User u, JsonObject p, double money, boolean fromHuoqi) {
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
        v.queue = money;
        investments.add(v);
        admit(p);
        return v;
    }

    /** Lets queueing money into the product, oldest first, as far as its amount allows; pocket money then counts in the pocket. */
    private void admit(JsonObject p) {
        for (Investment v : investments) {
            double in = Math.min(v.queue, p.get("amount").getAsDouble());
            if (in > 0 && v.productType.equals(p.get("productType").getAsString()) && v.productId == p.get("productId").getAsLong()) {
                v.queue -= in;
                p.addProperty("amount", p.get("amount").getAsDouble() - in);
                v.user.huoqi += "huoqi".equals(v.productType) ? in : 0;
            }
        }
    }

    /** Takes money out of the user's pocket investments, oldest first, making room in the pocket: the parts taken. */
    private JsonArray draw(State.User u, double money) throws StubServer.Fail {
        JsonArray parts = new JsonArray();
        double left = money;
        for (Investment v : mine(u, "huoqi", 1)) {
            double part = Math.min(left, v.money - v.queue - v.out);
            if (part > 0) {
                v.out += part;
                left -= part;
                JsonObject item = new JsonObject();
                item.addProperty("money", part);
                item.addProperty("type", "赎回至可用余额");
                item.addProperty("investId", String.valueOf(v.buyId));
                item.addProperty("investType", v.productType);
                parts.add(item);
            }
        }
        JsonObject pocket = HomeMethods.product(s.state.seed, "huoqi", "1");
        pocket.addProperty("amount", pocket.get("amount").getAsDouble() + money);
        admit(pocket);
        return parts;
    }

    /**
     * Ends the fixed-term investments whose days have passed: the profit to the balance, their room back to the
     * product (the oldest queue comes in), the principal to the pocket (end type 1) or into the product again.
     * Pays out the redeems whose days have passed.
     */
    private void settle() throws StubServer.Fail {
        for (Redeem r : redeems) {
            if (!r.paid && r.time + REDEEM_DAYS * DAY <= System.currentTimeMillis()) {
                r.paid = true;
                r.user.balance += r.money;
                s.state.record(r.user, "redeem", "赎回到账", 1, r.money, 1);
            }
        }
        for (int i = 0; i < investments.size(); i++) {
            Investment v = investments.get(i);
            if (!v.over && overTime(v) <= System.currentTimeMillis()) {
                v.over = true;
                v.user.balance += profit(v);
                s.state.record(v.user, "profit", v.productName + "到期收益", 1, profit(v), 1);
                JsonObject p = HomeMethods.product(s.state.seed, v.productType, String.valueOf(v.productId));
                p.addProperty("amount", p.get("amount").getAsDouble() + v.money - v.queue);
                v.queue = 0;
                admit(p);
                Investment again = add(v.user, v.endType == 1 ? HomeMethods.product(s.state.seed, "huoqi", "1")
                        : HomeMethods.product(s.state.seed, v.productType, String.valueOf(v.productId)), v.money, false);
                again.time = overTime(v);
                again.endType = v.endType;
            }
        }
    }

    /** The seed's investments, of the seed's users, each started daysAgo days before now. */
    void seedInvestments() {
        try {
            for (JsonElement e : s.state.seed.getAsJsonArray("investments")) {
                JsonObject i = e.getAsJsonObject();
                add(s.state.usersByMobile.get(i.get("mobile").getAsString()), HomeMethods.product(s.state.seed,
                        i.get("productType").getAsString(), i.get("productId").getAsString()), i.get("money").getAsDouble(), false)
                        .time -= i.get("daysAgo").getAsLong() * DAY;
            }
            settle();
        } catch (StubServer.Fail f) {
            throw new IllegalStateException(f);
        }
    }

    /** Stands for days passing for the user: his investments and redeems started that many days earlier. */
    void daysPass(State.User u, int days) {
        for (Investment v : investments) {
            v.time -= v.user == u ? days * DAY : 0;
        }
        for (Redeem r : redeems) {
            r.time -= r.user == u ? days * DAY : 0;
        }
    }

    /** The user's profit of each day, "yyyy-MM-dd" to amount: each investment's share (see profit) for each day held, ended ones too. */
    java.util.TreeMap<String, Double> dayProfit(State.User u) throws StubServer.Fail {
        settle();
        java.util.TreeMap<String, Double> days = new java.util.TreeMap<String, Double>();
        for (Investment v : investments) {
            long held = v.user == u ? days(v) : 0;
            double share = held > 0 ? profit(v) / held : 0;
            for (long d = 1; d <= held; d++) {
                days.merge(day(v.time + d * DAY), share, Double::sum);
            }
        }
        return days;
    }

    /** When the lock days end; the pocket never ends. */
    private long overTime(Investment v) {
        return "huoqi".equals(v.productType) ? Long.MAX_VALUE : v.time + DAY * lockDay(s.state.seed, v);
    }

    /** Whole days held, up to the end. */
    private long days(Investment v) {
        return (Math.min(System.currentTimeMillis(), overTime(v)) - v.time) / DAY;
    }

    /** The profit so far: the rate on the money in the product, for the days held, 360 days a year. */
    private double profit(Investment v) {
        return (v.money - v.queue - v.out) * v.roi * days(v) / 360;
    }

    /** Days until the user's pocket money earns the pocket's top rate: its award days after the oldest pocket investment. */
    private long nextRoiDays(State.User u) throws StubServer.Fail {
        List<Investment> pocket = mine(u, "huoqi", 1);
        long held = pocket.isEmpty() ? 0 : days(pocket.get(0));
        return Math.max(0, HomeMethods.product(s.state.seed, "huoqi", "1").get("awardDays").getAsLong() - held);
    }

    private List<Investment> mine(State.User u, String type, long productId) throws StubServer.Fail {
        settle();
        List<Investment> out = new ArrayList<Investment>();
        for (Investment v : investments) {
            if (v.user == u && v.productType.equals(type) && v.productId == productId && !v.over) {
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

    private static JsonObject cardTrade(Map<Long, JsonObject> trades, State.User u, String tradeNo) throws StubServer.Fail {
        JsonObject t = trades.get(Long.valueOf(tradeNo));
        if (t == null || !t.get("user").getAsString().equals(u.id)) {
            throw new StubServer.Fail("1", "订单不存在");
        }
        return t;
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

    static void checkPayPassword(State.User u, String password) throws StubServer.Fail {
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
