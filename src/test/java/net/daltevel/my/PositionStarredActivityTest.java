/*
 * Robolectric tests of the starred-positions list. Positions are starred through the request API
 * first, then the list is opened from the 我的 tab. Unstarring from a row's delete button removes
 * that row. Unstarring on the detail screen is picked up when the detail's result is handed back.
 * The second test sends two unstars close together and checks that each removes its own row,
 * leaving the third.
 */
package net.daltevel.my;

import static net.daltevel.position.Screens.names;
import static net.daltevel.position.Screens.parceled;
import static net.daltevel.position.Screens.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import net.daltevel.AllPagesActivity;
import net.daltevel.R;
import net.daltevel.TestServer;
import net.daltevel.networkapi.PositionInfoRequest;
import net.daltevel.position.PositionDetailActivity;
import net.daltevel.position.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** 收藏的岗位, opened from the 我的 tab. */
@RunWith(RobolectricTestRunner.class)
public class PositionStarredActivityTest {

    @Before
    public void setUp() {
        TestServer.start();
    }

    @Test
    public void unstarOpenAndReloadOnReturn() throws Exception {
        AllPagesActivity pages = Screens.tabs("13800000001").get();
        // Stars positions 1 and 3 before the list opens; the list shows 3 first.
        TestServer.call(handler -> PositionInfoRequest.collectPosition(1, handler));
        TestServer.call(handler -> PositionInfoRequest.collectPosition(3, handler));
        Screens.tab(pages, R.id.tab_me, "5").findViewById(R.id.starred).performClick();
        PositionStarredActivity starred = Robolectric.buildActivity(PositionStarredActivity.class,
                shadowOf(pages).getNextStartedActivity()).setup().get();
        RecyclerView list = starred.findViewById(R.id.jobList);
        TestServer.await(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("战略咨询实习生,审计实习生", names(list, 2));

        // Row 0 is position 3, so its delete must clear that position's collected flag on the
        // server.
        row(list, 0).findViewById(R.id.delete).performClick();
        TestServer.await(() -> list.getAdapter().getItemCount() == 1);
        assertFalse(Screens.position(3).getBoolean("collected"));

        // The detail unstars the other one; Back brings the list up to date.
        row(list, 0).performClick();
        Intent open = shadowOf(starred).getNextStartedActivityForResult().intent;
        PositionDetailActivity detail = Robolectric.buildActivity(PositionDetailActivity.class, parceled(open)).setup().get();
        // Unstars the remaining position from the detail screen; the toast confirms the server
        // reply.
        detail.findViewById(R.id.star).performClick();
        TestServer.await(() -> "取消成功".equals(ShadowToast.getTextOfLatestToast()));
        detail.onBackPressed();
        assertTrue(detail.isFinishing());
        // Back must finish the detail with RESULT_OK, which makes the list reload once the result
        // arrives.
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        shadowOf(starred).receiveResult(open, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        TestServer.await(() -> list.getAdapter().getItemCount() == 0);
        // The reload finds no starred positions, so the reminder shows.
        assertTrue(starred.findViewById(R.id.remind_text).isShown());
    }

    @Test
    public void twoQuickUnstarsRemoveTheirOwnRows() throws Exception {
        AllPagesActivity pages = Screens.tabs("13800000001").get();
        // Three positions starred, so two unstars leave exactly one row.
        for (long id : new long[]{1, 3, 5}) TestServer.call(handler -> PositionInfoRequest.collectPosition(id, handler));
        Screens.tab(pages, R.id.tab_me, "5").findViewById(R.id.starred).performClick();
        PositionStarredActivity starred = Robolectric.buildActivity(PositionStarredActivity.class,
                shadowOf(pages).getNextStartedActivity()).setup().get();
        RecyclerView list = starred.findViewById(R.id.jobList);
        TestServer.await(() -> list.getAdapter().getItemCount() == 3);
        // The third name is noted before any deletion; it must be the one left at the end.
        String kept = names(list, 3).split(",")[2];
        // Both delete buttons are taken before the first click, so the second still belongs to the
        // row that was second.
        View first = row(list, 0).findViewById(R.id.delete);
        View second = row(list, 1).findViewById(R.id.delete);
        first.performClick();
        // The first reply is in, waiting its turn, before the second unstar is sent.
        Thread.sleep(1000);
        second.performClick();
        TestServer.await(() -> list.getAdapter().getItemCount() == 1);
        // Only the untouched third position remains, showing that neither reply removed the wrong
        // row.
        assertEquals(kept, names(list, 1));
    }
}
