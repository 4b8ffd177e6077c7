/*
 * Keeps one shared instance holding the trade login state. doLogin records the listener and copies
 * the credentials into the info bean, which UserInfoPlugin.getUserInfo later reads.
 */
package com.renvoza.tradepost;

import android.app.Activity;

import com.renvoza.tradepost.beans.TradePostInfoBean;

public class TradePostProxy {

    private ITradePostResponse tradepostListener;
    private TradePostInfoBean infoBean;

    public ITradePostResponse getTradepostListener() {
        return tradepostListener;
    }

    /**
     * Creates the bean on first use, so callers never get null.
     */
    public TradePostInfoBean getInfoBean() {
        if (infoBean == null) {
           infoBean =  new TradePostInfoBean();
        }
        return infoBean;
    }

    private static volatile TradePostProxy instance;

    private TradePostProxy() {

    }

    public static TradePostProxy with() {
        if (instance == null) {
            synchronized (TradePostProxy.class) {
                if (instance == null) {
                    instance = new TradePostProxy();
                }
            }
        }
        return instance;
    }

   public void init(Activity activity) {

   }
    public void requestPermission(Activity activity) {

    }

    /**
     * Overwrites any earlier credentials and listener, then reports success at once with an empty
     * string. A null listener makes this throw after the values are stored.
     */
    public void doLogin(Activity activity, String fundAccount, String password, String opStation, ITradePostResponse listener) {
        this.tradepostListener = listener;
        getInfoBean().fundAccount = fundAccount;
        getInfoBean().password = password;
        getInfoBean().opStation = opStation;
        listener.SUCCESS("");
    }

    public void aRouteJump(Activity activity, String path) {

    }

    public void launchTradeHome(Activity activity) {

    }

    public void launchSQHome(Activity activity) {

    }
}
