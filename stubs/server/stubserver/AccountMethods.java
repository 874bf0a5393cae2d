// Part of the backend stand-in (see StubServer): the account tab, assets and profits, money records,
// recharge, withdraw, bank cards, real-name authentication and the payment partner's steps. The
// partner's cashier pages are plain stand-in pages: each shows what is asked and a link to the
// step's return address, which the app watches for and then reports back ("...finish" methods).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Registers the account calls on s and keeps their state in memory: partner steps by actionId,
 * cards awaiting an SMS code by ticket, and each user's withdraw messages, with one counter
 * numbering action ids, tickets and creditRowId. A partner step opens with status "0" and the
 * app's returnUrl as its kind. Its finish call succeeds once, for the same user and a kind equal
 * to that call's fixed name, and then applies its effect. Recharge needs real name, pay password
 * and the withholding agreement, in that order. A few calls wrap a handler registered earlier and
 * add the user's own data to its answer.
 */
class AccountMethods {

    static final double WITHDRAW_FEE = 2, WITHDRAW_MIN = 10;
    static final String ID_CARD = "[0-9]{15}|[0-9]{18}|[0-9]{17}[0-9Xx]";

    private final StubServer s;
    /** The partner's steps in progress by actionId: kind, user, money, status ("0" open, "1" done). */
    private final Map<String, JsonObject> actions = new HashMap<String, JsonObject>();
    /** Cards waiting for their SMS code, by ticket. */
    private final Map<String, JsonObject> pendingCards = new HashMap<String, JsonObject>();
    private int nextAction = 1;
    /** Each user's own messages (by user id), oldest first. */
    private final Map<String, JsonArray> messages = new HashMap<String, JsonArray>();

    private JsonArray messages(State.User u) {
        if (!messages.containsKey(u.id)) {
            messages.put(u.id, new JsonArray());
        }
        return messages.get(u.id);
    }

