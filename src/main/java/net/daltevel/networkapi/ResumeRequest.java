/*
 * Turns the resume endpoints into static calls. Each call builds a new AsyncHttpClient, attaches
 * the session cookie as the Authorization header where one is sent, and hands the asynchronous
 * result to a handler the caller supplies. Simple operations send query or form parameters, add
 * and update send the resume as a JSON body, and uploads attach a file as a multipart part.
 * Getting a PDF takes two steps: getPDF asks for the file's path and hash and compares the hash
 * with the one stored locally. Only when they differ does it call downloadPDF, which writes the
 * bytes to local storage and records the new hash, with both steps reporting one success flag to
 * OnFileFinish.
 */
package net.daltevel.networkapi;

import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import net.daltevel.GlobalApplication;
import net.daltevel.resume.Resume;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every method overwrites the shared static URL and client, and params when it sends any, before
 * sending, so their values describe only the most recent request.
 */
public class ResumeRequest {
    // 简历API
    public static String URL;// 接口
    /**
     * Overwriting this reference calls nothing on the previous client, so a request that client
     * already started still runs and reports to its own handler.
     */
    public static AsyncHttpClient client;// 网络框架
    public static RequestParams params;// 请求参数

    /**
     * 获得简历
     *
     * @param resumeId          简历ID
     * @param responseHandler   返回处理
     */
    public static void getResume(long resumeId, TextHttpResponseHandler responseHandler) {
        URL = "https://jobhub.example/api/resume";
        client = new AsyncHttpClient();
        client.addHeader("Authorization", GlobalApplication.getCookie());
        params = new RequestParams();
        params.put("resumeId", resumeId);
        // resumeId goes in the query string, e.g. 42 is sent as ?resumeId=42.
        client.get(URL, params, responseHandler);
    }
    /**
     * 获得简历列表
     *
     * @param responseHandler   返回处理
     */
    public static void getResumeList(TextHttpResponseHandler responseHandler) {
        URL = "https://jobhub.example/api/resume/list";
        client = new AsyncHttpClient();
        client.addHeader("Authorization", GlobalApplication.getCookie());
        // No query is attached; the request carries only the Authorization header.
        client.get(URL, responseHandler);
    }

