/*
 * Holds one post on a question, with its counters and its comments. A post is built either from
 * explicit values or from a server JSON object. Both ways mark the item as a POST and start it
 * with an empty comments list, which the caller fills or replaces with setComments.
 * PostItemAdapter reads this list directly when it lays out each post row followed by its comment
 * rows.
 */
package net.daltevel.questionbank.postandcomment;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PostItem {
    private long id;
    private long userId;
    private long questionId;
    private Creator creator;
    private String content;
    private String ctime;
    int commentNum;
    int goodNum;
    int top;
    /**
     * The list starts empty, but it stays null if JSON parsing fails before it is created. Callers
     * that flatten posts into rows read this list directly.
     */
    ArrayList<CommentItem> comments;
    PostType type;

    /**
     * The good and own flags are read from the server as they are. Only their getters expose them,
     * and nothing here recomputes them.
     */
    boolean good;
    boolean own;

    public boolean isGood(){
        return good;
    }
    public boolean isOwn(){
        return own;
    }
    public PostType getType() {
        return type;
    }

    public ArrayList<CommentItem> getComments() {
        return comments;
    }

    public void setComments(ArrayList<CommentItem> comments) {
        this.comments = comments;
    }

    /**
     * goodNum comes before commentNum in the parameters, while the fields are assigned in the
     * other order. Both are ints, so swapped arguments still compile.
     */
    public PostItem(long id, long userId, long questionId, Creator creator, String content, String ctime, boolean good, int goodNum, int commentNum, int top, boolean own){
        this.id = id;
        this.userId = userId;
        this.questionId = questionId;
        this.creator = creator;
        this.content = content;
        this.ctime = ctime;
        this.good = good;
        this.commentNum = commentNum;
        this.goodNum = goodNum;
        this.top = top;
        comments = new ArrayList<>();
        this.own = own;
        type = PostType.POST;
    }

    /**
     * Keys are read in order, and the first missing or mistyped key stops the parse. The exception
     * is printed, and every later field keeps its default. For example, a missing "top" leaves own
     * false and comments and type null.
     */
    public PostItem(JSONObject jsonObject){
        try {
            id = jsonObject.getLong("id");
            userId = jsonObject.getLong("userId");
            questionId = jsonObject.getLong("questionId");
            creator = new Creator(jsonObject.getJSONObject("creator"));
            content = jsonObject.getString("content");
            ctime = jsonObject.getString("ctime");
            good = jsonObject.getBoolean("good");
            commentNum = jsonObject.getInt("commentNum");
            goodNum = jsonObject.getInt("goodNum");
            top = jsonObject.getInt("top");
            own = jsonObject.getBoolean("own");
            comments = new ArrayList<>();
            type = PostType.POST;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setId(long id) {
        this.id = id;
    }

    public Creator getCreator() {
        return creator;
    }

    public long getUserId() {
        return userId;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public int getGoodNum() {
        return goodNum;
    }

    public int getTop() {
        return top;
    }

    public String getContent() {
        return content;
    }

    public String getCtime() {
        return ctime;
    }

    public long getId() {
        return id;
    }

    public long getQuestionId() {
        return questionId;
    }
}
