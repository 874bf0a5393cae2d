// Stand-in for the QQ open SDK (com.tencent.tauth), written from this app's calls: it accepts the share and reports completion to the listener; no QQ app here.
package com.tencent.tauth;

public class UiError {
    public int errorCode;
    public String errorMessage;
    public String errorDetail;

    public UiError(int errorCode, String errorMessage, String errorDetail) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorDetail = errorDetail;
    }
}
