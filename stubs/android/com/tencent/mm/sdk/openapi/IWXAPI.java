// Stand-in for the WeChat SDK (com.tencent.mm.sdk), written from this app's calls: it accepts the request and keeps it; no WeChat app here.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public interface IWXAPI {

    boolean registerApp(String appId);

    boolean sendReq(SendMessageToWX.Req req);
}
