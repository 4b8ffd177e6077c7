/*
 * Stand-in for the JsBridge library (com.github.lzyzsd:jsbridge), which no registry serves:
 * a small working replacement. A handler that BridgeWebView runs for a page message.
 */
package com.github.lzyzsd.jsbridge;

public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}
