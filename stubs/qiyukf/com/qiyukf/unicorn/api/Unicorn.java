/*
 * Stand-in for the Qiyu customer-service SDK (com.qiyukf.unicorn), which no public registry
 * serves. Only what the app calls is here: opening the conversation and sending text into it.
 */
package com.qiyukf.unicorn.api;

import android.content.Context;
import android.content.Intent;

public class Unicorn {
    /**
     * Opens the conversation screen, headed by title, with source telling where the user came
     * from.
     */
    public static void openServiceActivity(Context context, String title, String source) {
        Intent intent = new Intent(context, ServiceMessageActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("source", source);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
