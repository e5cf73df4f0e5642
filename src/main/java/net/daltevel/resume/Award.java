package net.daltevel.resume;

import org.json.JSONObject;

/**
 * One row of a resume's 获奖情况, read from and written back to the server under the same keys.
 */
public class Award {
    String name;
    String time;

    public Award() {
    }

    public Award(JSONObject jsonObject) {
        try {
            name = jsonObject.getString("name");
            time = jsonObject.getString("time");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public JSONObject getAwardJSONObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("name", name);
            jsonObject.put("time", time);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
