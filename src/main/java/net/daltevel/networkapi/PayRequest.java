/*
 * Posts an empty form to the pay-test endpoint with the Authorization header from
 * GlobalApplication.getCookie(); the response reaches only the supplied handler.
 */
package net.daltevel.networkapi;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import net.daltevel.GlobalApplication;

public class PayRequest {
    public static void getPrePayId(TextHttpResponseHandler textHttpResponseHandler) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Authorization", GlobalApplication.getCookie());
        RequestParams params = new RequestParams();
        client.post("https://app.example/api/user/pay-test", params, textHttpResponseHandler);
    }
}
