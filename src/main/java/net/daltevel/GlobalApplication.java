package net.daltevel;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.qiyukf.unicorn.api.Unicorn;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.List;
import java.util.Locale;

import net.daltevel.networkapi.UserRequest;
import net.daltevel.wxapi.WxButton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * App-wide state: the Authorization cookie, the signed-in user's information as the server sent
 * it, caches and storage paths. What must survive a restart is kept in SharedPreferences and read
 * back in onCreate.
 */
public class GlobalApplication extends Application {
    private static Context context;
    private static SharedPreferences preferences;
    private static String cookie;
    // The "data" object of the server's user reply, also the body that user/update posts.
    private static JSONObject info;
    private static long defaultPaperId;
    // The recommend reply that MainActivity fetched, fed to the 职位 tab on its first load.
    private static String recommend = "";
    // Which WeChat button sent the last auth request; WXEntryActivity routes the code by it.
    private static WxButton press;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        preferences = getSharedPreferences("global", MODE_PRIVATE);
        cookie = preferences.getString("cookie", "");
        try {
            info = new JSONObject(preferences.getString("info", "{}"));
        } catch (JSONException e) {
            info = new JSONObject();
        }
        defaultPaperId = preferences.getLong("defaultPaperId", 0);
        recommend = "";
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    public static Context getAppContext() {
        return context;
    }

    // 身份

    public static String getCookie() {
        return cookie;
    }

    public static void setCookie(String cookie) {
        GlobalApplication.cookie = cookie;
        preferences.edit().putString("cookie", cookie).apply();
    }

    /**
     * Takes the Authorization token that login and update replies hand back in their headers.
     */
    public static void updateIdentity(Header[] headers) {
        if (headers == null) return;
        for (Header header : headers) {
            if (header.getName().equalsIgnoreCase("Authorization")) setCookie(header.getValue());
        }
    }

    // 用户信息

    /**
     * Stores the "data" object of a whole {success, message, data} user reply.
     */
    public static void setInformation(JSONObject response) {
        JSONObject data = response.optJSONObject("data");
        if (data == null) return;
        info = data;
        saveInformation();
    }

    private static void saveInformation() {
        preferences.edit().putString("info", info.toString()).apply();
    }

