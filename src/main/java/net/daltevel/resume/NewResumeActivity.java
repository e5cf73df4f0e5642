package net.daltevel.resume;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Objects;

import net.daltevel.R;

/**
 * 新建简历：ResumePageFragment starts it for a result (request code 0) to add another resume.
 * It leads to ResumeCreateActivity and finishes with RESULT_OK once a resume has been saved, so
 * the caller reloads its list.
 */
public class NewResumeActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_resume);

        //设置返回键
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("新建简历");

        findViewById(R.id.create).setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.create) {
            // Without an "id" extra ResumeCreateActivity starts a blank resume.
            startActivityForResult(new Intent(this, ResumeCreateActivity.class), 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK comes only after the new resume and its PDF are uploaded. Cancelling the
        // editor leaves this page open.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
