/*
 * Walks a newly signed-in user through identity, school, student stage and field selection, then
 * checks the user record the app holds after the server's update. Each screen is built from the
 * intent its predecessor started, found by next. open asserts that the intent targets the expected
 * class, so a wrong navigation fails at that step. Picking a school is a nested result round trip
 * through the search screen, handled by pickSchool.
 */
package net.daltevel.userquestion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;

import net.daltevel.AllPagesActivity;
import net.daltevel.GlobalApplication;
import net.daltevel.MainActivity;
import net.daltevel.R;
import net.daltevel.TestServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** First-time setup of a signed-in user who has chosen no identity yet (青柠, status 2). */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {

    @Before
    public void setUp() {
        TestServer.start();
    }

    private static Intent next(Activity activity) {
        // This is polled because the start may follow a server reply. peek leaves the intent
        // queued, so the following get returns it.
        TestServer.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // Comparing class names makes an intent that leads to another screen fail here, instead of
        // building the wrong activity.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Taps a school field, types into the search and picks the first school found. */
    private static void pickSchool(ChooseSchoolActivity school, int field, String typed, String expected) {
        school.findViewById(field).performClick();
        // Robolectric also records a start for result as a plain started activity, so that queue
        // is drained as well; otherwise next(school) would later return this search intent.
        IntentForResult request = shadowOf(school).getNextStartedActivityForResult();
        shadowOf(school).getNextStartedActivity();
        SearchSchoolActivity search = open(SearchSchoolActivity.class, request.intent);
        ListView list = search.findViewById(R.id.searchlistview);
        // More than five rows means the full list has loaded. After the query, one to four rows
        // means the filter has been applied.
        TestServer.await(() -> list.getCount() > 5);
        ((SearchView) search.findViewById(R.id.school)).setQuery(typed, false);
        TestServer.await(() -> list.getCount() > 0 && list.getCount() < 5);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertTrue(search.isFinishing());
        // The search's result is sent back with the request's own intent, so the school screen
        // matches it to the tapped field.
        shadowOf(school).receiveResult(request.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        assertEquals(expected, ((EditText) school.findViewById(field)).getText().toString());
    }

    @Test
    public void identitySchoolsStageAndFieldsAreSaved() throws Exception {
        TestServer.signIn("13800000002");
        ChooseIdentityActivity identity = open(ChooseIdentityActivity.class,
                next(Robolectric.buildActivity(MainActivity.class).setup().get()));
        identity.findViewById(R.id.radioButton1).performClick();
        identity.findViewById(R.id.next).performClick();

        ChooseSchoolActivity school = open(ChooseSchoolActivity.class, next(identity));
        school.findViewById(R.id.button7).performClick();
        // Continuing with no school shows a toast and starts nothing.
        assertEquals("请填写学校", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(school).getNextStartedActivity());
        pickSchool(school, R.id.editText5, "浙江", "浙江大学");
        ((Spinner) school.findViewById(R.id.spinner3)).setSelection(1);
        // Idling delivers the spinner's selection callback, which reveals the second school field.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, school.findViewById(R.id.editText10).getVisibility());
        pickSchool(school, R.id.editText10, "北京航空", "北京航空航天大学");
        school.findViewById(R.id.button7).performClick();

        ChooseStudentStageActivity stage = open(ChooseStudentStageActivity.class, next(school));
        stage.findViewById(R.id.radioButton2).performClick();
        stage.findViewById(R.id.next).performClick();

        ChooseFieldsActivity fields = open(ChooseFieldsActivity.class, next(stage));
        View done = fields.findViewById(R.id.next);
        // Two taps on check2 leave no field chosen, which keeps done disabled. The third tap and
        // check5 then choose fields 2 and 5.
        fields.findViewById(R.id.check2).performClick();
        fields.findViewById(R.id.check2).performClick();
        assertFalse(done.isEnabled());
        fields.findViewById(R.id.check2).performClick();
        fields.findViewById(R.id.check5).performClick();
        done.performClick();
        open(AllPagesActivity.class, next(fields));

        // The server's reply to user/update, which the app now holds.
        JSONObject user = GlobalApplication.getInfoJSONObject();
        assertEquals("[\"浙江大学\",\"北京航空航天大学\"]", user.getJSONArray("colleges").toString());
        // Stage 2 is what radioButton2 produced. Fields [2,5] match check2 and check5, and the
        // colleges keep the order the fields were filled in.
        assertEquals(2, user.getInt("stage"));
        assertEquals("[2,5]", user.getJSONArray("fields").toString());
        // The status moves from 2 to 3 once onboarding has been saved.
        assertEquals(3, GlobalApplication.getStatus());
    }
}
