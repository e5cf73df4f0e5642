/*
 * Holds one comment on a post. It is filled either from a server JSON object or through its
 * setters. The JSON constructor reads the keys in a fixed order and marks the item as a COMMENT,
 * which lets list code tell it apart from a post. The reply target is never read from JSON and is
 * set only through setUserReply.
 */
package net.daltevel.questionbank.postandcomment;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentItem {
    private long id;
    private Creator creator;
    private long postId;
    private String content;
    private String ctime;
    private Creator userReply;
    private boolean good;
    boolean own;
    /**
     * Only the JSON constructor sets this, always to COMMENT. No setter exists, so an item whose
     * parsing failed keeps it null.
     */
    PostType type;

    public boolean isOwn(){
        return own;
    }

    public PostType getType() {
        return type;
    }

    public String getCtime() {
        return ctime;
    }

    public String getContent() {
        return content;
    }

    public Creator getCreator() {
        return creator;
    }

    public long getId() {
        return id;
    }

    public Creator getUserReply() {
        return userReply;
    }

    public long getPostId() {
        return postId;
    }

    /**
     * If any key is missing or has the wrong type, the exception is printed and every later field
     * keeps its default. For example, a missing "good" leaves own false and type null. The creator
     * object is built before "good" is read, so a bad "creator" also leaves good, own and type
     * unset.
     */
    public CommentItem(JSONObject jsonObject){
        try {
            id = jsonObject.getLong("id");
            // Read as an int and widened into the long field.
            postId = jsonObject.getInt("postId");
            ctime = jsonObject.getString("ctime");
            content = jsonObject.getString("content");
            creator = new Creator(jsonObject.getJSONObject("creator"));
            good = jsonObject.getBoolean("good");
            own = jsonObject.getBoolean("own");
            type = PostType.COMMENT;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreator(Creator creator) {
        this.creator = creator;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setPostId(long postId) {
        this.postId = postId;
    }

    public void setGood(boolean good) {
        this.good = good;
    }

    public boolean isGood() {
        return good;
    }

    public void setUserReply(Creator userReply) {
        this.userReply = userReply;
    }
}
