/*
 * Drives the profile screen end to end against the test server. Each test signs a phone in with
 * openMyPage and reaches the profile screen through openProfile. It then clicks rows and answers
 * the dialogs they open. confirm, pickAvatar and userOnServer wrap the three recurring steps:
 * answering a dialog and waiting for its toast, returning a picked (and optionally cropped)
 * picture through activity results, and reading the user record back from the server. Each test
 * therefore checks both what the screen shows and what the server stored. Waits are conditions
 * handed to TestServer.await, not fixed delays.
 */
package net.daltevel.my;

import static net.daltevel.my.MessageActivityTest.next;
import static net.daltevel.my.MessageActivityTest.openMyPage;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import net.daltevel.AllPagesActivity;
import net.daltevel.GlobalApplication;
import net.daltevel.MainActivity;
import net.daltevel.R;
import net.daltevel.TestServer;
import net.daltevel.login.LoginActivity;
import net.daltevel.networkapi.UserRequest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The profile screen, opened from the 我的 tab. */
@RunWith(RobolectricTestRunner.class)
public class UpdateActivityTest {

    /**
     * Every test builds screens that talk to the server, so it is started before each one.
     */
    @Before
    public void setUp() {
        TestServer.start();
    }

    /**
     * Clicks the profile entry on the tab page and checks that the started intent targets
     * UpdateActivity. It then builds that activity from the same intent, so the screen gets
     * whatever extras the tab put in.
     */
    private static UpdateActivity openProfile(ActivityController<AllPagesActivity> pages) {
        pages.get().findViewById(R.id.profile).performClick();
        Intent intent = next(pages.get());
        assertEquals(UpdateActivity.class.getName(), intent.getComponent().getClassName());
        // A fragment starts its screens for a result; that record is done with too.
        shadowOf(pages.get()).getNextStartedActivityForResult();
        // setup() takes the activity through create, start and resume, so the returned screen is
        // already showing its rows.
        return Robolectric.buildActivity(UpdateActivity.class, intent).setup().get();
    }

