/*
 * Collects which of seven tagged check boxes the user ticks and submits them as the user's fields.
 * Each tap on a box changes a running count of ticked boxes, and that count enables the next
 * button only while at least one box is ticked. Pressing next reads the boxes again by tag, stores
 * their 1-based indexes through GlobalApplication.setFields, and calls
 * UserRequest.updateUserInformation. A reply whose success flag is true stores identity and
 * information, opens AllPagesActivity and closes this screen. A failure or a rejection shows a
 * message and turns the button back on.
 */
package net.daltevel.userquestion;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Objects;

import net.daltevel.AllPagesActivity;
import net.daltevel.GlobalApplication;
import net.daltevel.R;
import net.daltevel.networkapi.UserRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class ChooseFieldsActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Number of boxes ticked now, kept by the check-box branch of onClick. It starts at zero, so
     * it matches the screen only while the boxes start unticked.
     */
    int count = 0;
    Button next;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_fields);

        Objects.requireNonNull(getSupportActionBar()).setTitle("选择领域");

        next = findViewById(R.id.next);
        next.setOnClickListener(this);

        // check boxes are tagged "check1" .. "check7"
        for (int i = 0; i < 7; i++)
            getWindow().getDecorView().findViewWithTag("check" + (i + 1)).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next:
                // The button is disabled while the request runs so another tap cannot send a
                // second update. The failure, rejected and unreadable-reply branches below enable
                // it again.
                next.setEnabled(false);
                next.setTextColor(getResources().getColor(R.color.a4a4a4));

                // Indexes are 1-based to match the tags: ticking check1 and check4 gives [1, 4].
                ArrayList<Integer> fields = new ArrayList<>();
                for (int i = 0; i < 7; i++) {
                    CheckBox check = getWindow().getDecorView().findViewWithTag("check" + (i + 1));
                    if (check.isChecked())
                        fields.add(i + 1);
                }

                // The list is stored in GlobalApplication before the request goes out, because the
                // request call takes only the response handler.
                GlobalApplication.setFields(fields);

                UserRequest.updateUserInformation(new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                        Log.e("updatePostFailure", responseString + throwable);

                        Toast.makeText(ChooseFieldsActivity.this, "网络有点问题，请重试", Toast.LENGTH_SHORT).show();
                        next.setEnabled(true);
                        next.setTextColor(getResources().getColor(R.color.white));
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {

                        Log.e("updatePost", responseString);
                        try {
                            JSONObject response = new JSONObject(responseString);
                            if (response.getBoolean("success")) {
                                // Only a reply with success true updates the identity from the
                                // reply headers and stores the whole reply object before moving
                                // on.
                                GlobalApplication.updateIdentity(headers);
                                Toast.makeText(ChooseFieldsActivity.this, "资料创建成功", Toast.LENGTH_SHORT).show();
                                GlobalApplication.setInformation(response);
                                Intent intent = new Intent(ChooseFieldsActivity.this, AllPagesActivity.class);
                                startActivity(intent);
                                // Finishing here means back from AllPagesActivity does not return
                                // to this step.
                                finish();
                            } else {
                                // A rejected update shows the server's message. If that key is
                                // missing, getString throws JSONException, and the catch below
                                // takes the failure path.
                                Toast.makeText(ChooseFieldsActivity.this, response.getString("message"), Toast.LENGTH_SHORT).show();
                                next.setEnabled(true);
                                next.setTextColor(getResources().getColor(R.color.white));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A reply that is not JSON, or that has no success key, is handled as
                            // a network failure, so the button comes back on.
                            onFailure(statusCode, headers, responseString, e);
                        }
                    }
                });
                break;
            case R.id.check1:
            case R.id.check2:
            case R.id.check3:
            case R.id.check4:
            case R.id.check5:
            case R.id.check6:
            case R.id.check7:
                CheckBox check = (CheckBox) v;
                // The box has already toggled when its click listener runs, so a checked box here
                // was just ticked.
                if (check.isChecked()) count++;
                else count--;
                // Example: ticking two boxes gives count 2 and unticking one gives 1, so next
                // stays enabled. Unticking the last one gives 0, which disables next and shows the
                // prompt text.
                if (count == 0) {
                    next.setEnabled(false);
                    next.setTextColor(getResources().getColor(R.color.a4a4a4));
                    next.setText("请至少选择一项");
                } else {
                    next.setEnabled(true);
                    next.setTextColor(getResources().getColor(R.color.white));
                    next.setText("完成");
                }
                break;
        }
    }
}
