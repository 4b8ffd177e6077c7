/*
 * Bridges a trading module to JavaScript: initialize sets up the TradePostProxy singleton with the
 * activity, and execute, after the throttle, logs in, jumps to a route on the UI thread, or opens
 * the quote or trade home screens. Only tradeLogin and a go call without arguments answer
 * JavaScript. The context of every accepted call is kept in a public field.
 */
package com.renvoza.pro.plugins;

import com.renvoza.tradepost.ITradePostResponse;
import com.renvoza.tradepost.TradePostProxy;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CTTradePostPlugin extends CTBasePlugin {
    public CallbackContext callbackContext;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        // Cordova calls initialize before any execute, so the proxy is set up before doLogin and
        // the launches use it.
        TradePostProxy.with().init(cordova.getActivity());
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        if (!checkAction(action)) {
            return false;
        }
        if ("tradeLogin".equals(action)) {
            // args[0] must be an object with account and password; a missing key throws
            // JSONException out of execute before any login starts.
            JSONObject jsonObject = args.getJSONObject(0);
            String account = jsonObject.getString("account");
            String psw = jsonObject.getString("password");
            String opt = "";
            TradePostProxy.with().doLogin(cordova.getActivity(), account, psw, opt, new ITradePostResponse() {
                @Override
                public void SUCCESS(String response) {
                    // The success reply is built from the inputs, not from response: account fills
                    // both client_id and fund_account, and client_name is empty.
                    try {
                        JSONObject object = new JSONObject();
                        object.put("client_id", account);
                        object.put("client_name", "");
                        object.put("fund_account", account);
                        object.put("password", psw);
                        callbackContext.success(object.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void ERROR(String response) {
                    callbackContext.error(response);
                }
            });
        } else if ("go".equals(action)) {
            if (args.length() < 1) {
                callbackContext.error("输入参数错误");
                return false;
            }
            cordova.getActivity().runOnUiThread(() -> {
                
                try {
                    // args is read inside the lambda on the UI thread, so a JSONException there is
                    // only printed and no callback is sent.
                    TradePostProxy.with().aRouteJump(cordova.getActivity(), args.getString(0));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            });
        } else if ("secQuote".equals(action)) {
            TradePostProxy.with().launchSQHome(cordova.getActivity());
        } else if ("secTrade".equals(action)) {
            TradePostProxy.with().launchTradeHome(cordova.getActivity());
        }
        this.callbackContext = callbackContext;
        return true;
    }
}
