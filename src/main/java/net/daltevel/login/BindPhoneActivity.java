/*
 * Binds a phone number to the signed-in account using an SMS verification code, then moves to the
 * next screen. One button asks the server to send a code and starts a 60-second countdown on
 * itself. The other sends the number and the typed code to the bind request. The init flag from
 * the launching Intent picks the screen shown after a successful bind: first-time identity setup
 * when true, the main pages otherwise. On success the server reply goes to
 * GlobalApplication.setInformation before the next screen starts and this activity finishes.
 */
package net.daltevel.login;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.loopj.android.http.TextHttpResponseHandler;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import cz.msebera.android.httpclient.Header;

import java.util.Objects;

import net.daltevel.AllPagesActivity;
import net.daltevel.GlobalApplication;
import net.daltevel.R;
import net.daltevel.networkapi.UserRequest;
import net.daltevel.userquestion.ChooseIdentityActivity;

import org.json.JSONObject;

public class BindPhoneActivity extends AppCompatActivity {
    EditText phone;
    Button login;
    Button verifyCode;
    TimeCount timeCount;
    ImageView avatar;
    private IWXAPI api;
    boolean init;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);
        Objects.requireNonNull(getSupportActionBar()).setTitle("绑定手机号");
        // Defaults to false when the extra is absent, so a plain launch leads to the main pages
        // after binding.
        init = getIntent().getBooleanExtra("init", false);
        phone = findViewById(R.id.phone);
        avatar = findViewById(R.id.avatar);
        login = findViewById(R.id.pplogin);
        verifyCode = findViewById(R.id.button30);
        // The countdown runs 60000 ms in 1000 ms ticks, so the code button shows the remaining
        // seconds and is re-enabled after one minute.
        timeCount = new TimeCount(60000, 1000, verifyCode);

        GlobalApplication.displayAvatar(avatar);

        // Read when the bind button is tapped, so whatever is typed at that moment is sent.
        final EditText verifyCodeInput = findViewById(R.id.verifyCode);

        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String phoneNumber = phone.getText().toString();
                // The button is disabled and greyed before the request so repeated taps cannot
                // send duplicate bind requests. It is re-enabled on a network failure, when the
                // server reports failure or when its reply cannot be read.
                login.setEnabled(false);
                login.setTextColor(getResources().getColor(R.color.a4a4a4));
                // Sends the number and code exactly as typed.
                UserRequest.bindPhone(phoneNumber, verifyCodeInput.getText().toString(), new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                        Log.e("binderror", s + throwable);
                        Toast.makeText(BindPhoneActivity.this, "网络有点问题，请重试", Toast.LENGTH_SHORT).show();
                        login.setEnabled(true);
                        login.setTextColor(getResources().getColor(R.color.white));
                    }

                    @Override
                    public void onSuccess(int i, Header[] headers, String s) {
                        Log.e("bind", s);
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            // A reply that isn't JSON or has no boolean "success" field throws
                            // into the catch below, which restores the button the same way a
                            // reported failure does.
                            if (jsonObject.getBoolean("success")) {
                                Toast.makeText(BindPhoneActivity.this, "绑定成功", Toast.LENGTH_SHORT).show();
                                Intent intent;
                                GlobalApplication.setInformation(jsonObject);
                                jsonObject = jsonObject.getJSONObject("data");
                                // A first-time account (init true) goes to ChooseIdentityActivity;
                                // any other account goes to AllPagesActivity.
                                if (init) {
                                    intent = new Intent(BindPhoneActivity.this, ChooseIdentityActivity.class);
                                } else {
                                    intent = new Intent(BindPhoneActivity.this, AllPagesActivity.class);
                                }
                                startActivity(intent);
                                // Finishing removes the bind screen, so Back from the next page
                                // does not return here.
                                finish();
                            } else {
                                Toast.makeText(BindPhoneActivity.this, "绑定失败！", Toast.LENGTH_SHORT).show();
                                login.setEnabled(true);
                                login.setTextColor(getResources().getColor(R.color.white));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(BindPhoneActivity.this, "绑定失败！", Toast.LENGTH_SHORT).show();
                            login.setEnabled(true);
                            login.setTextColor(getResources().getColor(R.color.white));
                        }

                    }
                });
            }
        });

        verifyCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Requests an SMS code for the current text of the phone field.
                UserRequest.getVerifyCode(phone.getText().toString(), new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                        Toast.makeText(BindPhoneActivity.this, "网络有点问题，请重试", Toast.LENGTH_SHORT).show();
                        // Only the failure path re-enables the button; on success the countdown
                        // keeps it disabled until it finishes.
                        verifyCode.setEnabled(true);
                    }

                    @Override
                    public void onSuccess(int i, Header[] headers, String s) {
                        Toast.makeText(BindPhoneActivity.this, "验证码已发送", Toast.LENGTH_SHORT).show();
                        timeCount.start();
                    }
                });
                // The response comes back later on a callback, so the button is disabled right
                // after the request is queued to block repeat taps while it is pending.
                verifyCode.setEnabled(false);
            }
        });
    }
}
