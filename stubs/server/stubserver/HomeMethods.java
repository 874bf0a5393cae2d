// Part of the backend stand-in (see StubServer): what the start and the home tab call.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class HomeMethods {

    HomeMethods(final StubServer s) {
        final JsonObject seed = s.state.seed;
        s.on("ala.onion.ads.flash", req -> seed.get("flashAd"));
        s.on("ala.onion.ads.shade", req -> seed.get("shadeAds"));
        s.on("ala.onion.config.frontpage.links", req -> seed.get("links"));
        s.on("ala.onion.emoticon.user.query", req -> seed.get("emoticons"));
        s.on("ala.onion.query.banner", req -> {
            JsonElement banner = seed.getAsJsonObject("banners").get(req.get("source"));
            if (banner == null) {
                throw new StubServer.Fail("1", "没有该位置的横幅");
            }
            return banner;
        });
        s.on("ala.onion.version", req -> {
            JsonObject version = seed.getAsJsonObject("version");
            JsonObject answer = new JsonObject();
            boolean same = version.get("version").getAsString().equals(req.get("appVersion"));
            answer.addProperty("update", same ? 0 : 1);
            answer.add("newVersion", version);
            return new StubServer.Resp(answer);
        });
        s.on("ala.onion.prod.list", req -> seed.get("products"));
        s.on("ala.onion.prod.query.config", req -> {
            JsonObject p = product(seed, req.get("productType"), req.get("productId")).deepCopy();
            p.addProperty("currentTime", System.currentTimeMillis());
            return p;
        });
        // The creditor assets behind the products (the product detail's 债权详情), ten a page from pageId 1.
        s.on("ala.onion.web.asset.list", req -> {
            JsonArray all = seed.getAsJsonArray("assets");
            int page = Integer.parseInt(req.need("pageId"));
            JsonArray list = new JsonArray();
            for (int i = Math.max(0, (page - 1) * 10); i < all.size() && i < page * 10; i++) {
                list.add(all.get(i));
            }
            JsonObject o = new JsonObject();
            o.addProperty("pageId", page);
            o.addProperty("num", list.size());
            o.add("list", list);
            o.addProperty("nextPageId", all.size() > page * 10 ? page + 1 : -1);
            return o;
        });
        s.on("ala.onion.query.user.status", req -> {
            State.User u = req.user();
            JsonObject st = new JsonObject();
            st.addProperty("realname", u.name.isEmpty() ? 0 : 1);
            st.addProperty("nickname", u.nickname.isEmpty() ? 0 : 1);
            st.addProperty("avatar", 0);
            st.addProperty("last7DayEarn", 0);
            st.addProperty("oldinvested", 0);
            st.addProperty("sinaPayPwd", u.payPassword.isEmpty() ? 0 : 1);
            st.addProperty("sinaEntrust", u.signed ? 1 : 0);
            return st;
        });
        s.on("ala.onion.user.clientId", req -> {
            req.user().clientId = req.need("clientId");
            return null;
        });
    }

    /** The seed product of that type and id. */
    static JsonObject product(JsonObject seed, String type, String id) throws StubServer.Fail {
        JsonArray products = seed.getAsJsonArray("products");
        for (JsonElement e : products) {
            JsonObject p = e.getAsJsonObject();
            if (p.get("productType").getAsString().equals(type) && p.get("productId").getAsString().equals(id)) {
                return p;
            }
        }
        throw new StubServer.Fail("1", "产品不存在");
    }
}
