// Stand-in for the JsBridge WebView library (com.github.lzyzsd.jsbridge), written from this app's calls.
package com.github.lzyzsd.jsbridge;

/**
 * Answers one call from the page; the answer goes back through function.
 */
public interface BridgeHandler {

    void handler(String data, CallBackFunction function);
}
