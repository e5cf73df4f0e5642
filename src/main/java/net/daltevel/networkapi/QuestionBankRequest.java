/*
 * Collects the question-bank calls. These cover papers (fetch, default, search, buy, collection
 * update, wrong-answer sheet), quizzes (start, answer, submit, fetch a question, analysis),
 * question collections, sharing and ad images. It also provides downloadImage, which fetches an
 * image from the server, caches it in a local file and shows it. Request methods each build a
 * local client with the Authorization header from GlobalApplication.getCookie() and pass the
 * response only to the supplied handler. downloadImage sends no Authorization header and handles
 * the response itself, writing the file before displaying it. getQuizQuestion, postQuizAnswer and
 * postQuizSubmit each take a quizId tying them to one quiz.
 */
package net.daltevel.networkapi;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import cz.msebera.android.httpclient.Header;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import net.daltevel.GlobalApplication;

public class QuestionBankRequest {

    /**
     * url is appended to the host with no separator, so it must carry its own leading slash; a
     * path "/img/a.png" lands right after the host. imageView may be null, in which case the image
     * is only cached to file. The handler is created here, so the library delivers its callbacks
     * on the calling thread's looper when it has one. Responses whose Content-Type is outside
     * BinaryHttpResponseHandler's default allowed list go to onFailure.
     */
    public static void downloadImage(String url, final File file, final ImageView imageView) {
        Log.e("Caching::::::::::::", "here");

        AsyncHttpClient client = new AsyncHttpClient();
        // Kept as a final local so the anonymous handler can include the full address in its
        // failure log.
        final String myUrl = "https://app.example" + url;
        client.get("https://app.example" + url, new BinaryHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {

                // Whatever format the server returns is re-encoded as JPEG at quality 90 before
                // writing. Opening the FileOutputStream replaces any earlier content of the file, so
                // bytes that decode to no image return first, leaving the file and imageView as
                // they were.
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                if (bitmap == null) return;
                try {
                    BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos);
                    bos.flush();
                    bos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Displays from the file just written rather than from the raw bytes, so what is
                // shown is the re-encoded JPEG.
                if (imageView != null)
                    ImageLoader.getInstance().displayImage("file:/" + file.getAbsolutePath(), imageView);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                // Failure is only logged; the file and imageView are left as they were and the
                // caller is not notified.
                Log.e("bitmapFailure", throwable.toString() + "line45");
                // headers are null when no response was received
                if (headers != null) {
                    for (Header header : headers) {
                        Log.i("yy", header.getName() + " / " + header.getValue());
                    }
                }
                Log.e("url", myUrl);
            }
        });
    }

    /**
     * Keyed by answerId and sent as a query parameter, as the endpoint expects for sharing.
     */
    public static void getQuestionShare(long answerId, TextHttpResponseHandler textHttpResponseHandler) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Authorization", GlobalApplication.getCookie());
        RequestParams params = new RequestParams();
        params.put("answerId", answerId);
        client.get("https://app.example/api/question/share", params, textHttpResponseHandler);
    }

    public static void getPaper(long paperId, TextHttpResponseHandler textHttpResponseHandler) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Authorization", GlobalApplication.getCookie());
        RequestParams params = new RequestParams();
        params.put("paperId", paperId);
        client.get("https://app.example/api/paper", params, textHttpResponseHandler);
    }

    /**
     * Sends no parameters; the server picks the default paper for the requesting user.
     */
    public static void getPaperDefault(TextHttpResponseHandler textHttpResponseHandler) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Authorization", GlobalApplication.getCookie());
        client.get("https://app.example/api/paper/default", textHttpResponseHandler);
    }

    public static void getPaperList(int page, int pageSize, int sort, TextHttpResponseHandler textHttpResponseHandler) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Authorization", GlobalApplication.getCookie());

    }

    /**
     * The search text, page and pageSize are all passed through unchanged as query parameters.
     */
    public static void getPaperSearch(String search, int page, int pageSize, TextHttpResponseHandler textHttpResponseHandler) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Authorization", GlobalApplication.getCookie());
        RequestParams params = new RequestParams();
        params.put("search", search);
        params.put("page", page);
        params.put("pageSize", pageSize);
        client.get("https://app.example/api/paper/search", params, textHttpResponseHandler);
    }

    /**
     * Starting a quiz is a GET; exam is sent as the text "true" or "false" in the query string.
     */
    public static void getQuizAdd(long paperId, boolean exam, TextHttpResponseHandler textHttpResponseHandler) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Authorization", GlobalApplication.getCookie());
        RequestParams params = new RequestParams();
        params.put("paperId", paperId);
        params.put("exam", exam);
        client.get("https://app.example/api/quiz/add", params, textHttpResponseHandler);
    }

    /**
     * With hasQuizId false the quizId argument is ignored and no quizId field is sent at all. For
     * example, hasQuizId=false with quizId=42 posts only index, next and result. These three ints
     * are passed through as given.
     */
    public static void postQuizAnswer(boolean hasQuizId, long quizId, int index, int next, int result, TextHttpResponseHandler textHttpResponseHandler) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Authorization", GlobalApplication.getCookie());
        RequestParams params = new RequestParams();
        if (hasQuizId)
            params.put("quizId", quizId);
        params.put("index", index);
        params.put("next", next);
        params.put("result", result);
        client.post("https://app.example/api/quiz/answer", params, textHttpResponseHandler);
    }

    /**
     * Submitting needs only quizId; any answers must already have been sent through
     * postQuizAnswer.
     */
    public static void postQuizSubmit(long quizId, TextHttpResponseHandler textHttpResponseHandler) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Authorization", GlobalApplication.getCookie());
        RequestParams params = new RequestParams();
        params.put("quizId", quizId);
        client.post("https://app.example/api/quiz/submit", params, textHttpResponseHandler);
    }


    /**
     * Analysis is keyed by questionId alone, not by quiz, so the same question gives the same
     * request whichever quiz it came from.
     */
    public static void getQuizAnalysis(long questionId, TextHttpResponseHandler textHttpResponseHandler) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Authorization", GlobalApplication.getCookie());
        RequestParams params = new RequestParams();
        params.put("questionId", questionId);
        client.get("https://app.example/api/quiz/analysis", params, textHttpResponseHandler);
    }

    /**
     * Fetches one question of a quiz by its index, which is passed through as given.
     */
    public static void getQuizQuestion(long quizId, int index, TextHttpResponseHandler textHttpResponseHandler) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Authorization", GlobalApplication.getCookie());
        RequestParams params = new RequestParams();
        params.put("quizId", quizId);
        params.put("index", index);
        client.get("https://app.example/api/quiz/question", params, textHttpResponseHandler);
    }

    public static void getPaperWrongSheet(long paperId, TextHttpResponseHandler textHttpResponseHandler) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Authorization", GlobalApplication.getCookie());
        RequestParams params = new RequestParams();
        params.put("paperId", paperId);
        client.get("https://app.example/api/paper/wrong-sheet", params, textHttpResponseHandler);
    }

    /**
     * Removing an entry needs both ids: wrongSheetId picks the sheet and questionId the question
     * within it.
     */
    public static void postWrongDelete(long wrongSheetId, long questionId, TextHttpResponseHandler textHttpResponseHandler) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Authorization", GlobalApplication.getCookie());
        RequestParams params = new RequestParams();
        params.put("wrongSheetId", wrongSheetId);
        params.put("questionId", questionId);
        client.post("https://app.example/api/paper/wrong-sheet/delete", params, textHttpResponseHandler);
    }

    /**
     * Adding to and listing a paper's question collection share the same endpoint path and differ
     * only in HTTP method: POST here adds one question, GET in getQuestionCollect lists them.
     */
    public static void postQuestionCollect(long paperId, long questionId, TextHttpResponseHandler textHttpResponseHandler) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Authorization", GlobalApplication.getCookie());
        RequestParams params = new RequestParams();
        params.put("paperId", paperId);
        params.put("questionId", questionId);
        client.post("https://app.example/api/question/collect", params, textHttpResponseHandler);
    }

    public static void getQuestionCollect(long paperId, TextHttpResponseHandler textHttpResponseHandler) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Authorization", GlobalApplication.getCookie());
        RequestParams params = new RequestParams();
        params.put("paperId", paperId);
        client.get("https://app.example/api/question/collect", params, textHttpResponseHandler);
    }

    /**
     * Reverse of postQuestionCollect, with the same two form fields sent to the cancel path.
     */
    public static void postQuestionCollectCancel(long paperId, long questionId, TextHttpResponseHandler textHttpResponseHandler) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Authorization", GlobalApplication.getCookie());
        RequestParams params = new RequestParams();
        params.put("paperId", paperId);
        params.put("questionId", questionId);
        client.post("https://app.example/api/question/collect/cancel", params, textHttpResponseHandler);
    }

    public static void postPaperBuy(long paperId, TextHttpResponseHandler textHttpResponseHandler) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Authorization", GlobalApplication.getCookie());
        RequestParams params = new RequestParams();
        params.put("paperId", paperId);
        client.post("https://app.example/api/paper/buy", params, textHttpResponseHandler);
    }

    /**
     * Sends only paperId, with no target state, so what changes is decided entirely by the server.
     */
    public static void postPaperUpdateCollect(long paperId, TextHttpResponseHandler textHttpResponseHandler) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Authorization", GlobalApplication.getCookie());
        RequestParams params = new RequestParams();
        params.put("paperId", paperId);
        client.post("https://app.example/api/paper/update-collect", params, textHttpResponseHandler);
    }

    /**
     * No parameters are sent; the Authorization header alone identifies the request.
     */
    public static void getUserAdImages(TextHttpResponseHandler textHttpResponseHandler) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Authorization", GlobalApplication.getCookie());

        client.get("https://app.example/api/user/ad-images", textHttpResponseHandler);
    }

    /**
     * Posts to the same endpoint as postPaperBuy; the only difference is the extra platform field,
     * fixed at 1.
     */
    public static void postPaperBuyByWeChat(long paperId, TextHttpResponseHandler textHttpResponseHandler) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Authorization", GlobalApplication.getCookie());
        RequestParams params = new RequestParams();
        params.put("paperId", paperId);
        params.put("platform",1);
        client.post("https://app.example/api/paper/buy", params, textHttpResponseHandler);
    }

}
