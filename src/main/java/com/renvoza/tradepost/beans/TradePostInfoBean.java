/*
 * Mutable login fields, each starting as an empty string until doLogin sets it.
 */
package com.renvoza.tradepost.beans;

public class TradePostInfoBean {

    public String fundAccount = "";
    public String password = "";
    public String opStation = "";

}