    AccountMethods(final StubServer s) {
        this.s = s;
        final JsonObject seed = s.state.seed;

        // Money records: type 1 the pending ones, type 0 the others older than recordid (0: from the newest).
        final StubServer.Method onionRecords = s.handler("ala.onion.query.user.list");
        s.on("ala.onion.query.user.list", req -> {
            if ("2".equals(req.get("type")) && onionRecords != null) {
                return onionRecords.call(req);
            }
            State.User u = req.user();
            boolean pending = "1".equals(req.get("type"));
            long before = Long.parseLong(req.need("recordid"));
            int count = Integer.parseInt(req.need("amount"));
            JsonArray out = new JsonArray();
            for (int i = u.records.size() - 1; i >= 0 && out.size() < count; i--) {
                JsonObject r = u.records.get(i);
                boolean isPending = r.get("status").getAsInt() == -1;
                if (pending ? isPending : !isPending && (before <= 0 || r.get("rid").getAsLong() < before)) {
                    out.add(r);
                }
            }
            return out;
        });
        s.on("ala.onion.query.user.profit.detail", req -> {
            State.User u = req.user();
            String day = req.need("day");
            Double p = s.invest.dayProfit(u).get(day);
            JsonObject o = new JsonObject();
            o.addProperty("day", day);
            o.addProperty("profit", p == null ? 0 : p);
            long from = java.time.LocalDate.parse(day).atStartOfDay(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli();
            double bonus = 0;
            for (JsonElement e : s.state.vouchers(u)) {
                JsonObject t = e.getAsJsonObject();
                boolean that = t.has("useTime") && t.get("useTime").getAsLong() >= from && t.get("useTime").getAsLong() < from + TicketMethods.DAY;
                bonus += that ? t.get("voucherMoney").getAsDouble() : 0;
            }
            o.addProperty("onion", s.tickets.couponOnion(u, from));
            o.addProperty("expmoney", s.tickets.expProfit(u, from, HomeMethods.product(seed, "huoqi", "1").get("roi").getAsDouble()));
            o.addProperty("bonus", bonus);
            return o;
        });

        // Real-name authentication.
        s.on("ala.onion.user.info", req -> {
            State.User u = req.user();
            String name = req.need("name");
            String id = req.need("socialId");
            if (!id.matches(ID_CARD)) {
                throw new StubServer.Fail("1", "身份证号码格式不正确");
            }
            if (!u.name.isEmpty()) {
                throw new StubServer.Fail("1", "您已通过实名认证");
            }
            u.name = name;
            u.idCard = id;
            if ("0".equals(u.status)) {
                u.status = "1";
            }
            return null;
        });

        // The payment partner's steps: each opens a cashier page, and its "finish" completes it.
        s.on("ala.onion.user.syt.payPassword.set", req -> {
            State.User u = req.user();
            if (u.name.isEmpty()) {
                throw new StubServer.Fail("1", "请先实名认证");
            }
            return open(u, req.need("returnUrl"), "设置支付密码", 0);
        });
        s.on("ala.onion.user.syt.payPassword.finish", req -> {
            State.User u = req.user();
            finish(u, req.need("actionId"), "onion_pay_password");
            u.payPassword = "set";
            JsonObject o = new JsonObject();
            o.addProperty("payPassStatus", "Y");
            o.addProperty("authorizeStatus", u.signed ? "Y" : "N");
            return o;
        });
        s.on("ala.onion.user.syt.authorizeWithhold.set", req -> {
            State.User u = req.user();
            if (u.payPassword.isEmpty()) {
                throw new StubServer.Fail("1", "请先设置支付密码");
            }
            return open(u, req.need("returnUrl"), "签署委托扣款协议", 0);
        });
        s.on("ala.onion.user.syt.authorizeWithhold.finish", req -> {
            State.User u = req.user();
            finish(u, req.need("actionId"), "onion_sign_deal");
            u.signed = true;
            return "Y";
        });
        s.on("ala.onion.user.syt.charge.request", req -> {
            State.User u = req.user();
            double money = amount(req.need("money"));
            if (!u.signed) {
                throw new StubServer.Fail("1", "请先签署委托扣款协议");
            }
            return open(u, req.need("returnUrl"), "充值", money);
        });
        s.on("ala.onion.user.syt.charge.finish", req -> {
            State.User u = req.user();
            JsonObject a = finish(u, req.need("actionId"), "onion_recharge");
            double money = a.get("money").getAsDouble();
            u.balance += money;
            s.state.record(u, "recharge", "充值", 1, money, 1);
            return null;
        });
        s.on("ala.onion.user.syt.charge.check", req -> {
            JsonObject a = action(req.user(), req.need("actionId"));
            JsonObject o = new JsonObject();
            o.addProperty("status", a.get("status").getAsString());
            o.addProperty("money", money(a.get("money").getAsDouble()));
            return o;
        });
        s.on("ala.onion.user.withdraw", req -> {
            State.User u = req.user();
            double money = amount(req.need("money"));
            checkWithdraw(u, money);
            return open(u, req.need("returnUrl"), "提现", money);
        });
        s.on("ala.onion.user.withdraw.finish", req -> {
            State.User u = req.user();
            JsonObject a = finish(u, req.need("actionId"), "onion_withdraw");
            withdraw(u, a.get("money").getAsDouble());
            return null;
        });
        // The older withdraw screen's: straight to the bound card, confirmed by the pay password.
        s.on("ala.onion.user.withdraw.apply", req -> {
            State.User u = req.user();
            double money = amount(req.need("money"));
            InvestMethods.checkPayPassword(u, req.get("password"));
            withdraw(u, money);
            return null;
        });
        // Before it, the tips of the withdraw coupon it would use: the stand-in keeps no withdraw coupons.
        s.on("ala.onion.user.withdraw.check", req -> {
            req.user();
            amount(req.need("amount"));
            JsonObject o = new JsonObject();
            o.addProperty("tips", "");
            return o;
        });
        s.on("ala.onion.user.syt.show.cardinfo", req -> {
            State.User u = req.user();
            if (u.card == null) {
                throw new StubServer.Fail("1", "您还没有绑定银行卡");
            }
            return "{host}/sina/card.html?onion_changeCard";
        });

        // A withdraw's progress (the message centre's withdraw messages carry its record id).
        s.on("ala.onion.query.user.withdraw", req -> {
            State.User u = req.user();
            String rid = req.need("rid");
            for (JsonObject r : u.records) {
                if (r.get("rid").getAsString().equals(rid) && "withdraw".equals(r.get("type").getAsString())) {
                    boolean paid = r.get("status").getAsInt() == 1;
                    JsonArray steps = new JsonArray();
                    String[][] all = {{"提交申请", "done"}, {"银行处理中", paid ? "done" : "doing"}, {"到账成功", paid ? "done" : "todo"}};
                    for (String[] st : all) {
                        JsonObject o = new JsonObject();
                        o.addProperty("step", st[0]);
                        o.addProperty("status", st[1]);
                        steps.add(o);
                    }
                    JsonObject o = new JsonObject();
                    o.addProperty("html", "<html><body><p>提现金额 " + money(r.get("amount").getAsDouble())
                            + " 元，手续费 " + money(WITHDRAW_FEE) + " 元</p></body></html>");
                    o.add("steps", steps);
                    return o;
                }
            }
            throw new StubServer.Fail("1", "提现记录不存在");
        });
        // The user's own messages (withdraws) come first in the message centre's user messages.
        final StubServer.Method userMessages = s.handler("ala.onion.messagecenter.usermessage");
        if (userMessages != null) {
            s.on("ala.onion.messagecenter.usermessage", req -> {
                JsonObject o = (JsonObject) userMessages.call(req);
                String mark = req.get("markId");
                if (mark.isEmpty() || "0".equals(mark)) {
                    JsonArray list = new JsonArray();
                    JsonArray own = messages(req.user());
                    for (int i = own.size() - 1; i >= 0; i--) {
                        list.add(own.get(i));
                    }
                    list.addAll(o.getAsJsonArray("messageList"));
                    o.add("messageList", list);
                }
                return o;
            });
        }

        // The user's own figures under the names of the app's older OwnerBean (the older withdraw screen).
        final StubServer.Method general = s.handler("ala.onion.query.user.general");
        if (general != null) {
            s.on("ala.onion.query.user.general", req -> {
                JsonArray list = (JsonArray) general.call(req);
                State.User u = req.user();
                for (JsonElement e : list) {
                    JsonObject o = e.getAsJsonObject();
                    if (o.has("userId") && u.id.equals(o.get("userId").getAsString())) {
                        o.addProperty("balance", money(u.balance));
                        o.addProperty("investAmount", money(u.huoqi + u.invested));
                        o.addProperty("charge", money(WITHDRAW_FEE));
                        if (u.card != null) {
                            // the card's bank limits (the older invest screen's): first investment, single, daily
                            JsonObject b = bank(seed, u.card.get("bankId").getAsString());
                            o.addProperty("ncfc", "3".equals(u.status) ? 0 : 1);
                            o.add("ncfcMax", b.get("firstChargeLimit"));
                            o.add("chargeMax", b.get("singleChargeLimit"));
                            o.add("dailyMax", b.get("dailyChargeLimit"));
                        }
                    }
                }
                return list;
            });
        }

        // Bank cards.
        s.on("ala.onion.user.card.list", req -> seed.get("banks"));
        s.on("ala.onion.bank.tips", req -> bank(seed, req.need("bankId")).get("tips"));
        s.on("ala.onion.bank.offservice", req -> {
            JsonObject b = bank(seed, req.need("bankId"));
            JsonObject o = new JsonObject();
            o.addProperty("offtime", b.has("offtime") ? 1 : 0);
            o.addProperty("tips", b.has("offtime") ? b.get("offtime").getAsString() : "");
            return o;
        });
        s.on("ala.onion.user.card.query", req -> {
            State.User u = req.user();
            JsonArray cards = new JsonArray();
            if (u.card != null) {
                JsonObject c = new JsonObject();
                c.add("bankId", u.card.get("bankId"));
                c.add("bankName", u.card.get("bankName"));
                c.add("creditCardId", u.card.get("cardBankId"));
                cards.add(c);
            }
            JsonObject o = new JsonObject();
            o.add("cards", cards);
            return new StubServer.Resp(o);
        });
        s.on("ala.onion.user.bindcard", req -> {
            State.User u = req.user();
            if (u.name.isEmpty()) {
                throw new StubServer.Fail("1", "请先实名认证");
            }
            String number = req.need("creditCardId");
            if (!number.matches("[0-9]{12,19}")) {
                throw new StubServer.Fail("1", "银行卡号不正确");
            }
            JsonObject b = bank(seed, req.need("bankId"));
            JsonObject card = new JsonObject();
            card.addProperty("bankId", b.get("bankId").getAsString());
            card.addProperty("bankName", b.get("bankName").getAsString());
            card.addProperty("cardBankId", number);
            card.addProperty("province", req.need("province"));
            card.addProperty("city", req.need("city"));
            card.addProperty("mobile", req.need("mobile"));
            card.addProperty("userName", u.name);
            card.addProperty("createTime", String.valueOf(System.currentTimeMillis()));
            String ticket = "T" + nextAction++;
            pendingCards.put(ticket, card);
            s.state.sendSms(req.need("mobile"));
            JsonObject o = new JsonObject();
            o.addProperty("ticket", ticket);
            o.addProperty("creditRowId", nextAction++);
            return new StubServer.Resp(o);
        });
        s.on("ala.onion.user.bindcard.advance", req -> {
            State.User u = req.user();
            JsonObject card = pendingCards.get(req.get("ticket"));
            if (card == null) {
                throw new StubServer.Fail("1", "请先获取验证码");
            }
            if (!req.need("captcha").equals(s.state.smsCodes.get(card.get("mobile").getAsString()))) {
                throw new StubServer.Fail("1", "验证码错误");
            }
            pendingCards.remove(req.get("ticket"));
            u.card = card;
            if ("0".equals(u.status) || "1".equals(u.status)) {
                u.status = "2";
            }
            return null;
        });
    }

    /** A new step of the partner, answered as SinaOptBean: its id and the cashier page. */
    private JsonObject open(State.User u, String returnUrl, String what, double money) {
        String id = "A" + nextAction++;
        JsonObject a = new JsonObject();
        a.addProperty("user", u.id);
        a.addProperty("kind", returnUrl);
        a.addProperty("money", money);
        a.addProperty("status", "0");
        actions.put(id, a);
        String back = "{host}/sina/return?" + returnUrl + "&actionId=" + id;
        JsonObject o = new JsonObject();
        o.addProperty("actionId", id);
        o.addProperty("html", "<html><body><h3>新浪支付收银台</h3><p>" + what
                + (money > 0 ? " " + money(money) + " 元" : "") + "</p><a id=\"ok\" href=\"" + back
                + "\">确认</a></body></html>");
        return o;
    }

    private JsonObject action(State.User u, String id) throws StubServer.Fail {
        JsonObject a = actions.get(id);
        if (a == null || !a.get("user").getAsString().equals(u.id)) {
            throw new StubServer.Fail("1", "订单不存在");
        }
        return a;
    }

    /** Completes an open step of that kind, once. */
    private JsonObject finish(State.User u, String id, String kind) throws StubServer.Fail {
        JsonObject a = action(u, id);
        if (!a.get("kind").getAsString().equals(kind) || !"0".equals(a.get("status").getAsString())) {
            throw new StubServer.Fail("1", "订单状态不正确");
        }
        a.addProperty("status", "1");
        return a;
    }

    /** Takes the money and its fee from the balance, keeping the records and the user's message. */
    private void withdraw(State.User u, double money) throws StubServer.Fail {
        checkWithdraw(u, money);
        u.balance -= money + WITHDRAW_FEE;
        u.withdrawLock += money;
        JsonObject r = s.state.record(u, "withdraw", "提现", 0, money, -1);
        s.state.record(u, "fee", "提现手续费", 0, WITHDRAW_FEE, 1);
        JsonObject m = new JsonObject();
        m.addProperty("id", "W" + r.get("rid").getAsString());
        m.addProperty("type", "100");
        m.addProperty("title", "提现申请已受理");
        m.addProperty("content", "您申请提现" + money(money) + "元，预计1-2个工作日到账");
        m.addProperty("attr", r.get("rid").getAsString());
        m.addProperty("url", "");
        m.addProperty("image", "");
        m.addProperty("createTime", r.get("time").getAsLong());
        m.addProperty("system", 1);
        messages(u).add(m);
    }

    private static void checkWithdraw(State.User u, double money) throws StubServer.Fail {
        if (u.card == null) {
            throw new StubServer.Fail("1", "请先绑定银行卡");
        }
        if (money < WITHDRAW_MIN) {
            throw new StubServer.Fail("1", "单笔提现金额不能低于" + money(WITHDRAW_MIN) + "元");
        }
        if (money + WITHDRAW_FEE > u.balance + 1e-9) {
            throw new StubServer.Fail("1", "提现金额大于可用余额");
        }
    }

    private static double amount(String text) throws StubServer.Fail {
        try {
            double d = Double.parseDouble(text);
            if (d > 0) {
                return d;
            }
        } catch (NumberFormatException e) {
            // refused below
        }
        throw new StubServer.Fail("1", "金额不正确");
    }

    private static JsonObject bank(JsonObject seed, String bankId) throws StubServer.Fail {
        for (JsonElement e : seed.getAsJsonArray("banks")) {
            if (e.getAsJsonObject().get("bankId").getAsString().equals(bankId)) {
                return e.getAsJsonObject();
            }
        }
        throw new StubServer.Fail("1", "不支持该银行");
    }

    static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    static String money(double d) {
        return String.format("%.2f", d);
    }

    /** The user's figures under the field names of the app's OwnerDataBean. */
    JsonObject simpleData(State.User u) throws StubServer.Fail {
        java.util.TreeMap<String, Double> dayProfit = s.invest.dayProfit(u);
        double profit = 0;
        for (double p : dayProfit.values()) {
            profit += p;
        }
        Double today = dayProfit.get(today());
        JsonObject o = new JsonObject();
        o.addProperty("userId", u.id);
        o.addProperty("mobile", u.mobile);
        o.addProperty("nickname", u.nickname);
        o.addProperty("name", u.name);
        o.addProperty("idCard", u.idCard);
        o.addProperty("amountBalance", money(u.balance));
        o.addProperty("amountHuoqi", money(u.huoqi));
        o.addProperty("myInvestMoney", u.huoqi + u.invested);
        o.addProperty("amountAll", money(u.balance + u.huoqi + u.invested + u.withdrawLock));
        o.addProperty("amountWithdrawLock", money(u.withdrawLock));
        o.addProperty("amountRedeem", "0");
        o.addProperty("amountOnion", String.valueOf(u.onion));
        o.addProperty("todayOnion", "0");
        o.addProperty("todayProfit", money(today == null ? 0 : today));
        o.addProperty("accProfit", money(profit));
        o.addProperty("myTotalProfit", money(profit));
        o.addProperty("withdrawFee", money(WITHDRAW_FEE));
        o.addProperty("accProfitSinaHuoji", "0.00");
        o.addProperty("accProfitExp", "0.00");
        o.addProperty("accProfitOnion", "0");
        // the profit of each day, newest first
        JsonArray days = new JsonArray();
        for (Map.Entry<String, Double> e : dayProfit.descendingMap().entrySet()) {
            JsonObject d = new JsonObject();
            d.addProperty("date", e.getKey());
            d.addProperty("profit", money(e.getValue()));
            days.add(d);
        }
        o.add("monthProfit", days);

        o.add("cardInfo", u.card);
        o.add("expMoney", new JsonArray());
        return o;
    }
}
