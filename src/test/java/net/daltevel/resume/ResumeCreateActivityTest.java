/*
 * Runs the resume editor end to end under Robolectric against the test server. Robolectric records
 * started activities instead of launching them, so each test builds the next screen from the
 * recorded intent and hands results back by hand with receiveResult. Results are checked both on
 * screen, through the spinner entries and the PDF given to the WebView, and on the server, through
 * resumesOnServer. The PdfDocument shadow lets the editor's PDF code run, and native graphics mode
 * lets real pixels be drawn into, and read back from, both the pages and the photo bitmaps.
 */
package net.daltevel.resume;

import static net.daltevel.resume.ResumeScreens.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import net.daltevel.AllPagesActivity;
import net.daltevel.R;
import net.daltevel.TestServer;
import net.daltevel.networkapi.ResumeRequest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** Writing a resume in the editor: rows, photo, the PDF and the three uploads. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowPdfDocument.class)
public class ResumeCreateActivityTest {

    @Before
    public void setUp() {
        // Runs before each test, so every sign-in and request below reaches a server that is
        // already up.
        TestServer.start();
    }

    @Test
    public void aFirstResumeIsWrittenLaidOutAndUploaded() throws Exception {
        // The shown page is polled until its tag is 6, the page that holds the create button; the
        // tag is only compared here, never interpreted.
        AllPagesActivity pages = ResumeScreens.open("13800000006");
        ResumeScreens.resumeTab(pages);
        TestServer.await(() -> "6".equals(ResumeScreens.shown(pages).getTag()));
        ResumeScreens.shown(pages).getView().findViewById(R.id.create).performClick();
        // The intent is kept because it is needed again later, when the editor's result is routed
        // back to pages.
        Intent toEditor = shadowOf(pages).getNextStartedActivityForResult().intent;
        ResumeCreateActivity editor = Robolectric.buildActivity(ResumeCreateActivity.class, toEditor).setup().get();

        type(editor, R.id.name_input, "蓝莓");
        type(editor, R.id.phone_input, "13800000006");
        type(editor, R.id.email_input, "blueberry@mail.example");
        type(editor, R.id.positionName_input, "分析师");
        ((Spinner) editor.findViewById(R.id.type_input)).setSelection(2);
        // The education list starts with one row: add_education makes two, the college is typed
        // into row 0, and deleting row 1 leaves the single row that the server check expects.
        LinearLayout education = editor.findViewById(R.id.education_list);
        editor.findViewById(R.id.add_education).performClick();
        ((EditText) education.getChildAt(0).findViewById(R.id.name_input)).setText("浙江大学");
        education.getChildAt(1).findViewById(R.id.delete).performClick();
        LinearLayout work = editor.findViewById(R.id.work_list);
        // Deleting the work list's only row is why the server stores an empty workExperiences
        // array.
        work.getChildAt(0).findViewById(R.id.delete).performClick();
        // The added row pairs a heading with a value; only the value is checked, in otherValues on
        // the server.
        editor.findViewById(R.id.add_other).performClick();
        View other = ((LinearLayout) editor.findViewById(R.id.other_list)).getChildAt(0);
        ((EditText) other.findViewById(R.id.name)).setText("驾照");
        ((EditText) other.findViewById(R.id.name_input)).setText("C1");

        // The gallery hands back a photo; this machine has no crop app, so it is taken as picked.
        shadowOf(editor.getApplication()).checkActivities(true);
        Uri photo = ResumeScreens.galleryPhoto(250, 350, Color.RED);
        editor.findViewById(R.id.upload).performClick();
        // The pick's own intent is passed back so that the result matches the editor's request;
        // the result data carries the photo's content URI.
        IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
        ImageView upload = editor.findViewById(R.id.upload);
        // This is polled rather than checked once, because the image may be set later. A red
        // corner pixel ties the shown bitmap to this photo.
        TestServer.await(() -> upload.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) upload.getDrawable()).getBitmap().getPixel(0, 0) == Color.RED);

        // resume_go generates the PDF and sends the resume; the editor then finishes with
        // RESULT_OK, which is asserted before the result is forwarded.
        editor.findViewById(R.id.resume_go).performClick();
        TestServer.await(editor::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // The result is forwarded with toEditor, the intent that started the editor, so that pages
        // treats it as the answer to its own request.
        shadowOf(pages).receiveResult(toEditor, Activity.RESULT_OK, shadowOf(editor).getResultIntent());

        // After the result, the page tagged 2 replaces the create page.
        TestServer.await(() -> "2".equals(ResumeScreens.shown(pages).getTag()));
        View list = ResumeScreens.shown(pages).getView();
        Spinner spinner = list.findViewById(R.id.resumeSpinner);
        TestServer.await(() -> spinner.getCount() == 1);
        // The entry is the name and the position joined by a hyphen: 蓝莓 + "-" + 分析师.
        assertEquals("蓝莓-分析师", spinner.getSelectedItem());
        // The page shows the PDF that PdfGenerate made and the server stored.
        byte[] made = Files.readAllBytes(new File(editor.getCacheDir(), "cache.pdf").toPath());
        // ISO-8859-1 maps each byte to one char, so the first four bytes compare exactly against
        // the header text.
        assertEquals("%PDF", new String(made, 0, 4, "ISO-8859-1"));
        // Byte equality shows that the viewer was given exactly the file the editor generated.
        assertArrayEquals(made, Files.readAllBytes(ResumeScreens.shownPdf(list.findViewById(R.id.pdf_background)).toPath()));

        JSONObject saved = ResumeScreens.resumesOnServer().getJSONObject(0);
        assertEquals(1, saved.getJSONArray("educationalExperiences").length());
        assertEquals("浙江大学", saved.getJSONArray("educationalExperiences").getJSONObject(0).getString("college"));
        assertEquals(0, saved.getJSONArray("workExperiences").length());
        assertEquals("C1", saved.getJSONArray("otherValues").getString(0));
        // This is 2 because the type spinner was set to position 2 above.
        assertEquals(2, saved.getInt("positionType"));
        // A server path for the picture shows that the photo upload took place.
        assertTrue(saved.getString("picture").startsWith("/files/resume-picture/"));
    }

    @Test
    public void editingLoadsTheResumeSavesItAndShowsTheNewPdf() throws Exception {
        // This account already has a resume, so the tab shows its PDF and the modify button.
        AllPagesActivity pages = ResumeScreens.open("13800000001");
        ResumeScreens.resumeTab(pages);
        View list = ResumeScreens.shown(pages).getView();
        WebView preview = list.findViewById(R.id.pdf_background);
        // The first PDF is awaited before editing, so that the later shownPdf call cannot match
        // this earlier load.
        ResumeScreens.shownPdf(preview);
        list.findViewById(R.id.modify).performClick();
        Intent toEditor = shadowOf(pages).getNextStartedActivityForResult().intent;
        ResumeCreateActivity editor = Robolectric.buildActivity(ResumeCreateActivity.class, toEditor).setup().get();
        EditText name = editor.findViewById(R.id.name_input);
        // The editor fills its fields from a server reply, so the name field is polled until it is
        // non-empty before any field is compared.
        TestServer.await(() -> name.length() > 0);
        assertEquals("橙子", name.getText().toString());
        assertEquals(1, ((Spinner) editor.findViewById(R.id.type_input)).getSelectedItemPosition());
        View education = ((LinearLayout) editor.findViewById(R.id.education_list)).getChildAt(0);
        assertEquals("杭州", ((EditText) education.findViewById(R.id.department_input)).getText().toString());
        View other = ((LinearLayout) editor.findViewById(R.id.other_list)).getChildAt(0);
        assertEquals("每周五天", ((EditText) other.findViewById(R.id.name_input)).getText().toString());
        type(editor, R.id.positionName_input, "咨询实习生");

        // A new photo, cut by the crop app into the file that the editor names.
        Uri photo = ResumeScreens.galleryPhoto(600, 800, Color.BLUE);
        // Without checkActivities, the editor goes on to start a crop intent after the pick, and
        // that intent must carry the picked URI.
        editor.findViewById(R.id.upload).performClick();
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(photo));
        Intent crop = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(photo, crop.getData());
        // The crop app is played by writing a green PNG to the EXTRA_OUTPUT path the editor
        // supplied. Green differs from the blue original, so the later check proves that the
        // cropped file is shown.
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap cropped = Bitmap.createBitmap(500, 700, Bitmap.Config.ARGB_8888);
        cropped.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            cropped.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The crop result carries no data; the editor has only the output file it named.
        shadowOf(editor).receiveResult(crop, Activity.RESULT_OK, null);
        ImageView upload = editor.findViewById(R.id.upload);
        TestServer.await(() -> upload.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) upload.getDrawable()).getBitmap().getPixel(0, 0) == Color.GREEN);

        editor.findViewById(R.id.resume_go).performClick();
        TestServer.await(editor::isFinishing);
        // Blanking the viewer means shownPdf has to wait for a newly loaded PDF, instead of
        // returning the one loaded before editing.
        preview.loadUrl("about:blank");
        shadowOf(pages).receiveResult(toEditor, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        byte[] pdf = Files.readAllBytes(ResumeScreens.shownPdf(preview).toPath());
        // The new PDF must differ from the stub PDF that the server held before the edit.
        assertFalse(Arrays.equals(Files.readAllBytes(new File("stubs/resumes/301.pdf").toPath()), pdf));

        JSONObject saved = ResumeScreens.resumesOnServer().getJSONObject(0);
        assertEquals("咨询实习生", saved.getString("positionName"));
        // resumeName keeps the old position even though positionName changed, so saving an edit
        // does not rename the resume.
        assertEquals("橙子-审计实习生", saved.getString("resumeName"));
        assertEquals("杭州", saved.getJSONArray("educationalExperiences").getJSONObject(0).getString("city"));
        assertTrue(saved.getString("picture").startsWith("/files/resume-picture/"));
    }

    @Test
    public void anotherResumeWithoutAPhotoJoinsTheList() throws Exception {
        // Adding goes through NewResumeActivity, whose create button opens the editor. Results
        // travel in two hops: from the editor to NewResumeActivity, then from NewResumeActivity to
        // pages.
        AllPagesActivity pages = ResumeScreens.open("13800000001");
        ResumeScreens.resumeTab(pages);
        Spinner spinner = ResumeScreens.shown(pages).getView().findViewById(R.id.resumeSpinner);
        TestServer.await(() -> spinner.getCount() == 1);
        ResumeScreens.shown(pages).getView().findViewById(R.id.add).performClick();
        Intent toNew = shadowOf(pages).getNextStartedActivityForResult().intent;
        NewResumeActivity newResume = Robolectric.buildActivity(NewResumeActivity.class, toNew).setup().get();
        newResume.findViewById(R.id.create).performClick();
        Intent toEditor = shadowOf(newResume).getNextStartedActivityForResult().intent;
        ResumeCreateActivity editor = Robolectric.buildActivity(ResumeCreateActivity.class, toEditor).setup().get();
        type(editor, R.id.name_input, "橙子");
        type(editor, R.id.positionName_input, "咨询实习生");
        editor.findViewById(R.id.resume_go).performClick();
        TestServer.await(editor::isFinishing);
        shadowOf(newResume).receiveResult(toEditor, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        // NewResumeActivity finishes as soon as the editor's result reaches it.
        assertTrue(newResume.isFinishing());
        shadowOf(pages).receiveResult(toNew, shadowOf(newResume).getResultCode(), shadowOf(newResume).getResultIntent());
        TestServer.await(() -> spinner.getCount() == 2);
        // The new resume is appended at index 1, after the account's existing one.
        assertEquals("橙子-咨询实习生", spinner.getItemAtPosition(1));
        // Picking it in the spinner shows its own PDF.
        WebView preview = ResumeScreens.shown(pages).getView().findViewById(R.id.pdf_background);
        // Index 1 on the server is taken to be the new resume; its id names the PDF that the
        // viewer should load.
        String pdf = "/" + ResumeScreens.resumesOnServer().getJSONObject(1).getLong("id") + ".pdf";
        spinner.setSelection(1);
        TestServer.await(() -> shadowOf(preview).getLastLoadedUrl().endsWith(pdf));
    }

    /** A resume gone from the server when the editor loads it closes the editor, which has nothing to save. */
    @Test
    public void aResumeThatCannotBeLoadedClosesTheEditor() throws Exception {
        // The resume is deleted through the same request class the app uses, and the editor is
        // then opened directly with the id extra, so the resume page is never visited.
        TestServer.signIn("13800000001");
        long id = ResumeScreens.resumesOnServer().getJSONObject(0).getLong("id");
        TestServer.call(handler -> ResumeRequest.deleteResume(id, handler));
        Intent toEditor = new Intent(RuntimeEnvironment.getApplication(), ResumeCreateActivity.class).putExtra("id", id);
        ResumeCreateActivity editor = Robolectric.buildActivity(ResumeCreateActivity.class, toEditor).setup().get();
        // A failed load finishes the editor and leaves a toast as the latest one shown.
        TestServer.await(editor::isFinishing);
        assertEquals("简历加载失败", ShadowToast.getTextOfLatestToast());
    }
}
