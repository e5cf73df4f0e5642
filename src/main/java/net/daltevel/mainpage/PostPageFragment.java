package net.daltevel.mainpage;

import android.net.Uri;

import androidx.fragment.app.Fragment;

// SKELETON: compiles only; to be written.
public class PostPageFragment extends Fragment {
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
