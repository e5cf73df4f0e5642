/*
 * Checks that the post form refuses a post without a position name. It opens the form from the 发布
 * tab as the app does and fills in only city and company. The send button must be disabled right
 * after the click and enabled again once the refusal toast appears. No dialog may be shown, and
 * the form must stay open so the post can be sent again.
 */
package net.daltevel.position;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import net.daltevel.AllPagesActivity;
import net.daltevel.R;
import net.daltevel.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The post form, opened from the 发布 tab. */
@RunWith(RobolectricTestRunner.class)
public class PostDetailActivityTest {

    @Before
    public void setUp() {
        TestServer.start();
    }

    @Test
    public void aPostWithoutANameIsRefusedAndCanBeSentAgain() {
        AllPagesActivity pages = Screens.tabs("13800000006").get();
        // The 发布 page's fragment has tag "3". Its post_go button starts the form for a result.
        Screens.tab(pages, R.id.tab_post, "3").findViewById(R.id.post_go).performClick();
        PostDetailActivity post = Robolectric.buildActivity(PostDetailActivity.class,
                shadowOf(pages).getNextStartedActivityForResult().intent).setup().get();
        ((EditText) post.findViewById(R.id.department_input)).setText("杭州");
        ((EditText) post.findViewById(R.id.companyName_input)).setText("蓝莓财务");

        post.findViewById(R.id.post_go).performClick();
        assertFalse(post.findViewById(R.id.post_go).isEnabled());
        // Waiting for any toast works because none has been shown yet in this test.
        TestServer.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("请填写职位名称、公司和城市", ShadowToast.getTextOfLatestToast());
        assertTrue(post.findViewById(R.id.post_go).isEnabled());
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(post.isFinishing());
    }
}
