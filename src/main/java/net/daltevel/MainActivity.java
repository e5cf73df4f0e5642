/*
 * Serves as the start screen that decides where the user goes next. A worker thread requests the
 * first page of recommended positions with the stored Authorization value. If that reply succeeds,
 * the thread stores it and either goes straight to AllPagesActivity or fetches the user info and
 * routes by the status held in GlobalApplication. A refused or unreadable reply sends the user to
 * LoginActivity, and any onFailure shows a dialog whose dismissal leads to AllPagesActivity.
 * onCreate waits up to two seconds for the worker before it sets up the spinner, and every route
 * finishes this activity with no transition animation.
 */
package net.daltevel;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import net.daltevel.login.BindPhoneActivity;
import net.daltevel.login.BindWechatActivity;
import net.daltevel.login.LoginActivity;
import net.daltevel.userquestion.ChooseIdentityActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    /**
     * Indeterminate spinner shown while routing is in progress; it is looked up and tinted only
     * after the wait on the worker thread ends.
     */
    ProgressBar progressBar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The requests run on their own thread because SyncHttpClient blocks its caller and
        // delivers callbacks on that same thread. Both requests and every success-path
        // startActivity therefore run on this worker, not on the UI thread.
        Thread worker=new Thread(){
            public void run(){
                SyncHttpClient recommendClient=new SyncHttpClient();
                // Whatever GlobalApplication.getCookie returns is sent as the Authorization
                // header; the user-info request below sends the same value.
                recommendClient.addHeader("Authorization",GlobalApplication.getCookie());
                RequestParams params=new RequestParams();
                // Asks for page index 0 with 10 entries per page, so the first 10 recommendations
                // are fetched.
                params.put("page",0);
                params.put("pageSize",10);
                recommendClient.get("https://api-host.example/api/position/recommend",params,new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        // Dialogs must be built and shown on the UI thread, so the failure handler
                        // posts this work there instead of running it on the worker.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AlertDialog dialog=new AlertDialog.Builder(MainActivity.this)
                                        .setMessage("网络有点问题，请检查网络")
                                        .create();
                                Log.e("wwww",responseString+String.valueOf(throwable));
                                // Dismissing the dialog, by any means, runs dismissListener, which
                                // moves on to AllPagesActivity rather than leaving the user on
                                // this screen.
                                dialog.setOnDismissListener(dismissListener);
                                dialog.show();
                            }
                        });
                    }
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        Log.e("Ready",responseString);
                        try {
                            JSONObject response=new JSONObject(responseString);
                            // getBoolean throws when "success" is missing or not a boolean, and
                            // the outer catch then routes to LoginActivity.
                            boolean success=response.getBoolean("success");
                            if(success) {
                                // The raw recommendation string is stored before any routing, so
                                // it is already set whichever screen opens next.
                                GlobalApplication.setRecommend(responseString);
                                //有cookie直接跳过登录
                                if (GlobalApplication.getStatus() == 3) {
                                    // Status 3 is read from what GlobalApplication already holds,
                                    // so this path skips the user-info request entirely and goes
                                    // straight to the main pages.
                                    Intent intent = new Intent(MainActivity.this, AllPagesActivity.class);
                                    startActivity(intent);
                                    finish();
                                    overridePendingTransition(0, 0);//取消动画
                                } else {
                                    //确认用户状态
                                    SyncHttpClient client = new SyncHttpClient();
                                    //设置cookie
                                    client.addHeader("Authorization", GlobalApplication.getCookie());
                                    // This second request starts inside the first success handler,
                                    // so it runs on the same worker and only after the
                                    // recommendation reply has arrived and been stored.
                                    client.get("https://api-host.example/api/user/user-info", new TextHttpResponseHandler() {
                                        @Override
                                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                            // Same failure handling as the recommendation request:
                                            // a dialog on the UI thread whose dismissal opens
                                            // AllPagesActivity.
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    AlertDialog dialog=new AlertDialog.Builder(MainActivity.this)
                                                            .setMessage("网络有点问题，请检查网络")
                                                            .create();
                                                    Log.e("wwww",responseString+String.valueOf(throwable));
                                                    dialog.setOnDismissListener(dismissListener);
                                                    dialog.show();
                                                }
                                            });
                                        }

                                        @Override
                                        public void onSuccess(int statusCode, Header[] headers, String responseString) {
                                            Log.e("aaa", responseString);
                                            try {
                                                JSONObject response = new JSONObject(responseString);
                                                boolean success = response.getBoolean("success");
                                                //服务端返回正常
                                                if (success) {
                                                    // The status is read only after the user-info reply
                                                    // has been stored, so routing follows this fresh
                                                    // reply rather than the value checked before the
                                                    // request.
                                                    GlobalApplication.setInformation(response);
                                                    int status = GlobalApplication.getStatus();
                                                    // Routing by status: 3 opens AllPagesActivity, 2
                                                    // opens ChooseIdentityActivity, and 1 checks WeChat
                                                    // binding, then the phone; any other value opens
                                                    // LoginActivity. For example, status 1 with WeChat
                                                    // bound and phone "" opens BindPhoneActivity with
                                                    // init true.
                                                    Intent intent;
                                                    //已登录已选择身份
                                                    if (status == 3) {
                                                        //已经选择过职业，直接跳转首页
                                                        intent = new Intent(MainActivity.this, AllPagesActivity.class);
                                                        startActivity(intent);
                                                        finish();
                                                        overridePendingTransition(0, 0);//取消动画
                                                    } else {
                                                        //已登录未选择身份
                                                        if (status == 2) {
                                                            intent = new Intent(MainActivity.this, ChooseIdentityActivity.class);
                                                        } else {
                                                            if (status == 1) {
                                                                //已登录未微信授权
                                                                if (!GlobalApplication.getBindWechat()) {
                                                                    intent = new Intent(MainActivity.this, BindWechatActivity.class);
                                                                    // Both binding screens receive init=true when they
                                                                    // are opened from this start flow.
                                                                    intent.putExtra("init", true);
                                                                } else {
                                                                    //未绑定手机号
                                                                    if (GlobalApplication.getPhone().equals("null") || GlobalApplication.getPhone().equals("")) {
                                                                        intent = new Intent(MainActivity.this, BindPhoneActivity.class);
                                                                        intent.putExtra("init", true);
                                                                    } else {
                                                                        intent = new Intent(MainActivity.this, AllPagesActivity.class);
                                                                    }

                                                                }
                                                            } else {
                                                                intent = new Intent(MainActivity.this, LoginActivity.class);
                                                            }
                                                        }
                                                        // One start/finish for every status other than 3,
                                                        // which already started and finished its own
                                                        // activity above.
                                                        startActivity(intent);
                                                        finish();
                                                        overridePendingTransition(0, 0);//取消动画
                                                    }

                                                } else {
                                                    // A refused reply leaves the status unknown, so
                                                    // the user signs in again, as does an unreadable
                                                    // one below.
                                                    startActivity(new Intent(MainActivity.this, LoginActivity.class));
                                                    finish();
                                                    overridePendingTransition(0, 0);//取消动画
                                                }

                                            } catch (JSONException e) {
                                                // An unreadable user-info reply is treated like a
                                                // refused one, and the user is sent to
                                                // LoginActivity.
                                                e.printStackTrace();
                                                startActivity(new Intent(MainActivity.this, LoginActivity.class));
                                                finish();
                                                overridePendingTransition(0, 0);//取消动画
                                            }
                                        }
                                    });
                                }
                            }else{
                                // When the recommendation reply reports success false, the user
                                // goes to LoginActivity and the user-info request is never made.
                                Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                                startActivity(intent);
                                finish();
                                overridePendingTransition(0, 0);//取消动画
                            }
                        }catch (Exception e){
                            // A parse error or any other exception here is printed, and the user
                            // is sent to LoginActivity, as for success false.
                            e.printStackTrace();
                            startActivity(new Intent(MainActivity.this, LoginActivity.class));
                            finish();
                            overridePendingTransition(0, 0);//取消动画
                        }
                    }
                });
            }
        };
        worker.start();
        try {
            // Blocks onCreate for at most 2000 ms so that a fast reply can route before the
            // spinner is set up. If the reply is slower, the worker keeps running and routes when
            // it finishes; an interrupt only prints the stack trace.
            worker.join(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        progressBar=findViewById(R.id.progress);
        // Wrapping lets DrawableCompat tint the spinner white on older API levels. The wrapped
        // drawable, which carries the tint there, is then set on the bar.
        Drawable wrap = DrawableCompat.wrap(progressBar.getIndeterminateDrawable());

        // Tints the wrapped drawable with the framework white colour resolved through
        // ContextCompat.
        DrawableCompat.setTint(wrap, ContextCompat.getColor(this, android.R.color.white));
        progressBar.setIndeterminateDrawable(wrap);
        progressBar.setVisibility(View.VISIBLE);

    }
    /**
     * Shared by both failure dialogs. After a failed request the user still reaches
     * AllPagesActivity, and this screen is finished with no animation.
     */
    DialogInterface.OnDismissListener dismissListener=new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            Intent intent=new Intent(MainActivity.this,AllPagesActivity.class);
            startActivity(intent);
            finish();
            overridePendingTransition(0,0);
        }
    };

}
