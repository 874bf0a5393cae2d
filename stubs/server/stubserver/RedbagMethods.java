// Part of the backend stand-in (see StubServer): red packets sent in chats (send with the pay
// password, check, receive) and the PK game (times left, send, go).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

class RedbagMethods {

    static final long DAY = 24L * 3600 * 1000;

    /** A red packet: its onions are split into shares when it is sent, one receipt per user. */
    static class Packet {
        String id;
        State.User creator;
        int amount;
        String words;
        long ctime;
        final List<Integer> shares = new ArrayList<Integer>();
        final List<Receipt> receipts = new ArrayList<Receipt>();
    }

    static class Receipt {
        State.User partner;
        int amount;
        long otime;
    }

    /** A PK offered by its creator for a number of rounds, one round per partner. */
    static class Pk {
        String id;
        State.User creator;
        int number;
        long ctime;
        final List<Round> rounds = new ArrayList<Round>();
    }

    static class Round {
        State.User partner;
        long amount;
        long camount;
        long otime;
    }

    final Map<String, Packet> packets = new HashMap<String, Packet>();
    final Map<String, Pk> pks = new HashMap<String, Pk>();
    /** Onions each user has won in PKs. */
    final Map<State.User, Long> pkOnion = new HashMap<State.User, Long>();
    private long nextId = 1;

    RedbagMethods(final StubServer s) {
        s.on("ala.onion.redpackets.user.send", req -> {
            State.User u = req.user();
            int amount = number(req.need("amount"));
            int number = number(req.need("number"));
            if (amount < 1 || number < 1) {
                throw new StubServer.Fail("1", "红包个数和洋葱个数至少为1个");
            }
            if (amount < number) {
                throw new StubServer.Fail("1", "每个红包至少1个洋葱");
            }
            if (u.payPassword.isEmpty()) {
                throw new StubServer.Fail("1", "请先设置支付密码");
            }
            if (!u.payPassword.equals(req.need("password"))) {
                throw new StubServer.Fail("1", "支付密码错误");
            }
            if (amount > u.onion) {
                throw new StubServer.Fail("1", "洋葱余额不足");
            }
            u.onion -= amount;
            Packet p = new Packet();
            p.id = String.valueOf(nextId++);
            p.creator = u;
            p.amount = amount;
            p.words = req.get("words");
            p.ctime = System.currentTimeMillis();
            split(p, number);
            packets.put(p.id, p);
            JsonObject o = new JsonObject();
            o.addProperty("id", p.id);
            o.addProperty("isAsk", 0);
            o.addProperty("creator", u.id);
            o.addProperty("creatorNn", nick(u));
            o.addProperty("creatorSa", "");
            o.addProperty("ctime", String.valueOf(p.ctime));
            o.addProperty("etime", String.valueOf(p.ctime + DAY));
            o.addProperty("words", p.words);
            o.addProperty("amount", String.valueOf(amount));
            o.addProperty("number", number);
            o.addProperty("lamount", String.valueOf(amount));
            o.addProperty("lnumber", String.valueOf(number));
            o.addProperty("status", "1");
            return o;
        });
        s.on("ala.onion.redpackets.user.check.receive", req -> {
            State.User u = req.user();
            Packet p = packet(req.need("id"));
            Receipt mine = receiptOf(p, u);
            int recv;
            if (mine != null) {
                recv = 3;
            } else if (System.currentTimeMillis() > p.ctime + DAY) {
                recv = 4;
            } else if (p.receipts.size() >= p.shares.size()) {
                recv = 2;
            } else {
                recv = 1;
            }
            return answer(p, recv, mine);
        });
        s.on("ala.onion.redpackets.user.receive", req -> {
            State.User u = req.user();
            Packet p = packet(req.need("id"));
            Receipt mine = receiptOf(p, u);
            if (mine != null) {
                return answer(p, 3, mine);
            }
            if (System.currentTimeMillis() > p.ctime + DAY) {
                return answer(p, 4, null);
            }
            if (p.receipts.size() >= p.shares.size()) {
                return answer(p, 2, null);
            }
            mine = new Receipt();
            mine.partner = u;
            mine.amount = p.shares.get(p.receipts.size());
            mine.otime = System.currentTimeMillis();
            p.receipts.add(mine);
            u.onion += mine.amount;
            return answer(p, 1, mine);
        });

        s.on("ala.onion.pk.user.opts", req -> {
            State.User u = req.user();
            JsonObject o = new JsonObject();
            o.addProperty("pkOpts", u.pkTimes);
            o.addProperty("pkOnion", won(u));
            return o;
        });
        s.on("ala.onion.pk.user.send", req -> {
            State.User u = req.user();
            int number = number(req.need("number"));
            if (number < 1) {
                throw new StubServer.Fail("1", "pk次数至少为1");
            }
            if (number > u.pkTimes) {
                throw new StubServer.Fail("1", "PK次数不足");
            }
            u.pkTimes -= number;
            Pk pk = new Pk();
            pk.id = String.valueOf(nextId++);
            pk.creator = u;
            pk.number = number;
            pk.ctime = System.currentTimeMillis();
            pks.put(pk.id, pk);
            JsonObject o = new JsonObject();
            o.addProperty("id", pk.id);
            o.addProperty("creator", u.id);
            o.addProperty("creatorNn", nick(u));
            o.addProperty("creatorSa", "");
            o.addProperty("ctime", String.valueOf(pk.ctime));
            o.addProperty("etime", String.valueOf(pk.ctime + DAY));
            o.addProperty("words", "");
            o.addProperty("number", String.valueOf(number));
            o.addProperty("lnumber", String.valueOf(number));
            o.addProperty("status", "1");
            o.addProperty("level", "1");
            return o;
        });
        s.on("ala.onion.pk.user.go", req -> {
            State.User u = req.user();
            Pk pk = pks.get(req.need("id"));
            if (pk == null) {
                throw new StubServer.Fail("1", "PK不存在");
            }
            Round mine = null;
            for (Round r : pk.rounds) {
                if (r.partner == u) {
                    mine = r;
                }
            }
            boolean expired = System.currentTimeMillis() > pk.ctime + DAY;
            if (pk.creator == u || mine != null || expired || pk.rounds.size() >= pk.number) {
                return goAnswer(pk, 0, mine, expired);
            }
            if (u.pkTimes <= 0) {
                JsonObject o = new JsonObject();
                o.addProperty("pk", 0);
                o.addProperty("status", -3);
                o.addProperty("reason", "没有PK次数");
                return o;
            }
            u.pkTimes--;
            mine = new Round();
            mine.partner = u;
            mine.otime = System.currentTimeMillis();
            Random rnd = new Random(pk.id.hashCode() * 31L + pk.rounds.size());
            long stake = 1 + rnd.nextInt(20);
            State.User winner;
            if (rnd.nextBoolean()) {
                mine.amount = stake;
                winner = u;
            } else {
                mine.camount = stake;
                winner = pk.creator;
            }
            winner.onion += stake;
            pkOnion.put(winner, won(winner) + stake);
            pk.rounds.add(mine);
            return goAnswer(pk, 1, mine, false);
        });
    }

