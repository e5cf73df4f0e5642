package net.daltevel.feedback;

import androidx.appcompat.app.AppCompatActivity;

// SKELETON: compiles only; to be written.
public class FeedBackSubmit extends AppCompatActivity {
}
