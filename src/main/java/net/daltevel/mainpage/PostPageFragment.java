/*
 * Keeps one list of the user's published positions in step with the server. Every load goes
 * through getList and the shared listHandler: the first load, a swipe, a returned edit or a
 * finished change. listHandler refills posArray in place and shows or hides the empty-list
 * reminder. Row buttons either reopen the form through modify, or send a delete, offline or online
 * request whose ChangeHandler reports the outcome and calls getList again. The spinner is turned
 * on by the caller before a reload and turned off only by listHandler, so a reload started by
 * ChangeHandler runs without it.
 */
package net.daltevel.mainpage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.daltevel.GlobalApplication;
import net.daltevel.R;
import net.daltevel.networkapi.PositionInfoRequest;
import net.daltevel.position.PositionAdapter;
import net.daltevel.position.PositionDetailActivity;
import net.daltevel.position.PositionInfo;
import net.daltevel.position.PostDetailActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The 发布 tab: the user's published positions, each with modify, delete and an action that takes
 * it offline or back online by its status, and a button that posts a new one. PostDetailActivity
 * is started for a result; RESULT_OK means a position was posted or changed, so the list reloads.
 * Activities that contain this fragment must implement
 * {@link PostPageFragment.OnFragmentInteractionListener}.
 */
public class PostPageFragment extends Fragment implements View.OnClickListener, PositionAdapter.OnItemClickListener {
    /**
     * Ties onActivityResult to the PostDetailActivity launches from onClick and modify; results
     * under any other code are ignored there.
     */
    private static final int REQUEST_POST = 1;

    private View view;
    private OnFragmentInteractionListener mListener;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView jobList;
    private TextView remindText;
    private Button postGo;
    // The adapter keeps this list, so it is only ever changed in place.
    private List<PositionInfo> posArray = new ArrayList<>();
    private PositionAdapter positionAdapter;

