package net.daltevel.mainpage;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import net.daltevel.AllPagesActivity;
import net.daltevel.GlobalApplication;
import net.daltevel.R;
import net.daltevel.feedback.FeedBack1;
import net.daltevel.feedback.FeedBack2;
import net.daltevel.my.MessageActivity;
import net.daltevel.my.PositionDeliveredActivity;
import net.daltevel.my.PositionStarredActivity;
import net.daltevel.my.UpdateActivity;
import net.daltevel.networkapi.MessageRequest;
import net.daltevel.networkapi.QuestionBankRequest;
import net.daltevel.questionbank.ExerciseFullActivity;
import net.daltevel.questionbank.ExerciseSimulationActivity;
import net.daltevel.questionbank.QuesBankPerCenActivity;
import net.daltevel.questionbank.RankActivity;
import net.daltevel.questionbank.SelectQuestionBankActivity;

import org.json.JSONObject;

/**
 * The 我的 tab: the user's name and avatar, which open the profile screen, and the entries to
 * messages, delivered and starred positions, the question bank and feedback. Activities that
 * contain this fragment must implement the
 * {@link MyPageFragment.OnFragmentInteractionListener} interface.
 */
public class MyPageFragment extends Fragment implements View.OnClickListener {
    private View view;
    private OnFragmentInteractionListener mListener;
    private ImageView avatar;
    private TextView name;
    private TextView messageCount;

    public MyPageFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_my_page, container, false);
        initView();
        return view;
    }

    private void initView() {
        avatar = view.findViewById(R.id.avatar);
        name = view.findViewById(R.id.name);
        messageCount = view.findViewById(R.id.message_count);
        int[] entries = {R.id.profile, R.id.message, R.id.delivered, R.id.starred, R.id.ques_center,
                R.id.select_bank, R.id.practice, R.id.wrong, R.id.collected, R.id.simulation,
                R.id.rank, R.id.feedback1, R.id.feedback2};
        for (int entry : entries) view.findViewById(entry).setOnClickListener(this);
    }

    /**
     * The host resumes after any screen opened from here, so the name and avatar a profile edit
     * changed and the unread count of messages just read are shown afresh. Until a paper is chosen
     * in 选择题库, the question-bank entries use the server's default paper.
     */
    @Override
    public void onResume() {
        super.onResume();
        showUser();
        getMessageCount();
        if (GlobalApplication.getDefaultPaperId() == 0) getDefaultPaper();
    }

    private void showUser() {
        String userName = GlobalApplication.getName();
        // An unset name reads as the text "null".
        if (userName.equals("null") || userName.equals("")) name.setText("未设置用户名");
        else name.setText(userName);
        GlobalApplication.displayAvatar(avatar);
    }

    /**
     * The reply's data holds the number of unread messages as "count". Any unread message shows
     * the badge on this tab and the number on the message entry.
     */
    private void getMessageCount() {
        MessageRequest.getMessageCount(new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e("messageCountFailure", responseString + throwable);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.e("messageCount", responseString);
                try {
                    if (new JSONObject(responseString).getBoolean("success")) {
                        int count = GlobalApplication.getData(responseString).optInt("count");
                        messageCount.setText(count > 0 ? String.valueOf(count) : "");
                        // The reply may arrive after the fragment has left its activity.
                        if (getActivity() != null)
                            ((AllPagesActivity) getActivity()).setBadgeStatus(count > 0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void getDefaultPaper() {
        QuestionBankRequest.getPaperDefault(new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e("defaultPaperFailure", responseString + throwable);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // A paper picked meanwhile in 选择题库 stays.
                if (GlobalApplication.getDefaultPaperId() == 0)
                    GlobalApplication.setDefaultPaperId(GlobalApplication.getData(responseString).optLong("id"));
            }
        });
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.profile:
                intent = new Intent(getActivity(), UpdateActivity.class);
                break;
            case R.id.message:
                intent = new Intent(getActivity(), MessageActivity.class);
                break;
            case R.id.delivered:
                intent = new Intent(getActivity(), PositionDeliveredActivity.class);
                break;
            case R.id.starred:
                intent = new Intent(getActivity(), PositionStarredActivity.class);
                break;
            case R.id.ques_center:
                intent = new Intent(getActivity(), QuesBankPerCenActivity.class);
                break;
            case R.id.select_bank:
                intent = new Intent(getActivity(), SelectQuestionBankActivity.class);
                break;
            // ExerciseFullActivity reads its mode from the int extra "name": 1 practice, 2 wrong
            // questions, 3 collected questions.
            case R.id.practice:
                intent = new Intent(getActivity(), ExerciseFullActivity.class);
                intent.putExtra("name", 1);
                break;
            case R.id.wrong:
                intent = new Intent(getActivity(), ExerciseFullActivity.class);
                intent.putExtra("name", 2);
                break;
            case R.id.collected:
                intent = new Intent(getActivity(), ExerciseFullActivity.class);
                intent.putExtra("name", 3);
                break;
            case R.id.simulation:
                intent = new Intent(getActivity(), ExerciseSimulationActivity.class);
                break;
            case R.id.rank:
                intent = new Intent(getActivity(), RankActivity.class);
                break;
            case R.id.feedback1:
                intent = new Intent(getActivity(), FeedBack1.class);
                break;
            case R.id.feedback2:
                intent = new Intent(getActivity(), FeedBack2.class);
                break;
            default:
                return;
        }
        startActivity(intent);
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
