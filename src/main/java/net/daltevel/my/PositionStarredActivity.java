/*
 * Shows the positions returned by PositionInfoRequest.getCollectionList in a list with
 * pull-to-refresh, opens a position's detail screen when a row is tapped, and removes a position
 * from the collection when a row button is pressed. One shared response handler refills posArray
 * and switches the empty-state picture and text. It serves the first load, each swipe refresh and
 * each return from the detail screen with RESULT_OK. A removal sends its own request and, on
 * success, drops the row by id and updates the adapter and the empty state.
 */
package net.daltevel.my;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PositionStarredActivity extends AppCompatActivity implements PositionAdapter.OnItemClickListener {
    private ImageView remindPicture;
    private TextView remindText;
    private RecyclerView jobList;
    /**
     * Backing list for positionAdapter, filled by the shared handler and shrunk by removals; both
     * run on the response callbacks.
     */
    private List<PositionInfo> posArray;
    private SwipeRefreshLayout refreshLayout;
    private PositionAdapter positionAdapter;

    //获取收藏的岗位信息
    private TextHttpResponseHandler textHttpResponseHandler = new TextHttpResponseHandler() {
        // On failure only the spinner stops; the rows already shown stay as they were.
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            Log.e("Ooooooooooooops:", responseString + throwable);
            refreshLayout.setRefreshing(false);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            Log.e("aaa", responseString);
            // The spinner is turned off before any parsing, so it stops even when the reply turns
            // out to be unusable.
            refreshLayout.setRefreshing(false);
            JSONArray list = GlobalApplication.getList(GlobalApplication.getData(responseString));
            try {
                // A reply whose success is false shows the server's message as a toast and keeps
                // the current rows; a reply without a boolean success field ends in the catch
                // below, which only prints the trace.
                if (new JSONObject(responseString).getBoolean("success")) {
                    // Cleared in place because the adapter holds this same list object.
                    posArray.clear();
                    // Example: a reply with an empty list shows the picture and text and leaves
                    // the adapter with zero rows; three items hide them.
                    if (list.length() > 0) {
                        remindPicture.setVisibility(View.INVISIBLE);
                        remindText.setVisibility(View.INVISIBLE);
                    } else {
                        remindPicture.setVisibility(View.VISIBLE);
                        remindText.setVisibility(View.VISIBLE);
                    }
                    for (int i = 0; i < list.length(); i++) {
                        // An item that does not parse is left out, and the others are shown.
                        try {
                            posArray.add(new PositionInfo(list.getJSONObject(i)));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // A full notify is used because the whole list was rebuilt.
                    positionAdapter.notifyDataSetChanged();
                } else Toast.makeText(PositionStarredActivity.this, new JSONObject(responseString).getString("message"), Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This layout must contain remind_picture, remind_text, jobList and swipe, which initView
        // looks up.
        setContentView(R.layout.activity_position_delivered);
        // requireNonNull throws if the theme gives no action bar, which is also what the unchecked
        // call on the next line relies on.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("收藏的岗位");
        initView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    //初始化控件
    private void initView() {
        remindPicture = findViewById(R.id.remind_picture);
        remindText = findViewById(R.id.remind_text);
        jobList = findViewById(R.id.jobList);
        refreshLayout = findViewById(R.id.swipe);

        // Created before the adapter below, which keeps this reference. Every later change must
        // mutate this list rather than replace it.
        posArray = new ArrayList<>();
        // Shows the spinner for the initial request below. The response handler turns it off.
        refreshLayout.setRefreshing(true);
        refreshLayout.setColorSchemeResources(R.color.active, R.color.end);//设置进度条的颜色
        refreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.white);//设置进度条背景颜色
        //设置刷新事件
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Swipe refreshes reuse the shared handler, so they go through the same success
                // and failure paths as the first load.
                PositionInfoRequest.getCollectionList(textHttpResponseHandler);
            }
        });

        // Passing this as the click listener routes row taps to onClick and row buttons to
        // onButtonClick.
        positionAdapter = new PositionAdapter(this, posArray, R.layout.item_position_starred);
        positionAdapter.setOnItemClickListener(this);
        jobList.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        jobList.setAdapter(positionAdapter);

        // Initial load; the spinner turned on above stays until this request answers.
        PositionInfoRequest.getCollectionList(textHttpResponseHandler);
    }

    //点击岗位条目时，进行页面跳转
    @Override
    public void onClick(View view, int position) {
        Intent intent = new Intent(this, PositionDetailActivity.class);
        // The row position is both the index read here and the request code below.
        intent.putExtra("positionInfo", posArray.get(position));
        intent.putExtra("refresh", true);
        startActivityForResult(intent, position);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code is not checked, so any RESULT_OK return from the detail screen reloads
        // the whole list.
        if (resultCode == RESULT_OK) PositionInfoRequest.getCollectionList(textHttpResponseHandler);
    }

    //点击取消收藏
    @Override
    public void onButtonClick(final int buttonType, final int position) {
        // Only button type 1 removes a position; any other type is ignored.
        if (buttonType == 1) {
            // The row is found again by its id when the response arrives, as other removals or a
            // refresh may have moved it.
            final long id = posArray.get(position).getId();
            PositionInfoRequest.removeCollection(id, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // On failure the row stays and the user gets no message.
                    Log.e("ooooooooops:", responseString + throwable);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    try {
                        if (new JSONObject(responseString).getBoolean("success")) {
                            Log.e("aaa", responseString);
                            int position = -1;
                            // Example: with ids [5, 9, 12] and id 9, position becomes 1. If an id
                            // appears twice, the last match is taken.
                            for (int i = 0; i < posArray.size(); i++) if (posArray.get(i).getId() == id) position = i;
                            // The row is already gone, for example after a refresh, so nothing
                            // changes.
                            if (position < 0) return;
                            posArray.remove(position);
                            positionAdapter.notifyItemRemoved(position);
                            // Example: with four rows and row 1 removed, three remain and rows 1
                            // to 2 are bound again with their new positions.
                            positionAdapter.notifyItemRangeChanged(position, posArray.size() - position);
                            // Removing the last row brings back the empty-state picture and text.
                            if (posArray.size() == 0) {
                                remindPicture.setVisibility(View.VISIBLE);
                                remindText.setVisibility(View.VISIBLE);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
}
