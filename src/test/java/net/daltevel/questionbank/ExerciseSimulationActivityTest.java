/*
 * Drives the timed mock exam screen against the local test server. Each test starts from setUp,
 * which opens the exam from the signed-in user's page, waits for the first question, checks the
 * opening dialog's closing line and answers it with "0". Tests then click options, grid cells and
 * the submit button, and read the score line and the grid colours. The main looper clock is moved
 * forward by hand, so the 30-minute limit passes in simulated time rather than real time.
 */
package net.daltevel.questionbank;

import static net.daltevel.questionbank.BankScreens.answer;
import static net.daltevel.questionbank.BankScreens.row;
import static net.daltevel.questionbank.BankScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.time.Duration;

import net.daltevel.AllPagesActivity;
import net.daltevel.R;
import net.daltevel.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The mock exam on 橙子's default paper 101: five questions in 30 minutes. */
@RunWith(RobolectricTestRunner.class)
public class ExerciseSimulationActivityTest {
    /**
     * Shared by setUp and the tests; startExam reassigns controller and exam, so after a relaunch
     * both refer to the new activity.
     */
    private AllPagesActivity pages;
    private ActivityController<ExerciseSimulationActivity> controller;
    private ExerciseSimulationActivity exam;

    @Before
    public void setUp() {
        TestServer.start();
        pages = BankScreens.myTab("13800000001");
        startExam();
    }

