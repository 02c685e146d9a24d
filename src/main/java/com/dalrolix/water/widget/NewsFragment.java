/*
 * Shows a pull-to-refresh list of Event records that it loads page by page from the server by
 * POST, and opens a detail screen when a row is tapped. Every load goes through
 * getExposureFromServer, which reads the shared fields reportTime, forward and the AppConfig city
 * code. A reportTime of "0" with forward 0 reloads from scratch. The first row's time with forward
 * 1 asks for newer rows, which are placed on top. The last row's time with forward 0 asks for
 * older rows, which are appended. The request callbacks write loading and hasData, and these two
 * flags gate scroll paging.
 */
package com.dalrolix.water.widget;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.TypeReference;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dalrolix.water.config.ServerHost;
import com.dalrolix.common.ResultMore;
import com.dalrolix.common.util.AppConfig;
import com.dalrolix.common.util.Dates;
import com.dalrolix.common.util.Dialogs;
import com.dalrolix.common.util.Toasts;
import com.dalrolix.water.R;
import com.dalrolix.water.WaterApp;
import com.dalrolix.water.adapter.ExposureAdapter;
import com.dalrolix.water.callback.OnCityChooseListener;
import com.dalrolix.water.entity.Event;
import com.dalrolix.water.ui.event.ExposureDetailActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 曝光台
 */
public class NewsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener, OnCityChooseListener {

    private static final String URL = ServerHost.url("http://203.0.113.10:9200/water-service/event/exposure");

    /**
     * Cached root view; onCreateView inflates and wires the list only when this is still null.
     */
    private View view;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ListView lvNews;
    private List<Event> eventList;
    private ExposureAdapter adapter;
    /**
     * True only when the last forward 0 page held exactly 10 items; scroll paging needs it.
     */
    private boolean hasData;
    /**
     * Set before each send and cleared in both callbacks, so scrolling starts no page request
     * while one is in flight.
     */
    private boolean loading;
    private String id;
    private Dialog dialog;

    // 获取数据工具
    private final HttpUtils httpUtils = WaterApp.getHttpUtils();

    /**
     * Direction of the next load: 0 appends older rows after the anchor, 1 inserts newer rows at
     * index 0.
     */
    private int forward;

    /**
     * Anchor time as yyyy-MM-dd HH:mm:ss, or the sentinel "0", which means no anchor and sends
     * timestamp 0.
     */
    private String reportTime = "0";

    private boolean isfirst = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_news, null);
            lvNews = (ListView) view.findViewById(R.id.lv_news);
            lvNews.setOnItemClickListener(this);
            lvNews.setOnScrollListener(this);
            swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_news);
            swipeRefreshLayout.setOnRefreshListener(this);
            swipeRefreshLayout.setColorScheme(android.R.color.holo_green_dark, android.R.color.holo_green_light,
                    android.R.color.holo_orange_light, android.R.color.holo_red_light);
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter exists only after the first run, so a later call on this instance keeps the
        // current rows instead of loading again.
        if (adapter == null) {
            eventList = new ArrayList<Event>(16);
            adapter = new ExposureAdapter(getActivity(), eventList);
            lvNews.setAdapter(adapter);
            isfirst = true;
            getExposureFromServer();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * 获取数据
     */
    private void getExposureFromServer() {
        // The blocking progress dialog appears only while the list is empty, so paging and refresh
        // over existing rows load without it; it is created once and reused.
        if (eventList.size() <= 0) {
            if (dialog == null) {
                dialog = Dialogs.createProgressDialog(getActivity(), R.string.msg_load_data);
            }
            dialog.show();
        }
        RequestParams params = new RequestParams();

        // A real anchor is converted by Dates.getTimestamp, while the sentinel is sent unchanged.
        if (!reportTime.equals("0")) {
            params.addQueryStringParameter("timestamp", Dates.getTimestamp(reportTime));
        } else
            params.addQueryStringParameter("timestamp", "0");

        params.addQueryStringParameter("forward", String.valueOf(forward));

        params.addQueryStringParameter("region", String.valueOf(AppConfig.getInstance().getCityCode()));

        System.out.println(String.valueOf(AppConfig.getInstance().getCityCode()));


        loading = true;
        httpUtils.send(HttpRequest.HttpMethod.POST, URL, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                loading = false;
                ResultMore<Event> resultMore = ResultMore.fromJson(responseInfo.result, new TypeReference<ResultMore<Event>>() {
                });
                dialog.dismiss();
                if ("success".equals(resultMore.getResult())) {
                    List<Event> dataList = resultMore.getData();
                    // Only a full reload (sentinel anchor and forward 0) drops the old rows;
                    // paging and refresh keep them.
                    if (reportTime.equals("0")) {
                        if (forward == 0) {
                            eventList.clear();
                        }
                    }
                    if (forward == 0) {
                        // Example: a page of 10 keeps paging on, and a page of 7 turns it off
                        // until a later forward 0 page of 10 arrives.
                        hasData = dataList.size() == 10;
                        eventList.addAll(dataList);
                    } else {
                        eventList.addAll(0, dataList);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    // A non-success result leaves the list untouched and shows the server message
                    // only when it is non-empty.
                    if (!TextUtils.isEmpty(resultMore.getMessage())) {
                        Toasts.show(getActivity(), resultMore.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                loading = false;
                Toasts.show(getActivity(), R.string.msg_data_error);
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), ExposureDetailActivity.class);
        intent.putExtra("__data__", eventList.get(position));
        startActivity(intent);
    }

    @Override
    public void onRefresh() {
        // With rows present, refresh asks for rows newer than row 0; with none, it falls back to a
        // full reload.
        if (eventList.size() > 0) {
            reportTime = Dates.formatDate(eventList.get(0).getReportTime(), "yyyy-MM-dd HH:mm:ss");
            forward = 1;
            getExposureFromServer();
        } else {
            forward = 0;
            reportTime = "0";
            getExposureFromServer();
        }
        // The spinner is hidden as soon as the request is sent, not when it completes.
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE && hasData && !loading) {
            int last = lvNews.getLastVisiblePosition();
            // Example: with 10 rows and last visible position 8, the difference is 2, which is
            // below 3, so the next page loads; position 6 gives 4 and nothing happens.
            if (eventList.size() - last < 3) {
                reportTime = Dates.formatDate(eventList
                        .get(eventList.size() - 1).getReportTime(), "yyyy-MM-dd HH:mm:ss");
                System.out.println(reportTime);
                forward = 0;
                getExposureFromServer();
            }
        }
    }

    @Override
    public void onCityChanged(long cityCode, String cityName, long parentCode, String parentName) {
        // A city change forces a full reload, so on success the list is cleared and refilled with
        // the new region code.
        reportTime = "0";
        forward = 0;
        getExposureFromServer();
    }
}
