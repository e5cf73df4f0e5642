package net.daltevel.resume;

import static net.daltevel.resume.ResumeScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import java.io.File;
import java.nio.file.Files;

import net.daltevel.AllPagesActivity;
import net.daltevel.R;
import net.daltevel.TestServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** Writing a resume in the editor: rows, photo, the PDF and the three uploads. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowPdfDocument.class)
public class ResumeCreateActivityTest {

    @Before
    public void setUp() {
        TestServer.start();
    }

    @Test
    public void aFirstResumeIsWrittenLaidOutAndUploaded() throws Exception {
        AllPagesActivity pages = ResumeScreens.open("13800000006");
        ResumeScreens.resumeTab(pages);
        TestServer.await(() -> "6".equals(ResumeScreens.shown(pages).getTag()));
        ResumeScreens.shown(pages).getView().findViewById(R.id.create).performClick();
        Intent toEditor = shadowOf(pages).getNextStartedActivityForResult().intent;
        ResumeCreateActivity editor = Robolectric.buildActivity(ResumeCreateActivity.class, toEditor).setup().get();

        type(editor, R.id.name_input, "蓝莓");
        type(editor, R.id.phone_input, "13800000006");
        type(editor, R.id.email_input, "blueberry@mail.example");
        type(editor, R.id.positionName_input, "分析师");
        ((Spinner) editor.findViewById(R.id.type_input)).setSelection(2);
        LinearLayout education = editor.findViewById(R.id.education_list);
        editor.findViewById(R.id.add_education).performClick();
        ((android.widget.EditText) education.getChildAt(0).findViewById(R.id.name_input)).setText("浙江大学");
        education.getChildAt(1).findViewById(R.id.delete).performClick();
        LinearLayout work = editor.findViewById(R.id.work_list);
        work.getChildAt(0).findViewById(R.id.delete).performClick();
        editor.findViewById(R.id.add_other).performClick();
        View other = ((LinearLayout) editor.findViewById(R.id.other_list)).getChildAt(0);
        ((android.widget.EditText) other.findViewById(R.id.name)).setText("驾照");
        ((android.widget.EditText) other.findViewById(R.id.name_input)).setText("C1");

        // The gallery hands back a photo; this machine has no crop app, so it is taken as picked.
        shadowOf(editor.getApplication()).checkActivities(true);
        android.net.Uri photo = ResumeScreens.galleryPhoto(250, 350, Color.RED);
        editor.findViewById(R.id.upload).performClick();
        IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
        ImageView upload = editor.findViewById(R.id.upload);
        TestServer.await(() -> upload.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) upload.getDrawable()).getBitmap().getPixel(0, 0) == Color.RED);

        editor.findViewById(R.id.resume_go).performClick();
        TestServer.await(editor::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        shadowOf(pages).receiveResult(toEditor, Activity.RESULT_OK, shadowOf(editor).getResultIntent());

        TestServer.await(() -> "2".equals(ResumeScreens.shown(pages).getTag()));
        View list = ResumeScreens.shown(pages).getView();
        Spinner spinner = list.findViewById(R.id.resumeSpinner);
        TestServer.await(() -> spinner.getCount() == 1);
        assertEquals("蓝莓-分析师", spinner.getSelectedItem());
        WebView preview = list.findViewById(R.id.pdf_background);
        TestServer.await(() -> shadowOf(preview).getLastLoadedUrl() != null);
        String url = shadowOf(preview).getLastLoadedUrl();
        byte[] pdf = Files.readAllBytes(new File(url.substring(url.indexOf('?') + 1)).toPath());
        assertEquals("%PDF", new String(pdf, 0, 4, "ISO-8859-1"));

        JSONObject saved = ResumeScreens.resumesOnServer().getJSONObject(0);
        assertEquals(1, saved.getJSONArray("educationalExperiences").length());
        assertEquals("浙江大学", saved.getJSONArray("educationalExperiences").getJSONObject(0).getString("college"));
        assertEquals(0, saved.getJSONArray("workExperiences").length());
        assertEquals("C1", saved.getJSONArray("otherValues").getString(0));
        assertEquals(2, saved.getInt("positionType"));
        assertTrue(saved.getString("picture").startsWith("/files/resume-picture/"));
    }
}
