// Stand-in for the Tencent IM SDK (com.tencent), written from this app's calls; keeps its server's state in this process.
package com.tencent;

public enum TIMElemType {
    /**
     * The real SDK has more kinds, such as file, location and face.
     */
    Text, Custom, Image, Sound, GroupTips
}
