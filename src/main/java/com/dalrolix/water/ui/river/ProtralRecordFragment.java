/*
 * Shows the patrol records of one reach for a chosen month, taking the reach from the fragment's
 * "reach" argument. When the view is created it labels and loads the current month. Tapping the
 * time row opens a date dialog with its day column hidden, so only year and month are picked, and
 * picking a date relabels the row and reloads. Each load sends a GET with the reach id, the year
 * and the 1-based month, and on a "success" result refills the shared records list in place so the
 * adapter, which holds the same list, redraws. Tapping a row opens the detail screen with that
 * record's id and coordinates.
 */
package com.dalrolix.water.ui.river;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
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
import com.dalrolix.common.util.Dialogs;
import com.dalrolix.common.util.Toasts;
import com.dalrolix.water.R;
import com.dalrolix.water.WaterApp;
import com.dalrolix.water.adapter.LocusRecordAdapter;
import com.dalrolix.water.entity.LocusRecord;
import com.dalrolix.water.entity.Reach;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ProtralRecordFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    private View rootView;
    private TextView timeText;
    private LinearLayout chooseTimeLayout;
    private ListView recordList;
    private LocusRecordAdapter adapter;
    /**
     * The one list instance handed to the adapter. Loads clear and refill it rather than replace
     * it, so the adapter always shows current data and row positions in onItemClick index the same
     * items.
     */
    private List<LocusRecord> records;
    /**
     * Start date taken from the device calendar in initViews and assigned nowhere else, so the
     * dialog always opens on it. The month is 0-based as in Calendar, so 0 is January.
     */
    private int year;
    private int month;
    private int day;
    /**
     * Kept in a field so DatePickerTitleDialog can retitle itself while the user scrolls.
     */
    private DatePickerTitleDialog pickerDialog;
    private Reach reach;
    /**
     * Created on the first load and reused for every later load.
     */
    private Dialog progressDialog;
    private final HttpUtils httpUtils = WaterApp.getHttpUtils();
    //查询巡查记录地址
    private String patrolUrl = ServerHost.url("http://203.0.113.10:9200/water-service/patrol");

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The records list is allocated before initViews because both the first load and the
        // adapter use it there.
        rootView = inflater.inflate(R.layout.fragment_record, null);
        records = new ArrayList<>();
        // A "reach" argument is required, because its id goes into every query.
        reach = (Reach) getArguments().get("reach");
        initViews();
        return rootView;
    }

    /**
     * 初始化
     */
    private void initViews() {
        timeText = (TextView) rootView.findViewById(R.id.tv_chooseTime);
        chooseTimeLayout = (LinearLayout) rootView.findViewById(R.id.ll_chhooseTime);
        chooseTimeLayout.setOnClickListener(this);
        Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);
        // Calendar months run 0–11, so one is added for display: a MONTH of 2 shows as 3月.
        timeText.setText(year + "年" + (month + 1) + "月");
        loadRecords(year, month);
        recordList = (ListView) rootView.findViewById(R.id.list_record);
        adapter = new LocusRecordAdapter(getActivity(), records);
        recordList.setAdapter(adapter);
        recordList.setOnItemClickListener(this);
    }

    /**
     * 加载数据
     */
    private void loadRecords(int year, int month) {
        // Created lazily, only on the first call.
        if (progressDialog == null) {
            progressDialog = Dialogs.createProgressDialog(getActivity(), R.string.msg_load_data);
        }
        progressDialog.show();
        RequestParams requestParams = new RequestParams();
        // The query carries the reach id, the year and the 1-based month: month 2 from the picker
        // is sent as month=3.
        requestParams.addQueryStringParameter("reach", reach.getId());
        requestParams.addQueryStringParameter("year", year+"");
        requestParams.addQueryStringParameter("month", (month+1)+"");
        Log.w("=====params====", patrolUrl+"?reach=" + reach.getId()+"&year="+year+"&month="+(month+1));
        httpUtils.send(HttpRequest.HttpMethod.GET,
                        patrolUrl,
                        requestParams,
                        new RequestCallBack<String>() {
                            @Override
                            public void onFailure(HttpException e, String s) {
                                // Closes the dialog only if it is still showing, then reports a
                                // network error. The current rows are left as they were.
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                Toasts.show(getActivity(), R.string.msg_network_error);
                            }

                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                // Parses the response body into a result that holds a list of
                                // LocusRecord.
                                ResultMore<LocusRecord> resultMore = ResultMore.fromJson(responseInfo.result, new TypeReference<ResultMore<LocusRecord>>() {
                                });
                                // Only a "success" result replaces the rows. Any other result
                                // keeps the old rows but still closes the dialog below.
                                if (resultMore.getResult().equals("success")) {
                                    // Cleared and refilled in place because the adapter holds this
                                    // same list.
                                    records.clear();
                                    records.addAll(resultMore.getData());
                                    adapter.notifyDataSetChanged();
                                }
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                            }
                        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_chhooseTime: //修改时间
                // Opens on the stored year, month and day. The title shows only year and month
                // because the day column is hidden after show.
                pickerDialog = new DatePickerTitleDialog(getActivity(), dateListener, year, month, day);
                pickerDialog.setTitle(year + "年" + (month + 1) + "月");
                pickerDialog.show();
                //黑科技，隐藏天数
                DatePicker dp = findDatePicker((ViewGroup) pickerDialog.getWindow().getDecorView());
                if (dp != null) {
                    // Before Lollipop, the day column is taken to be the third child (index 2) of
                    // the picker's inner layout and is hidden.
                    if (getSdkVersion() < Build.VERSION_CODES.LOLLIPOP) {
                        ((ViewGroup) ((ViewGroup) dp.getChildAt(0)).getChildAt(0)).getChildAt(2).setVisibility(View.GONE);
                    } else {
                        // From Lollipop on, the inner layout's children are walked in order. Once
                        // the NumberPicker whose maximum is 11 (the 0–11 month range) is passed,
                        // every later child is hidden, which removes the day column when the
                        // columns run year, month, day.
                        ViewGroup dadParent = (ViewGroup) ((ViewGroup) dp.getChildAt(0)).getChildAt(0);
                        boolean flag = false;
                        for (int i = 0; i < dadParent.getChildCount(); i++) {
                            View view = dadParent.getChildAt(i);
                            if (flag) {
                                view.setVisibility(View.GONE);
                            } else if (view instanceof NumberPicker && ((NumberPicker) view).getMaxValue() == 11) {
                                flag = true;
                            }
                        }
                    }
                }
                break;
        }
    }


    /**
     * 日期选择器监听
     */
    DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // Relabels and reloads for the picked year and month. The picked day is not used.
            timeText.setText(year + "年" + (monthOfYear + 1) + "月");
            loadRecords(year, monthOfYear);
        }
    };

    /**
     * 通过递归查询DatePicker
     */
    private DatePicker findDatePicker(ViewGroup group) {
        // Depth-first search in child order. It returns the first DatePicker found, or null when
        // the group is null or holds none.
        if (group != null) {
            for (int i = 0, j = group.getChildCount(); i < j; i++) {
                View child = group.getChildAt(i);
                if (child instanceof DatePicker) {
                    return (DatePicker) child;
                } else if (child instanceof ViewGroup) {
                    DatePicker result = findDatePicker((ViewGroup) child);
                    if (result != null)
                        return result;
                }
            }
        }
        return null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Passes the tapped record's id as "protral" and its coordinates as "coords". The position
        // indexes records, which is the adapter's own list.
        Intent intent = new Intent(getActivity(), ProtralRecordDetailActivity.class);
        intent.putExtra("protral", records.get(position).getId());
        // 将巡查记录的路径点传到巡查记录详情
        intent.putExtra("coords",records.get(position).getLnglat());
        startActivity(intent);

    }


    /**
     * 查询SDK版本
     */
    public static int getSdkVersion() {
        // Parses Build.VERSION.SDK. A non-numeric value gives 0, which sends onClick down the
        // pre-Lollipop branch.
        int sdkVersion = 0;
        try {
            sdkVersion = Integer.valueOf(Build.VERSION.SDK);
        } catch (NumberFormatException e) {
            sdkVersion = 0;
        }
        return sdkVersion;
    }

    /**
     * Date dialog whose title follows the picker as it changes, showing only the year and the
     * 1-based month.
     */
    class DatePickerTitleDialog extends DatePickerDialog {
        public DatePickerTitleDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
            super(context, callBack, year, monthOfYear, dayOfMonth);
        }

        @Override
        public void onDateChanged(DatePicker view, int year, int month, int day) {
            super.onDateChanged(view, year, month, day);
            // Uses the outer pickerDialog field, which onClick sets before showing the dialog, so
            // the title tracks each scroll.
            pickerDialog.setTitle(year + "年" + (month + 1) + "月");
        }
    }
}
