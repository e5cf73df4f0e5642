package net.daltevel.resume;

import android.net.Uri;

import androidx.fragment.app.Fragment;

// SKELETON: compiles only; to be written.
public class NewResumeFragment extends Fragment {
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
