/*
 * Runs a question-practice screen. It loads a question set from the server according to the launch
 * mode, shows one question at a time with up to six options and up to six images, and keeps the
 * user's choices in myAnswer, indexed like the question list. Each loader (startQuiz, or the
 * wrong-sheet or collection handler in onCreate) fills quiz or questionCollect, maxSize and
 * myAnswer before its first setQuestionView call. Every later move also goes through
 * setQuestionView, which sets questionId and fetches that question's analysis and discussion. In
 * full-quiz mode each move reports the current choice through submitQuestion, and a discussion
 * panel sends a new post or a reply, chosen by the input hint, postType and postId.
 */
package net.daltevel.questionbank;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Objects;

import net.daltevel.GlobalApplication;
import net.daltevel.R;
import net.daltevel.jsontools.ques.JsonAnswerTool;
import net.daltevel.jsontools.ques.JsonQuestionCollectTool;
import net.daltevel.jsontools.ques.JsonQuestionTool;
import net.daltevel.jsontools.ques.JsonQuizTool;
import net.daltevel.jsontools.ques.LongLogUtils;
import net.daltevel.networkapi.PostCommentRequest;
import net.daltevel.networkapi.QuestionBankRequest;
import net.daltevel.questionbank.postandcomment.CommentItem;
import net.daltevel.questionbank.postandcomment.PostItem;
import net.daltevel.questionbank.postandcomment.PostItemAdapter;
import net.daltevel.questionbank.postandcomment.PostType;
import net.daltevel.vaguedialog.VagueDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts three question modes picked by the int extra "name": 1 is the full paper quiz, 2 the
 * wrong-question sheet, 3 the collected questions. Modes 1 and 2 read questions from quiz, mode 3
 * from questionCollect. Any other value leaves the screen without loaded questions, because no
 * request branch runs for it.
 */
public class ExerciseFullActivity extends AppCompatActivity {
    private TextView mainBodyText;//主体文字部分
    private Button buttonNext;//下一个按钮
    private TextView btnCollect;//收藏按钮
    private Button buttonBefore;//上一个按钮
    private EditText jumpNum;//跳题目：输入文本框
    private TextView questionNum;//底部题目个数
    private TextView questionNum1;//顶部题目个数
    /**
     * Built once in onCreate and passed to every displayImage call that fills questionImage.
     */
    DisplayImageOptions displayOptions;//图片加载器
    private TextView confirm_btn;//发帖区域发表按钮
    private TextView input_message;//发帖区域消息
    private Button buttonPost;
    /**
     * Index i holds option i. setQuestionView shows only as many as the question has items, so a
     * question never shows more than six options.
     */
    private RadioButton[] btnGroup = new RadioButton[6];//存储单选或多选按钮
    /**
     * Index i switches questionImage to the question's i-th image. Buttons past the image count
     * are hidden by setQuestionView.
     */
    private Button[] btnGroupTable = new Button[6];//存储图片按钮组
    private ImageView questionImage;//显示图片的控件
    private ImageView imageViewStar;//点亮收藏；
    /**
     * Maps a zero-based index to its option letter. It is used both for option text and to turn
     * the server's 1-based correct answer into a letter, e.g. answer 3 reads optionLabels[2],
     * which is 'C'.
     */
    private char[] optionLabels = new char[]{'A', 'B', 'C', 'D', 'E', 'F'};
    /**
     * Mirrors isCollect() of the shown question. It decides whether the star sends a collect or a
     * cancel request.
     */
    private boolean liked;
    /**
     * Launch mode read from the "name" extra. It is 0 when the extra is absent.
     */
    int myType;
    private TextView textViewCollect;//控制显示文字
    /**
     * Read again in onCreate. In collection mode it is overwritten with the paper id from the
     * response, and the collect requests send that value.
     */
    private long paperId = GlobalApplication.getDefaultPaperId();
    /**
     * Id of the question on screen, set only by setQuestionView. Collect, delete-wrong and
     * new-post requests send it, and the collect callbacks compare against it to see whether the
     * tapped question is still shown.
     */
    private long questionId = 0L;
    /**
     * Set by setQuestionView only when questions come from quiz, so in collection mode it keeps
     * its initial 0 when shareQuestion is called.
     */
    private long answerId;// 答案id
    /**
     * Quiz record id from the server, used by submitQuestion and the final submit. In wrong-sheet
     * mode it is also copied into wrongSheetId.
     */
    private long quizId;
    private long wrongSheetId; //错题本id
    /**
     * Zero-based index into the question list and myAnswer. The number shown to the user, and
     * every position sent by submitQuestion, is this value plus one.
     */
    private int currentQuestionIndex = 0;//现在的题目
    /**
     * Stays 0 until a loader succeeds. With 0, none of Next's branches match, so Next only toggles
     * the analysis panel.
     */
    private int maxSize; //最大问题数
    /**
     * One list shared with each PostItemAdapter built here. setPostList clears and refills it, and
     * comment responses attach replies to its items in place.
     */
    private ArrayList<PostItem> posts = new ArrayList<>();//讨论列表
    /**
     * One Toast reused through setText, so every message in this screen updates the same toast.
     */
    Toast myToast;//提示
    private TextView buttonShare;//分享按钮
    private ProgressDialog progressDialog;

    /**
     * Set by the analysis toggle to match the state it leaves. The toggle itself decides by the
     * analysis view's visibility.
     */
    private boolean analysisExpanded = false;

    /**
     * Holds one entry per question, filled right after loading: with the answers a resumed quiz
     * already holds in full-quiz mode, with zeros otherwise. A value of 1 to 6 means option A to F
     * was chosen, and 0 means unanswered. It must be filled before the first
     * setQuestionView call, because that method reads the entry at the current index.
     */
    private ArrayList<Integer> myAnswer = new ArrayList<>();
    private JsonQuizTool quiz;
    private JsonQuestionCollectTool questionCollect;//收藏类
    private RecyclerView rv;
    /**
     * Replaced by a new PostItemAdapter each time the post list or one post's comments arrive.
     * Reply taps read positions from the adapter held here.
     */
    private PostItemAdapter adapter;
    /**
     * NEW_POST from the Post button, or COMMENT_TO_POST or COMMENT_TO_COMMENT from a reply tap.
     * confirm_btn reads it only when the hint is not the new-post hint.
     */
    private PostType postType;
    /**
     * Holds a post id or a comment id, depending on postType. It stays -1 until a reply target is
     * tapped.
     */
    private long postId = -1;
    private RadioGroup radioGroup;//选择按钮组
    private TextView textViewAnalyse;
    /**
     * Container of the discussion input panel. It is hidden at start, shown by Post and by reply
     * taps, and hidden again when the outer layout takes focus.
     */
    ConstraintLayout root;

