/*
 * Shows the user's received messages in a pull-to-refresh list, fetched through MessageRequest,
 * and hands a tapped one to MessageDetailActivity. One response handler serves both the first load
 * and every swipe. Each successful reply clears the list and refills it from the response. The
 * tapped row's position doubles as the request code, so when the detail screen returns its
 * possibly refreshed copy, onActivityResult puts that copy back at the same index and redraws only
 * that row.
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
import net.daltevel.networkapi.MessageRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageActivity extends AppCompatActivity implements MessageAdapter.OnItemClickListener {

    private RecyclerView message;
    private MessageAdapter adapter;
    /**
     * The adapter holds this same list object, so the list is changed in place and the adapter is
     * told afterwards instead of being given a new list.
     */
    private List<Message> messageList;
    private SwipeRefreshLayout refreshLayout;
    private ImageView remindPicture;
    private TextView remindText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        // requireNonNull fails fast if the theme provides no action bar, and the next line relies
        // on that check having passed.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("收到的消息");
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
        message = findViewById(R.id.message);
        refreshLayout = findViewById(R.id.swipe);

        messageList = new ArrayList<>();
        // The spinner is turned on by hand because the first load starts in code, not from a
        // swipe, and the handler turns it off on success or failure.
        refreshLayout.setRefreshing(true);
        refreshLayout.setColorSchemeResources(R.color.active, R.color.end);
        refreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.white);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                MessageRequest.getMessageList(textHttpResponseHandler);
            }
        });
        adapter = new MessageAdapter(MessageActivity.this, messageList);
        adapter.setOnItemClickListener(this);
        message.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        message.setAdapter(adapter);

        MessageRequest.getMessageList(textHttpResponseHandler);
    }

    /**
     * Field initializers run when the activity is constructed, before onCreate, so this handler
     * already exists when initView passes it to MessageRequest even though it is declared below.
     */
    private TextHttpResponseHandler textHttpResponseHandler = new TextHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            Log.e("aaa", responseString);
            // The spinner is stopped before parsing, so it stops even when the body is not valid
            // JSON and the catch below swallows the error.
            refreshLayout.setRefreshing(false);
            try {
                JSONObject jsonObject = new JSONObject(responseString);
                if (jsonObject.getBoolean("success")) {
                    // The list is cleared only once success is true, so a failed reply leaves the
                    // previous messages on screen.
                    messageList.clear();
                    JSONArray jsonArray = GlobalApplication.getList(GlobalApplication.getData(responseString));
                    // An empty array shows the reminder picture and text in place of the list; any
                    // entries hide them again.
                    if (jsonArray.length() > 0) {
                        remindPicture.setVisibility(View.INVISIBLE);
                        remindText.setVisibility(View.INVISIBLE);
                    } else {
                        remindPicture.setVisibility(View.VISIBLE);
                        remindText.setVisibility(View.VISIBLE);
                    }
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // A malformed entry is left out, and the others are shown.
                        try {
                            messageList.add(new Message(jsonArray.getJSONObject(i)));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(MessageActivity.this, "获取消息列表失败，请重试", Toast.LENGTH_SHORT).show();
                    Log.e("ooooooooooooooooops", responseString);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            Toast.makeText(MessageActivity.this, "获取消息列表失败，请重试", Toast.LENGTH_SHORT).show();
            refreshLayout.setRefreshing(false);
            Log.e("ooooooooooooooooops", responseString + throwable);
        }
    };

    @Override
    public void onClick(View view, int position) {
        Intent intent = new Intent(this, MessageDetailActivity.class);
        // The Message travels as a Parcelable, written and read through its Parcel methods.
        intent.putExtra("messageDetail", messageList.get(position));
        // The position is also the request code, which onActivityResult uses as the list index.
        startActivityForResult(intent, position);
    }

    @Override
    public void onButtonClick(int position, int id) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // Only RESULT_OK replaces the row, and the detail screen always sets it together with
            // a message extra. For position 3, the returned copy replaces element 3 and only row 3
            // redraws.
            messageList.set(requestCode, (Message) data.getParcelableExtra("message"));
            adapter.notifyItemChanged(requestCode);
        }
    }
}
