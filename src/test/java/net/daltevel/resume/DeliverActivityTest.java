/*
 * Tests applying to a position from the jobs tab. setUp walks the whole path: it waits for the
 * first job row, opens that job's detail, taps deliver, takes the position id from the parcelable
 * extra, builds the deliver screen from the same intent, and waits for the resume picker dialog
 * that appears on start. position() reads the job back from the server, so each test can check the
 * submit or collected flag the server recorded. pickTheResume chooses the first resume in the
 * dialog's radio group and confirms with "0".
 */
package net.daltevel.resume;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.RadioGroup;

import androidx.recyclerview.widget.RecyclerView;

import net.daltevel.AllPagesActivity;
import net.daltevel.GlobalApplication;
import net.daltevel.R;
import net.daltevel.TestServer;
import net.daltevel.networkapi.PositionInfoRequest;
import net.daltevel.position.PositionDetailActivity;
import net.daltevel.position.PositionInfo;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Applying to the first position that the 职位 tab lists, with the seeded resume of 橙子. */
@RunWith(RobolectricTestRunner.class)
public class DeliverActivityTest {
    private DeliverActivity deliver;
    /**
     * Kept from the intent so that position() asks the server about the same job.
     */
    private long positionId;

    @Before
    public void setUp() {
        TestServer.start();
        AllPagesActivity pages = ResumeScreens.open("13800000001");
        // The jobs list lives in the fragment tagged "1". Its first row only exists once the
        // server has answered.
        RecyclerView jobs = pages.getSupportFragmentManager().findFragmentByTag("1").getView().findViewById(R.id.jobList);
        TestServer.await(() -> jobs.findViewHolderForAdapterPosition(0) != null);
        jobs.findViewHolderForAdapterPosition(0).itemView.performClick();
        PositionDetailActivity detail = Robolectric.buildActivity(PositionDetailActivity.class, shadowOf(pages).getNextStartedActivity()).setup().get();
        detail.findViewById(R.id.deliver).performClick();
        // Deliver is started for a result, so its intent is taken from the for-result record.
        Intent toDeliver = shadowOf(detail).getNextStartedActivityForResult().intent;
        positionId = toDeliver.<PositionInfo>getParcelableExtra("positionInfo").getId();
        deliver = Robolectric.buildActivity(DeliverActivity.class, toDeliver).setup().get();
        ResumeScreens.awaitVagueDialog();
    }

    /** The position as the server gives it to the signed-in user. */
    private JSONObject position() {
        return GlobalApplication.getData(TestServer.call(handler -> PositionInfoRequest.getPosition(positionId, handler)));
    }

    private void pickTheResume() {
        RadioGroup resumes = ShadowDialog.getLatestDialog().findViewById(R.id.resume);
        resumes.getChildAt(0).performClick();
        ResumeScreens.tapInDialog("0");
    }

    @Test
    public void resumesArePickedRemovedAndAddedAgainThenSent() {
        RecyclerView chosen = deliver.findViewById(R.id.resume);
        pickTheResume();
        assertEquals(1, chosen.getAdapter().getItemCount());
        TestServer.await(() -> chosen.findViewHolderForAdapterPosition(0) != null);
        // Deleting the only chosen resume empties the list, and the add button reopens the picker.
        chosen.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.delete).performClick();
        assertEquals(0, chosen.getAdapter().getItemCount());
        deliver.findViewById(R.id.add).performClick();
        ResumeScreens.awaitVagueDialog();
        pickTheResume();
        assertEquals(1, chosen.getAdapter().getItemCount());

        ResumeScreens.type(deliver, R.id.mail_title_input, "应聘审计实习生");
        // Sending opens a confirmation dialog. Choosing "1" there finishes the activity, and the
        // server then marks the position as submitted.
        deliver.findViewById(R.id.deliver_go).performClick();
        ResumeScreens.awaitVagueDialog();
        ResumeScreens.tapInDialog("1");
        assertTrue(deliver.isFinishing());
        assertTrue(position().optBoolean("submit"));
    }

    @Test
    public void cancellingThePickOffersToStarThePositionOrToLearnHowToAdd() throws Exception {
        // Answering the picker with "1" brings up a further dialog. Choosing "2" there replaces it
        // with a new dialog, whose "1" stars the position on the server.
        ResumeScreens.tapInDialog("1");
        Dialog interrupted = ShadowDialog.getLatestDialog();
        assertTrue(interrupted.isShowing());
        ResumeScreens.tapInDialog("2");
        TestServer.await(() -> ShadowDialog.getLatestDialog() != interrupted);
        ResumeScreens.awaitVagueDialog();
        ResumeScreens.tapInDialog("1");
        assertTrue(position().optBoolean("collected"));

        // From add, answering "1" and then "3" starts the Add screen.
        deliver.findViewById(R.id.add).performClick();
        ResumeScreens.awaitVagueDialog();
        ResumeScreens.tapInDialog("1");
        ResumeScreens.tapInDialog("3");
        assertEquals(Add.class.getName(), shadowOf(deliver).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sendingWithoutAResumeIsRefused() {
        // Both dialogs are cancelled, so no resume is chosen. Sending then only shows a toast, and
        // the server keeps submit false.
        ShadowDialog.getLatestDialog().cancel();
        ResumeScreens.awaitVagueDialog();
        ShadowDialog.getLatestDialog().cancel();
        deliver.findViewById(R.id.deliver_go).performClick();
        assertEquals("请选择一份简历", ShadowToast.getTextOfLatestToast());
        assertFalse(position().optBoolean("submit"));
    }
}
