/*
 * Drives the question-bank exercise screen in its three modes (practice, wrong questions and
 * collected questions) and the discussion under each question, against the test server. Each test
 * starts from the 我的 tab of a user signed in by BankScreens.myTab and opens a mode with
 * BankScreens.exercise. It then clicks controls and waits for screen text, toasts, or the log
 * lines the app writes when server replies arrive. awaitComments, send and rowWith together wait
 * until every post list and reply list has come before rows are read. BankScreens.reply checks the
 * server's state afterwards.
 */
package net.daltevel.questionbank;

import static net.daltevel.questionbank.BankScreens.answer;
import static net.daltevel.questionbank.BankScreens.exercise;
import static net.daltevel.questionbank.BankScreens.reply;
import static net.daltevel.questionbank.BankScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.qiyukf.unicorn.api.ServiceMessageActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.util.ArrayList;
import java.util.List;

import net.daltevel.AllPagesActivity;
import net.daltevel.GlobalApplication;
import net.daltevel.R;
import net.daltevel.TestServer;
import net.daltevel.networkapi.PostCommentRequest;
import net.daltevel.networkapi.QuestionBankRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Practice, wrong and collected questions, and the discussion under a question, on 橙子's default paper 101. */
@RunWith(RobolectricTestRunner.class)
public class ExerciseFullActivityTest {
    /**
     * Built anew in setUp, so each test has its own tab page.
     */
    private AllPagesActivity pages;

    @Before
    public void setUp() {
        TestServer.start();
        pages = BankScreens.myTab("13800000001");
    }

    private static void click(ExerciseFullActivity screen, int id) {
        screen.findViewById(id).performClick();
    }

    /**
     * The analysis begins with the correct answer. Matching this prefix waits until the current
     * question's analysis has arrived.
     */
    private static void awaitAnalysis(ExerciseFullActivity screen, String answer) {
        TestServer.await(() -> text(screen, R.id.analysis).startsWith("正确答案: " + answer + "\n解析: "));
    }

    @Test
    public void practiceIsStartedResumedAnsweredAndSubmitted() {
        ExerciseFullActivity practice = exercise(pages, R.id.practice);
        assertEquals("1.下列各项中，属于流动资产的是？", text(practice, R.id.mainbody));
        assertEquals("共5道题", text(practice, R.id.questionNum1));
        // In practice, the analysis stays hidden until an option is picked.
        assertEquals(View.GONE, practice.findViewById(R.id.analysis).getVisibility());
        click(practice, R.id.radioButtonB);
        assertEquals(View.VISIBLE, practice.findViewById(R.id.analysis).getVisibility());
        awaitAnalysis(practice, "B");
        click(practice, R.id.buttonNext);
        assertTrue(text(practice, R.id.mainbody).startsWith("2."));
        // Answers are only logged when the server replies. Waiting for the line with what was sent
        // makes sure the answer is stored before the screen is left.
        BankScreens.awaitAnswer("index1next2result2");
        // The home button finishes practice without submitting, which lets the next opening resume
        // the quiz.
        shadowOf(practice).clickMenuItem(android.R.id.home);
        assertTrue(practice.isFinishing());

        // Opened again, the quiz resumes where it was left, with the answer given.
        practice = exercise(pages, R.id.practice);
        assertTrue(text(practice, R.id.mainbody).startsWith("2."));
        click(practice, R.id.buttonBefore);
        assertTrue(((RadioButton) practice.findViewById(R.id.radioButtonB)).isChecked());
        ((EditText) practice.findViewById(R.id.jumpNum)).setText("5");
        assertEquals("5.下列不属于期间费用的是？", text(practice, R.id.mainbody));
        click(practice, R.id.radioButtonD);
        click(practice, R.id.buttonNext);
        // The jump away from question 1 and the answer on question 5 each send a record, and both
        // are awaited before submitting.
        BankScreens.awaitAnswer("index1next5result2");
        BankScreens.awaitAnswer("index5next5result4");
        // The dialog shown last holds the submit choice under tag "0". Tapping it finishes the
        // screen.
        answer("0");
        // practice is reassigned above, so a final copy is taken for the lambda.
        ExerciseFullActivity submitted = practice;
        TestServer.await(submitted::isFinishing);
        // Submitted, it is not resumed: the next practice starts anew.
        assertTrue(text(exercise(pages, R.id.practice), R.id.mainbody).startsWith("1."));
    }

