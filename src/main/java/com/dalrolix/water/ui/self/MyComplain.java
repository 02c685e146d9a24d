/*
 * Shows the logged-in user's complaint events, which are kept in a local DbEvent table and topped
 * up from the server. syncFromServer reads the newest stored date and posts it as a timestamp
 * along with the user key. It shows the local rows at once through loadFromDb, and when the
 * response arrives it saves each event and reloads through handler. Both the first load in
 * initViews and pull-to-refresh go through syncFromServer. Tapping a row opens its detail screen
 * by id and password.
 */
package com.dalrolix.water.ui.self;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.TypeReference;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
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
import com.dalrolix.water.adapter.EventAdapter;
import com.dalrolix.water.callback.AppManager;
import com.dalrolix.water.entity.DbEvent;
import com.dalrolix.water.entity.Event;
import com.dalrolix.water.ui.BaseActivity;
import com.dalrolix.water.ui.event.EventDetailActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的投诉页面
 */
public class MyComplain extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {

    private ListView eventListView;
    private LinearLayout backButton;
    /**
     * events backs the adapter. cachedEvents collects every event received from the server across
     * syncs without ever being cleared, and is shown only when the database query yields nothing.
     */
    private List<DbEvent> events, cachedEvents;
    private AppManager appManager;
    private SwipeRefreshLayout refreshLayout;
    private Dialog loadingDialog;
    /**
     * Holds either 0, meaning no stored events and a full fetch, or a date string in yyyy-MM-dd
     * HH:mm:ss form.
     */
    private String lastSyncTime = "0";
    private EventAdapter eventAdapter;
    private final DbUtils dbUtils = WaterApp.getDbUtils();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Window features must be requested before setContentView is called.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 去除自带标题
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mycomplain);
        appManager = AppManager.getInstance();
        appManager.pushActivity(this);
        initViews();
    }

    public void initViews() {
        backButton = (LinearLayout) findViewById(R.id.iv_goback);
        backButton.setOnClickListener(this);
        eventListView = (ListView) findViewById(R.id.lv_mycollect);
        events = new ArrayList<>(16);
        cachedEvents = new ArrayList<>(16);
        eventAdapter = new EventAdapter(this, events);
        eventListView.setAdapter(eventAdapter);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_event);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorScheme(android.R.color.holo_green_dark,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        eventListView.setOnItemClickListener(this);
        syncFromServer();
    }

    private void loadFromDb() {
        try {
            // Selects rows stored for the current account or with no user, newest first, because
            // the true argument of orderBy asks for descending order.
            List<DbEvent> savedEvents = dbUtils.findAll(Selector.from(DbEvent.class)
                    .where("user", "=", WaterApp.getLoginUser().getAccount()).or("user", "is", null).orderBy("date", true));
            events.clear();

            // A null or empty query result falls back to cachedEvents, so events fetched while
            // this screen is open still appear if the table holds none.
            if (savedEvents != null) {
                if (savedEvents.size() > 0) {
                    events.addAll(savedEvents);
                } else {
                    events.addAll(this.cachedEvents);
                }
            } else {
                events.addAll(this.cachedEvents);
            }
            eventAdapter.notifyDataSetChanged();
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    private void syncFromServer() {

        // The blocking dialog appears only when nothing is on screen yet, so a refresh with rows
        // showing runs without it. The dialog is created once and then reused.
        if (events.size() <= 0) {
            if (loadingDialog == null) {
                loadingDialog = Dialogs.createProgressDialog(this, R.string.msg_load_data);
            }
            loadingDialog.show();
        }

        try {
            // The newest stored event of any user sets the sync point. A DbException leaves
            // lastSyncTime as it was.
            DbEvent event = dbUtils.findFirst(Selector.from(DbEvent.class).orderBy("date", true));
            if (event != null && event.getDate() != null) {
                lastSyncTime = Dates.formatDate(event.getDate(), "yyyy-MM-dd HH:mm:ss");
            } else {
                lastSyncTime = "0";
            }

        } catch (DbException e) {
            e.printStackTrace();
        }

        RequestParams params = new RequestParams();
        params.addBodyParameter("key", WaterApp.getLoginUser().getKey());
        if (lastSyncTime == null) {
            lastSyncTime = "0";
        }
        String timestamp = "0";
        // When an event is stored, its date in yyyy-MM-dd HH:mm:ss form goes through
        // Dates.getTimestamp and the result is posted. With no stored events, the literal 0 is
        // posted instead.
        if (!lastSyncTime.equals("0")) {
            params.addBodyParameter("timestamp", Dates.getTimestamp(lastSyncTime));
            timestamp = Dates.getTimestamp(lastSyncTime);
        } else {
            params.addBodyParameter("timestamp", "0");
        }
        Log.e("----投诉时间", "http://203.0.113.10:9200/water-service/event/my?timestamp=" + timestamp);
        httpUtils.send(HttpRequest.HttpMethod.POST, ServerHost.url("http://203.0.113.10:9200/water-service/event/my"), params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                ResultMore<Event> result = ResultMore.fromJson(responseInfo.result, new TypeReference<ResultMore<Event>>() {
                });
                if ("success".equals(result.getResult())) {
                    List<Event> received = result.getData();
                    if (received != null) {
                        try {
                            if (received.size() > 0) {
                                // Each server event becomes a DbEvent tagged with the current
                                // account and holding only its first report image. saveOrUpdate
                                // writes by id, so an event fetched again overwrites its existing
                                // row.
                                for (Event event : received) {
                                    DbEvent dbEvent = new DbEvent();
                                    dbEvent.setId(event.getId());
                                    dbEvent.setContent(event.getReportContent());
                                    dbEvent.setAddress(event.getReportAddress());
                                    dbEvent.setRegion(event.getReportRegion());
                                    dbEvent.setUser(WaterApp.getLoginUser().getAccount());
                                    dbEvent.setDate(event.getReportTime());
                                    dbEvent.setPassword(event.getPassword());
                                    if (event.getReportImages().size() > 0) {
                                        dbEvent.setImages(event.getReportImages().get(0));
                                    }
                                    cachedEvents.add(dbEvent);
                                    dbUtils.saveOrUpdate(dbEvent);
                                }
                            }
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                    // A reload with what 1000 is queued through handler even when received is null
                    // or empty, so every successful sync refreshes the list.
                    handler.obtainMessage(1000).sendToTarget();
                } else if (!TextUtils.isEmpty(result.getMessage())) {
                    Toasts.show(MyComplain.this, result.getMessage());
                }
                loadingDialog.dismiss();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Toasts.show(MyComplain.this, R.string.msg_network_error);
                loadingDialog.dismiss();
            }
        });
        // Runs right after the request is queued, before any response arrives, so the stored rows
        // appear immediately. The fresh data comes later through handler.
        loadFromDb();
    }

    /**
     * Created on the main thread together with the activity, so loadFromDb and
     * notifyDataSetChanged run there. Only what 1000 is handled.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 1000:
                    loadFromDb();
                    break;
            }
            super.handleMessage(msg);
        }

    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_goback:
                appManager.removeActivity(this);
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Clears the swipe spinner at once; progress is shown only through the dialog, and only
        // when the list is empty.
        refreshLayout.setRefreshing(false);
        if (events.size() == 0) {
            lastSyncTime = "0";
        } else {
            // events.get(0) is the newest row because loadFromDb sorts in descending order.
            // syncFromServer then recomputes lastSyncTime from the database before posting it.
            lastSyncTime = Dates.formatDate(events.get(0).getDate(), "yyyy-MM-dd HH:mm:ss");
        }
        syncFromServer();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The detail screen receives the event id and its password, both taken from the stored
        // row.
        Intent intent = new Intent(this, EventDetailActivity.class);
        DbEvent event = events.get(position);
        intent.putExtra("id", event.getId());
        intent.putExtra("password",event.getPassword());
        startActivity(intent);
    }
}
