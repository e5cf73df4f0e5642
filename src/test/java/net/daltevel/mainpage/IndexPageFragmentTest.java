package net.daltevel.mainpage;

import static net.daltevel.position.Screens.idle;
import static net.daltevel.position.Screens.names;
import static net.daltevel.position.Screens.row;
import static net.daltevel.position.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;

import net.daltevel.AllPagesActivity;
import net.daltevel.GlobalApplication;
import net.daltevel.R;
import net.daltevel.TestServer;
import net.daltevel.networkapi.PositionInfoRequest;
import net.daltevel.position.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The 职位 tab: recommendations, search with its filters and history, and the preferences. */
@RunWith(RobolectricTestRunner.class)
public class IndexPageFragmentTest {
    private ActivityController<AllPagesActivity> tabs;
    private AllPagesActivity pages;
    private RecyclerView jobs;
    private EditText search;

    @Before
    public void setUp() {
        TestServer.start();
        tabs = Screens.tabs("13800000001");
        pages = tabs.get();
        jobs = pages.findViewById(R.id.jobList);
        search = pages.findViewById(R.id.search);
    }

    /** Types the text and presses 搜索, then waits for the rows (the footer not counted). */
    private void search(String text, int rows) {
        search.setText(text);
        pages.findViewById(R.id.button_search).performClick();
        awaitRows(rows);
    }

    private void awaitRows(int rows) {
        TestServer.await(() -> jobs.getAdapter().getItemCount() == rows + 1);
    }

    /** Scrolls from the top down to the footer, as a user does to see more. */
    private void scrollDown() {
        row(jobs, 0);
        jobs.smoothScrollToPosition(jobs.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private void pick(int spinner, int position, int rows) {
        ((Spinner) pages.findViewById(spinner)).setSelection(position, false);
        idle();
        awaitRows(rows);
    }

    @Test
    public void recommendationsLoadTheNextPageOnScroll() {
        // The first page, which MainActivity fetched; the footer tells that more are coming.
        assertEquals(11, jobs.getAdapter().getItemCount());
        assertEquals("正在加载", text(row(jobs, 10), R.id.footer));

        scrollDown();
        awaitRows(13);
        row(jobs, 13);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("没有更多了", text(row(jobs, 13), R.id.footer));
        // Scrolled off and back, the footer is bound again (no cached copy) and still says so.
        jobs.setItemViewCacheSize(0);
        row(jobs, 0);
        row(jobs, 13);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("没有更多了", text(row(jobs, 13), R.id.footer));
    }

    @Test
    public void aRecreatedPageLoadsTheNextPageOnScroll() {
        tabs.recreate();
        pages = tabs.get();
        jobs = pages.findViewById(R.id.jobList);
        assertEquals(11, jobs.getAdapter().getItemCount());
        scrollDown();
        // The two that are left, not the first page again.
        awaitRows(13);
    }

    @Test
    public void aSearchDropsTheNextPageAskedForBeforeIt() {
        row(jobs, 0);
        PositionInfoRequest.URL = null;
        jobs.smoothScrollToPosition(10);
        // Frame by frame until the next page is asked for; the search starts before it comes.
        for (int i = 0; i < 100 && PositionInfoRequest.URL == null; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        search("审计", 1);
        // Once this has come, so has that page.
        TestServer.call(PositionInfoRequest::getHistory);
        assertEquals(2, jobs.getAdapter().getItemCount());
        assertEquals("审计实习生", names(jobs, 1));
    }

    @Test
    public void searchNarrowsByCityFieldAndPhaseAndFallsBackWhenNothingIsFound() {
        Spinner city = pages.findViewById(R.id.citySpinner);
        TestServer.await(() -> city.getCount() > 1);
        idle();
        search("实习生", 6);
        pick(R.id.citySpinner, 2, 2);
        assertEquals("上海", city.getSelectedItem());
        assertEquals("审计实习生,战略咨询实习生", names(jobs, 2));
        pick(R.id.professionSpinner, 1, 1);
        pick(R.id.phaseSpinner, 1, 1);
        assertEquals("审计实习生", names(jobs, 1));

        // Nothing for 学生-实习大神: the page says so and shows the recommendations.
        pick(R.id.phaseSpinner, 2, 10);
        TextView empty = pages.findViewById(R.id.empty_result);
        assertTrue(empty.isShown());
        assertEquals("未搜索到关于\"实习生\"的职位", empty.getText().toString());

        // An empty search shows the recommendations without the message.
        search("", 10);
        assertFalse(empty.isShown());
    }

    @Test
    public void historyChipsSearchAgainAndClearEmptiesThem() {
        search("审计", 1);
        search("咨询", 3);
        search.requestFocus();
        ViewGroup chips = (ViewGroup) ((ViewGroup) pages.findViewById(R.id.one_layout)).getChildAt(0);
        TestServer.await(() -> chips.getChildCount() == 2);
        assertTrue(chips.isShown());
        assertFalse(jobs.isShown());

        // The latest comes first; a chip searches again.
        assertEquals("咨询", ((TextView) chips.getChildAt(0)).getText().toString());
        chips.getChildAt(1).performClick();
        assertEquals("审计", search.getText().toString());
        awaitRows(1);
        assertTrue(jobs.isShown());
        assertEquals("审计实习生", names(jobs, 1));

        search.requestFocus();
        TestServer.await(() -> "审计".equals(((TextView) chips.getChildAt(0)).getText().toString()));
        pages.findViewById(R.id.clear).performClick();
        assertEquals(0, chips.getChildCount());
        // The server forgot them too, once the clear is in: the next search is the only chip.
        TestServer.await(() -> TestServer.call(PositionInfoRequest::getHistory).contains("\"data\":[]"));
        search("咨询", 3);
        search.requestFocus();
        TestServer.await(() -> chips.getChildCount() > 0);
        assertEquals(1, chips.getChildCount());
        assertEquals("咨询", ((TextView) chips.getChildAt(0)).getText().toString());
    }

    @Test
    public void thePreferenceQuestionnaireSavesStageAndFields() throws Exception {
        pages.findViewById(R.id.setting).performClick();
        Dialog identity = ShadowDialog.getLatestDialog();
        assertFalse(identity.findViewById(R.id.button).isEnabled());
        identity.findViewById(R.id.radioButton2).performClick();
        identity.findViewById(R.id.button).performClick();

        Dialog stage = ShadowDialog.getLatestDialog();
        assertFalse(identity.isShowing());
        stage.findViewById(R.id.radioButton1).performClick();
        View form = stage.findViewById(R.id.radioGroup).getRootView();
        form.findViewWithTag("check1").performClick();
        form.findViewWithTag("check5").performClick();
        stage.findViewById(R.id.button).performClick();

        TestServer.await(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));
        // The user as the server sent it back from user/update.
        assertEquals(3, GlobalApplication.getStage());
        assertEquals("[1,5]", GlobalApplication.getInfoJSONObject().getJSONArray("fields").toString());
        Spinner phase = pages.findViewById(R.id.phaseSpinner);
        assertEquals(4, phase.getCount());
        assertEquals("在职人士1～3年", phase.getAdapter().getItem(1));
        // Rows for working people show the salary.
        assertFalse(text(row(jobs, 0), R.id.salary).isEmpty());
    }
}
