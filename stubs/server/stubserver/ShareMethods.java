// Part of the backend stand-in (see StubServer): what sharing calls.
package stubserver;

class ShareMethods {

    ShareMethods(final StubServer s) {
        // The texts and picture of the invitation that the share screen sends to WeChat, QQ and Weibo.
        s.on("ala.onion.config.tmp.i18", req -> {
            req.user();
            return s.state.seed.get("shareDesc");
        });
    }
}
