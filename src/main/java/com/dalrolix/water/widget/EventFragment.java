/*
 * Shows the logged-in user's reported events in a pull-to-refresh list, caching them in the local
 * database and reading the list back only from that database. getEventFromServer posts the account
 * key with the time of the newest cached event, saves the returned events, then sends message 1000
 * to the handler. The handler calls findDbEvent, which refills the shared eventList that the
 * adapter displays. Signed-out users see only locally stored events with no owner; creating events
 * or refreshing prompts them to log in. A broadcast receiver, registered when the view is first
 * inflated and unregistered in onDestroy, updates the city label and triggers a fetch.
 */
package com.dalrolix.water.widget;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.TypeReference;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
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
import com.dalrolix.water.adapter.EventAdapter;
import com.dalrolix.water.entity.DbEvent;
import com.dalrolix.water.entity.Event;
import com.dalrolix.water.ui.event.EventDetailActivity;
import com.dalrolix.water.ui.event.NewEventActivity;
import com.dalrolix.water.ui.self.LoginActivity;

import java.util.ArrayList;
import java.util.List;

public class EventFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Endpoint that takes the user's key and a timestamp as POST body parameters and returns that
     * user's events.
     */
    private static final String URL = ServerHost.url("http://203.0.113.1:9200/water-service/event/my");


    private View view;
    private FrameLayout frameLayout;
    private TextView tvCity;
    private ImageButton ibtnNew;
    private ListView lvEvent;
    /**
     * Same list instance the adapter was built with, so it is refilled with clear/addAll rather
     * than replaced.
     */
    private List<DbEvent> eventList;
    private EventAdapter adapter;
    private Dialog dialog;
    private final HttpUtils httpUtils = WaterApp.getHttpUtils();
    private final DbUtils dbUtils = WaterApp.getDbUtils();
    private Snackbar mSnackBar;

    private String id;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * "0" asks the server for everything; otherwise it holds the newest cached event's date as
     * "yyyy-MM-dd HH:mm:ss".
     */
    private String reportTime = "0";

    /**
     * Bound to the looper of the thread that constructs the fragment, so the database reload and
     * adapter update run there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1000) {
                findDbEvent();
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 收到广播后更新城市并刷新数据
     */
    private BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            tvCity.setText(AppConfig.getInstance().getCityName());
