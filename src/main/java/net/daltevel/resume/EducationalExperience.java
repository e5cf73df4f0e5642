package net.daltevel.resume;

import org.json.JSONObject;

/**
 * One row of a resume's 教育经历, read from and written back to the server under the same keys.
 */
public class EducationalExperience {
    String college;
    String profession;
    String stage;
    String city;
    String startTime;
    String endTime;
    String content;

    public EducationalExperience() {
    }

    public EducationalExperience(JSONObject jsonObject) {
        try {
            college = jsonObject.getString("college");
            profession = jsonObject.getString("profession");
            stage = jsonObject.getString("stage");
            city = jsonObject.getString("city");
            startTime = jsonObject.getString("startTime");
            endTime = jsonObject.getString("endTime");
            content = jsonObject.getString("content");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public JSONObject getEducationalExperienceJSONObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("college", college);
            jsonObject.put("profession", profession);
            jsonObject.put("stage", stage);
            jsonObject.put("city", city);
            jsonObject.put("startTime", startTime);
            jsonObject.put("endTime", endTime);
            jsonObject.put("content", content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public String getCollege() {
        return college;
    }

    public void setCollege(String college) {
        this.college = college;
    }

    public String getProfession() {
        return profession;
    }

    public void setProfession(String profession) {
        this.profession = profession;
    }

    public String getStage() {
        return stage;
    }

    public void setStage(String stage) {
        this.stage = stage;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
