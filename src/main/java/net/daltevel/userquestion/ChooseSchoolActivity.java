/*
 * Collects up to three school names and stores them through GlobalApplication.setColleges before
 * moving to a stage screen. Each school field opens SearchSchoolActivity with its own request
 * code: 0 for bachelor, 1 for doctor and 2 for master. onActivityResult writes the returned name
 * into the matching private string and field. The degree spinner shows or hides the master and
 * doctor rows. Next gathers the non-empty names of the visible rows, then goes to
 * ChooseStudentStageActivity when the stage extra is 0 and to ChooseWorkStageActivity otherwise.
 */
package net.daltevel.userquestion;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Objects;

import net.daltevel.GlobalApplication;
import net.daltevel.R;
import net.daltevel.vaguedialog.BlurringView;

public class ChooseSchoolActivity extends AppCompatActivity {

    /**
     * Names returned for request codes 0, 1 and 2: school2 is the doctor school and school3 the
     * master school. An empty string means no school has been chosen yet.
     */
    private String school1 = "", school2 = "", school3 = "";
    int stage;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_school);

        // Falls back to 0 when the extra is absent, which sends the user to the student stage
        // screen.
        stage = getIntent().getIntExtra("stage",0);

        Objects.requireNonNull(getSupportActionBar()).setTitle("选择学校");

        final Button next = findViewById(R.id.button7);
        final EditText bachelorSchool = findViewById(R.id.editText5);
        final EditText doctorLabel = findViewById(R.id.editText7);
        final EditText doctorSchool = findViewById(R.id.editText8);
        final EditText masterLabel = findViewById(R.id.editText9);
        final EditText masterSchool = findViewById(R.id.editText10);
        final Spinner degreeSpinner = findViewById(R.id.spinner3);
        bachelorSchool.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ChooseSchoolActivity.this, SearchSchoolActivity.class);
                // Request code 0 ties this result to school1 in onActivityResult.
                startActivityForResult(intent,0);
            }
        });
        // With touch-mode focus off, a tap runs the click listener instead of giving the field
        // focus. School names therefore come only from search results, not from typing.
        bachelorSchool.setFocusableInTouchMode(false);
        doctorSchool.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ChooseSchoolActivity.this, SearchSchoolActivity.class);
                // Request code 1 ties this result to school2, the doctor school.
                startActivityForResult(intent,1);
            }
        });
        doctorSchool.setFocusableInTouchMode(false);
        masterSchool.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ChooseSchoolActivity.this, SearchSchoolActivity.class);
                // Request code 2 ties this result to school3, the master school.
                startActivityForResult(intent,2);
            }
        });
        masterSchool.setFocusableInTouchMode(false);
        // Both extra rows start hidden, which matches spinner position 0.
        masterSchool.setVisibility(View.GONE);
        masterLabel.setVisibility(View.GONE);
        doctorLabel.setVisibility(View.GONE);
        doctorSchool.setVisibility(View.GONE);
        // doctorLabel and masterLabel can never take focus, so they cannot be typed into.
        doctorLabel.setFocusable(false);
        doctorLabel.setFocusableInTouchMode(false);
        masterLabel.setFocusable(false);
        masterLabel.setFocusableInTouchMode(false);
        degreeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 1 shows masterLabel and masterSchool, and position 2 also shows
                // doctorLabel and doctorSchool. These positions must follow the order of
                // R.array.degree.
                switch (position) {
                    case 1:
                        masterSchool.setVisibility(View.VISIBLE);
                        masterLabel.setVisibility(View.VISIBLE);
                        doctorLabel.setVisibility(View.GONE);
                        doctorSchool.setVisibility(View.GONE);
                        break;
                    case 2:
                        masterSchool.setVisibility(View.VISIBLE);
                        masterLabel.setVisibility(View.VISIBLE);
                        doctorLabel.setVisibility(View.VISIBLE);
                        doctorSchool.setVisibility(View.VISIBLE);
                        break;
                    case 0:
                        masterSchool.setVisibility(View.GONE);
                        masterLabel.setVisibility(View.GONE);
                        doctorLabel.setVisibility(View.GONE);
                        doctorSchool.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Each shown item copies the bachelor field's text size and is centred. Each drop-down row
        // is also centred and gets a fixed height of 48 dp, converted to pixels by
        // BlurringView.dp2px.
        degreeSpinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
                getResources().getStringArray(R.array.degree))//spinner写在string数组中
        {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                TextView tv = (TextView) v;
                // getTextSize returns pixels, so the size is set in COMPLEX_UNIT_PX to keep it
                // from being scaled a second time.
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, bachelorSchool.getTextSize());
                tv.setGravity(Gravity.CENTER);
                return v;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) v;
                tv.setGravity(Gravity.CENTER);
                tv.setHeight(BlurringView.dp2px(ChooseSchoolActivity.this, 48));
                return v;
            }
        });
        // Names are added in the order bachelor, doctor, master, each only when set. For example,
        // with only school1 and school3 chosen and spinner position 1, the list is [school1,
        // school3].
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 /*
                   定义若干个学校，若空则不写入，若不空则写入
                    */
                    /*
                   定义一个数组列表
                    */
                ArrayList<String> colleges = new ArrayList<>();
                    /*
                   若不空，添加到数组列表中

                    */
                if (school1.length() != 0) {
                    colleges.add(school1);
                }
                // Hiding a row through the spinner keeps its school for when the row shows again,
                // but a hidden row's school is not added.
                if (school2.length() != 0 && doctorSchool.getVisibility() == View.VISIBLE) {
                    colleges.add(school2);
                }
                if (school3.length() != 0 && masterSchool.getVisibility() == View.VISIBLE) {
                    colleges.add(school3);
                }
                    /*
                   若数组列表为空，声明toast，提示添加学校
                    */
                if (colleges.size() == 0) {
                    Toast.makeText(ChooseSchoolActivity.this, "请填写学校", Toast.LENGTH_SHORT).show();
                } else {
                    // The list is stored only when it holds at least one name; with none, the
                    // toast shows and the user stays on this screen.
                    GlobalApplication.setColleges(colleges);

                    final Intent intent;
                    /*
                   若stage为0，intent跳转到就读阶段页面
                    */
                    if (stage == 0) {
                        intent = new Intent(ChooseSchoolActivity.this, ChooseStudentStageActivity.class);
                    }
                    /*
                   若不为0，intent跳转到就业阶段页面
                    */
                    else {
                        intent = new Intent(ChooseSchoolActivity.this, ChooseWorkStageActivity.class);
                    }
                    // This screen is finished, so back from the stage screen does not return here.
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        // A result with any other code, such as a search closed without a pick, leaves the stored
        // names and fields unchanged.
        if(requestCode == 0 && resultCode == RESULT_OK)
        {
            // With RESULT_OK, data is the intent SearchSchoolActivity passed to setResult, which
            // carries the chosen name in its extras.
            Bundle bundle = data.getExtras();
            // The key "school" must match the one SearchSchoolActivity puts in its result.
            school1 = bundle.getString("school");
            ((EditText)findViewById(R.id.editText5)).setText(school1);
        }else if(requestCode == 1 && resultCode == RESULT_OK){
            Bundle bundle = data.getExtras();
            // The same "school" key, used here for the doctor row.
            school2 = bundle.getString("school");
            ((EditText)findViewById(R.id.editText8)).setText(school2);
        }else if(requestCode == 2 && resultCode == RESULT_OK){
            Bundle bundle = data.getExtras();
            // The same "school" key, used here for the master row.
            school3 = bundle.getString("school");
            ((EditText)findViewById(R.id.editText10)).setText(school3);
        }
    }
}
