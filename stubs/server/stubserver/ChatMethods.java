// Part of the backend stand-in (see StubServer): what the chat screens call - the IM sign, the
// user's chat partners, looking users up by phone or id, and the chat account registration.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class ChatMethods {

    private final StubServer s;
    /** The chat partners (friends) of each user by id, besides the seed's partners. */
    final java.util.Map<String, Set<String>> partners = new java.util.HashMap<String, Set<String>>();

    ChatMethods(final StubServer s) {
        this.s = s;
        // The seed's chat users are registered, and every user has them as partners.
        JsonArray seedUsers = s.state.seed.getAsJsonArray("chatUsers");
        for (JsonElement e : seedUsers) {
            JsonObject o = e.getAsJsonObject();
            State.User u = s.state.addUser(o.get("mobile").getAsString(), "abc12345");
            u.nickname = o.get("nickname").getAsString();
            u.name = o.get("name").getAsString();
        }
        s.on("ala.onion.tecentim.tls.authen", req -> "sig-" + req.user().id);
        s.on("ala.onion.easemob.partner", req -> {
            State.User me = req.user();
            JsonArray list = new JsonArray();
            for (State.User u : partnersOf(me)) {
                JsonObject o = new JsonObject();
                o.addProperty("uId", u.id);
                o.addProperty("nn", u.nickname);
                o.addProperty("un", u.name);
                o.addProperty("mobile", u.mobile);
                o.addProperty("thumb", "");
                o.addProperty("invest", "3".equals(u.status) ? 1 : 0);
                o.addProperty("sex", 1);
                o.addProperty("title", "");
                o.addProperty("rela", "0");
                o.addProperty("sign", "");
                o.addProperty("fc", "0");
                o.addProperty("emId", u.id);
                list.add(o);
            }
            return list;
        });
        s.on("ala.onion.query.user.general.phone", req -> {
            req.user();
            State.User u = s.state.usersByMobile.get(req.need("phone"));
            if (u == null) {
                throw new StubServer.Fail("1", "该用户不存在");
            }
            return profile(u);
        });
        s.on("ala.onion.query.user.general", req -> {
            State.User me = req.user();
            JsonArray list = new JsonArray();
            for (String id : req.all("userId")) {
                State.User u = byId(id);
                if (u != null) {
                    list.add(profile(u));
                }
            }
            if (req.all("userId").length == 0) {
                list.add(profile(me));
            }
            return list;
        });
    }

    /** Makes the two users each other's partners (a registration with an inviter's mobile). */
    void link(State.User a, State.User b) {
        partners.computeIfAbsent(a.id, id -> new LinkedHashSet<String>()).add(b.id);
        partners.computeIfAbsent(b.id, id -> new LinkedHashSet<String>()).add(a.id);
    }

    /** The seed's chat users and the partners the user gained, himself left out. */
    List<State.User> partnersOf(State.User me) {
        Set<String> mobiles = new LinkedHashSet<String>();
        for (JsonElement e : s.state.seed.getAsJsonArray("chatUsers")) {
            mobiles.add(e.getAsJsonObject().get("mobile").getAsString());
        }
        List<State.User> list = new ArrayList<State.User>();
        for (String m : mobiles) {
            State.User u = s.state.usersByMobile.get(m);
            if (u != null && u != me) {
                list.add(u);
            }
        }
        Set<String> mine = partners.get(me.id);
        if (mine != null) {
            for (String id : mine) {
                State.User u = byId(id);
                if (u != null && !list.contains(u)) {
                    list.add(u);
                }
            }
        }
        return list;
    }

    State.User byId(String id) {
        for (Map.Entry<String, State.User> e : s.state.usersByMobile.entrySet()) {
            if (e.getValue().id.equals(id)) {
                return e.getValue();
            }
        }
        return null;
    }

    /** A user's public profile in the keys the search and profile parsers read. */
    static JsonObject profile(State.User u) {
        JsonObject o = new JsonObject();
        o.addProperty("userId", u.id);
        o.addProperty("mobile", u.mobile);
        o.addProperty("nickname", u.nickname);
        o.addProperty("name", u.name);
        o.addProperty("thumbAvatar", "");
        o.addProperty("gender", 1);
        o.addProperty("sex", 1);
        o.addProperty("title", "");
        o.addProperty("leagueCount", 0);
        o.addProperty("level", 1);
        o.addProperty("onionCount", u.onion);
        o.addProperty("lastOnionProfit", "0");
        o.addProperty("isDayProfitDone", 0);
        return o;
    }
}
