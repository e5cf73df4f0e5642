/*
 * Runs a timed mock exam. It fetches a quiz for the default paper and shows one question at a
 * time, with up to six radio options and up to six image tabs. Each choice is kept in myAnswers,
 * where 0 means unanswered, and is posted to the server as the user moves to another question.
 * When the user submits or time runs out, the whole quiz is posted and the graded reply is shown
 * as a score and a right/wrong grid. Nothing works until getQuestion succeeds: it fills quiz,
 * maxSize and myAnswers, builds the grid, then calls setQuestionView(0), which starts the
 * countdown.
 */
package net.daltevel.questionbank;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import cz.msebera.android.httpclient.Header;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import net.daltevel.GlobalApplication;
import net.daltevel.R;
import net.daltevel.jsontools.ques.JsonAnswerTool;
import net.daltevel.jsontools.ques.JsonQuestionTool;
import net.daltevel.jsontools.ques.JsonQuizTool;
import net.daltevel.login.TimeCount;
import net.daltevel.networkapi.QuestionBankRequest;
import net.daltevel.vaguedialog.VagueDialog;

import org.json.JSONObject;

public class ExerciseSimulationActivity extends AppCompatActivity {

    /**
     * Letter labels for the up to six option buttons; optionLabels[i] labels btnGroup[i].
     */
    private char[] optionLabels = new char[]{'A', 'B', 'C', 'D', 'E', 'F'};

    /**
     * 0-based index of the question on screen, used in both quiz.getAnswers() and myAnswers.
     * setQuestionView sets it, and the option and grid listeners move it.
     */
    private int currentQuestionIndex;

    private RecyclerView recyclerView;
    ExerciseSimulationAdapter adapter;
    private GridLayoutManager manager;
    /**
     * One colour per question for the navigation grid. initBlock, reLoad and showCorrect each
     * rebuild the whole list and hand it to a new adapter.
     */
    private ArrayList<BlockColor> blockColors = new ArrayList<>();
    /**
     * One entry per question. Each holds the 1-based option number that getAnswer returns, or 0
     * while unanswered. getQuestion fills it with zeros, and submitPaper looks for a 0 to tell
     * whether the paper is incomplete.
     */
    private ArrayList<Integer> myAnswers = new ArrayList();
    private TextView textViewTime;

    /**
     * Tab buttons for the current question's images; tab i loads image i into imageViewTable.
     */
    private Button[] btnGroupTable = new Button[6];
    private RadioButton[] btnGroup = new RadioButton[6];
    RadioGroup radioGroup;
    private ImageView imageViewTable;
    /**
     * Collect state of the question on screen. setQuestionView reloads it from
     * question.isCollect(), and the collect callbacks update it.
     */
    private boolean liked;
    private Button buttonShare;
    private TextView textViewHaveFinished;
    private TextView buttonCollect;
    private ImageView imageViewStar;
    private TextView textViewCollect;
    private TextView textViewMainBody;

    /**
     * Number of questions in the loaded quiz, taken from quiz.getAnswers().size(); it bounds the
     * option listener's advance.
     */
    private int maxSize;
    /**
     * Static, so it is shared by all instances and outlives this screen; each successful
     * getQuestion replaces it.
     */
    public static JsonQuizTool quiz;
    /**
     * Starts as the application's default paper and is then overwritten from the quiz in
     * setQuestionView, as are questionId and quizId, which the collect and submit requests read at
     * call time.
     */
    long paperId;
    long questionId;
    long quizId;

