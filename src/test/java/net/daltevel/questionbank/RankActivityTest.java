/*
 * Checks the leaderboard. The test first answers a whole practice run, then opens the board for
 * the default paper's first field, then switches fields through the field list. pick clicks a
 * field row and waits until the user's own rank line shows the expected text, which marks that
 * field's board as loaded. cell reads one text view from a board row.
 */
package net.daltevel.questionbank;

import static net.daltevel.questionbank.BankScreens.row;
import static net.daltevel.questionbank.BankScreens.text;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.daltevel.AllPagesActivity;
import net.daltevel.R;
import net.daltevel.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The leaderboard of 橙子's default paper 101, by field, as 橙子 sees it. */
@RunWith(RobolectricTestRunner.class)
public class RankActivityTest {

    private static String cell(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Waits on the user's own rank text rather than on the row count, since a field's board can be
     * empty.
     */
    private static void pick(RankActivity rank, int field, String mine) {
        row(rank.findViewById(R.id.re_domain), field).performClick();
        TestServer.await(() -> text(rank, R.id.textView37).equals(mine));
    }

    @Test
    public void theLeaderboardIsShownByField() {
        TestServer.start();
        AllPagesActivity pages = BankScreens.myTab("13800000001");
        // A practice answered in full counts for nothing here: only exams do.
        ExerciseFullActivity practice = BankScreens.exercise(pages, R.id.practice);
        // The options tapped for questions 1 to 5 in order. After each Next, the test waits for
        // the server to acknowledge that question before tapping the next one.
        int[] right = {R.id.radioButtonB, R.id.radioButtonC, R.id.radioButtonC, R.id.radioButtonA, R.id.radioButtonD};
        for (int k = 0; k < right.length; k++) {
            practice.findViewById(right[k]).performClick();
            practice.findViewById(R.id.buttonNext).performClick();
            BankScreens.awaitAnswer("index" + (k + 1) + "next");
        }
        BankScreens.answer("0");
        // The practice closes itself after the final dialog, and the board is opened only once it
        // is finishing.
        TestServer.await(practice::isFinishing);

        RankActivity rank = BankScreens.open(pages, R.id.rank, RankActivity.class);
        assertEquals("橙子", text(rank, R.id.textView33));
        RecyclerView board = rank.findViewById(R.id.recyclerView);
        // Rank 2 in the first field fits the board below, where the user's best of 80.00 is behind
        // the leader's 100.00.
        TestServer.await(() -> text(rank, R.id.textView37).equals("我的排名：2"));
        // 财会: 柚子, 橙子 and 蓝莓 by their best scores.
        assertEquals(3, board.getAdapter().getItemCount());
        assertEquals("1", cell(row(board, 0), R.id.rank_num));
        assertEquals("柚子", cell(row(board, 0), R.id.name));
        assertEquals("100.00", cell(row(board, 0), R.id.score));
        assertEquals("橙子", cell(row(board, 1), R.id.name));
        assertEquals("80.00", cell(row(board, 1), R.id.score));

        // In field 1 the user is first of two.
        pick(rank, 1, "我的排名：1");
        assertEquals(2, board.getAdapter().getItemCount());
        assertEquals("橙子", cell(row(board, 0), R.id.name));
        assertEquals("蓝莓", cell(row(board, 1), R.id.name));

        // A field chosen before the board of the one chosen just before has come shows its own alone.
        row(rank.findViewById(R.id.re_domain), 0).performClick();
        pick(rank, 2, "暂无排名");
        assertEquals(0, board.getAdapter().getItemCount());
    }
}
