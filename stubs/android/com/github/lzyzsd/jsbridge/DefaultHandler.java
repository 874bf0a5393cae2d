// Stand-in for the JsBridge WebView library (com.github.lzyzsd.jsbridge), written from this app's calls.
package com.github.lzyzsd.jsbridge;

/**
 * Answers calls for handler names that nothing registered with an empty answer, so that the
 * page's callback still runs.
 */
public class DefaultHandler implements BridgeHandler {

    @Override
    public void handler(String data, CallBackFunction function) {
        // This always answers with an empty string, where the library's DefaultHandler answers
        // with fixed placeholder text.
        function.onCallBack("");
    }
}
