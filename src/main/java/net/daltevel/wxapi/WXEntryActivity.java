package net.daltevel.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import net.daltevel.GlobalApplication;
import net.daltevel.login.BindWechatActivity;
import net.daltevel.login.LoginActivity;

/**
 * WeChat opens this activity with the result of an auth request. The auth code goes as the "code"
 * extra to the screen whose button sent the request (GlobalApplication.getPress()): LoginActivity
 * for LOGIN, BindWechatActivity for BIND. Both are singleTask, so the code arrives in their
 * onNewIntent. This activity shows nothing and always finishes.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same app id that LoginActivity and BindWechatActivity register.
        api = WXAPIFactory.createWXAPI(this, "WECHAT_APP_ID", false);
        // handleIntent returns false for an intent that does not come from WeChat; nothing else
        // will finish this activity then.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        Log.e("wxResp", baseResp.errCode + " " + baseResp.errStr);
        if (baseResp instanceof SendAuth.Resp) {
            if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
                Intent intent;
                if (GlobalApplication.getPress() == WxButton.BIND) {
                    intent = new Intent(this, BindWechatActivity.class);
                } else {
                    intent = new Intent(this, LoginActivity.class);
                }
                intent.putExtra("code", ((SendAuth.Resp) baseResp).code);
                startActivity(intent);
            } else if (baseResp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                // No code is handed on, and neither screen is opened.
                Toast.makeText(this, "已取消微信授权", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "微信授权失败", Toast.LENGTH_SHORT).show();
            }
        }
        finish();
    }
}
