/*
 * Queries a school-list service with the text in the search box and shows the returned names as a
 * list. Each change to the text calls getSchool, which records that text in query and sends a GET
 * request. On success, the reply's data array replaces the list contents, unless the text has
 * changed since the request went out. An empty query is sent at start, so the list fills before
 * any typing.
 */
package net.daltevel.userquestion;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Objects;

import net.daltevel.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows school names fetched for the typed text. A tapped name goes back to the caller under
 * "school" with RESULT_OK.
 */
public class SearchSchoolActivity extends AppCompatActivity {

    /**
     * The adapter's backing list. Only getSchool's success handler changes it, and each change is
     * followed by notifyDataSetChanged.
     */
    private ArrayList<String> arrayList = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    /** The text of the latest request; replies to older texts are dropped. */
    private String query;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_school);

        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        Objects.requireNonNull(getSupportActionBar()).setTitle("搜索学校");

        SearchView searchView = findViewById(R.id.school);
        ListView listView = findViewById(R.id.searchlistview);

        adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_dropdown_item, arrayList);
        listView.setAdapter(adapter);

        searchView.setIconifiedByDefault(false);
        searchView.setSubmitButtonEnabled(false);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to the SearchView's default handling. The submit
                // button is off, so new results come only from text changes.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Every keystroke sends a new request. Only the reply to the latest text fills the
                // list.
                getSchool(newText);
                return false;
            }
        });
        // Sends the empty query so the list is filled on opening.
        getSchool("");
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The launching intent is reused as the result, and the caller reads only "school"
                // from it.
                Intent intent = getIntent();
                Bundle bundle = new Bundle();
                // position indexes arrayList, the same list the adapter shows, so the name matches
                // the tapped row.
                bundle.putString("school", arrayList.get(position));
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    private void getSchool(String name) {
        // A new client is made for each call, and earlier requests keep running. The query check
        // in onSuccess drops their late replies.
        AsyncHttpClient client = new AsyncHttpClient();
        query = name;

        client.get("https://school-service.example/api/user/school-list", new RequestParams("name", name), new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A failure shows a toast whatever the current text is, and leaves the list as it
                // was.
                Toast.makeText(SearchSchoolActivity.this, "网络有点问题，请重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // Example: typing "a" and then "ab" sends two requests. If the reply for "a"
                // arrives after query has become "ab", it is dropped.
                if (!name.equals(query)) return;
                arrayList.clear();
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    // The reply must be an object whose "data" key is an array of strings. Any
                    // other shape lands in the catch, leaving the list empty.
                    JSONArray array = jsonObject.getJSONArray("data");
                    for (int i = 0, n = array.length(); i < n; i++)
                        arrayList.add(array.getString(i));
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    // The list is already cleared, so the adapter is told of it.
                    adapter.notifyDataSetChanged();
                    Toast.makeText(SearchSchoolActivity.this, "网络有点问题，请重试", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The action-bar up arrow closes the search without setting a result, so the caller does
        // not receive RESULT_OK.
        if(id == android.R.id.home){
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
