/*
 * A Robolectric test of the delivered-positions list for one user. The test first submits an
 * application to position 1 through the request API. It then opens the list from the 我的 tab,
 * checks the single row and the hidden empty reminder, and taps the row. The PositionInfo carried
 * by the started intent must be position 1, marked as submitted.
 */
package net.daltevel.my;

import static net.daltevel.position.Screens.names;
import static net.daltevel.position.Screens.parceled;
import static net.daltevel.position.Screens.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.recyclerview.widget.RecyclerView;

import net.daltevel.AllPagesActivity;
import net.daltevel.R;
import net.daltevel.TestServer;
import net.daltevel.networkapi.PositionInfoRequest;
import net.daltevel.position.PositionInfo;
import net.daltevel.position.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** 已投递的岗位, opened from the 我的 tab. */
@RunWith(RobolectricTestRunner.class)
public class PositionDeliveredActivityTest {

    @Before
    public void setUp() {
        TestServer.start();
    }

    @Test
    public void listsTheDeliveredPositionsAndOpensOne() {
        AllPagesActivity pages = Screens.tabs("13800000001").get();
        // The application has to reach the server before the list opens, or the list would be
        // empty.
        TestServer.call(handler -> PositionInfoRequest.submitPosition(1, "301", "应聘审计实习生", "附简历", "orange@mail.example",
                "13800000001", handler));
        Screens.tab(pages, R.id.tab_me, "5").findViewById(R.id.delivered).performClick();
        PositionDeliveredActivity delivered = Robolectric.buildActivity(PositionDeliveredActivity.class,
                shadowOf(pages).getNextStartedActivity()).setup().get();
        RecyclerView list = delivered.findViewById(R.id.jobList);
        TestServer.await(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("审计实习生", names(list, 1));
        // With one row, the empty-list reminder stays hidden.
        assertFalse(delivered.findViewById(R.id.remind_text).isShown());

        row(list, 0).performClick();
        // The tapped row starts a screen whose intent carries the position as a parcelable.
        PositionInfo opened = parceled(shadowOf(delivered).getNextStartedActivity()).getParcelableExtra("positionInfo");
        assertEquals(1, opened.getId());
        assertTrue(opened.isSubmit());
    }
}
