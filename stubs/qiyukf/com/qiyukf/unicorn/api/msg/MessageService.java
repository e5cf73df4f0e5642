/*
 * Stand-in for the Qiyu customer-service SDK: sends messages into the one conversation, which
 * ServiceMessageActivity shows.
 */
package com.qiyukf.unicorn.api.msg;

import java.util.ArrayList;
import java.util.List;

public class MessageService {
    private static final List<String> messages = new ArrayList<>();
    private static Runnable onMessage;

    public static void sendMessage(UnicornMessage message) {
        messages.add(message.text);
        if (onMessage != null) onMessage.run();
    }

    public static List<String> getMessages() {
        return messages;
    }

    public static void setOnMessage(Runnable onMessage) {
        MessageService.onMessage = onMessage;
    }
}
