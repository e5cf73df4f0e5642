/*
 * Turns the user-account endpoints into static calls. Each call creates a new AsyncHttpClient and
 * overwrites the shared URL and client, and params as well when it sends any. Most calls attach
 * the session cookie as the Authorization header, but wechatLogin, phoneLogin, getVerifyCode and
 * downloadAvatar send none. downloadAvatar is the odd one out: it fetches any image URL,
 * re-encodes it as a PNG into the avatar file, and can show that file in an ImageView through the
 * image loader.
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
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import net.daltevel.GlobalApplication;

import org.json.JSONObject;

public class UserRequest {
    // 用户API
    public static String URL;// 接口
    public static AsyncHttpClient client;// 网络框架
    public static RequestParams params;// 请求参数

    /**
     * 更新用户信息
     *
     * @param responseHandler   返回处理
     */
    public static void updateUserInformation(TextHttpResponseHandler responseHandler) {
        URL = "https://jobhub.example/api/user/update";
        client = new AsyncHttpClient();
        client.addHeader("Authorization", GlobalApplication.getCookie());
        // The body is the whole user-info JSON held by GlobalApplication, and no argument carries
        // changes, so that object has to be edited before this is called.
        JSONObject infoJSONObject = GlobalApplication.getInfoJSONObject();
        StringEntity entity = null;
        try {
            entity = new StringEntity(infoJSONObject.toString(), "UTF-8");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        Log.e("json", infoJSONObject.toString());
        client.post(GlobalApplication.getAppContext(), URL, entity, "application/json", responseHandler);
    }

    /**
     * 获得用户信息
     *
     * @param responseHandler   返回处理
     */
    public static void getUserInformation(TextHttpResponseHandler responseHandler) {
        URL = "https://jobhub.example/api/user/user-info";
        client = new AsyncHttpClient();
        client.addHeader("Authorization", GlobalApplication.getCookie());
        client.get(URL, responseHandler);
    }

    /**
     * 下载头像（默认方法）
     *
     * @param avatarURL 头像链接
     */
    public static void downloadAvatar(String avatarURL) {
        // Passing null skips the display step, so the avatar is only saved to storage.
        downloadAvatar(avatarURL, null);
    }

    /**
     * 下载头像并显示
     *
     * @param avatarURL 头像链接
     * @param imageView 显示头像的ImageView
     */
    public static void downloadAvatar(String avatarURL, final ImageView imageView){
        Log.e("Downloading::::::::::::", "here");
        URL = avatarURL;
        client = new AsyncHttpClient();
        // With the default constructor, only the handler's built-in content types are accepted;
        // any other type is sent to onFailure.
        client.get(URL, new BinaryHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                // If the bytes are not an image, decodeByteArray returns null and compress then
                // throws inside the try below, which leads to the early return. PNG ignores the
                // quality value, and the stored file is PNG whatever format the server sent.
                Bitmap bitmap = BitmapFactory.decodeByteArray(binaryData, 0, binaryData.length);
                File avatar = GlobalApplication.getAvatarStorage();
                try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(avatar))) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);//把位图输入流中
                    bos.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                    // The ImageView keeps what it showed rather than a missing or partial file.
                    return;
                }
                if (imageView != null) {
                    ImageLoader.getInstance().displayImage("file://" + avatar.getAbsolutePath(), imageView);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
                Log.e("bitmapFailure", error.toString());
            }
        });
    }

    /**
     * 微信登录
     *
     * @param code              微信code
     * @param responseHandler   返回处理
     */
    public static void wechatLogin(String code, TextHttpResponseHandler responseHandler) {
        URL = "https://jobhub.example/api/user/wechat-login/v2";
        client = new AsyncHttpClient();
        params = new RequestParams();
        params.put("code", code);
        // platform is fixed at 1 here and in bindWechat.
        params.put("platform", 1);
        client.post(URL, params, responseHandler);
    }
    /**
     * 手机登录
     *
     * @param phone             手机号
     * @param verifyCode        验证码
     * @param responseHandler   返回处理
     */
    public static void phoneLogin(String phone, String verifyCode, TextHttpResponseHandler responseHandler) {
        URL = "https://jobhub.example/api/user/phone-login/v2";
        client = new AsyncHttpClient();
        params = new RequestParams();
        params.put("phone", phone);
        params.put("verifyCode", verifyCode);
        // Sent without a cookie, since this call is what creates the session.
        client.post(URL, params, responseHandler);
    }
    /**
     * 获取手机验证码
     *
     * @param phone             手机号
     * @param responseHandler   返回处理
     */
    public static void getVerifyCode(String phone, TextHttpResponseHandler responseHandler) {
        URL = "https://jobhub.example/api/user/verify-code";
        client = new AsyncHttpClient();
        params = new RequestParams();
        params.put("phone", phone);
        // A GET, so phone goes in the query string, unlike the POST calls in this class.
        client.get(URL, params, responseHandler);
    }

    /**
     * 绑定手机号
     *
     * @param phone             手机号
     * @param verifyCode        验证码
     * @param responseHandler   返回处理
     */
    public static void bindPhone(String phone, String verifyCode, TextHttpResponseHandler responseHandler) {
        URL = "https://jobhub.example/api/user/bind-phone";
        client = new AsyncHttpClient();
        // Same fields as phoneLogin, but sent to the bind endpoint with the current session
        // cookie.
        client.addHeader("Authorization", GlobalApplication.getCookie());
        params = new RequestParams();
        params.put("phone", phone);
        params.put("verifyCode", verifyCode);
        client.post(URL, params, responseHandler);
    }
    /**
     * 绑定微信
     *
     * @param code              微信code
     * @param responseHandler   返回处理
     */
    public static void bindWechat(String code, TextHttpResponseHandler responseHandler) {
        URL = "https://jobhub.example/api/user/bind-wechat";
        client = new AsyncHttpClient();
        client.addHeader("Authorization", GlobalApplication.getCookie());
        params = new RequestParams();
        params.put("code", code);
        params.put("platform", 1);
        client.post(URL, params, responseHandler);
    }

    /**
     * 上传头像
     *
     * @param file              头像文件
     * @param responseHandler   返回处理
     */
    public static void uploadAvatar(File file, TextHttpResponseHandler responseHandler) {
        URL = "https://jobhub.example/api/user/avatar";
        client = new AsyncHttpClient();
        client.addHeader("Authorization", GlobalApplication.getCookie());
        params = new RequestParams();
        try {
            // The avatar goes as a multipart part named file.
            params.put("file", file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        client.post(URL, params, responseHandler);
    }
    /**
     * 退出登录
     *
     * @param responseHandler   返回处理
     */
    public static void logout(TextHttpResponseHandler responseHandler) {
        URL = "https://jobhub.example/api/user/logout";
        client = new AsyncHttpClient();
        client.addHeader("Authorization", GlobalApplication.getCookie());
        // Nothing is posted; the Authorization header is the only data the request carries.
        client.post(URL, responseHandler);
    }

    /**
     * 获取用户记录
     *
     * @param responseHandler   返回处理
     */
    public static void getUserRecord(TextHttpResponseHandler responseHandler) {
        URL = "https://jobhub.example/api/user/record";
        client = new AsyncHttpClient();
        client.addHeader("Authorization", GlobalApplication.getCookie());
        client.get(URL, responseHandler);
    }
}
