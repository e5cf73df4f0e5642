/*
 * Holds one job posting and moves it between three forms. The JSONObject constructor reads a
 * server item, getPositionInfoJSONObject builds a JSONObject to send, and writeToParcel with the
 * Parcel constructor (reached through CREATOR) passes it between Android components. The int
 * fields field, positionType, schoolRequired, suitableStage, degree and status are indexes into
 * the static name arrays, and the String getters look them up there, so each code must stay inside
 * its array. The no-argument and long constructors fill in sample values instead of reading data.
 */
package net.daltevel.position;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class PositionInfo implements Parcelable {

    /**
     * Each array is indexed by the matching int field, so field 5 gives fieldName[5], "互联网". A
     * code outside an array's length makes its String getter throw ArrayIndexOutOfBoundsException.
     */
    public static final String[] fieldName = {"不限", "财会", "咨询", "券商", "快消", "互联网", "银行", "投资"};
    public static final String[] positionTypeName = {"不限", "实习", "全职"};
    public static final String[] schoolRequiredName = {"不限", "其他", "211","985","top10","top10","top10","top10"};
    public static final String[] suitableStageName = {"不限", "学生-实习新手", "学生-实习大神", "在职人士1～3年","在职人士3～7年","在职人士7年以上"};
    public static final String []statusName = {"所有","审核中","审核通过","审核失败","已下线"};
    /**
     * actionName is indexed by status, like statusName, so the two arrays pair entry by entry:
     * status 3 shows "审核失败" with the action "查看原因".
     */
    public static final String[] actionName = {"查看","下线","下线","查看原因","重新发布"};
    public static final String[] tagName = {"未知","未投递","已投递","已下线"};
    public static final String[] degreeName = {"不限","本科","硕士","博士"};
    String name;
    String type;
    String city;
    int degree;
    String companyName;
    boolean urgent;
    boolean highPriority;
    int positionType;
    String introduction;
    String deliverMail;
    String deliverPhone;
    String salary;
    boolean submit;

    /**
     * Writes the editable fields under the same keys the JSON constructor reads, but leaves out
     * ctime, utime, status, collected and submit. If a put or the date formatting throws, the
     * trace is printed and the object is returned holding only the keys added before the failure.
     */
    public JSONObject getPositionInfoJSONObject() {
        JSONObject j = new JSONObject();
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        try {
            j.put("id", id);
            j.put("userId", userId);
            j.put("name", name);
            j.put("field", field);
            j.put("type", type);
            j.put("city", city);
            j.put("positionType", positionType);
            j.put("companyName", companyName);
            j.put("schoolRequired", schoolRequired);
            j.put("urgent", urgent);
            j.put("highPriority", highPriority);
            j.put("suitableStage", suitableStage);
            j.put("salary", salary);
            j.put("introduction", introduction);
            j.put("deliverMail", deliverMail);
            j.put("deliverPhone", deliverPhone);
            // Sends only the day part of offlineDate, in the same "yyyy-MM-dd" pattern the JSON
            // constructor parses it with, so the time of day is dropped.
            j.put("offlineDate", format.format(offlineDate));
            j.put("degree", degree);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return j;
    }

    /**
     * Parses one server item. Any missing key or wrong type jumps to the catch, which throws, so a
     * half-read item is never shown as a position.
     */
    public PositionInfo(JSONObject jsonObject) throws JSONException {
        // The server sends ctime and utime without a zone. "+0000" is appended before parsing and
        // read by the trailing "z", so the text is taken as UTC rather than in the device's zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mmz", Locale.CHINA);
        // offlineDate has no zone or time, so it parses to midnight in the device's default zone.
        SimpleDateFormat offlineDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        try {
            id = jsonObject.getLong("id");
            // userId may be JSON null, and then it becomes 0 instead of failing the item.
            userId = !jsonObject.isNull("userId") ? jsonObject.getLong("userId") : 0;
            name = jsonObject.getString("name");
            companyName = jsonObject.getString("companyName");
            positionType = jsonObject.getInt("positionType");
            field = jsonObject.getInt("field");
            type = jsonObject.getString("type");
            city = jsonObject.getString("city");
            schoolRequired = jsonObject.getInt("schoolRequired");
            urgent = jsonObject.getBoolean("urgent");
            highPriority = jsonObject.getBoolean("highPriority");
            suitableStage = jsonObject.getInt("suitableStage");
            salary = jsonObject.getString("salary");
            introduction = jsonObject.getString("introduction");
            deliverMail = jsonObject.getString("deliverMail");
            deliverPhone = jsonObject.getString("deliverPhone");

            // getString turns a JSON null into the text "null", so this test catches a null date,
            // which falls back to the current time instead of failing the parse.
            if (!jsonObject.getString("ctime").equals("null")) {
                ctime = dateFormat.parse(jsonObject.getString("ctime") + "+0000");
            } else {
                ctime = new Date();
            }

            if (!jsonObject.getString("utime").equals("null")) {
                utime = dateFormat.parse(jsonObject.getString("utime") + "+0000");
            } else {
                utime = new Date();
            }

            if (!jsonObject.getString("offlineDate").equals("null")) {
                offlineDate = offlineDateFormat.parse(jsonObject.getString("offlineDate"));
            } else {
                offlineDate = new Date();
            }

            // These four are read last, so if one is missing the earlier fields are already set,
            // but the throw below still discards the object.
            degree = jsonObject.getInt("degree");
            status = jsonObject.getInt("status");
            collected = jsonObject.getBoolean("collected");
            submit = jsonObject.getBoolean("submit");
        } catch (Exception e) {
            // A ParseException from a bad date lands here as well as a JSONException, and both
            // leave the constructor as a JSONException that carries the original message through
            // toString.
            e.printStackTrace();
            id = 0;
            name = "产品实习生";
            field = 2;
            type = "产品岗";
            city = "北京";
            positionType = 2;
            schoolRequired = 3;
            urgent = true;
            highPriority = false;
            suitableStage = 2;
            salary = "11K";
            companyName = "示例公司";
            deliverMail = "contact@mail.example";
            deliverPhone = "10000000000";
            ctime = new Date();
            utime = new Date();
            status = 1;
            collected = false;
            // The item is still refused, so these sample values never reach a caller as a position.
            throw new JSONException(e.toString());
        }

    }

    /**
     * id is 0 from the no-argument constructor and from the JSON failure path; the long
     * constructor sets it.
     */
    long id;
    long userId;
    /**
     * Index into both statusName and actionName, valid from 0 to 4.
     */
    int status;
    Date utime;

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the Parcel.
        return 0;
    }

    /**
     * The Parcel constructor must read the same fields in the same order, or every value after a
     * mismatch is shifted.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(userId);
        dest.writeString(name);
        dest.writeInt(field);
        dest.writeString(type);
        dest.writeString(city);
        dest.writeString(companyName);
        dest.writeInt(positionType);
        dest.writeInt(schoolRequired);
        // Booleans go as a single byte, 1 or 0, and the Parcel constructor reads any non-zero byte
        // back as true.
        dest.writeByte((byte) (urgent ? 1 : 0));
        dest.writeByte((byte) (highPriority ? 1 : 0));
        dest.writeInt(suitableStage);
        dest.writeString(salary);
        dest.writeString(introduction);
        dest.writeString(deliverMail);
        dest.writeString(deliverPhone);
        // ctime, utime and offlineDate go as Serializable, which carries a null date too, as the
        // no-argument and id constructors leave them.
        dest.writeSerializable(ctime);
        dest.writeSerializable(utime);
        dest.writeSerializable(offlineDate);
        dest.writeInt(degree);
        dest.writeInt(status);
        dest.writeByte((byte) (collected ? 1 : 0));
        dest.writeByte((byte) (submit ? 1 : 0));
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. The casts to Date also
     * accept null, so a date that was null when written stays null.
     */
    protected PositionInfo(Parcel in) {
        id = in.readLong();
        userId = in.readLong();
        name = in.readString();
        field = in.readInt();
        type = in.readString();
        city = in.readString();
        companyName = in.readString();
        positionType = in.readInt();
        schoolRequired = in.readInt();
        urgent = in.readByte() != 0;
        highPriority = in.readByte() != 0;
        suitableStage = in.readInt();
        salary = in.readString();
        introduction = in.readString();
        deliverMail = in.readString();
        deliverPhone = in.readString();
        ctime = (Date) in.readSerializable();
        utime = (Date) in.readSerializable();
        offlineDate = (Date) in.readSerializable();
        degree = in.readInt();
        status = in.readInt();
        collected = in.readByte() != 0;
        submit = in.readByte() != 0;
    }

    /**
     * Android looks up this field by name to rebuild a PositionInfo from a Parcel, and newArray
     * only allocates a typed array of the given size.
     */
    public static final Creator<PositionInfo> CREATOR = new Creator<PositionInfo>() {
        @Override
        public PositionInfo createFromParcel(Parcel in) {
            return new PositionInfo(in);
        }

        @Override
        public PositionInfo[] newArray(int size) {
            return new PositionInfo[size];
        }
    };

    public boolean isCollected() {
        return collected;
    }

    boolean collected;

    public boolean isSubmit() {
        return submit;
    }

    public void setSubmit(boolean submit) {
        this.submit = submit;
    }

    public int getStatusNum() {
        return status;
    }

    /**
     * Maps status to its label, so status 2 gives "审核通过"; a status outside 0 to 4 throws.
     */
    public String getStatus() {
        return statusName[status];
    }

    /**
     * Uses the same status index as getStatus, so status 4 gives "重新发布".
     */
    public String getAction() {
        return actionName[status];
    }

    public String getName() {
        return name;
    }

    public String getCompanyName() {
        return companyName;
    }

    /**
     * Returns the label; getFieldPosition below returns the raw index, which is the value that is
     * parceled and sent in JSON.
     */
    public String getField() {
        return fieldName[field];
    }
    public int getFieldPosition(){
        return field;
    }

    public String getType() {
        return type;
    }

    public String getCity() {
        return city;
    }

    public int getDegree() {
        return degree;
    }

    public void setDegree(int degree) {
        this.degree = degree;
    }

    /**
     * Valid for degree 0 to 3, where 0 is "不限".
     */
    public String getDegreeName(){
        return degreeName[degree];
    }
	public String getPositionType() {
        return positionTypeName[positionType];
    }
	public int getPositionTypePosition() {
        return positionType;
    }

    /**
     * Indexes 4 through 7 all give "top10", so the label alone can't tell those codes apart;
     * getSchoolRequiredPosition keeps the exact code.
     */
    public String getSchoolRequired() {
        return schoolRequiredName[schoolRequired];
    }
	public int getSchoolRequiredPosition() {
        return schoolRequired;
    }

    public boolean isUrgent() {
        return urgent;
    }

    public boolean isHighPriority() {
        return highPriority;
    }

    int suitableStage;

    /**
     * Valid for suitableStage 0 to 5.
     */
    public String getSuitableStage() {
        return suitableStageName[suitableStage];
    }
	public int getSuitableStagePosition() {
        return suitableStage;
    }

    /**
     * Stays null after the no-argument and long constructors until setOfflineDate is called.
     */
    Date offlineDate;

    public String getSalary() {
        return salary;
    }

    public String getIntroduction() {
        return introduction;
    }

    public String getDeliverMail() {
        return deliverMail;
    }

    public String getDeliverPhone() {
        return deliverPhone;
    }

    /**
     * The adapter shows this as month and day only.
     */
    Date ctime;

    public Date getCtime() {
        return ctime;
    }

    public Date getUtime() {
        return utime;
    }

    public long getId() {
        return this.id;
    }
    public void setId(long id){this.id = id;}
    public void setUserId(long userId){this.userId = userId;}


    public void setName(String name) {
        this.name = name;
    }

    public void setField(int field) {
        this.field = field;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public void setPositionType(int positionType) {
        this.positionType = positionType;
    }

    public void setSchoolRequired(int schoolRequired) {
        this.schoolRequired = schoolRequired;
    }

    public void setUrgent(boolean urgent) {
        this.urgent = urgent;
    }

    public void setHighPriority(boolean highPriority) {
        this.highPriority = highPriority;
    }

    public void setSuitableStage(int suitableStage) {
        this.suitableStage = suitableStage;
    }

    public void setSalary(String salary) {
        this.salary = salary;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setCollected(boolean collected) {
        this.collected = collected;
    }

    public void setDeliverMail(String deliverMail) {
        this.deliverMail = deliverMail;
    }

    public void setDeliverPhone(String deliverPhone) {
        this.deliverPhone = deliverPhone;
    }

    public void setCtime(Date ctime) {
        this.ctime = ctime;
    }

    public void setUtime(Date utime) {
        this.utime = utime;
    }

    public Date getOfflineDate() {
        return offlineDate;
    }

    public void setOfflineDate(Date offlineDate) {
        this.offlineDate = offlineDate;
    }

    int field;
    int schoolRequired;
    /**
     * Fills sample display values. id, positionType, degree and status keep their default 0, and
     * all three dates stay null.
     */
    public PositionInfo(){
        this.name = "苦逼程序猿";
        this.urgent = false;
        this.highPriority = true;
        this.city = "深圳";
        this.type = "技术岗";
        this.companyName = "腾讯科技有限公司(深圳)";
        this.introduction = "Java开发";
        this.deliverMail = "contact@mail.example";
        this.deliverPhone = "10000000000";
        this.salary = "18K";
        this.field = 5;
        this.schoolRequired = 1;
        this.suitableStage = 1;
}
    /**
     * Uses the same sample values as the JSON constructor's catch, plus the given id.
     * offlineDate stays null.
     */
    public PositionInfo(long id){
        this.id=id;
        name =  "产品实习生";
        field = 2;
        type = "产品岗";
        city = "北京";
        positionType = 2;
        schoolRequired = 3;
        urgent = true;
        highPriority = false;
        suitableStage = 2;
        salary = "11K";
        companyName = "示例公司";
        deliverMail = "contact@mail.example";
        deliverPhone = "10000000000";
        ctime = new Date();
        utime = new Date();
        status = 1;
        collected = false;
    }
}
