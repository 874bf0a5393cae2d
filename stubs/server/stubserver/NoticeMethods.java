// Part of the backend stand-in (see StubServer): the message centre (user, activity and coupon
// messages, unread counts, marking read), the announcement, and the profile, settings and
// security calls of the account tab.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

class NoticeMethods {

    /** The token each user (by id) got for proving the old phone, for changing to a new one. */
    private final Map<String, String> phoneTokens = new HashMap<String, String>();
    /** The ids of the messages each user (by id) has read. */
    private final Map<String, Set<String>> read = new HashMap<String, Set<String>>();

    NoticeMethods(final StubServer s) {
        final JsonObject notices = s.state.seed.getAsJsonObject("notices");
        s.on("ala.onion.messagecenter.usermessage", req -> page(req, mine(req.user(), notices.getAsJsonArray("user")), true));
        s.on("ala.onion.messagecenter.activitymessage", req -> page(req, notices.getAsJsonArray("activity"), true));
        s.on("ala.onion.messagecenter.ticketmessage", req ->
                page(req, notices.getAsJsonArray("coupon"), false).getAsJsonArray("messageList"));
        s.on("ala.onion.messagecenter.unreadnum.alltype", req -> {
            JsonObject o = new JsonObject();
            o.addProperty("systemUnRead", unread(req.user(), mine(req.user(), notices.getAsJsonArray("user"))));
            o.addProperty("activityUnRead", unread(req.user(), notices.getAsJsonArray("activity")));
            return o;
        });
        s.on("ala.onion.messagecenter.read.messageactivity", req -> {
            String id = req.need("messageId");
            if (find(notices, id) == null) {
                throw new StubServer.Fail("1", "消息不存在");
            }
            readBy(req.user()).add(id);
            return null;
        });
        account(s);
        s.on("ala.onion.query.announcement", req -> s.state.seed.get("announcement"));
        // The rate screen: the user's current (huoqi) holding at the wallet product's rate.
        s.on("ala.onion.query.user.invest.summary", req -> {
            State.User u = req.user();
            JsonArray rows = new JsonArray();
            if ("1".equals(req.get("type")) && u.huoqi > 0) {
                JsonObject row = new JsonObject();
                row.addProperty("rid", System.currentTimeMillis());
                row.addProperty("amount", u.huoqi);
                row.addProperty("roi", HomeMethods.product(s.state.seed, "huoqi", "1").get("roi").getAsDouble());
                rows.add(row);
            }
            JsonObject o = new JsonObject();
            o.addProperty("recordid", "-1");
            o.add("data", rows);
            return new StubServer.Resp(o);
        });
    }