    @Test
    public void aQuestionIsSharedAndReported() {
        ExerciseFullActivity practice = exercise(pages, R.id.practice);
        click(practice, R.id.buttonShare);
        // Sharing fetches its link first, so the start is awaited.
        TestServer.await(() -> shadowOf(practice).peekNextStartedActivity() != null);
        Intent toWeChat = shadowOf(practice).getNextStartedActivity();
        assertEquals("com.tencent.mm", toWeChat.getComponent().getPackageName());
        SendMessageToWX.Req share = new SendMessageToWX.Req(toWeChat.getExtras());
        assertTrue(((WXWebpageObject) share.message.mediaObject).webpageUrl.startsWith("https://app.example/share/question/"));

        click(practice, R.id.feedback);
        Intent service = shadowOf(practice).getNextStartedActivity();
        assertEquals(ServiceMessageActivity.class.getName(), service.getComponent().getClassName());
        // The feedback title carries the question's id, 501 for the first question.
        assertEquals("错题id501", service.getStringExtra("title"));
    }

    /** Each control of the top bar, shown or only invisible, lies within the bar. */
    private static void assertBarOnScreen(ExerciseFullActivity screen) {
        // Layout positions are compared, so the check depends on the native graphics mode and
        // fixed screen size set on the test below.
        ViewGroup bar = screen.findViewById(R.id.toolBar);
        for (int i = 0; i < bar.getChildCount(); i++) {
            assertTrue(screen.getTitle() + ": " + bar.getChildAt(i), bar.getChildAt(i).getRight() <= bar.getWidth() - bar.getPaddingRight());
        }
    }

