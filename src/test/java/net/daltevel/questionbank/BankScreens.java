package net.daltevel.questionbank;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.function.Consumer;

import net.daltevel.AllPagesActivity;
import net.daltevel.GlobalApplication;
import net.daltevel.MainActivity;
import net.daltevel.R;
import net.daltevel.TestServer;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** The question-bank screens as a signed-in user reaches them from the 我的 tab. */
final class BankScreens {
    private BankScreens() {
    }

    /**
     * Signs the phone in, starts the app from MainActivity and opens the 我的 tab, once the app has
     * taken the server's default paper.
     */
    static AllPagesActivity myTab(String phone) {
        TestServer.signIn(phone);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestServer.await(() -> shadowOf(main).peekNextStartedActivity() != null);
        AllPagesActivity pages = Robolectric.buildActivity(AllPagesActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ((BottomNavigationView) pages.findViewById(R.id.navigation_bar)).setSelectedItemId(R.id.tab_me);
        TestServer.await(() -> GlobalApplication.getDefaultPaperId() != 0);
        return pages;
    }

    /** Clicks an entry of the 我的 tab and starts the screen from the intent it sent. */
    static <T extends Activity> T open(AllPagesActivity pages, int entry, Class<T> screen) {
        return start(pages, entry, screen).get();
    }

    /** As open, with the controller that takes the screen through the rest of its life. */
    static <T extends Activity> ActivityController<T> start(AllPagesActivity pages, int entry, Class<T> screen) {
        return shown(created(pages, entry, screen));
    }

    /** As start, with the screen only created: what it asked the server for has not come yet. */
    static <T extends Activity> ActivityController<T> created(AllPagesActivity pages, int entry, Class<T> screen) {
        pages.getSupportFragmentManager().findFragmentByTag("5").getView().findViewById(entry).performClick();
        Intent intent = shadowOf(pages).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).create();
    }

    /** Takes a created screen through the rest of its setup. */
    static <T extends Activity> ActivityController<T> shown(ActivityController<T> created) {
        return created.start().postCreate(null).resume().visible().topActivityResumed(true);
    }

    /** Opens practice (1), wrong questions (2) or collected questions (3) and waits for a question. */
    static ExerciseFullActivity exercise(AllPagesActivity pages, int entry) {
        ExerciseFullActivity screen = open(pages, entry, ExerciseFullActivity.class);
        TestServer.await(() -> text(screen, R.id.mainbody).length() > 0);
        return screen;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Lays the list out in full and returns the row at the position. */
    static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Clicks the view tagged with the code in the dialog shown last. */
    static void answer(String code) {
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag(code).performClick();
    }

    /** Waits for the server's reply to an answer, which the screens only log. */
    static void awaitAnswer(String sent) {
        TestServer.await(() -> ShadowLog.getLogsForTag("提交问题成功").stream().anyMatch(log -> log.msg.contains(sent)));
    }

    /** The data of the server's reply to a request made through the app's request classes. */
    static JSONObject reply(Consumer<TextHttpResponseHandler> request) {
        return GlobalApplication.getData(TestServer.call(request));
    }
}