    /** Profile, settings and security: the profile config, avatar, feedback, password check, phone change. */
    private void account(final StubServer s) {
        final State state = s.state;
        s.on("ala.onion.user.config", req -> {
            State.User u = req.user();
            String name = req.need("configName");
            String value = req.need("configValue");
            if ("nickname".equals(name)) {
                u.nickname = value;
            } else if ("sex".equals(name)) {
                u.sex = value;
            } else {
                throw new StubServer.Fail("1", "不支持的设置" + name);
            }
            return null;
        });
        s.on("ala.onion.user.avatar", req -> {
            State.User u = req.user();
            if (!req.need("photo").startsWith("png@")) {
                throw new StubServer.Fail("1", "图片格式错误");
            }
            u.avatar = "{host}/avatar/" + u.id + "-" + System.currentTimeMillis() + ".png";
            return u.avatar;
        });
        s.on("ala.onion.user.feedback", req -> {
            State.User u = req.user();
            String opinion = req.get("opinion").trim();
            if (opinion.isEmpty()) {
                throw new StubServer.Fail("1", "请输入反馈内容");
            }
            int pictures = 0;
            while (req.params.containsKey("photo" + pictures)) {
                pictures++;
            }
            u.feedback.add(opinion + (pictures > 0 ? " [" + pictures + "张图片]" : ""));
            return null;
        });
        s.on("ala.onion.authen.check.password", req -> {
            State.User u = req.user();
            JsonObject o = new JsonObject();
            boolean right = u.password.equals(req.get("Password"));
            o.addProperty("type", right ? 0 : 1);
            o.addProperty("message", right ? "验证成功" : "登录密码错误");
            return o;
        });
        s.on("ala.onion.mobile.captcha.new", req -> {
            String mobile = req.need("mobile");
            if (!mobile.matches("[0-9]{11}")) {
                throw new StubServer.Fail("1", "手机号格式错误");
            }
            state.sendSms(mobile);
            return null;
        });
        s.on("ala.onion.changemobile.checkold", req -> {
            State.User u = req.user();
            if (u.idCard.isEmpty() || !u.idCard.equalsIgnoreCase(req.get("socialId"))) {
                throw new StubServer.Fail("1", "身份证号与实名信息不符");
            }
            if (!req.get("captcha").equals(state.smsCodes.get(u.mobile))) {
                throw new StubServer.Fail("1041", "验证码有误");
            }
            state.smsCodes.remove(u.mobile);
            String token = java.util.UUID.randomUUID().toString().replace("-", "");
            phoneTokens.put(u.id, token);
            return token;
        });
        s.on("ala.onion.changemobile.change", req -> {
            State.User u = req.user();
            String mobile = req.need("mobile");
            if (!req.get("token").equals(phoneTokens.get(u.id))) {
                throw new StubServer.Fail("1", "请先验证原手机号");
            }
            if (!req.get("captcha").equals(state.smsCodes.get(mobile))) {
                throw new StubServer.Fail("1041", "验证码有误");
            }
            if (state.usersByMobile.containsKey(mobile)) {
                throw new StubServer.Fail("1", "该手机号已注册");
            }
            state.smsCodes.remove(mobile);
            phoneTokens.remove(u.id);
            state.usersByMobile.remove(u.mobile);
            u.mobile = mobile;
            state.usersByMobile.put(mobile, u);
            return null;
        });
    }

    private Set<String> readBy(State.User u) {
        Set<String> ids = read.get(u.id);
        if (ids == null) {
            ids = new HashSet<String>();
            read.put(u.id, ids);
        }
        return ids;
    }

    /** The user's messages: the system notices (system 1), which go to all, and those to the user's mobile. */
    private static JsonArray mine(State.User u, JsonArray all) {
        JsonArray out = new JsonArray();
        for (JsonElement e : all) {
            JsonObject m = e.getAsJsonObject();
            if (m.get("system").getAsInt() == 1 || m.has("mobile") && m.get("mobile").getAsString().equals(u.mobile)) {
                out.add(m);
            }
        }
        return out;
    }

    /**
     * Up to count messages after the one with id markId (0: from the newest), with the read marks as they were;
     * with served, the app's list screens report no read, so the messages served count as read from then on.
     */
    private JsonObject page(StubServer.Req req, JsonArray all, boolean served) throws StubServer.Fail {
        Set<String> ids = readBy(req.user());
        String mark = req.get("markId");
        int count = req.get("count").isEmpty() ? 20 : Integer.parseInt(req.get("count"));
        boolean after = mark.isEmpty() || "0".equals(mark);
        JsonArray list = new JsonArray();
        for (JsonElement e : all) {
            JsonObject m = e.getAsJsonObject().deepCopy();
            String id = m.get("id").getAsString();
            if (after && list.size() < count) {
                m.addProperty("read", ids.contains(id) ? 1 : 0);
                m.addProperty("userId", req.user().id);
                list.add(m);
            }
            if (id.equals(mark)) {
                after = true;
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("unRead", unread(req.user(), all));
        o.add("messageList", list);
        if (served) {
            for (JsonElement e : list) {
                ids.add(e.getAsJsonObject().get("id").getAsString());
            }
        }
        return o;
    }

    private int unread(State.User u, JsonArray all) {
        int n = 0;
        for (JsonElement e : all) {
            if (!readBy(u).contains(e.getAsJsonObject().get("id").getAsString())) {
                n++;
            }
        }
        return n;
    }

    private static JsonObject find(JsonObject notices, String id) {
        for (String kind : new String[]{"user", "activity", "coupon"}) {
            for (JsonElement e : notices.getAsJsonArray(kind)) {
                if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                    return e.getAsJsonObject();
                }
            }
        }
        return null;
    }
}
