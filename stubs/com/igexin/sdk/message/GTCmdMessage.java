/* Stand-in for the Getui push SDK's GTCmdMessage (com.igexin.sdk, served by no registry): a command result and its action code. */
package com.igexin.sdk.message;

import java.io.Serializable;

public class GTCmdMessage implements Serializable {
    private final int action;

    protected GTCmdMessage(int action) {
        this.action = action;
    }

    public int getAction() {
        return action;
    }
}
