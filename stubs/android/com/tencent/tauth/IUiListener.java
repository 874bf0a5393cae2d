// Stand-in for the QQ open SDK (com.tencent.tauth), written from this app's calls: it accepts the share and reports completion to the listener; no QQ app here.
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
