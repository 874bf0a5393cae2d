// Part of the backend stand-in (see StubServer): accounts - SMS codes, registration, login and logout,
// forgotten and reset password, the nickname, the device record and the chat accounts' sign-ups.
package stubserver;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

class UserMethods {

    /** The number the voice code calls from. */
    static final String VOICE_PHONE = "4001234567";

    private final State state;
    /** Ids of the users whose Easemob account the server has on record. */
    private final Set<String> easemobRegistered = new HashSet<String>();
    /** The last device record each user sent, by user id. */
    final Map<String, Map<String, String>> devices = new HashMap<String, Map<String, String>>();

    UserMethods(final StubServer s) {
        state = s.state;
        s.on("ala.onion.query.mobile.ismember", req -> state.usersByMobile.containsKey(req.need("mobile")) ? 1 : 0);
        s.on("ala.onion.mobile.captcha", req -> {
            state.sendSms(mobile(req));
            return null;
        });
        s.on("ala.onion.mobile.captcha.app.sound", req -> {
            state.sendSms(mobile(req));
            return VOICE_PHONE;
        });
        s.on("ala.onion.user.check.captcha", req -> {
            checkCode(req.user().mobile, req.need("captcha"));
            return null;
        });
        s.on("ala.onion.user.check.captcha.forget", req -> {
            checkCode(member(req.need("mobile")).mobile, req.need("captcha"));
            return null;
        });
        s.on("ala.onion.user.add", req -> {
            String mobile = mobile(req);
            if (state.usersByMobile.containsKey(mobile)) {
                throw new StubServer.Fail("1", "该手机号已注册，请直接登录");
            }
            checkCode(mobile, req.need("captcha"));
            State.User u = state.addUser(mobile, req.need("password"));
            State.User inviter = state.usersByMobile.get(req.get("recomendMobile"));
            if (inviter != null) {
                s.chat.link(u, inviter);
            }
            state.smsCodes.remove(mobile);
            state.login(u);
            return new StubServer.Resp(loginAnswer(u, req));
        });
        s.on("ala.onion.authen.login", req -> {
            State.User u = member(req.need("mobile"));
            if (!u.password.equals(req.need("password"))) {
                throw new StubServer.Fail("1", "密码错误");
            }
            state.login(u);
            return new StubServer.Resp(loginAnswer(u, req));
        });
        s.on("ala.onion.authen.logout", req -> {
            state.logout(req.user());
            return null;
        });
        s.on("ala.onion.user.password.forget", req -> {
            State.User u = member(req.need("mobile"));
            checkCode(u.mobile, req.need("captcha"));
            u.password = newPassword(req);
            state.smsCodes.remove(u.mobile);
            return null;
        });
        s.on("ala.onion.user.password.reset", req -> {
            State.User u = req.user();
            if (!u.password.equals(req.get("oldPassword"))) {
                throw new StubServer.Fail("1", "原密码错误");
            }
            checkCode(u.mobile, req.need("captcha"));
            u.password = newPassword(req);
            state.smsCodes.remove(u.mobile);
            return null;
        });
        s.on("ala.onion.authen.record.device.info", req -> {
            devices.put(req.user().id, new HashMap<String, String>(req.params));
            return null;
        });
        s.on("ala.onion.easemob.registry", req -> {
            easemobRegistered.add(req.user().id);
            return null;
        });
    }

    /** The call's mobile, refused unless it is 11 digits. */
    private static String mobile(StubServer.Req req) throws StubServer.Fail {
        String mobile = req.need("mobile");
        if (!mobile.matches("[0-9]{11}")) {
            throw new StubServer.Fail("1", "手机号码格式不正确");
        }
        return mobile;
    }

    private State.User member(String mobile) throws StubServer.Fail {
        State.User u = state.usersByMobile.get(mobile);
        if (u == null) {
            throw new StubServer.Fail("1", "该手机号尚未注册");
        }
        return u;
    }

    private void checkCode(String mobile, String code) throws StubServer.Fail {
        if (!code.equals(state.smsCodes.get(mobile))) {
            throw new StubServer.Fail("1", "验证码错误");
        }
    }

    private static String newPassword(StubServer.Req req) throws StubServer.Fail {
        String pwd = req.need("newPassword");
        if (!pwd.matches("[0-9A-Za-z]{6,20}")) {
            throw new StubServer.Fail("1", "密码需设置6~20位数字和字母");
        }
        return pwd;
    }

    /** What login and registration answer: the session, the user's status and the chat account. */
    private JsonObject loginAnswer(State.User u, StubServer.Req req) {
        JsonObject answer = new JsonObject();
        JsonObject version = state.seed.getAsJsonObject("version");
        boolean same = version.get("version").getAsString().equals(req.get("appVersion"));
        answer.addProperty("update", same || req.get("appVersion").isEmpty() ? 0 : 1);
        answer.add("newVersion", version);
        answer.add("userStatus", status(u));
        JsonObject sys = new JsonObject();
        sys.addProperty("sessionId", u.sessionId);
        sys.addProperty("appKey", u.appKey);
        sys.addProperty("secret", "secret-" + u.id);
        sys.addProperty("userId", u.id);
        answer.add("sysData", sys);
        JsonObject em = new JsonObject();
        em.addProperty("easemobId", "ala" + u.id);
        em.addProperty("easemobPsw", "em" + u.id);
        em.addProperty("isEasemobRegistered", easemobRegistered.contains(u.id) ? 1 : 0);
        em.addProperty("mrOnion", "ala10000");
        answer.add("easemobData", em);
        return answer;
    }

    /** The flags the app reads as OwnerStatusBean, as ala.onion.query.user.status gives them. */
    static JsonObject status(State.User u) {
        JsonObject st = new JsonObject();
        st.addProperty("realname", u.name.isEmpty() ? 0 : 1);
        st.addProperty("nickname", u.nickname.isEmpty() ? 0 : 1);
        st.addProperty("avatar", 0);
        st.addProperty("last7DayEarn", 0);
        st.addProperty("oldinvested", 0);
        st.addProperty("sinaPayPwd", u.payPassword.isEmpty() ? 0 : 1);
        st.addProperty("sinaEntrust", u.payPassword.isEmpty() ? 0 : 1);
        return st;
    }
}
