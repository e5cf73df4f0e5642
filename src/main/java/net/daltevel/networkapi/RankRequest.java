/*
 * Sends two signed-in GET requests that differ only in endpoint. Each call builds a new
 * AsyncHttpClient, sets the session cookie as the Authorization header, sends paperId and field as
 * query parameters, and passes the text response to the caller's handler asynchronously.
 */
package net.daltevel.networkapi;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import net.daltevel.GlobalApplication;

public class RankRequest {
    public static void getUserLeaderBoard(long paperId,int field, TextHttpResponseHandler responseHandler) {
        AsyncHttpClient client = new AsyncHttpClient();
        // The cookie is read on every call, so a session set after login applies to the next
        // request.
        client.addHeader("Authorization", GlobalApplication.getCookie());
        RequestParams params = new RequestParams();
        params.put("paperId",paperId);
        params.put("field",field);
        client.get("https://jobhub.example/api/user/leaderboard", params, responseHandler);
    }
    public static void getUserWorkHardBoard(long paperId,int field, TextHttpResponseHandler responseHandler) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Authorization", GlobalApplication.getCookie());
        RequestParams params = new RequestParams();
        params.put("paperId",paperId);
        params.put("field",field);
        client.get("https://jobhub.example/api/user/work-hard-board", params, responseHandler);
    }
}
