// Replacement of the Getui push SDK (not served by any package registry): a notification message.
package com.igexin.sdk.message;

public class GTNotificationMessage {
    private final String messageId;
    private final String content;

    public GTNotificationMessage(String messageId, String content) {
        this.messageId = messageId;
        this.content = content;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getContent() {
        return content;
    }
}