    private static int number(String v) throws StubServer.Fail {
        try {
            return Integer.parseInt(v);
        } catch (NumberFormatException e) {
            throw new StubServer.Fail("1", "数字格式错误");
        }
    }

    static String nick(State.User u) {
        return u.nickname.isEmpty() ? u.mobile : u.nickname;
    }

    private long won(State.User u) {
        Long n = pkOnion.get(u);
        return n == null ? 0 : n;
    }

    /** Lucky split: each share at least 1, at most twice the mean of what is left. */
    private static void split(Packet p, int number) {
        Random rnd = new Random(p.id.hashCode());
        int left = p.amount;
        for (int n = number; n > 1; n--) {
            int max = Math.min(left - (n - 1), Math.max(1, 2 * left / n));
            int share = 1 + rnd.nextInt(max);
            p.shares.add(share);
            left -= share;
        }
        p.shares.add(left);
    }

    private Packet packet(String id) throws StubServer.Fail {
        Packet p = packets.get(id);
        if (p == null) {
            throw new StubServer.Fail("1", "红包不存在");
        }
        return p;
    }

    private static Receipt receiptOf(Packet p, State.User u) {
        for (Receipt r : p.receipts) {
            if (r.partner == u) {
                return r;
            }
        }
        return null;
    }

    private static JsonObject answer(Packet p, int recv, Receipt mine) {
        JsonObject o = new JsonObject();
        o.addProperty("recv", recv);
        if (mine != null) {
            o.add("result", item(p, mine));
        }
        JsonArray list = new JsonArray();
        for (Receipt r : p.receipts) {
            list.add(item(p, r));
        }
        o.add("list", list);
        return o;
    }

    private static JsonObject item(Packet p, Receipt r) {
        JsonObject o = new JsonObject();
        o.addProperty("id", p.id);
        o.addProperty("isAsk", 0);
        o.addProperty("creator", p.creator.id);
        o.addProperty("partner", r.partner.id);
        o.addProperty("amount", String.valueOf(r.amount));
        o.addProperty("serial", p.receipts.indexOf(r) + 1);
        o.addProperty("otime", String.valueOf(r.otime));
        o.addProperty("words", p.words);
        o.addProperty("creatorNn", nick(p.creator));
        o.addProperty("creatorSa", "");
        o.addProperty("partnerNn", nick(r.partner));
        o.addProperty("partnerSa", "");
        o.addProperty("partnerSex", -1);
        return o;
    }

    /** status: 0 running, 1 ended (every round taken), 2 expired; result is the user's round or a blank one. */
    private static JsonObject goAnswer(Pk pk, int canPk, Round mine, boolean expired) {
        long sum = 0;
        long cSum = 0;
        JsonArray list = new JsonArray();
        for (Round r : pk.rounds) {
            sum += r.amount;
            cSum += r.camount;
            list.add(round(pk, r, 0, 0));
        }
        JsonObject o = new JsonObject();
        o.addProperty("pk", canPk);
        o.addProperty("remain", pk.number - pk.rounds.size());
        o.addProperty("status", expired ? 2 : pk.rounds.size() >= pk.number ? 1 : 0);
        o.add("result", round(pk, mine, sum, cSum));
        o.add("list", list);
        return o;
    }

    private static JsonObject round(Pk pk, Round r, long sum, long cSum) {
        JsonObject o = new JsonObject();
        o.addProperty("id", pk.id);
        o.addProperty("creator", pk.creator.id);
        o.addProperty("cname", nick(pk.creator));
        o.addProperty("creatorNn", nick(pk.creator));
        o.addProperty("creatorSa", "");
        if (r != null) {
            o.addProperty("partner", r.partner.id);
            o.addProperty("pname", nick(r.partner));
            o.addProperty("partnerNn", nick(r.partner));
            o.addProperty("partnerSa", "");
            o.addProperty("amount", r.amount);
            o.addProperty("camount", r.camount);
            o.addProperty("serial", String.valueOf(pk.rounds.indexOf(r) + 1));
            o.addProperty("otime", r.otime);
        }
        o.addProperty("words", nick(pk.creator) + "发起了PK挑战");
        o.addProperty("sumAmount", sum);
        o.addProperty("cSumAmount", cSum);
        return o;
    }
}
