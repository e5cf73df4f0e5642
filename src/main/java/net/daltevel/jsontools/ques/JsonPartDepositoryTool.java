/*
 * Holds one part of a paper: its id, the owning paper id, the question depository id and the
 * part's question count, all parsed from a JSON string. A bad string or a missing key is caught
 * and printed, so the fields not yet read stay 0. The setters let callers overwrite any of these
 * values after parsing.
 */
package net.daltevel.jsontools.ques;

import org.json.JSONObject;

public class JsonPartDepositoryTool {
    private long id;
    private long paperId;
    private long depositoryId;
    private int questionNum;

    /**
     * Keys are read in the order id, paperId, depositoryId, questionNum. For example, a missing
     * "depositoryId" also leaves questionNum at 0.
     */
    public JsonPartDepositoryTool(String response) {
        try {
            JSONObject object = new JSONObject(response);
            id = object.getLong("id");
            paperId = object.getLong("paperId");
            depositoryId = object.getLong("depositoryId");
            questionNum = object.getInt("questionNum");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setDepositoryId(long depositoryId) {
        this.depositoryId = depositoryId;
    }

    public long getDepositoryId() {
        return depositoryId;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setPaperId(long paperId) {
        this.paperId = paperId;
    }

    public int getQuestionNum() {
        return questionNum;
    }

    public void setQuestionNum(int questionNum) {
        this.questionNum = questionNum;
    }

    public long getPaperId() {
        return paperId;
    }
}
