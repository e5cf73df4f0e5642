/*
 * Models one quiz attempt on a paper, with its answers parsed into JsonAnswerTool objects. The
 * one-argument constructor reads every field. The two-argument one reads only id, paperId and the
 * answers list. In both, a missing key is caught and printed, and the fields not yet read keep
 * their defaults.
 */
package net.daltevel.jsontools.ques;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonQuizTool {
    long id;
    long paperId;
    int score;
    int idx;
    String startTime;
    String endTime;
    boolean end;
    boolean exam;
    /**
     * Starts empty and is returned by getAnswers as the same list; an answer that fails inside
     * JsonAnswerTool is still added with default fields.
     */
    ArrayList<JsonAnswerTool> answers = new ArrayList<>();

    public JsonQuizTool(JSONObject object) {
        try {
            id = object.getLong("id");
            paperId = object.getLong("paperId");
            score = object.getInt("score");
            startTime = object.getString("startTime");
            endTime = object.getString("endTime");
            end = object.getBoolean("end");
            exam = object.getBoolean("exam");
            JSONArray answerArray = object.getJSONArray("answers");
            int num = answerArray.length();
            for (int i = 0; i < num; i++) {
                JsonAnswerTool answer = new JsonAnswerTool(answerArray.getJSONObject(i));
                answers.add(answer);
            }
            // idx is read last, after the answers, so any failure in the answers array leaves idx
            // 0.
            idx = object.getInt("idx");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The int argument only selects this shorter parse. score, idx, startTime, endTime, end and
     * exam stay at 0, null or false.
     */
    public JsonQuizTool(JSONObject object, int mode) {
        try {
            id = object.getLong("id");
            paperId = object.getLong("paperId");
            JSONArray answerArray = object.getJSONArray("answers");
            int num = answerArray.length();
            for (int i = 0; i < num; i++) {
                JsonAnswerTool answer = new JsonAnswerTool(answerArray.getJSONObject(i));
                answers.add(answer);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getIdx() {
        return idx;
    }

    public int getScore() {
        return score;
    }

    public long getId() {
        return id;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public long getPaperId() {
        return paperId;
    }

    public ArrayList<JsonAnswerTool> getAnswers() {
        return answers;
    }

    public boolean isEnd() {
        return end;
    }

    public boolean isExam() {
        return exam;
    }
}
