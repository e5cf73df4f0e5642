/*
 * Covers the question bank picker. Choosing a free bank from a field list or from search results
 * sets the app's default paper id and finishes the picker. A paid bank instead shows a price
 * dialog and goes through WeChat pay. firstOfField opens a field tab and waits for its list to
 * fill before returning row 0. The paid test keeps its own ActivityController so that it can feed
 * the pay entry's started intent back into the same picker.
 */
package net.daltevel.questionbank;

import static net.daltevel.questionbank.BankScreens.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import net.daltevel.AllPagesActivity;
import net.daltevel.GlobalApplication;
import net.daltevel.R;
import net.daltevel.TestServer;
import net.daltevel.networkapi.QuestionBankRequest;
import net.daltevel.wxapi.WXPayEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Choosing the default question bank by field or by search, and buying one. */
@RunWith(RobolectricTestRunner.class)
public class SelectQuestionBankActivityTest {
    private AllPagesActivity pages;

    @Before
    public void setUp() {
        TestServer.start();
        pages = BankScreens.myTab("13800000001");
    }

    /** Opens a field's list and returns its first row once the server has filled it. */
    private static View firstOfField(SelectQuestionBankActivity select, int button, int listId) {
        select.findViewById(button).performClick();
        RecyclerView list = select.findViewById(listId);
        // A field with no banks would never meet this wait.
        TestServer.await(() -> list.getAdapter().getItemCount() > 0);
        return row(list, 0);
    }

    private static String status(View row) {
        return ((TextView) row.findViewById(R.id.status)).getText().toString();
    }

    @Test
    public void aFreeBankChosenByFieldOrBySearchBecomesTheDefault() {
        SelectQuestionBankActivity select = BankScreens.open(pages, R.id.select_bank, SelectQuestionBankActivity.class);
        View accounting = firstOfField(select, R.id.search1, R.id.recyclerView1);
        assertEquals("财会基础题库", ((TextView) accounting.findViewById(R.id.name)).getText().toString());
        // An empty status marks a free bank; tapping it sets paper 101 and finishes the picker.
        assertEquals("", status(accounting));
        accounting.performClick();
        assertEquals(101, GlobalApplication.getDefaultPaperId());
        assertTrue(select.isFinishing());

        select = BankScreens.open(pages, R.id.select_bank, SelectQuestionBankActivity.class);
        EditText search = select.findViewById(R.id.sousuotiku);
        search.setText("银行");
        // The search runs on the IME search action. Results appear in a separate list, and the
        // field list is hidden.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView found = select.findViewById(R.id.recyclerView8);
        // The adapter may still be null before the first results arrive, so it is checked before
        // its count is read.
        TestServer.await(() -> found.getAdapter() != null && found.getAdapter().getItemCount() == 1);
        assertEquals(View.GONE, select.findViewById(R.id.recyclerView1).getVisibility());
        row(found, 0).performClick();
        assertEquals(104, GlobalApplication.getDefaultPaperId());
    }

    @Test
    public void anUnpaidBankIsPaidThroughWeChatAndOnlyThenBecomesTheDefault() {
        // Built by hand rather than through BankScreens.open, so the controller is kept for
        // newIntent later.
        ActivityController<SelectQuestionBankActivity> controller = Robolectric.buildActivity(SelectQuestionBankActivity.class,
                new Intent(pages, SelectQuestionBankActivity.class)).setup();
        SelectQuestionBankActivity select = controller.get();
        View consulting = firstOfField(select, R.id.search2, R.id.recyclerView2);
        // Tapping a paid bank shows its price, question count and field in a dialog instead of
        // making it the default.
        assertEquals("付费题库", status(consulting));
        consulting.performClick();
        assertEquals("￥19.90", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title2)).getText().toString());
        assertEquals("4道", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textViewquestionNum)).getText().toString());
        assertEquals("咨询", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textViewfield)).getText().toString());
        BankScreens.answer("0");
        // The server hands out prepay data; the WeChat app that would take it is missing here.
        TestServer.await(() -> "没有安装微信".equals(ShadowToast.getTextOfLatestToast()));
        // The server's default paper stays.
        assertEquals(101, GlobalApplication.getDefaultPaperId());
        // The server still lists the bank as unpaid after the attempt.
        assertFalse(BankScreens.reply(h -> QuestionBankRequest.getPaperSearch("咨询", 0, 10, h))
                .optJSONArray("list").optJSONObject(0).optBoolean("pay"));

        // Paid in WeChat: WeChat confirms to the server and answers the app's pay entry.
        TestServer.markPaid(1, 102);
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        PayResp paid = new PayResp();
        paid.errCode = BaseResp.ErrCode.ERR_OK;
        // An ERR_OK response makes the entry start an activity. That intent is delivered to the
        // kept picker, whose first consulting row then shows as bought and becomes the default
        // when tapped.
        entry.onResp(paid);
        controller.newIntent(shadowOf(entry).getNextStartedActivity());
        consulting = row(select.findViewById(R.id.recyclerView2), 0);
        assertEquals("已购买", status(consulting));
        consulting.performClick();
        assertEquals(102, GlobalApplication.getDefaultPaperId());
    }
}
