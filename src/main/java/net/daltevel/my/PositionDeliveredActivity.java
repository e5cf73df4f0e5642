/*
 * Lists the positions the user has applied to, fetched through
 * PositionInfoRequest.getSubmissionList, in a pull-to-refresh list that opens
 * PositionDetailActivity for a tapped row. One handler serves both the first load and every swipe.
 * A successful reply replaces the whole list, and an empty one shows the reminder picture and
 * text. A reply with success false shows the server's own message field as a toast. Nothing comes
 * back from the detail screen, so rows change only on a refresh.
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

public class PositionDeliveredActivity extends AppCompatActivity implements PositionAdapter.OnItemClickListener {

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView jobList;
    /**
     * Shared with positionAdapter, so it is cleared and refilled in place and the adapter is
     * notified afterwards.
     */
    private List<PositionInfo> posArray;
    private PositionAdapter positionAdapter;
    private ImageView remindPicture;
    private TextView remindText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_position_delivered);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("已投递的岗位");
        initView();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initView() {
        remindPicture = findViewById(R.id.remind_picture);
        remindText = findViewById(R.id.remind_text);
        jobList = findViewById(R.id.jobList);
        refreshLayout = findViewById(R.id.swipe);
        posArray = new ArrayList<>();
        // Turned on by hand for the first load, which starts in code rather than from a swipe.
        refreshLayout.setRefreshing(true);
        refreshLayout.setColorSchemeResources(R.color.active, R.color.end);
        refreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.white);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                PositionInfoRequest.getSubmissionList(textHttpResponseHandler);
            }
        });
        positionAdapter = new PositionAdapter(this, posArray, R.layout.item_position);
        positionAdapter.setOnItemClickListener(this);
        jobList.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        jobList.setAdapter(positionAdapter);

        PositionInfoRequest.getSubmissionList(textHttpResponseHandler);
    }

    /**
     * Built at construction, before onCreate, so it exists by the time initView hands it to both
     * the swipe listener and the first request.
     */
    private TextHttpResponseHandler textHttpResponseHandler = new TextHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            Log.e("aaa", responseString);
            // The spinner stops on every successful HTTP reply before any parsing, so a bad body
            // cannot leave it spinning.
            refreshLayout.setRefreshing(false);
            JSONArray jsonArray = GlobalApplication.getList(GlobalApplication.getData(responseString));
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(responseString);
                if (jsonObject.getBoolean("success")) {
                    // Cleared only after success is true, so a failed reply keeps the previous
                    // rows on screen.
                    posArray.clear();
                    if (jsonArray.length() > 0) {
                        remindPicture.setVisibility(View.INVISIBLE);
                        remindText.setVisibility(View.INVISIBLE);
                    } else {
                        remindPicture.setVisibility(View.VISIBLE);
                        remindText.setVisibility(View.VISIBLE);
                    }
                    // Rows are added in the order the server sends them, and the adapter is told
                    // once after the whole loop rather than per item.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // An item that does not parse is left out, and the others are shown.
                        try {
                            posArray.add(new PositionInfo(jsonArray.getJSONObject(i)));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    positionAdapter.notifyDataSetChanged();
                } else {
                    jsonObject = new JSONObject(responseString);
                    // The toast text comes from the reply's message field. If that key is missing,
                    // getString throws and the catch below prints the error, so no toast appears.
                    Toast.makeText(PositionDeliveredActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            // A failed request only stops the spinner and logs, unlike the message list; no toast
            // is shown and the current rows stay.
            Log.e("Ooooooooooooops:", responseString + throwable);
            refreshLayout.setRefreshing(false);
        }
    };

    @Override
    public void onClick(View view, int position) {
        Intent intent = new Intent(this, PositionDetailActivity.class);
        // The tapped row's PositionInfo goes into the intent under positionInfo. startActivity is
        // used because no result is read back.
        intent.putExtra("positionInfo", posArray.get(position));
        startActivity(intent);
    }

    @Override
    public void onButtonClick(int position, int id) {

    }
}
