package net.daltevel.jsontools.ques;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One question: its text, image strings, answer items and counters.
 */
public class JsonQuestionTool {

    private long id;
    private String introduction;
    private ArrayList<String> images = new ArrayList<>();
    private ArrayList<String> items = new ArrayList<>();
    private String analysis;
    private int postNum;
    private boolean collect;
    private int style;
    private int answer;

    public int getAnswer() {
        return answer;
    }

    public JsonQuestionTool(JSONObject object) {
        try {
            id = object.getLong("id");
            introduction = object.getString("introduction");
            JSONArray images0 = object.getJSONArray("images");
            int num = images0.length();
            images.clear();
            for (int i = 0; i < num; i++) {
                String temp = images0.getString(i);
                String substring_1, substring_2;
                // Strings shorter than four characters get a "null" marker here, so the check
                // below drops them.
                if (temp.length() >= 4) {
                    substring_1 = temp.substring(temp.length() - 4, temp.length());
                    substring_2 = temp.substring(temp.length() - 1, temp.length());
                } else {
                    substring_1 = "null";
                    substring_2 = "null";
                }

                // An image is kept only if it has at least four characters, does not end in the
                // text "null", and does not end in "/". For example, "a.png" is kept, while "abc"
                // and "img/" are dropped.
                if (temp != null && !temp.equals("null") && temp.length() != 0 && !substring_1.equals("null") && !substring_2.equals("/")) {

                    images.add(temp);
                }
            }
            JSONArray items0 = object.getJSONArray("items");
            int num1 = items0.length();
            for (int i = 0; i < num1; i++) {
                String temp = items0.getString(i);
                // Items that are empty or equal to the text "null" are skipped. Item positions can
                // therefore differ from the server array.
                if (temp != null && !temp.equals("null") && temp.length() != 0) {
                    items.add(temp);
                }
            }
            // These fields are read after both lists, so a failure in either list leaves them at 0
            // or false.
            postNum = object.getInt("postNum");
            collect = object.getBoolean("collect");
            style = object.getInt("style");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public long getId() {
        return id;
    }

    public boolean isCollect() {
        return collect;
    }

    public ArrayList<String> getImages() {
        return images;
    }

    public String getIntroduction() {
        return introduction;
    }

    public ArrayList<String> getItems() {
        return items;
    }

    public int getPostNum() {
        return postNum;
    }

    public void setCollect(boolean collect) {
        this.collect = collect;
    }

    public int getStyle() {
        return style;
    }
}
