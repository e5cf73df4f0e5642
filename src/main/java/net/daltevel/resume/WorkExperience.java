package net.daltevel.resume;

import org.json.JSONObject;

/**
 * One row of a resume's 实习或工作经历, read from and written back to the server under the same keys.
 */
public class WorkExperience {
    String companyName;
    String city;
    String position;
    String department;
    String startTime;
    String endTime;
    String content;

    public WorkExperience() {
    }

    public WorkExperience(JSONObject jsonObject) {
        try {
            companyName = jsonObject.getString("companyName");
            city = jsonObject.getString("city");
            position = jsonObject.getString("position");
            department = jsonObject.getString("department");
            startTime = jsonObject.getString("startTime");
            endTime = jsonObject.getString("endTime");
            content = jsonObject.getString("content");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public JSONObject getWorkExperienceJSONObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("companyName", companyName);
            jsonObject.put("city", city);
            jsonObject.put("position", position);
            jsonObject.put("department", department);
            jsonObject.put("startTime", startTime);
            jsonObject.put("endTime", endTime);
            jsonObject.put("content", content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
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
