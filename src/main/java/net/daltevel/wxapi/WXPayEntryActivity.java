/*
 * WeChat's SDK delivers its replies through this screen's intents: onCreate and onNewIntent both
 * hand the intent to the IWXAPI, which calls back onReq or onResp on this object. onResp is the
 * only callback that acts. For a payment reply it turns the numeric code into a name with
 * errorName and opens SelectQuestionBankActivity with it. Whatever the reply type, it then closes
 * the screen.
 */
package net.daltevel.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import net.daltevel.questionbank.SelectQuestionBankActivity;

/**
 * WeChat opens this screen with the result of a payment sent by SelectQuestionBankActivity. The
 * result goes back to that screen as the String extra "WXPay", the name of the error code
 * ("ERR_OK" when paid), and this screen closes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    /**
     * Set in onCreate and reused by onNewIntent, so a later intent is parsed by the same API
     * object.
     */
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent calls return this delivery rather than
        // the one the screen was first started with.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.e("微信支付结果", resp.errCode + " " + resp.errStr);
        // Only payment replies are forwarded; any other reply type reaches finish without starting
        // a screen.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            Intent intent = new Intent(this, SelectQuestionBankActivity.class);
            intent.putExtra("WXPay", errorName(resp.errCode));
            startActivity(intent);
        }
        finish();
    }

    /**
     * Each known SDK code maps to its constant's name, for example ERR_USER_CANCEL gives
     * "ERR_USER_CANCEL". Any code not listed, including ERR_COMM itself, falls to the default and
     * reads as "ERR_COMM".
     */
    private static String errorName(int errCode) {
        switch (errCode) {
            case BaseResp.ErrCode.ERR_OK:
                return "ERR_OK";
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                return "ERR_USER_CANCEL";
            case BaseResp.ErrCode.ERR_SENT_FAILED:
                return "ERR_SENT_FAILED";
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                return "ERR_AUTH_DENIED";
            case BaseResp.ErrCode.ERR_UNSUPPORT:
                return "ERR_UNSUPPORT";
            case BaseResp.ErrCode.ERR_BAN:
                return "ERR_BAN";
            default:
                return "ERR_COMM";
        }
    }
}
