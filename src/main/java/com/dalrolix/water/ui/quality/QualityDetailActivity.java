/*
 * Displays one monitored section's water quality: its name and grade image, the latest dissolved
 * oxygen, COD, NH3 and TP readings coloured by band, and a line chart of one indicator over time.
 * Creation wires the views and calls loadData. Its GET callback refills the shared per-indicator
 * lists through parseData, rebuilds a zero-valued line with generateChartData, then animates that
 * line to the selected indicator through showValues. The indicator radio buttons only retarget the
 * existing line, while the period buttons and the 7/30 toggle change queryType or dayCount and
 * fetch again. The lists, latest readings, chartData and pointCount are state written by the
 * callback and read by the listeners.
 */
package com.dalrolix.water.ui.quality;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.TypeReference;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dalrolix.water.config.ServerHost;
import com.dalrolix.common.ResultMore;
import com.dalrolix.common.util.Dates;
import com.dalrolix.common.util.Dialogs;
import com.dalrolix.common.util.Toasts;
import com.dalrolix.water.R;
import com.dalrolix.water.WaterApp;
import com.dalrolix.water.callback.AppManager;
import com.dalrolix.water.config.AppData;
import com.dalrolix.water.entity.Section;
import com.dalrolix.water.entity.WaterQuality;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.gesture.ContainerScrollType;
import lecho.lib.hellocharts.gesture.ZoomType;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.util.ChartUtils;
import lecho.lib.hellocharts.view.LineChartView;

/**
 * Registers itself with AppManager on creation and leaves through AppManager on back, so
 * AppManager handles closing this screen.
 */
public class QualityDetailActivity extends Activity implements View.OnClickListener {
    private LinearLayout goBackLayout;
    private Dialog progressDialog;
    private TextView riverNameView, doView, codView, nh3View, tpView;
    private ImageView levelImage;
    /**
     * Records from the last successful response, in server order. An empty list means nothing has
     * loaded yet, which loadData uses to decide whether to show the progress dialog.
     */
    private List<WaterQuality> waterQualities;
    /**
     * Series filled in step with waterQualities, so index i of each list and of dateLabels belongs
     * to record i.
     */
    private List<Double> doValues, phValues, codValues, nh3Values, tpValues;
    private List<String> dateLabels;
    /**
     * Readings of the last record in the response, or 0 when the response is empty; they drive the
     * four text views and their colours.
     */
    private float latestDo, latestCod, latestNh3, latestTp;
    private Button dayButton;
    /**
     * Endpoint for the section series, passed through ServerHost.url; the response body is parsed
     * as a ResultMore of WaterQuality.
     */
    private String dataUrl = ServerHost.url("http://203.0.113.10:9200/water-service/section/data");
    /*** 1-小时，2-天，3-月 */
    private int queryType = 1;
    /*** 7-天，30-天 */
    private int dayCount = 7;

    /**
     * Sized from dayCount, which is already 7 here because field initializers run in declaration
     * order; the 7/30 toggle reallocates it whenever dayCount changes.
     */
    float[][] gridValues = new float[1][dayCount];
    private LineChartView chartView;
    private LineChartData chartData;
    /**
     * Style switches read by generateChartData when it builds the line and axes; nothing in this
     * class changes them.
     */
    private boolean showAxes = true, showAxisNames = true, showLines = true, showPoints = true;
    private ValueShape pointShape = ValueShape.CIRCLE;

