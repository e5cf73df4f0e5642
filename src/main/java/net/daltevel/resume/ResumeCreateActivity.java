/*
 * Lets the user create a new resume or edit a stored one through a form, then saves it to a server
 * with an optional photo and a generated PDF. When started with an "id" extra, it loads that
 * resume, fills the form through setView, and sets hasResume so that saving updates the resume
 * instead of adding one. Five LinearLayouts hold repeatable rows (education, work, project, award
 * and custom), and each list's add button hides once that list holds three rows. createResume
 * reads those rows back into the Resume by child index and starts a strict chain: add or update,
 * upload the avatar if hasBitmap is set, upload the PDF, then return RESULT_OK. Every failure
 * along the chain dismisses the shared progress dialog and re-enables the save button.
 */
package net.daltevel.resume;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Objects;

import net.daltevel.AllPagesActivity;
import net.daltevel.GlobalApplication;
import net.daltevel.R;
import net.daltevel.networkapi.ResumeRequest;
import net.daltevel.vaguedialog.BlurringView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the single click listener for the add buttons, the photo controls, the save button and
 * the background layout, and dispatches on view id in onClick.
 */
public class ResumeCreateActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Null until either the server load succeeds or createResume builds a new one. The save button
     * checks this for null to tell a still-loading edit from a finished one.
     */
    private Resume resume;
    /**
     * Row containers. Each child is one inflated row layout, and both setView and createResume
     * address rows by their child index.
     */
    private LinearLayout educationList, workList, projectList, awardList, otherList;
    private LayoutInflater inflater;
    private Button addEducation, addWork, addProject, addAward, addOther, instruction, resumeGo;
    /**
     * The fields up to salary, plus language, computer and certificate, are bound once in
     * initView. The row fields (college to otherInput, time and job) are only scratch variables
     * that createResume re-points at each row's views in turn.
     */
    private EditText name, phone, mail, address, positionName, salary, college, profession, stage, city, startTime, endTime,
            content, companyName, position, department, projectName, awardName, otherName, otherInput,
            time, job, language, computer, certificate;
    /**
     * upload shows the chosen photo and opens the picker when tapped. uploadDelete clears the
     * photo and is visible only while hasBitmap is true.
     */
    private ImageView upload, uploadDelete;
    private Spinner positionType;
    /**
     * hasBitmap means the upload view holds a real photo rather than the placeholder, and it
     * decides whether an avatar is written and uploaded. hasResume means the activity was opened
     * with an id, so saving calls updateResume instead of addResume.
     */
    private boolean hasBitmap = false, hasResume;
    /**
     * Takes focus on a tap so that the soft keyboard is hidden by the focus listener set in
     * initView.
     */
    private ConstraintLayout constraintLayout;
    /**
     * avatarFile is written only when hasBitmap is true. pdfFile is null if PDF generation throws
     * or its write fails.
     */
    File avatarFile, pdfFile;
    /**
     * Shared by the whole save chain so that every callback, however deep, can change its message
     * or dismiss it.
     */
    ProgressDialog dialog;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resume_create);

        // requireNonNull throws at once if the theme provides no action bar, rather than failing
        // later on the title call.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("编辑简历");

        //初始化控件
        initView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow asks for confirmation in the same way as onBackPressed. Cancel
        // keeps the form, and confirm finishes without saving.
        if (item.getItemId() == android.R.id.home) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setCancelable(false);
            dialog.setTitle("确认退出？");
            dialog.setNegativeButton("取消", null);
            dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ResumeCreateActivity.this.finish();
                }
            });
            dialog.show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Binds views, installs the spinner adapter, then either loads an existing resume or seeds
     * empty rows, and finally wires the listeners. Listeners are attached after the load request
     * is sent, but the load callback fills the form only when the response arrives.
     */
    private void initView() {

        educationList = findViewById(R.id.education_list);
        workList = findViewById(R.id.work_list);
        projectList = findViewById(R.id.project_list);
        awardList = findViewById(R.id.award_list);
        otherList = findViewById(R.id.other_list);
        inflater = LayoutInflater.from(this);
        addEducation = findViewById(R.id.add_education);
        addWork = findViewById(R.id.add_work);
        addProject = findViewById(R.id.add_project);
        addAward = findViewById(R.id.add_award);
        addOther = findViewById(R.id.add_other);
        upload = findViewById(R.id.upload);
        uploadDelete = findViewById(R.id.upload_delete);
        instruction = findViewById(R.id.photo_instruction);
        resumeGo = findViewById(R.id.resume_go);

        name = findViewById(R.id.name_input);
        phone = findViewById(R.id.phone_input);
        mail = findViewById(R.id.email_input);
        address = findViewById(R.id.address_input);
        positionName = findViewById(R.id.positionName_input);
        positionType = findViewById(R.id.type_input);
        salary = findViewById(R.id.salary_input);

        language = findViewById(R.id.language_input);
        computer = findViewById(R.id.skill_input);
        certificate = findViewById(R.id.interest_input);

        //期望职位类型spinner
        // Selected text takes the name field's size. getTextSize() is in pixels, hence
        // COMPLEX_UNIT_PX. Dropdown rows are fixed at 48dp.
        ArrayAdapter<String> positionTypeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.position_type)) {
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                TextView tv = (TextView) v;
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, name.getTextSize());
                tv.setGravity(Gravity.CENTER);
                return v;
            }

            @Override
            public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {

                View v = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) v;
                tv.setGravity(Gravity.CENTER);
                tv.setHeight(BlurringView.dp2px(ResumeCreateActivity.this, 48));
                return v;
            }
        };
        positionType.setAdapter(positionTypeAdapter);


        // With no "id" extra the default of -1 selects the create path. Any other value, including
        // 0, is treated as an existing resume id.
        long id = getIntent().getLongExtra("id", -1);
        if (id != -1) {
            hasResume = true;

            final ProgressDialog dialog = new ProgressDialog(this);
            dialog.setMessage("加载简历中");
            dialog.setCancelable(true);
            // Cancelable, and dismissed here once the loaded resume has filled the form. A resume
            // that cannot be loaded closes the editor, which has nothing to save then.
            dialog.show();
            // The request runs asynchronously. Until onSuccess sets resume, the form stays empty
            // and the save button refuses to submit.
            ResumeRequest.getResume(id, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                    Log.e("OOOOOOOOOOOOOOOps:", s + s);
                    dialog.dismiss();
                    Toast.makeText(ResumeCreateActivity.this, "网络有点问题，请重试", Toast.LENGTH_SHORT).show();
                    finish();
                }

                @Override
                public void onSuccess(int i, Header[] headers, String s) {
                    Log.e("aaaa", s);
                    try {
                        // The resume lives under the "data" key of the response. Any parse or fill
                        // error lands in the catch block, which closes the editor.
                        resume = new Resume(new JSONObject(s).getJSONObject("data"));
                        setView(resume);
                        dialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                        dialog.dismiss();
                        Toast.makeText(ResumeCreateActivity.this, "简历加载失败", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }
            });

        } else {
            // A new resume starts with one blank row each for education, work, project and award,
            // while the custom section starts with no rows.
            hasResume = false;
            addEducationExperience();
            addWorkExperience();
            addProjectExperience();
            addAwardExperience();
        }

        //监听
        addEducation.setOnClickListener(this);
        addWork.setOnClickListener(this);
        addProject.setOnClickListener(this);
        addAward.setOnClickListener(this);
        addOther.setOnClickListener(this);
        upload.setOnClickListener(this);
        uploadDelete.setOnClickListener(this);
        instruction.setOnClickListener(this);
        resumeGo.setOnClickListener(this);
        constraintLayout = findViewById(R.id.constraintLayout);
        // Paired with the background click listener and the constraintLayout case in onClick.
        // Tapping empty space moves focus here, and gaining focus hides the keyboard, with the
        // window token taken from the focused view.
        constraintLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
            }
        });
        constraintLayout.setOnClickListener(this);
    }

    /**
     * Fills the form from a loaded resume. Each row loop assumes its list starts empty, which
     * holds because the edit path in initView adds no seed rows, so the row just added is at index
     * i. The add methods do not refuse a fourth row, so a resume with more than three entries
     * shows them all with the add button hidden.
     */
    private void setView(Resume r) {
        name.setText(r.getName());
        phone.setText(r.getPhone());
        mail.setText(r.getMail());
        address.setText(r.getAddress());
        positionName.setText(r.getPositionName());
        // The stored position type is used directly as a spinner index, so it must lie within the
        // position_type array.
        positionType.setSelection(r.getPositionType());
        salary.setText(r.getSalary());

        // The education row reuses the ids name_input, position_input and department_input for
        // college, stage and city, which matches the way createResume reads them back.
        for (int i = 0; i < r.getEducationalExperiences().size(); i++) {
            EducationalExperience e = r.getEducationalExperiences().get(i);
            addEducationExperience();
            View education = educationList.getChildAt(i);
            ((EditText) education.findViewById(R.id.name_input)).setText(e.getCollege());
            ((EditText) education.findViewById(R.id.profession_input)).setText(e.getProfession());
            ((EditText) education.findViewById(R.id.position_input)).setText(e.getStage());
            ((EditText) education.findViewById(R.id.department_input)).setText(e.getCity());
            ((EditText) education.findViewById(R.id.time_input)).setText(e.getStartTime());
            ((EditText) education.findViewById(R.id.end_time_input)).setText(e.getEndTime());
            ((EditText) education.findViewById(R.id.content_input)).setText(e.getContent());
        }
        for (int i = 0; i < r.getWorkExperiences().size(); i++) {
            WorkExperience we = r.getWorkExperiences().get(i);
            addWorkExperience();
            View work = workList.getChildAt(i);
            ((EditText) work.findViewById(R.id.name_input)).setText(we.getCompanyName());
            ((EditText) work.findViewById(R.id.city_input)).setText(we.getCity());
            ((EditText) work.findViewById(R.id.position_input)).setText(we.getPosition());
            ((EditText) work.findViewById(R.id.department_input)).setText(we.getDepartment());
            ((EditText) work.findViewById(R.id.time_input)).setText(we.getStartTime());
            ((EditText) work.findViewById(R.id.end_time_input)).setText(we.getEndTime());
            ((EditText) work.findViewById(R.id.content_input)).setText(we.getContent());
        }
        for (int i = 0; i < r.getProjects().size(); i++) {
            Project p = r.getProjects().get(i);
            addProjectExperience();
            View project = projectList.getChildAt(i);
            ((EditText) project.findViewById(R.id.name_input)).setText(p.getName());
            ((EditText) project.findViewById(R.id.city_input)).setText(p.getCity());
            ((EditText) project.findViewById(R.id.job_input)).setText(p.getJob());
            ((EditText) project.findViewById(R.id.time_input)).setText(p.getStartTime());
            ((EditText) project.findViewById(R.id.end_time_input)).setText(p.getEndTime());
            ((EditText) project.findViewById(R.id.content_input)).setText(p.getContent());
        }
        for (int i = 0; i < r.getAwards().size(); i++) {
            Award a = r.getAwards().get(i);
            addAwardExperience();
            View award = awardList.getChildAt(i);
            ((EditText) award.findViewById(R.id.name_input)).setText(a.getName());
            ((EditText) award.findViewById(R.id.time_input)).setText(a.getTime());
        }
        // Custom entries are two parallel lists matched by index. Entry i takes its title from
        // getOtherNames().get(i) and its body from getOtherInputs().get(i), so the inputs list
        // must be at least as long as the names list.
        for (int i = 0; i < r.getOtherNames().size(); i++) {
            addOtherExperience();
            View other = otherList.getChildAt(i);
            ((EditText) other.findViewById(R.id.name)).setText(r.getOtherNames().get(i));
            ((EditText) other.findViewById(R.id.name_input)).setText(r.getOtherInputs().get(i));
        }

        language.setText(r.getLanguages());
        computer.setText(r.getComputer());
        certificate.setText(r.getCertificates());

        // The picture path is compared with the literal text "null". Any other value counts as a
        // stored photo, which sets hasBitmap and shows the delete control.
        if (!resume.getPicture().equals("null")) {
            hasBitmap = true;
            uploadDelete.setVisibility(View.VISIBLE);
            // The stored picture value is appended directly to the service base address to form
            // the image URL.
            ImageLoader.getInstance().displayImage("https://resume-service.example" + resume.getPicture(), upload);
        }
    }

    //添加教育经历
    private void addEducationExperience() {
        // Inflated with attachToRoot false so that the row can be attached explicitly through
        // addView below, after focus has been cleared.
        final View view = inflater.inflate(R.layout.edit_education_experience, educationList, false);
        ((Button) view.findViewById(R.id.delete)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delete button removes only its own row. Because the count has just dropped
                // below the cap, the add button is shown again.
                educationList.removeView(view);
                addEducation.setVisibility(View.VISIBLE);
            }
        });
        // Clearing the current focus before inserting the row keeps the focused field from holding
        // on while the list grows.
        if (getCurrentFocus() != null) getCurrentFocus().clearFocus();
        educationList.addView(view);
        // Worked example: with two rows, adding a third gives a count of 3 and hides the add
        // button. Deleting any row brings it back.
        if (educationList.getChildCount() >= 3) {
            addEducation.setVisibility(View.GONE);
        }
    }

    //添加工作经验
    private void addWorkExperience() {
        // Same pattern as addEducationExperience: the work row is added to workList, and addWork
        // hides at three rows.
        final View view = inflater.inflate(R.layout.edit_work_experience, workList, false);
        ((Button) view.findViewById(R.id.delete)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                workList.removeView(view);
                addWork.setVisibility(View.VISIBLE);
            }
        });
        if (getCurrentFocus() != null) getCurrentFocus().clearFocus();
        workList.addView(view);
        if (workList.getChildCount() >= 3) {
            addWork.setVisibility(View.GONE);
        }
    }

    //添加项目经验
    private void addProjectExperience() {
        // Same pattern for project rows in projectList, capped through addProject.
        final View view = inflater.inflate(R.layout.edit_project_experience, projectList, false);
        ((Button) view.findViewById(R.id.delete)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                projectList.removeView(view);
                addProject.setVisibility(View.VISIBLE);
            }
        });
        if (getCurrentFocus() != null) getCurrentFocus().clearFocus();
        projectList.addView(view);
        if (projectList.getChildCount() >= 3) {
            addProject.setVisibility(View.GONE);
        }
    }

    //添加荣誉奖项
    private void addAwardExperience() {
        // Same pattern for award rows in awardList, capped through addAward.
        final View view = inflater.inflate(R.layout.edit_award_experience, awardList, false);
        ((Button) view.findViewById(R.id.delete)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                awardList.removeView(view);
                addAward.setVisibility(View.VISIBLE);
            }
        });
        if (getCurrentFocus() != null) getCurrentFocus().clearFocus();
        awardList.addView(view);
        if (awardList.getChildCount() >= 3) {
            addAward.setVisibility(View.GONE);
        }
    }

    //添加自定义一栏
    private void addOtherExperience() {
        // Same pattern for the custom rows, each holding a title field (id name) and a body field
        // (id name_input).
        final View view = inflater.inflate(R.layout.edit_other_experience, otherList, false);
        ((Button) view.findViewById(R.id.delete)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                otherList.removeView(view);
                addOther.setVisibility(View.VISIBLE);
            }
        });
        if (getCurrentFocus() != null) getCurrentFocus().clearFocus();
        otherList.addView(view);
        if (otherList.getChildCount() >= 3) {
            addOther.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.add_education:
                addEducationExperience();
                break;

            case R.id.add_work:
                addWorkExperience();
                break;

            case R.id.add_project:
                addProjectExperience();
                break;

            case R.id.add_award:
                addAwardExperience();
                break;

            case R.id.add_other:
                addOtherExperience();
                break;

            case R.id.upload:
                //通过Intent隐式调用系统的图片浏览功能实现
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                try {
                    startActivityForResult(intent, 0);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(this, "没有浏览图片的应用", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.upload_delete:
                // Restores the placeholder and clears hasBitmap, so the next save neither writes
                // nor uploads an avatar.
                upload.setImageDrawable(getResources().getDrawable(R.drawable.add));
                hasBitmap = false;
                uploadDelete.setVisibility(View.INVISIBLE);
                break;

            case R.id.photo_instruction:
                startActivity(new Intent(this, HowToSelectActivity.class));
                break;

            case R.id.resume_go:
                // The loading dialog can be cancelled, but a resume being edited is saved only
                // once it has loaded.
                if (hasResume && resume == null) {
                    Toast.makeText(this, "简历加载中", Toast.LENGTH_SHORT).show();
                    break;
                }
                createResume();
                break;

            case R.id.constraintLayout:
                constraintLayout.requestFocus();//获取Constraint焦点

                break;
        }
    }

    /**
     * Copies the form into a Resume, renders the PDF, and starts the upload chain. The save button
     * stays disabled until the chain either finishes, which ends the activity, or fails, which
     * re-enables it.
     */
    private void createResume() {

        // Disabling the button first blocks a second tap from starting a parallel save while this
        // one is in progress.
        resumeGo.setEnabled(false);
        resumeGo.setTextColor(getResources().getColor(R.color.a4a4a4));

        if (hasBitmap) {
            //压缩图片
            Bitmap bitmap = ((BitmapDrawable) upload.getDrawable()).getBitmap();

            // The file name is fixed, so each save overwrites the previous avatar file in the
            // cache storage.
            avatarFile = new File(GlobalApplication.getCacheStorage(), "avatar.jpg");

            //照片不能超过3MB
            try {
                FileOutputStream fos = new FileOutputStream(avatarFile);
                // Compressed as JPEG at quality 100. If writing throws, the error is only logged
                // and the size check below still runs on whatever the file holds.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Files larger than 3145720 bytes are rejected. The button is restored and nothing is
            // sent; this happens before the progress dialog is created.
            if (avatarFile.length() > 3145720) {
                Toast.makeText(this, "照片大小不能超过3MB！", Toast.LENGTH_SHORT).show();

                resumeGo.setEnabled(true);
                resumeGo.setTextColor(getResources().getColor(R.color.white));
                return;
            }
        }

        // Not cancelable, so it can only be closed by the callbacks of the save chain.
        dialog = new ProgressDialog(this);
        dialog.setMessage("制作简历中");
        dialog.setCancelable(false);
        dialog.show();

        // An edited resume is updated in place on the loaded object, so any fields the form does
        // not show keep their loaded values.
        if (!hasResume) resume = new Resume();

        resume.setName(name.getText().toString());
        resume.setPhone(phone.getText().toString());
        resume.setMail(mail.getText().toString());
        resume.setAddress(address.getText().toString());
        resume.setPositionName(positionName.getText().toString());
        // The type is always cleared, and the stage always comes from GlobalApplication rather
        // than from the form.
        resume.setType("");
        resume.setStage(GlobalApplication.getStage());
        resume.setSalary(salary.getText().toString());
        resume.setPositionType(positionType.getSelectedItemPosition());


        // Reads each education row by index with the same ids that setView writes, so both sides
        // must agree on the id-to-field mapping.
        ArrayList<EducationalExperience> educationalExperiences = new ArrayList<>();
        int childCount = educationList.getChildCount();
        if (childCount > 0) {
            for (int i = 0; i < childCount; i++) {
                EducationalExperience experience = new EducationalExperience();
                View view = educationList.getChildAt(i);
                // These assignments overwrite the shared scratch fields for each row. They hold no
                // meaning outside this loop.
                college = view.findViewById(R.id.name_input);
                profession = view.findViewById(R.id.profession_input);
                stage = view.findViewById(R.id.position_input);
                city = view.findViewById(R.id.department_input);
                startTime = view.findViewById(R.id.time_input);
                endTime = view.findViewById(R.id.end_time_input);
                content = view.findViewById(R.id.content_input);

                experience.setCollege(college.getText().toString());
                experience.setProfession(profession.getText().toString());
                experience.setStage(stage.getText().toString());
                experience.setCity(city.getText().toString());
                experience.setStartTime(startTime.getText().toString());
                experience.setEndTime(endTime.getText().toString());
                experience.setContent(content.getText().toString());

                educationalExperiences.add(experience);
            }
        }

        ArrayList<WorkExperience> workExperiences = new ArrayList<>();
        childCount = workList.getChildCount();
        if (childCount > 0) {
            for (int i = 0; i < childCount; i++) {
                WorkExperience experience = new WorkExperience();
                View view = workList.getChildAt(i);
                companyName = view.findViewById(R.id.name_input);
                city = view.findViewById(R.id.city_input);
                position = view.findViewById(R.id.position_input);
                department = view.findViewById(R.id.department_input);
                startTime = view.findViewById(R.id.time_input);
                endTime = view.findViewById(R.id.end_time_input);
                content = view.findViewById(R.id.content_input);

                experience.setCompanyName(companyName.getText().toString());
                experience.setCity(city.getText().toString());
                experience.setPosition(position.getText().toString());
                experience.setDepartment(department.getText().toString());
                experience.setStartTime(startTime.getText().toString());
                experience.setEndTime(endTime.getText().toString());
                experience.setContent(content.getText().toString());

                workExperiences.add(experience);
            }
        }

        ArrayList<Project> projects = new ArrayList<>();
        childCount = projectList.getChildCount();
        if (childCount > 0) {
            for (int i = 0; i < childCount; i++) {
                Project project = new Project();
                View view = projectList.getChildAt(i);
                projectName = view.findViewById(R.id.name_input);
                city = view.findViewById(R.id.city_input);
                job = view.findViewById(R.id.job_input);
                startTime = view.findViewById(R.id.time_input);
                endTime = view.findViewById(R.id.end_time_input);
                content = view.findViewById(R.id.content_input);

                project.setName(projectName.getText().toString());
                project.setCity(city.getText().toString());
                project.setJob(job.getText().toString());
                project.setStartTime(startTime.getText().toString());
                project.setEndTime(endTime.getText().toString());
                project.setContent(content.getText().toString());

                projects.add(project);
            }
        }

        ArrayList<Award> awards = new ArrayList<>();
        childCount = awardList.getChildCount();
        if (childCount > 0) {
            for (int i = 0; i < childCount; i++) {
                Award award = new Award();
                View view = awardList.getChildAt(i);
                awardName = view.findViewById(R.id.name_input);
                time = view.findViewById(R.id.time_input);

                award.setName(awardName.getText().toString());
                award.setTime(time.getText().toString());

                awards.add(award);
            }
        }

        // Names and inputs are appended together for each row, so both lists always have the same
        // length and stay aligned by index.
        ArrayList<String> otherNames = new ArrayList<>();
        ArrayList<String> otherInputs = new ArrayList<>();
        childCount = otherList.getChildCount();
        if (childCount > 0) {
            for (int i = 0; i < childCount; i++) {
                View view = otherList.getChildAt(i);
                otherName = view.findViewById(R.id.name);
                otherNames.add(otherName.getText().toString());
                otherInput = view.findViewById(R.id.name_input);
                otherInputs.add(otherInput.getText().toString());
            }
        }

        resume.setEducationalExperiences(educationalExperiences);
        resume.setWorkExperiences(workExperiences);
        resume.setProjects(projects);
        resume.setAwards(awards);
        resume.setOtherNames(otherNames);
        resume.setOtherInputs(otherInputs);
        resume.setLanguages(language.getText().toString());
        resume.setComputer(computer.getText().toString());
        resume.setCertificates(certificate.getText().toString());

        // An empty or missing resume name defaults to the person's name and the position name
        // joined by a hyphen, for example "Kai" and "Designer" become "Kai-Designer". A name
        // already set is kept.
        if (resume.getResumeName() == null || resume.getResumeName().equals(""))
            resume.setResumeName(resume.getName() + "-" + resume.getPositionName());

        //生成pdf文件
        pdfFile = null;
        try {
            // The bitmap is passed only when a photo is shown, so the PDF is built without a
            // picture otherwise. On an exception pdfFile stays null; the fields are still saved,
            // and the PDF upload then fails and stops the chain.
            pdfFile = PdfGenerate.go(this, getResources(), resume, hasBitmap ? ((BitmapDrawable) upload.getDrawable()).getBitmap() : null);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Oops", Toast.LENGTH_SHORT).show();
        }

        dialog.setMessage("上传简历中");
        // The update and add branches have identical callbacks. Both continue to uploadPicture
        // only when the JSON "success" flag is true.
        if (hasResume)
            ResumeRequest.updateResume(resume, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                    Log.e("ooooooops", s + throwable);
                    dialog.dismiss();
                    resumeGo.setEnabled(true);
                    resumeGo.setTextColor(getResources().getColor(R.color.white));
                    Toast.makeText(ResumeCreateActivity.this, "网络有点问题，请重试", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(int i, Header[] headers, String s) {
                    Log.e("aaa", s);
                    try {
                        if (new JSONObject(s).getBoolean("success")) {
                            dialog.setMessage("上传头像中");
                            // The raw response is passed on so that uploadPicture can take the
                            // resume id from it. This works for both new and updated resumes.
                            uploadPicture(s);//上传照片
                        } else {
                            dialog.dismiss();
                            resumeGo.setEnabled(true);
                            resumeGo.setTextColor(getResources().getColor(R.color.white));
                            Toast.makeText(ResumeCreateActivity.this, new JSONObject(s).getString("message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A body that is not valid JSON, or lacks "success", is handled like a
                        // network failure, which dismisses the dialog and re-enables the button.
                        onFailure(i, headers, s, e);
                    }
                }
            });
        else
            ResumeRequest.addResume(resume, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                    Log.e("ooooooops", s + throwable);
                    dialog.dismiss();
                    resumeGo.setEnabled(true);
                    resumeGo.setTextColor(getResources().getColor(R.color.white));
                    Toast.makeText(ResumeCreateActivity.this, "网络有点问题，请重试", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(int i, Header[] headers, String s) {
                    Log.e("aaa", s);
                    try {
                        if (new JSONObject(s).getBoolean("success")) {
                            dialog.setMessage("上传头像中");
                            uploadPicture(s);//上传照片
                        } else {
                            dialog.dismiss();
                            resumeGo.setEnabled(true);
                            resumeGo.setTextColor(getResources().getColor(R.color.white));
                            Toast.makeText(ResumeCreateActivity.this, new JSONObject(s).getString("message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        onFailure(i, headers, s, e);
                    }
                }
            });

    }

    /**
     * The middle step of the chain. It extracts the saved resume's id, uploads the avatar when one
     * is set, and then hands the same id to uploadPdf.
     */
    private void uploadPicture(String responseJSONStr) {

        try {
            // The id is read from data.id in the add or update response. If that is missing, the
            // catch block below ends the chain.
            final long id = new JSONObject(responseJSONStr).getJSONObject("data").getLong("id");

            // The avatar is uploaded only while hasBitmap is true. Otherwise the chain goes
            // straight to the PDF, and any picture stored earlier is left untouched.
            if (hasBitmap)
                ResumeRequest.uploadPicture(id, avatarFile, new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                        Log.e("ooooooops", s + throwable);
                        dialog.dismiss();
                        resumeGo.setEnabled(true);
                        resumeGo.setTextColor(getResources().getColor(R.color.white));
                        Toast.makeText(ResumeCreateActivity.this, "网络有点问题，请重试", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(int i, Header[] headers, String s) {
                        Log.e("aaa", s);

                        try {
                            if (new JSONObject(s).getBoolean("success")) {
                                dialog.setMessage("上传PDF中");
                                uploadPdf(id);//上传pdf
                            } else {
                                dialog.dismiss();
                                resumeGo.setEnabled(true);
                                resumeGo.setTextColor(getResources().getColor(R.color.white));
                                Toast.makeText(ResumeCreateActivity.this, new JSONObject(s).getString("message"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            onFailure(i, headers, s, e);
                        }
                    }
                });
            else uploadPdf(id);

        } catch (JSONException e) {
            e.printStackTrace();
            dialog.dismiss();
            resumeGo.setEnabled(true);
            resumeGo.setTextColor(getResources().getColor(R.color.white));
            Toast.makeText(ResumeCreateActivity.this, "网络有点问题，请重试", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The last step of the chain. It uploads pdfFile for the given resume id and, on success, ends
     * the activity with RESULT_OK.
     */
    private void uploadPdf(long id) {
        ResumeRequest.uploadPDF(id, pdfFile, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                Log.e("pdfooooooops", s + throwable);
                dialog.dismiss();
                resumeGo.setEnabled(true);
                resumeGo.setTextColor(getResources().getColor(R.color.white));
                Toast.makeText(ResumeCreateActivity.this, "网络有点问题，请重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                try {
                    // A successful upload returns RESULT_OK to the caller. The intent that names
                    // AllPagesActivity is only carried as the result data and is not started here.
                    if (new JSONObject(s).getBoolean("success")) {
                        dialog.dismiss();
                        Intent intent = new Intent(ResumeCreateActivity.this, AllPagesActivity.class);
                        setResult(RESULT_OK, intent);
                        Log.e("pdfgo", s);
                        finish();
                    } else {
                        dialog.dismiss();
                        resumeGo.setEnabled(true);
                        resumeGo.setTextColor(getResources().getColor(R.color.white));
                        Toast.makeText(ResumeCreateActivity.this, new JSONObject(s).getString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    onFailure(i, headers, s, e);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setCancelable(false);
        dialog.setTitle("确认退出？");
        dialog.setNegativeButton("取消", null);
        dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ResumeCreateActivity.super.onBackPressed();
            }
        });
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Fixed cache path that the crop activity writes into through EXTRA_OUTPUT. The crop
        // result branch displays this file.
        File file = new File(GlobalApplication.getCacheStorage(), "resumeAvatar.png");
        // Results other than RESULT_OK, such as a cancelled pick or crop, leave the current photo
        // and hasBitmap unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0:
                    //已从系统图库选择一张图片
                    //尝试系统裁剪
                    Intent cropIntent = new Intent("com.android.camera.action.CROP");
                    cropIntent.setDataAndType(data.getData(), "image/*");
                    cropIntent.putExtra("crop", "true");

                    //获取的剪裁框的比例,在此设定为5：7
                    cropIntent.putExtra("aspectX", 5);
                    cropIntent.putExtra("aspectY", 7);

                    //输出的大小500*700
                    cropIntent.putExtra("outputX", 500);
                    cropIntent.putExtra("outputY", 700);

                    // With return-data false the crop app writes its result to the EXTRA_OUTPUT
                    // file instead of returning it in the intent. Case 1 therefore reads the file
                    // rather than the result data.
                    cropIntent.putExtra("scale", true);
                    cropIntent.putExtra("return-data", false);
                    cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                    cropIntent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());

                    try {
                        startActivityForResult(cropIntent, 1);
                    } catch (ActivityNotFoundException e) {
                        // No crop app: the picked photo is shown as it is.
                        ImageLoader.getInstance().displayImage(data.getData().toString(), upload);
                        hasBitmap = true;
                        uploadDelete.setVisibility(View.VISIBLE);
                    }
                    break;

                case 1:
                    ImageLoader.getInstance().displayImage("file://" + file, upload);
                    hasBitmap = true;
                    uploadDelete.setVisibility(View.VISIBLE);
                    break;

            }
        }
    }
}
