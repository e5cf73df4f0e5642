package net.daltevel.mainpage;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import net.daltevel.GlobalApplication;
import net.daltevel.R;

/**
 * The 客服 tab: opens the customer-service conversation. Activities that contain this fragment
 * must implement the {@link IMKFPageFragment.OnFragmentInteractionListener} interface.
 */
public class IMKFPageFragment extends Fragment implements View.OnClickListener {
    private OnFragmentInteractionListener mListener;

    public IMKFPageFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_imkf_page, container, false);
        view.findViewById(R.id.customer_service).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        GlobalApplication.getCustomerService("IMKFPageFragment", "客服");
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
