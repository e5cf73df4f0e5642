/*
 * Shows a help screen with two collapsible sections, a tips text and a group of twelve sample
 * images, each toggled by tapping its arrow icon. Both arrows start as up arrows, and a down arrow
 * marks a collapsed section. The tips toggle works from the text view's current visibility. The
 * samples toggle keeps its state in the hidden field and passes it to setView, which flips the
 * section.
 */
package net.daltevel.resume;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Objects;

import net.daltevel.R;

public class HowToSelectActivity extends AppCompatActivity {
    ImageView tipsArrow,samplesArrow;
    TextView tips;
    /**
     * True once setView has hidden the samples; feeding it back into setView inverts the section
     * on each tap.
     */
    boolean hidden = false;
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow closes this screen at once, with no confirmation.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_how_to_select);

        //设置返回键
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        tips = findViewById(R.id.textView80);
        tipsArrow = findViewById(R.id.imageView16);
        samplesArrow = findViewById(R.id.imageView24);

        tipsArrow.setImageResource(R.drawable.icon_up_arrow);
        samplesArrow.setImageResource(R.drawable.icon_up_arrow);

        tipsArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any state other than VISIBLE, including INVISIBLE, counts as collapsed, so the
                // next tap shows the text and restores the up arrow.
                if(tips.getVisibility() == View.VISIBLE){
                    tips.setVisibility(View.GONE);
                    tipsArrow.setImageResource(R.drawable.icon_down_arrow);
                }else{
                    tips.setVisibility(View.VISIBLE);
                    tipsArrow.setImageResource(R.drawable.icon_up_arrow);
                }
            }
        });

        samplesArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // hidden starts false, meaning the samples are showing, so the first tap calls
                // setView(false) and collapses them; the next tap calls setView(true).
                setView(hidden);
            }
        });
    }

    /**
     * Looks up all twelve image views on every call, applies one visibility to all of them, swaps
     * the arrow icon and records the new state in hidden.
     */
    private void setView(boolean show) {//true显示 false隐藏
        ImageView imageView49, imageView50, imageView51,imageView52,
                imageView53, imageView54, imageView55,
                imageView56, imageView57, imageView58,
                imageView59, imageView60;
        imageView49 = findViewById(R.id.imageView49);
        imageView50 = findViewById(R.id.imageView50);
        imageView51 = findViewById(R.id.imageView51);
        imageView52 = findViewById(R.id.imageView52);
        imageView53 = findViewById(R.id.imageView53);
        imageView54 = findViewById(R.id.imageView54);
        imageView55 = findViewById(R.id.imageView55);
        imageView56 = findViewById(R.id.imageView56);
        imageView57 = findViewById(R.id.imageView57);
        imageView58 = findViewById(R.id.imageView58);
        imageView59 = findViewById(R.id.imageView59);
        imageView60 = findViewById(R.id.imageView60);

        ImageView[] iv = {imageView49,imageView50,imageView51,imageView52,
                imageView53,imageView54,imageView55,imageView56,imageView57,
                imageView58,imageView59,imageView60};
        int a = iv.length;
        if(show){
            for (int i=0;i<a;i++)
            {
                iv[i].setVisibility(View.VISIBLE);
            }
            samplesArrow.setImageResource(R.drawable.icon_up_arrow);
            hidden = false;
        }else {
            for (int i=0;i<a;i++)
            {
                iv[i].setVisibility(View.GONE);
            }
            samplesArrow.setImageResource(R.drawable.icon_down_arrow);
            hidden = true;
        }
    }
}
