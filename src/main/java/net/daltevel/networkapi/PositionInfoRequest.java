/*
 * Wraps the position endpoints as static calls: managing one's own postings, search and
 * recommendations, collections, submissions, search history, the city list and sharing. Each call
 * builds a fresh AsyncHttpClient carrying the Authorization header from
 * GlobalApplication.getCookie() and hands the response to the caller's handler. Lookups and share
 * go out as GET with query parameters. Delete, offline, online, collect, cancel-collect, submit
 * and clear-history go out as POST form bodies. Add and update post the JSON from
 * PositionInfo.getPositionInfoJSONObject(). The static URL, client and params fields are shared by
 * every method and overwritten on each call, so they reflect only the latest one.
 */
package net.daltevel.networkapi;

import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.Serializable;

import net.daltevel.GlobalApplication;
import net.daltevel.position.PositionInfo;

public class PositionInfoRequest {
    public static String URL;
    /**
     * Holds only the client created by the most recent call; each method replaces it before
     * sending.
     */
    public static AsyncHttpClient client;
    /**
     * Methods that send no form or query fields (addPosition, updatePosition, getHistory,
     * clearHistory, getCities) leave this untouched, so it can still hold the previous call's
     * parameters.
     */
    public static RequestParams params;

    //职位管理
    public static void addPosition(PositionInfo positionInfo, TextHttpResponseHandler textHttpResponseHandler) {
        URL = "https://app.example/api/position/add";
        client = new AsyncHttpClient();
        client.addHeader("Authorization", GlobalApplication.getCookie());

        // Starts as null so that if building the entity throws, the exception is only printed and
        // the post below is still made with a null entity.
        StringEntity stringEntity = null;
        try {
            // Encoding the JSON text as UTF-8 keeps non-ASCII characters in the posting intact;
            // the content type is passed separately to post.
            stringEntity = new StringEntity(positionInfo.getPositionInfoJSONObject().toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The context argument ties the request to the application context, which the library uses
        // to group requests for cancellation by context.
        client.post(GlobalApplication.getAppContext(), URL, stringEntity, "application/json", textHttpResponseHandler);
    }

    /**
     * Same JSON body and error handling as addPosition with a different endpoint; any id
     * identifying the position must come from getPositionInfoJSONObject(), since nothing else is
     * sent.
     */
    public static void updatePosition(PositionInfo positionInfo, TextHttpResponseHandler textHttpResponseHandler) {
        URL = "https://app.example/api/position/update";
        client = new AsyncHttpClient();
        client.addHeader("Authorization", GlobalApplication.getCookie());

        StringEntity stringEntity = null;
        try {
            stringEntity = new StringEntity(positionInfo.getPositionInfoJSONObject().toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        client.post(GlobalApplication.getAppContext(), URL, stringEntity, "application/json", textHttpResponseHandler);
    }

    /**
     * deletePosition, offlinePosition and onlinePosition differ only in endpoint; each logs the id
     * and posts it as the single form field positionId.
     */
    public static void deletePosition(long id, TextHttpResponseHandler textHttpResponseHandler) {
        URL = "https://app.example/api/position/delete";
        client = new AsyncHttpClient();
        client.addHeader("Authorization", GlobalApplication.getCookie());
        params = new RequestParams();
        Log.e("id=", Long.valueOf(id).toString());
        params.put("positionId", id);
        client.post(URL, params, textHttpResponseHandler);
    }

    public static void offlinePosition(long id, TextHttpResponseHandler textHttpResponseHandler) {
        URL = "https://app.example/api/position/offline";
        client = new AsyncHttpClient();
        client.addHeader("Authorization", GlobalApplication.getCookie());
        params = new RequestParams();
        Log.e("id=", Long.valueOf(id).toString());
        params.put("positionId", id);
        client.post(URL, params, textHttpResponseHandler);
    }

    public static void onlinePosition(long id, TextHttpResponseHandler textHttpResponseHandler) {
        URL = "https://app.example/api/position/online";
        client = new AsyncHttpClient();
        client.addHeader("Authorization", GlobalApplication.getCookie());
        params = new RequestParams();
        Log.e("id=", Long.valueOf(id).toString());
        params.put("positionId", id);
        client.post(URL, params, textHttpResponseHandler);
    }

    public static void getMyPublish(TextHttpResponseHandler textHttpResponseHandler) {
        URL = "https://app.example/api/position/my-publish";
        client = new AsyncHttpClient();
        client.addHeader("Authorization", GlobalApplication.getCookie());
        params = new RequestParams();
        // Page 0 with pageSize 10000 lets one response cover up to 10000 of the user's postings,
        // so no paging is done here; sort 0 and status 0 are fixed values passed through
        // unchanged.
        params.put("page", 0);
        params.put("pageSize", 10000);
        params.put("sort", 0);
        params.put("status", 0);
        client.get(URL, params, textHttpResponseHandler);
    }

    public static void getPosition(long id, TextHttpResponseHandler textHttpResponseHandler) {
        URL = "https://app.example/api/position";
        client = new AsyncHttpClient();
        client.addHeader("Authorization", GlobalApplication.getCookie());
        params = new RequestParams();
        params.put("positionId", id);
        client.get(URL, params, textHttpResponseHandler);
    }

    //职位搜索与推荐
    public static void getRecommend(int page, TextHttpResponseHandler textHttpResponseHandler) {
        URL = "https://app.example/api/position/recommend";
        client = new AsyncHttpClient();
        client.addHeader("Authorization", GlobalApplication.getCookie());
        params = new RequestParams();
        params.put("page", page);
        // pageSize goes in as the string "10"; in the query string it reads the same as an integer
        // value would.
        params.put("pageSize", "10");
        client.get(URL, params, textHttpResponseHandler);
    }

    /**
     * positionSearchParameter must not be null, as its fields are read directly. Each of its nine
     * fields becomes a query parameter of the same name, with page and a fixed pageSize of 10
     * added.
     */
    public static void searchPosition(PositionSearchParameter positionSearchParameter, int page, TextHttpResponseHandler textHttpResponseHandler) {
        URL = "https://app.example/api/position/search";
        client = new AsyncHttpClient();
        client.addHeader("Authorization", GlobalApplication.getCookie());
        params = new RequestParams();
        params.put("search", positionSearchParameter.search);
        params.put("city", positionSearchParameter.city);
        params.put("schoolRequired", positionSearchParameter.schoolRequired);
        params.put("suitableStage", positionSearchParameter.suitableStage);
        params.put("fields", positionSearchParameter.fields);
        params.put("sort", positionSearchParameter.sort);
        params.put("mode", positionSearchParameter.mode);
        params.put("status", positionSearchParameter.status);
        params.put("positionType", positionSearchParameter.positionType);
        params.put("page", page);
        params.put("pageSize", "10");
        // Logs the assembled query, search text included, at error level before sending.
        Log.e("searching:", params.toString());
        client.get(URL, params, textHttpResponseHandler);
    }

    /**
     * Defaults are empty strings and zeros except status, which starts at 2, so an untouched
     * instance searches with exactly those values. Implementing Serializable lets an instance be
     * carried in Java-serialised form.
     */
    public static class PositionSearchParameter implements Serializable {
        public String search = "";
        public String city = "";
        public int schoolRequired = 0;
        public int suitableStage = 0;
        public String fields = "";
        public int sort = 0;
        public int mode = 0;
        public int status = 2;
        public int positionType = 0;
    }

    //收藏
    public static void collectPosition(long positionId, TextHttpResponseHandler textHttpResponseHandler) {
        URL = "https://app.example/api/position/collect";
        client = new AsyncHttpClient();
        client.addHeader("Authorization", GlobalApplication.getCookie());
        params = new RequestParams();
        Log.e("positionId=", Long.valueOf(positionId).toString());
        params.put("positionId", positionId);
        client.post(URL, params, textHttpResponseHandler);
    }

    public static void removeCollection(long positionId, TextHttpResponseHandler textHttpResponseHandler) {
        URL = "https://app.example/api/position/cancel-collect";
        client = new AsyncHttpClient();
        client.addHeader("Authorization", GlobalApplication.getCookie());
        params = new RequestParams();
        Log.e("positionId=", Long.valueOf(positionId).toString());
        params.put("positionId", positionId);
        client.post(URL, params, textHttpResponseHandler);
    }

    /**
     * Like getSubmissionList, this fetches page "0" with pageSize "10000" as strings, so one
     * response carries up to 10000 entries.
     */
    public static void getCollectionList(TextHttpResponseHandler textHttpResponseHandler) {
        URL = "https://app.example/api/position/collect/list";
        client = new AsyncHttpClient();
        client.addHeader("Authorization", GlobalApplication.getCookie());
        params = new RequestParams();
        params.put("page", "0");
        params.put("pageSize", "10000");
        client.get(URL, params, textHttpResponseHandler);
    }

    //投递
    public static void submitPosition(long positionId, String resumeIdList, String title, String content, String mail, String phone, TextHttpResponseHandler textHttpResponseHandler) {
        URL = "https://app.example/api/position/submit";
        client = new AsyncHttpClient();
        client.addHeader("Authorization", GlobalApplication.getCookie());
        params = new RequestParams();
        params.put("positionId", positionId);
        params.put("resumeIdList", resumeIdList);
        params.put("title", title);
        params.put("content", content);
        params.put("mail", mail);
        params.put("phone", phone);
        client.post(URL, params, textHttpResponseHandler);
    }

    public static void getSubmissionList(TextHttpResponseHandler textHttpResponseHandler) {
        URL = "https://app.example/api/position/submit/list";
        client = new AsyncHttpClient();
        client.addHeader("Authorization", GlobalApplication.getCookie());
        params = new RequestParams();
        params.put("page", "0");
        params.put("pageSize", "10000");
        client.get(URL, params, textHttpResponseHandler);
    }

    //搜索历史
    public static void getHistory(TextHttpResponseHandler textHttpResponseHandler) {
        // No query parameters are sent; only the Authorization header distinguishes one user's
        // request from another's.
        URL = "https://app.example/api/position/search-history";
        client = new AsyncHttpClient();
        client.addHeader("Authorization", GlobalApplication.getCookie());
        client.get(URL, textHttpResponseHandler);
    }

    public static void clearHistory(TextHttpResponseHandler textHttpResponseHandler) {
        // Posted with no form fields at all; the endpoint and the Authorization header are the
        // whole request.
        URL = "https://app.example/api/position/clear-search-history";
        client = new AsyncHttpClient();
        client.addHeader("Authorization", GlobalApplication.getCookie());
        client.post(URL, textHttpResponseHandler);
    }

    //获取城市列表
    public static void getCities(TextHttpResponseHandler textHttpResponseHandler) {
        URL = "https://app.example/api/position/citys";
        client = new AsyncHttpClient();
        client.addHeader("Authorization", GlobalApplication.getCookie());
        client.get(URL, textHttpResponseHandler);
    }

    //分享
    public static void sharePosition(long positionId, TextHttpResponseHandler textHttpResponseHandler) {
        // Unlike the collect calls, sharing is fetched with GET, passing positionId as a query
        // parameter.
        URL = "https://app.example/api/position/share";
        client = new AsyncHttpClient();
        client.addHeader("Authorization", GlobalApplication.getCookie());
        params = new RequestParams();
        params.put("positionId", positionId);
        client.get(URL, params, textHttpResponseHandler);
    }
}
