/*
 * Shows a pull-to-refresh list of Photograph records for the current city, fetched by GET. A
 * button opens a screen for adding a photo, and tapping a row opens a detail screen. Every load
 * goes through getPhotographFromServer, using the shared reportTime anchor, the forward direction
 * and the AppConfig city code. Forward 0 with anchor "0" clears and reloads, forward 0 with an
 * anchor appends older rows, and forward 1 inserts newer rows on top. Loads are started by the
 * first display, pull refresh, scrolling near the end, the add-photo result, a city change, and
 * two broadcast receivers registered on the host activity.
 */
package com.dalrolix.water.widget;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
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
import com.dalrolix.common.util.AppConfig;
import com.dalrolix.common.util.Dates;
import com.dalrolix.common.util.Dialogs;
import com.dalrolix.water.R;
import com.dalrolix.water.WaterApp;
import com.dalrolix.water.adapter.PhotographAdapter;
import com.dalrolix.water.callback.OnCityChooseListener;
import com.dalrolix.water.entity.Photograph;
import com.dalrolix.water.ui.photograph.DetailPhotographActivity;
import com.dalrolix.water.ui.photograph.NewPhotographActivity;

import java.util.ArrayList;
import java.util.List;

public class PhotographFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, AbsListView.OnScrollListener, OnCityChooseListener {

    private View view;
    private ImageButton ibtnNew;
    private SwipeRefreshLayout swipeRefreshLayout;
    private final HttpUtils httpUtils = WaterApp.getHttpUtils();
    private ListView lvPhotograph;
    private PhotographAdapter adapter;
    private List<Photograph> photographList;
    /**
     * Starts true, so paging is allowed before any page arrives; each forward 0 page then sets it
     * to whether exactly 10 items came back.
     */
    private boolean hasData = true;
    /**
     * True from send until either callback runs; scroll paging checks it to avoid overlapping page
     * loads.
     */
    private boolean loading;
    private String id;
    private TextView tvCityChoose;
    private Dialog dialog;
    /**
     * 0 appends older rows after the anchor, or reloads when the anchor is "0"; 1 inserts newer
     * rows at index 0.
     */
    private int forward;
    /**
     * Anchor upload date as yyyy-MM-dd HH:mm:ss, or the sentinel "0", which sends timestamp 0.
     */
    private String reportTime = "0";

