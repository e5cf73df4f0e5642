/*
 * Models one question parsed from JSON: its text, its image addresses, its option items, a post
 * count, a collected flag and a style value. Images and items are filtered while being copied, so
 * the lists may be shorter than the JSON arrays. A missing key stops parsing and prints the stack
 * trace, so the fields after it keep their defaults. setCollect lets the collected flag change
 * after parsing.
 */
package net.daltevel.jsontools.ques;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonQuestionTool {

    private long id;
    private String introduction;
    /**
     * Both lists start empty and are returned by their getters as the same objects, not as copies.
     */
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
            JSONArray imageArray = object.getJSONArray("images");
            int imageCount = imageArray.length();
            images.clear();
            for (int i = 0; i < imageCount; i++) {
                String image = imageArray.getString(i);
                String lastFour, lastChar;
                // Strings shorter than four characters get the "null" marker for both endings, so
                // the check below drops them. For example, "a.p" is dropped.
                if (image.length() >= 4) {
                    lastFour = image.substring(image.length() - 4, image.length());
                    lastChar = image.substring(image.length() - 1, image.length());
                } else {
                    lastFour = "null";
                    lastChar = "null";
                }

                if (image != null && !image.equals("null") && image.length() != 0 && !lastFour.equals("null") && !lastChar.equals("/")) {

                    images.add(image);
                }
            }
            JSONArray itemArray = object.getJSONArray("items");
            int itemCount = itemArray.length();
            for (int i = 0; i < itemCount; i++) {
                String item = itemArray.getString(i);
                // Items are kept unless they are empty or the literal text "null", and their order
                // is preserved.
                if (item != null && !item.equals("null") && item.length() != 0) {
                    items.add(item);
                }
            }
            // Read after both arrays, so a missing "postNum" still leaves images and items filled
            // while postNum, collect and style keep their defaults.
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
