package net.daltevel.position;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.time.Duration;

import net.daltevel.AllPagesActivity;
import net.daltevel.GlobalApplication;
import net.daltevel.MainActivity;
import net.daltevel.R;
import net.daltevel.TestServer;
import net.daltevel.networkapi.PositionInfoRequest;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Ways into the position screens for their tests, the way the app itself gets there. */
public final class Screens {
    private Screens() {
    }

    /** Signs the phone in and opens the main pages from the launcher, as the app starts. */
    public static ActivityController<AllPagesActivity> tabs(String phone) {
        TestServer.signIn(phone);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestServer.await(() -> shadowOf(main).peekNextStartedActivity() != null);
        ActivityController<AllPagesActivity> pages = Robolectric.buildActivity(AllPagesActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        idle();
        return pages;
    }

    /** Picks a tab in the bottom bar and returns the view of its page. */
    public static View tab(AllPagesActivity pages, int item, String tag) {
        ((BottomNavigationView) pages.findViewById(R.id.navigation_bar)).setSelectedItemId(item);
        idle();
        return pages.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    /** Runs what is due on the main looper, frames included (the clock moves on 100 ms). */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The row at this adapter position, scrolled into view. */
    public static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertTrue("no row " + position, holder != null);
        return holder.itemView;
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The names in the first count rows, comma-separated. */
    public static String names(RecyclerView list, int count) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < count; i++) names.append(i > 0 ? "," : "").append(text(row(list, i), R.id.name));
        return names.toString();
    }

    /** The intent as another activity receives it: written to a Parcel and read back. */
    public static Intent parceled(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        copy.setExtrasClassLoader(GlobalApplication.class.getClassLoader());
        return copy;
    }

    /** The position as the server now holds it, read with the signed-in user's token. */
    public static JSONObject position(long id) {
        return GlobalApplication.getData(TestServer.call(handler -> PositionInfoRequest.getPosition(id, handler)));
    }
}
