/*
 * Sends the authenticated alert requests: the first page of the alert list, one alert by id, and
 * the alert count. Each method builds a new client, sets the Authorization header from
 * GlobalApplication.getCookie() at call time, and returns at once. The result arrives only through
 * the supplied handler. The three static fields are overwritten by every call, so they hold
 * whatever the most recent call set.
 */
package net.daltevel.networkapi;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import net.daltevel.GlobalApplication;

public class MessageRequest {
    public static String URL;
    public static AsyncHttpClient client;
    public static RequestParams params;

    public static void getMessageList(TextHttpResponseHandler textHttpResponseHandler) {
        URL = "https://app.example/api/alert/list";
        client = new AsyncHttpClient();
        client.addHeader("Authorization", GlobalApplication.getCookie());
        params = new RequestParams();
        // The list query is fixed at alertType 0, page 0 and pageSize 10, so this method only ever
        // asks for the first ten entries.
        params.put("alertType", 0);
        params.put("page", 0);
        params.put("pageSize", 10);
        client.get(URL, params, textHttpResponseHandler);
    }

    public static void getMessage(long alertId, TextHttpResponseHandler textHttpResponseHandler) {
        URL = "https://app.example/api/alert";
        client = new AsyncHttpClient();
        client.addHeader("Authorization", GlobalApplication.getCookie());
        params = new RequestParams();
        params.put("alertId", alertId);
        client.get(URL, params, textHttpResponseHandler);
    }

    public static void getMessageCount(TextHttpResponseHandler textHttpResponseHandler) {
        URL = "https://app.example/api/alert/count";
        client = new AsyncHttpClient();
        client.addHeader("Authorization", GlobalApplication.getCookie());
        // No query parameters are sent here, so `params` still holds whatever an earlier call in
        // this class put into it.
        client.get(URL, textHttpResponseHandler);
    }
}