    private static final String URL = ServerHost.url("http://203.0.113.10:9200/water-service/photograph");


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only the first call inflates and wires the views; later calls reuse the cached root.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_photograph, null);
            ibtnNew = (ImageButton) view.findViewById(R.id.ibtn_new);
            ibtnNew.setOnClickListener(this);
            tvCityChoose = (TextView) view.findViewById(R.id.tv_city);
            lvPhotograph = (ListView) view.findViewById(R.id.lv_photograph);
            // Row taps go to the onItemListener field, which indexes photographList by position.
            lvPhotograph.setOnItemClickListener(onItemListener);
            lvPhotograph.setOnScrollListener(this);
            swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_photograph);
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
        // The first run builds the adapter, starts the first load and registers both receivers, so
        // each receiver is registered once per instance.
        if (adapter == null) {
            photographList = new ArrayList<Photograph>(16);
            adapter = new PhotographAdapter(getActivity(), photographList);
            lvPhotograph.setAdapter(adapter);
            getPhotographFromServer();
            // Both receivers are registered once against the hosting activity. "refresh" fetches
            // newer photos, and "sample.broadcast.action" reloads from an empty anchor.
            getActivity().registerReceiver(refreshReceiver, new IntentFilter("refresh"));
            IntentFilter mIntentFilter = new IntentFilter();
            mIntentFilter.addAction("sample.broadcast.action");
            getActivity().registerReceiver(mRefreshBroadcastReceiver, mIntentFilter);
        } else if (photographList.size() == 0) {
            // When the adapter already exists but holds no rows, this retries from the sentinel
            // anchor; forward keeps its last value.
            reportTime = "0";
            getPhotographFromServer();
        }
    }

    private void getPhotographFromServer() {
        // Here the dialog is shown for every load, even when rows exist, and the dialog instance
        // is reused.
        if (dialog == null) {
            dialog = Dialogs.createProgressDialog(getActivity(), R.string.msg_load_data);
        }
        dialog.show();
        RequestParams params = new RequestParams();
        if (!reportTime.equals("0")) {
            params.addQueryStringParameter("timestamp", Dates.getTimestamp(reportTime));
        } else params.addQueryStringParameter("timestamp", "0");

        params.addQueryStringParameter("forward", String.valueOf(forward));
        // The city code from AppConfig is sent as region, so onCityChanged and the reload
        // broadcast fetch with whatever city it holds at that moment.
        params.addQueryStringParameter("region", String.valueOf(AppConfig.getInstance().getCityCode()));

        loading = true;
        httpUtils.send(HttpRequest.HttpMethod.GET, URL, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                loading = false;
                ResultMore<Photograph> resultMore = ResultMore.fromJson(responseInfo.result, new TypeReference<ResultMore<Photograph>>() {
                });
                if ("success".equals(resultMore.getResult())) {
                    // Old rows are dropped only on a full reload, meaning anchor "0" and forward
                    // 0.
                    if (reportTime.equals("0")) {
                        if (forward == 0) {
                            photographList.clear();
                        }
                    }
                    if (forward == 0) {
                        // Example: a page of 10 leaves paging on, and a page of 3 turns it off.
                        hasData = resultMore.getData().size() == 10;
                        photographList.addAll(resultMore.getData());
                    } else {
                        // Newer rows go to index 0, above the row whose upload date was the
                        // anchor.
                        photographList.addAll(0, resultMore.getData());
                    }
                    adapter.notifyDataSetChanged();
                }
                if (dialog != null) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                loading = false;
                // A failure only logs the stack trace and closes the dialog; the user sees no
                // message and the list is unchanged.
                e.printStackTrace();
                if (dialog != null)
                    dialog.dismiss();
            }
        });

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {

    }

    @Override
    public void onRefresh() {
        // Forward becomes 1 in both branches, so with no rows the request carries timestamp 0 and
        // forward 1, and the result is inserted without clearing.
        if (photographList.size() > 0) {
            reportTime = Dates.formatDate(photographList.get(0)
                    .getUploadDate(), "yyyy-MM-dd HH:mm:ss");
        } else
            reportTime = "0";
        forward = 1;
        getPhotographFromServer();
        // The spinner is hidden immediately; the request's progress is shown by the dialog
        // instead.
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The isEmpty check is needed because hasData starts true; with no rows, reading the last
        // row would fail.
        if (scrollState == SCROLL_STATE_IDLE && hasData && !loading && !photographList.isEmpty()) {
            int last = lvPhotograph.getLastVisiblePosition();
            // Example: 10 rows with last visible position 9 give 1, which is below 3, so the page
            // after the last upload date loads.
            if (photographList.size() - last < 3) {
                reportTime = Dates.formatDate(photographList.get(photographList.size() - 1).getUploadDate(), "yyyy-MM-dd HH:mm:ss");
                forward = 0;
                getPhotographFromServer();
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibtn_new:
                // The list updates only when the add-photo screen finishes with result code 1002,
                // because onActivityResult tests resultCode for that value.
                startActivityForResult(new Intent(getActivity(), NewPhotographActivity.class), 1002);
                break;
        }
    }

    // 当新拍了一个图片进行后续操作
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // New rows are fetched above row 0 when rows exist; otherwise a full reload runs.
        if (resultCode == 1002) {
            if (photographList.size() > 0) {
                reportTime = Dates.formatDate(photographList.get(0)
                        .getUploadDate(), "yyyy-MM-dd HH:mm:ss");
                forward = 1;
            } else {
                reportTime = "0";
                forward = 0;
            }
            getPhotographFromServer();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCityChanged(long cityCode, String cityName, long parentCode, String parentName) {
        // Goes to every receiver of this action, including mRefreshBroadcastReceiver registered in
        // onActivityCreated, which resets the anchor and loads again when the broadcast arrives.
        Intent intent = new Intent();//创建Intent对象
        intent.setAction("sample.broadcast.action");//设置Intent action属性
        getActivity().sendBroadcast(intent);//发送广播
        // The label is city then parent joined by a dash; for example, "A" and "B" give "A-B".
        tvCityChoose.setText(cityName + "-" + parentName);
        // Sentinel anchor with forward 0 makes this load a full reload, so the list is refilled
        // for the new city code.
        reportTime = "0";
        forward = 0;
        getPhotographFromServer();
    }

    AdapterView.OnItemClickListener onItemListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Photograph photograph = photographList.get(position);
            Intent intent = new Intent(getActivity(), DetailPhotographActivity.class);
            // The tapped Photograph is passed under the "photograph" key, so Photograph has to be
            // storable as an Intent extra.
            intent.putExtra("photograph", photograph);
            startActivity(intent);
        }
    };

    //接收广播后重新加载列表
    private BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver() {
        // Only the anchor is reset and forward keeps its last value, so the list is cleared only
        // when forward is already 0; with forward 1 the new rows are inserted on top of the old
        // ones.
        @Override
        public void onReceive(Context context, Intent intent) {
            reportTime = "0";
            getPhotographFromServer();
        }
    };

    //接收广播后加载最新数据
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        // Uses the same choice as onActivityResult: rows newer than row 0 when the list has rows,
        // otherwise a full reload.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (photographList.size() > 0) {
                reportTime = Dates.formatDate(photographList.get(0)
                        .getUploadDate(), "yyyy-MM-dd HH:mm:ss");
                forward = 1;
            } else {
                reportTime = "0";
                forward = 0;
            }
            getPhotographFromServer();
        }
    };
}