    /**
     * Native graphics and a 360dp-wide screen give real layout widths, so a control that overflows
     * the bar shows up in its right edge.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp")
    public void theTopBarKeepsEachControlOnScreenInEachMode() {
        ExerciseFullActivity practice = exercise(pages, R.id.practice);
        // Collecting first switches the label to 已收藏, and practice mode's bar is measured in that
        // state.
        click(practice, R.id.buttonCollect);
        TestServer.await(() -> text(practice, R.id.textViewCollect).equals("已收藏"));
        assertBarOnScreen(practice);
        assertBarOnScreen(exercise(pages, R.id.wrong));
        assertBarOnScreen(exercise(pages, R.id.collected));
    }

    @Test
    public void wrongQuestionsAreListedWithTheirAnalysisAndOneIsDeleted() {
        ExerciseFullActivity wrong = exercise(pages, R.id.wrong);
        assertEquals("错题本", wrong.getTitle().toString());
        // Unlike practice, the wrong-question list shows each question's analysis at once.
        assertEquals("共2道题", text(wrong, R.id.questionNum));
        assertTrue(text(wrong, R.id.mainbody).startsWith("1.根据下图的资产负债表"));
        assertEquals(View.VISIBLE, wrong.findViewById(R.id.analysis).getVisibility());
        awaitAnalysis(wrong, "C");
        click(wrong, R.id.buttonNext);
        assertTrue(text(wrong, R.id.mainbody).startsWith("2.会计信息质量要求中"));
        awaitAnalysis(wrong, "A");
        click(wrong, R.id.buttonDelectWrong);
        // Deletion is confirmed at once but, as the toast says, takes effect on the next entry.
        // Reopening shows one question left.
        TestServer.await(() -> "删除错题成功,下次进入时删除".equals(ShadowToast.getTextOfLatestToast()));

        wrong = exercise(pages, R.id.wrong);
        assertEquals("共1道题", text(wrong, R.id.questionNum));
        assertTrue(text(wrong, R.id.mainbody).startsWith("1.根据下图的资产负债表"));
    }

    @Test
    public void anOptionTappedBeforeTheWrongQuestionsComeIsNoAnswer() {
        // created stops before start, so the tap lands before the wrong questions arrive. It must
        // not count as an answer once they do.
        ActivityController<ExerciseFullActivity> created = BankScreens.created(pages, R.id.wrong, ExerciseFullActivity.class);
        click(created.get(), R.id.radioButtonA);
        ExerciseFullActivity wrong = BankScreens.shown(created).get();
        TestServer.await(() -> text(wrong, R.id.mainbody).length() > 0);
        // Waiting for the discussion as well lets every reply triggered by opening arrive before
        // the option is checked.
        awaitComments();
        assertFalse(((RadioButton) wrong.findViewById(R.id.radioButtonA)).isChecked());
    }

    @Test
    public void aQuestionCollectedInPracticeIsListedAndUncollected() {
        ExerciseFullActivity practice = exercise(pages, R.id.practice);
        // The second practice question is the one collected, so it becomes question 1 of the
        // collected list.
        click(practice, R.id.buttonNext);
        click(practice, R.id.buttonCollect);
        TestServer.await(() -> text(practice, R.id.textViewCollect).equals("已收藏"));

        ExerciseFullActivity collected = exercise(pages, R.id.collected);
        assertEquals("我的收藏", collected.getTitle().toString());
        assertEquals("共1道题", text(collected, R.id.questionNum));
        assertEquals("1.企业计提固定资产折旧时，应借记的科目可能是？", text(collected, R.id.mainbody));
        assertEquals("已收藏", text(collected, R.id.textViewCollect));
        awaitAnalysis(collected, "C");
        click(collected, R.id.buttonCollect);
        TestServer.await(() -> text(collected, R.id.textViewCollect).equals("收藏"));
        // After uncollecting, the server reports zero collected questions for paper 101. The -1
        // default would show the key was missing.
        assertEquals(0, reply(h -> QuestionBankRequest.getQuestionCollect(101, h)).optInt("questionNum", -1));
    }

    private static List<String> contents(RecyclerView list) {
        List<String> contents = new ArrayList<>();
        // BankScreens.row lays out the whole list before each read, so rows beyond the screen are
        // read too.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            contents.add(((TextView) BankScreens.row(list, i).findViewById(R.id.c_comment)).getText().toString());
        }
        return contents;
    }

    /** The discussion row showing the text, or null. */
    private static View rowWith(RecyclerView list, String content) {
        // Returns the first row with the text. A duplicate further down is never returned.
        int position = contents(list).indexOf(content);
        return position < 0 ? null : BankScreens.row(list, position);
    }

    /** Waits until every discussion list asked for has come, and the comments of all its posts. */
    private static void awaitComments() {
        TestServer.await(() -> {
            // Done when there is one 获取发帖成功 log per list asked for, and one reply log per post
            // across all those lists. For example, two lists of 3 and 1 posts need 2 list logs and
            // 4 reply logs.
            int posts = 0;
            for (ShadowLog.LogItem list : ShadowLog.getLogsForTag("获取发帖成功")) {
                // Each logged message is parsed as a reply body to count the posts it lists.
                posts += GlobalApplication.getList(GlobalApplication.getData(list.msg)).length();
            }
            // setQuestionView logs "eee" each time it asks for the list.
            return ShadowLog.getLogsForTag("获取发帖成功").size() == ShadowLog.getLogsForTag("eee").size()
                    && posts == ShadowLog.getLogsForTag("获取回复帖子成功").size();
        });
    }

