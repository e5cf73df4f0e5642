/*
 * Checks that the feedback screens reached from the 我的 tab open a customer-service conversation
 * carrying the chosen topic. open taps an entry, checks which screen was started and builds it
 * from that intent. conversation builds the started service screen and reads back its title and
 * first text. The test goes through both feedback screens and then the free-text path through
 * FeedBackSubmit, which refuses to send empty input.
 */
package net.daltevel.feedback;

import static net.daltevel.my.MessageActivityTest.next;
import static net.daltevel.my.MessageActivityTest.openMyPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.qiyukf.unicorn.api.ServiceMessageActivity;

import net.daltevel.AllPagesActivity;
import net.daltevel.R;
import net.daltevel.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Feedback from the 我的 tab reaches customer service with the topic chosen. */
@RunWith(RobolectricTestRunner.class)
public class FeedBackTest {

    @Before
    public void setUp() {
        TestServer.start();
    }

    /**
     * Building the screen from the recorded intent, not a fresh one, keeps any extras the tapping
     * screen put on it.
     */
    private static <T extends Activity> T open(AllPagesActivity pages, int entry, Class<T> screen) {
        pages.findViewById(entry).performClick();
        Intent intent = next(pages);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * The conversation that the last tap opened, as customer service shows it: its title, then
     * where the user came from and what was sent.
     */
    public static String conversation() {
        // Read from the application's record, so it finds the service screen whichever activity
        // started it, and removes it from that record.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ServiceMessageActivity.class.getName(), intent.getComponent().getClassName());
        Activity service = Robolectric.buildActivity(ServiceMessageActivity.class, intent).setup().get();
        // The service screen's content holds a scroll container whose first child is the text view
        // being read.
        ViewGroup scroll = (ViewGroup) ((ViewGroup) service.findViewById(android.R.id.content)).getChildAt(0);
        // Title and text are joined with "|" so that one string can be checked with startsWith and
        // endsWith.
        return service.getTitle() + "|" + ((TextView) scroll.getChildAt(0)).getText();
    }

    @Test
    public void eachFeedbackScreenSendsTheChosenTopic() {
        AllPagesActivity pages = openMyPage("13800000001").get();
        open(pages, R.id.feedback1, FeedBack1.class).findViewById(R.id.fakenews_0).performClick();
        String text = conversation();
        // Passing the text as the assertion message shows the whole conversation when the check
        // fails.
        assertTrue(text, text.startsWith("反馈虚假信息|来源：Feedback1") && text.endsWith("我：虚假信息"));

        FeedBack2 fault = open(pages, R.id.feedback2, FeedBack2.class);
        fault.findViewById(R.id.kadun).performClick();
        text = conversation();
        assertTrue(text, text.startsWith("反馈卡顿|来源：Feedback2") && text.endsWith("我：卡顿"));

        // This topic does not go straight to customer service; it opens FeedBackSubmit for free
        // text first.
        fault.findViewById(R.id.qitaleixin).performClick();
        Intent other = next(fault);
        assertEquals(FeedBackSubmit.class.getName(), other.getComponent().getClassName());
        FeedBackSubmit submit = Robolectric.buildActivity(FeedBackSubmit.class, other).setup().get();
        // Submitting with the input still empty only shows a toast and keeps the screen open.
        submit.findViewById(R.id.submit).performClick();
        assertEquals("请填写反馈内容", ShadowToast.getTextOfLatestToast());
        assertFalse(submit.isFinishing());
        ((EditText) submit.findViewById(R.id.feedback_input)).setText("简历预览打不开");
        submit.findViewById(R.id.submit).performClick();
        text = conversation();
        assertTrue(text, text.startsWith("反馈|来源：FeedBackSubmit") && text.endsWith("我：简历预览打不开"));
        // After a successful send the submit screen closes itself.
        assertTrue(submit.isFinishing());
    }
}
