/*
 * Stand-in for the Qiyu customer-service SDK: a text message for the conversation.
 */
package com.qiyukf.unicorn.api.msg;

public class UnicornMessage {
    final String text;

    UnicornMessage(String text) {
        this.text = text;
    }
}
