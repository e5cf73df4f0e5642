/*
 * Signs in a seeded user, switches to the 客服 tab, taps its customer-service entry and checks the
 * conversation title and source line that FeedBackTest.conversation reads back.
 */
package net.daltevel.mainpage;

import static net.daltevel.feedback.FeedBackTest.conversation;
import static net.daltevel.my.MessageActivityTest.openMyPage;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import net.daltevel.AllPagesActivity;
import net.daltevel.R;
import net.daltevel.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The 客服 tab. */
@RunWith(RobolectricTestRunner.class)
public class IMKFPageFragmentTest {

    @Before
    public void setUp() {
        TestServer.start();
    }

    @Test
    public void theTabOpensCustomerService() {
        AllPagesActivity pages = openMyPage("13800000001").get();
        ((BottomNavigationView) pages.findViewById(R.id.navigation_bar)).setSelectedItemId(R.id.tab_customer_service);
        // The tab switch runs on the main looper, so it has to finish before the entry is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        pages.findViewById(R.id.customer_service).performClick();
        // Only the first line is compared, so the title and the source note are checked while
        // later lines are ignored.
        assertEquals("客服|来源：IMKFPageFragment", conversation().split("\n")[0]);
    }
}
