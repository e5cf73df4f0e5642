package net.daltevel.resume;

import androidx.appcompat.app.AppCompatActivity;

// SKELETON: compiles only; to be written.
public class NewResumeActivity extends AppCompatActivity {
}
