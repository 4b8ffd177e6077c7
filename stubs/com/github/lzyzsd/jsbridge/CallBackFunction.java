/*
 * Stand-in for the JsBridge library (com.github.lzyzsd:jsbridge), which no registry serves:
 * a small working replacement. Sends a handler's answer back to the page's callback.
 */
package com.github.lzyzsd.jsbridge;

public interface CallBackFunction {
    void onCallBack(String data);
}
