/*
 * Stand-in for the Qiyu customer-service SDK: builds the messages that MessageService sends.
 */
package com.qiyukf.unicorn.api.msg;

public class UnicornMessageBuilder {
    public static UnicornMessage buildTextMessage(String sessionId, String text) {
        return new UnicornMessage(text);
    }
}
