/*
 * Follows one position from the 职位 tab list through its detail screen and each button on it,
 * against the test server. Screens.tabs signs a user in and opens the tab page. Each screen the
 * app starts is then built by Robolectric from the intent it sent, passed through Screens.parceled
 * so the extras arrive as another activity would read them. Star changes are checked both on the
 * screen and, through Screens.position, in the server's copy of the same position.
 */
package net.daltevel.position;

import static net.daltevel.position.Screens.parceled;
import static net.daltevel.position.Screens.row;
import static net.daltevel.position.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import net.daltevel.AllPagesActivity;
import net.daltevel.R;
import net.daltevel.TestServer;
import net.daltevel.resume.DeliverActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** A position opened from the 职位 tab, and everything its buttons lead to. */
@RunWith(RobolectricTestRunner.class)
public class PositionDetailActivityTest {

    @Before
    public void setUp() {
        TestServer.start();
    }

    /**
     * Only the latest toast is compared, so 收藏成功 followed by 取消成功 are told apart, but a repeat of
     * the same text would pass at once.
     */
    private static void awaitToast(String text) {
        TestServer.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void detailStarsSharesReportsDeliversAndSearchesForMore() throws Exception {
        ActivityController<AllPagesActivity> tabs = Screens.tabs("13800000001");
        // Row 0 of the job list is the position followed throughout, id 3 on the server.
        row(tabs.get().findViewById(R.id.jobList), 0).performClick();
        PositionDetailActivity detail = Robolectric.buildActivity(PositionDetailActivity.class,
                parceled(shadowOf(tabs.get()).getNextStartedActivity())).setup().get();

        // The server's copy replaces the list's one; recommendations below.
        TestServer.await(() -> text(detail.findViewById(android.R.id.content), R.id.department_input).equals("上海"));
        assertEquals("战略咨询实习生", text(detail.findViewById(android.R.id.content), R.id.name));
        assertTrue(text(detail.findViewById(android.R.id.content), R.id.introduction).contains("截止时间: 2027年1月31日"));
        RecyclerView recommended = detail.findViewById(R.id.positionList);
        TestServer.await(() -> recommended.getAdapter() != null);
        // Ten recommendations fill the list under the detail.
        assertEquals(10, recommended.getAdapter().getItemCount());

        detail.findViewById(R.id.star).performClick();
        awaitToast("收藏成功");
        // The server's collected flag is read after each toast, showing that the star click
        // reached the server and did not only change the label.
        assertTrue(Screens.position(3).getBoolean("collected"));
        detail.findViewById(R.id.star).performClick();
        awaitToast("取消成功");
        assertEquals("收藏", text(detail.findViewById(android.R.id.content), R.id.star));
        assertFalse(Screens.position(3).getBoolean("collected"));

        // Share fetches the link and the thumbnail and hands them to WeChat.
        detail.findViewById(R.id.share).performClick();
        // Sharing first fetches the link and thumbnail, so the start is awaited before it is
        // taken.
        TestServer.await(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent toWeChat = shadowOf(detail).getNextStartedActivity();
        assertEquals("com.tencent.mm", toWeChat.getComponent().getPackageName());
        // The WeChat request is rebuilt from the intent's extras to read the link and thumbnail it
        // carried.
        SendMessageToWX.Req share = new SendMessageToWX.Req(toWeChat.getExtras());
        assertEquals("https://app.example/share/position/3", ((WXWebpageObject) share.message.mediaObject).webpageUrl);
        assertTrue(share.message.thumbData.length > 0);

        detail.findViewById(R.id.report).performClick();
        // The report screen is started from the application context, so it is read from the
        // application's shadow, not the detail screen's.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("投诉职位ID3", service.getStringExtra("title"));

        detail.findViewById(R.id.deliver).performClick();
        DeliverActivity deliver = Robolectric.buildActivity(DeliverActivity.class,
                parceled(shadowOf(detail).getNextStartedActivityForResult().intent)).setup().get();
        assertEquals("战略咨询实习生", text(deliver.findViewById(android.R.id.content), R.id.name));

        // 更多相似职位 searches the 职位 tab for this name.
        detail.findViewById(R.id.more).performClick();
        // The search intent goes to the running tab page through newIntent instead of a new
        // activity, which is what fills the search box below.
        tabs.newIntent(parceled(shadowOf(detail).getNextStartedActivity()));
        EditText search = tabs.get().findViewById(R.id.search);
        assertEquals("战略咨询实习生", search.getText().toString());
        RecyclerView jobs = tabs.get().findViewById(R.id.jobList);
        // The search result holds two positions, and the first row's name is the one searched for.
        TestServer.await(() -> jobs.getAdapter().getItemCount() == 2);
        assertEquals("战略咨询实习生", Screens.names(jobs, 1));
    }
}
