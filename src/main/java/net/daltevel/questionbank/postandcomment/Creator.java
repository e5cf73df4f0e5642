package net.daltevel.questionbank.postandcomment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The author of a post or comment, as the server's "creator" object gives it.
 */
public class Creator {
    public long userId;
    public String name;
    public String avatar;

    public Creator(JSONObject jsonObject) throws JSONException {
        userId = jsonObject.getLong("userId");
        name = jsonObject.getString("name");
        avatar = jsonObject.getString("avatar");
    }
}
