package net.daltevel.resume;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.util.Objects;

import net.daltevel.AllPagesActivity;
import net.daltevel.R;

/**
 * 简历页（还没有简历时）：引导用户新建第一份简历。
 * AllPagesActivity shows it on the resume tab while the list is empty. Once ResumeCreateActivity
 * has saved a resume, the tab switches to ResumePageFragment.
 */
public class NewResumeFragment extends Fragment implements View.OnClickListener {

    public NewResumeFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_resume, container, false);
        view.findViewById(R.id.create).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.create) {
            // ResumeCreateActivity without an "id" extra starts a blank resume.
            startActivityForResult(new Intent(getActivity(), ResumeCreateActivity.class), 0);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ResumeCreateActivity finishes with RESULT_OK only after the resume and its PDF are
        // uploaded, so a resume now exists and the tab shows the list, which reloads itself.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            ((AllPagesActivity) Objects.requireNonNull(getActivity())).setResumePageFragment(true);
        }
    }

    /**
     * Activities that contain this fragment implement this interface.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
