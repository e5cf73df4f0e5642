/*
 * Holds one answered question parsed from a JSON object: its id, the nested question, the result,
 * its position and whether it was correct. A missing or mistyped key stops parsing at that key,
 * prints the stack trace and leaves the remaining fields at zero, false or null. For example, a
 * missing "result" leaves result and idx 0 and correct false.
 */
package net.daltevel.jsontools.ques;

import org.json.JSONObject;

public class JsonAnswerTool {
    private int idx;

    public int getIdx() {
        return idx;
    }

    private long id;
    private JsonQuestionTool question;
    private int result;
    private boolean correct;

    public JsonAnswerTool(JSONObject response) {
        try {
            id = response.getLong("id");
            // JsonQuestionTool catches its own parse errors, so a malformed inner question does
            // not stop the fields after it.
            question = new JsonQuestionTool(response.getJSONObject("question"));
            result = response.getInt("result");
            idx = response.getInt("idx");
            correct = response.getBoolean("correct");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public long getId() {
        return id;
    }

    public int getResult() {
        return result;
    }

    public JsonQuestionTool getQuestion() {
        return question;
    }

    public boolean isCorrect() {
        return correct;
    }
}
