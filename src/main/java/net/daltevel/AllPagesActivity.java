/*
 * Hosts six page fragments in one container and shows one at a time by hiding all the others and
 * showing it in a single transaction, chosen from the bottom navigation bar or from a new intent.
 * The tags "1" to "6" tie everything together: changePage stores the shown page's tag number in
 * currentFragment, which is saved with hasResume on state save and used on recreation to find each
 * fragment by tag and reshow that page. The resume tab shows one of two fragments depending on
 * hasResume, which setResumePageFragment can change and apply at once. A badge view is added to
 * the fifth navigation item and toggled through setBadgeStatus.
 */
package net.daltevel;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.Objects;

import net.daltevel.login.LoginActivity;
import net.daltevel.mainpage.IMKFPageFragment;
import net.daltevel.mainpage.IndexPageFragment;
import net.daltevel.mainpage.MyPageFragment;
import net.daltevel.mainpage.PostPageFragment;
import net.daltevel.mainpage.ResumePageFragment;
import net.daltevel.position.PositionInfo;
import net.daltevel.resume.NewResumeFragment;

/**
 * A single empty onFragmentInteraction(Uri) body serves every listener interface here that
 * declares that method.
 */
public class AllPagesActivity extends AppCompatActivity
        implements BottomNavigationView.OnNavigationItemSelectedListener, IndexPageFragment.OnFragmentInteractionListener, PostPageFragment.OnFragmentInteractionListener, MyPageFragment.OnFragmentInteractionListener, ResumePageFragment.OnFragmentInteractionListener, NewResumeFragment.OnFragmentInteractionListener, IMKFPageFragment.OnFragmentInteractionListener {

    /**
     * Tag number, 1 to 6, of the page now shown; written only by changePage and by restoring saved
     * state in initView.
     */
    int currentFragment;

    private IndexPageFragment indexPageFragment;
    private PostPageFragment postPageFragment;
    private ResumePageFragment resumePageFragment;
    private NewResumeFragment newResumeFragment;
    private IMKFPageFragment imkfPageFragment;
    private MyPageFragment myPageFragment;
    private BottomNavigationView bottomNavigationView;
    /**
     * Picks which of the two resume fragments the resume tab shows, true meaning
     * resumePageFragment (tag "2") and false newResumeFragment (tag "6").
     */
    private boolean hasResume = true;
    /**
     * Stays null unless onCreate finds the navigation menu view; setBadgeStatus then does nothing.
     */
    ImageView badgeView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_pages);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Objects.requireNonNull(getSupportActionBar()).setElevation(0);
        }
        // initView must run first so the fragment fields and currentFragment are set before the
        // switch below uses them.
        initView(savedInstanceState);
        // On a fresh start currentFragment is 1, so the index page is shown; this hide/show
        // transaction is committed after the add transaction from initView and runs after it.
        switch (currentFragment) {
            case 1:
                changePage(indexPageFragment);
                break;
            case 2:
                changePage(resumePageFragment);
                break;
            case 3:
                changePage(postPageFragment);
                break;
            case 4:
                changePage(imkfPageFragment);
                break;
            case 5:
                changePage(myPageFragment);
                break;
            case 6:
                changePage(newResumeFragment);
                break;
        }
        // The title follows the shown page, which after recreation need not be the first one.
        String[] titles = {"职位", "简历", "发布", "客服", "我的", "简历"};
        // The array is indexed by tag number minus one, so tag 6 reads index 5, which holds the
        // same title as index 1 for tag 2.
        Objects.requireNonNull(getSupportActionBar()).setTitle(titles[currentFragment - 1]);

        BottomNavigationMenuView bottomNavigationMenuView = null;
        // Takes the first child that is a BottomNavigationMenuView; if there is none the variable
        // stays null and no badge is added.
        for (int index = 0; index < bottomNavigationView.getChildCount(); index ++) {
            View view = bottomNavigationView.getChildAt(index);
            if (view instanceof BottomNavigationMenuView) {
                bottomNavigationMenuView = (BottomNavigationMenuView) view;
                break;
            }
        }

        // Attach a badge to the fifth navigation item
        if (bottomNavigationMenuView != null) {
            BottomNavigationItemView itemView = (BottomNavigationItemView) bottomNavigationMenuView.getChildAt(4);

            LayoutInflater inflater = LayoutInflater.from(this);
            // Inflating against the menu view with attachToRoot false gives the badge layout
            // params from that parent without adding it there; it is added to the item view
            // instead.
            View view = inflater.inflate(R.layout.badge_alert_count, bottomNavigationMenuView, false);

            itemView.addView(view);
            badgeView = view.findViewById(R.id.count);
            // INVISIBLE hides the badge while keeping its space in the layout.
            badgeView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Makes the badge visible when show is true and invisible otherwise.
     */
    public void setBadgeStatus(boolean show) {
        if (badgeView == null) {
            return;
        }
        if (show) {
            badgeView.setVisibility(View.VISIBLE);
        } else {
            badgeView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An "exit" extra set to true sends the user to LoginActivity and closes this activity
        // instead of changing pages.
        boolean isExit = intent.getBooleanExtra("exit", false);
        if (isExit) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        } else {
            // Without the exit extra, jumps to the index page and, if a positionInfo extra is
            // present, puts its name in the index page's search field and runs a search.
            changePage(indexPageFragment);
            Objects.requireNonNull(getSupportActionBar()).setTitle("职位");
            PositionInfo positionInfo = intent.getParcelableExtra("positionInfo");
            if (positionInfo != null) {
                indexPageFragment.searchView.setText(positionInfo.getName());
                indexPageFragment.search();
            }
        }
    }

    public interface OnHideKeyboardListener {
        boolean hideKeyboard(MotionEvent event);
    }

    private OnHideKeyboardListener onHideKeyboardListener;

    public void setOnHideKeyboardListener(OnHideKeyboardListener onHideKeyboardListener) {
        this.onHideKeyboardListener = onHideKeyboardListener;
    }

    /**
     * On ACTION_DOWN only, a registered listener may claim the touch by returning true; the down
     * event is then not dispatched to any view and false is returned. Move and up events always
     * reach super.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (onHideKeyboardListener != null) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (onHideKeyboardListener.hideKeyboard(event)) {
                    return false;
                }
            }
        }

        return super.dispatchTouchEvent(event);
    }


    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // Each branch fills only a still-null field, so the first attached fragment of each type
        // is kept and a later one of the same type does not replace it.
        if ((indexPageFragment == null) && (fragment instanceof IndexPageFragment)) {
            indexPageFragment = (IndexPageFragment) fragment;
        } else if ((postPageFragment == null) && (fragment instanceof PostPageFragment)) {
            postPageFragment = (PostPageFragment) fragment;
        } else if ((resumePageFragment == null) && (fragment instanceof ResumePageFragment)) {
            resumePageFragment = (ResumePageFragment) fragment;
        } else if ((imkfPageFragment == null) && (fragment instanceof IMKFPageFragment)) {
            imkfPageFragment = (IMKFPageFragment) fragment;
        } else if ((myPageFragment == null) && (fragment instanceof MyPageFragment)) {
            myPageFragment = (MyPageFragment) fragment;
        } else if ((newResumeFragment == null) && (fragment instanceof NewResumeFragment)) {
            newResumeFragment = (NewResumeFragment) fragment;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These keys are read back in initView; the fragments are stored under keys matching their
        // tags, while initView finds them with findFragmentByTag.
        outState.putInt("currentFragment", currentFragment);
        outState.putBoolean("hasResume", hasResume);
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.putFragment(outState, "1", indexPageFragment);
        fragmentManager.putFragment(outState, "2", resumePageFragment);
        fragmentManager.putFragment(outState, "6", newResumeFragment);
        fragmentManager.putFragment(outState, "3", postPageFragment);
        fragmentManager.putFragment(outState, "4", imkfPageFragment);
        fragmentManager.putFragment(outState, "5", myPageFragment);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    }

    /**
     * Always records the flag, but swaps pages only when a resume page (tag 2 or 6) is showing;
     * otherwise the flag takes effect the next time the resume tab is selected. Choosing the
     * existing-resume page also calls getList on it.
     */
    public void setResumePageFragment(boolean hasResume) {
        this.hasResume = hasResume;
        if (currentFragment == 2 || currentFragment == 6) {
            if (hasResume) {
                changePage(resumePageFragment);
                resumePageFragment.getList();
            } else {
                changePage(newResumeFragment);
            }
        }
    }

    private void initView(Bundle savedInstanceState) {
        bottomNavigationView = findViewById(R.id.navigation_bar);
        bottomNavigationView.setOnNavigationItemSelectedListener(this);
        // A null bundle means a fresh start: all six fragments are created and added under tags
        // "1" to "6", which changePage later parses back into currentFragment.
        if (savedInstanceState == null) {
            hasResume = true;
            currentFragment = 1;
            indexPageFragment = new IndexPageFragment();
            postPageFragment = new PostPageFragment();
            imkfPageFragment = new IMKFPageFragment();
            myPageFragment = new MyPageFragment();
            resumePageFragment = new ResumePageFragment();
            newResumeFragment = new NewResumeFragment();
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.main_body, indexPageFragment, "1");
            fragmentTransaction.add(R.id.main_body, postPageFragment, "3");
            fragmentTransaction.add(R.id.main_body, imkfPageFragment, "4");
            fragmentTransaction.add(R.id.main_body, myPageFragment, "5");
            fragmentTransaction.add(R.id.main_body, resumePageFragment, "2");
            fragmentTransaction.add(R.id.main_body, newResumeFragment, "6");
            fragmentTransaction.commit();
        } else {
            // On recreation the fragments already sit in the fragment manager, so they are found
            // by tag rather than created again.
            hasResume = savedInstanceState.getBoolean("hasResume");
            currentFragment = savedInstanceState.getInt("currentFragment");
            FragmentManager fragmentManager = getSupportFragmentManager();
            indexPageFragment = (IndexPageFragment) fragmentManager.findFragmentByTag("1");
            resumePageFragment = (ResumePageFragment) fragmentManager.findFragmentByTag("2");
            postPageFragment = (PostPageFragment) fragmentManager.findFragmentByTag("3");
            imkfPageFragment = (IMKFPageFragment) fragmentManager.findFragmentByTag("4");
            myPageFragment = (MyPageFragment) fragmentManager.findFragmentByTag("5");
            newResumeFragment = (NewResumeFragment) fragmentManager.findFragmentByTag("6");
        }
    }

    private void changePage(Fragment fragment) {
        // The fragment must carry a numeric tag: a missing tag throws NullPointerException and a
        // non-numeric one throws NumberFormatException. For example, newResumeFragment's tag "6"
        // sets currentFragment to 6.
        currentFragment = Integer.parseInt(Objects.requireNonNull(fragment.getTag()));
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        hideFragment(fragmentTransaction);
        // The shown fragment is also hidden by hideFragment, but the later show in the same
        // transaction leaves it visible. commitAllowingStateLoss lets this run after state has
        // been saved, as onNewIntent can, at the cost of the change possibly not being kept.
        fragmentTransaction.show(fragment).commitAllowingStateLoss();
    }

    /**
     * Null checks skip any fragment that was not found by tag on restore.
     */
    private void hideFragment(FragmentTransaction fragmentTransaction) {
        if (indexPageFragment != null) {
            fragmentTransaction.hide(indexPageFragment);
        }
        if (postPageFragment != null) {
            fragmentTransaction.hide(postPageFragment);
        }
        if (imkfPageFragment != null) {
            fragmentTransaction.hide(imkfPageFragment);
        }
        if (myPageFragment != null) {
            fragmentTransaction.hide(myPageFragment);
        }
        if (resumePageFragment != null) {
            fragmentTransaction.hide(resumePageFragment);
        }
        if (newResumeFragment != null) {
            fragmentTransaction.hide(newResumeFragment);
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        Log.v("aaa", "aaa");
        // Each known tab shows its page, sets the bar title and returns true so the item is marked
        // selected; an unknown id returns false and leaves the selection unchanged.
        switch (item.getItemId()) {
            case R.id.tab_post:
                changePage(postPageFragment);
                Objects.requireNonNull(getSupportActionBar()).setTitle("发布");
                return true;
            case R.id.tab_resume:
                // Both resume fragments share the same tab and title, and hasResume decides which
                // one appears.
                if (hasResume) {
                    changePage(resumePageFragment);
                } else {
                    changePage(newResumeFragment);
                }
                Objects.requireNonNull(getSupportActionBar()).setTitle("简历");
                return true;
            case R.id.tab_me:
                changePage(myPageFragment);
                Objects.requireNonNull(getSupportActionBar()).setTitle("我的");
                return true;
            case R.id.tab_position:
                changePage(indexPageFragment);
                Objects.requireNonNull(getSupportActionBar()).setTitle("职位");
                return true;
            case R.id.tab_customer_service:
                changePage(imkfPageFragment);
                Objects.requireNonNull(getSupportActionBar()).setTitle("客服");
                return true;
        }
        return false;
    }
}
