// Stand-in for the Tencent IM SDK (com.tencent), written from this app's calls; keeps its server's state in this process.
package com.tencent;

/**
 * Push settings travel with the message; no push service runs here, so nothing reads them back.
 */
public class TIMMessageOfflinePushSettings {
    private byte[] ext;

    public void setExt(byte[] ext) {
        this.ext = ext;
    }
}
