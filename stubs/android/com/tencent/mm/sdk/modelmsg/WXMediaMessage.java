// Stand-in for the WeChat SDK (com.tencent.mm.sdk), written from this app's calls: it accepts the request and keeps it; no WeChat app here.
package com.tencent.mm.sdk.modelmsg;

/**
 * The message shown in WeChat: title, description and thumbnail around the shared object.
 */
public class WXMediaMessage {
    public String title;
    public String description;
    public byte[] thumbData;
    public WXWebpageObject mediaObject;

    public WXMediaMessage(WXWebpageObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
