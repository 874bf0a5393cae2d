// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk), written from this app's calls: it accepts the share request and keeps it; no Weibo app here.
package com.sina.weibo.sdk.api;

public class WeiboMessage {
    public WebpageObject mediaObject;
}