    /**
     * Shared by every load; it touches refreshLayout and remindText, so it relies on initView
     * having run before the first request goes out.
     */
    private TextHttpResponseHandler listHandler = new TextHttpResponseHandler() {
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            Log.e("Ooooooooooooops:", responseString + throwable);
            refreshLayout.setRefreshing(false);
            Toast.makeText(getContext(), "网络有点问题，请重试", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            Log.e("aaa", responseString);
            // Stopped before parsing, so a malformed reply that throws below still clears the
            // spinner.
            refreshLayout.setRefreshing(false);
            try {
                JSONObject object = new JSONObject(responseString);
                if (object.getBoolean("success")) {
                    // getData and getList fall back to empty objects, so a success reply without
                    // data or list empties the list and shows the reminder instead of throwing.
                    JSONArray list = GlobalApplication.getList(GlobalApplication.getData(responseString));
                    // Cleared only after success is known, so a reply with success false keeps the
                    // previous rows on screen.
                    posArray.clear();
                    for (int i = 0; i < list.length(); i++) {
                        // An item that does not parse is left out, and the others are shown.
                        try {
                            posArray.add(new PositionInfo(list.getJSONObject(i)));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    positionAdapter.notifyDataSetChanged();
                    // INVISIBLE keeps the reminder's space in the layout; for example, two parsed
                    // items out of three hide it, and zero parsed items show it.
                    remindText.setVisibility(posArray.size() > 0 ? View.INVISIBLE : View.VISIBLE);
                } else {
                    Toast.makeText(getContext(), object.getString("message"), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                // Malformed JSON, or a missing success or message key, ends here with nothing
                // shown, after the spinner has already stopped.
                e.printStackTrace();
            }
        }
    };

    public PostPageFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_post_page, container, false);
        initView();
        return view;
    }

    private void initView() {
        refreshLayout = view.findViewById(R.id.swipe);
        jobList = view.findViewById(R.id.jobList);
        remindText = view.findViewById(R.id.remind_text);
        postGo = view.findViewById(R.id.post_go);
        postGo.setOnClickListener(this);
        refreshLayout.setColorSchemeResources(R.color.active, R.color.end);
        refreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.white);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getList();
            }
        });
        positionAdapter = new PositionAdapter(getContext(), posArray, R.layout.item_position_published);
        positionAdapter.setOnItemClickListener(this);
        jobList.addItemDecoration(new DividerItemDecoration(Objects.requireNonNull(getContext()), DividerItemDecoration.VERTICAL));
        jobList.setAdapter(positionAdapter);
        // setRefreshing does not fire onRefresh, so the spinner is shown by hand and the first
        // load is started explicitly, each time the view is created.
        refreshLayout.setRefreshing(true);
        getList();
    }

    /**
     * Callers that want the spinner must set it before calling; this only sends the request.
     */
    public void getList() {
        PositionInfoRequest.getMyPublish(listHandler);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.post_go) {
            // No extra is given, so PostDetailActivity receives no positionInfo here, unlike in
            // modify.
            startActivityForResult(new Intent(getActivity(), PostDetailActivity.class), REQUEST_POST);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // PostDetailActivity gives RESULT_OK once a position has been posted or modified.
        if (requestCode == REQUEST_POST && resultCode == Activity.RESULT_OK) {
            // Only RESULT_OK reloads; backing out of the form leaves the list as it is.
            refreshLayout.setRefreshing(true);
            getList();
        }
    }

    /**
     * A tapped row opens the position as job seekers see it.
     */
    @Override
    public void onClick(View view, int position) {
        Intent intent = new Intent(getActivity(), PositionDetailActivity.class);
        // The index is only valid while posArray matches what the adapter shows; the PositionInfo
        // travels as an intent extra.
        intent.putExtra("positionInfo", posArray.get(position));
        startActivity(intent);
    }

    /**
     * button: 0 modify, 1 delete, 2 the row's action, whose label comes from its status
     * (PositionInfo.actionName).
     */
    @Override
    public void onButtonClick(int button, int position) {
        // Final so the dialog's listener can read it after this method returns; a delete confirmed
        // later still targets the row that was tapped.
        final PositionInfo positionInfo = posArray.get(position);
        if (button == 0) {
            modify(positionInfo);
        } else if (button == 1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("确认删除该职位？");
            builder.setNegativeButton("取消", null);
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Only the id is sent; the row disappears only when ChangeHandler sees success
                    // and reloads.
                    PositionInfoRequest.deletePosition(positionInfo.getId(), new ChangeHandler("删除成功"));
                }
            });
            builder.show();
        } else if (button == 2) {
            // For example, status 2 sends offline and status 4 sends online; any number outside 1
            // to 4, such as 0, falls to default and opens the detail screen as a tap would.
            switch (positionInfo.getStatusNum()) {
                case 1: // 审核中: 下线
                case 2: // 审核通过: 下线
                    PositionInfoRequest.offlinePosition(positionInfo.getId(), new ChangeHandler("已下线"));
                    break;
                case 3: // 审核失败: 查看原因, then modify and post it again
                    Toast.makeText(getContext(), "审核未通过，请修改职位信息后重新发布", Toast.LENGTH_SHORT).show();
                    modify(positionInfo);
                    break;
                case 4: // 已下线: 重新发布
                    PositionInfoRequest.onlinePosition(positionInfo.getId(), new ChangeHandler("已重新发布，审核通过后该岗位会立刻上线。"));
                    break;
                default: // 查看
                    // A null view is acceptable because onClick(View, int) reads only the
                    // position.
                    onClick(null, position);
                    break;
            }
        }
    }

    /**
     * Uses the same request code as a new post, so a saved edit reloads the list through
     * onActivityResult.
     */
    private void modify(PositionInfo positionInfo) {
        Intent intent = new Intent(getActivity(), PostDetailActivity.class);
        intent.putExtra("positionInfo", positionInfo);
        startActivityForResult(intent, REQUEST_POST);
    }

    /**
     * Answers a delete, offline or online request: on success shows done and reloads the list,
     * otherwise shows the server's message.
     */
    private class ChangeHandler extends TextHttpResponseHandler {
        /**
         * Toast text for success, chosen by the caller for each action.
         */
        private String done;

        ChangeHandler(String done) {
            this.done = done;
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            Log.e("Ooooooooooooops:", responseString + throwable);
            // A failure does not reload, so the list still shows the row as it was.
            Toast.makeText(getContext(), "网络有点问题，请重试", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            Log.e("aaa", responseString);
            try {
                JSONObject object = new JSONObject(responseString);
                if (object.getBoolean("success")) {
                    Toast.makeText(getContext(), done, Toast.LENGTH_SHORT).show();
                    // The reload reuses listHandler, so this toast appears before the refreshed
                    // rows arrive.
                    getList();
                } else {
                    Toast.makeText(getContext(), object.getString("message"), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host is checked here, so one without the listener fails at attach time rather than
        // later.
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
        // Cleared so the fragment holds no reference to an activity it has left.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
