package net.daltevel.login;

import androidx.appcompat.app.AppCompatActivity;

// SKELETON: compiles only; to be written.
public class NoteActivity extends AppCompatActivity {
}
