/*
 * Covers posts under a question, the comments on those posts, and likes on both. It creates,
 * deletes and likes posts and comments, and fetches a post, a page of a question's posts, a page
 * of a post's comments, or the post that owns a comment. Every method builds its own local client
 * and parameters, so nothing is kept between calls. The Authorization header is read from
 * GlobalApplication.getCookie() at each call, and the response goes only to the caller's handler.
 * Fetches use GET with query parameters; every change uses POST with form fields.
 */
package net.daltevel.networkapi;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import net.daltevel.GlobalApplication;

public class PostCommentRequest {
    /**
     * Adds a post under the question given by questionId; content is sent unchanged as a form
     * field.
     */
    public static void postPostAdd(long questionId, String content, TextHttpResponseHandler textHttpResponseHandler) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Authorization", GlobalApplication.getCookie());
        RequestParams params = new RequestParams();
        params.put("questionId", questionId);
        params.put("content", content);
        client.post("https://app.example/api/post/add", params, textHttpResponseHandler);
    }

    /**
     * page, pageSize and sort are passed through unchanged with no defaults, so the caller fully
     * controls paging and ordering of the question's posts.
     */
    public static void getPostQuestion(long questionId, int page, int pageSize, int sort, TextHttpResponseHandler textHttpResponseHandler) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Authorization", GlobalApplication.getCookie());
        RequestParams params = new RequestParams();
        params.put("questionId", questionId);
        params.put("page", page);
        params.put("pageSize", pageSize);
        params.put("sort", sort);
        client.get("https://app.example/api/post/question", params, textHttpResponseHandler);
    }

    public static void getPost(long postId, TextHttpResponseHandler textHttpResponseHandler) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Authorization", GlobalApplication.getCookie());
        RequestParams params = new RequestParams();
        params.put("postId", postId);
        client.get("https://app.example/api/post", params, textHttpResponseHandler);
    }

    /**
     * Resolves a comment id to the post containing it, for callers that hold only the comment id.
     */
    public static void getPostByComment(long commentId, TextHttpResponseHandler textHttpResponseHandler) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Authorization", GlobalApplication.getCookie());
        RequestParams params = new RequestParams();
        params.put("commentId", commentId);
        client.get("https://app.example/api/post/by-comment", params, textHttpResponseHandler);
    }

    /**
     * Pages through one post's comments; as with getPostQuestion, page and pageSize are taken as
     * given.
     */
    public static void getPostComment(long postId, int page, int pageSize, TextHttpResponseHandler textHttpResponseHandler) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Authorization", GlobalApplication.getCookie());
        RequestParams params = new RequestParams();
        params.put("postId", postId);
        params.put("page", page);
        params.put("pageSize", pageSize);
        client.get("https://app.example/api/post/comment", params, textHttpResponseHandler);
    }

    /**
     * Deletion sends only postId; the server decides from the Authorization header whether the
     * caller may delete it.
     */
    public static void postPostDelete(long postId, TextHttpResponseHandler textHttpResponseHandler) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Authorization", GlobalApplication.getCookie());
        RequestParams params = new RequestParams();
        params.put("postId", postId);
        client.post("https://app.example/api/post/delete", params, textHttpResponseHandler);
    }

    public static void postPostCommentAdd(long postId, String content, TextHttpResponseHandler textHttpResponseHandler) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Authorization", GlobalApplication.getCookie());
        RequestParams params = new RequestParams();
        params.put("postId", postId);
        params.put("content", content);
        client.post("https://app.example/api/post/comment/add", params, textHttpResponseHandler);
    }

    /**
     * Replies target a commentId rather than a postId, so the reply is attached to that comment
     * instead of the post.
     */
    public static void postPostCommentReply(long commentId, String content, TextHttpResponseHandler textHttpResponseHandler) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Authorization", GlobalApplication.getCookie());
        RequestParams params = new RequestParams();
        params.put("commentId", commentId);
        params.put("content", content);
        client.post("https://app.example/api/post/comment/reply", params, textHttpResponseHandler);
    }

    public static void postPostCommentDelete(long commentId, TextHttpResponseHandler textHttpResponseHandler) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Authorization", GlobalApplication.getCookie());
        RequestParams params = new RequestParams();
        params.put("commentId", commentId);
        client.post("https://app.example/api/post/comment/delete", params, textHttpResponseHandler);
    }

    /**
     * Liking and unliking use separate endpoints and no like state is tracked here, so the caller
     * must know the current state to choose between postPostGood and postPostCancelGood.
     */
    public static void postPostGood(long postId, TextHttpResponseHandler textHttpResponseHandler) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Authorization", GlobalApplication.getCookie());
        RequestParams params = new RequestParams();
        params.put("postId", postId);
        client.post("https://app.example/api/post/good", params, textHttpResponseHandler);
    }

    public static void postPostCancelGood(long postId, TextHttpResponseHandler textHttpResponseHandler) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Authorization", GlobalApplication.getCookie());
        RequestParams params = new RequestParams();
        params.put("postId", postId);
        client.post("https://app.example/api/post/cancel-good", params, textHttpResponseHandler);
    }

    /**
     * Same like/unlike pairing as for posts, keyed by commentId; postPostCommentCancelGood is the
     * matching reverse call.
     */
    public static void postPostCommentGood(long commentId, TextHttpResponseHandler textHttpResponseHandler) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Authorization", GlobalApplication.getCookie());
        RequestParams params = new RequestParams();
        params.put("commentId", commentId);
        client.post("https://app.example/api/post/comment/good", params, textHttpResponseHandler);
    }

    public static void postPostCommentCancelGood(long commentId, TextHttpResponseHandler textHttpResponseHandler) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Authorization", GlobalApplication.getCookie());
        RequestParams params = new RequestParams();
        params.put("commentId", commentId);
        client.post("https://app.example/api/post/comment/cancel-good", params, textHttpResponseHandler);
    }
}
