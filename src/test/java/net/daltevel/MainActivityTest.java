/*
 * Runs the app from its launch screen against the test server, which start resets to the seed
 * before each test. nextScreen waits for MainActivity's routing, which can depend on a server
 * reply, and takes the intent it started. That intent is used to build AllPagesActivity, and the
 * test walks its five bottom tabs. page runs pending main-looper work and then checks that only
 * the fragment with the given tag is visible before handing it back.
 */
package net.daltevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import net.daltevel.login.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The app started from its launcher against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        TestServer.start();
    }

    /**
     * Waits because the next screen may be started only after a reply arrives.
     * getNextStartedActivity then removes it from the record, so a second call would see the
     * screen after it.
     */
    private static Intent nextScreen(MainActivity main) {
        TestServer.await(() -> shadowOf(main).peekNextStartedActivity() != null);
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void aNewUserIsSentToSignIn() {
        // No sign-in has happened since the reset, so no token is stored and MainActivity routes
        // to LoginActivity.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), nextScreen(main).getComponent().getClassName());
    }

    @Test
    public void aSignedInUserReachesTheFiveTabs() {
        // Signing in first stores a token and a user with status 3, which is what sends
        // MainActivity to the tabs instead.
        TestServer.signIn("13800000001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = nextScreen(main);
        assertEquals(AllPagesActivity.class.getName(), next.getComponent().getClassName());

        // Building from MainActivity's own intent lets the tabs start with whatever that intent
        // carries.
        ActivityController<AllPagesActivity> controller = Robolectric.buildActivity(AllPagesActivity.class, next).setup();
        AllPagesActivity pages = controller.get();
        BottomNavigationView navigation = pages.findViewById(R.id.navigation_bar);

        // 职位: the recommendations that MainActivity fetched.
        RecyclerView jobs = page(pages, "1").getView().findViewById(R.id.jobList);
        assertTrue(jobs.getAdapter().getItemCount() > 1);

        navigation.setSelectedItemId(R.id.tab_resume);
        Spinner resumes = page(pages, "2").getView().findViewById(R.id.resumeSpinner);
        // The resume list fills from a reply, so the test waits for it instead of asserting at
        // once.
        TestServer.await(() -> resumes.getCount() > 0);

        navigation.setSelectedItemId(R.id.tab_post);
        RecyclerView published = page(pages, "3").getView().findViewById(R.id.jobList);
        assertTrue(published.getVisibility() == View.VISIBLE);

        navigation.setSelectedItemId(R.id.tab_customer_service);
        assertTrue(page(pages, "4").getView().findViewById(R.id.customer_service).isShown());

        navigation.setSelectedItemId(R.id.tab_me);
        TextView name = page(pages, "5").getView().findViewById(R.id.name);
        assertEquals("橙子", name.getText().toString());
        // The action bar title follows the selected tab.
        assertEquals("我的", pages.getSupportActionBar().getTitle());
    }

    /** The page with this tag, after checking that it alone is shown. */
    private static Fragment page(AllPagesActivity pages, String tag) {
        // Tab switches are fragment transactions posted to the main looper, so they must run
        // before visibility is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        for (Fragment fragment : pages.getSupportFragmentManager().getFragments()) {
            // The tag serves as the failure message; each fragment must be hidden exactly when its
            // tag differs from the one asked for.
            assertEquals(fragment.getTag(), tag.equals(fragment.getTag()), !fragment.isHidden());
        }
        Fragment page = pages.getSupportFragmentManager().findFragmentByTag(tag);
        assertFalse(page.isHidden());
        return page;
    }
}
