/*
 * Creates a new job posting or edits an existing one, using one form. If the intent carries a
 * PositionInfo under "positionInfo", initView fills the form from it and later submits go through
 * the edit path. Otherwise the deadline defaults to one month from today. Pressing submit disables
 * the button and copies the form into a PositionInfo. A new posting is sent with addPosition; an
 * edit is sent with updatePosition and then online(id). Every failure path re-enables the button,
 * while success shows a VagueDialog whose dismissal returns RESULT_OK and finishes. The up arrow
 * and the back key both ask for confirmation before leaving.
 */
package net.daltevel.position;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Objects;

import net.daltevel.AllPagesActivity;
import net.daltevel.R;
import net.daltevel.networkapi.PositionInfoRequest;
import net.daltevel.vaguedialog.VagueDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class PostDetailActivity extends AppCompatActivity implements View.OnClickListener,DialogInterface.OnDismissListener,AdapterView.OnItemClickListener {
    /**
     * Submit reads these text fields back as plain strings. cityInput is bound to the
     * department_input view.
     */
    private EditText nameInput,cityInput,companyNameInput,typeInput,salaryInput,infoInput,deliverPhoneInput,deliverMailInput;
    /**
     * Submit parses the deadline from this button's label through deadlineFormat, not from the
     * deadline field, so the label is what gets sent.
     */
    private Button deadlineInput;
    /**
     * A new dialog is created on each submit press; the async callbacks later use it to show the
     * success message.
     */
    private VagueDialog vagueDialog;
    /**
     * Submit maps selections to numeric codes: field and phase are stored as index + 1, school and
     * degree as the raw index.
     */
    private Spinner fieldInput,schoolInput,phaseInput,degreeInput;
    private TextView text;
    /**
     * Holds the last defaulted or picked date; it is used only to format the deadline label.
     */
    private Date deadline;
    private Button post_go;
    private ConstraintLayout constraintLayout;
    /**
     * Null means a new posting. Non-null means edit mode, and submit overwrites this same object's
     * fields before sending it.
     */
    private PositionInfo positionInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_detail);
        // requireNonNull throws if the theme provides no action bar. Enabling the up arrow routes
        // taps to onOptionsItemSelected.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("发布职位");
        // Must come after setContentView, because initView looks up every view by id.
        initView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // For the up arrow, returning true consumes the event, so finish() runs only if the user
        // confirms. The null negative listener just closes the dialog.
        if (item.getItemId() == android.R.id.home){
            AlertDialog.Builder mbuilder = new AlertDialog.Builder(PostDetailActivity.this);
            // Non-cancelable, so only the two buttons close the prompt, not the back key or a tap
            // outside.
            mbuilder.setCancelable(false);
            mbuilder.setTitle("确认退出？");
            mbuilder.setNegativeButton("取消",null);
            mbuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            mbuilder.show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Binds the views, works out the default deadline, fills the form in edit mode and wires the
     * click and focus listeners.
     */
    private void initView() {
        nameInput = findViewById(R.id.name_input);
        cityInput = findViewById(R.id.department_input);
        companyNameInput = findViewById(R.id.companyName_input);
        typeInput = findViewById(R.id.type_input);
        salaryInput = findViewById(R.id.salary_input);
        fieldInput = findViewById(R.id.field_input);
        schoolInput = findViewById(R.id.school_input);
        phaseInput = findViewById(R.id.phase_input);
        infoInput = findViewById(R.id.info_input);
        deadlineInput = findViewById(R.id.deadline_input);
        degreeInput = findViewById(R.id.degree_input);
        deliverPhoneInput = findViewById(R.id.deliver_phone_input);
        deliverMailInput = findViewById(R.id.deliver_mail_input);
        post_go = findViewById(R.id.post_go);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // Calendar.add on MONTH clamps to the last valid day. For example, Jan 31 plus one month
        // becomes Feb 28, or Feb 29 in a leap year.
        calendar.add(Calendar.MONTH, 1);
        deadline = calendar.getTime();
        // Caps the introduction at 1000 characters.
        infoInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1000)});
        positionInfo = getIntent().getParcelableExtra("positionInfo");
        if (positionInfo != null) {
            nameInput.setText(positionInfo.getName());
            cityInput.setText(positionInfo.getCity());
            companyNameInput.setText(positionInfo.getCompanyName());
            typeInput.setText(positionInfo.getType());
            salaryInput.setText(positionInfo.getSalary());
            // Stored field codes are 1-based and spinner indexes are 0-based, so code 3 selects
            // index 2. A code of 0 or less leaves the spinner at its default.
            if (positionInfo.getFieldPosition() > 0) {
                fieldInput.setSelection(positionInfo.getFieldPosition() - 1);
            }
            // The school code is used as the index directly, and only codes up to 4 are applied.
            // This mirrors submit, which stores the raw index.
            if (positionInfo.getSchoolRequiredPosition() <= 4) {
                schoolInput.setSelection(positionInfo.getSchoolRequiredPosition());
            }
            if (positionInfo.getSuitableStagePosition() > 0) {
                phaseInput.setSelection(positionInfo.getSuitableStagePosition() - 1);
            }
            // The degree code is used as the spinner index as is, matching
            // setDegree(getSelectedItemPosition()) on submit.
            degreeInput.setSelection(positionInfo.getDegree());
            // Exactly one of the two radio buttons is checked, so submit can read urgency from
            // urgent_yes alone.
            if (positionInfo.isUrgent()) {
                ((RadioButton) findViewById(R.id.urgent_yes)).setChecked(true);
            } else {
                ((RadioButton) findViewById(R.id.urgent_no)).setChecked(true);
            }
            Log.e("date",""+ positionInfo.getOfflineDate());
            // Without an offline date the label shows a prompt string. Submit cannot parse that
            // prompt, so setOfflineDate is skipped and the object keeps its existing date.
            if (positionInfo.getOfflineDate()!=null){
                deadlineInput.setText(deadlineFormat.format(positionInfo.getOfflineDate()));
            }else {
                deadlineInput.setText("选择日期");
            }

            infoInput.setText(positionInfo.getIntroduction());
            deliverMailInput.setText(positionInfo.getDeliverMail());
            deliverPhoneInput.setText(positionInfo.getDeliverPhone());
        }else {
            // A new posting shows the one-month default in yyyy/MM/dd form.
            deadlineInput.setText(deadlineFormat.format(deadline));
        }
        post_go.setOnClickListener(this);
        deadlineInput.setOnClickListener(this);

        constraintLayout = findViewById(R.id.constraintLayout);
        // Once the background layout gains focus, this listener hides the soft keyboard.
        constraintLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus){
                    InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (inputMethodManager != null){
                        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
            }
        });
        // A tap on the background reaches onClick, which requests focus for the layout and so
        // triggers the keyboard hiding above.
        constraintLayout.setOnClickListener(this);
    }

    /**
     * One pattern is used both to display and to parse the deadline, so the label round-trips.
     * Field initializers run at construction, before onCreate, so this is ready when initView uses
     * it.
     */
    private DateFormat deadlineFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.CHINA);

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.constraintLayout:
                constraintLayout.requestFocus();
                break;
            case R.id.post_go:
                // Greying out and disabling the button stops repeated taps from sending duplicate
                // requests while one is pending. Each non-success path below restores it to
                // enabled and white.
                post_go.setEnabled(false);
                post_go.setTextColor(getResources().getColor(R.color.a4a4a4));
                vagueDialog = new VagueDialog(this, R.layout.dialog_interrupted);
                vagueDialog.setOnItemClickListener(this);
                // The message view is captured here so the async success handlers can set text on
                // it before showing the dialog.
                text = vagueDialog.findViewById(R.id.text);
                Button button = vagueDialog.findViewById(R.id.button);
                button.setText("好");
                    // A null positionInfo means a new posting and uses addPosition. Otherwise the
                    // loaded object is updated and then put online.
                    if (positionInfo == null) {
                        PositionInfo position = new PositionInfo();
                        position.setName(nameInput.getText().toString());
                        position.setCity(cityInput.getText().toString());
                        position.setCompanyName(companyNameInput.getText().toString());
                        position.setType(typeInput.getText().toString());
                        position.setSalary(salaryInput.getText().toString());
                        // Reverses initView's mapping. For example, phase index 0 is sent as 1,
                        // while school index 2 is sent as 2.
                        position.setField(fieldInput.getSelectedItemPosition() + 1);
                        position.setSchoolRequired(schoolInput.getSelectedItemPosition());
                        position.setSuitableStage(phaseInput.getSelectedItemPosition() + 1);
                        position.setDegree(degreeInput.getSelectedItemPosition());
                        // The position type is fixed to 1 in both branches.
                        position.setPositionType(1);
                        position.setUrgent(((RadioButton) findViewById(R.id.urgent_yes)).isChecked());
                        try {
                            // If the label does not parse, the ParseException is only logged and
                            // the offline date stays unset.
                            position.setOfflineDate(deadlineFormat.parse(deadlineInput.getText().toString()));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        position.setIntroduction(infoInput.getText().toString());
                        position.setDeliverMail(deliverMailInput.getText().toString());
                        position.setDeliverPhone(deliverPhoneInput.getText().toString());
                        // The callbacks run after the request completes. Success needs both an
                        // HTTP success and a JSON "success" of true. When it is false, the
                        // server's "message" is shown. A body that is not JSON, or lacks either
                        // key, falls into the catch and only re-enables the button.
                        PositionInfoRequest.addPosition(position, new TextHttpResponseHandler() {
                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                Log.e("postDetailFailure", responseString + throwable);
                                Toast.makeText(PostDetailActivity.this,"网络有点问题，请重试",Toast.LENGTH_SHORT).show();
                                post_go.setEnabled(true);
                                post_go.setTextColor(getResources().getColor(R.color.white));
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                                Log.e("aaa",responseString);
                                try {
                                    if (new JSONObject(responseString).getBoolean("success")){
                                        text.setText("发布成功，审核通过后该岗位会立刻上线。");
                                        // The dismiss listener is set only on success, so closing
                                        // this dialog runs onDismiss, which returns a result and
                                        // finishes.
                                        vagueDialog.setOnDismiss(PostDetailActivity.this);
                                        vagueDialog.show();
                                    }else {
                                        Toast.makeText(PostDetailActivity.this,new JSONObject(responseString).getString("message"),Toast.LENGTH_SHORT).show();
                                        post_go.setEnabled(true);
                                        post_go.setTextColor(getResources().getColor(R.color.white));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    post_go.setEnabled(true);
                                    post_go.setTextColor(getResources().getColor(R.color.white));
                                }
                            }
                        });
                    } else {
                        PositionInfo position = positionInfo;
                        position.setName(nameInput.getText().toString());
                        position.setCity(cityInput.getText().toString());
                        position.setCompanyName(companyNameInput.getText().toString());
                        position.setType(typeInput.getText().toString());
                        position.setSalary(salaryInput.getText().toString());
                        position.setField(fieldInput.getSelectedItemPosition() + 1);
                        position.setSchoolRequired(schoolInput.getSelectedItemPosition());
                        position.setSuitableStage(phaseInput.getSelectedItemPosition() + 1);
                        position.setDegree(degreeInput.getSelectedItemPosition());
                        position.setPositionType(1);
                        Log.e("positionType",position.getPositionType());
                        position.setUrgent(((RadioButton) findViewById(R.id.urgent_yes)).isChecked());
                        try {
                            position.setOfflineDate(deadlineFormat.parse(deadlineInput.getText().toString()));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        position.setIntroduction(infoInput.getText().toString());
                        position.setDeliverMail(deliverMailInput.getText().toString());
                        position.setDeliverPhone(deliverPhoneInput.getText().toString());
                        Log.e("id",""+position.getId());
                        // A successful update is not yet the end: online(id) must also succeed
                        // before the success dialog appears. Until then the button stays disabled.
                        PositionInfoRequest.updatePosition(position, new TextHttpResponseHandler() {
                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                Toast.makeText(PostDetailActivity.this,"网络有点问题，请重试",Toast.LENGTH_SHORT).show();
                                post_go.setEnabled(true);
                                post_go.setTextColor(getResources().getColor(R.color.white));
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                                Log.e("aaa",responseString);
                                try {
                                    if (new JSONObject(responseString).getBoolean("success")){
                                        online(position.getId());
                                    }else {
                                        Toast.makeText(PostDetailActivity.this,new JSONObject(responseString).getString("message"),Toast.LENGTH_SHORT).show();
                                        post_go.setEnabled(true);
                                        post_go.setTextColor(getResources().getColor(R.color.white));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    post_go.setEnabled(true);
                                    post_go.setTextColor(getResources().getColor(R.color.white));
                                }
                            }
                        });
                    }

                break;
            case R.id.deadline_input:
                // Inflates a fresh picker layout for each tap. Its minimum date is the current
                // moment, so past days cannot be chosen.
                final View v = View.inflate(PostDetailActivity.this, R.layout.dialog_date_picker, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(PostDetailActivity.this);
                DatePicker datePicker = v.findViewById(R.id.date_picker);
                datePicker.setMinDate(new Date().getTime());
                builder.setView(v);
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // DatePicker months and GregorianCalendar months are both 0-based, so they
                        // pass straight through; March arrives as 2 and stays March. The time of
                        // day is midnight in the default time zone.
                        DatePicker datePicker = v.findViewById(R.id.date_picker);
                        Calendar calendar = new GregorianCalendar(datePicker.getYear(),
                                datePicker.getMonth(),
                                datePicker.getDayOfMonth());
                        deadline = calendar.getTime();
                        // Updating the label is what changes the submitted deadline, because
                        // submit parses the label.
                        deadlineInput.setText(deadlineFormat.format(deadline));
                    }
                });
                AlertDialog d = builder.create();
                d.show();
                Window dialogWindow = d.getWindow();
                // Runs after show(); requireNonNull throws if the dialog has no window. The window
                // is then sized to wrap the picker.
                Objects.requireNonNull(dialogWindow).setLayout(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
                break;
        }
    }
    /**
     * Second step of an edit, which puts the updated posting online. Its success and failure
     * handling matches the other handlers, but its success text reports a modification.
     */
    private void online(long id) {
        PositionInfoRequest.onlinePosition(id,new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(PostDetailActivity.this,"网络有点问题，请重试",Toast.LENGTH_SHORT).show();
                post_go.setEnabled(true);
                post_go.setTextColor(getResources().getColor(R.color.white));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.e("aaa",responseString);
                try {
                    if (new JSONObject(responseString).getBoolean("success")){
                        text.setText("修改成功，审核通过后该岗位会立刻上线。");
                        vagueDialog.setOnDismiss(PostDetailActivity.this);
                        vagueDialog.show();
                    }else {
                        Toast.makeText(PostDetailActivity.this,new JSONObject(responseString).getString("message"),Toast.LENGTH_SHORT).show();
                        post_go.setEnabled(true);
                        post_go.setTextColor(getResources().getColor(R.color.white));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    post_go.setEnabled(true);
                    post_go.setTextColor(getResources().getColor(R.color.white));
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back key confirmation. The positive button calls the superclass's onBackPressed
        // directly, because calling this override again would only show the prompt again.
        AlertDialog.Builder mbuilder = new AlertDialog.Builder(PostDetailActivity.this);
        mbuilder.setCancelable(false);
        mbuilder.setTitle("确认退出？");
        mbuilder.setNegativeButton("取消",null);
        mbuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PostDetailActivity.super.onBackPressed();
            }
        });
        mbuilder.show();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Reached only when the success dialog closes. It returns RESULT_OK to the caller with an
        // int extra "test" of 111, then finishes.
        Intent intent = new Intent(PostDetailActivity.this,AllPagesActivity.class);
        intent.putExtra("test",111);
        setResult(RESULT_OK,intent);
        finish();
    }

    /**
     * Registered on vagueDialog in onClick, but the body is empty, so item clicks from that dialog
     * have no effect here.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

    }
}