    private static void put(String key, Object value) {
        try {
            info.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        saveInformation();
    }

    public static JSONObject getInfoJSONObject() {
        return info;
    }

    /**
     * 1: signed in, WeChat or phone not bound yet; 2: no identity chosen yet; 3: ready. 0 before
     * any sign-in.
     */
    public static int getStatus() {
        return info.optInt("status");
    }

    public static long getId() {
        return info.optLong("id");
    }

    // A JSON null reads as the text "null", which the screens check for.
    public static String getName() {
        return info.optString("name");
    }

    public static void setName(String name) {
        put("name", name);
    }

    public static String getPhone() {
        return info.optString("phone");
    }

    public static String getEmail() {
        return info.optString("email");
    }

    public static void setEmail(String email) {
        put("email", email);
    }

    public static String getIntroduction() {
        return info.optString("introduction");
    }

    public static void setIntroduction(String introduction) {
        put("introduction", introduction);
    }

    public static String getAvatar() {
        return info.optString("avatar");
    }

    public static int getStage() {
        return info.optInt("stage");
    }

    public static void setStage(int stage) {
        put("stage", stage);
    }

    public static void setFields(List<Integer> fields) {
        put("fields", new JSONArray(fields));
    }

    public static void setColleges(List<String> colleges) {
        put("colleges", new JSONArray(colleges));
    }

    public static boolean getBindWechat() {
        return info.optBoolean("bindWechat");
    }

    // 缓存与题库

    public static String getRecommend() {
        return recommend;
    }

    public static void setRecommend(String recommend) {
        GlobalApplication.recommend = recommend;
    }

    public static long getDefaultPaperId() {
        return defaultPaperId;
    }

    public static void setDefaultPaperId(long paperId) {
        defaultPaperId = paperId;
        preferences.edit().putLong("defaultPaperId", paperId).apply();
    }

    public static WxButton getPress() {
        return press;
    }

    public static void setPress(WxButton press) {
        GlobalApplication.press = press;
    }

    // 服务端返回

    /**
     * The "data" object of a {success, message, data} reply, or an empty object when there is
     * none.
     */
    public static JSONObject getData(String responseString) {
        try {
            JSONObject data = new JSONObject(responseString).optJSONObject("data");
            if (data != null) return data;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new JSONObject();
    }

    /**
     * The "list" array of a paged data object, or an empty array.
     */
    public static JSONArray getList(JSONObject data) {
        JSONArray list = data.optJSONArray("list");
        return list == null ? new JSONArray() : list;
    }

    // 文件

    public static File getAvatarStorage() {
        return new File(context.getFilesDir(), "avatar.png");
    }

    public static File getCacheStorage() {
        return context.getCacheDir();
    }

    public static File getResumeStorage(long resumeId) {
        File directory = new File(context.getFilesDir(), "resume");
        directory.mkdirs();
        return new File(directory, resumeId + ".pdf");
    }

    public static void setResumeHash(long resumeId, String hash) {
        preferences.edit().putString("resumeHash" + resumeId, hash).apply();
    }

    /**
     * True when the stored PDF of this resume is there and has the server's hash.
     */
    public static boolean verifyResumeHash(long resumeId, String hash) {
        return hash.equals(preferences.getString("resumeHash" + resumeId, null)) && getResumeStorage(resumeId).exists();
    }

    public static String getCacheSize() {
        double size = sizeOf(getCacheStorage());
        if (size < 1024) return String.format(Locale.getDefault(), "%.0fB", size);
        if (size < 1024 * 1024) return String.format(Locale.getDefault(), "%.1fKB", size / 1024);
        return String.format(Locale.getDefault(), "%.1fMB", size / 1024 / 1024);
    }

    private static long sizeOf(File file) {
        File[] children = file.listFiles();
        if (children == null) return file.length();
        long size = 0;
        for (File child : children) size += sizeOf(child);
        return size;
    }

    public static void clearAllCache(Context context) {
        ImageLoader.getInstance().clearMemoryCache();
        File[] children = context.getCacheDir().listFiles();
        if (children != null) for (File child : children) delete(child);
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) for (File child : children) delete(child);
        file.delete();
    }

    // 图片

    private static final DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.icon_head)
            .showImageOnFail(R.drawable.icon_head)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    public static void loadImage(String url, ImageView imageView) {
        ImageLoader.getInstance().displayImage(url, imageView, imageOptions);
    }

    /**
     * Shows the user's avatar from its local copy, downloading and keeping it first when there is
     * none. The copy keeps its address when the avatar changes, so the loader's caches drop it
     * first.
     */
    public static void displayAvatar(ImageView imageView) {
        File avatar = getAvatarStorage();
        if (avatar.exists()) {
            String uri = "file://" + avatar.getAbsolutePath();
            MemoryCacheUtils.removeFromCache(uri, ImageLoader.getInstance().getMemoryCache());
            DiskCacheUtils.removeFromCache(uri, ImageLoader.getInstance().getDiskCache());
            ImageLoader.getInstance().displayImage(uri, imageView, imageOptions);
        } else if (getAvatar().isEmpty() || getAvatar().equals("null")) {
            imageView.setImageResource(R.drawable.icon_head);
        } else {
            UserRequest.downloadAvatar(getAvatar(), imageView);
        }
    }

    // 客服

    /**
     * Opens the customer-service conversation; source tells the service where the user came
     * from, title heads the conversation.
     */
    public static void getCustomerService(String source, String title) {
        Unicorn.openServiceActivity(context, title, source);
    }
}