    /** Answers the dialog the tap opened with its positive button, and waits for the toast. */
    private static void confirm(Activity screen, int row, String typed, String toast) {
        // The count is taken before the click so the wait only passes on a toast shown after it.
        // Checking the latest text alone could match a toast left from an earlier confirm with the
        // same message, such as the three successive 更新信息成功 toasts.
        int toasts = ShadowToast.shownToastCount();
        screen.findViewById(row).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // A null value is for dialogs with no input field, such as clearing the cache or logging
        // out.
        if (typed != null) ((EditText) dialog.findViewById(R.id.input)).setText(typed);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.await(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /**
     * Fetches the signed-in user's record through the app's own request class and unwraps its data
     * part, so assertions see what the server stored rather than what the screen shows.
     */
    private static JSONObject userOnServer() {
        return GlobalApplication.getData(TestServer.call(UserRequest::getUserInformation));
    }

    @Test
    public void nameEmailAndIntroductionAreEditedAndSaved() throws Exception {
        ActivityController<AllPagesActivity> pages = openMyPage("13800000003");
        UpdateActivity profile = openProfile(pages);
        // A user with no email on file sees the 未设置 placeholder before any edit.
        assertEquals("未设置", ((TextView) profile.findViewById(R.id.email_display)).getText().toString());
        // Each row saves on its own: the positive button sends the update, and the toast confirms
        // it before the next row is edited.
        confirm(profile, R.id.name, "山竹同学", "更新信息成功");
        confirm(profile, R.id.email, "shanzhu@mail.example", "更新信息成功");
        confirm(profile, R.id.introduction, "会计学在读。", "更新信息成功");
        // The email row's display text follows the save without the screen being reopened.
        assertEquals("shanzhu@mail.example", ((TextView) profile.findViewById(R.id.email_display)).getText().toString());

        JSONObject user = userOnServer();
        assertEquals("山竹同学", user.getString("name"));
        assertEquals("shanzhu@mail.example", user.getString("email"));
        assertEquals("会计学在读。", user.getString("introduction"));
        // The test expects the 我的 fragment (tag "5") of the tab page to show the new name after a
        // pause and resume.
        pages.pause().resume();
        TextView shown = pages.get().getSupportFragmentManager().findFragmentByTag("5").getView().findViewById(R.id.name);
        assertEquals("山竹同学", shown.getText().toString());
    }

    /**
     * Picks a picture as the gallery would hand it back, with or without a crop app installed,
     * and returns the avatar uploaded.
     */
    private static byte[] pickAvatar(UpdateActivity profile, byte[] picture, boolean cropApp) throws Exception {
        // The picture goes into the screen's cache directory and comes back as a file Uri, the way
        // a gallery result would.
        File file = new File(profile.getCacheDir(), "picked.png");
        Files.write(file.toPath(), picture);
        profile.findViewById(R.id.change_avatar).performClick();
        IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The avatar address before the pick is kept so the wait below can tell when the upload
        // has replaced it.
        String before = GlobalApplication.getAvatar();
        // Checking that some app takes an intent leaves the crop app missing.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(!cropApp);
        // With activity checking on, the crop intent resolves to no app, so the screen uploads the
        // picture as picked. The caller then gets back the original bytes.
        shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // Checking is switched off again so later starts in the same test are not affected.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        if (cropApp) {
            IntentForResult crop = shadowOf(profile).getNextStartedActivityForResult();
            // The crop app writes the cropped picture where the screen asked it to.
            assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
            // The output Uri is read from the crop intent itself, so the test writes exactly where
            // the screen will look.
            Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            // The "cropped " prefix tells a cropped upload from an uncropped one: "picture two"
            // comes back as "cropped picture two".
            Files.write(new File(output.getPath()).toPath(), ("cropped " + new String(picture, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8));
            shadowOf(profile).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        }
        TestServer.await(() -> !GlobalApplication.getAvatar().equals(before));
        assertEquals("头像上传成功", ShadowToast.getTextOfLatestToast());
        // The result is downloaded from the new avatar address, so the returned bytes are what the
        // server holds.
        try (InputStream in = new URL(GlobalApplication.getAvatar()).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void anAvatarIsPickedCroppedWhereACropAppExistsAndUploaded() throws Exception {
        UpdateActivity profile = openProfile(openMyPage("13800000003"));
        // The first pick runs without a crop app and the second with one. Each compares the
        // server's bytes for that upload.
        assertArrayEquals("picture one".getBytes(StandardCharsets.UTF_8), pickAvatar(profile, "picture one".getBytes(StandardCharsets.UTF_8), false));
        assertArrayEquals("cropped picture two".getBytes(StandardCharsets.UTF_8), pickAvatar(profile, "picture two".getBytes(StandardCharsets.UTF_8), true));
    }

    /** A square PNG picture of the side given. */
    private static byte[] picture(int side) throws Exception {
        // Real PNG data is needed here, unlike the text bytes of the other avatar test, because
        // the shown avatar is decoded and its width compared.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(side, side, BufferedImage.TYPE_INT_RGB), "png", png);
        return png.toByteArray();
    }

    @Test
    public void aSecondAvatarChangeShowsTheSecondPicture() throws Exception {
        ActivityController<AllPagesActivity> pages = openMyPage("13800000003");
        UpdateActivity profile = openProfile(pages);
        // Sides of 8 and 16 let the second picture be recognised by the decoded drawable's
        // intrinsic width.
        pickAvatar(profile, picture(8), false);
        pickAvatar(profile, picture(16), false);
        ImageView shown = profile.findViewById(R.id.avatar);
        TestServer.await(() -> shown.getDrawable().getIntrinsicWidth() == 16);
        pages.pause().resume();
        // The tab page's own avatar view must also reach the 16-pixel picture after a pause and
        // resume.
        ImageView tab = pages.get().getSupportFragmentManager().findFragmentByTag("5").getView().findViewById(R.id.avatar);
        TestServer.await(() -> tab.getDrawable().getIntrinsicWidth() == 16);
    }

    @Test
    public void theCacheIsSizedAndClearedAndLoggingOutReturnsToSignIn() throws Exception {
        // A 3 MB file in the application cache makes the shown cache size land in megabytes before
        // clearing.
        Files.write(new File(RuntimeEnvironment.getApplication().getCacheDir(), "page.bin").toPath(), new byte[3 * 1024 * 1024]);
        ActivityController<AllPagesActivity> pages = openMyPage("13800000001");
        // The 我的 tab shows the avatar it downloaded, in place of the default head.
        ImageView avatar = pages.get().getSupportFragmentManager().findFragmentByTag("5").getView().findViewById(R.id.avatar);
        TestServer.await(() -> shadowOf(avatar.getDrawable()).getCreatedFromResId() != R.drawable.icon_head);
        UpdateActivity profile = openProfile(pages);
        TextView cacheSize = profile.findViewById(R.id.clear_cache_display);
        // Only the unit is checked, since the size also counts whatever else the app has cached.
        assertTrue(cacheSize.getText().toString().endsWith("MB"));
        confirm(profile, R.id.clear_cache, null, "缓存清除成功");
        assertEquals("0B", cacheSize.getText().toString());

        confirm(profile, R.id.logout, null, "退出成功");
        // Logging out restarts the tab page rather than opening sign-in directly. Delivering that
        // intent with newIntent makes the tab page start LoginActivity and finish itself.
        Intent exit = next(profile);
        assertEquals(AllPagesActivity.class.getName(), exit.getComponent().getClassName());
        pages.newIntent(exit);
        assertEquals(LoginActivity.class.getName(), next(pages.get()).getComponent().getClassName());
        assertTrue(pages.get().isFinishing());

        // A fresh launch from MainActivity also goes to sign-in, so the logout left no session
        // behind.
        assertEquals(LoginActivity.class.getName(),
                next(Robolectric.buildActivity(MainActivity.class).setup().get()).getComponent().getClassName());
        // Without a session, the user request returns data with no id.
        assertFalse(userOnServer().has("id"));
    }
}