    /**
     * Shares the question of the answer as a WeChat web page, from the link the server makes for it.
     */
    static void shareQuestion(final Activity activity, long answerId) {
        // The server builds the share link from answerId. A failed request is only logged, so
        // nothing is shown to the user.
        QuestionBankRequest.getQuestionShare(answerId, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e("分享失败", responseString + throwable);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.e("分享成功", responseString);
                try {
                    String APP_ID = "YOUR_WECHAT_APP_ID";
                    // 通过WXAPIFactory类下createWXAPI()方法，得到IWXAPI对象
                    IWXAPI api = WXAPIFactory.createWXAPI(activity, APP_ID, false);
                    // 通过registerApp()方法将应用注册到微信
                    api.registerApp(APP_ID);
                    // The response must hold data.questionUrl and data.imageUrl. If either key is
                    // missing, getString throws and the catch below ends the share before anything
                    // is sent.
                    JSONObject data = new JSONObject(responseString).getJSONObject("data");
                    String questionUrl = data.getString("questionUrl");
                    data.getString("imageUrl");
                    /************分享部分*************/
                    // WXWebpageObject对象
                    // 对象用来传递Url给微信
                    WXWebpageObject webpage = new WXWebpageObject();
                    // 将你分享的网页的的Url赋值给url.field
                    webpage.webpageUrl = questionUrl;
                    // 将上述对象以参数的形式传入WXMediaMessage的构造器，得到WXMediaMessage对象
                    WXMediaMessage msg = new WXMediaMessage(webpage);
                    // 设置标题
                    msg.title = "题目分享";
                    // 设置描述
                    msg.description = "aaa";

                    // 构造一个Req对象用来进行正式的信息传递
                    SendMessageToWX.Req mySendReq = new SendMessageToWX.Req();
                    // transaction用于唯一标识一个请求（可自定义）
                    mySendReq.transaction = msg.description;
                    // 设置message
                    mySendReq.message = msg;
                    // 调用api的sendReq()方法 ,向微信终端（好友）发送消息
                    api.sendReq(mySendReq);
                } catch (JSONException e) {
                    // Only JSON errors are caught here. They are logged and the share is dropped.
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {//打开页面菜单选项监听
        // The home arrow closes the screen through the finish override below, so the caller still
        // receives RESULT_OK.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void showProgressDialog(Context context, String message) {
        // Created on first use and reused afterwards, so later calls only change the message.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
        progressDialog.setMessage(message);
        // Not cancelable: back cannot dismiss it. It stays up until startQuiz's success or failure
        // callback dismisses it.
        progressDialog.setCancelable(false);


        progressDialog.show();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 60000);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exercise_full);


        //--------------图片加载部分
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.sample_footer_loading)
                .showImageOnFail(R.drawable.img_check_wrong)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .resetViewBeforeLoading(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .build();
        ActionBar actionBar = getSupportActionBar();
        // Throws if the activity's theme provides no support action bar.
        Objects.requireNonNull(actionBar).setDisplayHomeAsUpEnabled(true);//设置左上角图标
        textViewCollect = (TextView) findViewById(R.id.textViewCollect);

        Intent intent = getIntent();
        myType = intent.getIntExtra("name", 0);
        // Created with empty text. Every later message sets its text first and then shows it.
        myToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        jumpNum = (EditText) findViewById(R.id.jumpNum);
        questionNum = (TextView) findViewById(R.id.questionNum);//底部题目数
        questionNum1 = (TextView) findViewById(R.id.questionNum1);//顶部题目数

        mainBodyText = (TextView) findViewById(R.id.mainbody);
        imageViewStar = (ImageView) findViewById(R.id.imageViewStar);
        //-------------------按钮组查找部分
        btnGroup[0] = (RadioButton) findViewById(R.id.radioButtonA);//通过id找到布局中的控件集合
        btnGroup[1] = (RadioButton) findViewById(R.id.radioButtonB);
        btnGroup[2] = (RadioButton) findViewById(R.id.radioButtonC);
        btnGroup[3] = (RadioButton) findViewById(R.id.radioButtonD);
        btnGroup[4] = (RadioButton) findViewById(R.id.radioButtonE);
        btnGroup[5] = (RadioButton) findViewById(R.id.radioButtonF);
        btnCollect = (TextView) findViewById(R.id.buttonCollect);
        //-------------------图片按钮组查找部分
        btnGroupTable[0] = (Button) findViewById(R.id.buttonTable1);
        btnGroupTable[1] = (Button) findViewById(R.id.buttonTable2);
        btnGroupTable[2] = (Button) findViewById(R.id.buttonTable3);
        btnGroupTable[3] = (Button) findViewById(R.id.buttonTable4);
        btnGroupTable[4] = (Button) findViewById(R.id.buttonTable5);
        btnGroupTable[5] = (Button) findViewById(R.id.buttonTable6);


        //-------------------上一个/下一个按钮查找部分
        buttonBefore = (Button) findViewById(R.id.buttonBefore);
        buttonNext = (Button) findViewById(R.id.buttonNext);
        textViewAnalyse = (TextView) findViewById(R.id.analysis);
        questionImage = (ImageView) findViewById(R.id.imageView47);
        Button showAnalysis = (Button) findViewById(R.id.showAnalysis);

        textViewAnalyse = (TextView) findViewById(R.id.analysis);

        // The analysis starts collapsed. Modes other than 1 reopen it just below and again further
        // down.
        textViewAnalyse.setVisibility(View.GONE);


        buttonShare = (TextView) findViewById(R.id.buttonShare);

        // Reloaded here, after the field initializer, before any loader uses it.
        paperId = GlobalApplication.getDefaultPaperId();


        root = (ConstraintLayout) findViewById(R.id.root);

        // The input panel stays hidden until Post or a reply tap opens it.
        root.setVisibility(View.GONE);



        if (myType == 1) {//完整试卷
            // Full-quiz loading starts here. The wrong-sheet and collection loaders start further
            // down, after their jump controls are hidden.
            startQuiz(paperId, false);
            questionNum.setVisibility(View.INVISIBLE);//隐藏底部题目数
            questionNum1.setVisibility(View.VISIBLE);//显示顶部题目数
            setTitle("完整刷题");
        } else {
            questionNum.setVisibility(View.VISIBLE);//显示底部题目数
            questionNum1.setVisibility(View.INVISIBLE);//隐藏顶部题目数

            TextView textViewAnslysis = (TextView) findViewById(R.id.analysis);
            textViewAnslysis.setVisibility(View.VISIBLE);

            TextView textViewAnalysisHint = (TextView) findViewById(R.id.textViewAnalysisHint);
            textViewAnalysisHint.setVisibility(View.GONE);
            showAnalysis.setText("收起");

            ImageView imageViewShowAnalasis = (ImageView) findViewById(R.id.imageViewShowAnalasis);
            imageViewShowAnalasis.setImageResource(R.drawable.icon_up_arrow);

        }

        if (myType == 2) {
            setTitle("错题本");
        }

        if (myType == 3) {
            setTitle("我的收藏");
            // The collection view starts on its first question, so Previous starts hidden. Next
            // makes it visible again after a move.
            buttonBefore.setVisibility(View.INVISIBLE);
        }

        // The delete-wrong controls exist only for the wrong-sheet mode. Every other mode hides
        // them.
        if (myType != 2) {//如果不是错题本
            ImageView imageViewDelect = (ImageView) findViewById(R.id.imageViewDelect);
            TextView buttonDelectWrong = (TextView) findViewById(R.id.buttonDelectWrong);
            imageViewDelect.setVisibility(View.INVISIBLE);
            buttonDelectWrong.setVisibility(View.INVISIBLE);

        } else {
            TextView buttonDelectWrong = (TextView) findViewById(R.id.buttonDelectWrong);
            buttonDelectWrong.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sends the sheet id and the questionId shown at tap time. The in-memory list
                    // and maxSize are not changed, and the toast says the removal takes effect on
                    // the next entry.
                    QuestionBankRequest.postWrongDelete(wrongSheetId, questionId, new TextHttpResponseHandler() {
                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            Log.e("删除错题失败", responseString + throwable + "wrongSheetId " + wrongSheetId + " questionId " + questionId) ;
                            myToast.setText("删除错题失败");
                            myToast.show();
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String responseString) {
                            Log.e("删除错题成功", responseString + "wrongSheetId " + wrongSheetId + " questionId " + questionId);
                            myToast.setText("删除错题成功,下次进入时删除");
                            myToast.show();

                        }
                    });
                }
            });

        }



        rv = (RecyclerView) findViewById(R.id.recycler_comment);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rv.setLayoutManager(layoutManager);
        // This adapter is a local variable. The adapter field is first set by setPostList, which
        // also replaces the adapter attached here.
        PostItemAdapter adapter = new PostItemAdapter(posts);
        rv.setAdapter(adapter);

        input_message = (TextView) findViewById(R.id.input_message) ;
        ConstraintLayout constraintLayout = findViewById(R.id.constraintLayout);
        // When the outer layout gains focus, the keyboard is hidden and the input panel is closed.
        // Both happen only when the input method manager is available.
        constraintLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    // 获取输入法管理器
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

                    // 若输入法管理器不为null，则隐藏输入法
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        root.setVisibility(View.GONE);
                    }

                }
            }
        });

        constraintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });



        confirm_btn = (TextView) findViewById(R.id.confirm_btn);

        buttonPost = (Button) findViewById(R.id.buttonPost);
        buttonPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the input panel for a new post. It shows the input and send button,
                // focuses the input and toggles the keyboard.
                root.setVisibility(View.VISIBLE);


                input_message.setVisibility(TextView.VISIBLE);
                confirm_btn.setVisibility(TextView.VISIBLE);

                // 将焦点定位到EditText
                input_message.requestFocus();
                // 将EditText设置可编辑
                input_message.setFocusableInTouchMode(true);
                // 从系统服务中获得输入法管理器
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    // 切换输入法的显示状态
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }

                // Redraws the current question, which also refetches its analysis and discussion
                // list.
                setQuestionView(currentQuestionIndex);
                setRadioButton(myAnswer.get(currentQuestionIndex));

                // The hint text doubles as the mode flag: confirm_btn treats "参与讨论" as a new post.
                input_message.setHint("参与讨论");
                postType = PostType.NEW_POST;

            }
        });

        confirm_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only text of 2 to 149 characters is sent. For example, a single character or
                // exactly 150 characters shows the toast and sends nothing.
                int length = input_message.getText().toString().length() ;
                String content = input_message.getText().toString();
                Log.e("输入的内容", content);
                if(length>1 && length<150){
                    // Any hint other than "参与讨论" means a reply target was tapped. postType then
                    // decides whether postId is sent as a post id or as a comment id.
                    if (!input_message.getHint().equals("参与讨论")) {
                        if(postType == PostType.COMMENT_TO_POST){
                            uploadCommentToPost(content,postId);

                        } else if(postType == PostType.COMMENT_TO_COMMENT){
                            uploadCommentToComment(content,postId);
                        }
                    }else{
                        // A new post is attached to the question shown now.
                        uploadPost(content,questionId);
                    }
                }else{
                    myToast.setText("输入长度要小于150");
                    myToast.show();
                }
            }
        });

        Button feedback = (Button) findViewById(R.id.feedback);
        feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Until the questions have come there is none to report.
                if (myAnswer.isEmpty()) return;
                // Reports the id of the question on screen to customer service. The collection
                // list and the quiz answers hold questions differently, so the lookup depends on
                // the mode.
                if (myType == 3) {
                    GlobalApplication.getCustomerService("ExerciseFullActivity", "错题id" + questionCollect.getQuestions().get(currentQuestionIndex).getId());
                } else {
                    GlobalApplication.getCustomerService("ExerciseFullActivity", "错题id" + quiz.getAnswers().get(currentQuestionIndex).getQuestion().getId());
                }
            }
        });


        //------------------设置按钮监听事件部分
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);//通过id找到布局中的控件集合
        for (int i = 0; i < 6; ++i) {
            // A per-iteration copy, so each listener keeps its own option number. Tapping option C
            // stores 3 at the current index.
            int index = i;
            btnGroup[i].setOnClickListener(new View.OnClickListener(//设置按钮组监听事件


            ) {
                @Override
                public void onClick(View view) {
                    // 保存的答案从1开始，0表示未作答；题目未到时不作答
                    if (myAnswer.isEmpty()) return;
                    myAnswer.set(currentQuestionIndex, index + 1);
                    //-------点击选项之后显示解析

                    TextView textViewAnalysis = (TextView) findViewById(R.id.analysis);
                    // Choosing any option reveals the analysis in every mode, including the full
                    // quiz, where Next and Previous collapse it again.
                    textViewAnalysis.setVisibility(View.VISIBLE);

                    TextView textViewAnalysisHint = (TextView) findViewById(R.id.textViewAnalysisHint);
                    textViewAnalysisHint.setVisibility(View.GONE);
                    showAnalysis.setText("收起");

                    ImageView imageViewShowAnalasis = (ImageView) findViewById(R.id.imageViewShowAnalasis);
                    imageViewShowAnalasis.setImageResource(R.drawable.icon_up_arrow);

                }
            });
        }
        //-----------------按钮部分设置完成

        if (myType == 2) {//错题本
            TextView textView41 = (TextView) findViewById(R.id.textView41);
            TextView textView42 = (TextView) findViewById(R.id.textView42);
            jumpNum.setVisibility(View.INVISIBLE);//隐藏跳题目
            textView41.setVisibility(View.INVISIBLE);//隐藏跳题目描述
            textView42.setVisibility(View.INVISIBLE);//隐藏跳题目描述
            QuestionBankRequest.getPaperWrongSheet(paperId, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    Log.e("获取错题信息失败", "paperId " + paperId + responseString + throwable);
                    myToast.setText("获取错题信息失败");
                    myToast.show();


                }

                @Override

                public void onSuccess(int statusCode, Header[] headers, String responseString) {

                    Log.e("获取错题信息成功", "paperId " + paperId + responseString);
                    try {
                        JSONObject response = new JSONObject(responseString);
                        // Built with the extra argument 1, which the full-quiz path does not pass.
                        quiz = new JsonQuizTool(response.getJSONObject("data"), 1);
                        quizId = quiz.getId();
                        // The sheet's own id is what the delete-wrong button sends.
                        wrongSheetId = quizId;
                        int lastIndex = quiz.getIdx();
                        maxSize = quiz.getAnswers().size();
                        Log.e("maxSize", maxSize + "");
                        // Filled with zeros, so no stored choice shows here. It must be filled
                        // before setQuestionView reads the entry at the current index.
                        for (int i = 0; i < maxSize; ++i) {
                            myAnswer.add(0);
                        }
                        Log.e("lastIndex", lastIndex + "");
                        // idx is the 1-based position to resume at, and 0 means start. For
                        // example, with 10 questions, idx 3 opens index 2 (question 3), and idx 10
                        // opens index 9 and labels Next "完成刷题". An idx above 10 or below 0 gives
                        // an index outside the list: setQuestionView's get throws, the catch below
                        // stops the setup, and touches stay blocked.
                        if (lastIndex == 0) {//如果是0选当前题，没有选就显示当前默认题
                            currentQuestionIndex = 0;
                            setQuestionView(currentQuestionIndex);
                            buttonBefore.setVisibility(View.INVISIBLE);//隐藏上一个按钮
                        } else if (lastIndex > 0 && lastIndex < maxSize) {
                            currentQuestionIndex = lastIndex - 1;
                            setQuestionView(currentQuestionIndex);
                        } else {
                            currentQuestionIndex = lastIndex - 1;
                            setQuestionView(currentQuestionIndex);
                            buttonNext.setText("完成刷题");
                        }
                        // Clears the window's not-touchable flag, so the screen takes touches once
                        // a question is drawn.
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);//清除屏蔽flag
                        // With one question there is nowhere to move, so both navigation buttons
                        // are hidden.
                        if (maxSize == 1) {
                            buttonNext.setVisibility(View.INVISIBLE);//隐藏下一个按钮
                            buttonBefore.setVisibility(View.INVISIBLE);//隐藏上一个按钮
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        if (myType == 3) {//收藏类
            TextView textView41 = (TextView) findViewById(R.id.textView41);
            TextView textView42 = (TextView) findViewById(R.id.textView42);
            jumpNum.setVisibility(View.INVISIBLE);//隐藏跳题目
            textView41.setVisibility(View.INVISIBLE);//隐藏跳题目描述
            textView42.setVisibility(View.INVISIBLE);//隐藏跳题目描述
            // Collection mode also hides the jump box. It always opens at index 0, and Previous
            // was already hidden above.
            QuestionBankRequest.getQuestionCollect(paperId, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    Log.e("获取收藏信息失败", "paperId " + paperId + responseString + throwable);
                    myToast.setText("获取收藏信息失败");
                    myToast.show();


                }

                @Override

                public void onSuccess(int statusCode, Header[] headers, String responseString) {

                    Log.e("获取收藏信息成功", "paperId " + paperId + responseString);
                    try {
                        JSONObject response = new JSONObject(responseString);

                        questionCollect = new JsonQuestionCollectTool(response.getJSONObject("data"));

                        // The collect requests later send this paper id rather than the default
                        // one.
                        paperId = questionCollect.getPaperId();
                        // The count comes from getQuestionNum rather than the list size. myAnswer
                        // gets that many zeros.
                        maxSize = questionCollect.getQuestionNum();
                        Log.e("maxSize", maxSize + "");
                        for (int i = 0; i < maxSize; ++i) {
                            myAnswer.add(0);
                        }
                        setQuestionView(0);

                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);//清除屏蔽flag

                        if (maxSize == 1) {
                            buttonNext.setVisibility(View.INVISIBLE);//隐藏下一个按钮
                            buttonBefore.setVisibility(View.INVISIBLE);//隐藏上一个按钮
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }




        //--------------展开/收起文字显示部分
        TextView analysis = (TextView) findViewById(R.id.analysis);

        TextView textViewAnalysisHint = (TextView) findViewById(R.id.textViewAnalysisHint);
        // Collapsing hides the analysis and shows the hint. Expanding does the reverse and swaps
        // the arrow icon.
        showAnalysis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 获取ImageView对象
                ImageView imageViewShowAnalasis = (ImageView) findViewById(R.id.imageViewShowAnalasis);
                // 判断解析框是否展开：按其可见性，选项、翻题和错题/收藏模式也会展开它
                if (analysis.getVisibility() != View.VISIBLE) {
                    // 展开解析框
                    showAnalysis.setText("收起");
                    analysis.setVisibility(View.VISIBLE);
                    textViewAnalysisHint.setVisibility(View.GONE);
                    // 显示向上箭头图标
                    imageViewShowAnalasis.setImageResource(R.drawable.icon_up_arrow);
                    analysisExpanded = true;
                } else {
                    // 折叠解析框
                    showAnalysis.setText("展开");
                    analysis.setVisibility(View.GONE);
                    textViewAnalysisHint.setVisibility(View.VISIBLE);
                    // 显示向下箭头图标
                    imageViewShowAnalasis.setImageResource(R.drawable.icon_down_arrow);
                    analysisExpanded = false;
                }
            }
        });

        // Repeats the expanded state for modes other than 1 after the toggle's views are found.
        if (myType != 1) {
            analysis.setVisibility(View.VISIBLE);
            textViewAnalysisHint.setVisibility(View.GONE);
        }

        //--------------点击分享按钮
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Shares the answer record of the shown question.
                shareQuestion(ExerciseFullActivity.this, answerId);
            }
        });
        //--------------点击下一个按钮
        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {//添加下一题按钮监听
                // Before moving, mode 1 collapses the analysis so the next answer stays hidden.
                // Other modes keep it open.
                if (myType == 1) {//如果是完整刷题隐藏答案
                    //--------------完整刷题点击下一个按钮，解析框收起


                    TextView textViewAnalysisHint = (TextView) findViewById(R.id.textViewAnalysisHint);
                    textViewAnalysisHint.setVisibility(View.VISIBLE);

                    TextView textViewAnalysis1 = (TextView) findViewById(R.id.analysis);
                    textViewAnalysis1.setVisibility(View.GONE);
                    showAnalysis.setText("展开");

                    ImageView imageViewShowAnalasis = (ImageView) findViewById(R.id.imageViewShowAnalasis);
                    imageViewShowAnalasis.setImageResource(R.drawable.icon_down_arrow);

                } else {
                    TextView textViewAnalysis1 = (TextView) findViewById(R.id.analysis);
                    textViewAnalysis1.setVisibility(View.VISIBLE);

                    TextView textViewAnalysisHint = (TextView) findViewById(R.id.textViewAnalysisHint);
                    textViewAnalysisHint.setVisibility(View.GONE);
                    showAnalysis.setText("收起");

                    ImageView imageViewShowAnalasis = (ImageView) findViewById(R.id.imageViewShowAnalasis);
                    imageViewShowAnalasis.setImageResource(R.drawable.icon_up_arrow);

                }
                // With maxSize 5, indexes 0 to 2 take the first branch. Index 3 takes the second:
                // it moves to index 4 and relabels Next. Index 4 takes the third and opens the
                // finish dialog.
                if (currentQuestionIndex + 2 < maxSize) {
                    if (myType == 1) {
                        // Reports the current 1-based position, the target position and the
                        // current choice. For example, from index 1 it sends 2, 3 and the choice,
                        // where 0 means unanswered.
                        submitQuestion(true, quizId, currentQuestionIndex + 1,
                                currentQuestionIndex + 2, getAnswer());
                    }

                    ++currentQuestionIndex;
                    setQuestionView(currentQuestionIndex);
                } else if (currentQuestionIndex + 2 == maxSize) {
                    buttonNext.setText("完成刷题");
                    // Modes 2 and 3 hide Next when they reach the last question.
                    if (myType == 2 || myType == 3) {
                        buttonNext.setVisibility(View.INVISIBLE);//隐藏下一个按钮
                    }
                    if (myType == 1) {
                        submitQuestion(true, quizId, currentQuestionIndex + 1,
                                currentQuestionIndex + 2, getAnswer());//提交答案
                    }
                    ++currentQuestionIndex;
                    setQuestionView(currentQuestionIndex);
                } else if (currentQuestionIndex + 1 == maxSize) {//最后一道题目
                    if (myType == 1) {
                        // The last question is reported with the same position as current and
                        // next, e.g. 5 and 5 of 5.
                        submitQuestion(true, quizId, currentQuestionIndex + 1,
                                currentQuestionIndex + 1, getAnswer());//提交最后一题的答案
                    }

                    VagueDialog dialogPage = new VagueDialog(ExerciseFullActivity.this, R.layout.dialog_paper_submit_confirm);//添加是否选择对话框


                    // The same dialog layout is reused outside the full quiz, with its text and
                    // button relabeled.
                    if (myType != 1) {//如果不是完整刷题页面，自定义文字描述
                        TextView textDescribe = (TextView) dialogPage.findViewById(R.id.text);
                        Button button = (Button) dialogPage.findViewById(R.id.button);
                        textDescribe.setText("点击返回题库主页");
                        button.setText("确定");
                    }

                    dialogPage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Position 0 posts the submission for quizId and then closes the
                            // screen whether the request succeeds or fails. Other positions do
                            // nothing here.
                            if (position == 0) {
                                QuestionBankRequest.postQuizSubmit(quizId, new TextHttpResponseHandler() {
                                    @Override
                                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                        Log.e("提交测试失败", responseString + throwable);
                                        finish();
                                    }

                                    @Override
                                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                                        Log.e("提交测试成功", responseString);
                                        finish();
                                    }
                                });
                            }
                        }
                    });

                    dialogPage.show();
                }
                // Any move off the first question makes Previous visible.
                if (currentQuestionIndex != 0) {
                    buttonBefore.setVisibility(View.VISIBLE);
                }
            }
        });
        //--------------点击上一个按钮
        buttonBefore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Mirrors Next: mode 1 collapses the analysis before moving, and other modes keep
                // it expanded.
                if (myType == 1) {//如果是完整刷题，隐藏答案
                    //--------------完整刷题点击上一个按钮，解析框收起


                    TextView textViewAnalysisHint = (TextView) findViewById(R.id.textViewAnalysisHint);
                    textViewAnalysisHint.setVisibility(View.VISIBLE);

                    TextView textViewAnalysis1 = (TextView) findViewById(R.id.analysis);
                    textViewAnalysis1.setVisibility(View.GONE);
                    showAnalysis.setText("展开");

                    ImageView imageViewShowAnalasis = (ImageView) findViewById(R.id.imageViewShowAnalasis);
                    imageViewShowAnalasis.setImageResource(R.drawable.icon_down_arrow);


                } else {
                    TextView textViewAnalysis1 = (TextView) findViewById(R.id.analysis);
                    textViewAnalysis1.setVisibility(View.VISIBLE);

                    TextView textViewAnalysisHint = (TextView) findViewById(R.id.textViewAnalysisHint);
                    textViewAnalysisHint.setVisibility(View.GONE);
                    showAnalysis.setText("收起");

                    ImageView imageViewShowAnalasis = (ImageView) findViewById(R.id.imageViewShowAnalasis);
                    imageViewShowAnalasis.setImageResource(R.drawable.icon_up_arrow);

                }

                // At index 0 the button only hides itself. From index 3 it reports positions 4 and
                // 3 and moves to index 2. From index 1 it moves to index 0 and hides Previous.
                if (currentQuestionIndex == 0) {//已经是第一道题目
                    buttonBefore.setVisibility(View.INVISIBLE);
                    return;
                } else if (currentQuestionIndex > 1) {
                    if (myType == 1) {
                        submitQuestion(true, quizId, currentQuestionIndex + 1,
                                currentQuestionIndex, getAnswer());//提交答案
                    }
                    --currentQuestionIndex;
                    setQuestionView(currentQuestionIndex);
                } else {
                    if (myType == 1) {
                        submitQuestion(true, quizId, currentQuestionIndex + 1,
                                currentQuestionIndex, getAnswer());//提交答案
                    }
                    --currentQuestionIndex;
                    setQuestionView(currentQuestionIndex);
                    buttonBefore.setVisibility(View.INVISIBLE);
                }
                // Moving back always leaves a question ahead, so Next is shown again with its
                // normal label, which undoes the last-question state.
                buttonNext.setVisibility(View.VISIBLE);//显示下一个按钮
                buttonNext.setText("下一题");//设置下一个按钮文字显示
            }
        });


        //设置小星星和收藏的点亮事情
        btnCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // liked mirrors the shown question's isCollect(). The icon, text and flag change
                // only after the server confirms, and only while the question tapped is still
                // shown; its model takes the new state in every mode. Nothing is sent before the
                // questions have come.
                if (myAnswer.isEmpty()) return;
                // The model is picked at tap time, so a later response still updates the question
                // that was tapped, even after the user has moved on.
                final JsonQuestionTool tapped = myType != 3 ? quiz.getAnswers().get(currentQuestionIndex).getQuestion()
                        : questionCollect.getQuestions().get(currentQuestionIndex);
                if (!liked) {
                    // Sends the paperId and questionId current at tap time. A failure is only
                    // logged, and the star keeps its state.
                    QuestionBankRequest.postQuestionCollect(paperId, questionId, new TextHttpResponseHandler() {
                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            Log.e("!liked_fail", throwable.toString());
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String responseString) {
                            Log.e("点击收藏", responseString);
                            // Written back into the question model, so revisiting that question
                            // shows the updated star.
                            tapped.setCollect(true);
                            if (tapped.getId() != questionId) return;
                            textViewCollect.setText("已收藏");

                            imageViewStar.setImageResource(R.drawable.icon_white_star);

                            liked = true;
                        }
                    });
                } else {
                    // Cancels the collection for the shown question. A failure is logged and
                    // changes nothing.
                    QuestionBankRequest.postQuestionCollectCancel(paperId, questionId, new TextHttpResponseHandler() {
                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            Log.e("aaaaaaaaaaaaaa", responseString + throwable + paperId + " " + questionId);
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String responseString) {
                            Log.e("点击已经收藏", responseString);
                            tapped.setCollect(false);
                            if (tapped.getId() != questionId) return;
                            textViewCollect.setText("收藏");

                            imageViewStar.setImageResource(R.drawable.icon_white_outline_star);

                            liked = false;
                        }
                    });
                }
            }
        });

        // The jump box is only wired in full-quiz mode. The other modes hide it.
        if (myType == 1) {
            //---------------------跳到某个题目的监听部分
            jumpNum.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Typing a jump number makes the discussion input non-focusable. Post and
                    // reply taps make it focusable in touch mode again.
                    input_message.setFocusableInTouchMode(false) ;
                    input_message.setFocusable(false) ;
                    Log.e("line597", "");
                    String changeMsg = s.toString();//输入内容转化为字符串
                    // Clearing the box does nothing.
                    if (changeMsg.length() == 0)return;
                    int positionJump = Integer.parseInt(changeMsg);//将字符串转化为数字
                    // Runs on every change, so typing "12" first jumps to question 1 and then to
                    // question 12. With 20 questions, "0" or "21" opens the range alert. Before
                    // loading, maxSize is 0, so any number opens it.
                    if (positionJump >= 1 && positionJump <= maxSize) {
                        buttonNext.setText("下一题");//跳到最后一道题目时下面改为完成刷题
                        if (positionJump == 1) {
                            buttonBefore.setVisibility(View.INVISIBLE);//隐藏上一个按钮
                            buttonNext.setVisibility(View.VISIBLE);//显示下一个按钮
                        } else if (positionJump == maxSize) {//最后一道题目的话显示为完成刷题
                            buttonBefore.setVisibility(View.VISIBLE);//显示上一个按钮
                            buttonNext.setVisibility(View.VISIBLE);//显示下一个按钮
                            buttonNext.setText("完成刷题");
                        } else {
                            buttonBefore.setVisibility(View.VISIBLE);//显示上一个按钮
                            buttonNext.setVisibility(View.VISIBLE);//显示下一个按钮
                        }
                        // Reports the position being left, the target position and the current
                        // choice, then moves.
                        submitQuestion(true, quizId, currentQuestionIndex + 1,
                                positionJump, getAnswer());//提交答案
                        currentQuestionIndex = positionJump - 1;
                        setQuestionView(currentQuestionIndex);
                        setRadioButton(myAnswer.get(currentQuestionIndex));

                    } else {
                        new AlertDialog.Builder(ExerciseFullActivity.this).setMessage("请输入正确的范围").create().show();
                    }
                }
            });
        }
    }

    /**
     * Expects 0 to 6. A value n from 1 to 6 checks option n after clearing the group, and 0 leaves
     * nothing checked.
     */
    private void setRadioButton(int answer) {
        if (answer != 0) {
            radioGroup.clearCheck();
            btnGroup[answer - 1].setChecked(true);
        } else {
            radioGroup.clearCheck();
        }
    }

    /**
     * Creates or resumes a quiz for the paper, with the practice flag passed through. It is called
     * with false here.
     */
    private void startQuiz(long paperId, boolean practice) {
        showProgressDialog(this, "加载中");
        QuestionBankRequest.getQuizAdd(paperId, practice, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e("进行测试出错误", responseString + throwable);
                // The spinner is dismissed on both outcomes. On failure the screen keeps no
                // questions and touches are not unblocked.
                progressDialog.dismiss();
                Toast.makeText(ExerciseFullActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                LongLogUtils.e("进行测试cg", responseString);
                progressDialog.dismiss();
                try {
                    JSONObject response = new JSONObject(responseString);
                    quiz = new JsonQuizTool(response.getJSONObject("data"));
                    quizId = quiz.getId();
                    int lastIndex = quiz.getIdx();
                    maxSize = quiz.getAnswers().size();
                    Log.e("maxSize", maxSize + "");
                    for (int i = 0; i < maxSize; ++i) {
                        // Seeds each slot with the result the server holds, so choices from a
                        // resumed quiz reappear when their question is shown.
                        myAnswer.add(quiz.getAnswers().get(i).getResult());
                    }
                    Log.e("lastIndex", lastIndex + "");
                    // Same placement rule as the wrong-sheet loader: idx is 1-based, 0 means
                    // start, and an idx at or past maxSize lands on the last index with Next
                    // relabeled.
                    if (lastIndex == 0) {//如果是0选当前题，没有选就显示当前默认题
                        currentQuestionIndex = 0;
                        setQuestionView(currentQuestionIndex);
                        buttonBefore.setVisibility(View.INVISIBLE);//隐藏上一个按钮
                    } else if (lastIndex > 0 && lastIndex < maxSize) {
                        currentQuestionIndex = lastIndex - 1;
                        setQuestionView(currentQuestionIndex);
                    } else {
                        currentQuestionIndex = lastIndex - 1;
                        setQuestionView(currentQuestionIndex);
                        buttonNext.setText("完成刷题");
                    }
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);//清除屏蔽flag


                    if (maxSize == 1) {
                        buttonNext.setVisibility(View.INVISIBLE);//隐藏下一个按钮
                        buttonBefore.setVisibility(View.INVISIBLE);//隐藏上一个按钮
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //用于设置试题内容
    private void setQuestionView(int currentQuestionIndex) {
        JsonQuestionTool question;//问题工具
        // Outside collection mode the question comes from the quiz's answer record, which also
        // sets answerId for sharing.
        if (myType != 3) {//如果不是收藏跳过来的
            JsonAnswerTool answer = quiz.getAnswers().get(currentQuestionIndex);//答案
            answerId = answer.getId();
            question = answer.getQuestion();//问题
            questionId = question.getId();
        } else {
            question = questionCollect.getQuestions().get(currentQuestionIndex);
            questionId = question.getId();
        }
        String out = question.getIntroduction();//题目介绍
        // The shown number is 1-based, e.g. index 2 shows "3." followed by the introduction.
        mainBodyText.setText((currentQuestionIndex + 1) + "." + out);//设置主体文字显示
        Log.e("eee", out + "");
        //设置选项的部分
        ArrayList<String> items = question.getItems();//选项部分
        int SIZE_OF_ITEMS = items.size();//选项的长度

        // A question with four items shows A to D and removes E and F from the layout. Items past
        // the sixth are never shown.
        for (int i = 0; i < 6; ++i) {
            if (i < SIZE_OF_ITEMS) {//如果在题目所给选项之内
                btnGroup[i].setText(optionLabels[i] + ". " + items.get(i));
                btnGroup[i].setVisibility(View.VISIBLE);//显示按钮
            } else {
                btnGroup[i].setVisibility(View.GONE);//隐藏按钮
            }
        }

        //设置图片显示
        final ArrayList<String> images = question.getImages();//得到图片列表
        final int SIZE_OF_IMAGES = images.size();//确定图片个数

        for (int i = 0; i < 6; ++i) {
            if (i < SIZE_OF_IMAGES) {
                btnGroupTable[i].setVisibility(View.VISIBLE);//设置显示按钮可见性
                final int index = i;
                btnGroupTable[i].setOnClickListener(new View.OnClickListener() {//设置监听每个按钮
                    @Override
                    public void onClick(View v) {
                        // Activates the tapped button, loads its image into the single
                        // questionImage and deactivates the others.
                        btnGroupTable[index].setActivated(true);
                        Log.e("images+activated", images.get(index) + " " + btnGroupTable[index].isActivated());
                        // The stored path is appended to a fixed host to form the full image
                        // address.
                        String imageUrl = "https://quiz-host.example" + images.get(index);
                        Log.e("imageUrl", imageUrl);
                        ImageLoader.getInstance().displayImage(imageUrl, questionImage, displayOptions, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                            }

                        });

                        for (int j = 0; j < SIZE_OF_IMAGES; ++j) {
                            if (j != index) {
                                btnGroupTable[j].setActivated(false);//不活动
                            }
                        }
                    }
                });
            } else {
                btnGroupTable[i].setVisibility(View.GONE);
            }
        }


        // When images exist, the first one is loaded and its button activated. Without images, the
        // image view is removed from the layout.
        if (SIZE_OF_IMAGES > 0) {
            questionImage.setVisibility(View.VISIBLE);//设置为可见
            //设置所有按钮不活动
            for (int i = 0; i < SIZE_OF_IMAGES; ++i) {
                btnGroupTable[i].setActivated(false);//不活动
            }
            btnGroupTable[0].setActivated(true);//第一个按钮活动
            // 默认显示第一张图片
            String imageUrl = "https://quiz-host.example" + images.get(0);

            Log.e("imageUrl", imageUrl);
            ImageLoader.getInstance().displayImage(imageUrl, questionImage, displayOptions, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }

            });
        } else {
            questionImage.setVisibility(View.GONE);
        }

        // Reset from the model on every redraw, so the star reflects any collect change written
        // back by the star's callbacks.
        liked = question.isCollect();
        if (liked) {
            textViewCollect.setText("已收藏");
            imageViewStar.setImageResource(R.drawable.icon_white_star);


        } else {
            textViewCollect.setText("收藏");
            imageViewStar.setImageResource(R.drawable.icon_white_outline_star);
        }
        Log.e("选项", "" + myAnswer.get(currentQuestionIndex));
        // Restores the choice saved for this index. That is why myAnswer must already have an
        // entry for every question.
        setRadioButton(myAnswer.get(currentQuestionIndex));//恢复到该位置保存的数字的按钮

        questionNum.setText("共" + maxSize + "道题");//设置测试题目个数
        questionNum1.setText("共" + maxSize + "道题");//设置测试题目个数

        //-------获取解析部分
        QuestionBankRequest.getQuizAnalysis(questionId, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e("解析出错", responseString + throwable);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.e("解析成功", responseString);
                try {
                    JSONObject data = new JSONObject(responseString).getJSONObject("data");
                    int answerNum = data.getInt("answer");
                    String analysis = data.getString("analysis");
                    String analysisText = "正确答案: " + optionLabels[answerNum - 1] + "\n解析: " + analysis;

                    textViewAnalyse.setText(analysisText);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Refreshes the discussion list for the question just shown.
        getPostQ(questionId);
    }

    private int getAnswer() {
        // The choice at the current index, 0 when unanswered. Every submitQuestion call sends it.
        return myAnswer.get(currentQuestionIndex);
    }

    /**
     * indexCurrent and nextIndex are 1-based positions. The outcome is only logged, so navigation
     * never waits on it or retries.
     */
    private void submitQuestion(boolean hasQuizId, long quizId, int indexCurrent,
                                int nextIndex, int result) {
        QuestionBankRequest.postQuizAnswer(hasQuizId, quizId, indexCurrent, nextIndex, result, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e("提交问题出错", responseString + throwable + "quizId" + quizId + "index" + indexCurrent + "next" + nextIndex + "result" + result);

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.e("提交问题成功", responseString + "quizId" + quizId + "index" + indexCurrent + "next" + nextIndex + "result" + result);

            }
        });
    }

    @Override
    public void finish() {
        // Every close reports RESULT_OK with an empty intent, whether from the home arrow or the
        // finish dialog.
        setResult(Activity.RESULT_OK, new Intent());
        super.finish();
    }

    private void getPostQ(long questionId) {//获取问题的讨论
        // A successful response goes to setPostList. A failure only shows the network toast.
        PostCommentRequest.getPostQuestion(questionId, 0, 99, 1, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e("获取发帖失败", responseString + throwable);
                myToast.setText("网络有点问题");
                myToast.show();

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.e("获取发帖成功", responseString);
                setPostList(responseString);
            }
        });
    }

    private void setPostList(String responseString) {
        Log.e("response", responseString);
        //先清空列表
        posts.clear();
        try {
            JSONObject response = new JSONObject(responseString);
            JSONArray data = response.getJSONObject("data").getJSONArray("list");
            for (int i = 0; i < data.length(); i++) {
                PostItem post = new PostItem(data.getJSONObject(i));
                posts.add(post);
            }

            // A fresh adapter over the shared list, so the new posts are drawn.
            adapter = new PostItemAdapter(posts);
            rv.setAdapter(adapter);

            adapter.setOnItemClickListener(new PostItemAdapter.OnItemClickListener() {
                @Override
                public void onButtonCommentClick(int position) {
                    root.setVisibility(View.VISIBLE);

                    input_message.setVisibility(TextView.VISIBLE);
                    confirm_btn.setVisibility(TextView.VISIBLE);

                    // 将焦点定位到EditText
                    input_message.requestFocus();
                    // 将EditText设置可编辑
                    input_message.setFocusableInTouchMode(true);
                    // 从系统服务中获得输入法管理器
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        // 切换输入法的显示状态
                        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    }

                    // Redraws the current question, which refetches the discussion and rebuilds
                    // this list.
                    setQuestionView(currentQuestionIndex);
                    setRadioButton(myAnswer.get(currentQuestionIndex));

                    // The adapter's list can hold both PostItem and CommentItem entries, as the
                    // type checks show. The tapped kind sets postType, and its id becomes postId.
                    Object postClick = adapter.getMlist().get(position);
                    if (postClick instanceof PostItem) {
                        PostItem post = (PostItem) postClick;

                        String name = post.getCreator().name;

                        // The reply hint names the author. Because it differs from "参与讨论",
                        // confirm_btn sends a reply.
                        input_message.setHint("回复@" + name);
                        postType = PostType.COMMENT_TO_POST;
                        ExerciseFullActivity.this.postId = post.getId();


                    } else if (postClick instanceof CommentItem) {
                        CommentItem comment = (CommentItem) postClick;
                        String name = comment.getCreator().name;
                        input_message.setHint("回复@" + name);
                        postType = PostType.COMMENT_TO_COMMENT;
                        ExerciseFullActivity.this.postId = comment.getId();
                    }

                    Log.e("点击回复", "");
                }

                @Override
                public void onButtonLikedClick(int position) {

                }
            });


            // Requests the replies of each post separately. Each response attaches its list to
            // that post and rebuilds the adapter, so with three posts the adapter can be rebuilt
            // up to four times.
            for (PostItem postItem : posts) {
                PostCommentRequest.getPostComment(postItem.getId(), 0, 99, new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        Log.e("获取回复帖子失败", responseString + throwable);

                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        Log.e("获取回复帖子成功", responseString);

                        try {

                            JSONObject response = new JSONObject(responseString);

                            JSONArray list = response.getJSONObject("data").getJSONArray("list");

                            ArrayList<CommentItem> commentItems = new ArrayList<>();
                            for (int i = 0; i < list.length(); i++) {
                                CommentItem commentItem = new CommentItem(list.getJSONObject(i));
                                commentItems.add(commentItem);
                            }
                            postItem.setComments(commentItems);


                            // 在UI线程中刷新列表
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    adapter = new PostItemAdapter(posts);
                                    rv.setAdapter(adapter);

                                    // Each rebuilt adapter needs its own listener. This one sets
                                    // up replies the same way as the first one.
                                    adapter.setOnItemClickListener(new PostItemAdapter.OnItemClickListener() {
                                        @Override
                                        public void onButtonCommentClick(int position) {
                                            root.setVisibility(View.VISIBLE);
                                            input_message.setVisibility(TextView.VISIBLE);
                                            confirm_btn.setVisibility(TextView.VISIBLE);

                                            // 将焦点定位到EditText
                                            input_message.requestFocus();
                                            // 将EditText设置可编辑
                                            input_message.setFocusableInTouchMode(true);
                                            // 从系统服务中获得输入法管理器
                                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                            if (imm != null) {
                                                // 切换输入法的显示状态
                                                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                                            }

                                            setQuestionView(currentQuestionIndex);
                                            setRadioButton(myAnswer.get(currentQuestionIndex));

                                            Object postClick = adapter.getMlist().get(position);
                                            if (postClick instanceof PostItem) {
                                                PostItem post = (PostItem) postClick;

                                                String name = post.getCreator().name;

                                                input_message.setHint("回复@" + name);
                                                postType = PostType.COMMENT_TO_POST;
                                                ExerciseFullActivity.this.postId = post.getId();


                                            } else if (postClick instanceof CommentItem) {
                                                CommentItem comment = (CommentItem) postClick;
                                                String name = comment.getCreator().name;
                                                input_message.setHint("回复@" + name);
                                                postType = PostType.COMMENT_TO_COMMENT;
                                                ExerciseFullActivity.this.postId = comment.getId();
                                            }

                                            Log.e("点击回复", "");
                                        }

                                        @Override
                                        public void onButtonLikedClick(int position) {

                                        }
                                    });
                                }
                            });
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            }


        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    /**
     * On success the current question is redrawn, so the new post appears. The keyboard is hidden
     * and the input cleared. On failure the text stays for another try.
     */
    private void uploadPost(String content, long questionId) {
        PostCommentRequest.postPostAdd(questionId, content, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e("网络开小差了", responseString + throwable);
                myToast.setText("网络开小差了");
                myToast.show();

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                myToast.setText("发送成功");
                myToast.show();

                setQuestionView(currentQuestionIndex);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // The decor view can be null before the window is set up. In that case only the
                // keyboard hiding is skipped.
                View view = getWindow().peekDecorView();
                if (view != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                input_message.setText("");
                Log.e("发帖成功", responseString);
            }
        });
    }

    /**
     * postId here is a post id chosen by a reply tap. The success path matches uploadPost.
     */
    private void uploadCommentToPost(String content, long postId) {
        PostCommentRequest.postPostCommentAdd(postId, content, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                myToast.setText("网络开小差了");
                myToast.show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                myToast.setText("发送成功");
                myToast.show();
                setQuestionView(currentQuestionIndex);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                View view = getWindow().peekDecorView();
                if (view != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                input_message.setText("");
                Log.e("回复成功", responseString);
            }
        });
    }

    /**
     * postId here is a comment id. The reply is sent to that comment, and success refreshes the
     * discussion like the other uploads.
     */
    private void uploadCommentToComment(String content, long postId) {
        PostCommentRequest.postPostCommentReply(postId, content, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                myToast.setText("网络开小差了");
                myToast.show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                myToast.setText("发送成功");
                myToast.show();

                setQuestionView(currentQuestionIndex);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                View view = getWindow().peekDecorView();
                if (view != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                input_message.setText("");
                Log.e("回复成功", responseString);
            }
        });
    }
}