    /** Types into the discussion input, sends it and returns its row in the reloaded list. */
    private static View send(ExerciseFullActivity screen, RecyclerView list, String content) {
        // The count is taken first, so only a toast from this send ends the wait.
        int toasts = ShadowToast.shownToastCount();
        ((EditText) screen.findViewById(R.id.input_message)).setText(content);
        click(screen, R.id.confirm_btn);
        TestServer.await(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
        awaitComments();
        // Returns null if the reloaded list lacks the text, and callers check for that.
        return rowWith(list, content);
    }

    private static String replyTo(ExerciseFullActivity screen, RecyclerView list, String content) {
        // Tapping a row's reply control sets the input hint to the author being answered, and that
        // hint is what is returned.
        rowWith(list, content).findViewById(R.id.c_to_comment).performClick();
        return ((TextView) screen.findViewById(R.id.input_message)).getHint().toString();
    }

    @Test
    public void theDiscussionTakesPostsRepliesAndDeletions() {
        ExerciseFullActivity practice = exercise(pages, R.id.practice);
        RecyclerView list = practice.findViewById(R.id.recycler_comment);
        // Question 1 opens with four rows, posts and comments together.
        TestServer.await(() -> list.getAdapter().getItemCount() == 4);
        awaitComments();
        assertEquals(List.of("记住：一年内能变现的都是流动资产。", "应收票据也算吧？", "算，应收票据同样是流动资产。",
                "长期股权投资容易选错，注意持有意图。"), contents(list));
        // Row 1 offers deletion, while row 2 keeps its delete control invisible, taking space but
        // hidden.
        assertEquals(View.VISIBLE, BankScreens.row(list, 1).findViewById(R.id.textViewdelete).getVisibility());
        assertEquals(View.INVISIBLE, BankScreens.row(list, 2).findViewById(R.id.textViewdelete).getVisibility());

        click(practice, R.id.buttonPost);
        // buttonPost reveals the input area that send types into.
        assertEquals(View.VISIBLE, practice.findViewById(R.id.root).getVisibility());
        View mine = send(practice, list, "流动资产看一年内能否变现");
        // The new post appears under the signed-in user's nickname.
        assertEquals("橙子", ((TextView) mine.findViewById(R.id.c_name)).getText().toString());

        assertEquals("回复@蓝莓", replyTo(practice, list, "长期股权投资容易选错，注意持有意图。"));
        assertNotNull(send(practice, list, "同意，看持有意图"));
        assertEquals("回复@柚子", replyTo(practice, list, "算，应收票据同样是流动资产。"));
        assertNotNull(send(practice, list, "明白了，谢谢"));
        // Pinned first, then the most discussed; each post followed by its comments.
        assertEquals(List.of("记住：一年内能变现的都是流动资产。", "应收票据也算吧？", "算，应收票据同样是流动资产。", "明白了，谢谢",
                "长期股权投资容易选错，注意持有意图。", "同意，看持有意图", "流动资产看一年内能否变现"), contents(list));

        rowWith(list, "应收票据也算吧？").findViewById(R.id.textViewdelete).performClick();
        // Only the deleted row goes, so seven rows become six.
        TestServer.await(() -> list.getAdapter().getItemCount() == 6);
        assertNull(rowWith(list, "应收票据也算吧？"));

        // On question 2, 橙子's own post goes with the comment under it.
        click(practice, R.id.buttonNext);
        TestServer.await(() -> rowWith(list, "谢谢提醒！") != null);
        awaitComments();
        rowWith(list, "生产车间的折旧计入制造费用，别混了。").findViewById(R.id.textViewdelete).performClick();
        // Deleting the post on question 2 removes the comment under it too, so both rows go and
        // the server counts no posts for question 502.
        TestServer.await(() -> list.getAdapter().getItemCount() < 2);
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(0, reply(h -> PostCommentRequest.getPostQuestion(502, 0, 99, 1, h)).optInt("totalCount", -1));
    }

    @Test
    public void aPostUnderTwoCharactersAndAJumpOutOfRangeAreRefused() {
        ExerciseFullActivity practice = exercise(pages, R.id.practice);
        click(practice, R.id.buttonPost);
        ((EditText) practice.findViewById(R.id.input_message)).setText("好");
        click(practice, R.id.confirm_btn);
        // A one-character post is refused on the device with this toast, and the server still
        // counts its original two posts.
        assertEquals("输入长度要小于150", ShadowToast.getTextOfLatestToast());
        assertEquals(2, reply(h -> PostCommentRequest.getPostQuestion(501, 0, 99, 1, h)).optInt("totalCount"));

        ((EditText) practice.findViewById(R.id.jumpNum)).setText("6");
        assertEquals("请输入正确的范围", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(text(practice, R.id.mainbody).startsWith("1."));
    }
}
