/*
 * Goes from the resume tab through the new-resume and editor screens into the photo tips, building
 * each activity from the intent the one before it started. Checks that the tip text and the twelve
 * sample photos fold and unfold on their toggles, and that the home menu item finishes the tips
 * screen.
 */
package net.daltevel.resume;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import net.daltevel.AllPagesActivity;
import net.daltevel.R;
import net.daltevel.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The photo tips, opened from the resume editor's 照片要求. */
@RunWith(RobolectricTestRunner.class)
public class HowToSelectActivityTest {
    /**
     * The twelve sample image ids that imageView24 hides or shows together.
     */
    private static final int[] SAMPLES = {R.id.imageView49, R.id.imageView50, R.id.imageView51, R.id.imageView52, R.id.imageView53,
            R.id.imageView54, R.id.imageView55, R.id.imageView56, R.id.imageView57, R.id.imageView58, R.id.imageView59, R.id.imageView60};

    @Before
    public void setUp() {
        TestServer.start();
    }

    @Test
    public void theTipsAndTheSamplePhotosFoldAndUnfold() {
        AllPagesActivity pages = ResumeScreens.open("13800000001");
        ResumeScreens.resumeTab(pages);
        ResumeScreens.shown(pages).getView().findViewById(R.id.add).performClick();
        NewResumeActivity newResume = Robolectric.buildActivity(NewResumeActivity.class, shadowOf(pages).getNextStartedActivity()).setup().get();
        newResume.findViewById(R.id.create).performClick();
        ResumeCreateActivity editor = Robolectric.buildActivity(ResumeCreateActivity.class, shadowOf(newResume).getNextStartedActivity()).setup().get();
        editor.findViewById(R.id.photo_instruction).performClick();
        HowToSelectActivity tips = Robolectric.buildActivity(HowToSelectActivity.class, shadowOf(editor).getNextStartedActivity()).setup().get();

        View text = tips.findViewById(R.id.textView80);
        // The text starts visible: the first click hides it and the second shows it again.
        tips.findViewById(R.id.imageView16).performClick();
        assertEquals(View.GONE, text.getVisibility());
        tips.findViewById(R.id.imageView16).performClick();
        assertEquals(View.VISIBLE, text.getVisibility());
        // The samples start visible, so the first click on imageView24 hides all twelve and the
        // second shows them again. Each pass checks every id.
        for (int visibility : new int[]{View.GONE, View.VISIBLE}) {
            tips.findViewById(R.id.imageView24).performClick();
            for (int sample : SAMPLES) assertEquals(visibility, tips.findViewById(sample).getVisibility());
        }
        shadowOf(tips).clickMenuItem(android.R.id.home);
        assertTrue(tips.isFinishing());
    }
}
