/*
 * Lets the user send one or more saved resumes for a job position that arrives in the launching
 * Intent. On creation it fills a summary of the position, prefills the contact fields from
 * GlobalApplication, then fetches the resume list and offers it as radio buttons in a VagueDialog.
 * Every VagueDialog built here reports clicks to onItemClick, which treats its position argument
 * as an action code: add the checked resume, cancel, collect the position, or open Add. Chosen
 * resumes sit in chosenResumes behind resumeAdapter. The submit button joins their ids and posts
 * them with the mail and contact fields, and the dialog shown after a successful post finishes the
 * activity when it is dismissed.
 */
package net.daltevel.resume;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import net.daltevel.GlobalApplication;
import net.daltevel.R;
import net.daltevel.networkapi.PositionInfoRequest;
import net.daltevel.networkapi.ResumeRequest;
import net.daltevel.position.PositionInfo;
import net.daltevel.vaguedialog.VagueDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 岗位投简历界面
 */
public class DeliverActivity extends AppCompatActivity implements AdapterView.OnItemClickListener, DialogInterface.OnDismissListener, View.OnClickListener, ResumeAdapter.OnItemClickListener, DialogInterface.OnCancelListener {

    private TextView name;
    private TextView introduction;
    /**
     * Read from the "positionInfo" Intent extra in initView; the submit, collect and cancel paths
     * all use its id or its collected flag.
     */
    private PositionInfo pos; //岗位信息
    private Button deliverGo;
    private RadioGroup radioGroup;
    private RecyclerView resume; //简历容器
    /**
     * Holds whichever dialog was built last and is replaced by each new one, so the cancel action
     * in onItemClick acts only on the most recent dialog.
     */
    private VagueDialog vagueDialog;
    /**
     * New picks are inserted at index 0, so the newest pick comes first here and its id leads the
     * submitted list.
     */
    private List<Resume> chosenResumes; //选好的简历
    /**
     * Rebuilt on every addResume call; each RadioButton tag is an index into this list.
     */
    private List<Resume> loadedResumes; //加载到的可选简历
    private ResumeAdapter resumeAdapter;
    private ImageView add; //添加简历-_-。
    private EditText mailTitleInput; //邮件标题输入框
    private EditText mailContentInput; //邮件内容输入框
    private EditText deliverMailInput; //邮件地址
    private EditText deliverPhoneInput; //电话号码
    private ConstraintLayout constraintLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deliver);

        //设置返回键
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("投递简历");

        // initView must run first, because the dialog callbacks use pos, chosenResumes and the
        // adapter that it sets up.
        initView();
        addResume();
    }

    /**
     * 返回键按钮
     * @param item 按钮项
     * @return 是否成功
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow asks for confirmation first; because the dialog is not cancelable, the user
        // must press one of its two buttons.
        if (item.getItemId() == android.R.id.home) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setTitle("确认退出？");
            builder.setNegativeButton("取消", null);
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            builder.show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initView() {
        name = findViewById(R.id.name);
        introduction = findViewById(R.id.introduction);
        deliverGo = findViewById(R.id.deliver_go);
        resume = findViewById(R.id.resume);
        mailTitleInput = findViewById(R.id.mail_title_input);
        mailContentInput = findViewById(R.id.mail_content_input);
        deliverMailInput = findViewById(R.id.deliver_mail_input);
        deliverPhoneInput = findViewById(R.id.deliver_phone_input);
        // Prefills only when the stored value is neither empty nor the literal text "null";
        // otherwise the field is left as inflated.
        if(!GlobalApplication.getPhone().equals("null")&&!GlobalApplication.getPhone().equals("")){
            deliverPhoneInput.setText(GlobalApplication.getPhone());
        }
        if(!GlobalApplication.getEmail().equals("null")&&!GlobalApplication.getEmail().equals("")){
            deliverMailInput.setText(GlobalApplication.getEmail());
        }
        add = findViewById(R.id.add);

        // The extra must be present, since this line and most later callbacks dereference pos.
        pos = getIntent().getParcelableExtra("positionInfo");
        name.setText(pos.getName());
        //格式化岗位介绍
        String str = "所在城市–" + pos.getCity() + "\n";
        str = str + "公司名称–" + pos.getCompanyName() + "\n";
        str = str + "薪资–" + pos.getSalary() + "\n";
        str = str + "职位类型–" + pos.getType() + "\n";
        str = str + "所属领域–" + pos.getField() + "\n";
        str = str + "阶段要求–" + pos.getSuitableStage() + "\n";
        str = str + "学校要求–" + pos.getSchoolRequired() + "\n";
        str = str + "学历要求–" + pos.getDegreeName() + "\n";
        str = str + "职位介绍–\n" + pos.getIntroduction() + "\n";

        // M and d are not zero-padded, so single-digit months and days print as one digit;
        // Locale.CHINA keeps the output independent of the device locale.
        SimpleDateFormat format = new SimpleDateFormat("yyyy年M月d日",Locale.CHINA);
        str = str + "\n截止时间" + format.format(pos.getOfflineDate());
        introduction.setText(str);

        deliverGo.setOnClickListener(this);

        // Starts empty; onItemClick and onButtonClick change it and then send the matching notify
        // calls to the adapter.
        chosenResumes = new ArrayList<>();
        resumeAdapter = new ResumeAdapter(this,chosenResumes);
        resumeAdapter.setOnItemClickListener(this);
        resume.setAdapter(resumeAdapter);

        add.setOnClickListener(this);

        constraintLayout = findViewById(R.id.constraintLayout);
        // When the background layout gains focus, any open soft keyboard is hidden, so moving
        // focus away from the inputs closes it.
        constraintLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() { //收起软键盘

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) { // 表示已经获取焦点
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) { // 隐藏键盘
                        imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
            }

        });
        // A tap on the background reaches onClick, which requests focus for this layout and so
        // triggers the keyboard hiding above.
        constraintLayout.setOnClickListener(this);

    }

    /**
     * 添加简历Dialog
     */
    void addResume(){
        // A fresh list per call keeps each button's index i equal to its resume's position in
        // loadedResumes.
        loadedResumes = new ArrayList<>();
        final ProgressDialog progressDialog = new ProgressDialog(this);//开启等待框
        progressDialog.setMessage("加载简历中");
        progressDialog.setCancelable(false);
        // Not cancelable, so the user waits until one of the two callbacks below dismisses it.
        progressDialog.show();
        ResumeRequest.getResumeList(new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable error) { //请求失败
                // Only logs; no selection dialog opens and the chosen list is unchanged.
                progressDialog.dismiss();
                Log.e("ooops", res + error);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String res) {
                Log.e("aaaaaa",res);
                progressDialog.dismiss();
                try {
                    JSONObject json=new JSONObject(res);
                    // When success is false, nothing is shown beyond dismissing the progress
                    // dialog.
                    if(json.getBoolean("success")){
                        JSONArray jsonArray = json.getJSONArray("data");
                        // A non-empty list gives one radio button per resume in the dialog's radio
                        // group; an empty list uses the dialog_select_resume_empty layout and adds
                        // no buttons.
                        if(jsonArray.length()>0){
                            vagueDialog = new VagueDialog(DeliverActivity.this,R.layout.dialog_select_resume);
                            RadioGroup radioGroup = vagueDialog.findViewById(R.id.resume);
                            RadioGroup.LayoutParams params=new RadioGroup.LayoutParams(
                                    RadioGroup.LayoutParams.WRAP_CONTENT,
                                    RadioGroup.LayoutParams.WRAP_CONTENT);
                            // One LayoutParams with zero margins is shared by every button.
                            params.setMargins(0,0,0,0);
                            for(int i=0;i<jsonArray.length();i++){
                                RadioButton button=new RadioButton(vagueDialog.getContext());
                                loadedResumes.add(new Resume(jsonArray.getJSONObject(i)));
                                button.setText(loadedResumes.get(i).getResumeName());
                                // The tag is the index in loadedResumes that onItemClick reads
                                // back to pick the Resume.
                                button.setTag(i);
                                button.setTextColor(Color.parseColor("#000000"));
                                button.setTextSize(16);
                                button.setLayoutParams(params);
                                radioGroup.addView(button);
                            }
                        }else{
                            vagueDialog = new VagueDialog(DeliverActivity.this,R.layout.dialog_select_resume_empty);
                        }

                        // Both branches register the same two callbacks, so a pick goes to
                        // onItemClick and a cancel goes to onCancel.
                        vagueDialog.setOnItemClickListener(DeliverActivity.this);
                        vagueDialog.setOnCancelListener(DeliverActivity.this);
                        vagueDialog.show();

                    }

                } catch (JSONException e) {
                    // A malformed body or a missing key lands here: a toast reports the failure
                    // and no dialog opens.
                    e.printStackTrace();
                    Toast.makeText(DeliverActivity.this, "简历加载失败", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * 选择简历Dialog
     * @param parent 父类
     * @param view 视图
     * @param position 位置
     * @param id id
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position is an action code from VagueDialog, not a list index. Code 0 reads the checked
        // button inside view and inserts its resume at the front; with none checked nothing
        // changes. For example, with resumes A and B loaded, checking B gives tag 1, so
        // loadedResumes.get(1) goes to index 0.
        if(position==0){
            radioGroup = view.findViewById(R.id.resume);
            RadioButton button = view.findViewById(radioGroup.getCheckedRadioButtonId());
            Log.e("ser", button + "");
            if (button != null) {
                chosenResumes.add(0, loadedResumes.get((int) button.getTag()));
                resumeAdapter.notifyItemInserted(0);
                resumeAdapter.notifyItemRangeChanged(0, resumeAdapter.getItemCount());
            }
        } else if(position==1){
            vagueDialog.cancel();
        } else if(position==2){
            PositionInfoRequest.collectPosition(pos.getId(), new TextHttpResponseHandler(){
                @Override
                public void onFailure(int statusCode, Header[] headers, String res, Throwable error) { //请求失败
                    Log.e("oooooooooops", res + error);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String res) { //请求成功
                    Log.e("aaa", res);
                    try {
                        JSONObject json=new JSONObject(res);
                        if(json.getBoolean("success")){
                            vagueDialog = new VagueDialog(DeliverActivity.this,R.layout.dialog_message2);
                            vagueDialog.setOnItemClickListener(DeliverActivity.this);
                            vagueDialog.show();
                        }else{
                            // Shows the server's message field, parsing the body a second time to
                            // read it.
                            Toast.makeText(DeliverActivity.this,new  JSONObject(res).getString("message"),Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });
        } else if(position==3){
            // Code 3 opens the Add screen on top of this one.
            startActivity(new Intent(this,Add.class));
        }
    }

    /**
     * Registered only on the dialog shown after a successful submit, so closing that dialog ends
     * this screen.
     */
    @Override
    public void onDismiss(DialogInterface dialog) { //Dialog关闭
        finish();
    }

    /**
     * 点击事件
     * @param v 视图
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.deliver_go:
                // Submitting needs at least one chosen resume; with none, a toast is shown and no
                // request is sent.
                if(chosenResumes.size()==0){
                    Toast.makeText(DeliverActivity.this,"请选择一份简历",Toast.LENGTH_SHORT).show();
                    break;
                }
                deliverGo.setEnabled(false); //防止连续提交
                // Every failure path below restores the enabled state and white text; a successful
                // post leaves the button disabled.
                deliverGo.setTextColor(getResources().getColor(R.color.a4a4a4));
                // Ids are joined by commas in list order, e.g. ids 12, 5 and 30 give "12,5,30";
                // since picks are inserted at the front, the latest pick is first.
                StringBuilder s = new StringBuilder();
                s.append(Long.valueOf(chosenResumes.get(0).getId()).toString());
                for (int i = 1; i < chosenResumes.size(); i++)
                    s.append(",").append(Long.valueOf(chosenResumes.get(i).getId()).toString());
                PositionInfoRequest.submitPosition(pos.getId(), s.toString(),
                        mailTitleInput.getText().toString(),mailContentInput.getText().toString(),
                        deliverMailInput.getText().toString(),deliverPhoneInput.getText().toString(),
                        new TextHttpResponseHandler() {
                            @Override
                            public void onFailure(int statusCode, Header[] headers, String res, Throwable error) { //请求失败
                                Log.e("OOOOOOOOps", res + error);
                                Toast.makeText(DeliverActivity.this, "网络有点问题，请重试", Toast.LENGTH_SHORT).show();
                                deliverGo.setEnabled(true);
                                deliverGo.setTextColor(getResources().getColor(R.color.white));
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, String res) { //请求成功
                                Log.e("submit", res);
                                try {
                                    JSONObject json=new JSONObject(res);
                                    if(json.getBoolean("success")){
                                        vagueDialog = new VagueDialog(DeliverActivity.this, R.layout.dialog_message);
                                        vagueDialog.setOnItemClickListener(DeliverActivity.this);
                                        vagueDialog.setOnDismiss(DeliverActivity.this);
                                        vagueDialog.show();
                                    } else{
                                        Toast.makeText(DeliverActivity.this, "网络有点问题，请重试", Toast.LENGTH_SHORT).show();
                                        deliverGo.setEnabled(true);
                                        deliverGo.setTextColor(getResources().getColor(R.color.white));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    // A body that cannot be parsed is handled like a network
                                    // failure, which also re-enables the button.
                                    onFailure(statusCode, headers, res, e);
                                }

                            }
                        });
                break;
            case R.id.add:
                // Loads the resume list again and opens a new selection dialog.
                addResume();
                break;
            case R.id.constraintLayout:
                constraintLayout.requestFocus(); // 让当前视图获得焦点
                break;
        }
    }

    /**
     * Dialog中的点击事件(没啥用)
     * @param view 视图
     * @param position 位置
     */
    @Override
    public void onClick(View view, int position) {

    }


    /**
     * 简历列表中的点击事件
     * @param what 点击按钮
     * @param position 位置
     */
    @Override
    public void onButtonClick(int what, int position) {
        // Only what == 1 removes an item; other values are ignored. If removing position 1 leaves
        // the adapter reporting two items, the refresh covers 2 - 1 = 1 shifted item starting at
        // position 1. Once the list is empty, the add icon is shown again.
        if(what==1){
            chosenResumes.remove(position);
            resumeAdapter.notifyItemRemoved(position);
            resumeAdapter.notifyItemRangeChanged(position, resumeAdapter.getItemCount() - position);
            if(chosenResumes.size()==0)
                add.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 系统返回事件
     */
    @Override
    public void onBackPressed() {
        // Same confirmation as the Up arrow, but the confirm button runs the default back handling
        // instead of calling finish directly.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle("确认退出？");
        builder.setNegativeButton("取消", null);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DeliverActivity.super.onBackPressed();
            }
        });
        builder.show();
    }

    /**
     * Registered only on the resume selection dialog. If the position is not yet collected, it
     * shows dialog_interrupted, whose clicks return to onItemClick; if it is already collected,
     * the cancel just closes the dialog.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        if(pos.isCollected()==false){
            vagueDialog = new VagueDialog(DeliverActivity.this, R.layout.dialog_interrupted);
            vagueDialog.setOnItemClickListener(this);
            vagueDialog.show();
        }

    }
}