    /**
     * 添加简历
     *
     * @param resume            简历
     * @param responseHandler   返回处理
     */
    public static void addResume(Resume resume, TextHttpResponseHandler responseHandler) {
        URL = "https://jobhub.example/api/resume/add";
        client = new AsyncHttpClient();
        client.addHeader("Authorization", GlobalApplication.getCookie());
        StringEntity entity = null;
        try {
            // The whole resume is serialised through getResumeJSONObject() into one UTF-8 JSON
            // string.
            entity = new StringEntity(resume.getResumeJSONObject().toString(), "UTF-8");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // This overload sends the entity as the raw body with Content-Type application/json
        // instead of form-encoding it.
        client.post(GlobalApplication.getAppContext(), URL, entity, "application/json", responseHandler);
    }

    /**
     * 更新简历
     *
     * @param resume            简历
     * @param responseHandler   返回处理
     */
    public static void updateResume(Resume resume, TextHttpResponseHandler responseHandler) {
        // The body is built exactly as in addResume and no separate id parameter is sent, so
        // whatever identifies the resume has to come from getResumeJSONObject().
        URL = "https://jobhub.example/api/resume/update";
        client = new AsyncHttpClient();
        client.addHeader("Authorization", GlobalApplication.getCookie());
        StringEntity entity = null;
        try {
            entity = new StringEntity(resume.getResumeJSONObject().toString(), "UTF-8");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        client.post(GlobalApplication.getAppContext(), URL, entity, "application/json", responseHandler);
    }

    /**
     * 删除简历
     *
     * @param resumeId          简历id
     * @param responseHandler   返回处理
     */
    public static void deleteResume(long resumeId, TextHttpResponseHandler responseHandler) {
        URL = "https://jobhub.example/api/resume/delete";
        client = new AsyncHttpClient();
        client.addHeader("Authorization", GlobalApplication.getCookie());
        params = new RequestParams();
        params.put("resumeId", resumeId);
        // Because this is a POST, resumeId is form-encoded in the body rather than added to the
        // query string.
        client.post(URL, params, responseHandler);
    }

    /**
     * 上传简历照片
     *
     * @param file              照片文件
     * @param resumeId          简历ID
     * @param responseHandler   返回处理
     */
    public static void uploadPicture(long resumeId, File file, TextHttpResponseHandler responseHandler) {
        URL = "https://jobhub.example/api/resume/picture/upload";
        client = new AsyncHttpClient();
        client.addHeader("Authorization", GlobalApplication.getCookie());
        params = new RequestParams();
        params.put("resumeId", resumeId);
        try {
            // Putting a File makes the request multipart; the put throws FileNotFoundException
            // when the file cannot be opened.
            params.put("file", file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // The failure goes through the caller's own handler, so a missing file and a network
            // error reach the same onFailure. Status 0 and null headers and body are passed
            // because no server answered, and the return stops the post from being sent.
            responseHandler.sendFailureMessage(0, null, null, e);
            return;
        }
        client.post(URL, params, responseHandler);
    }
    /**
     * 上传简历
     *
     * @param file              简历文件
     * @param resumeId          简历ID
     * @param responseHandler   返回处理
     */
    public static void uploadPDF(long resumeId, File file, TextHttpResponseHandler responseHandler) {
        URL = "https://jobhub.example/api/resume/upload-resume";
        client = new AsyncHttpClient();
        client.addHeader("Authorization", GlobalApplication.getCookie());
        params = new RequestParams();
        params.put("resumeId", resumeId);
        try {
            // Same flow as uploadPicture, but the file goes in a part named resume and is sent to
            // a different endpoint.
            params.put("resume", file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            responseHandler.sendFailureMessage(0, null, null, e);
            return;
        }
        client.post(URL, params, responseHandler);
    }
    /**
     * 获得简历PDF列表
     *
     * @param responseHandler   返回处理
     */
    public static void getPDFList(TextHttpResponseHandler responseHandler) {
        URL = "https://jobhub.example/api/resume/resume-pdf-list";
        client = new AsyncHttpClient();
        client.addHeader("Authorization", GlobalApplication.getCookie());
        client.get(URL, responseHandler);
    }
    /**
     * 获得简历PDF
     *
     * @param id                简历ID
     * @param onFileFinish      简历下载接口
     */
    public static void getPDF(long id, OnFileFinish onFileFinish) {
        URL = "https://jobhub.example/api/resume/resume-hash";
        client = new AsyncHttpClient();
        client.addHeader("Authorization", GlobalApplication.getCookie());
        params = new RequestParams();
        params.put("resumeId", id);
        // An internal text handler wraps the caller's OnFileFinish, so the caller never sees the
        // JSON. Every branch below either calls onFinish once or hands off to downloadPDF, which
        // makes its own call.
        client.get(URL, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e("getPDFFailure", responseString + throwable);
                onFileFinish.onFinish(false);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.e("getPDF", responseString);
                try {
                    JSONObject responseJSONObject = new JSONObject(responseString);
                    if (responseJSONObject.getBoolean("success")) {
                        // getString returns the text null for a JSON null, so this check catches a
                        // null data field before getJSONObject would throw on it.
                        if (responseJSONObject.getString("data").equals("null")) {
                            onFileFinish.onFinish(false);
                        } else {
                            JSONObject pdfObj = responseJSONObject.getJSONObject("data");
                            // 本地hash不一致时才重新下载
                            if (!GlobalApplication.verifyResumeHash(pdfObj.getLong("resumeId"), pdfObj.getString("hash"))) {
                                // id only picks the local file path; resumeId and hash are stored
                                // later, and only after the write succeeds.
                                downloadPDF(id, pdfObj.getString("path"),onFileFinish, pdfObj.getLong("resumeId"), pdfObj.getString("hash"));
                            } else {
                                // The hash already matches, so the file on disk is reported as
                                // ready without downloading it.
                                onFileFinish.onFinish(true);
                            }
                        }
                    } else {
                        onFileFinish.onFinish(false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Malformed JSON, or a missing success, data, resumeId, hash or path key, ends
                    // up here and is reported as a failure.
                    onFileFinish.onFinish(false);
                }
            }
        });
    }

    /**
     * 下载简历PDF
     *
     * @param id                简历ID
     * @param url               简历链接
     * @param onFileFinish      简历下载接口
     * @param resumeId          简历ID
     * @param hash              简历hash
     */
    public static void downloadPDF(long id, String url, OnFileFinish onFileFinish, long resumeId, String hash) {
        Log.e("PDFing::::::::::::", "here");
        // url is a path relative to the server, taken from getPDF's response; e.g. /files/a.pdf is
        // appended to the fixed host.
        URL = "https://jobhub.example" + url;
        client = new AsyncHttpClient();
        // The handler accepts a response only if its Content-Type is in this list, so anything
        // other than application/pdf is sent to onFailure.
        client.get(URL, new BinaryHttpResponseHandler(new String[]{"application/pdf"}) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                File pdf = GlobalApplication.getResumeStorage(id);
                // try-with-resources closes the stream even if write throws. The hash is recorded
                // only after the bytes are written, so after a failed write the stored hash still
                // differs from the server's and the next getPDF downloads again.
                try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(pdf))) {
                    bos.write(binaryData);
                    bos.flush();
                    bos.close();
                    GlobalApplication.setResumeHash(resumeId, hash);
                    onFileFinish.onFinish(true);
                } catch (Exception e) {
                    onFileFinish.onFinish(false);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
                Log.e("resumeFailure", error.toString());
                onFileFinish.onFinish(false);
            }
        });
    }

    /**
     * 重命名简历
     *
     * @param resumeId          简历id
     * @param name              简历名称
     * @param responseHandler   返回处理
     */
    public static void renameResume(long resumeId, String name, TextHttpResponseHandler responseHandler) {
        URL = "https://jobhub.example/api/resume/rename";
        client = new AsyncHttpClient();
        client.addHeader("Authorization", GlobalApplication.getCookie());
        params = new RequestParams();
        params.put("resumeId", resumeId);
        params.put("name", name);
        // Both resumeId and name are form-encoded in the POST body.
        client.post(URL, params, responseHandler);
    }


    /**
     *  简历下载接口
     */
    public interface OnFileFinish {
        /**
         * isSuccess is true when the local PDF is ready, whether freshly written or already
         * matching the server's hash. It is false after any request, parsing or write failure.
         */
        void onFinish(boolean isSuccess);
    }

}
