/*
 * Lets the user choose a question bank paper, either from seven category lists that expand on
 * demand or from a keyword search that swaps those lists for one result list. Each category button
 * opens or closes its RecyclerView and fetches that category's papers from the server. Tapping a
 * paper either selects it as the default paper and closes the activity, or, if it is not yet
 * bought, opens a purchase dialog that asks the server for a WeChat order and hands it to the
 * WeChat app. The pending purchase is recorded in type, indexOfRecycler and indexOfItem so
 * onNewIntent can mark the right row as bought when a successful payment result comes back.
 */
package net.daltevel.questionbank;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import cz.msebera.android.httpclient.Header;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import net.daltevel.GlobalApplication;
import net.daltevel.R;
import net.daltevel.networkapi.QuestionBankRequest;
import net.daltevel.vaguedialog.VagueDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectQuestionBankActivity extends AppCompatActivity {
    /**
     * Search box; its IME search action runs searchPaper and switches the screen to recyclerView8.
     */
    EditText sousuotiku;
    /**
     * Search result list, hidden until the first search; it is backed by questionBanks8Item
     * through adapter.
     */
    RecyclerView recyclerView8;
    /**
     * The seven arrays below share one index, the category button position 0 to 6, so slot i of
     * each belongs to buttonGroup[i].
     */
    RecyclerView[] questionBankList = new RecyclerView[7];
    QuestionBankItemAdapter[] questionBankAdapter = new QuestionBankItemAdapter[7];
    QuestionBankItemAdapter adapter;
    /**
     * Created when category i is first expanded, so slot i is null until then; getPaperList
     * refills it and questionBankAdapter[i] shows it.
     */
    ArrayList[] questionBankArray = new ArrayList[7];
    Button[] buttonGroup = new Button[7];
    /**
     * Labels looked up by an item's field value in the purchase dialog, so a field of 0 shows 不限;
     * field must be 0 to 7.
     */
    String[] info={"不限","财会","咨询","券商","快消","互联网","银行","投资"};
    /**
     * Whether each category list is currently expanded; a click flips it and decides between
     * collapsing and loading.
     */
    boolean[] clicks = new boolean[]{false, false, false, false, false, false, false};
    TextView[] textViewsFieldList = new TextView[7];
    TextView[] textViewsLineList = new TextView[7];
    /**
     * Backing list for the search adapter; every successful search clears and refills this same
     * list object.
     */
    List<QuestionBankItem> questionBanks8Item =new ArrayList<>();
    /**
     * Pending purchase state written when a WeChat order is created: type 1 means a category list
     * (indexOfRecycler is its slot), type 2 means the search list; -1 means nothing pending.
     */
    int indexOfRecycler = -1;
    int type=-1;
    int indexOfItem= -1;
    IWXAPI api;
    static TextView textViewPrice;
    /**
     * Converts dp to pixels by rounding dp times screen density, e.g. 16 dp at density 2.75 gives
     * 44 px; used to size arrow and search icons.
     */
    int dip2px(int dp){
        float density = getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }

    /**
     * 显示不可取消的加载对话框
     *
     * @param activity 对话框所属的上下文
     * @param resId    要显示的提示文字
     */
    public void showProgressDialog(Context activity, String resId) {
        // A single dialog is created lazily and reused by every later call, so only its message
        // changes between loads.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
        progressDialog.setMessage(resId);
        // Not cancelable, so it stays up until getPaperList's success or failure callback
        // dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.show();
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

            }
        }, 60000);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow, enabled in onCreate, closes the screen through the overridden
        // finish, so the caller still gets RESULT_OK.
        if (item.getItemId()==android.R.id.home) {
            finish();
            return true;
        }
        else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_question_bank);
        // Throws if the theme provides no action bar, since the up arrow is required here.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        recyclerView8=findViewById(R.id.recyclerView8);

        // The three lookup blocks must keep the same order, because a button, its list, its label
        // and its divider are all reached through the same index.
        buttonGroup[0] = findViewById(R.id.search1);
        buttonGroup[1] = findViewById(R.id.search2);
        buttonGroup[2] = findViewById(R.id.search3);
        buttonGroup[3] = findViewById(R.id.search4);
        buttonGroup[4] = findViewById(R.id.search5);
        buttonGroup[5] = findViewById(R.id.search6);
        buttonGroup[6] = findViewById(R.id.search7);
        questionBankList[0] = findViewById(R.id.recyclerView1);
        questionBankList[1] = findViewById(R.id.recyclerView2);
        questionBankList[2] = findViewById(R.id.recyclerView3);
        questionBankList[3] = findViewById(R.id.recyclerView4);
        questionBankList[4] = findViewById(R.id.recyclerView5);
        questionBankList[5] = findViewById(R.id.recyclerView6);
        questionBankList[6] = findViewById(R.id.recyclerView7);

        textViewsFieldList[0] = findViewById(R.id.textViewch);
        textViewsFieldList[1] = findViewById(R.id.textViewzx);
        textViewsFieldList[2] = findViewById(R.id.textViewqx);
        textViewsFieldList[3] = findViewById(R.id.textViewkx);
        textViewsFieldList[4] = findViewById(R.id.textViewyh);
        textViewsFieldList[5] = findViewById(R.id.textViewtz);
        textViewsFieldList[6] = findViewById(R.id.textViewhlw);
        textViewsLineList[0] = findViewById(R.id.textViewl1);
        textViewsLineList[1] = findViewById(R.id.textViewl2);
        textViewsLineList[2] = findViewById(R.id.textViewl3);
        textViewsLineList[3] = findViewById(R.id.textViewl4);
        textViewsLineList[4] = findViewById(R.id.textViewl5);
        textViewsLineList[5] = findViewById(R.id.textViewl6);
        textViewsLineList[6] = findViewById(R.id.textViewl7);
        for (int i = 0; i < 7; i++) {
            // setCompoundDrawables draws with the drawable's own bounds, so bounds must be set
            // first or the arrow would not appear at the intended size.
            Drawable drawable = getResources().getDrawable(R.drawable.icon_down_arrow);
            drawable.setBounds(0, 0, dip2px(16), dip2px(12));
            buttonGroup[i].setCompoundDrawables(null, null, drawable, null);

        }
        for (int i = 0; i < 7; i++) {
            // The listener needs a final copy of the loop index; it decides which slot of every
            // array the click works on.
            final int finalI = i;
            buttonGroup[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Collapse: the list is emptied and the adapter notified, which leaves an
                    // empty RecyclerView; the adapter stays attached until the next expand
                    // replaces it.
                    if (clicks[finalI]) {
                        questionBankArray[finalI].clear();
                        questionBankAdapter[finalI].notifyDataSetChanged();
                        clicks[finalI] = false;
                        Drawable drawable = getResources().getDrawable(R.drawable.icon_down_arrow);
                        drawable.setBounds(0, 0, dip2px(16), dip2px(12));
                        buttonGroup[finalI].setCompoundDrawables(null, null, drawable, null);
                    } else {
                        // Expand: a new list and adapter are built on each expand, so reopening a
                        // category always reloads it from the server.
                        questionBankArray[finalI] = new ArrayList<QuestionBankItem>();
                        questionBankAdapter[finalI] = new QuestionBankItemAdapter(SelectQuestionBankActivity.this, questionBankArray[finalI]);
                        questionBankAdapter[finalI].setOnItemClickListener(new QuestionBankItemAdapter.OnItemClickListener() {
                            @Override
                            public void onClick(View view, int position) {
                                Log.e("position", position + "");
                                // The paper id is read from the adapter's own list at the tapped
                                // position, the same list getPaperList fills.
                                long paperId=((QuestionBankItem) questionBankAdapter[finalI].getList().get(position)).getId();
                                // statusOfIcon 0 opens the purchase dialog; any other value
                                // selects the paper right away.
                                if(((QuestionBankItem) questionBankAdapter[finalI].getList().get(position)).statusOfIcon==0){
                                    VagueDialog dialog = new VagueDialog(SelectQuestionBankActivity.this, R.layout.dialog_buy);
                                    dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                                            // Choosing an option in the dialog asks the server to
                                            // create a WeChat order for this paper; failure is
                                            // only logged.
                                            QuestionBankRequest.postPaperBuyByWeChat(paperId, new TextHttpResponseHandler() {
                                                @Override
                                                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                                    Log.e("微信支付失败", responseString + throwable);
                                                }

                                                @Override
                                                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                                                    Log.e("微信支付成功", responseString);
                                                    Log.e("微信支付成功paperId",""+paperId);
                                                    // Recorded before starting payment so onNewIntent
                                                    // can find this row; these are set only when the
                                                    // order request succeeds.
                                                    type=1;
                                                    indexOfRecycler=finalI;
                                                    indexOfItem=position;
                                                    try {
                                                        // The order reply needs a data object with appid,
                                                        // partnerid, prepayid, noncestr, timestamp and sign;
                                                        // if any is missing the JSONException is caught and
                                                        // no payment starts.
                                                        JSONObject jsonObject1 = new JSONObject(responseString).getJSONObject("data");
                                                        String appId = jsonObject1.getString("appid");
                                                        String partnerId = jsonObject1.getString("partnerid");
                                                        String prepayId = jsonObject1.getString("prepayid");
                                                        String noncestr = jsonObject1.getString("noncestr");
                                                        String timestamp = jsonObject1.getString("timestamp");
                                                        String sign = jsonObject1.getString("sign");
                                                        sendOrderToWeChat(appId, partnerId, prepayId, noncestr, timestamp, sign);
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });
                                        }
                                    });
                                    // The price is held in cents and shown in yuan with two
                                    // decimals, e.g. 1990 becomes 19.9 and is shown as ￥19.90.
                                    double price = ((QuestionBankItem) questionBankAdapter[finalI].getList().get(position)).price;
                                    price = price / 100;
                                    int questionNum = ((QuestionBankItem) questionBankAdapter[finalI].getList().get(position)).questionNum;
                                    int field = ((QuestionBankItem) questionBankAdapter[finalI].getList().get(position)).field;
                                    // Throws ArrayIndexOutOfBoundsException if the item's field is
                                    // outside 0 to 7.
                                    String fieldName = info[field];
                                    Date date = ((QuestionBankItem) questionBankAdapter[finalI].getList().get(position)).ctime;
                                    Log.e("data",date.toString());

                                    TextView title2 = dialog.findViewById(R.id.title2);
                                    title2.setText("￥" + String.format("%.2f", price));
                                    TextView textViewquestionNum=dialog.findViewById(R.id.textViewquestionNum);
                                    textViewquestionNum.setText(questionNum+"道");
                                    TextView textViewfield = dialog.findViewById(R.id.textViewfield);
                                    textViewfield.setText(fieldName);
                                    // Month and day without padding, e.g. March 5 shows as 3月5日.
                                    DateFormat format =new SimpleDateFormat("M月d日", Locale.getDefault());
                                    TextView textViewTime=dialog.findViewById(R.id.textViewTime);
                                    textViewTime.setText(String.format("%s", format.format(date)));
                                    Log.e("ddd", String.format("%s", format.format(date)));
                                    TextView textView2222=dialog.findViewById(R.id.textViewShuoming);
                                    // Tapping the explanation text opens the purchase terms in a
                                    // separate alert on top of the purchase dialog.
                                    textView2222.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            new AlertDialog.Builder(SelectQuestionBankActivity.this).setMessage(
                                                    "欢迎购买本题库\n" +
                                                            "为保障您在购买和使用本题库各项服务时的利益，请您仔细阅读以下声明。\n" +
                                                            "\n" +
                                                            "版权声明\n" +
                                                            "本题库所有内容，包括并不限于题目、解析、图片、图表、文字信息、软件、程序以及网页版式设计、编排等均归示例网络集团独立拥有版权。\n" +
                                                            "未经本公司书面许可，任何单位及个人不得以任何方式或理由对上述产品、服务、信息、材料的任何部分进行使用、复制、修改、抄录、传播或与其它产品捆绑使用、销售。\n" +
                                                            "凡侵犯本公司版权等知识产权的，本公司必依法追究其法律责任。\n" +
                                                            "用户付费经本公司确认后，授权您使用本题库内容，您仅享有使用权，版权和所有权仍归示例网络集团所有。题库仅限您个人使用，不得用于任何商业用途。您不得以任何方式修改、复制、公开展示、公布或分发题库内容或以其他方式把它们用于任何公开或商业目的，禁止以任何目的或形式把这些材料用于其他任何网站或网络计算机环境。\n" +
                                                            "对不遵守本声明或其他违法、恶意使用本网内容者，本网保留追究其法律责任的权利。\n" +
                                                            "\n" +
                                                            "免责申明\n" +
                                                            "求职鹿仅依据法律就所提供许可使用的著作权承担相关的责任，不对本网站上的信息和其他内容的准确性、完整性、可靠性以及对信息和其他内容使用中发生的技术问题以及可能给使用者造成的损失承担责任。\n" +
                                                            "用户以各种方式使用求职鹿题库内容和服务的过程中，不得以任何方式利用求职鹿题库直接或间接从事违反中国法律、以及社会公德的行为；不得干扰、损害和侵犯求职鹿题库及相关权利人的各种合法权利与利益。\n"
                                            ).create().show();
                                        }
                                    });
                                    dialog.show();
                                }
                                else {
                                    // An owned paper is stored as the app-wide default, then
                                    // finish returns RESULT_OK to the caller.
                                    GlobalApplication.setDefaultPaperId(paperId);
                                    finish();
                                }
                                Log.e("paperId", ""+paperId);

                            }
                        });
                        // The adapter is attached before the request, so the notifyDataSetChanged
                        // in getPaperList's callback refreshes a list already on screen.
                        questionBankList[finalI].setAdapter(questionBankAdapter[finalI]);
                        // Page 0 with up to 99 papers and filter 1; the category sent is the
                        // button index plus one, which getPaperList turns back into the array
                        // slot.
                        getPaperList(0, 99, 1, finalI + 1);
                        clicks[finalI] = true;
                        Drawable drawable = getResources().getDrawable(R.drawable.icon_up_arrow);
                        drawable.setBounds(0, 0, dip2px(16), dip2px(12));
                        buttonGroup[finalI].setCompoundDrawables(null, null, drawable, null);
                    }
                }
            });
        }

        sousuotiku=findViewById(R.id.sousuotiku);
        // Search icon drawn at the right end of the box, sized through dip2px like the arrows.
        Drawable drawable = getResources().getDrawable(R.drawable.search);
        drawable.setBounds(0, 0, dip2px(20), dip2px(20));
        sousuotiku.setCompoundDrawables(null, null, drawable, null);
        sousuotiku.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Only the keyboard's search action triggers a query; returning false lets the
                // editor go on with its default handling.
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    searchPaper(sousuotiku.getText().toString(), 0, 99);
                    // All seven category buttons, lists, labels and dividers are hidden so the
                    // search list takes the whole screen.
                    for (int j=0;j<7;j++){
                        buttonGroup[j].setVisibility(View.GONE);
                        questionBankList[j].setVisibility(View.GONE);
                        textViewsFieldList[j].setVisibility(View.GONE);
                        textViewsLineList[j].setVisibility(View.GONE);
                    }
                    recyclerView8.setVisibility(View.VISIBLE);
                }
                return false;
            }
        });
    }
    /**
     * Runs a keyword search for papers and shows the results in recyclerView8 with their own tap
     * handling.
     */
    private void searchPaper(String search,int page, int pageSize) {
        // A new client per call, sending the session value from GlobalApplication as the
        // Authorization header.
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Authorization", GlobalApplication.getCookie());
        RequestParams params = new RequestParams();
        params.put("search", search);
        params.put("page", page);
        params.put("pageSize", pageSize);
        Log.e("params", params.toString());
        client.get("https://questionbank.example/api/paper/search", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Failure is shown to the user as an alert with the response body and the error.
                new AlertDialog.Builder(SelectQuestionBankActivity.this).setMessage(responseString+throwable).create().show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.e("responseString162",responseString);
                // A new adapter wraps the shared questionBanks8Item list on every successful
                // search, so the tap listener below is bound to this result set.
                adapter =new QuestionBankItemAdapter(SelectQuestionBankActivity.this,questionBanks8Item);
                recyclerView8.setAdapter(adapter);
                questionBanks8Item.clear();
                // A parse error stops the loop, so the items added before it stay in the list and
                // are still shown.
                try {
                    JSONObject jsonObject = new JSONObject(responseString).getJSONObject("data");
                    JSONArray array = jsonObject.getJSONArray("list");
                    int len = array.length();
                    for (int i = 0; i < len; i++) {
                        JSONObject jsonObject1 = array.getJSONObject(i);
                        questionBanks8Item.add(new QuestionBankItem(jsonObject1));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                adapter.setOnItemClickListener(new QuestionBankItemAdapter.OnItemClickListener() {
                    @Override
                    public void onClick(View view, int position) {
                        // Same flow as the category lists: unowned papers open the purchase
                        // dialog, owned ones become the default paper.
                        long paperId=((QuestionBankItem) adapter.getList().get(position)).getId();
                        Log.e("position ",""+ position+"paperId: "+paperId);
                        if(((QuestionBankItem) adapter.getList().get(position)).statusOfIcon==0){
                            VagueDialog dialog = new VagueDialog(SelectQuestionBankActivity.this, R.layout.dialog_buy);
                            dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                                    QuestionBankRequest.postPaperBuyByWeChat(paperId, new TextHttpResponseHandler() {
                                        @Override
                                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                            Log.e("微信支付失败", responseString + throwable);
                                        }

                                        @Override
                                        public void onSuccess(int statusCode, Header[] headers, String responseString) {
                                            Log.e("微信支付成功", responseString);
                                            // Type 2 makes onNewIntent update the search adapter;
                                            // only indexOfItem is read in that branch.
                                            type=2;
                                            indexOfRecycler=8;
                                            indexOfItem=position;
                                            try {

                                                JSONObject jsonObject1 = new JSONObject(responseString).getJSONObject("data");
                                                String appId = jsonObject1.getString("appid");
                                                String partnerId = jsonObject1.getString("partnerid");
                                                String prepayId = jsonObject1.getString("prepayid");
                                                String noncestr = jsonObject1.getString("noncestr");
                                                String timestamp = jsonObject1.getString("timestamp");
                                                String sign = jsonObject1.getString("sign");
                                                sendOrderToWeChat(appId, partnerId, prepayId, noncestr, timestamp, sign);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                }
                            });
                            // Price in cents shown in yuan, e.g. 500 gives ￥5.00.
                            double price = ((QuestionBankItem) adapter.getList().get(position)).price;
                            price = price / 100;
                            int questionNum = ((QuestionBankItem) adapter.getList().get(position)).questionNum;
                            int field = ((QuestionBankItem) adapter.getList().get(position)).field;
                            String fieldName = info[field];
                            Date date = ((QuestionBankItem) adapter.getList().get(position)).ctime;
                            Log.e("data",date.toString());

                            TextView title2 = dialog.findViewById(R.id.title2);
                            title2.setText("￥" + String.format("%.2f", price));
                            TextView textViewquestionNum=dialog.findViewById(R.id.textViewquestionNum);
                            textViewquestionNum.setText(questionNum+"道");
                            TextView textViewfield = dialog.findViewById(R.id.textViewfield);
                            textViewfield.setText(fieldName);
                            // Same M月d日 pattern as the category dialog, but formatted with a fixed
                            // Chinese locale.
                            DateFormat format =new SimpleDateFormat("M月d日", Locale.CHINA);
                            TextView textViewTime=dialog.findViewById(R.id.textViewTime);
                            textViewTime.setText(String.format("%s", format.format(date)));
                            TextView textView2222=dialog.findViewById(R.id.textViewShuoming);
                            textView2222.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    new AlertDialog.Builder(SelectQuestionBankActivity.this).setMessage(
                                            "欢迎购买本题库\n" +
                                                    "为保障您在购买和使用本题库各项服务时的利益，请您仔细阅读以下声明。\n" +
                                                    "\n" +
                                                    "版权声明\n" +
                                                    "本题库所有内容，包括并不限于题目、解析、图片、图表、文字信息、软件、程序以及网页版式设计、编排等均归示例网络集团独立拥有版权。\n" +
                                                    "未经本公司书面许可，任何单位及个人不得以任何方式或理由对上述产品、服务、信息、材料的任何部分进行使用、复制、修改、抄录、传播或与其它产品捆绑使用、销售。\n" +
                                                    "凡侵犯本公司版权等知识产权的，本公司必依法追究其法律责任。\n" +
                                                    "用户付费经本公司确认后，授权您使用本题库内容，您仅享有使用权，版权和所有权仍归示例网络集团所有。题库仅限您个人使用，不得用于任何商业用途。您不得以任何方式修改、复制、公开展示、公布或分发题库内容或以其他方式把它们用于任何公开或商业目的，禁止以任何目的或形式把这些材料用于其他任何网站或网络计算机环境。\n" +
                                                    "对不遵守本声明或其他违法、恶意使用本网内容者，本网保留追究其法律责任的权利。\n" +
                                                    "\n" +
                                                    "免责申明\n" +
                                                    "求职鹿仅依据法律就所提供许可使用的著作权承担相关的责任，不对本网站上的信息和其他内容的准确性、完整性、可靠性以及对信息和其他内容使用中发生的技术问题以及可能给使用者造成的损失承担责任。\n" +
                                                    "用户以各种方式使用求职鹿题库内容和服务的过程中，不得以任何方式利用求职鹿题库直接或间接从事违反中国法律、以及社会公德的行为；不得干扰、损害和侵犯求职鹿题库及相关权利人的各种合法权利与利益。\n"
                                    ).create().show();
                                }
                            });
                            dialog.show();
                        }
                        else {
                            GlobalApplication.setDefaultPaperId(paperId);
                            finish();
                        }

                    }
                });
                // Called after the list is filled and the listener set, so the new rows appear in
                // one refresh.
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Shared loading dialog, created on first use by showProgressDialog.
     */
    private ProgressDialog progressDialog;

    /**
     * Builds a WeChat PayReq from the server-signed order fields and passes it to the WeChat app;
     * the payment outcome is expected back through onNewIntent.
     */
    private void sendOrderToWeChat(String appId, String partnerId, String prepayId, String nonceStr, String timeStamp, String sign) {
        api = WXAPIFactory.createWXAPI(this, "WECHAT_APP_ID");
        api.registerApp("WECHAT_APP_ID");
        // Without the WeChat app installed the user gets a toast and no request is sent.
        if (!api.isWXAppInstalled()) {
            Toast.makeText(SelectQuestionBankActivity.this, "没有安装微信", Toast.LENGTH_SHORT).show();
            return;
        }
        // 微信客户端需达到支持支付的最低 SDK 版本
        boolean isPaySupported = api.getWXAppSupportAPI() >= 570425345;
        if (!isPaySupported) {
            Toast.makeText(SelectQuestionBankActivity.this, "微信版本过低，无法支付", Toast.LENGTH_SHORT).show();
            return;
        }
        // The request fields are copied exactly as the server returned them, since sign was
        // computed over those values.
        PayReq req = new PayReq();
        req.appId = appId;
        req.partnerId = partnerId;
        req.prepayId = prepayId;
        req.nonceStr = nonceStr;
        req.timeStamp = timeStamp;
        // Fixed package value that WeChat app payment expects with this kind of signed order.
        req.packageValue = "Sign=WXPay";

        req.sign = sign;
        api.sendReq(req);
    }
    /**
     * Loads one page of papers for the category numbered info (1 to 7) into questionBankArray[info
     * - 1] and refreshes its adapter.
     */
    private void getPaperList(int page,int pageSize,int filter,int info) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Authorization", GlobalApplication.getCookie());
        RequestParams params = new RequestParams();
        params.put("page", page);
        params.put("pageSize", pageSize);
        // The parameter named info shadows the label array inside this method and carries the
        // category number.
        params.put("filter", filter);
        params.put("info", info);
        Log.e("params", params.toString());
        // The blocking loading dialog stays up until one of the two callbacks below dismisses it.
        showProgressDialog(SelectQuestionBankActivity.this, "加载中");

        client.get("https://questionbank.example/api/paper/list", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e("getPaperList_wrong", responseString + throwable);
                progressDialog.dismiss();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.e("get", responseString);

                progressDialog.dismiss();

                // Clearing first keeps the list from holding papers from an earlier load of the
                // same category.
                questionBankArray[info-1].clear();
                try {
                    JSONObject jsonObject = new JSONObject(responseString).getJSONObject("data");
                    JSONArray array = jsonObject.getJSONArray("list");
                    int len = array.length();
                    for (int i = 0; i < len; i++) {
                        JSONObject jsonObject1 = array.getJSONObject(i);
                        questionBankArray[info-1].add(new QuestionBankItem(jsonObject1));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                questionBankAdapter[info-1].notifyDataSetChanged();
            }
        });
    }
    /**
     * Every call of finish sends RESULT_OK with an empty intent, whether a paper was chosen or the
     * user just went back.
     */
    @Override
    public void finish() {
        Intent intent = new Intent();
//将意图传入setResult函数，setResult函数将带回intent
        setResult(RESULT_OK, intent);
//关闭当前activity
        super.finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Throws NullPointerException if the intent has no WXPay extra; only ERR_OK marks a paper
        // as bought.
        if(Objects.requireNonNull(intent.getStringExtra("WXPay")).equals("ERR_OK")==true){
            // Type 1 updates the category adapter saved at order time; type 2 the search adapter;
            // type -1 does nothing.
            if(type==1){
                Log.e("onNewIntent","indexOfRecycler"+indexOfRecycler+"indexOfItem"+indexOfItem);
                // Setting statusOfIcon to 1 makes the next tap on this row select the paper
                // instead of opening the purchase dialog.
                questionBankAdapter[indexOfRecycler].list.get(indexOfItem).statusOfIcon=1;
                questionBankAdapter[indexOfRecycler].notifyItemChanged(indexOfItem);
            }else if(type==2){
                adapter.list.get(indexOfItem).statusOfIcon=1;
                adapter.notifyItemChanged(indexOfItem);
            }

        }
    }
}
