/*
 * Opens the question bank personal centre for the seeded user and checks the name, three summary
 * figures and two line charts once the server data has come in. heights reads the first line of a
 * hellocharts LineChartView and cuts each point's y down to an int, so each chart is compared as a
 * plain list of integers.
 */
package net.daltevel.questionbank;

import static net.daltevel.questionbank.BankScreens.text;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.view.LineChartView;

import net.daltevel.R;
import net.daltevel.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 橙子's record: exams on 101 four days ago (80) and on 104 today (67); practice on 101 yesterday, which scores no exam. */
@RunWith(RobolectricTestRunner.class)
public class QuesBankPerCenActivityTest {

    private static List<Integer> heights(QuesBankPerCenActivity centre, int chart) {
        List<Integer> heights = new ArrayList<>();
        for (PointValue point : ((LineChartView) centre.findViewById(chart)).getLineChartData().getLines().get(0).getValues()) {
            heights.add((int) point.getY());
        }
        return heights;
    }

    @Test
    public void thePersonalCentreShowsTheRecord() {
        TestServer.start();
        QuesBankPerCenActivity centre = BankScreens.open(BankScreens.myTab("13800000001"), R.id.ques_center, QuesBankPerCenActivity.class);
        // The name is already shown before the server replies, so only the figures are awaited.
        assertEquals("橙子", text(centre, R.id.textView57));
        TestServer.await(() -> text(centre, R.id.textView63).length() > 0);
        assertEquals("80", text(centre, R.id.textView63));
        assertEquals("2", text(centre, R.id.textView64));
        assertEquals("13", text(centre, R.id.textView65));
        // The exam chart has one point per exam score, in the order 80 then 67.
        assertEquals(List.of(80, 67), heights(centre, R.id.lineChartView));
        // Questions answered per day, today first.
        assertEquals(List.of(3, 5, 0, 0, 5, 0, 0, 0, 0, 0), heights(centre, R.id.lineChartView2));
    }
}
