/*
 * Lets the user pick a student stage from two radio buttons, then moves on to
 * ChooseFieldsActivity. Tapping either button enables next and updates its label. Pressing next
 * reads the checked button of radioGroup and stores that button's tag, parsed as an integer,
 * through GlobalApplication.setStage.
 */
package net.daltevel.userquestion;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Objects;

import net.daltevel.GlobalApplication;
import net.daltevel.R;

public class ChooseStudentStageActivity extends AppCompatActivity implements View.OnClickListener{

    Button next;
    RadioButton radioButton1,radioButton2;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_student_stage);

        Objects.requireNonNull(getSupportActionBar()).setTitle("选择阶段");

        radioButton1 = findViewById(R.id.radioButton1);
        radioButton2 = findViewById(R.id.radioButton2);
        next = findViewById(R.id.next);

        radioButton1.setOnClickListener(this);
        radioButton2.setOnClickListener(this);
        next.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId())
        {
            case R.id.radioButton1:
            case R.id.radioButton2:
                next.setEnabled(true);
                next.setTextColor(getResources().getColor(R.color.white));
                next.setText("继续 3/4");
                break;
            case R.id.next:
                RadioGroup radioGroup = findViewById(R.id.radioGroup);
                // getCheckedRadioButtonId returns -1 when nothing is checked, so findViewById
                // returns null and no stage is stored.
                RadioButton radioButton = findViewById(radioGroup.getCheckedRadioButtonId());
                // The tag must be a String holding an integer; for example, a tag of "2" stores 2.
                // Any other tag makes the cast or the parse throw.
                if(radioButton!=null)
                    GlobalApplication.setStage(Integer.parseInt((String)radioButton.getTag()));
                Intent intent = new Intent(ChooseStudentStageActivity.this, ChooseFieldsActivity.class);
                startActivity(intent);
                // Finishing here means back from the fields screen skips this step.
                finish();
                break;
        }
    }
}
