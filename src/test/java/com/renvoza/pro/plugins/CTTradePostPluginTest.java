/*
 * Drives the trade plugin through CordovaHost, which returns a callback id for each exec and
 * collects the answers as text. Each assertion searches that text for a status code, the id and
 * the payload. The second test shows that an identical call repeated too soon is refused until
 * more than a second has passed.
 */
package com.renvoza.pro.plugins;

import static org.junit.Assert.assertTrue;

import com.renvoza.app.CordovaHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CTTradePostPluginTest {
    private static final String LOGIN = "[{\"account\":\"100200\",\"password\":\"pw\"}]";

    @Test
    public void tradeLoginAnswersTheBuiltJson() {
        CordovaHost host = new CordovaHost();
        String id = host.exec("CTTradePostPlugin", "tradeLogin", LOGIN);
        String answer = host.answers();
        // The login answer echoes the account as both client_id and fund_account, with an empty
        // client_name and the password passed through unchanged.
        assertTrue(answer, answer.contains("S01 " + id
                + " s{\"client_id\":\"100200\",\"client_name\":\"\",\"fund_account\":\"100200\",\"password\":\"pw\"}"));
        id = host.exec("CTTradePostPlugin", "go", "[]");
        assertTrue(host.answers().contains("F09 " + id + " s输入参数错误"));
    }

    @Test
    public void aRepeatWithinASecondAnswersInvalidAction() throws InterruptedException {
        CordovaHost host = new CordovaHost();
        host.exec("CTTradePostPlugin", "tradeLogin", LOGIN);
        host.answers();
        String id = host.exec("CTTradePostPlugin", "tradeLogin", LOGIN);
        assertTrue(host.answers().contains("F07 " + id));
        Thread.sleep(1100); // the throttle reads the wall clock
        id = host.exec("CTTradePostPlugin", "tradeLogin", LOGIN);
        assertTrue(host.answers().contains("S01 " + id));
    }
}
