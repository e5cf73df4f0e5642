/*
 * Lists kinds of app malfunction as buttons. Each tap sends the chosen label through the
 * customer-service API in GlobalApplication and the message service. The "other" button instead
 * opens FeedBackSubmit so the user can describe the fault, and the up arrow closes the screen.
 */
package net.daltevel.feedback;

import android.content.Intent;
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

public class FeedBack2 extends AppCompatActivity implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        // Built on every tap but started only by the 其他类型 case; every other button sends a preset
        // label instead.
        Intent intent = new Intent(this, FeedBackSubmit.class);
        String msg = "";
        switch (v.getId()) {
            case R.id.shantui:
                msg = "闪退";
                break;
            case R.id.baiping:
                msg = "黑屏,白屏";
                break;
            case R.id.kadun:
                msg = "卡顿";
                break;
            case R.id.siji:
                msg = "死机";
                break;
            case R.id.jiazaiman:
                msg = "界面加载慢";
                break;
            case R.id.yemiancuowei:
                msg = "界面错位";
                break;
            case R.id.wufadakai:
                msg = "无法打开应用";
                break;
            // 其他类型 opens FeedBackSubmit, where the user describes the fault in words.
            case R.id.qitaleixin:
                startActivity(intent);
                // Returns early so that this case sends no customer-service message and only opens
                // the free-text screen.
                return;
            default:
                // An unmatched view id falls back to the 闪退 label, so every path that reaches the
                // send step carries a non-empty message.
                msg = "闪退";
                break;
        }
        // The title is "反馈" followed by the label, for example "反馈卡顿" for the kadun button, and
        // the session argument is the fixed text "sessionId".
        GlobalApplication.getCustomerService("Feedback2", "反馈" + msg);
        MessageService.sendMessage(UnicornMessageBuilder.buildTextMessage("sessionId", msg));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back2);
        //获取顶部栏
        // 启用支持ActionBar.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("程序故障");
        Button shantui0 = findViewById(R.id.shantui);
        Button kadun0 = findViewById(R.id.kadun);
        Button baiping0 = findViewById(R.id.baiping);
        Button siji0 = findViewById(R.id.siji);
        Button yemiancuowei0 = findViewById(R.id.yemiancuowei);
        Button jiazaiman0 = findViewById(R.id.jiazaiman);
        Button qitaleixin0 = findViewById(R.id.qitaleixin);
        Button wufadakai0=findViewById(R.id.wufadakai);
        // All eight buttons share this activity as their listener. A new button also needs a case
        // in onClick, or it is reported as 闪退.
        shantui0.setOnClickListener(this);
        kadun0.setOnClickListener(this);
        baiping0.setOnClickListener(this);
        siji0.setOnClickListener(this);
        yemiancuowei0.setOnClickListener(this);
        jiazaiman0.setOnClickListener(this);
        qitaleixin0.setOnClickListener(this);
        wufadakai0.setOnClickListener(this);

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
