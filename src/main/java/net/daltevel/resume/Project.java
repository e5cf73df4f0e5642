package net.daltevel.resume;

import org.json.JSONObject;

/**
 * One row of a resume's 社团活动或项目经历, read from and written back to the server under the same keys.
 */
public class Project {
    String name;
    String city;
    String job;
    String startTime;
    String endTime;
    String content;

    public Project() {
    }

    public Project(JSONObject jsonObject) {
        try {
            name = jsonObject.getString("name");
            city = jsonObject.getString("city");
            job = jsonObject.getString("job");
            startTime = jsonObject.getString("startTime");
            endTime = jsonObject.getString("endTime");
            content = jsonObject.getString("content");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public JSONObject getProjectJSONObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("name", name);
            jsonObject.put("city", city);
            jsonObject.put("job", job);
            jsonObject.put("startTime", startTime);
            jsonObject.put("endTime", endTime);
            jsonObject.put("content", content);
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

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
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