//            获取当前城市事件
            reportTime = "0";
            // getEventFromServer recomputes reportTime from the database when logged in, so the
            // reset above only matters until then.
            getEventFromServer();
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup
            container, @Nullable Bundle savedInstanceState) {

        // The view is kept across onCreateView calls, so widgets, listeners and the receiver are
        // set up only once per fragment instance.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_event, null);
            tvCity = (TextView) view.findViewById(R.id.tv_city);
            ibtnNew = (ImageButton) view.findViewById(R.id.ibtn_new);

            ibtnNew.setOnClickListener(this);
            frameLayout = (FrameLayout) view.findViewById(R.id.snackshow);
            swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_event);
            swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_orange_light,
                    android.R.color.holo_green_light);
            swipeRefreshLayout.setOnRefreshListener(this);
            swipeRefreshLayout.setColorScheme(android.R.color.holo_green_dark, android.R.color.holo_green_light
                    , android.R.color.holo_orange_light, android.R.color.holo_red_light);
            lvEvent = (ListView) view.findViewById(R.id.lv_event);
            lvEvent.setOnItemClickListener(this);

            IntentFilter filter = new IntentFilter();
            filter.addAction("demo.broadcast.action");
            getActivity().registerReceiver(mRefreshBroadcastReceiver, filter);
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter exists only after the first call; on later calls a fetch happens only if
        // nothing is listed yet.
        if (adapter == null) {
            eventList = new ArrayList<DbEvent>(16);
            adapter = new EventAdapter(getActivity(), eventList);
            lvEvent.setAdapter(adapter);

            getEventFromServer();
        } else {
            if (eventList.size() == 0) {
                getEventFromServer();
            }
        }

        tvCity.setText(AppConfig.getInstance().getCityName());
    }

    /**
     * Logged-in users get their own rows plus rows with no user; others get only rows with no
     * user. Both are ordered by date descending, so index 0 is the newest event.
     */
    private void findDbEvent() {
        try {

            List<DbEvent> list = null;
            if (WaterApp.isLoggedIn()) {
                System.out.println("ture");
                list = dbUtils.findAll(Selector.from(DbEvent.class)
                        .where("user", "=", WaterApp.getLoginUser().getAccount())
                        .or("user", "=", null).orderBy("date", true));
            } else {
                System.out.println("false");
                list = dbUtils.findAll(Selector.from(DbEvent.class)
                        .where("user", "=", null).orderBy("date", true));
            }
            // Clearing before addAll keeps a failed or empty query from leaving stale rows mixed
            // with new ones.
            eventList.clear();
            if (list != null) eventList.addAll(list);
            adapter.notifyDataSetChanged();
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    private void getEventFromServer() {

        // Signed-out users never reach the server and see only the local ownerless rows.
        if (!WaterApp.isLoggedIn()) {
            findDbEvent();
            return;
        }

        // The blocking progress dialog is shown only when the list is empty; otherwise the current
        // rows stay visible during the request.
        if (eventList.size() <= 0) {
            if (dialog == null) {
                dialog = Dialogs.createProgressDialog(getActivity(), R.string.msg_load_data);
            }
            dialog.show();
        }

        try {
            // The newest row for this account sets the timestamp, so the server is asked only for
            // events after it. With no rows, "0" requests the full history.
            DbEvent dbEvent = dbUtils.findFirst(Selector.from(DbEvent.class)
                    .where("user", "=", WaterApp.getLoginUser().getAccount())
                    .orderBy("date", true));
            if (dbEvent != null) {
                reportTime = Dates.formatDate(dbEvent.getDate(), "yyyy-MM-dd HH:mm:ss");
            } else {
                reportTime = "0";
            }
        } catch (DbException e) {
            e.printStackTrace();
        }

        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("key", WaterApp.getLoginUser().getKey());
        // Example: newest cached event at 2020-01-02 03:04:05 sends Dates.getTimestamp of that
        // string; an empty cache sends "0".
        if (reportTime != null && !reportTime.equals("0")) {
            requestParams.addBodyParameter("timestamp", Dates.getTimestamp(reportTime));
        } else {
            requestParams.addBodyParameter("timestamp", "0");
        }

        StringBuffer stringBuffer = new StringBuffer(1024);
        stringBuffer.append(URL).append("?key=").append("***");
        System.out.println(stringBuffer.toString());

        httpUtils.send(HttpRequest.HttpMethod.POST, URL, requestParams, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                // Inside this callback, eventList is the server's list and shadows the field; the
                // field is refreshed only through the handler.
                ResultMore<Event> result = ResultMore.fromJson(responseInfo.result, new TypeReference<ResultMore<Event>>() {
                });
                if ("success".equals(result.getResult())) {
                    List<Event> eventList = result.getData();
                    if (eventList != null) {
                        try {
                            if (eventList.size() > 0) {
                                for (Event item : eventList) {
                                    DbEvent dbEvent = new DbEvent();
                                    dbEvent.setId(item.getId());
                                    dbEvent.setContent(item.getReportContent());
                                    dbEvent.setAddress(item.getReportAddress());
                                    dbEvent.setRegion(item.getReportRegion());
                                    dbEvent.setDate(item.getReportTime());
                                    dbEvent.setUser(WaterApp.getLoginUser().getAccount());
                                    dbEvent.setImages(joinImages(item.getReportImages()));
                                    dbEvent.setPassword(item.getPassword());
                                    // saveOrUpdate keys on the server id, so an event fetched
                                    // again replaces its cached row instead of adding a second
                                    // one.
                                    dbUtils.saveOrUpdate(dbEvent);
                                }
                            }
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                    // The reload runs even when the server returned no events, so locally saved
                    // rows still appear.
                    handler.obtainMessage(1000).sendToTarget();
                } else {
                    if (!TextUtils.isEmpty(result.getMessage())) {
                        Toasts.show(getActivity(), result.getMessage());
                    }
                }

                // The dialog is dismissed on success and on a non-success result alike, and again
                // in onFailure.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // On a network failure the cache is not reloaded; the list keeps whatever it
                // showed before.
                Toasts.show(getActivity(), R.string.msg_network_error);

                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Joins image paths with ";" for the single database column. For ["a.jpg", "b.jpg"] the loop
     * builds "a.jpg;b.jpg;" and the trailing separator is removed. A null or empty list gives
     * null.
     */
    private String joinImages(List<String> images) {
        if (images != null && images.size() > 0) {
            StringBuffer strBuff = new StringBuffer(512);
            for (String img : images) {
                strBuff.append(img);
                strBuff.append(";");
            }
            strBuff.deleteCharAt(strBuff.length() - 1);
            return strBuff.toString();
        }
        return null;
    }

    /**
     * 查看详情
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), EventDetailActivity.class);

        DbEvent dbEvent = eventList.get(position);
        Log.w("===event===" + dbEvent.getUser(), dbEvent.getContent());
        // The detail screen receives only the id and the stored password, not the cached content.
        intent.putExtra("id", dbEvent.getId());
        intent.putExtra("password", dbEvent.getPassword());
        startActivity(intent);
    }

    @Override
    public void onRefresh() {
        // Without a login, the spinner is stopped at once and the login snackbar is shown instead
        // of a request.
        if (WaterApp.getLoginUser() == null) {
            showSnackbar();
            swipeRefreshLayout.setRefreshing(false);
            return;
        }

        // eventList is sorted newest first, so item 0 supplies the refresh timestamp.
        if (eventList.size() == 0) {
            reportTime = "0";
        } else {
            reportTime = Dates.formatDate(eventList.get(0).getDate(), "yyyy-MM-dd HH:mm:ss");
        }
        getEventFromServer();
        // The spinner is cleared as soon as the request is sent, not when it completes.
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibtn_new:
//                新建事件
                if (WaterApp.getLoginUser() == null) {
                    showSnackbar();
                } else {
                    Intent intent = new Intent(getActivity(), NewEventActivity.class);
                    intent.putExtra("type", "event");
                    // Request code 1002 marks the new-event screen; onActivityResult refetches
                    // when the result code is 1002.
                    startActivityForResult(intent, 1002);
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode==1002){
            getEventFromServer();

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        // Pairs with the one-time registration in onCreateView.
        getActivity().unregisterReceiver(mRefreshBroadcastReceiver);
        super.onDestroy();
    }


    public void showSnackbar() {
        // The action opens the login screen; white message text and red action text are applied
        // before showing.
        mSnackBar = Snackbar.make(frameLayout, "请先登录", Snackbar.LENGTH_LONG).setAction("登录", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
            }
        });
        setSnackbarMessageTextColor(mSnackBar, Color.parseColor("#FFFFFF"));
        setSnackbarActionTextColor(mSnackBar, Color.parseColor("#e51c23"));
        mSnackBar.show();
    }

    /**
     * Recolours the label by looking up the design library's snackbar_text view inside the
     * snackbar's layout; snackbar_action is used the same way below.
     */
    public static void setSnackbarMessageTextColor(Snackbar snackbar, int color) {
        TextView tv = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        tv.setTextColor(color);
    }

    public static void setSnackbarActionTextColor(Snackbar snackbar, int color) {
        TextView tv = (TextView) snackbar.getView().findViewById(R.id.snackbar_action);
        tv.setTextColor(color);
    }
}
