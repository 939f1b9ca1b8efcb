// Replacement of the Getui push SDK (not served by any package registry): a pass-through message.
package com.igexin.sdk.message;

public class GTTransmitMessage {
    private final String messageId;
    private final byte[] payload;

    public GTTransmitMessage(String messageId, byte[] payload) {
        this.messageId = messageId;
        this.payload = payload;
    }

    public String getMessageId() {
        return messageId;
    }

    public byte[] getPayload() {
        return payload;
    }
}
