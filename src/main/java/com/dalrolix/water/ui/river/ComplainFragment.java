/*
 * Lists the complaint events for one reach, passed in as the "reach" argument, and loads them in
 * pages from the exposure service. One loadData method serves three paths: the first load,
 * pull-to-refresh for newer items and scroll-to-end for older ones. lastTimestamp and forward are
 * shared state that say which page to fetch. Each response either replaces, prepends to or appends
 * to the events list that the adapter draws. Tapping a row opens ExposureDetailActivity with that
 * event.
 */
package com.dalrolix.water.ui.river;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.TypeReference;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalrolix.water.config.ServerHost;
import com.dalrolix.common.ResultMore;
import com.dalrolix.common.util.Dates;
import com.dalrolix.common.util.Dialogs;
import com.dalrolix.common.util.Toasts;
import com.dalrolix.water.R;
import com.dalrolix.water.WaterApp;
import com.dalrolix.water.entity.Event;
import com.dalrolix.water.entity.Reach;
import com.dalrolix.water.ui.event.ExposureDetailActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class ComplainFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
    private View rootView;
    private ListView listView;
    private ComplainAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private Reach reach;
    private List<Event> events = new ArrayList<>();
    private Dialog progressDialog;
    /**
     * "0" marks the first load. Otherwise it holds a report time as "yyyy-MM-dd HH:mm:ss", taken
     * from the newest or the oldest event shown.
     */
    private String lastTimestamp = "0";
    /**
     * 0 asks for items older than lastTimestamp, which are appended; 1 asks for newer ones, which
     * are put at the top.
     */
    private int forward = 0;
    /**
     * Set only from older-item pages: true when a page came back full (10 items), which lets
     * scrolling ask for the next page.
     */
    private boolean hasMore;
    /**
     * True while a request is in flight; the scroll listener checks it so reaching the end does
     * not start a second request at the same time.
     */
    private boolean loading;
    private final HttpUtils http = WaterApp.getHttpUtils();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_complain, null);
        reach = (Reach) getArguments().get("reach");
        initViews();
        return rootView;
    }

    private void initViews() {
        refreshLayout = ((SwipeRefreshLayout) rootView.findViewById(R.id.id_swipe_ly));
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorScheme(android.R.color.holo_green_dark,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        listView = (ListView) rootView.findViewById(R.id.list_complain);
        adapter = new ComplainAdapter(events);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);
        loadData();
    }

    private void loadData() {
        // The blocking progress dialog appears only while the list is empty; later pages load in
        // the background.
        if (events.size() <= 0) {
            if (progressDialog == null) {
                progressDialog = Dialogs.createProgressDialog(getActivity(), R.string.msg_load_data);
            }
            progressDialog.show();
        }

        RequestParams params = new RequestParams();
        String timestamp;
        // Any value other than "0" is passed through Dates.getTimestamp before it is sent, while
        // the first load sends a literal "0".
        if (!lastTimestamp.equals("0")) {
            timestamp = Dates.getTimestamp(lastTimestamp);
            params.addQueryStringParameter("timestamp", Dates.getTimestamp(lastTimestamp));
        } else {
            timestamp = "0";
            params.addQueryStringParameter("timestamp", "0");
        }
        params.addQueryStringParameter("forward", String.valueOf(forward));
        params.addQueryStringParameter("reach", reach.getId());
        Log.w("=============", "http://203.0.113.10:9200/water-service/event/exposure?timestamp=" + timestamp + "&forward=" + String.valueOf(forward) + "&reach=" + reach.getId());
        loading = true;
        http.send(HttpRequest.HttpMethod.POST, ServerHost.url("http://203.0.113.10:9200/water-service/event/exposure"), params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                loading = false;
                ResultMore<Event> resultMore = ResultMore.fromJson(responseInfo.result,
                        new TypeReference<ResultMore<Event>>() {
                        });
                // The dialog can be dismissed here without a null check because the first request,
                // made while the list is empty, always creates it.
                progressDialog.dismiss();
                if ("success".equals(resultMore.getResult())) {
                    List<Event> data = resultMore.getData();
                    // The list is replaced only on a first load. A refresh with forward 1 keeps
                    // the current rows and adds newer ones above them.
                    if (lastTimestamp.equals("0") && forward == 0) {
                        events.clear();
                    }
                    if (forward == 0) {
                        // A full page of 10 means more may exist; a short page, such as 7 items,
                        // sets hasMore to false and stops further scroll loads.
                        hasMore = data.size() == 10;
                        events.addAll(data);
                    } else {
                        // Newer items go in at index 0, so events.get(0) stays the newest and
                        // onRefresh can take its time as the next anchor.
                        events.addAll(0, data);
                    }
                    adapter.notifyDataSetChanged();
                } else if (!TextUtils.isEmpty(resultMore.getMessage())) {
                    Toasts.show(getActivity(), resultMore.getMessage());
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                loading = false;
                Toasts.show(getActivity(), R.string.msg_network_error);
                progressDialog.dismiss();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), ExposureDetailActivity.class);
        intent.putExtra("__data__", events.get(position));
        startActivity(intent);
    }


    @Override
    public void onRefresh() {
        if (events.size() > 0) {
            // With items shown, refresh asks for items newer than the first, newest event. An
            // empty list falls back to a full first load.
            lastTimestamp = Dates.formatDate(events.get(0).getReportTime(), "yyyy-MM-dd HH:mm:ss");
            forward = 1;
            loadData();
        } else {
            forward = 0;
            lastTimestamp = "0";
            loadData();
        }
        // The spinner is cleared right after the request is sent, not when the response arrives.
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only an idle scroll, with more pages and no request running, can trigger paging.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && hasMore && !loading) {
            int lastVisiblePosition = listView.getLastVisiblePosition(); // 获得最后一个可见项的位置
            // Loads when the last visible row is within three of the end: with 10 events and the
            // last visible position 8, 10 - 8 = 2 triggers a load of items older than the last
            // event.
            if (events.size() - lastVisiblePosition < 3) { // 加载更多
                lastTimestamp = Dates.formatDate(events.get(events.size() - 1).getReportTime(), "yyyy-MM-dd HH:mm:ss");
                System.out.println(lastTimestamp);
                forward = 0;
                loadData();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    /**
     * Wraps the fragment's own events list, not a copy, so notifyDataSetChanged after any change
     * to that list redraws the rows.
     */
    class ComplainAdapter extends BaseAdapter {
        private List<Event> events;

        public ComplainAdapter(List<Event> events) {

            this.events = events;
        }

        @Override
        public int getCount() {
            return events.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the Event; onItemClick reads from events directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity().getApplicationContext()).inflate(R.layout.item_complain, null);
                holder = new ViewHolder();
                holder.riverNumberText = ((TextView) convertView.findViewById(R.id.tv_riverNumber));        //河道编码
                holder.titleText = ((TextView) convertView.findViewById(R.id.tv_complaintitle));
                holder.contentText = ((TextView) convertView.findViewById(R.id.tv_complaincontent));     //投诉内容
                holder.stateImage = ((ImageView) convertView.findViewById(R.id.iv_handlestate));        //处理状态，已办、待办
                holder.complainImage = ((ImageView) convertView.findViewById(R.id.iv_complain));
                convertView.setTag(holder);
            } else {
                holder = ((ViewHolder) convertView.getTag());
            }
            // The tag is read back a few lines down, just after it is set, so p always equals
            // position within this call.
            holder.complainImage.setTag(position);   //设置一个position位置，在后面进行判断是否是同一张图片
            holder.riverNumberText.setText(events.get(position).getReportAddress());
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");       //获取到的时间直接进行格式化
            holder.titleText.setText(sdf.format(events.get(position).getReportTime()));
            holder.contentText.setText(events.get(position).getReportContent());
            int p = (int) holder.complainImage.getTag();      //校验是否是同一位置
            List<String> images = new ArrayList<>(8);
            // The thumbnail is the first report image if there is one, otherwise the first close
            // image, otherwise the sousu drawable. The image path is appended to the server base
            // URL.
            if (events.get(position).getReportImages().size() > 0 && p == position) {              //举报图片
                images.addAll(events.get(position).getReportImages());
                ImageLoader.getInstance().displayImage(ServerHost.url("http://203.0.113.10:9090/") + images.get(0), holder.complainImage);
            } else if (events.get(position).getCloseImages().size() > 0 && p == position) {                   //结案图片
                images.addAll(events.get(position).getCloseImages());
                ImageLoader.getInstance().displayImage(ServerHost.url("http://203.0.113.10:9090/") + images.get(0), holder.complainImage);
            } else {
                holder.complainImage.setImageResource(R.drawable.sousu);
            }

            return convertView;
        }
    }


    static class ViewHolder {
        TextView riverNumberText;
        TextView titleText;
        TextView contentText;
        ImageView stateImage;
        ImageView complainImage;
    }

}
