/*
 * Holds one question bank entry read from a JSON object, plus a no-argument constructor with fixed
 * sample values. The fields are package-private, and QuestionBankItemAdapter reads name, field,
 * questionNum, ctime and statusOfIcon directly.
 */
package net.daltevel.questionbank;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class QuestionBankItem {
    long id;
    long creatorId;
    String name;
    int questionNum;
    int type;
    Date ctime;
    double price;
    boolean pay;
    boolean free;
    int stage;
    int field;
    int status;
    /**
     * 1 when paid, 2 when free and not paid, 0 when neither; pay takes precedence when both flags
     * are true.
     */
    int statusOfIcon;
    public QuestionBankItem(JSONObject item) {
        // The pattern ends with a zone, and the constructor appends " +0000" to ctime, so the
        // server's text is read as UTC. For example, a value ending 08:30 means 08:30 UTC.
        SimpleDateFormat simpleDateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm z", Locale.getDefault());

        // Keys are read in order, and any missing or mistyped one jumps to the catch. Fields set
        // before it keep their values and the rest stay at Java defaults, so statusOfIcon is then
        // 0.
        try {
            id = item.getLong("id");
            creatorId = item.getLong("creatorId");
            name = item.getString("name");
            Log.e("time", item.getString("ctime") + " +0000");
            ctime = simpleDateformat.parse(item.getString("ctime") + " +0000");
            price = item.getDouble("price");
            free = item.getBoolean("free");
            stage = item.getInt("stage");
            type = item.getInt("type");
            field = item.getInt("field");
            status = item.getInt("status");
            questionNum = item.getInt("questionNum");
            pay = item.getBoolean("pay");
            if (pay) {
                statusOfIcon = 1;//已支付
            } else {
                if (!free)//free是true表示该试卷免费
                    statusOfIcon = 0;//未支付
                else
                    statusOfIcon = 2;//免费
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sample item whose creation time is the moment of construction; field and statusOfIcon stay
     * 0.
     */
    public QuestionBankItem() {
        name = "安永题库";
        questionNum = 24;
        type = 1;
        status = 1;
        ctime = new Date();
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(long creatorId) {
        this.creatorId = creatorId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getQuestionNum() {
        return questionNum;
    }

    public void setQuestionNum(int questionNum) {
        this.questionNum = questionNum;
    }

    public Date getCtime() {
        return ctime;
    }

    public void setCtime(Date ctime) {
        this.ctime = ctime;
    }
}
