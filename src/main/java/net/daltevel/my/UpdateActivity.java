/*
 * Shows the user's profile values and lets the user edit the name, email and introduction, replace
 * the avatar, clear the cache and log out. The shown values come from GlobalApplication. Each edit
 * dialog stores the new value there and then calls UserRequest.updateUserInformation, which is
 * given no field values, with one shared handler that only reports the outcome. An avatar change
 * spans two activity results: a picked image (request 0) goes to a system crop that writes into
 * the avatar storage file, and the crop result (request 1) uploads that file. When no crop
 * activity exists, the picked image is copied into that file and uploaded at once. Logout clears
 * the cookie and starts AllPagesActivity with an exit flag.
 */
package net.daltevel.my;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Objects;

import net.daltevel.AllPagesActivity;
import net.daltevel.GlobalApplication;
import net.daltevel.R;
import net.daltevel.networkapi.UserRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView avatar;
    /**
     * Tappable rows. Each one gets this activity as its click listener, and onClick tells them
     * apart by view id.
     */
    private Button changeAvatar, name, phone, wechat, email, introduction, version, clearCache, logout;
    /**
     * Labels showing the current value beside each row. The edit dialogs update them directly.
     */
    private TextView nameDisplay, phoneDisplay, wechatDisplay, emailDisplay, introductionDisplay, versionDisplay, clearCacheDisplay;


    //提交用户信息修改后的回调
    private TextHttpResponseHandler textHttpResponseHandler = new TextHttpResponseHandler() {
        // Also reached from onSuccess when the reply is not JSON, so an unreadable reply shows the
        // same network toast.
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            Log.e("updateInfoFailure", responseString + throwable);
            Toast.makeText(UpdateActivity.this, "网络有点问题，请重试", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            Log.e("updateInfo", responseString);
            try {
                JSONObject jsonObject = new JSONObject(responseString);
                // The dialog has already changed the local value and the label before the request,
                // and neither branch here changes them back.
                if (jsonObject.getBoolean("success")) {
                    Toast.makeText(UpdateActivity.this, "更新信息成功", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(UpdateActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                onFailure(statusCode, headers, responseString, e);
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);
        // requireNonNull throws if the theme gives no action bar; the next line's call relies on
        // that.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("修改资料");
        initView();
    }

    //初始化控件
    private void initView() {
        avatar = findViewById(R.id.avatar);
        changeAvatar = findViewById(R.id.change_avatar);
        name = findViewById(R.id.name);
        phone = findViewById(R.id.phone);
        wechat = findViewById(R.id.wechat);
        email = findViewById(R.id.email);
        introduction = findViewById(R.id.introduction);
        version = findViewById(R.id.version);
        clearCache = findViewById(R.id.clear_cache);
        logout = findViewById(R.id.logout);
        nameDisplay = findViewById(R.id.name_display);
        phoneDisplay = findViewById(R.id.phone_display);
        wechatDisplay = findViewById(R.id.wechat_display);
        emailDisplay = findViewById(R.id.email_display);
        introductionDisplay = findViewById(R.id.introduction_display);
        versionDisplay = findViewById(R.id.version_display);
        clearCacheDisplay = findViewById(R.id.clear_cache_display);

        nameDisplay.setText(GlobalApplication.getName());
        // An unset phone, email or introduction is recognised by the literal text "null", not a
        // Java null, and that text is replaced by a placeholder label.
        if (GlobalApplication.getPhone().equals("null")) phoneDisplay.setText("未绑定");
        else phoneDisplay.setText(GlobalApplication.getPhone());
        // The WeChat row shows only a bound or not-bound label, never an account value.
        wechatDisplay.setText(GlobalApplication.getBindWechat() ? "已绑定" : "未绑定");
        if (GlobalApplication.getEmail().equals("null")) emailDisplay.setText("未设置");
        else emailDisplay.setText(GlobalApplication.getEmail());
        if (GlobalApplication.getIntroduction().equals("null")) introductionDisplay.setText("未设置");
        else introductionDisplay.setText(GlobalApplication.getIntroduction());
        // The version label is a fixed string and is not read from the package.
        versionDisplay.setText("1.0.0 Beta");
        // The cache size text comes from GlobalApplication and is read again after a clear.
        clearCacheDisplay.setText(GlobalApplication.getCacheSize());
        changeAvatar.setOnClickListener(this);
        name.setOnClickListener(this);
        phone.setOnClickListener(this);
        wechat.setOnClickListener(this);
        email.setOnClickListener(this);
        introduction.setOnClickListener(this);
        version.setOnClickListener(this);
        clearCache.setOnClickListener(this);
        logout.setOnClickListener(this);
        // The avatar image is loaded last, after all labels and listeners are set.
        GlobalApplication.displayAvatar(avatar);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //更换头像
            case R.id.change_avatar:
                // Request code 0 makes onActivityResult send the picked image to the crop step.
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                try {
                    // Guarded because the device may have no app that handles ACTION_PICK for
                    // images.
                    startActivityForResult(intent, 0);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(this, "没有浏览图片的应用", Toast.LENGTH_SHORT).show();
                }
                break;

            //更改用户姓名
            case R.id.name:
                // Each dialog inflates a fresh view, and setCancelable(false) means it closes only
                // through its two buttons.
                final View nameDialogView = View.inflate(this, R.layout.dialog_input_information, null);
                AlertDialog.Builder nameDialog = new AlertDialog.Builder(this);
                nameDialog.setView(nameDialogView);
                nameDialog.setCancelable(false);
                ((TextView) nameDialogView.findViewById(R.id.title)).setText("用户名");
                final EditText editText = nameDialogView.findViewById(R.id.input);
                editText.setText(GlobalApplication.getName());
                editText.setSelection(editText.getText().length());//光标放置在当前文本末尾
                // A null listener makes the cancel button simply close the dialog and discard the
                // edit.
                nameDialog.setNegativeButton("取消", null);

                //确定键
                nameDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Looks the input up again in the same dialog view, so it reads what the
                        // user typed.
                        final EditText editText = nameDialogView.findViewById(R.id.input);
                        nameDisplay.setText(editText.getText());
                        // The new value is stored in GlobalApplication before the request is sent,
                        // because the request call receives no values of its own.
                        GlobalApplication.setName(editText.getText().toString());
                        UserRequest.updateUserInformation(textHttpResponseHandler);
                    }
                });
                nameDialog.show();
                break;

            //更改邮箱
            case R.id.email:
                final View emailDialogView = View.inflate(this, R.layout.dialog_input_information, null);
                AlertDialog.Builder emailDialog = new AlertDialog.Builder(this);
                emailDialog.setView(emailDialogView);
                emailDialog.setCancelable(false);
                ((TextView) emailDialogView.findViewById(R.id.title)).setText("邮箱");
                final EditText emailInput = emailDialogView.findViewById(R.id.input);
                // Switches the keyboard to its email layout; the text itself is not validated.
                emailInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                String currentEmail = GlobalApplication.getEmail();
                // A "null" email opens the box empty instead of showing the word.
                if (currentEmail.equals("null")) emailInput.setText("");
                else emailInput.setText(currentEmail);
                emailInput.setSelection(emailInput.getText().length());//光标放置在当前文本末尾
                emailDialog.setNegativeButton("取消", null);

                //确定键
                emailDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final EditText editText = emailDialogView.findViewById(R.id.input);
                        // The label changes before the server answers.
                        emailDisplay.setText(editText.getText());
                        GlobalApplication.setEmail(editText.getText().toString());
                        // Same shared handler as the name edit, so success and failure show the
                        // same toasts.
                        UserRequest.updateUserInformation(textHttpResponseHandler);
                    }
                });
                emailDialog.show();
                break;

            //更改个人简介
            case R.id.introduction:
                final View introductionDialogView = View.inflate(this, R.layout.dialog_input_information, null);
                AlertDialog.Builder introductionDialog = new AlertDialog.Builder(this);
                introductionDialog.setView(introductionDialogView);
                introductionDialog.setCancelable(false);
                ((TextView) introductionDialogView.findViewById(R.id.title)).setText("个人简介");
                final EditText introductionInput = introductionDialogView.findViewById(R.id.input);
                // This text is replaced by the setText further down, which maps "null" to an empty
                // box.
                introductionInput.setText(GlobalApplication.getIntroduction());//显示文本
                // Combining the class with the multi-line flag lets the introduction wrap over
                // several lines.
                introductionInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);//设置输入框多行显示
                // The filter is installed before the setText below, so a stored introduction
                // longer than 100 characters is cut to 100 when shown.
                introductionInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});//设置输入框最大输入字符数
                String currentIntroduction = GlobalApplication.getIntroduction();
                if (currentIntroduction.equals("null")) introductionInput.setText("");
                else introductionInput.setText(currentIntroduction);
                introductionInput.setSelection(introductionInput.getText().length());//光标放置在当前文本末尾
                introductionDialog.setNegativeButton("取消", null);

                //确定键
                introductionDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final EditText editText = introductionDialogView.findViewById(R.id.input);
                        // As with the other fields, the label and stored value change before the
                        // reply arrives.
                        introductionDisplay.setText(editText.getText());
                        GlobalApplication.setIntroduction(editText.getText().toString());
                        UserRequest.updateUserInformation(textHttpResponseHandler);
                    }
                });
                introductionDialog.show();
                break;

            //清除应用缓存
            case R.id.clear_cache:
                // Clearing the cache needs a confirmation; the dialog cannot be dismissed except
                // by its buttons.
                AlertDialog.Builder clearCacheDialog = new AlertDialog.Builder(this);
                clearCacheDialog.setCancelable(false);
                clearCacheDialog.setTitle("确认清除缓存？");
                clearCacheDialog.setNegativeButton("取消", null);

                //确定键
                clearCacheDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The cache is cleared first, then the label is recomputed so it shows the
                        // size after clearing.
                        GlobalApplication.clearAllCache(UpdateActivity.this);
                        Toast.makeText(UpdateActivity.this, "缓存清除成功", Toast.LENGTH_SHORT).show();
                        clearCacheDisplay.setText(GlobalApplication.getCacheSize());
                    }
                });
                clearCacheDialog.show();
                break;

            //登出
            case R.id.logout:
                // Logout needs a confirmation before any request is sent.
                AlertDialog.Builder logoutDialog = new AlertDialog.Builder(this);
                logoutDialog.setCancelable(false);
                logoutDialog.setTitle("确认退出登录？");
                logoutDialog.setNegativeButton("取消", null);
                logoutDialog.setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Not cancelable. It is dismissed in onFailure, in both success branches
                        // and on a reply that does not parse.
                        final ProgressDialog progressDialog = new ProgressDialog(UpdateActivity.this);
                        progressDialog.setMessage("正在退出");
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                        UserRequest.logout(new TextHttpResponseHandler() {
                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                progressDialog.dismiss();
                                Log.e("logoutFailure", responseString + throwable);
                                Toast.makeText(UpdateActivity.this, "网络有点问题，请重试", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                                try {
                                    // On success the cookie is set to an empty string, and
                                    // AllPagesActivity is started with exit set to true. This
                                    // activity is not finished here.
                                    if (new JSONObject(responseString).getBoolean("success")) {
                                        progressDialog.dismiss();
                                        Toast.makeText(UpdateActivity.this, "退出成功", Toast.LENGTH_SHORT).show();
                                        GlobalApplication.setCookie("");
                                        Intent intent = new Intent();
                                        intent.setClass(UpdateActivity.this, AllPagesActivity.class);
                                        intent.putExtra("exit", true);
                                        startActivity(intent);
                                    } else {
                                        progressDialog.dismiss();
                                        Toast.makeText(UpdateActivity.this, new JSONObject(responseString).getString("message"), Toast.LENGTH_SHORT).show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    // A reply that is not JSON goes down the failure path, which
                                    // dismisses the progress dialog and shows the network toast.
                                    onFailure(statusCode, headers, responseString, e);
                                }
                            }
                        });
                    }
                });
                logoutDialog.show();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick or crop returns another result code and does nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0:
                    // Both the crop output and the no-crop copy go into this file, and upload()
                    // reads it back.
                    File tmpStorage = GlobalApplication.getAvatarStorage();
                    // This crop action is not a guaranteed platform API, so starting it may throw
                    // ActivityNotFoundException, which is handled below.
                    Intent intent = new Intent("com.android.camera.action.CROP");// 调用系统裁剪功能
                    intent.setDataAndType(data.getData(), "image/*");
                    intent.putExtra("crop", "true");//设置可裁剪
                    intent.putExtra("aspectX", 1);// 裁剪框比例
                    intent.putExtra("aspectY", 1);// 裁剪框比例
                    // Together with the 1:1 aspect above, the crop asks for a 600 by 600 square.
                    intent.putExtra("outputX", 600);// 输出图片大小
                    intent.putExtra("outputY", 600);// 输出图片大小
                    intent.putExtra("scale", true);// 是否保留比例
                    // With return-data false, the crop writes the image to the EXTRA_OUTPUT file
                    // instead of returning a bitmap in the result.
                    intent.putExtra("return-data", false);// 是否将数据保留在Bitmap中返回
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tmpStorage));// 将切片的图片保存到指定的Uri中
                    intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());// 设置输出格式
                    try {
                        startActivityForResult(intent, 1);// 请求码1表示裁剪完成后上传
                    } catch (ActivityNotFoundException e) {//找不到裁剪页面，直接上传选中的图片
                        // Without a crop activity the picked image is copied into the avatar file
                        // as it is, and upload() sends that.
                        try (InputStream in = getContentResolver().openInputStream(data.getData());
                             OutputStream out = new FileOutputStream(tmpStorage)) {
                            byte[] buffer = new byte[8192];
                            // Example: a 20000-byte image is written as 8192, 8192 and 3616 bytes,
                            // then read returns -1 and the loop stops.
                            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                        } catch (IOException ioException) {
                            // On a copy error only the trace is printed, and the upload below
                            // still runs with whatever the file holds.
                            ioException.printStackTrace();
                        }
                        upload();
                    }
                    break;
                case 1:
                    // Request code 1 is the crop result; the cropped image is already in the
                    // avatar file.
                    upload();
                    break;
                default:
                    break;
            }
        }
    }

    //上传头像
    public void upload() {
        File tmpStorage = GlobalApplication.getAvatarStorage();
        // Only the file's existence is checked before sending.
        if (!tmpStorage.exists()) {
            Toast.makeText(this, "头像创建失败，请重试", Toast.LENGTH_SHORT).show();
            return;
        }
        UserRequest.uploadAvatar(tmpStorage, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // An upload failure is only logged; the user sees no message.
                Log.e("avatarFailure", responseString + throwable);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.e("avatar", responseString);
                try {
                    if (new JSONObject(responseString).getBoolean("success")) {
                        Toast.makeText(UpdateActivity.this, "头像上传成功", Toast.LENGTH_SHORT).show();
                        // The whole reply object is handed to setInformation, and then the avatar
                        // is redrawn from the updated state.
                        GlobalApplication.setInformation(new JSONObject(responseString));
                        GlobalApplication.displayAvatar(avatar);
                    } else Toast.makeText(UpdateActivity.this, new JSONObject(responseString).getString("message"), Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
