package net.daltevel.resume;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilterInputStream;

import net.daltevel.AllPagesActivity;
import net.daltevel.MainActivity;
import net.daltevel.R;
import net.daltevel.TestServer;
import net.daltevel.networkapi.ResumeRequest;
import net.daltevel.vaguedialog.VagueDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Steps that the resume tests share: the app opened by a signed-in user, the gallery, dialogs. */
public final class ResumeScreens {
    private ResumeScreens() {
    }

    /** Signs the phone in and opens the app from its launcher, up to the five tabs. */
    public static AllPagesActivity open(String phone) {
        TestServer.signIn(phone);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestServer.await(() -> shadowOf(main).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(AllPagesActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** Picks the 简历 tab. */
    public static void resumeTab(AllPagesActivity pages) {
        ((BottomNavigationView) pages.findViewById(R.id.navigation_bar)).setSelectedItemId(R.id.tab_resume);
    }

    /** The one page of the main screen that is not hidden. */
    public static Fragment shown(AllPagesActivity pages) {
        shadowOf(Looper.getMainLooper()).idle();
        Fragment page = null;
        for (Fragment fragment : pages.getSupportFragmentManager().getFragments()) {
            if (!fragment.isHidden()) {
                assertEquals(null, page);
                page = fragment;
            }
        }
        return page;
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Installs a gallery for ACTION_PICK and returns the content URI of a photo it hands back, a
     * PNG of the given size and colour.
     */
    public static Uri galleryPhoto(int width, int height, int color) {
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "com.android.gallery";
        gallery.activityInfo.name = "com.android.gallery.Pick";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_PICK).setType("image/*"), gallery);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://com.android.gallery/picked/" + Integer.toHexString(color));
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // A file's stream, as a gallery's provider hands it over: it cannot be rewound.
        shadowOf(resolver).registerInputStreamSupplier(uri, () -> new FilterInputStream(new ByteArrayInputStream(png.toByteArray())) {
            @Override
            public boolean markSupported() {
                return false;
            }
        });
        return uri;
    }

    /** Waits until a VagueDialog is the dialog shown last. */
    public static void awaitVagueDialog() {
        TestServer.await(() -> ShadowDialog.getLatestDialog() instanceof VagueDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    /** Taps the view with this numeric tag in the dialog shown last (a VagueDialog). */
    public static void tapInDialog(String tag) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.getWindow().getDecorView().findViewWithTag(tag).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The local PDF that the resume page's viewer was last given, once it was given one. */
    public static File shownPdf(WebView viewer) {
        TestServer.await(() -> String.valueOf(shadowOf(viewer).getLastLoadedUrl()).startsWith("file:///android_asset/index.html?/"));
        String url = shadowOf(viewer).getLastLoadedUrl();
        return new File(url.substring(url.indexOf('?') + 1));
    }

    /** The signed-in user's resumes as the server holds them. */
    public static JSONArray resumesOnServer() throws JSONException {
        return new JSONObject(TestServer.call(ResumeRequest::getResumeList)).optJSONArray("data");
    }
}
