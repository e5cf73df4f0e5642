/*
 * Signs a user in either with a phone number and SMS code or through WeChat authorization, then
 * routes them by the flags in the server's reply. Both paths share the same success steps. The
 * response headers go to GlobalApplication.updateIdentity, the stored avatar file is deleted if
 * the reply's avatar differs from the stored one, and the whole reply goes to setInformation.
 * Phone login sends an account without WeChat to BindWechatActivity, and WeChat login sends an
 * account without a phone to BindPhoneActivity, each passing the init flag on. The WeChat code
 * comes back through onNewIntent after the WeChat button records WxButton.LOGIN and sends the
 * authorization request.
 */
package net.daltevel.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.loopj.android.http.TextHttpResponseHandler;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import cz.msebera.android.httpclient.Header;

import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.daltevel.AllPagesActivity;
import net.daltevel.GlobalApplication;
import net.daltevel.R;
import net.daltevel.networkapi.UserRequest;
import net.daltevel.userquestion.ChooseIdentityActivity;
import net.daltevel.wxapi.WxButton;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {
    EditText phone;
    EditText verifyCode;
    Button login;
    Button sendCode;
    TextView note;

    /**
     * Drives the send-code button's 60-second countdown; it starts only after the server accepts a
     * code request.
     */
    TimeCount timeCount;
    private IWXAPI api;
    /**
     * Recreated for each WeChat code received in onNewIntent and dismissed in both callbacks.
     */
    ProgressDialog dialog;

    Button wechatLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        Objects.requireNonNull(getSupportActionBar()).setTitle("登录");

        phone = findViewById(R.id.phone);
        wechatLogin = findViewById(R.id.wechat_login);
        login = findViewById(R.id.pplogin);
        verifyCode = findViewById(R.id.verifyCode);
        sendCode = findViewById(R.id.button30);
        note = findViewById(R.id.note);

        // The string is 24 characters long and the clickable span runs from index 10 to its end,
        // so only that tail opens NoteActivity.
        SpannableString spannableString = new SpannableString("登录即代表您已经同意求职鹿用户注册协议与隐私政策");
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LoginActivity.this, NoteActivity.class));
            }
        }, 10, 24, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        note.setText(spannableString);
        // LinkMovementMethod makes the ClickableSpan respond to taps; without it the text is drawn
        // but taps do nothing.
        note.setMovementMethod(LinkMovementMethod.getInstance());

        timeCount = new TimeCount(60000, 1000, sendCode);

        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled and greyed so a second tap can't send another login while one is
                // pending; each failure branch below restores it.
                login.setEnabled(false);
                login.setTextColor(getResources().getColor(R.color.a4a4a4));
                UserRequest.phoneLogin(phone.getText().toString(), verifyCode.getText().toString(), new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                        Log.e("phoneloginfailure", s + throwable);
                        Toast.makeText(LoginActivity.this, "网络有点问题，请重试", Toast.LENGTH_SHORT).show();
                        login.setEnabled(true);
                        login.setTextColor(getResources().getColor(R.color.white));
                    }

                    @Override
                    public void onSuccess(int i, Header[] headers, String s) {
                        Log.e("phoneLogin", s);
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            if (jsonObject.getBoolean("success")) {
                                // Called only when the server reports success, with the reply's
                                // headers, before any other state changes.
                                GlobalApplication.updateIdentity(headers);
                                // The stored avatar is read before setInformation receives the new
                                // reply; when the two differ, the stored avatar file is deleted if
                                // it exists. A missing data object or avatar field throws
                                // JSONException and is handled as a failed login.
                                if (!(jsonObject.getJSONObject("data").getString("avatar").equals(GlobalApplication.getAvatar()))) {
                                    if (GlobalApplication.getAvatarStorage().exists()) {
                                        GlobalApplication.getAvatarStorage().delete();
                                    }
                                }

                                GlobalApplication.setInformation(jsonObject);

                                Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();

                                Intent intent;
                                // After phone login, an account without WeChat is sent to bind it
                                // and carries "init" along. Otherwise "init" sends it to first-time
                                // setup, as after WeChat login, and the rest go to the main pages.
                                if (!jsonObject.getJSONObject("data").getBoolean("bindWechat")) {
                                    intent = new Intent(LoginActivity.this, BindWechatActivity.class);
                                    intent.putExtra("init", jsonObject.getJSONObject("data").getBoolean("init"));
                                } else if (jsonObject.getJSONObject("data").getBoolean("init")) {
                                    intent = new Intent(LoginActivity.this, ChooseIdentityActivity.class);
                                } else {
                                    intent = new Intent(LoginActivity.this, AllPagesActivity.class);
                                }
                                startActivity(intent);
                                // Finishing keeps the login screen off the back stack once the
                                // next screen starts.
                                finish();
                            } else {
                                // Every success:false reply is shown as a wrong code, whatever the
                                // server's reason.
                                Toast.makeText(LoginActivity.this, "验证码输入错误！", Toast.LENGTH_SHORT).show();
                                login.setEnabled(true);
                                login.setTextColor(getResources().getColor(R.color.white));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(LoginActivity.this, "登录失败，请重试", Toast.LENGTH_SHORT).show();
                            login.setEnabled(true);
                            login.setTextColor(getResources().getColor(R.color.white));
                        }
                    }
                });
            }
        });

        sendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String phoneNumber = phone.getText().toString();
                // isPhone shows its own toast when it rejects the number, so this branch returns
                // with the button still enabled.
                if (!isPhone(phoneNumber)) {
                    return;
                }
                // Disabled before the request so repeat taps during the round trip send no more
                // codes; a failure re-enables it, and a success hands it to the countdown.
                sendCode.setEnabled(false);
                UserRequest.getVerifyCode(phoneNumber, new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                        Toast.makeText(LoginActivity.this, "网络有点问题，请重试", Toast.LENGTH_SHORT).show();
                        sendCode.setEnabled(true);
                    }

                    @Override
                    public void onSuccess(int i, Header[] headers, String s) {
                        Toast.makeText(LoginActivity.this, "验证码已发送", Toast.LENGTH_SHORT).show();
                        timeCount.start();
                    }
                });
            }
        });

        wechatLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                /**
                 * 微信登录
                 */
                api = WXAPIFactory.createWXAPI(LoginActivity.this, "WECHAT_APP_ID", false);
                api.registerApp("WECHAT_APP_ID");
                // When WeChat isn't installed the tap ends here, before anything is recorded or
                // sent.
                if (!api.isWXAppInstalled()) {
                    Toast.makeText(LoginActivity.this, "没有安装微信", Toast.LENGTH_SHORT).show();
                    return;
                }

                final SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                // BindWechatActivity sends the same request and differs only in recording
                // WxButton.BIND instead of LOGIN.
                GlobalApplication.setPress(WxButton.LOGIN);
                api.sendReq(req);
            }
        });

    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only an Intent carrying a "code" extra starts the WeChat login; any other new Intent is
        // ignored.
        String code = intent.getStringExtra("code");
        if (code != null) {
            dialog = new ProgressDialog(this);
            // The user can't cancel the dialog while waiting; both callbacks dismiss it before
            // doing anything else.
            dialog.setCancelable(false);
            dialog.setMessage("正在登录");
            dialog.show();
            UserRequest.wechatLogin(code, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                    Log.e("ooooooops", s + throwable);
                    dialog.dismiss();
                    Toast.makeText(LoginActivity.this, "网络有点问题，请重试", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(int i, Header[] headers, String s) {
                    Log.e("wechatLogin", s);
                    dialog.dismiss();
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        if (jsonObject.getBoolean("success")) {
                            Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                            GlobalApplication.updateIdentity(headers);

                            if (!(jsonObject.getJSONObject("data").getString("avatar").equals(GlobalApplication.getAvatar()))) {
                                if (GlobalApplication.getAvatarStorage().exists()) {
                                    GlobalApplication.getAvatarStorage().delete();
                                }
                            }

                            GlobalApplication.setInformation(jsonObject);
                            jsonObject = jsonObject.getJSONObject("data");
                            boolean init = jsonObject.getBoolean("init");
                            Intent intent;
                            // Android's org.json returns the text "null" from getString for a JSON
                            // null, so this matches both a null phone and the literal string; a
                            // missing phone key throws instead.
                            if (jsonObject.getString("phone").equals("null")) {
                                intent = new Intent(LoginActivity.this, BindPhoneActivity.class);
                                // init is passed on so the phone-binding screen can choose
                                // identity setup or the main pages after binding.
                                intent.putExtra("init", init);
                            } else if (init) {
                                intent = new Intent(LoginActivity.this, ChooseIdentityActivity.class);
                            } else {
                                intent = new Intent(LoginActivity.this, AllPagesActivity.class);
                            }
                            startActivity(intent);
                            finish();
                        } else {
                            Toast.makeText(LoginActivity.this, "登录失败，请重试", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(LoginActivity.this, "登录失败，请重试", Toast.LENGTH_SHORT).show();
                    }
                }

            });
        }

    }

    /**
     * 判断手机号是否合规
     */
    private boolean isPhone(String phoneNum) {
        // Example: "1381234567" has 10 characters, so it is rejected here before the pattern runs.
        if (phoneNum.length() != 11) {
            Toast.makeText(LoginActivity.this, "手机号格式不正确", Toast.LENGTH_SHORT).show();
            return false;
        }
        String phoneRegex = "^1[3456789]\\d{9}$"; // 正则表达式匹配11位数字，以13~19开头

        // 创建Pattern对象
        Pattern pattern = Pattern.compile(phoneRegex);

        // 创建Matcher对象
        Matcher matcher = pattern.matcher(phoneNum);

        // 输出匹配结果
        if (matcher.matches()) {
            return true;
        } else {
            Toast.makeText(LoginActivity.this, "手机号格式不正确", Toast.LENGTH_SHORT).show();
            return false;
        }
    }
}
