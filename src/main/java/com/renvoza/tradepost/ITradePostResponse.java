/*
 * Callback for trade login outcomes, each method receiving a string payload.
 */
package com.renvoza.tradepost;

public interface ITradePostResponse {
    void SUCCESS(String data);

    void ERROR(String data);
}