    /**
     * Serves both setUp and a mid-test relaunch, so a reopened exam goes through the same checks
     * as the first one.
     */
    private void startExam() {
        controller = BankScreens.start(pages, R.id.simulation, ExerciseSimulationActivity.class);
        exam = controller.get();
        // The dialog text is read only after the first question body has been filled.
        TestServer.await(() -> text(exam, R.id.textViewMainBody).length() > 0);
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text)).getText().toString()
                .endsWith("总题量5道，时间30分钟。祝你顺利！"));
        answer("0");
    }

    /** Lets the exam's 30 minutes pass and checks that no dialog came up. */
    private static void assertNoTimeOut() {
        // Counts the shown dialogs before the jump, so any dialog opened by a clock that is still
        // running, such as the time-out prompt, would raise the count.
        int shown = ShadowDialog.getShownDialogs().size();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    /**
     * Reads the colour of the answer grid cell at a position. The cell background must be a plain
     * ColorDrawable and the row must be laid out, or the cast or the row lookup fails.
     */
    private int block(int position) {
        View block = row(exam.findViewById(R.id.recycler_exe), position).findViewById(R.id.block);
        return ((ColorDrawable) block.getBackground()).getColor();
    }

    private int color(int id) {
        return exam.getResources().getColor(id);
    }

    private void awaitScore(String score) {
        // The score counts only once the result line carries it and the submit button is hidden.
        TestServer.await(() -> text(exam, R.id.textView17).equals("本次实战模拟，你的成绩是 " + score + " 分。"));
        assertEquals(View.GONE, exam.findViewById(R.id.button31).getVisibility());
    }

    @Test
    public void anExamAnsweredThroughTheGridIsSubmittedAtTheLastQuestion() {
        // Five simulated seconds take the clock from 30:00 into 29:5x, and the prefix match
        // accepts whichever second it lands on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(text(exam, R.id.textViewTime).startsWith("剩余时间： 29:5"));
        assertEquals("1. 下列各项中，属于流动资产的是？", text(exam, R.id.textViewMainBody));
        // Choosing an option moves straight to the next question, colours cell 0 as right and
        // leaves cell 1 unselected.
        exam.findViewById(R.id.radioButtonB).performClick();
        assertTrue(text(exam, R.id.textViewMainBody).startsWith("2. "));
        assertEquals(color(R.color.block_right), block(0));
        assertEquals(color(R.color.block_not_selected), block(1));

        RecyclerView grid = exam.findViewById(R.id.recycler_exe);
        // Clicking grid row 4 jumps to question 5. Answering it triggers submission, and the
        // second awaited answer confirms that.
        row(grid, 4).performClick();
        assertTrue(text(exam, R.id.textViewMainBody).startsWith("5. "));
        exam.findViewById(R.id.radioButtonA).performClick();
        BankScreens.awaitAnswer("index1next2result2");
        BankScreens.awaitAnswer("index5next5result1");
        // Questions 2 to 4 are unanswered, so the dialog asks again.
        answer("0");
        // One right answer out of five scores 20. Cell 1 was never answered and still shows as
        // wrong, as does cell 4 with its wrong A.
        awaitScore("20");
        assertEquals(color(R.color.block_right), block(0));
        assertEquals(color(R.color.block_wrong), block(1));
        assertEquals(color(R.color.block_wrong), block(4));
        assertFalse(exam.findViewById(R.id.imageViewStar).isShown());
        assertFalse(exam.findViewById(R.id.textViewCollect).isShown());
        // After submission, running out the full 30 minutes opens no new dialog, so the clock has
        // stopped.
        assertNoTimeOut();
    }

    @Test
    public void anExamLeftStopsItsClockAndStartsAnewWhenOpenedAgain() {
        exam.findViewById(R.id.radioButtonB).performClick();
        BankScreens.awaitAnswer("index1next2result2");
        // Leaving through the home menu item and destroying the activity must also stop the clock.
        shadowOf(exam).clickMenuItem(android.R.id.home);
        controller.pause().stop().destroy();
        assertNoTimeOut();

        // The relaunched exam starts fresh: the earlier right answer is not carried over, so
        // submitting at once scores 0.
        startExam();
        exam.findViewById(R.id.button31).performClick();
        answer("0");
        awaitScore("0");
    }

    @Test
    public void anOptionTappedBeforeTheQuestionsComeIsNoAnswer() {
        // The activity is built only as far as created, so the option is tapped before any
        // question has loaded. Once shown, question 1 has no checked option and cell 0 stays
        // unselected.
        controller = BankScreens.created(pages, R.id.simulation, ExerciseSimulationActivity.class);
        controller.get().findViewById(R.id.radioButtonA).performClick();
        exam = BankScreens.shown(controller).get();
        TestServer.await(() -> text(exam, R.id.textViewMainBody).length() > 0);
        assertEquals("1. 下列各项中，属于流动资产的是？", text(exam, R.id.textViewMainBody));
        assertFalse(((RadioButton) exam.findViewById(R.id.radioButtonA)).isChecked());
        assertEquals(color(R.color.block_not_selected), block(0));
    }

    @Test
    public void theQuestionOnScreenIsShared() {
        exam.findViewById(R.id.radioButtonB).performClick();
        exam.findViewById(R.id.buttonShare).performClick();
        // The share goes out as a started activity. Its extras are read back as a WeChat send
        // request, whose page URL ends in the id of quiz answer entry 1, the question on screen
        // after the first was answered.
        TestServer.await(() -> shadowOf(exam).peekNextStartedActivity() != null);
        SendMessageToWX.Req share = new SendMessageToWX.Req(shadowOf(exam).getNextStartedActivity().getExtras());
        assertEquals("https://app.example/share/question/" + ExerciseSimulationActivity.quiz.getAnswers().get(1).getId(),
                ((WXWebpageObject) share.message.mediaObject).webpageUrl);
    }

    @Test
    public void anExamIsSubmittedByTheButtonOrOnTimeOut() {
        exam.findViewById(R.id.radioButtonB).performClick();
        BankScreens.awaitAnswer("index1next2result2");
        exam.findViewById(R.id.button31).performClick();
        // Answering the submit dialog with "1" leaves the exam open, as the submit button stays
        // visible.
        answer("1");
        assertEquals(View.VISIBLE, exam.findViewById(R.id.button31).getVisibility());

        // Letting the full 30 minutes pass brings up the time-out dialog. Answering it with "0"
        // submits and scores the one right answer as 20.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
        answer("0");
        awaitScore("20");
        assertEquals(color(R.color.block_right), block(0));
    }
}
