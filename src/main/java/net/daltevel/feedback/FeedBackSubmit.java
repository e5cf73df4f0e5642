package net.daltevel.feedback;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.qiyukf.unicorn.api.msg.MessageService;
import com.qiyukf.unicorn.api.msg.UnicornMessageBuilder;

import java.util.Objects;

import net.daltevel.GlobalApplication;
import net.daltevel.R;

/**
 * Screen for feedback in the user's own words. The text is sent to customer service, as the
 * fixed labels of FeedBack1 and FeedBack2 are.
 */
public class FeedBackSubmit extends AppCompatActivity implements View.OnClickListener {
    private EditText input;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back_submit);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("提交反馈");
        input = findViewById(R.id.feedback_input);
        Button submit = findViewById(R.id.submit);
        submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String msg = input.getText().toString().trim();
        if (msg.isEmpty()) {
            Toast.makeText(this, "请填写反馈内容", Toast.LENGTH_SHORT).show();
            return;
        }
        // Customer service is opened first, then the text is sent into the conversation.
        GlobalApplication.getCustomerService("FeedBackSubmit", "反馈");
        MessageService.sendMessage(UnicornMessageBuilder.buildTextMessage("sessionId", msg));
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
