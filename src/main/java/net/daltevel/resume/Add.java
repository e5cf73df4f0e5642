/*
 * Shows the activity_add layout as its own screen, which DeliverActivity opens, then runs a view
 * setup step that is empty.
 */
package net.daltevel.resume;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import net.daltevel.R;

public class Add extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add);
        initView();
    }

    private void initView() {

    }

}
