/*
 * Shows a pull-to-refresh list of Notice records that it fetches by POST, and opens a detail
 * screen on tap. getNoticesFromServer builds each request from the shared reportTime anchor and
 * forward direction. Forward 0 appends a page of older rows after the anchor row, and forward 1
 * inserts newer rows at the top. No code here clears the list, no region is sent, and city changes
 * do nothing. After a successful load, the adapter is refreshed through mHandler instead of
 * directly from the callback.
 */
package com.dalrolix.water.widget;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.dalrolix.common.util.Dates;
import com.dalrolix.common.util.Dialogs;
import com.dalrolix.common.util.Toasts;
import com.dalrolix.water.R;
import com.dalrolix.water.WaterApp;
import com.dalrolix.water.adapter.NoticeAdapter;
import com.dalrolix.water.callback.OnCityChooseListener;
import com.dalrolix.water.entity.Notice;
import com.dalrolix.water.ui.notice.NoticeDetailActivity;

import java.util.ArrayList;
import java.util.List;

public class NoticeFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener, OnCityChooseListener {

    private static final String URL = ServerHost.url("http://203.0.113.10:9200/water-service/notice");

    private View view;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ListView lvNotice;
    private List<Notice> noticeList;
    private NoticeAdapter adapter;
    /**
     * Set from every forward 0 page. A full page of 10 enables scroll paging.
     */
    private boolean hasData;
    /**
     * Set before each send and cleared in both callbacks; scroll paging waits while it is true.
     */
    private boolean loading;
    private String id;
    // 获取数据工具
    private final HttpUtils httpUtils = WaterApp.getHttpUtils();

    private Dialog dialog;

    /**
     * 0 appends older rows after the anchor; 1 inserts newer rows at index 0.
     */
    private int forward;


    /**
     * Anchor pubdate as yyyy-MM-dd HH:mm:ss, or the sentinel "0", which sends timestamp 0.
     */
    private String reportTime = "0";

    /**
     * Bound to the Looper of the thread that constructs the fragment; message 1001, sent after a
     * successful load, makes it call notifyDataSetChanged on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1001) {
                adapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflation and wiring happen only on the first call; later calls return the same cached
        // view.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_notice, null);
            lvNotice = (ListView) view.findViewById(R.id.lv_notice);
            lvNotice.setOnItemClickListener(this);
            lvNotice.setOnScrollListener(this);
            swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_notice);
            swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light,
                    android.R.color.holo_orange_light, android.R.color.holo_green_light);
            swipeRefreshLayout.setOnRefreshListener(this);
            swipeRefreshLayout.setColorScheme(android.R.color.holo_green_dark, android.R.color.holo_green_light,
                    android.R.color.holo_orange_light, android.R.color.holo_red_light);
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs once per instance: it builds the list and adapter, then starts the first load.
        if (adapter == null) {
            noticeList = new ArrayList<Notice>(32);
            adapter = new NoticeAdapter(getActivity(), noticeList);
            lvNotice.setAdapter(adapter);
            getNoticesFromServer();
        }
    }

    /**
     * 获取数据
     */
    private void getNoticesFromServer() {
        // The progress dialog shows only while no rows are loaded, and it is created once and
        // reused.
        if (noticeList.size() <= 0) {
            if (dialog == null) {
                dialog = Dialogs.createProgressDialog(getActivity(), R.string.msg_load_data);
            }
            dialog.show();
        }

        RequestParams params = new RequestParams();


        // A real anchor goes through Dates.getTimestamp, while the sentinel is sent as "0".
        if (!reportTime.equals("0")) {
            params.addQueryStringParameter("timestamp", Dates.getTimestamp(reportTime));
        } else params.addQueryStringParameter("timestamp", "0");

        params.addQueryStringParameter("forward", String.valueOf(forward));
        loading = true;
        httpUtils.send(HttpRequest.HttpMethod.POST, URL, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                loading = false;
                ResultMore<Notice> resultMore = ResultMore.fromJson(responseInfo.result, new TypeReference<ResultMore<Notice>>() {
                });
                if ("success".equals(resultMore.getResult())) {
                    List<Notice> dataList = resultMore.getData();
                    if (forward == 0) {
                        // Example: 10 rows keep scroll paging enabled, while 4 rows disable it.
                        hasData = dataList.size() == 10;
                        noticeList.addAll(dataList);
                    } else {
                        // Newer rows are placed at index 0, above the row whose pubdate was the
                        // anchor.
                        noticeList.addAll(0, dataList);
                    }
                    Message msg = new Message();
                    msg.what = 1001;
                    mHandler.sendMessage(msg);
                } else {
                    // On a non-success result nothing is added, and a toast appears only if the
                    // server supplied a message.
                    if (!TextUtils.isEmpty(resultMore.getMessage())) {
                        Toasts.show(getActivity(), resultMore.getMessage());
                    }
                }

                // Reached on both success and non-success results, so the dialog closes either
                // way.
                dialog.dismiss();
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
        Intent intent = new Intent(getActivity(), NoticeDetailActivity.class);
        // The tapped Notice itself is passed under the __data__ key, so Notice has to be storable
        // as an Intent extra.
        intent.putExtra("__data__", noticeList.get(position));
        startActivity(intent);
    }

    @Override
    public void onRefresh() {
        // An empty list asks for a first page with no anchor; otherwise the request asks for rows
        // newer than row 0.
        if (noticeList.size() == 0) {
            reportTime = "0";
            forward = 0;
        } else {
            reportTime = Dates.formatDate(noticeList.get(0).getPubdate(), "yyyy-MM-dd HH:mm:ss");
            forward = 1;
        }
        getNoticesFromServer();
        // Hides the spinner right after sending, without waiting for the response.
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        // Paging triggers only when scrolling stops, the last forward 0 page was full, and no
        // request is running.
        if (scrollState == SCROLL_STATE_IDLE && hasData && !loading) {
            int last = lvNotice.getLastVisiblePosition();
            // Example: 20 rows with last visible position 18 give 2, which is below 3, so the page
            // after the last row's pubdate loads.
            if (noticeList.size() - last < 3) {
                reportTime = Dates.formatDate(noticeList
                        .get(noticeList.size() - 1).getPubdate(), "yyyy-MM-dd HH:mm:ss");
                forward = 0;
                getNoticesFromServer();
            }
        }
    }

    @Override
    public void onCityChanged(long cityCode, String cityName, long parentCode, String parentName) {

    }
}
