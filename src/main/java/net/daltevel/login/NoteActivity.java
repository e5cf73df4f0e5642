/*
 * Shows a fixed layout under an action bar titled with the agreement's name; the up arrow only
 * closes the screen, and nothing is loaded or returned.
 */
package net.daltevel.login;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Objects;

import net.daltevel.R;

/**
 * Shows the user agreement and privacy policy, opened from the link under the login form.
 */
public class NoteActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note);
        // requireNonNull fails here at once if the theme gives no action bar, so setTitle on the
        // next line can rely on it.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("用户注册协议与隐私政策");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
