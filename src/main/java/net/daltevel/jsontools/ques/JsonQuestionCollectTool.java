/*
 * Holds a user's collection of questions for one paper, parsed from a JSON object. Each entry of
 * "questions" becomes a JsonQuestionTool. A missing or mistyped key stops parsing and prints the
 * stack trace, leaving later fields at their defaults.
 */
package net.daltevel.jsontools.ques;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonQuestionCollectTool {
    private long id;
    private long userId;
    private long paperId;
    private int questionNum;
    /**
     * Starts empty and is returned by getQuestions as the same list, so callers see and can change
     * its contents.
     */
    private ArrayList<JsonQuestionTool> questions = new ArrayList<>();

    public long getPaperId() {
        return paperId;
    }

    public long getId() {
        return id;
    }

    public int getQuestionNum() {
        return questionNum;
    }

    public long getUserId() {
        return userId;
    }

    public ArrayList<JsonQuestionTool> getQuestions() {
        return questions;
    }

    public JsonQuestionCollectTool(JSONObject object) {
        try {
            id = object.getLong("id");
            userId = object.getLong("userId");
            paperId = object.getLong("paperId");
            JSONArray questionArray = object.getJSONArray("questions");
            int num = questionArray.length();
            for (int i = 0; i < num; i++) {
                JsonQuestionTool question = new JsonQuestionTool(questionArray.getJSONObject(i));
                questions.add(question);
            }
            // Read after the questions array, so a missing or invalid "questions" array leaves
            // questionNum 0 even when the key is present. The value comes from the server and is
            // not derived from questions.size().
            questionNum = object.getInt("questionNum");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
