/*
 * Robolectric tests of the messages reached from the 我的 tab. openMyPage signs in, starts
 * MainActivity, builds the tab activity from the intent it starts and selects 我的. The test then
 * checks the unread badge, opens the message list, refreshes it by a real pull gesture, opens one
 * message and returns its result. The count is expected to drop after the tabs pause and resume.
 * row, pull and shownAsRead bridge what the test cannot see directly: pending layout, the refresh
 * animation's listener and a private field of the detail screen.
 */
package net.daltevel.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.lang.reflect.Field;
import java.time.Duration;

import net.daltevel.AllPagesActivity;
import net.daltevel.MainActivity;
import net.daltevel.R;
import net.daltevel.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** The 我的 tab's messages, for 橙子, who has two unread of four. */
@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {

    @Before
    public void setUp() {
        TestServer.start();
    }

    /**
     * Polls until the activity has started something, then takes that intent off the queue, so
     * each intent is read only once.
     */
    public static Intent next(Activity activity) {
        TestServer.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The five tabs as MainActivity opens them for a signed-in user, on the 我的 tab. */
    public static ActivityController<AllPagesActivity> openMyPage(String phone) {
        TestServer.signIn(phone);
        // MainActivity decides where a signed-in user goes; the intent it starts builds the tab
        // activity.
        ActivityController<AllPagesActivity> controller = Robolectric.buildActivity(AllPagesActivity.class,
                next(Robolectric.buildActivity(MainActivity.class).setup().get())).setup();
        ((BottomNavigationView) controller.get().findViewById(R.id.navigation_bar)).setSelectedItemId(R.id.tab_me);
        // Runs the queued main-thread work so the tab switch takes effect before the test reads
        // views.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static View row(RecyclerView list, int position, int id) {
        // Lets the list lay out its rows first; before layout, the view holder lookup can return
        // null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /** Pulls the list down by hand, as far as a user does to refresh it. */
    private static void pull(SwipeRefreshLayout layout) {
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        // Touch begins 10 px from the top, then moves in 30 px steps from 40 to 610, 20 moves in
        // all, and lifts at 610 after 700 ms.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 40; y <= 610; y += 30) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, x, 610, 0));
        assertTrue(layout.isRefreshing());
        // The spinner then settles by an animation that runs as the screen draws, which it does
        // not here; at its end the layout calls its refresh listener, as this does.
        try {
            // Reads the private listener field by name, so a change in SwipeRefreshLayout's
            // internals breaks this with an AssertionError.
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static boolean shownAsRead(MessageDetailActivity detail) {
        try {
            // The detail screen keeps its message in a private field; the test reads it to learn
            // when the read mark took effect.
            Field message = MessageDetailActivity.class.getDeclaredField("message");
            message.setAccessible(true);
            return ((Message) message.get(detail)).isRead();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void messagesAreListedRefreshedReadAndCountedOnTheTab() {
        ActivityController<AllPagesActivity> pages = openMyPage("13800000001");
        View badge = pages.get().findViewById(R.id.count);
        TextView count = pages.get().findViewById(R.id.message_count);
        // The badge shows only once the unread count arrives: 2 of this user's 4 messages.
        TestServer.await(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("2", count.getText().toString());

        pages.get().findViewById(R.id.message).performClick();
        MessageActivity messages = Robolectric.buildActivity(MessageActivity.class, next(pages.get())).setup().get();
        RecyclerView list = messages.findViewById(R.id.message);
        SwipeRefreshLayout swipe = messages.findViewById(R.id.swipe);
        TestServer.await(() -> list.getAdapter().getItemCount() == 4);
        assertFalse(swipe.isRefreshing());
        assertEquals("HR回复：审计实习生", ((TextView) row(list, 0, R.id.title)).getText().toString());
        assertEquals(View.VISIBLE, row(list, 0, R.id.unread).getVisibility());
        // Row 0 starts unread and row 2 read.
        assertEquals(View.INVISIBLE, row(list, 2, R.id.unread).getVisibility());

        pull(swipe);
        // The refresh reloads the same four messages and then stops the spinner.
        TestServer.await(() -> !swipe.isRefreshing());
        assertEquals(4, list.getAdapter().getItemCount());

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        IntentForResult opened = shadowOf(messages).getNextStartedActivityForResult();
        MessageDetailActivity detail = Robolectric.buildActivity(MessageDetailActivity.class, opened.intent).setup().get();
        assertEquals("华信会计师事务所", ((TextView) detail.findViewById(R.id.sender)).getText().toString());
        assertEquals("(campus@huaxin.example)", ((TextView) detail.findViewById(R.id.email)).getText().toString());
        // Opening a message marks it read through the server, so the test waits for the flag.
        TestServer.await(() -> shownAsRead(detail));
        detail.onBackPressed();
        // The detail's result is handed back to the list, which then shows row 0 as read.
        shadowOf(messages).receiveResult(opened.intent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        assertEquals(View.INVISIBLE, row(list, 0, R.id.unread).getVisibility());

        // Pausing and resuming the tabs makes them fetch the count again: one unread left.
        pages.pause().resume();
        TestServer.await(() -> "1".equals(count.getText().toString()));
        assertEquals(View.VISIBLE, badge.getVisibility());
    }
}
