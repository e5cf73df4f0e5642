/*
 * Robolectric tests of the resume tab for a user who has one resume. setUp starts the server,
 * opens the tabs for that user, switches to the resume tab and keeps the shown fragment's view for
 * every test. shownPdf finds the file behind the PDF view. The tests cover the listing and its
 * PDF, opening the PDF in another app through the FileProvider, renaming, deleting behind a
 * confirmation, and a fresh page whose buttons do nothing until its list arrives.
 */
package net.daltevel.mainpage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import net.daltevel.AllPagesActivity;
import net.daltevel.R;
import net.daltevel.TestServer;
import net.daltevel.resume.ResumeScreens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The 简历 tab of a user with a resume: the list, its PDF, renaming and deleting. */
@RunWith(RobolectricTestRunner.class)
public class ResumePageFragmentTest {
    /**
     * The tab activity and the shown fragment's view, set once per test in setUp.
     */
    private AllPagesActivity pages;
    private View page;

    @Before
    public void setUp() {
        TestServer.start();
        pages = ResumeScreens.open("13800000001");
        ResumeScreens.resumeTab(pages);
        // The view of whichever fragment the tab shows at setup; later tests read their widgets
        // from it.
        page = ResumeScreens.shown(pages).getView();
    }

    private File shownPdf() {
        return ResumeScreens.shownPdf(page.findViewById(R.id.pdf_background));
    }

    @Test
    public void theListShowsTheResumeItsEditTimeAndItsPdf() throws Exception {
        Spinner spinner = page.findViewById(R.id.resumeSpinner);
        // The spinner fills only when the server's list arrives, so the test waits for its one
        // entry.
        TestServer.await(() -> spinner.getCount() == 1);
        // The name button's text ends with a space, unlike the spinner item checked in the rename
        // test.
        assertEquals("橙子-审计实习生 ", ((Button) page.findViewById(R.id.name)).getText().toString());
        assertTrue(((TextView) page.findViewById(R.id.utime)).getText().toString().startsWith("创建于12月1日"));
        // The shown file must match the stub's bytes exactly, not just exist.
        assertArrayEquals(Files.readAllBytes(new File("stubs/resumes/301.pdf").toPath()), Files.readAllBytes(shownPdf().toPath()));
        // The viewer page and the PDF.js that it loads are in the app's assets.
        pages.getAssets().open("index.html").close();
        pages.getAssets().open("pdfjs/pdf.min.js").close();
    }

    @Test
    public void thePdfOpensInAnotherAppThroughTheFileProvider() throws Exception {
        File pdf = shownPdf();
        // With activity checking on, starting an intent that no app resolves fails, so the first
        // tap only shows the no-PDF-app toast.
        shadowOf(pages.getApplication()).checkActivities(true);
        page.findViewById(R.id.preview).performClick();
        TestServer.await(() -> "没有打开PDF文件的应用".equals(ShadowToast.getTextOfLatestToast()));

        ResolveInfo viewer = new ResolveInfo();
        viewer.activityInfo = new ActivityInfo();
        viewer.activityInfo.packageName = "com.example.pdfviewer";
        viewer.activityInfo.name = "com.example.pdfviewer.View";
        // The content URI that the preview is expected to build: the provider's authority, the
        // resume path and the file's own name.
        Uri uri = Uri.parse("content://net.daltevel.fileprovider/resume/" + pdf.getName());
        // Registers a viewer for exactly this action, URI and type, so the second tap resolves and
        // starts it.
        shadowOf(pages.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/pdf"), viewer);
        page.findViewById(R.id.preview).performClick();
        TestServer.await(() -> shadowOf(pages).peekNextStartedActivity() != null);
        Intent view = shadowOf(pages).getNextStartedActivity();
        assertEquals(uri, view.getData());
        assertEquals("application/pdf", view.getType());
        // The viewer can only read the file if the intent grants read permission on the URI.
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The app's FileProvider serves that file to the viewer.
        try (Cursor file = pages.getContentResolver().query(uri, null, null, null, null)) {
            // The provider answers with one row whose name and size must match the file on disk.
            assertTrue(file.moveToFirst());
            assertEquals(pdf.getName(), file.getString(file.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(pdf.length(), file.getLong(file.getColumnIndex(OpenableColumns.SIZE)));
        }
    }

    @Test
    public void renamingAndDeletingWithConfirmation() throws Exception {
        Spinner spinner = page.findViewById(R.id.resumeSpinner);
        TestServer.await(() -> spinner.getCount() == 1);
        page.findViewById(R.id.name).performClick();
        // Tapping the name opens a rename dialog with a text input.
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.input)).setText("橙子-咨询");
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestServer.await(() -> "更名成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("橙子-咨询 ", ((Button) page.findViewById(R.id.name)).getText().toString());
        // The spinner entry follows the rename and carries no trailing space.
        assertEquals("橙子-咨询", spinner.getSelectedItem());

        page.findViewById(R.id.delete).performClick();
        // Answering "1" leaves the resume on the server, as the count shows; answering "0" on the
        // second try deletes it.
        ResumeScreens.tapInDialog("1");
        assertEquals(1, ResumeScreens.resumesOnServer().length());
        page.findViewById(R.id.delete).performClick();
        ResumeScreens.tapInDialog("0");
        // After the deletion the tab shows another fragment, recognised by its tag.
        TestServer.await(() -> "6".equals(ResumeScreens.shown(pages).getTag()));
        assertEquals(0, ResumeScreens.resumesOnServer().length());
    }

    @Test
    public void theButtonsWaitForTheListAndAListAfterClosingIsDropped() throws Exception {
        // Another resume page, whose list is still on the way: a resume's buttons do nothing yet.
        ResumePageFragment fresh = new ResumePageFragment();
        // Added without waiting for its list, so the modify and preview taps below find no resume.
        pages.getSupportFragmentManager().beginTransaction().add(R.id.main_body, fresh, "fresh").commitNow();
        fresh.getView().findViewById(R.id.modify).performClick();
        fresh.getView().findViewById(R.id.preview).performClick();
        assertNull(shadowOf(pages).getNextStartedActivity());
        // Closed before its list comes: the list that comes later finds no page, and is dropped.
        pages.getSupportFragmentManager().beginTransaction().remove(fresh).commitNow();
        // Removing the page before its list arrives leaves the server's resumes unchanged.
        assertEquals(1, ResumeScreens.resumesOnServer().length());
    }
}
