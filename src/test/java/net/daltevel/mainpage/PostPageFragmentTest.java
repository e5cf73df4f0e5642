/*
 * Robolectric tests of the post tab, driven against the test server for two phone numbers. open
 * builds the tab screens and keeps the tab and its job list in fields that every helper and test
 * reads. A new or edited position is filled in on a separately built PostDetailActivity. submit
 * then waits for the result dialog, dismisses it and hands the form's result back to the pages
 * activity by hand. The tab's list is then polled until it shows the expected row, since every
 * server reply arrives asynchronously.
 */
package net.daltevel.mainpage;

import static net.daltevel.position.Screens.idle;
import static net.daltevel.position.Screens.parceled;
import static net.daltevel.position.Screens.row;
import static net.daltevel.position.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.daltevel.AllPagesActivity;
import net.daltevel.R;
import net.daltevel.TestServer;
import net.daltevel.position.PostDetailActivity;
import net.daltevel.position.Screens;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The 发布 tab: the user's positions, posted and edited through PostDetailActivity. */
@RunWith(RobolectricTestRunner.class)
public class PostPageFragmentTest {
    /**
     * Set by open and read by submit and awaitRow, so open must run first in each test.
     */
    private AllPagesActivity pages;
    private View tab;
    private RecyclerView list;

    @Before
    public void setUp() {
        // The server is started before each test; the screens opened afterwards take their data
        // from it.
        TestServer.start();
    }

    private void open(String phone) {
        pages = Screens.tabs(phone).get();
        // Switches to the post tab and keeps its view; the list inside it is what every assertion
        // reads.
        tab = Screens.tab(pages, R.id.tab_post, "3");
        list = tab.findViewById(R.id.jobList);
    }

    /** Submits the form, closes the dialog that tells how it went and hands the result back. */
    private String submit(PostDetailActivity post, Intent started) {
        post.findViewById(R.id.post_go).performClick();
        // Submission is asynchronous, so this polls until a dialog exists and is actually showing
        // before reading its text.
        TestServer.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog done = ShadowDialog.getLatestDialog();
        String said = ((TextView) done.findViewById(R.id.text)).getText().toString();
        // Dismissing the dialog is what finishes the form, which the next assertion checks.
        done.findViewById(R.id.button).performClick();
        idle();
        assertTrue(post.isFinishing());
        // The form and the tab activity were built separately, so the form's result code and
        // intent are delivered back by hand; without this the tab would not learn of the change
        // and awaitRow would time out.
        shadowOf(pages).receiveResult(started, shadowOf(post).getResultCode(), shadowOf(post).getResultIntent());
        return said;
    }

    /**
     * Holds only when the list has exactly one row, so a stale or duplicated row keeps it waiting.
     */
    private void awaitRow(String status, String action) {
        TestServer.await(() -> list.getAdapter().getItemCount() == 1 && text(row(list, 0), R.id.status).equals(status)
                && text(row(list, 0), R.id.action).equals(action));
    }

    @Test
    public void postTakeOfflineOnlineAndDelete() {
        open("13800000006");
        // For this user the reminder shows at first, meaning the list starts empty.
        TestServer.await(() -> tab.findViewById(R.id.remind_text).isShown());

        tab.findViewById(R.id.post_go).performClick();
        // The same intent starts the form and later goes back to the tab with the result in
        // submit.
        Intent started = shadowOf(pages).getNextStartedActivityForResult().intent;
        PostDetailActivity post = Robolectric.buildActivity(PostDetailActivity.class, started).setup().get();
        ((EditText) post.findViewById(R.id.name_input)).setText("会计助理");
        ((EditText) post.findViewById(R.id.department_input)).setText("杭州");
        ((EditText) post.findViewById(R.id.companyName_input)).setText("蓝莓财务");
        ((EditText) post.findViewById(R.id.salary_input)).setText("150元/天");
        ((Spinner) post.findViewById(R.id.field_input)).setSelection(1);
        post.findViewById(R.id.urgent_yes).performClick();
        assertEquals("发布成功，审核通过后该岗位会立刻上线。", submit(post, started));
        // The action button toggles: 下线 takes the position offline (已下线 / 重新发布), and tapping again
        // brings it back.
        awaitRow("审核通过", "下线");
        assertEquals("会计助理", text(row(list, 0), R.id.name));

        row(list, 0).findViewById(R.id.action).performClick();
        awaitRow("已下线", "重新发布");
        row(list, 0).findViewById(R.id.action).performClick();
        awaitRow("审核通过", "下线");

        // Delete asks first; only the positive button of that dialog removes the row.
        row(list, 0).findViewById(R.id.delete).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.await(() -> list.getAdapter().getItemCount() == 0);
        // With the last row gone, the empty-list reminder shows again.
        assertTrue(tab.findViewById(R.id.remind_text).isShown());
    }

    @Test
    public void modifySavesTheFormAndKeepsWhatItDoesNotShow() throws Exception {
        open("13800000005");
        // This user starts with 14 positions; row 1 is the one edited below.
        TestServer.await(() -> list.getAdapter().getItemCount() == 14);
        // 税务咨询分析师 is marked 即将终止 (highPriority), which the form has no field for.
        row(list, 1).findViewById(R.id.modify).performClick();
        Intent started = shadowOf(pages).getNextStartedActivityForResult().intent;
        // The edit intent goes through Screens.parceled before the form is built from it.
        PostDetailActivity post = Robolectric.buildActivity(PostDetailActivity.class, parceled(started)).setup().get();
        EditText salary = post.findViewById(R.id.salary_input);
        assertEquals("15K", salary.getText().toString());
        salary.setText("16K");
        assertEquals("修改成功，审核通过后该岗位会立刻上线。", submit(post, started));

        // Read back from the server as position 2: the salary changed while highPriority and
        // offlineDate, which the form does not show, kept their values.
        JSONObject held = Screens.position(2);
        assertEquals("16K", held.getString("salary"));
        assertTrue(held.getBoolean("highPriority"));
        assertEquals("2027-02-28", held.getString("offlineDate"));
    }
}
