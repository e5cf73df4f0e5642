/*
 * Shows one job position handed in through the launching intent, refreshes it from the server, and
 * lists recommended positions underneath. The intent copy is drawn at once; the server copy then
 * replaces `pos` and redraws the same views when its callback arrives. Each button reads the
 * shared `pos`: apply, more, report, share to WeChat, or toggle the saved state through the
 * server. `posArray` is the same list the recommendation adapter draws from, so a tapped row index
 * picks the matching `PositionInfo`, which opens a new copy of this screen.
 */
package net.daltevel.position;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import cz.msebera.android.httpclient.Header;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import net.daltevel.AllPagesActivity;
import net.daltevel.GlobalApplication;
import net.daltevel.R;
import net.daltevel.networkapi.PositionInfoRequest;
import net.daltevel.resume.DeliverActivity;
import net.daltevel.vaguedialog.BlurringView;
import net.daltevel.vaguedialog.VagueDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the click listener for the five buttons and for the recommendation adapter; the
 * dialog, swipe-button and adapter-view callbacks are implemented empty.
 */
public class PositionDetailActivity extends AppCompatActivity implements View.OnClickListener, PositionSwipeAdapter.OnItemClickListener, DialogInterface.OnDismissListener, AdapterView.OnItemClickListener, PositionAdapter.OnItemClickListener {

    private TextView name;
    private TextView city;
    private TextView field;
    private TextView suitableStage;
    private TextView companyName;
    private RecyclerView positionList;

