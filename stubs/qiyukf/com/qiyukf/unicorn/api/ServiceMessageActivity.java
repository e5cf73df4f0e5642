/*
 * Stand-in for the Qiyu customer-service SDK: the conversation screen, shown plainly as the
 * title, where the user came from, and the messages sent so far.
 */
package com.qiyukf.unicorn.api;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qiyukf.unicorn.api.msg.MessageService;

public class ServiceMessageActivity extends Activity {
    private TextView conversation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("title"));
        conversation = new TextView(this);
        conversation.setPadding(32, 32, 32, 32);
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(conversation);
        setContentView(scrollView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MessageService.setOnMessage(this::show);
        show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MessageService.setOnMessage(null);
    }

    private void show() {
        StringBuilder text = new StringBuilder("来源：").append(getIntent().getStringExtra("source"));
        for (String message : MessageService.getMessages()) text.append("\n\n我：").append(message);
        conversation.setText(text);
    }
}
