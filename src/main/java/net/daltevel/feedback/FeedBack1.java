/*
 * Shows three buttons for reporting a problem with position information. A tap sends the chosen
 * category label through the customer-service API in GlobalApplication and the message service,
 * and the up arrow closes the screen.
 */
package net.daltevel.feedback;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.qiyukf.unicorn.api.msg.MessageService;
import com.qiyukf.unicorn.api.msg.UnicornMessageBuilder;

import java.util.Objects;

import net.daltevel.GlobalApplication;
import net.daltevel.R;

public class FeedBack1 extends AppCompatActivity implements View.OnClickListener {

    // 岗位信息问题
    @Override
    public void onClick(View v) {
        // Stays empty if the view id matches none of the cases, so the title sent is just "反馈" and
        // the message text is empty.
        String msg = "";

        switch (v.getId()) {
            case R.id.cost_0:

                msg = "实习收费";

                break;
            case R.id.fakenews_0:
                msg = "虚假信息";
                break;
            case R.id.ohter_0:
                msg = "其他问题";
                break;
        }

        // The source tag and a title of "反馈" plus the label are passed to
        // GlobalApplication.getCustomerService first, and only then is the label sent as a text
        // message.
        GlobalApplication.getCustomerService("Feedback1", "反馈" + msg);
        // The session argument is the fixed text "sessionId", not a per-user value.
        MessageService.sendMessage(UnicornMessageBuilder.buildTextMessage("sessionId", msg));

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back1);
        //获取顶部栏
        // 启用支持ActionBar.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        // Relies on the requireNonNull check just above, which throws if the theme provides no
        // action bar.
        getSupportActionBar().setTitle("岗位信息问题");
        Button cost0 = findViewById(R.id.cost_0);
        Button fakenews0 = findViewById(R.id.fakenews_0);
        Button ohter0 = findViewById(R.id.ohter_0);
        // All three buttons share this activity as their listener, and onClick tells them apart by
        // view id.
        cost0.setOnClickListener(this);
        fakenews0.setOnClickListener(this);
        ohter0.setOnClickListener(this);


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // 点击返回按钮关闭页面
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
