/*
 * Builds an exam paper model from JSON, given as a parsed object or as a string. Each entry of
 * "partDepositories" is converted back to text and parsed again by JsonPartDepositoryTool. Parsing
 * stops at the first missing or mistyped key and prints the stack trace, so the fields after it
 * keep their defaults. In that case the part list stays empty, because the list is read last.
 */
package net.daltevel.jsontools.ques;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonPaperTool {
    private long id;
    private long creatorId;
    private String name;
    private String ctime;
    private double price;
    private int stage;
    private boolean free;
    private int type;

    public int getStage() {
        return stage;
    }

    private int questionNum;

    public int getQuestionNum() {
        return questionNum;
    }

    /**
     * Starts as an empty list, so getPartDepositories is non-null unless setPartDepositories is
     * given null. The getter returns this same list, not a copy.
     */
    private ArrayList<JsonPartDepositoryTool> partDepositories = new ArrayList<>();
    /**
     * No constructor assigns pay or collected, so they stay false unless code in this package sets
     * them.
     */
    boolean pay;
    boolean collected;
    private int status;

    public int getStatus() {
        return status;
    }

    /**
     * Parses the same keys in the same order as the String constructor below, so a change to the
     * JSON format has to be made in both.
     */
    public JsonPaperTool(JSONObject object) {
        try {
            id = object.getLong("id");
            creatorId = object.getLong("creatorId");
            name = object.getString("name");
            ctime = object.getString("ctime");
            price = object.getDouble("price");
            free = object.getBoolean("free");
            stage = object.getInt("stage");
            type = object.getInt("type");
            status = object.getInt("status");
            questionNum = object.getInt("questionNum");
            // Throws if "partDepositories" is missing, and any part already added stays in the
            // list.
            JSONArray part = object.getJSONArray("partDepositories");
            int partCount = part.length();
            Log.e("length", partCount + "");
            for (int i = 0; i < partCount; i++) {
                Log.e("part.getJSONObject", part.getJSONObject(i).toString());
                // Each part object is converted to text only because JsonPartDepositoryTool takes
                // a String; a part that fails inside it is still added, with zeroed fields.
                partDepositories.add(new JsonPartDepositoryTool(part.getJSONObject(i).toString()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public JsonPaperTool(String response) {
        try {
            // If the string is not a JSON object, the exception is caught below and every field
            // keeps its default, including the empty part list.
            JSONObject object = new JSONObject(response);
            id = object.getLong("id");
            creatorId = object.getLong("creatorId");
            name = object.getString("name");
            ctime = object.getString("ctime");
            price = object.getDouble("price");
            free = object.getBoolean("free");
            stage = object.getInt("stage");
            type = object.getInt("type");
            status = object.getInt("status");
            questionNum = object.getInt("questionNum");
            JSONArray part = object.getJSONArray("partDepositories");
            int partCount = part.length();
            Log.e("length", partCount + "");
            for (int i = 0; i < partCount; i++) {
                Log.e("part.getJSONObject", part.getJSONObject(i).toString());
                partDepositories.add(new JsonPartDepositoryTool(part.getJSONObject(i).toString()));
            }


        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    public int getType() {
        return type;
    }

    public boolean isCollected() {
        return collected;
    }

    public boolean isPay() {
        return pay;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCtime() {
        return ctime;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }

    public ArrayList<JsonPartDepositoryTool> getPartDepositories() {
        return partDepositories;
    }

    public void setPartDepositories(ArrayList<JsonPartDepositoryTool> partDepositories) {
        this.partDepositories = partDepositories;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public long getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(long creatorId) {
        this.creatorId = creatorId;
    }

    public boolean isFree() {
        return free;
    }

    public void setFree(boolean free) {
        this.free = free;
    }
}
