// Stand-in for the WeChat SDK (com.tencent.mm.sdk), written from this app's calls: it accepts the request and keeps it; no WeChat app here.
package com.tencent.mm.sdk.modelmsg;

/**
 * A web page to share: the link the receiver opens.
 */
public class WXWebpageObject {
    public String webpageUrl;
}