    private TextView introduction;
    private Button button;
    private Button share;
    private Button more;
    private Button star;
    private Button report;
    /**
     * Stays null until the recommendation request succeeds, since it is built only in that
     * callback.
     */
    private PositionAdapter positionAdapter;
    /**
     * Created afresh each time a share link arrives; both image callbacks send through it.
     */
    private IWXAPI api;
    /**
     * Built once in initView with fixed bounds and reused by every callback that redraws the star
     * button.
     */
    Drawable star_image_true;
    Drawable star_image_false;
    /**
     * The position on screen: first the intent extra, then replaced by the server copy; toggling
     * the star flips its `collected` flag in place.
     */
    private PositionInfo pos;
    private VagueDialog vagueDialog;
    /**
     * Filled by the recommendation callback and handed to the adapter as the same list object, so
     * onClick(View, int) indexes it directly.
     */
    List<PositionInfo> posArray;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_position_detail);
        // requireNonNull throws at once if the theme gives no action bar, instead of failing on
        // the following calls.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("职位详情");
        // Action bar elevation can only be set from Lollipop on; older devices keep the theme's
        // shadow.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            getSupportActionBar().setElevation(0);
        }

        // Views exist only after setContentView, so initView must follow it.
        initView();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home id is the up arrow enabled in onCreate; it simply closes this screen.
        switch(item.getItemId()) {
            case android.R.id.home:
                this.finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Binds views, draws the position from the intent, wires the buttons, then starts two
     * independent requests: the full position, and the recommendation list. Either may finish
     * first and each updates its own views.
     */
    private void initView() {
        name = findViewById(R.id.name);
        city = findViewById(R.id.department_input);
        field = findViewById(R.id.field);
        suitableStage = findViewById(R.id.suitableStage);
        companyName = findViewById(R.id.companyName);
        button = findViewById(R.id.deliver);
        share = findViewById(R.id.share);
        star = findViewById(R.id.star);
        report = findViewById(R.id.report);
        introduction = findViewById(R.id.introduction);
        positionList = findViewById(R.id.positionList);
        more = findViewById(R.id.more);

        // Callers must put a `PositionInfo` under "positionInfo"; without it `pos` is null and the
        // next uses throw.
        pos = getIntent().getParcelableExtra("positionInfo");
        star_image_true = getResources().getDrawable(R.drawable.star_true);
        star_image_false = getResources().getDrawable(R.drawable.star_false);
        // setCompoundDrawablesRelative draws a drawable at its current bounds, so both icons are
        // sized here to a 17 dp square before first use.
        star_image_true.setBounds(0, 0, BlurringView.dp2px(this, 17), BlurringView.dp2px(this, 17));
        star_image_false.setBounds(0, 0, BlurringView.dp2px(this, 17), BlurringView.dp2px(this, 17));
        Log.e("collected", pos.isCollected() + "");
        // Star text and icon follow the saved flag carried in the intent until the server copy
        // arrives.
        if (pos.isCollected()) {
            star.setCompoundDrawablesRelative(star_image_true, null, null, null);
            star.setText("已收藏");
        } else {
            star.setCompoundDrawablesRelative(star_image_false, null, null, null);
            star.setText("收藏");
        }

        name.setText(pos.getName());
        // The trailing " | " separators join city, field and stage into one row.
        city.setText(String.format("%s | ", pos.getCity()));
        field.setText(String.format("%s | ", pos.getField()));
        suitableStage.setText(String.format("适合 %s", pos.getSuitableStage()));
        companyName.setText(pos.getCompanyName());
        // All detail lines are joined with newlines into a single TextView; the deadline comes
        // last after a blank line.
        String details = "薪资: " + pos.getSalary() + "\n";
        details += "职位类型: " + pos.getType() + "\n";
        details += "学校要求: " + pos.getSchoolRequired() + "\n";
        details += "学历要求: " + pos.getDegreeName() + "\n";
        details += "职位介绍:\n" + pos.getIntroduction() + "\n";
        // The pattern prints month and day without zero padding, in Chinese date form.
        details += "\n截止时间: " + new SimpleDateFormat("yyyy年M月d日", Locale.CHINA).format(pos.getOfflineDate());
        introduction.setText(details);

        button.setOnClickListener(this);
        share.setOnClickListener(this);
        star.setOnClickListener(this);
        report.setOnClickListener(this);
        more.setOnClickListener(this);
        // The reply replaces `pos` wholesale and redraws name, city, field, stage, star and
        // details; the company name keeps the intent value.
        PositionInfoRequest.getPosition(pos.getId(), new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                Toast.makeText(PositionDetailActivity.this, "网络有点问题，请重试", Toast.LENGTH_SHORT).show();
                Log.e("ooooooooooooooops:", res + t);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String res) {
                Log.e("aaa", res);
                try {
                    // If parsing throws, `pos` keeps the intent copy and the redraw below repeats
                    // its values.
                    pos = new PositionInfo(GlobalApplication.getData(res));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Shows the server's saved flag, which can differ from the one in the intent.
                if (pos.isCollected()) {
                    star.setCompoundDrawablesRelative(star_image_true, null, null, null);
                    star.setText(" 已收藏");
                } else {
                    star.setCompoundDrawablesRelative(star_image_false, null, null, null);
                    star.setText("收藏");
                }
                // City is now set without a separator; the leading " | " on field supplies it
                // instead.
                name.setText(pos.getName());
                city.setText(pos.getCity());
                field.setText(String.format(" | %s | ", pos.getField()));
                suitableStage.setText(String.format("适合 %s", pos.getSuitableStage()));
                String details = "薪资: " + pos.getSalary() + "\n";
                details += "职位类型: " + pos.getType() + "\n";
                details += "学校要求: " + pos.getSchoolRequired() + "\n";
                details += "学历要求: " + pos.getDegreeName() + "\n";
                details += "职位介绍:\n" + pos.getIntroduction() + "\n";
                details += "\n截止时间: " + new SimpleDateFormat("yyyy年M月d日", Locale.CHINA).format(pos.getOfflineDate());
                introduction.setText(details);
            }
        });


        // Created before the request so the adapter and the row-click handler share this one list.
        posArray = new ArrayList<>();
        // On failure nothing happens: no adapter is attached and the list stays blank.
        PositionInfoRequest.getRecommend(0, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String res) {
                Log.e("succeeded", res);
                try {
                    // If the outer parse throws, the adapter below is still built, over whatever
                    // items were added so far.
                    JSONArray list = GlobalApplication.getList(GlobalApplication.getData(res));
                    for(int i = 0; i<list.length(); i++){
                        // An item that does not parse is left out, and the others are shown.
                        try {
                            posArray.add(new PositionInfo(list.getJSONObject(i)));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The adapter reports row taps back to this activity through onClick(View, int).
                positionAdapter = new PositionAdapter(PositionDetailActivity.this, posArray, R.layout.item_position);
                positionAdapter.setOnItemClickListener(PositionDetailActivity.this);
                positionList.setAdapter(positionAdapter);

                // Added once per successful load; this callback runs a single time per screen.
                positionList.addItemDecoration(new DividerItemDecoration(PositionDetailActivity.this, DividerItemDecoration.VERTICAL));
            }
        });
    }
    /**
     * Encodes the bitmap as lossless PNG first; only if that exceeds maxSize does it retry as JPEG
     * at qualities 100, 90 and so on down to 20. When quality reaches 10 the loop stops without
     * another pass, so the returned bytes can still be larger than maxSize. For maxSize 32768, a
     * PNG of 50000 bytes leads to a JPEG at 100; if that is 30000 bytes the loop ends and those
     * bytes are returned.
     */
    public static byte[] bmpToByteArray(Bitmap bmp, int maxSize) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        int quality = 100;
        // 超过大小上限时逐步降低 JPEG 质量重新压缩
        while(output.toByteArray().length>maxSize){
            // Checked before compressing, so quality 10 itself is never used.
            if(quality==10){
                break;
            }
            // Clears the earlier attempt so the stream holds only the newest encoding.
            output.reset();
            bmp.compress(Bitmap.CompressFormat.JPEG,quality,output);
            quality-=10;
        }
        return output.toByteArray();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Opens the apply screen with the current position; request code 0 marks the result.
            case R.id.deliver:
                Intent intent = new Intent(PositionDetailActivity.this, DeliverActivity.class);
                intent.putExtra("positionInfo", pos);
                startActivityForResult(intent, 0);
                break;
            case R.id.more:
                // Passes the position on so the list screen can use it.
                Intent morePositions = new Intent(PositionDetailActivity.this, AllPagesActivity.class);
                morePositions.putExtra("positionInfo", pos);
                startActivity(morePositions);
                break;
            case R.id.report:
                // Builds the report context and title from the position id and hands both to the
                // app's customer-service entry point.
                String info = "PositionID=" + pos.getId();
                String title = "投诉职位ID" + pos.getId();
                GlobalApplication.getCustomerService(info, title);
                break;
            case R.id.share:
                // Asks the server for a share page and image, then builds the message; the send
                // happens only after the image download finishes, successfully or not.
                PositionInfoRequest.sharePosition(pos.getId(), new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                        Toast.makeText(PositionDetailActivity.this, "网络有点问题，请重试", Toast.LENGTH_SHORT).show();
                        Log.e("ooooooooooooooops:", res + t);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String res) {
                        Log.e("aaa", res);
                        try {
                            JSONObject reply = new JSONObject(res);
                            // A reply whose success is false gets a toast and no share; a
                            // malformed reply is only logged.
                            if (reply.getBoolean("success")){
                                JSONObject data = reply.getJSONObject("data");
                                api = WXAPIFactory.createWXAPI(PositionDetailActivity.this, "YOUR_WECHAT_APP_ID", false);
                                api.registerApp("YOUR_WECHAT_APP_ID");
                                WXWebpageObject webpage = new WXWebpageObject();
                                // The link the message opens, taken from the server reply rather
                                // than built locally.
                                webpage.webpageUrl = data.getString("positionUrl");
                                final WXMediaMessage msg = new WXMediaMessage(webpage);
                                msg.title = pos.getName();
                                msg.description = "城市: " + pos.getCity() + "，行业: " + pos.getField() + "，适合阶段: " + pos.getSuitableStage() + "，公司: " + pos.getCompanyName();
                                final SendMessageToWX.Req req = new SendMessageToWX.Req();
                                // The current time in milliseconds tags this request.
                                req.transaction = String.valueOf(System.currentTimeMillis());
                                req.message = msg;
                                // Session scene sends to a single chat, not to the timeline.
                                req.scene = SendMessageToWX.Req.WXSceneSession;
                                String imageUrl =  data.getString("imageUrl");
                                AsyncHttpClient client = new AsyncHttpClient();
                                // Fetches the thumbnail; both outcomes set a thumb and send the
                                // same prepared request.
                                client.get(imageUrl,new BinaryHttpResponseHandler() {
                                    @Override
                                    public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                                        Log.e("binaryOK","123");
                                        Bitmap bmp = BitmapFactory.decodeByteArray(binaryData, 0, binaryData.length);
                                        // Bytes that are no image get the bundled icon, as a failed
                                        // download does.
                                        if (bmp == null) bmp = BitmapFactory.decodeResource(getResources(), R.drawable.icon_chat_customer_service);
                                        // Compressed to at most about 32 KB where bmpToByteArray
                                        // can reach it.
                                        msg.thumbData = bmpToByteArray(bmp, 1024*32);
                                        api.sendReq(req);
                                    }

                                    @Override
                                    public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
                                        Log.e("bitmapFailure",error.toString());
                                        // A failed download falls back to the bundled icon, set
                                        // through the SDK's own thumb setter rather than
                                        // bmpToByteArray.
                                        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.icon_chat_customer_service);
                                        msg.setThumbImage(bmp);
                                        api.sendReq(req);
                                    }

                                });
                            } else {
                                // Shown when the server answers but refuses the share.
                                Toast.makeText(PositionDetailActivity.this,"获取分享链接失败！",Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                break;
            // Sends collect or remove depending on the current flag; the button and flag change
            // only when the server reports success.
            case R.id.star:
                if (!pos.isCollected()) {
                    PositionInfoRequest.collectPosition(pos.getId(), new TextHttpResponseHandler() {
                        @Override
                        public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                            Toast.makeText(PositionDetailActivity.this, "网络有点问题，请重试", Toast.LENGTH_SHORT).show();
                            Log.e("ooooooooooooooops:", res + t);
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String res) {
                            boolean result = false;
                            Log.e("aaa", res);
                            try {
                                result = new JSONObject(res).getBoolean("success");
                                if (result){
                                    Toast.makeText(PositionDetailActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
                                    star.setCompoundDrawablesRelative(star_image_true, null, null, null);
                                    star.setText(" 已收藏");
                                    // Flipping after success means the next click sends the
                                    // opposite request.
                                    pos.collected = !pos.collected;
                                } else {
                                    Toast.makeText(PositionDetailActivity.this, "网络有点问题，请重试", Toast.LENGTH_SHORT).show();
                                    Log.e("ooooooooooooooops:", res);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    PositionInfoRequest.removeCollection(pos.getId(), new TextHttpResponseHandler() {
                        @Override
                        public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                            Toast.makeText(PositionDetailActivity.this, "网络有点问题，请重试", Toast.LENGTH_SHORT).show();
                            Log.e("ooooooooooooooops:", res + t);
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String res) {
                            boolean result = false;
                            Log.e("aaa", res);
                            try {
                                result = new JSONObject(res).getBoolean("success");
                                if (result){
                                    Toast.makeText(PositionDetailActivity.this, "取消成功", Toast.LENGTH_SHORT).show();
                                    star.setCompoundDrawablesRelative(star_image_false, null, null, null);
                                    star.setText("收藏");
                                    // Returns the flag to unsaved, so the next click collects
                                    // again.
                                    pos.collected = !pos.collected;
                                } else {
                                    Toast.makeText(PositionDetailActivity.this, "网络有点问题，请重试", Toast.LENGTH_SHORT).show();
                                    Log.e("ooooooooooooooops:", res);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
                break;
            default: break;
        }
    }

    /**
     * Required by DialogInterface.OnDismissListener; dismissal has no effect here.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {

    }

    @Override
    public void onBackPressed() {
        // Hands the launching intent back unchanged as an OK result before the normal back
        // handling closes the screen.
        setResult(RESULT_OK, getIntent());
        super.onBackPressed();
    }

    /**
     * Swipe-adapter button clicks have no effect on this screen.
     */
    @Override
    public void onButtonClick(int button, int position) {

    }

    /**
     * Adapter-view item clicks have no effect; recommendation rows report through onClick(View,
     * int).
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * Each tap opens another instance of this screen on top, so detail pages stack as the user
     * follows recommendations.
     */
    @Override
    public void onClick(View view, int position) {
        Intent intent = new Intent(PositionDetailActivity.this, PositionDetailActivity.class);
        // `position` is the adapter row, valid as an index because the adapter was built over this
        // same list.
        intent.putExtra("positionInfo", posArray.get(position));
        startActivity(intent);
    }
}
