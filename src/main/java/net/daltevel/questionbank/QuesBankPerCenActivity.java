/*
 * Shows the signed-in user's name, avatar and score summary, then plots two line charts from one
 * user-record request. onCreate binds the views and starts the request, and only the success
 * callback fills myScores and mySteps. After parsing, it builds the axis labels and points and
 * hands them to the two chart setters, which draw from the shared point and label lists. The first
 * chart plots scores in reply order against fixed labels 1 to 10; the second plots steps
 * newest-first against the last ten calendar dates. A failed request is only logged, so neither
 * chart is built.
 */
package net.daltevel.questionbank;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;

import lecho.lib.hellocharts.gesture.ContainerScrollType;
import lecho.lib.hellocharts.gesture.ZoomType;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.LineChartView;

import net.daltevel.GlobalApplication;
import net.daltevel.R;
import net.daltevel.networkapi.UserRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuesBankPerCenActivity extends AppCompatActivity {
    private TextView maxScoreText;
    private TextView topRankText;
    private TextView questionNumText;
    private TextView nameText;
    private CircleImageView circleImageView;
    /**
     * Fixed labels for the score chart's x positions 0 to 9; nothing in this class changes them.
     */
    private String[] xLabel = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10"};
    /**
     * Filled only in onSuccess, one entry per element of the reply's scores array, kept in reply
     * order.
     */
    private ArrayList<Integer> myScores = new ArrayList<Integer>();
    private LineChartView lineChartView;
    /**
     * Points and labels for the score chart, appended by getAxisPoints and getAxisXLabels and read
     * by setLineChartView.
     */
    private ArrayList<PointValue> mPointValues = new ArrayList<PointValue>();
    private ArrayList<AxisValue> mAxisXValues = new ArrayList<AxisValue>();

    /**
     * Placeholder values only: getAxisXLabels2 overwrites every entry with an MM-dd date before
     * the labels are used.
     */
    private String[] xLabel2 = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10"};
    /**
     * Steps in reverse reply order, padded with zeros to ten entries when the reply has fewer.
     */
    private ArrayList<Integer> mySteps = new ArrayList<Integer>();
    private LineChartView lineChartView2;
    private ArrayList<PointValue> mPointValues2 = new ArrayList<PointValue>();
    private ArrayList<AxisValue> mAxisXValues2 = new ArrayList<AxisValue>();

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

        setContentView(R.layout.activity_ques_bank_per_cen);

        // Throws at once if the theme provides no action bar, since the next line also uses it.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setElevation(0);

        maxScoreText = findViewById(R.id.textView63);
        topRankText = findViewById(R.id.textView64);
        questionNumText = findViewById(R.id.textView65);
        nameText = findViewById(R.id.textView57);
        // An empty name shows placeholder text in place of the nickname.
        String name = "" + GlobalApplication.getName();
        Log.e("昵称", name);
        if (name.equals("") || name.length() == 0)
            nameText.setText("暂无昵称");
        else
            nameText.setText(name);

        circleImageView = findViewById(R.id.imageView6);
        GlobalApplication.displayAvatar(circleImageView);
        lineChartView = (LineChartView) findViewById(R.id.lineChartView);
        lineChartView2 = (LineChartView) findViewById(R.id.lineChartView2);

        // Both handlers touch the views found above, so the request is started only after all of
        // them are bound.
        UserRequest.getUserRecord(new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e("网络错误", responseString + throwable);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.e("分数记录", responseString);
                // Cleared so that a second reply replaces the earlier scores instead of appending
                // to them.
                myScores.clear();
                try {
                    JSONObject record = new JSONObject(responseString).getJSONObject("data");
                    JSONArray scores = record.getJSONArray("scores");
                    int maxScore = record.getInt("maxScore");
                    int topRank = record.getInt("topRank");
                    int questionNum = record.getInt("questionNum");
                    // Zero or a negative value counts as no score and shows placeholder text
                    // instead of the number.
                    if (maxScore > 0)
                        maxScoreText.setText("" + maxScore);
                    else
                        maxScoreText.setText("暂无分数");

                    // Same rule for the rank; the placeholder is shown smaller through
                    // Html.fromHtml.
                    if (topRank > 0)
                        topRankText.setText("" + topRank);
                    else
                        topRankText.setText(Html.fromHtml("<small>暂无排名<small>"));

                    questionNumText.setText("" + questionNum);

                    int length = scores.length();
                    for (int i = 0; i < length; i++) {
                        int score = scores.getInt(i);
                        myScores.add(score);
                    }

                    // Walking from the last index down puts the final element of steps at x = 0,
                    // which getAxisXLabels2 labels with today's date. With 3 steps [a, b, c],
                    // index is 2, the list becomes c, b, a, and the padding loop runs for i = 9
                    // down to 3, adding 7 zeros for ten entries. With ten or more steps, no zero
                    // is added.
                    JSONArray steps = record.getJSONArray("steps");
                    int index = steps.length() - 1;
                    for (int i = index; i >= 0; i--) {
                        int step = steps.getInt(i);
                        mySteps.add(step);
                    }
                    // 不足10个的部分补0
                    for(int i = 9; i > index; i--)
                        mySteps.add(0);

                } catch (Exception e) {
                    // Any missing key or non-integer value lands here, and both lists are emptied.
                    // Text views already set above keep their values, and the charts below are
                    // still drawn, with no points.
                    e.printStackTrace();
                    myScores.clear();
                    mySteps.clear();
                }

                // sb only feeds the log line below; the scores are joined with no separator.
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < myScores.size(); i++) {
                    sb.append(myScores.get(i));
                }
                Log.e("buffer", sb.toString());
                // Labels and points are built only after parsing because they read myScores and
                // mySteps. These methods append and never clear, so each call adds another full
                // set.
                getAxisXLabels();
                getAxisPoints();
                setLineChartView(myScores);

                getAxisXLabels2();
                getAxisPoints2();
                setLineChartView2(mySteps);
            }
        });
    }

    /**
     * Appends ten axis values, labelling position i with xLabel[i], so the score chart shows 1 to
     * 10 under x = 0 to 9 whatever the number of scores.
     */
    private void getAxisXLabels() {
        for (int i = 0; i < xLabel.length; i++) {
            mAxisXValues.add(new AxisValue(i).setLabel(xLabel[i]));
        }
    }

    /**
     * One point per score, at x = index and y = score; for example, scores [60, 75] give (0, 60)
     * and (1, 75).
     */
    private void getAxisPoints() {
        for (int i = 0; i < myScores.size(); i++) {
            mPointValues.add(new PointValue(i, myScores.get(i)));
        }
    }

    //分数折线图
    private void setLineChartView(ArrayList<Integer> myScores) {
        // Draws from mPointValues and mAxisXValues, so getAxisPoints and getAxisXLabels must have
        // run first.
        Line line = new Line(mPointValues).setColor(Color.parseColor("#33CCCC"));  //折线的颜色
        ArrayList<Line> lines = new ArrayList<Line>();
        line.setShape(ValueShape.CIRCLE);//折线图上每个数据点的形状  这里是圆形 （有三种 ：ValueShape.SQUARE  ValueShape.CIRCLE  ValueShape.DIAMOND）
        line.setCubic(false);//曲线是否平滑
        line.setFilled(false);//是否填充曲线的面积
        line.setHasLabels(true);//曲线的数据坐标是否加上备注
        line.setHasLines(true);  //是否用线显示。如果为false 则没有曲线只有点显示
        line.setHasPoints(true);//是否显示圆点

        lines.add(line);
        LineChartData data = new LineChartData();
        data.setLines(lines);

        //坐标轴
        Axis axisX = new Axis();  //X轴
        axisX.setTextColor(Color.parseColor("#4a4a4a"));  //设置字体颜色
        axisX.setTextSize(10);//设置字体大小
        axisX.setValues(mAxisXValues);  //填充X轴的坐标名称
        data.setAxisXBottom(axisX); //x 轴在底部

        // Y轴是根据数据的大小自动设置Y轴上限
        Axis axisY = new Axis();  //Y轴
        axisY.setTextColor(Color.parseColor("#4a4a4a"));  //设置字体颜色
        axisY.setName("单位/分");  //表格名称
        axisY.setTextSize(10);//设置字体大小
        axisY.setHasLines(true);  //Y轴上的分割线
        data.setAxisYLeft(axisY);  //Y轴设置在左边

        //设置行为属性，支持缩放、滑动以及平移
        lineChartView.setInteractive(true);
        lineChartView.setZoomType(ZoomType.HORIZONTAL);
        // Zoom goes up to twice the size and only horizontally, and scrolling inside a scrolling
        // parent is horizontal too.
        lineChartView.setMaxZoom((float) 2);//最大放大比例
        lineChartView.setContainerScrollEnabled(true, ContainerScrollType.HORIZONTAL);
        lineChartView.setLineChartData(data);
        lineChartView.setVisibility(View.VISIBLE);

        //当前视图只显示x轴0到7的范围
        Viewport v = new Viewport(lineChartView.getMaximumViewport());
        v.left = 0;
        v.right = 7;
        lineChartView.setCurrentViewport(v);
    }


    /**
     * Label i is the date i days before today, so x = 0 is today and x = 9 is nine days ago. The
     * dates are taken when this method runs.
     */
    private void getAxisXLabels2() {
        for (int i = 0; i < xLabel2.length; i++) {
            xLabel2[i] = getDate(0 - i);
            mAxisXValues2.add(new AxisValue(i).setLabel(xLabel2[i]));
        }
    }

    //返回相对今天偏移dayOffset天的日期，格式为MM-dd
    public static String getDate(int dayOffset) {
        // Zero-padded month and day with no year, for example 03-05.
        SimpleDateFormat simpleDateformat = new SimpleDateFormat("MM-dd");

        Date date = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // The lenient Calendar rolls an out-of-range day into the previous month. On 03-02, an
        // offset of -3 sets the day to -1, which becomes 02-27 in a non-leap year.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + dayOffset);

        Date date1 = null;
        try {
            date1 = simpleDateformat.parse(simpleDateformat.format(calendar.getTime()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Formatted from the calendar itself: the text parsed back without a year falls in 1970,
        // which has no 29 February.
        String result = simpleDateformat.format(calendar.getTime());

        //返回结果
        return result;
    }


    /**
     * Same as getAxisPoints but over mySteps; because of the padding, a reply with ten or fewer
     * steps always gives ten points.
     */
    private void getAxisPoints2() {
        for (int i = 0; i < mySteps.size(); i++) {
            mPointValues2.add(new PointValue(i, mySteps.get(i)));
        }
    }

    //按日期的折线图
    private void setLineChartView2(ArrayList<Integer> mySteps) {
        // Draws from mPointValues2 and mAxisXValues2, so getAxisPoints2 and getAxisXLabels2 must
        // have run first.
        Line line2 = new Line(mPointValues2).setColor(Color.parseColor("#33CCCC"));  //折线的颜色
        ArrayList<Line> lines2 = new ArrayList<Line>();
        line2.setShape(ValueShape.CIRCLE);//折线图上每个数据点的形状  这里是圆形 （有三种 ：ValueShape.SQUARE  ValueShape.CIRCLE  ValueShape.DIAMOND）
        line2.setCubic(false);//曲线是否平滑
        line2.setFilled(false);//是否填充曲线的面积
        line2.setHasLabels(true);//曲线的数据坐标是否加上备注
        line2.setHasLines(true);  //是否用线显示。如果为false 则没有曲线只有点显示
        line2.setHasPoints(true);//是否显示圆点

        lines2.add(line2);
        LineChartData data2 = new LineChartData();
        data2.setLines(lines2);

        //坐标轴
        Axis axisX2 = new Axis();  //X轴
        axisX2.setTextColor(Color.parseColor("#4a4a4a"));  //设置字体颜色
        axisX2.setTextSize(10);//设置字体大小
        axisX2.setValues(mAxisXValues2);  //填充X轴的坐标名称
        data2.setAxisXBottom(axisX2); //x 轴在底部

        // Y轴是根据数据的大小自动设置Y轴上限
        Axis axisY2 = new Axis();  //Y轴
        axisY2.setTextColor(Color.parseColor("#4a4a4a"));  //设置字体颜色
        axisY2.setTextSize(10);//设置字体大小
        axisY2.setHasLines(true);  //Y轴上的分割线
        data2.setAxisYLeft(axisY2);  //Y轴设置在左边

        //设置行为属性，支持缩放、滑动以及平移
        lineChartView2.setInteractive(true);
        lineChartView2.setZoomType(ZoomType.HORIZONTAL);
        lineChartView2.setMaxZoom((float) 2);//最大放大比例
        lineChartView2.setContainerScrollEnabled(true, ContainerScrollType.HORIZONTAL);
        lineChartView2.setLineChartData(data2);
        lineChartView2.setVisibility(View.VISIBLE);

        //当前视图只显示x轴0到7的范围
        Viewport v2 = new Viewport(lineChartView2.getMaximumViewport());
        v2.left = 0;
        v2.right = 7;
        lineChartView2.setCurrentViewport(v2);

    }
}
