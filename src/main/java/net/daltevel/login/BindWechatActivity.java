/*
 * Links a WeChat account to the signed-in user. Tapping the button records WxButton.BIND through
 * GlobalApplication.setPress and sends a WeChat authorization request with the snsapi_userinfo
 * scope. The authorization code later arrives as the "code" extra of a new Intent delivered to
 * this activity. That code is posted to the bind request behind a progress dialog the user cannot
 * cancel. After a successful bind, the init extra chooses between first-time identity setup and
 * the main pages. Leaving by Back or the Up arrow opens the login screen.
 */
package net.daltevel.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.loopj.android.http.TextHttpResponseHandler;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import cz.msebera.android.httpclient.Header;

import java.util.Objects;

import net.daltevel.AllPagesActivity;
import net.daltevel.GlobalApplication;
import net.daltevel.R;
import net.daltevel.networkapi.UserRequest;
import net.daltevel.userquestion.ChooseIdentityActivity;
import net.daltevel.wxapi.WxButton;

import org.json.JSONException;
import org.json.JSONObject;

public class BindWechatActivity extends AppCompatActivity {
    Button bind;
    private ProgressDialog dialog;
    private IWXAPI api;
    boolean init;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_wechat);

        Objects.requireNonNull(getSupportActionBar()).setTitle("绑定微信");
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        // False when absent; it is read only here and used only after a successful bind.
        init = getIntent().getBooleanExtra("init", false);

        bind = findViewById(R.id.bind_wechat);
        bind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 微信授权，用于绑定
                api = WXAPIFactory.createWXAPI(BindWechatActivity.this, "WECHAT_APP_ID", false);
                api.registerApp("WECHAT_APP_ID");
                // The API object is created and registered on every tap; when WeChat isn't
                // installed the tap ends here, before anything is recorded or sent.
                if (!api.isWXAppInstalled()) {
                    Toast.makeText(BindWechatActivity.this, "没有安装微信", Toast.LENGTH_SHORT).show();
                    return;
                }

                final SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                // The login screen sends the same request and differs only in this recorded value:
                // WxButton.LOGIN there, BIND here.
                GlobalApplication.setPress(WxButton.BIND);
                api.sendReq(req);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up starts the login screen and finishes this one, instead of using the default Up
            // handling.
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back also opens the login screen first; super.onBackPressed then does the default Back
        // handling for this activity.
        startActivity(new Intent(this, LoginActivity.class));
        super.onBackPressed();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The "code" extra carries the WeChat authorization code. Without it, no bind request is
        // made and no dialog is shown.
        String code = intent.getStringExtra("code");
        if (code != null) {
            dialog = new ProgressDialog(this);
            // The user can't dismiss the dialog and act while the bind request is in flight; each
            // of the two callbacks dismisses it.
            dialog.setCancelable(false);
            dialog.setMessage("正在绑定");
            dialog.show();
            UserRequest.bindWechat(code, new TextHttpResponseHandler() {

                @Override
                public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                    Log.e("bindError", s + throwable);
                    dialog.dismiss();
                    Toast.makeText(BindWechatActivity.this, "网络有点问题，请重试", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(int i, Header[] headers, String s) {
                    Log.e("bind", s);
                    // Dismissed before parsing, so the dialog goes away whatever the reply holds.
                    dialog.dismiss();
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        if (jsonObject.getBoolean("success")) {
                            Toast.makeText(BindWechatActivity.this, "绑定成功", Toast.LENGTH_SHORT).show();
                            Intent intent;
                            GlobalApplication.setInformation(jsonObject);
                            if (init) {
                                intent = new Intent(BindWechatActivity.this, ChooseIdentityActivity.class);
                            } else {
                                intent = new Intent(BindWechatActivity.this, AllPagesActivity.class);
                            }
                            startActivity(intent);
                            finish();
                        } else {
                            // On a reported failure the server's own message is shown; if the
                            // "message" field is missing, the call throws into the catch below.
                            Toast.makeText(BindWechatActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(BindWechatActivity.this, "绑定失败！", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }
}