    private boolean filled = true, hasLabels = false, cubic = false, labelsOnlySelected = false, colorPoints = true;
    private RadioGroup qualityGroup, typeGroup;
    private Section section;
    private final HttpUtils http = WaterApp.getHttpUtils();
    /*** 1-溶解氧，2-CODPP，3-氨氮，4-总磷，5-PH */
    private int indicator = 1;
    /**
     * Number of points generateChartData put on the line, at most dayCount.
     */
    private int pointCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_quality_detail);
        // Section passed by the caller as a Serializable extra; initViews reads its name, water
        // level and id from it.
        section = (Section) getIntent().getSerializableExtra("section");
        AppManager.getInstance().pushActivity(this);
        initViews();
    }

    private void initViews() {
        goBackLayout = (LinearLayout) findViewById(R.id.iv_goback);
        goBackLayout.setOnClickListener(this);
        dayButton = (Button) findViewById(R.id.bt_day);
        dayLayout = (LinearLayout) findViewById(R.id.rl_day);
        dayLayout.setOnClickListener(this);
        typeGroup = (RadioGroup) findViewById(R.id.rg_type);
        qualityGroup = (RadioGroup) findViewById(R.id.rg_quality);
        // One listener serves both groups; the checked id tells indicator buttons apart from
        // period buttons.
        qualityGroup.setOnCheckedChangeListener(checkedListener);
        typeGroup.setOnCheckedChangeListener(checkedListener);
        riverNameView = (TextView) findViewById(R.id.tv_rivernamenews);
        levelImage = (ImageView) findViewById(R.id.iv_level);
        if (null != section) {
            riverNameView.setText(section.getName());
            // The level is compared with the six AppData.numberLabels in order; a level that
            // matches none leaves the image without a background.
            if (section.getWaterLevel().equals(AppData.numberLabels[0])) {
                levelImage.setBackgroundResource(R.drawable.quality_one);
            } else if (section.getWaterLevel().equals(AppData.numberLabels[1])) {
                levelImage.setBackgroundResource(R.drawable.quality_two);
            } else if (section.getWaterLevel().equals(AppData.numberLabels[2])) {
                levelImage.setBackgroundResource(R.drawable.quality_third);
            } else if (section.getWaterLevel().equals(AppData.numberLabels[3])) {
                levelImage.setBackgroundResource(R.drawable.quality_for);
            } else if (section.getWaterLevel().equals(AppData.numberLabels[4])) {
                levelImage.setBackgroundResource(R.drawable.quality_fif);
            } else if (section.getWaterLevel().equals(AppData.numberLabels[5])) {
                levelImage.setBackgroundResource(R.drawable.quality_six);
            }
        }
        codView = (TextView) findViewById(R.id.tv_cod);
        doView = (TextView) findViewById(R.id.tv_do);
        nh3View = (TextView) findViewById(R.id.tv_nh3);
        tpView = (TextView) findViewById(R.id.tv_tp);
        chartView = (LineChartView) findViewById(R.id.linechart);

        resetGridValues();

        // Automatic viewport fitting is off, so the chart keeps the fixed bounds from
        // resetViewport whatever values arrive.
        chartView.setViewportCalculationEnabled(false);
        resetViewport();

        // The lists are allocated before loadData because loadData checks waterQualities.size()
        // and its callback clears and refills all of them.
        waterQualities = new ArrayList<WaterQuality>(16);
        doValues = new ArrayList<Double>(16);
        phValues = new ArrayList<Double>(16);
        tpValues = new ArrayList<Double>(16);
        codValues = new ArrayList<Double>(16);
        nh3Values = new ArrayList<Double>(16);
        dateLabels = new ArrayList<String>(16);
        quality = new WaterQuality();
        loadData(section.getId());
    }

    RadioGroup.OnCheckedChangeListener checkedListener;

    {
        // Assigned in an instance initializer, which runs before onCreate, so the listener already
        // exists when initViews registers it.
        checkedListener = new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    // Indicator buttons reuse the loaded series and only retarget the chart, with
                    // no network request.
                    case R.id.rbtn_do:
                        indicator = 1;
                        showValues(doValues);
                        break;
                    case R.id.rbtn_cod:
                        indicator = 2;
                        showValues(codValues);
                        break;
                    case R.id.rbtn_nh3:
                        indicator = 3;
                        showValues(nh3Values);
                        break;
                    case R.id.rbtn_tp:
                        indicator = 4;
                        showValues(tpValues);
                        break;
                    case R.id.rbtn_ph:
                        indicator = 5;
                        showValues(phValues);
                        break;
                    // Period buttons change queryType, which sets the type query parameter and the
                    // label format in parseData, then fetch again.
                    case R.id.rbtn_days:
                        queryType = 2;
                        loadData(section.getId());
                        break;
                    case R.id.rbtn_hours:
                        queryType = 1;
                        loadData(section.getId());
                        break;
                    case R.id.rbtn_months:
                        queryType = 3;
                        loadData(section.getId());
                        break;
                }
            }
        };
    }

    private WaterQuality quality;

    /**
     * Requests the series with id, type = queryType and size = dayCount. The dialog appears only
     * while nothing has loaded, so later reloads keep the old chart on screen until new data
     * arrives.
     */
    private void loadData(String sectionId) {
        if (waterQualities.size() <= 0) {
            if (null == progressDialog)
                progressDialog = Dialogs.createProgressDialog(QualityDetailActivity.this, R.string.msg_load_data);
            progressDialog.show();
        }
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("id", section.getId());
        params.addQueryStringParameter("type", String.valueOf(queryType));
        params.addQueryStringParameter("size", String.valueOf(dayCount));
        http.send(HttpRequest.HttpMethod.GET, dataUrl, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                // On failure the dialog is dismissed and a network error is shown, leaving the
                // previous lists and chart untouched.
                progressDialog.dismiss();
                Toasts.show(QualityDetailActivity.this, R.string.msg_network_error);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Only a result field of "success" replaces the data; any other result keeps the
                // previous lists and shows a server error toast.
                ResultMore<WaterQuality> result = ResultMore.fromJson(responseInfo.result, new TypeReference<ResultMore<WaterQuality>>() {
                });
                if ("success".equals(result.getResult())) {
                    // Everything is cleared before refilling because parseData only appends;
                    // without this the new series would follow the old one.
                    nh3Values.clear();
                    tpValues.clear();
                    codValues.clear();
                    phValues.clear();
                    doValues.clear();
                    dateLabels.clear();
                    waterQualities.clear();
                    waterQualities.addAll(result.getData());
                    parseData();
                    // This must run before showValues below, since showValues moves the points of
                    // the line built here.
                    generateChartData();
                    // latest values are cut to two decimal places
                    String cod = "";
                    if (String.valueOf(latestCod) != null && !"".equals(String.valueOf(latestCod))) {
                        // COD uses length >= 4 while the others use > 4, so a four-character value
                        // such as "12.5" also goes through the cut; min caps the end at the
                        // length, so it comes out unchanged.
                        if (String.valueOf(latestCod).length() >= 4) {
                            cod = (String) String.valueOf(latestCod).subSequence(0, Math.min(String.valueOf(latestCod).length(), String.valueOf(latestCod).lastIndexOf(".") + 3));
                        } else {
                            cod = String.valueOf(latestCod);
                        }
                    }
                    String _do = "";
                    if (String.valueOf(latestDo) != null && !"".equals(String.valueOf(latestDo))) {
                        if (String.valueOf(latestDo).length() > 4) {
                            _do = (String) String.valueOf(latestDo).subSequence(0, Math.min(String.valueOf(latestDo).length(), String.valueOf(latestDo).lastIndexOf(".") + 3));
                        } else {
                            _do = String.valueOf(latestDo);
                        }
                    }
                    String nh3 = "";
                    if (String.valueOf(latestNh3) != null && !"".equals(String.valueOf(latestNh3))) {
                        if (String.valueOf(latestNh3).length() > 4) {
                            nh3 = (String) String.valueOf(latestNh3).subSequence(0, Math.min(String.valueOf(latestNh3).length(), String.valueOf(latestNh3).lastIndexOf(".") + 3));
                        } else {
                            nh3 = String.valueOf(latestNh3);
                        }
                    }
                    String tp = "";
                    if (String.valueOf(latestTp) != null && !"".equals(String.valueOf(latestTp))) {
                        if (String.valueOf(latestTp).length() > 4) {
                            tp = (String) String.valueOf(latestTp).subSequence(0, Math.min(String.valueOf(latestTp).length(), String.valueOf(latestTp).lastIndexOf(".") + 3));
                        } else {
                            tp = String.valueOf(latestTp);
                        }
                    }
                    codView.setText(cod);
                    doView.setText(_do);
                    nh3View.setText(nh3);
                    tpView.setText(tp);
                    // Colours are chosen from the float readings, not from the truncated text.
                    updateValueColors();
                    // The chart animates to whichever indicator was selected before the reload, so
                    // changing the period keeps the current indicator.
                    switch (indicator) {
                        case 1:
                            showValues(doValues);
                            break;
                        case 2:
                            showValues(codValues);
                            break;
                        case 3:
                            showValues(nh3Values);
                            break;
                        case 4:
                            showValues(tpValues);
                            break;
                        case 5:
                            showValues(phValues);
                            break;
                    }
                } else {
                    Toasts.show(QualityDetailActivity.this, "服务器异常");
                }
                // Dismissed on both the success and the server-error branch.
                progressDialog.dismiss();
            }
        });
    }


    /**
     * Maps each latest value onto six bands, water_quality_one to water_quality_six. Dissolved
     * oxygen is better when higher (at least 7.5 is band one, under 2.0 is band six). COD, TP and
     * NH3 are better when lower, with upper bounds inclusive, so an NH3 of exactly 0.5 is band two.
     */
    private void updateValueColors() {
        // After an empty response parseData leaves every reading at 0, which puts DO in band six
        // but COD, TP and NH3 in band one.
        if (latestDo >= 7.5) {
            doView.setTextColor(getResources().getColor(R.color.water_quality_one));
        } else if (latestDo >= 6.0 && latestDo < 7.5) {
            doView.setTextColor(getResources().getColor(R.color.water_quality_two));
        } else if (latestDo >= 5.0 && latestDo < 6.0) {
            doView.setTextColor(getResources().getColor(R.color.water_quality_third));
        } else if (latestDo >= 3.0 && latestDo < 5.0) {
            doView.setTextColor(getResources().getColor(R.color.water_quality_four));
        } else if (latestDo >= 2.0 && latestDo < 3.0) {
            doView.setTextColor(getResources().getColor(R.color.water_quality_fif));
        } else {
            doView.setTextColor(getResources().getColor(R.color.water_quality_six));
        }
        // COD example: 4.0 is band two, 4.01 is band three, and anything above 15 falls to band
        // six.
        if (latestCod <= 2) {
            codView.setTextColor(getResources().getColor(R.color.water_quality_one));
        } else if (latestCod > 2 && latestCod <= 4) {
            codView.setTextColor(getResources().getColor(R.color.water_quality_two));
        } else if (latestCod > 4 && latestCod <= 6) {
            codView.setTextColor(getResources().getColor(R.color.water_quality_third));
        } else if (latestCod > 6 && latestCod <= 10) {
            codView.setTextColor(getResources().getColor(R.color.water_quality_four));
        } else if (latestCod > 10 && latestCod <= 15) {
            codView.setTextColor(getResources().getColor(R.color.water_quality_fif));
        } else {
            codView.setTextColor(getResources().getColor(R.color.water_quality_six));
        }
        // TP example: 0.25 is above 0.2 and at most 0.3, so it gets band four.
        if (latestTp <= 0.02) {
            tpView.setTextColor(getResources().getColor(R.color.water_quality_one));
        } else if (latestTp > 0.02 && latestTp <= 0.1) {
            tpView.setTextColor(getResources().getColor(R.color.water_quality_two));
        } else if (latestTp > 0.1 && latestTp <= 0.2) {
            tpView.setTextColor(getResources().getColor(R.color.water_quality_third));
        } else if (latestTp > 0.2 && latestTp <= 0.3) {
            tpView.setTextColor(getResources().getColor(R.color.water_quality_four));
        } else if (latestTp > 0.3 && latestTp <= 0.4) {
            tpView.setTextColor(getResources().getColor(R.color.water_quality_fif));
        } else {
            tpView.setTextColor(getResources().getColor(R.color.water_quality_six));
        }
        if (latestNh3 <= 0.15) {
            nh3View.setTextColor(getResources().getColor(R.color.water_quality_one));
        } else if (latestNh3 > 0.15 && latestNh3 <= 0.5) {
            nh3View.setTextColor(getResources().getColor(R.color.water_quality_two));
        } else if (latestNh3 > 0.5 && latestNh3 <= 1.0) {
            nh3View.setTextColor(getResources().getColor(R.color.water_quality_third));
        } else if (latestNh3 > 1.0 && latestNh3 <= 1.5) {
            nh3View.setTextColor(getResources().getColor(R.color.water_quality_four));
        } else if (latestNh3 > 1.5 && latestNh3 <= 2.0) {
            nh3View.setTextColor(getResources().getColor(R.color.water_quality_fif));
        } else {
            nh3View.setTextColor(getResources().getColor(R.color.water_quality_six));
        }
    }

    /**
     * Appends one value per record to each series and label list, and takes the last record as the
     * latest reading. Callers must clear the lists first.
     */
    private void parseData() {
        latestNh3 = 0;
        latestDo = 0;
        latestCod = 0;
        latestTp = 0;
        if (waterQualities != null && waterQualities.size() > 0) {
            // getAn feeds NH3 and getPp feeds COD, matching the series used by rbtn_nh3 and
            // rbtn_cod.
            latestNh3 = (float) waterQualities.get(waterQualities.size() - 1).getAn();
            latestDo = (float) waterQualities.get(waterQualities.size() - 1).getDo();
            latestCod = (float) waterQualities.get(waterQualities.size() - 1).getPp();
            latestTp = (float) waterQualities.get(waterQualities.size() - 1).getTp();
        }
        for (int i = 0; i < waterQualities.size(); i++) {
            nh3Values.add(waterQualities.get(i).getAn());
            tpValues.add(waterQualities.get(i).getTp());
            codValues.add(waterQualities.get(i).getPp());
            doValues.add(waterQualities.get(i).getDo());
            phValues.add(waterQualities.get(i).getPh());
            // Label format follows queryType: 1 uses Dates.TIME, 3 uses Dates.MONTH, and 2 or any
            // other value uses Dates.DATE.
            if (queryType == 1) {
                dateLabels.add(Dates.formatDate(waterQualities.get(i).getDate(), Dates.TIME));
            } else if (queryType == 3) {
                dateLabels.add(Dates.formatDate(waterQualities.get(i).getDate(), Dates.MONTH));
            } else {
                dateLabels.add(Dates.formatDate(waterQualities.get(i).getDate(), Dates.DATE));
            }
        }
    }

    private LinearLayout dayLayout;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_goback:
                // Back goes through AppManager, the same manager onCreate registered with.
                AppManager.getInstance().removeActivity(this);
                break;
            case R.id.rl_day:
                // Copies the button's current params so the new margin keeps its width and height.
                ViewGroup.MarginLayoutParams v = new ViewGroup.MarginLayoutParams(dayButton.getLayoutParams());
                // Toggles between 7 and 30 points. dayCount changes first because resetViewport,
                // the new gridValues and the size query parameter all read it.
                if (dayCount == 7) {
                    dayCount = 30;
                    resetViewport();
                    gridValues = new float[1][dayCount];
                    loadData(section.getId());
                    // Margin example: if the button view is 120 px wide and its params width is a
                    // fixed 60 px, the left margin becomes 60, sliding it to the right end; back
                    // at 7 the margin returns to 0.
                    v.setMargins(dayButton.getWidth() - v.width, 0, 0, 0);
                } else if (dayCount == 30) {
                    dayCount = 7;
                    resetViewport();
                    gridValues = new float[1][dayCount];
                    loadData(section.getId());
                    v.setMargins(0, 0, 0, 0);
                }
                RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(v);
                dayButton.setLayoutParams(p);
                break;
        }

    }

    /**
     * X runs from 0 to dayCount - 1, one unit per point, so 30 points give 0 to 29. Y shows 0 to
     * 20 at first and allows up to 50 in the maximum viewport; neither range is fitted to the
     * data.
     */
    private void resetViewport() {
        final Viewport v = new Viewport(chartView.getMaximumViewport());
        final Viewport maxViewport = new Viewport(chartView.getMaximumViewport());
        v.bottom = 0;
        v.top = 20;
        v.left = 0;
        v.right = dayCount - 1;
        maxViewport.bottom = 0;
        maxViewport.top = 50;
        maxViewport.left = 0;
        maxViewport.right = dayCount - 1;
        chartView.setMaximumViewport(maxViewport);
        chartView.setCurrentViewport(v);
    }

    /**
     * Zeroes the single row of gridValues across dayCount columns.
     */
    private void resetGridValues() {
        for (int i = 0; i < 1; ++i) {
            for (int j = 0; j < dayCount; ++j) {
                gridValues[i][j] = 0;
            }
        }
    }

    /**
     * Builds one line of pointCount points, all at y 0, plus the x-axis labels; showValues later
     * moves the points to real values, producing the 300 ms rise.
     */
    private void generateChartData() {
        chartView.cancelDataAnimation();
        List<AxisValue> axisValues = new ArrayList<AxisValue>();
        List<Line> lines = new ArrayList<Line>();
        List<PointValue> values = new ArrayList<PointValue>();
        // pointCount example: with dayCount 7, 5 records give 5 points, while 0 or 12 records give
        // 7, so an empty response still draws a flat line of dayCount points.
        if (dateLabels.size() < dayCount && dateLabels.size() > 0) {
            pointCount = dateLabels.size();
        } else {
            pointCount = dayCount;
        }

        // In 30-point mode labels are thinned. The first date goes at x 0, every sixth index (0,
        // 6, 12, 18, 24) is labelled when more than 10 dates exist, and the last plotted date is
        // labelled when more than 6 exist.
        if (dayCount == 30 && dateLabels.size() > 0) {
            axisValues.add(new AxisValue(0, dateLabels.get(0).toCharArray()));
        }
        for (int j = 0; j < pointCount; ++j) {
            // In 7-point mode every point gets its date, and get(j) stays in range because
            // pointCount never exceeds the date count when dates exist; with no dates the axis has
            // no labels.
            if (dayCount == 7 && dateLabels.size() > 0) {
                axisValues.add(new AxisValue(j).setLabel(dateLabels.get(j).toCharArray()));
            } else {
                if (j % 6 == 0 && dateLabels.size() > 10) {
                    axisValues.add(new AxisValue(j).setLabel(dateLabels.get(j).toCharArray()));
                }
            }
            values.add(new PointValue(j, 0));
        }
        if (dayCount == 30 && dateLabels.size() > 6) {
            axisValues.add(new AxisValue(pointCount - 1, dateLabels.get(pointCount - 1).toCharArray()));
        }
        Line line = new Line(values);
        line.setColor(ChartUtils.COLORS[0]);
        line.setShape(pointShape);
        line.setCubic(cubic);
        line.setFilled(filled);
        line.setPointRadius(3);
        line.setHasLabels(hasLabels);
        line.setHasLabelsOnlyForSelected(labelsOnlySelected);
        line.setHasLines(showLines);
        line.setHasPoints(showPoints);
        if (colorPoints) {
            line.setPointColor(getResources().getColor(R.color.red));
        }
        lines.add(line);
        chartData = new LineChartData(lines);
        if (showAxes) {
            Axis axisX = new Axis();
            Axis axisY = new Axis().setHasLines(true);
            if (showAxisNames) {
                axisX.setName("日期");
                axisY.setName("指数");
            }
            axisX.setValues(axisValues);
            chartData.setAxisXBottom(axisX);
            chartData.setAxisYLeft(axisY);
        } else {
            chartData.setAxisXBottom(null);
            chartData.setAxisYLeft(null);
        }
        // set data
        chartData.setBaseValue(Float.NEGATIVE_INFINITY);
        chartView.setInteractive(true);
        chartView.setZoomType(ZoomType.HORIZONTAL_AND_VERTICAL);
        chartView.setContainerScrollEnabled(true, ContainerScrollType.HORIZONTAL);
        chartView.setLineChartData(chartData);
        chartView.startDataAnimation(300);
    }

    // animates the existing chart points to the given values
    private void showValues(List<Double> v) {
        chartView.cancelDataAnimation();
        Line line = null;
        if (chartData != null) {
            line = chartData.getLines().get(0);
        }
        int i = 0;
        if (v.size() > 0) {
            // Point i is retargeted to v[i] with its x unchanged. A non-empty v always has at
            // least pointCount entries, since each record adds one value and one date; an empty v
            // leaves the points where they are.
            for (PointValue value : line.getValues()) {
                // The Double goes through toString and parseFloat to become the float the chart
                // stores.
                value.setTarget(value.getX(), Float.parseFloat(v.get(i).toString()));
                ++i;
            }
        }
        chartView.startDataAnimation(300);
    }

}
