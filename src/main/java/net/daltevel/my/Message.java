/*
 * Holds one received message and converts it between a server JSON record, an Android Parcel and
 * the getters the screens read. The JSON constructor builds it from the server's record. The
 * Parcel pair carries it between activities field by field in one fixed order. The no-argument
 * constructor fills every field with fixed sample text and the current time. Fields are
 * package-private, so code in this package can reach them without the getters.
 */
package net.daltevel.my;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Message implements Parcelable {

    /**
     * Values for alertType. The no-argument constructor uses RESUME_REPLY, while the JSON
     * constructor keeps whatever integer the server sends without checking it against these.
     */
    public static final int PLAIN_TEXT = 1;
    public static final int COMMENT_REPLY = 2;
    public static final int RESUME_REPLY = 3;
    public static final int REVIEW_COMPLETE = 4; //审核完成

    /**
     * read stays false unless JSON or a Parcel sets it, and id is what the detail screen sends to
     * the server to fetch a fresh copy.
     */
    long id;
    long userId;
    String sender;
    String simple;
    String title;
    String content;
    Date ctime;
    int alertType;
    String url;
    boolean read;

    public Message() {
        super();
        sender = "网易HR";
        simple = "你好，我们收到了你的简历";
        title = "HR回复：产品经理";
        content = "橙子同学：" +
                "      你好，这里是邮件正文，这里是邮件正文，这里是邮件正文，" +
                "这里是邮件正文，这里是邮件正文，这里是邮件正文，这里是邮件正文，" +
                "这里是邮件正文，这里是邮件正文……\n" +
                "      是邮件正文，这里是邮件正文，这里是邮件正文，这里是邮件正文，" +
                "这里是邮件正文，这里是邮件正文……";
        ctime = new Date();
        alertType = RESUME_REPLY;
        url = "hr@recruit.example";
    }

    /**
     * Fields are read in this order, and the first missing or mistyped key throws, so a half-read
     * message with a null ctime is never kept.
     */
    public Message(JSONObject jsonObject) throws JSONException {
        super();
        // The pattern ends in a zone field but the server's ctime has none, so +0000 is appended
        // below and every time is read as UTC. A value ending 09:15 becomes 09:15+0000 and shows
        // as 17:15 on a device set to UTC+8.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mmz", Locale.CHINA);
        try {
            id = jsonObject.getLong("id");
            userId = jsonObject.getLong("userId");
            sender = jsonObject.getString("sender");
            simple = jsonObject.getString("simple");
            title = jsonObject.getString("title");
            content = jsonObject.getString("content");
            alertType = jsonObject.getInt("alertType");
            url = jsonObject.getString("url");
            read = jsonObject.getBoolean("read");
            ctime = format.parse(jsonObject.getString("ctime") + "+0000");
        } catch (ParseException e) {
            // A ParseException is rethrown as JSONException, so callers catch a single type for a
            // bad record, as the list screen does per entry.
            throw new JSONException(e.getMessage());
        }
    }

    /**
     * Uses the same keys the JSON constructor reads. A failing put is printed, and the partly
     * filled object is still returned.
     */
    public JSONObject getMessageJSONObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", id);
            jsonObject.put("userId", userId);
            jsonObject.put("sender", sender);
            jsonObject.put("simple", simple);
            jsonObject.put("title", title);
            jsonObject.put("content", content);
            jsonObject.put("alertType", alertType);
            jsonObject.put("url", url);
            jsonObject.put("read", read);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public long getId() {
        return id;
    }

    public long getUserId() {
        return userId;
    }

    public String getSender() {
        return sender;
    }

    public String getSimple() {
        return simple;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public int getAlertType() {
        return alertType;
    }

    public String getUrl() {
        return url;
    }

    public boolean isRead() {
        return read;
    }

    public Date getCtime() {
        return ctime;
    }


    /**
     * Reads in exactly the order writeToParcel writes, so changing one side without the other
     * shifts every later read. read comes back from a 0 or 1 byte, and ctime from epoch
     * milliseconds.
     */
    protected Message(Parcel in) {
        id = in.readLong();
        userId = in.readLong();
        sender = in.readString();
        simple = in.readString();
        title = in.readString();
        content = in.readString();
        alertType = in.readInt();
        url = in.readString();
        read = in.readByte() != 0;
        ctime = new Date(in.readLong());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(userId);
        dest.writeString(sender);
        dest.writeString(simple);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeInt(alertType);
        dest.writeString(url);
        dest.writeByte((byte) (read ? 1 : 0));
        // Needs a non-null ctime; every constructor here sets one, since parse either returns a
        // Date or throws.
        dest.writeLong(ctime.getTime());
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    /**
     * Android finds this field by name to rebuild a Message from a Parcel, as getParcelableExtra
     * does in both message screens.
     */
    public static final Creator<Message> CREATOR = new Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel in) {
            return new Message(in);
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };
}