    /**
     * The up arrow closes the screen through the overridden finish, which still reports RESULT_OK.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    DisplayImageOptions displayOptions;

    /**
     * Binds the views, wires every listener, then starts loading the quiz. The listeners return
     * early while myAnswers is empty, so taps before the quiz arrives do nothing.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exercise_simulation);
        // Shows a placeholder while an image loads and a fallback image on failure, and caches in
        // memory and on disk. resetViewBeforeLoading clears the previous picture, so a question's
        // table is not shown under the next one while it loads.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.sample_footer_loading) // resource
                // or
                // drawable
                .showImageOnFail(R.drawable.img_check_wrong) // resource or drawable
                .cacheInMemory(true).cacheOnDisk(true).resetViewBeforeLoading(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888).build();

        // Throws if the theme provides no action bar.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        textViewCollect = (TextView) findViewById(R.id.textViewCollect);
        imageViewStar = (ImageView) findViewById(R.id.imageViewStar);

        paperId = GlobalApplication.getDefaultPaperId();

        textViewTime = (TextView) findViewById(R.id.textViewTime);

        textViewMainBody = (TextView) findViewById(R.id.textViewMainBody);

        btnGroupTable[0] = (Button) findViewById(R.id.buttonTableA);
        btnGroupTable[1] = (Button) findViewById(R.id.buttonTableB);
        btnGroupTable[2] = (Button) findViewById(R.id.buttonTableC);
        btnGroupTable[3] = (Button) findViewById(R.id.buttonTableD);
        btnGroupTable[4] = (Button) findViewById(R.id.buttonTableE);
        btnGroupTable[5] = (Button) findViewById(R.id.buttonTableF);


        imageViewTable = (ImageView) findViewById(R.id.imageViewTable);

        btnGroup[0] = (RadioButton) findViewById(R.id.radioButtonA);
        btnGroup[1] = (RadioButton) findViewById(R.id.radioButtonB);
        btnGroup[2] = (RadioButton) findViewById(R.id.radioButtonC);
        btnGroup[3] = (RadioButton) findViewById(R.id.radioButtonD);
        btnGroup[4] = (RadioButton) findViewById(R.id.radioButtonE);
        btnGroup[5] = (RadioButton) findViewById(R.id.radioButtonF);
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup3);

        for (int i = 0; i < 6; i++) {
            btnGroup[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The answer is stored before reLoad so the grid colours include it, and
                    // before submitQuestion reads it back. This needs getQuestion to have filled
                    // myAnswers with one entry per question; until then a tap does nothing.
                    if (myAnswers.isEmpty()) return;
                    myAnswers.set(currentQuestionIndex, getAnswer());
                    reLoad();
                    // submitQuestion takes 1-based question numbers. Example: with maxSize 5 at
                    // index 2, tapping C stores 3, posts index 3 with next 4, and moves to index
                    // 3. At index 4, the last question, it posts index 5 with next 5 and opens the
                    // submit dialog instead of advancing.
                    if (currentQuestionIndex < maxSize - 1) {
                        submitQuestion(true, quizId, currentQuestionIndex + 1, currentQuestionIndex + 2, myAnswers.get(currentQuestionIndex));
                        currentQuestionIndex++;
                        setQuestionView(currentQuestionIndex);
                    } else {
                        submitQuestion(true, quizId, currentQuestionIndex + 1, currentQuestionIndex + 1, myAnswers.get(currentQuestionIndex));
                        submitPaper();
                    }
                }
            });
        }

        // Lets the user submit at any time; submitPaper picks the dialog according to whether any
        // answer is still 0.
        Button button31 = (Button) findViewById(R.id.button31);
        button31.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitPaper();
            }

        });

        textViewHaveFinished = (TextView) findViewById(R.id.textViewHaveFinished);
        buttonShare = (Button) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares the question on screen as practice does, once the questions have come.
                if (myAnswers.isEmpty()) return;
                ExerciseFullActivity.shareQuestion(ExerciseSimulationActivity.this, quiz.getAnswers().get(currentQuestionIndex).getId());
            }

        });

        buttonCollect = (TextView) findViewById(R.id.buttonCollect);
        buttonCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // liked mirrors the state shown and changes only after the server call succeeds. A
                // failure leaves it and the icon unchanged. The result goes to the question tapped,
                // and is shown only while that question is still on screen.
                if (myAnswers.isEmpty()) return;
                final int tapped = currentQuestionIndex;
                if (!liked) {
                    // paperId and questionId are read when the request is sent, so they belong to
                    // the question on screen at the tap.
                    QuestionBankRequest.postQuestionCollect(paperId, questionId, new TextHttpResponseHandler() {
                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            Log.e("!liked_fail", throwable.toString());
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String responseString) {
                            Log.e("点击收藏", responseString);
                            quiz.getAnswers().get(tapped).getQuestion().setCollect(true);
                            if (tapped != currentQuestionIndex) return;
                            textViewCollect.setText(" 已收藏");
                            imageViewStar.setImageResource(R.drawable.icon_white_star);
                            liked = true;
                        }
                    });
                } else {
//                    取消收藏
                    QuestionBankRequest.postQuestionCollectCancel(paperId, questionId, new TextHttpResponseHandler() {
                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            Log.e("aaaaaaaaaaaaaa", responseString + throwable + paperId + " " + questionId);

                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String responseString) {
                            Log.e("点击已经收藏", responseString);
                            quiz.getAnswers().get(tapped).getQuestion().setCollect(false);
                            if (tapped != currentQuestionIndex) return;
                            textViewCollect.setText("收藏");
                            imageViewStar.setImageResource(R.drawable.icon_white_outline_star);
                            buttonCollect.refreshDrawableState();
                            liked = false;
                        }
                    });
                }
            }
        });

        getQuestion(paperId);
    }


    // Returns the 1-based index of the checked option, or 0 if none is checked
    private int getAnswer() {
        int answer = 0;
        // Only the first checked option counts. Adding 1 keeps 0 free for unanswered, so A gives 1
        // and F gives 6.
        for (int i = 0; i < 6; i++) {
            if (btnGroup[i].isChecked()) {
                answer = i + 1;
                break;
            }
        }
        return answer;
    }

    /**
     * Builds the grid with size grey cells in 10 columns; for example 25 questions give rows of
     * 10, 10 and 5. It also attaches the first click handler, which reLoad later replaces.
     */
    private void initBlock(int size) {
        blockColors.clear();
        for (int i = 0; i < size; i++) {
            blockColors.add(i, BlockColor.NOT_SELECTED);
        }
        recyclerView = (RecyclerView) findViewById(R.id.recycler_exe);
        manager = new GridLayoutManager(this, 10);
        recyclerView.setLayoutManager(manager);
        adapter = new ExerciseSimulationAdapter(blockColors);
        adapter.setOnItemClickListener(new ExerciseSimulationAdapter.OnItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                // Sends the stored answer of the question being left, with the tapped cell's
                // 1-based number as next, then shows that question and recolours the grid from
                // myAnswers.
                submitQuestion(true, quizId, currentQuestionIndex + 1, position + 1, myAnswers.get(currentQuestionIndex));
                setQuestionView(position);
                reLoad();
                currentQuestionIndex = position;
            }
        });
        recyclerView.setAdapter(adapter);
    }


    /**
     * Asks the server to start a quiz for the paper. A failure is only logged, leaving the screen
     * empty and the guarded listeners inert.
     */
    private void getQuestion(long paperId) {

        QuestionBankRequest.getQuizAdd(paperId, true, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                Log.e("获取测试问题失败", responseString + throwable);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {

                Log.e("获取问题成功", responseString);

                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    // Any JSON error from here on falls to the outer catch, which only logs it.
                    quiz = new JsonQuizTool(jsonObject.getJSONObject("data"));
                    currentQuestionIndex = 0;


                    maxSize = quiz.getAnswers().size();

                    Log.e("maxSize", "" + maxSize);


                    String startTime = quiz.getStartTime();
                    String endTime = quiz.getEndTime();

                    // Minute precision: start 09:00 and end 10:30 give 5,400,000 ms. If either
                    // string fails to parse, lastTime becomes 0.
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
                    Date d1 = null;
                    try {
                        d1 = format.parse(startTime);
                        Date d2 = format.parse(endTime);

                        long diff = d2.getTime() - d1.getTime();
                        if (d1 == null || d2 == null) {
                            diff = 0;
                        }
                        lastTime = diff;
                    } catch (ParseException e) {
                        e.printStackTrace();

                        lastTime = 0;
                    }


                    // myAnswers must hold one zero per question before setQuestionView(0), which
                    // reads myAnswers.get(0) to restore the choice.
                    initBlock(maxSize);
                    myAnswers.clear();
                    for (int i = 0; i < maxSize; i++) {
                        myAnswers.add(i, 0);
                    }

                    setQuestionView(0);

                    // Integer division truncates to whole minutes: 5,400,000 ms gives 90.
                    long minutes = lastTime / (1000 * 60);
                    String introduce = "实战模拟模式下，必须一次性完成所有题目，才能得到成绩和分数，并计入排行榜。\n" +
                            "本次模拟考试按照标准的招聘笔试设置，总题量" + maxSize + "道，时间" + minutes + "分钟。祝你顺利！";
                    showTestIntroduction(introduce);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Duration of the quiz in milliseconds; the shown code reads it only for the introduction's
     * minute count. The countdown gets its length from setQuestionView.
     */
    long lastTime;
    /**
     * Makes setTime a one-time call, so moving between questions, which calls setTime each time,
     * does not restart the countdown.
     */
    boolean haveSetTime = false;
    // Cancelled once the exam is graded or the screen is gone, so time-out no longer submits.
    private TimeCount timeCount;

    /**
     * Starts a countdown of time ms that ticks every 1000 ms and writes to textViewTime. When it
     * finishes, a time-out dialog appears, and closing that dialog submits the quiz.
     */
    private void setTime(long time) {
        if (haveSetTime) {
            return;
        }
        haveSetTime = true;

        timeCount = new TimeCount(time, 1000, textViewTime);
        Log.e("开始计时", "    " + time);
        timeCount.setTimerListener(new TimeCount.TimerListener() {
            @Override
            public void onTimerFinish() {


                final VagueDialog dialog = new VagueDialog(ExerciseSimulationActivity.this, R.layout.dialog_test_time_out);
                dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    }
                });
                dialog.setOnDismiss(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        // Submission happens in the dismiss listener, so it runs however the
                        // dialog is closed and the user gets no choice. Success shows the score;
                        // failure logs and closes the screen.
                        QuestionBankRequest.postQuizSubmit(quizId, new TextHttpResponseHandler() {
                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                Log.e("提交测试失败4", responseString + throwable + "quizId " + quizId);
                                finish();
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                                Log.e("提交测试成功4", responseString);

                                dialog.dismiss();


                                showCorrect(responseString);
                            }
                        });
                    }
                });

                dialog.show();


            }
        });
        timeCount.start();
    }

    /**
     * Fills the screen for the given index. It refreshes the ids from quiz, passes the quiz
     * duration to setTime, then renders the stem, image tabs and options, restores the stored
     * answer and shows the collect state. Needs quiz loaded and a myAnswers slot at that index.
     */
    private void setQuestionView(int currentQuestionIndex) {
        JsonAnswerTool currentAnswer;
        JsonQuestionTool question;
        String stem;
        this.currentQuestionIndex = currentQuestionIndex;


        currentAnswer = quiz.getAnswers().get(currentQuestionIndex);
        question = currentAnswer.getQuestion();
        paperId = quiz.getPaperId();
        quizId = quiz.getId();
        questionId = question.getId();


        String startTime = quiz.getStartTime();
        String endTime = quiz.getEndTime();

        // Same duration rule as in getQuestion; if parsing fails, diff stays 0.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        Date d1 = null;
        Date d2 = null;
        long diff = 0;

        try {
            d1 = format.parse(startTime);
            d2 = format.parse(endTime);

            diff = d2.getTime() - d1.getTime();
            if (d1 == null || d2 == null) {
                diff = 0;
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }

        setTime(diff);

        stem = question.getIntroduction();

        textViewMainBody.setText((currentQuestionIndex + 1) + ". " + stem);

        ArrayList<String> images = question.getImages();
        final int length = images.size();

        // Gives the first min(length, 6) tabs a listener and hides the rest, so images past the
        // sixth cannot be reached. finalI and length are captured per tab.
        for (int i = 0; i < 6; i++) {

            final int finalI = i;
            if (i < length) {
                btnGroupTable[i].setVisibility(View.VISIBLE);
                btnGroupTable[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deactivates the visible tabs, then marks only the tapped one active
                        // before loading its image.
                        for (int j = 0; j < length; j++) {
                            btnGroupTable[j].setActivated(false);
                        }
                        btnGroupTable[finalI].setActivated(true);
                        // Each entry in images is a path appended to a fixed host.
                        String imageUrl = "https://quizhost.example" + images.get(finalI);
                        Log.e("imageUrl", imageUrl);
                        ImageLoader.getInstance().displayImage(imageUrl, imageViewTable, displayOptions, new ImageLoadingListener() {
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
                    }
                });

            } else {
                btnGroupTable[i].setVisibility(View.GONE);
            }
        }

        // Opens on the first image with its tab active. A question with no images hides the
        // viewer.
        if (length > 0) {
            imageViewTable.setVisibility(View.VISIBLE);
            for (int j = 0; j < length; j++) {
                btnGroupTable[j].setActivated(false);
            }
            btnGroupTable[0].setActivated(true);

            String imageUrl = "https://quizhost.example" + images.get(0);
            Log.e("imageUrl", imageUrl);
            ImageLoader.getInstance().displayImage(imageUrl, imageViewTable, displayOptions, new ImageLoadingListener() {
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
            imageViewTable.setVisibility(View.GONE);
        }


        ArrayList<String> items = question.getItems();
        int size = items.size();
        Log.e("size", "" + size + question.getItems());
        Log.e("testAnswer", "" + question.getAnswer());

        // Example: four items show A to D, and E and F are hidden. Items past the sixth are not
        // shown.
        for (int i = 0; i < 6; i++) {
            if (i < size) {
                btnGroup[i].setText(optionLabels[i] + ". " + items.get(i));
                btnGroup[i].setVisibility(View.VISIBLE);
            } else {
                btnGroup[i].setVisibility(View.GONE);
            }
        }


        int ans = myAnswers.get(currentQuestionIndex);
        // clearCheck runs first so the previous question's choice does not carry over. A stored 3
        // then checks btnGroup[2], option C.
        radioGroup.clearCheck();
        if (ans != 0) {
            btnGroup[ans - 1].setChecked(true);
            btnGroup[ans - 1].refreshDrawableState();
        }

        // Comes from the question object, which the collect callbacks update, so revisiting a
        // question shows its latest state.
        liked = question.isCollect();
        Log.e("收藏了吗", "" + liked);
        if (liked) {
            textViewCollect.setText("已收藏");
            imageViewStar.setImageResource(R.drawable.icon_white_star);
            buttonCollect.refreshDrawableState();
        } else {
            textViewCollect.setText("收藏");
            imageViewStar.setImageResource(R.drawable.icon_white_outline_star);
            buttonCollect.refreshDrawableState();

        }
    }

    /**
     * Recolours the grid from myAnswers: 0 gives NOT_SELECTED and any other value gives
     * RIGHT_ANSWER, which here means answered, not graded. A new adapter and click handler replace
     * the old ones.
     */
    private void reLoad() {
        blockColors.clear();
        int size = myAnswers.size();
        for (int i = 0; i < size; i++) {
            if (myAnswers.get(i) == 0) {
                blockColors.add(BlockColor.NOT_SELECTED);
            } else {
                blockColors.add(BlockColor.RIGHT_ANSWER);
            }
        }
        adapter = new ExerciseSimulationAdapter(blockColors);

        adapter.setOnItemClickListener(new ExerciseSimulationAdapter.OnItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                submitQuestion(true, quizId, currentQuestionIndex + 1, position + 1, myAnswers.get(currentQuestionIndex));
                setQuestionView(position);
                // setQuestionView has already moved currentQuestionIndex to position, so this pair
                // writes the target's restored answer back to its own slot.
                int ans = getAnswer();
                myAnswers.set(currentQuestionIndex, ans);
                reLoad();
                currentQuestionIndex = position;
            }
        });
        recyclerView.setAdapter(adapter);
    }

    private void submitPaper() {
        // Example: answers [1, 0, 2] give indexOf(0) = 1, so the not-finished confirmation is
        // shown.
        if (myAnswers.indexOf(0) != -1) {
            final VagueDialog dialog = new VagueDialog(ExerciseSimulationActivity.this, R.layout.dialog_paper_submit_confirm_not_finished);
            dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Only item 0 of the dialog submits; other items do nothing here. A successful
                    // reply shows the score and a failure closes the screen.
                    if (position == 0) {
                        QuestionBankRequest.postQuizSubmit(quizId, new TextHttpResponseHandler() {
                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                Log.e("提交测试失败2", responseString + throwable + "quizId " + quizId);
                                finish();
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                                Log.e("提交测试成功2", responseString);
                                showCorrect(responseString);
                            }
                        });
                    }

                }
            });

            dialog.show();

        } else {
            final VagueDialog dialog = new VagueDialog(ExerciseSimulationActivity.this, R.layout.dialog_paper_submit_confirm);
            dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (position == 0) {
                        QuestionBankRequest.postQuizSubmit(quizId, new TextHttpResponseHandler() {
                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                Log.e("提交测试失败5", responseString + throwable + "quizId " + quizId);
                                finish();
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                                Log.e("提交测试成功5", responseString);

                                showCorrect(responseString);
                            }
                        });
                    }

                }
            });

            dialog.show();

        }
    }

    /**
     * Posts one answer: index is the 1-based question answered, next the 1-based question being
     * opened, and result the option number, or 0 for none. The outcome is only logged; nothing is
     * retried and myAnswers is not touched.
     */
    private void submitQuestion(boolean hasQuizId, long quizId, int index, int next, int result) {
        QuestionBankRequest.postQuizAnswer(hasQuizId, quizId, index, next, result, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e("提交问题出错", responseString + throwable + "quizId" + quizId + "index" + index + "next" + next + "result" + result);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.e("提交问题成功", responseString + "quizId" + quizId + "index" + index + "next" + next + "result" + result);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so the time-out dialog and its submission cannot fire after the
        // screen is gone.
        if (timeCount != null) timeCount.cancel();
        super.onDestroy();
    }

    @Override
    public void finish() {
        // Every way out, including failed submissions, reports RESULT_OK with an empty intent.
        setResult(RESULT_OK, new Intent());
        super.finish();
    }

    /**
     * Shows the rules and question count in a dialog whose listeners do nothing.
     * setQuestionView(0) has already run, so the countdown is running while this dialog is open.
     */
    private void showTestIntroduction(String text) {
        VagueDialog vagueDialog = new VagueDialog(ExerciseSimulationActivity.this, R.layout.dialog_test_illustration);
        TextView textView = (TextView) vagueDialog.findViewById(R.id.text);
        textView.setText(text);
        vagueDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
        vagueDialog.setOnDismiss(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
        vagueDialog.show();
    }

    /**
     * Reads the graded quiz from the submit reply and switches the screen to results. If parsing
     * fails, the score stays "0" and the grid ends up empty.
     */
    private void showCorrect(String responseString) {
        JsonQuizTool jsonQuizTool = null;
        String score = "0";
        try {
            JSONObject jsonObject = new JSONObject(responseString);
            JSONObject data = jsonObject.getJSONObject("data");
            jsonQuizTool = new JsonQuizTool(data);
            int len = jsonQuizTool.getAnswers().size();
            for (int i = 0; i < len; i++) {
                Log.e("answers", "" + jsonQuizTool.getAnswers().get(i).isCorrect());
            }

            score = "" + jsonQuizTool.getScore();

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cancelling here means the time-out cannot submit a second time after grading.
        if (timeCount != null) timeCount.cancel();
        radioGroup.setVisibility(View.GONE);
        textViewTime.setVisibility(View.GONE);
        Button button31 = (Button) findViewById(R.id.button31);
        button31.setVisibility(View.GONE);

        TextView textView54 = (TextView) findViewById(R.id.textView54);
        textView54.setVisibility(View.GONE);


        buttonCollect.setVisibility(View.GONE);
        imageViewStar.setVisibility(View.GONE);
        textViewCollect.setVisibility(View.GONE);
        buttonShare.setVisibility(View.GONE);
        textViewHaveFinished.setVisibility(View.GONE);

        ImageView imageView45 = (ImageView) findViewById(R.id.imageView45);

        imageView45.setVisibility(View.GONE);

        TextView textView6 = (TextView) findViewById(R.id.textView6);
        textView6.setVisibility(View.VISIBLE);


        TextView textView17 = (TextView) findViewById(R.id.textView17);
        textView17.setVisibility(View.VISIBLE);

        // Html.fromHtml shows the score enlarged and coloured inside the sentence.
        textView17.setText(Html.fromHtml("本次实战模拟，你的成绩是<font color='#330066'><big><big><big><big> " + score + " </big></big></big></big></font>分。"));

        blockColors.clear();

        int size = myAnswers.size();
        if (jsonQuizTool != null) {
            // The loop runs over myAnswers.size(), so the graded reply must list at least that
            // many answers. Each cell shows RIGHT_ANSWER or WRONG_ANSWER from isCorrect.
            for (int i = 0; i < size; i++) {
                if (jsonQuizTool.getAnswers().get(i).isCorrect()) {
                    blockColors.add(BlockColor.RIGHT_ANSWER);
                } else {
                    blockColors.add(BlockColor.WRONG_ANSWER);
                }
            }
        }

        // No click listener is set on this adapter, unlike in initBlock and reLoad.
        adapter = new ExerciseSimulationAdapter(blockColors);
        recyclerView.setAdapter(adapter);
    }


}
