// Stand-in for the Easemob chat SDK (com.easemob), written from this app's calls; keeps its server's state in this process.
package com.easemob;

public interface EMCallBack {

    void onSuccess();

    void onError(int code, String message);

    void onProgress(int progress, String status);
}
