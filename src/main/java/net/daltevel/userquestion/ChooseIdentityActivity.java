/*
 * Lets the user pick one of two identities and passes the choice to ChooseSchoolActivity as the
 * "stage" extra. Tapping either radio button enables next, with radioButton1 setting stage 0 and
 * radioButton2 setting stage 1. Pressing next starts the school screen and finishes this one.
 */
package net.daltevel.userquestion;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Objects;

import net.daltevel.R;

public class ChooseIdentityActivity extends AppCompatActivity implements View.OnClickListener{

    Button next;
    RadioButton radioButton1,radioButton2;
    /**
     * Either 0 or 1, and ChooseSchoolActivity reads it to pick the student or the work stage
     * screen. It is 1 only when radioButton2 was the last button tapped.
     */
    int stage = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_identity);

        Objects.requireNonNull(getSupportActionBar()).setTitle("选择身份");

        next = findViewById(R.id.next);
        radioButton1 =  findViewById(R.id.radioButton1);
        radioButton2 = findViewById(R.id.radioButton2);
        radioButton1.setOnClickListener(this);
        radioButton2.setOnClickListener(this);
        next.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.next:
                Intent intent = new Intent(this, ChooseSchoolActivity.class);
                // ChooseSchoolActivity reads this extra under the same key "stage".
                intent.putExtra("stage", stage);
                startActivity(intent);
                finish();
                break;
            case R.id.radioButton2:
                next.setEnabled(true);
                next.setTextColor(getResources().getColor(R.color.white));
                next.setText("继续 1/4");
                stage = 1;
                break;
            case R.id.radioButton1:
                next.setEnabled(true);
                next.setTextColor(getResources().getColor(R.color.white));
                next.setText("继续 1/4");
                stage = 0;
                break;
        }
    }
}
