/* Stand-in for the Getui push SDK's GTTransmitMessage (com.igexin.sdk, served by no registry): a pass-through message. */
package com.igexin.sdk.message;

import java.io.Serializable;

public class GTTransmitMessage implements Serializable {
    private final String taskId;
    private final String messageId;
    private final byte[] payload;
    private final boolean repeat;

    public GTTransmitMessage(String taskId, String messageId, byte[] payload, boolean repeat) {
        this.taskId = taskId;
        this.messageId = messageId;
        this.payload = payload;
        this.repeat = repeat;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getMessageId() {
        return messageId;
    }

    public byte[] getPayload() {
        return payload;
    }

    public boolean isRepeatMessage() {
        return repeat;
    }
}
