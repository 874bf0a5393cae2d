// Part of the backend stand-in (see StubServer): the account tab, assets and profits, money records,
// recharge, withdraw, bank cards, real-name authentication and the payment partner's steps.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;

class AccountMethods {

    private final StubServer s;

    AccountMethods(final StubServer s) {
        this.s = s;
        s.on("ala.onion.query.user.simpledata", req -> {
            JsonArray list = new JsonArray();
            if (req.params.containsKey("userId")) {
                for (State.User u : s.state.usersByMobile.values()) {
                    if (u.id.equals(req.get("userId"))) {
                        list.add(simpleData(u));
                    }
                }
            } else {
                list.add(simpleData(req.user()));
            }
            return list;
        });
        s.on("ala.onion.messagecenter.unreadnum.alltype", req -> {
            req.user();
            JsonObject o = new JsonObject();
            o.addProperty("systemUnRead", 0);
            o.addProperty("activityUnRead", 0);
            return o;
        });
        s.on("ala.onion.query.announcement", req -> s.state.seed.get("announcement"));
        s.on("ala.onion.user.profitTicket.query", req -> {
            req.user();
            return null;
        });
    }

    static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    static String money(double d) {
        return String.format("%.2f", d);
    }

    /** The user's figures under the field names of the app's OwnerDataBean. */
    JsonObject simpleData(State.User u) {
        double profit = 0;
        for (double p : u.dayProfit.values()) {
            profit += p;
        }
        Double today = u.dayProfit.get(today());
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
        o.addProperty("amountQueue", "0");
        o.addProperty("amountRedeem", "0");
        o.addProperty("amountOnion", String.valueOf(u.onion));
        o.addProperty("todayOnion", "0");
        o.addProperty("todayProfit", money(today == null ? 0 : today));
        o.addProperty("accProfit", money(profit));
        o.addProperty("myTotalProfit", money(profit));
        o.addProperty("withdrawFee", "0");
        o.add("expMoney", new JsonArray());
        o.add("voucherTicket", new JsonArray());
        return o;
    }
}
