/*
 * Shows a leaderboard for the default paper, one field at a time, chosen from a horizontal row of
 * field tabs. onCreate fills the tab names, attaches both lists and requests the first tab. Each
 * tab click calls changeData, which starts a new request whose reply rebuilds the ranking rows and
 * the user's rank text. Every outcome replaces adapter1 with a fresh adapter over ranklist instead
 * of notifying the old one.
 */
package net.daltevel.questionbank;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Objects;

import net.daltevel.GlobalApplication;
import net.daltevel.R;
import net.daltevel.networkapi.RankRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class RankActivity extends AppCompatActivity {
    TextView nameText;
    TextView rankText;
    ImageView imageView2;
    RecyclerView recyclerView1;
    RankUserItemAdapter adapter1;
    long paperId;
    /**
     * Tab titles; tab p asks the server for field p + 1, which matches QuestionBankItemAdapter's
     * info table, whose index 0 has no tab.
     */
    private ArrayList<String> domainList = new ArrayList<>();
    /**
     * Shared by every request: cleared when a tab is chosen and again when that tab's reply
     * arrives.
     */
    private ArrayList<RankUserItem> ranklist = new ArrayList<>();
    // The tab last chosen; a reply for any other tab comes too late and is dropped.
    private int field;


    /**
     * The action bar's home button finishes this activity; every other item goes to the default
     * handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rank);

        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        rankText = findViewById(R.id.textView37);
        CircleImageView avatar = findViewById(R.id.circle);
        GlobalApplication.displayAvatar(avatar);

        nameText = findViewById(R.id.textView33);
        nameText.setText(GlobalApplication.getName());
        paperId = GlobalApplication.getDefaultPaperId();
        init();


        RecyclerView re_domain = findViewById(R.id.re_domain);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        re_domain.setLayoutManager(layoutManager);
        DomainAdapter adapter = new DomainAdapter(domainList);
        re_domain.setAdapter(adapter);

        // Only starts the request. recyclerView1 and adapter1 are assigned below, and the handlers
        // rely on them being set by the time a reply arrives.
        initRank();
        recyclerView1 = findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager1 = new LinearLayoutManager(this);
        recyclerView1.setLayoutManager(layoutManager1);
        adapter1 = new RankUserItemAdapter(ranklist);
        recyclerView1.setAdapter(adapter1);

        // A tab click passes its index straight to changeData.
        adapter.setOnItemClickListener(new DomainAdapter.OnItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                changeData(position);
            }
        });
    }


    private void init() {
        domainList.clear();
        domainList.add("财会");
        domainList.add("咨询");
        domainList.add("券商");
        domainList.add("快消");
        domainList.add("互联网");
        domainList.add("银行");
        domainList.add("投资");
    }

    private void initRank() {
        changeData(0);
    }

    /**
     * Both handlers capture position. For example, tapping tab 1 and then tab 2 leaves field at 2,
     * so a late reply for tab 1 changes nothing.
     */
    public void changeData(final int position) {
        ranklist.clear();
        field = position;

        // The paper id is read from GlobalApplication on each call, and field numbers start at 1,
        // so tab 0 requests field 1.
        RankRequest.getUserLeaderBoard(GlobalApplication.getDefaultPaperId(), position + 1, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e("网络出了问题", responseString + throwable);
                if (position != field) return;
                // As for a reply that cannot be read: an empty board and the unranked text.
                adapter1 = new RankUserItemAdapter(ranklist);
                recyclerView1.setAdapter(adapter1);
                rankText.setText("暂无排名");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.e("排行榜", responseString + "paperId " + GlobalApplication.getDefaultPaperId() + "field " + (position + 1));
                if (position != field) return;
                // A second reply for the same tab replaces the first rather than adding to it.
                ranklist.clear();
                try {
                    // Expects data to hold a top10 array of entries, each with a score and a user
                    // carrying name, avatar, id and userId, plus rankRate and rank.
                    JSONObject data = new JSONObject(responseString).getJSONObject("data");
                    JSONArray top10 = data.getJSONArray("top10");
                    int length = top10.length();
                    for (int i = 0; i < length; i++) {
                        double score = top10.getJSONObject(i).getDouble("score");
                        JSONObject indexUser = top10.getJSONObject(i).getJSONObject("user");
                        String name = indexUser.getString("name");
                        String avatar = indexUser.getString("avatar");
                        // 缺少id或userId时抛出异常，按无数据处理
                        indexUser.getInt("id");
                        indexUser.getInt("userId");
                        // The rank number is the array index plus one, so rows are numbered in
                        // reply order, starting at 1.
                        RankUserItem user = new RankUserItem(name, avatar, score, i + 1);
                        ranklist.add(user);
                    }

                    int rankRate = data.getInt("rankRate");
                    int rank = data.getInt("rank");
                    // The user's rank is shown only when rankRate is positive; otherwise rank is
                    // ignored and the placeholder text is shown.
                    if (rankRate > 0)
                        rankText.setText("我的排名：" + rank);
                    else
                        rankText.setText("暂无排名");
                    adapter1 = new RankUserItemAdapter(ranklist);
                    recyclerView1.setAdapter(adapter1);

                } catch (Exception e) {
                    // Rows parsed before the failing entry are dropped as well, so a partly bad
                    // reply shows an empty board rather than a partial one.
                    e.printStackTrace();
                    ranklist.clear();
                    adapter1 = new RankUserItemAdapter(ranklist);
                    recyclerView1.setAdapter(adapter1);
                    rankText.setText("暂无排名");
                }

            }
        });
    }
}
