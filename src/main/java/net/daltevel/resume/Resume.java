/*
 * Holds one resume and converts it to and from org.json objects. The JSONObject constructor reads
 * each scalar key and nested list, turns a JSON null or empty text into 0 or an empty list, and
 * builds an EducationalExperience, WorkExperience, Project or Award from each array entry.
 * getResumeJSONObject writes most of the same keys back, including "professional" for certificates
 * and the parallel otherKeys/otherValues arrays. The remaining members are getters and setters
 * over the shared fields, plus getPositionTypeName, which maps positionType to one of three
 * labels.
 */
package net.daltevel.resume;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Resume {
    String type;
    /**
     * Indexed by positionType, so getPositionTypeName only works while positionType is 0, 1 or 2.
     */
    public final String[] positionTypeName = {"不限","实习","全职"};
    String name; // 姓名
    long id;  // 简历id
    long userId; // 用户id
    String resumeName; // 简历名称
    String phone; // 手机
    String mail; // 邮箱
    String address; // 地址 省+市
    String positionName; // 职业名称
    int stage; //阶段
    String salary; //预期薪资
    int positionType; //预期工作
    List<EducationalExperience> educationalExperiences; // 教育背景
    List<WorkExperience> workExperiences;  // 工作经历
    List<Project> projects;  // 专业经历
    List<Award> awards;  // 获奖经历
    /**
     * Paired by index with otherInputs: entry i here names the value at entry i there, and both
     * the constructor and getResumeJSONObject walk the two lists together.
     */
    List<String> otherNames; // 用户自己设置的属性名称
    List<String> otherInputs; // 用户自己设置的属性值
    String languages; // 语言能力
    String interests; // 兴趣爱好
    String computer; // 计算机能力
    String certificates; // 专业证书
    String other; // 其他
    int template;
    String picture;
    Date ctime;
    Date utime;
    boolean onlyPdf;

    /**
     * Indexes the label array directly, so positionType 2 gives the third label, while a value
     * below 0 or above 2 throws ArrayIndexOutOfBoundsException.
     */
    public String getPositionTypeName() {
        return positionTypeName[positionType];
    }

    /**
     * Sets only name. The type, list and time fields stay null until their setters run, and
     * getResumeJSONObject iterates every list field.
     */
    public Resume() {
        name = "橙子-浙江大学-金融学-简历";
    }

    /**
     * Like the no-argument constructor, this leaves every other field at its default until a
     * setter fills it.
     */
    public Resume(String name) {
        this.name = name;
    }

    /**
     * Every key below is read with a getter that throws when the key is missing. The catch below
     * turns that, or any other bad value, into a JSONException, so a caller never gets a resume
     * that is only half filled.
     */
    public Resume(JSONObject resume) throws JSONException {
        // The trailing z parses a zone. Each stored time has "+0000" appended before parsing, so
        // text of the form yyyy-MM-dd HH:mm is read as UTC.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mmz", Locale.CHINA);
        try {

            this.id = resume.getLong("id");
            this.userId = resume.getLong("userId");
            this.name = resume.getString("name");
            this.resumeName = resume.getString("resumeName");

            this.phone = resume.getString("phone");
            this.mail = resume.getString("mail");
            this.address = resume.getString("address");
            this.positionName = resume.getString("positionName");
            // Stage is read as a string first, so a JSON null, which reads back as the text
            // "null", or an empty string falls back to 0 instead of making getInt throw. The same
            // guard protects positionType and template.
            if(!resume.getString("stage").equals("null") && !resume.getString("stage").equals(""))
                this.stage = resume.getInt("stage");
            else
                this.stage = 0;
            this.salary = resume.getString("salary");
            if(!resume.getString("positionType").equals("null") && !resume.getString("positionType").equals(""))
                this.positionType = resume.getInt("positionType");
            else this.positionType = 0;

            JSONArray educationalExperiencesJSONArray;
            // Each nested array uses the same guard. Null or empty text gives an empty JSONArray,
            // so the matching loop below adds nothing.
            if(!resume.getString("educationalExperiences").equals("null") && !resume.getString("educationalExperiences").equals(""))
                educationalExperiencesJSONArray = resume.getJSONArray("educationalExperiences");
            else
                educationalExperiencesJSONArray = new JSONArray();

            JSONArray workExperiencesJSONArray;
            if(!resume.getString("workExperiences").equals("null") && !resume.getString("workExperiences").equals(""))
                workExperiencesJSONArray = resume.getJSONArray("workExperiences");
            else
                workExperiencesJSONArray = new JSONArray();

            JSONArray projectsJSONArray;
            if(!resume.getString("projects").equals("null") && !resume.getString("projects").equals(""))
                projectsJSONArray = resume.getJSONArray("projects");
            else
                projectsJSONArray = new JSONArray();

            JSONArray awardsJSONArray;
            if(!resume.getString("awards").equals("null") && !resume.getString("awards").equals(""))
                awardsJSONArray = resume.getJSONArray("awards");
            else
                awardsJSONArray = new JSONArray();

            JSONArray otherKeysJSONArray;
            if(!resume.getString("otherKeys").equals("null") && !resume.getString("otherKeys").equals(""))
                otherKeysJSONArray = resume.getJSONArray("otherKeys");
            else
                otherKeysJSONArray = new JSONArray();

            JSONArray otherValuesJSONArray;
            if(!resume.getString("otherValues").equals("null") && !resume.getString("otherValues").equals(""))
                otherValuesJSONArray = resume.getJSONArray("otherValues");
            else
                otherValuesJSONArray = new JSONArray();

            // The lists are created even when the JSON arrays are empty, so a resume built by this
            // constructor never has a null list.
            this.educationalExperiences = new ArrayList<>();
            this.workExperiences = new ArrayList<>();
            this.projects = new ArrayList<>();
            this.awards = new ArrayList<>();
            this.otherNames = new ArrayList<>();
            this.otherInputs = new ArrayList<>();

            // Each entry must be a JSON object that its own constructor parses. Any failure there
            // aborts the whole resume through the catch at the end.
            for (int i = 0; i < educationalExperiencesJSONArray.length(); i++) {
                this.educationalExperiences.add(new EducationalExperience(educationalExperiencesJSONArray.getJSONObject(i)));
            }
            for (int i = 0; i < workExperiencesJSONArray.length(); i++) {
                this.workExperiences.add(new WorkExperience(workExperiencesJSONArray.getJSONObject(i)));
            }
            for (int i = 0; i < projectsJSONArray.length(); i++) {
                this.projects.add(new Project(projectsJSONArray.getJSONObject(i)));
            }
            for (int i = 0; i < awardsJSONArray.length(); i++) {
                this.awards.add(new Award(awardsJSONArray.getJSONObject(i)));
            }
            // otherKeys and otherValues are parallel lists paired by index. If otherValues is
            // shorter, getString throws and the whole parse fails.
            for (int i = 0; i < otherKeysJSONArray.length(); i++) {
                this.otherNames.add(otherKeysJSONArray.getString(i));
                this.otherInputs.add(otherValuesJSONArray.getString(i));
            }
            this.languages = resume.getString("languages");
            this.interests = resume.getString("interests");
            this.computer = resume.getString("computer");
            // The JSON key "professional" feeds certificates, and getResumeJSONObject writes it
            // back under that same key.
            this.certificates = resume.getString("professional");
            this.other = resume.getString("other");
            if(!resume.getString("template").equals("null") && !resume.getString("template").equals(""))
                this.template = resume.getInt("template");
            else
                this.template = 0;
            this.picture = resume.getString("picture");

            // "null" and "" leave the time unset. A differently formatted time makes parse throw.
            if (!resume.getString("ctime").equals("null") && !resume.getString("ctime").equals("")) this.ctime = simpleDateFormat.parse(resume.getString("ctime") + "+0000");
            if (!resume.getString("utime").equals("null") && !resume.getString("utime").equals("")) this.utime = simpleDateFormat.parse(resume.getString("utime") + "+0000");

            // onlyPdf must be present and readable as a boolean. It is read here but
            // getResumeJSONObject does not write it.
            this.onlyPdf = resume.getBoolean("onlyPdf");

        } catch (Exception e) {
            // Wrapping keeps JSONException as the only exception the constructor declares. The
            // message carries the cause's toString, but the cause's own stack trace is not
            // attached.
            throw new JSONException(e.toString());
        }
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * No range check is made here; getPositionTypeName later depends on the value being 0 to 2.
     */
    public void setPositionType(int positionType) {
        this.positionType = positionType;
    }

    public int getPositionType() {
        return positionType;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    /**
     * Builds a new JSONObject from the fields. It adds type, which the JSON constructor does not
     * read, and leaves out picture, ctime, utime and onlyPdf. A null list field, or otherInputs
     * shorter than otherNames, throws inside the try. The stack trace is then printed, and the
     * caller gets only the keys put before that point.
     */
    public JSONObject getResumeJSONObject() {
        JSONObject jsonObject = new JSONObject();

        JSONArray educationalExperiencesJSONArray = new JSONArray();
        JSONArray workExperiencesJSONArray = new JSONArray();
        JSONArray projectsJSONArray = new JSONArray();
        JSONArray awardsJSONArray = new JSONArray();
        JSONArray otherKeysJSONArray = new JSONArray();
        JSONArray otherValuesJSONArray = new JSONArray();
        try {
            jsonObject.put("id", this.id);
            jsonObject.put("userId", this.userId);
            jsonObject.put("resumeName", this.resumeName);
            jsonObject.put("name", this.name);
            jsonObject.put("phone", this.phone);
            jsonObject.put("mail", this.mail);
            jsonObject.put("address", this.address);
            jsonObject.put("positionName", this.positionName);
            jsonObject.put("type", this.type);
            jsonObject.put("stage", this.stage);
            jsonObject.put("salary", this.salary);
            jsonObject.put("positionType", this.positionType);
            // Each child supplies its own JSON form, and list order is kept in the array.
            for (int i = 0; i < this.educationalExperiences.size(); i++) {
                educationalExperiencesJSONArray.put(this.educationalExperiences.get(i).getEducationalExperienceJSONObject());
            }
            jsonObject.put("educationalExperiences", educationalExperiencesJSONArray);
            for (int i = 0; i < this.workExperiences.size(); i++) {
                workExperiencesJSONArray.put(this.workExperiences.get(i).getWorkExperienceJSONObject());
            }
            jsonObject.put("workExperiences", workExperiencesJSONArray);
            for (int i = 0; i < this.projects.size(); i++) {
                projectsJSONArray.put(this.projects.get(i).getProjectJSONObject());
            }
            jsonObject.put("projects", projectsJSONArray);
            for (int i = 0; i < this.awards.size(); i++) {
                awardsJSONArray.put(this.awards.get(i).getAwardJSONObject());
            }
            jsonObject.put("awards", awardsJSONArray);
            // otherNames sets the count, so extra otherInputs entries are not written.
            for (int i = 0; i < this.otherNames.size(); i++) {
                otherKeysJSONArray.put(this.otherNames.get(i));
                otherValuesJSONArray.put(this.otherInputs.get(i));
            }
            jsonObject.put("otherKeys", otherKeysJSONArray);
            jsonObject.put("otherValues", otherValuesJSONArray);
            jsonObject.put("languages", this.languages);
            jsonObject.put("interests", this.interests);
            jsonObject.put("computer", this.computer);
            jsonObject.put("professional", this.certificates);
            jsonObject.put("other", this.other);
            jsonObject.put("template", this.template);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public boolean isOnlyPdf() {
        return onlyPdf;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setResumeName(String resumeName) {
        this.resumeName = resumeName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setPositionName(String positionName) {
        this.positionName = positionName;
    }

    public void setStage(int stage) {
        this.stage = stage;
    }

    public void setSalary(String salary) {
        this.salary = salary;
    }

    public void setWorkExperiences(List<WorkExperience> workExperiences) {
        this.workExperiences = workExperiences;
    }

    public void setEducationalExperiences(List<EducationalExperience> educationalExperiences) {
        this.educationalExperiences = educationalExperiences;
    }

    public void setProjects(List<Project> projects) {
        this.projects = projects;
    }

    public List<String> getOtherNames() {
        return otherNames;
    }

    public void setOtherNames(List<String> otherNames) {
        this.otherNames = otherNames;
    }

    public List<String> getOtherInputs() {
        return otherInputs;
    }

    public void setOtherInputs(List<String> otherInputs) {
        this.otherInputs = otherInputs;
    }

    public void setAwards(List<Award> awards) {
        this.awards = awards;
    }

    public void setLanguages(String languages) {
        this.languages = languages;
    }

    public void setInterests(String interests) {
        this.interests = interests;
    }

    public void setComputer(String computer) {
        this.computer = computer;
    }

    public void setCertificates(String certificates) {
        this.certificates = certificates;
    }

    public void setOther(String other) {
        this.other = other;
    }

    public void setTemplate(int template) {
        this.template = template;
    }

    public long getId() {
        return id;
    }

    public long getUserId() {
        return userId;
    }

    public String getResumeName() {
        return resumeName;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getMail() {
        return mail;
    }

    public String getAddress() {
        return address;
    }

    public String getPositionName() {
        return positionName;
    }

    public int getStage() {
        return stage;
    }

    public String getSalary() {
        return salary;
    }

    public List<WorkExperience> getWorkExperiences() {
        return workExperiences;
    }

    public List<EducationalExperience> getEducationalExperiences() {
        return educationalExperiences;
    }

    public List<Project> getProjects() {
        return projects;
    }

    public List<Award> getAwards() {
        return awards;
    }

    public String getLanguages() {
        return languages;
    }

    public String getInterests() {
        return interests;
    }

    public String getComputer() {
        return computer;
    }

    public String getCertificates() {
        return certificates;
    }

    public String getOther() {
        return other;
    }

    public Date getCtime() {
        return ctime;
    }

    public Date getUtime() {
        return utime;
    }

    public int getTemplate() {
        return template;
    }
}
