/*
 * Shows one message in full, first from the copy passed in the intent and then again from a fresh
 * copy fetched by its id through MessageRequest. Whichever copy is current when the user leaves by
 * the up button or back is returned with RESULT_OK under the key message. The list screen reads
 * that key to update its row.
 */
package net.daltevel.my;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Objects;

import net.daltevel.GlobalApplication;
import net.daltevel.R;
import net.daltevel.networkapi.MessageRequest;

import org.json.JSONObject;

public class MessageDetailActivity extends AppCompatActivity {

    private TextView title, sender, email, date, date2, content;
    private Message message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_detail);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("消息详情");
        // Must be set before initView, which reads every field from it straight away.
        message = getIntent().getParcelableExtra("messageDetail");
        initView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The result is set before finish, so the list screen receives the current copy.
            setResult(RESULT_OK, new Intent().putExtra("message", message));
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initView() {
        title = findViewById(R.id.title);
        sender = findViewById(R.id.sender);
        email = findViewById(R.id.email);
        date = findViewById(R.id.date);
        date2 = findViewById(R.id.date_2);
        content = findViewById(R.id.content);

        title.setText(message.getTitle());
        sender.setText(message.getSender());
        // The address is shown in brackets only when it is neither empty nor the literal text
        // null, which org.json's getString returns for a JSON null. Otherwise the view keeps its
        // layout text.
        if (!message.getUrl().equals("null") && !message.getUrl().equals("")) {
            email.setText(String.format("(%s)", message.getUrl()));
        }
        // Both formats use the device's default time zone, so a UTC ctime is shown in local time.
        // The date has no leading zeros, and the time is 24-hour HH:mm.
        DateFormat format = new SimpleDateFormat("yyyy年M月d日", Locale.CHINA);
        date.setText(format.format(message.getCtime()));
        DateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.CHINA);
        date2.setText(timeFormat.format(message.getCtime()));
        content.setText(message.getContent());

        MessageRequest.getMessage(message.getId(), new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.e("aaa", responseString);
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    // When success is false, the screen keeps showing the intent's copy and only a
                    // toast tells the user.
                    if (jsonObject.getBoolean("success")) {
                        JSONObject data = GlobalApplication.getData(responseString);
                        // A copy that does not parse throws here, so the message shown and
                        // handed back stays the one from the list.
                        message = new Message(data);
                        // The views are redrawn with the same rules as initView, so the fetched
                        // copy is displayed exactly as the first one was.
                        title.setText(message.getTitle());
                        sender.setText(message.getSender());
                        if (!message.getUrl().equals("null") && !message.getUrl().equals("")) {
                            email.setText(String.format("(%s)", message.getUrl()));
                        }
                        DateFormat format = new SimpleDateFormat("yyyy年M月d日", Locale.CHINA);
                        date.setText(format.format(message.getCtime()));
                        DateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.CHINA);
                        date2.setText(timeFormat.format(message.getCtime()));
                        content.setText(message.getContent());
                    } else {
                        Toast.makeText(MessageDetailActivity.this, "网络有点问题，请重试", Toast.LENGTH_SHORT).show();
                        Log.e("ooooooooooops", responseString);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(MessageDetailActivity.this, "网络有点问题，请重试", Toast.LENGTH_SHORT).show();
                Log.e("ooooooooooops", responseString + throwable);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // setResult has to come before super.onBackPressed, which finishes the activity and sends
        // whatever result is set at that moment.
        setResult(RESULT_OK, new Intent().putExtra("message", message));
        super.onBackPressed();
    }
}
