/*
 * Shows the logged-in user's reported events in a list that is backed by a local database table of
 * DbEvent rows, and pulls newer records from the server into that table. refreshEvents reads the
 * newest stored date and posts it as a timestamp along with the user's key. On success it saves
 * each returned event, then sends message 1000 to the handler, which reloads the list from the
 * database. The list is also reloaded from the database right after the request is issued, so
 * cached rows show while the response is pending. Pull-to-refresh repeats this cycle, and tapping
 * a row opens the event's detail screen.
 */
package com.dalrolix.water.ui.self;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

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
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的上报
 */
public class MyPartActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener,
		SwipeRefreshLayout.OnRefreshListener {
	private EventAdapter adapter;
	/**
	 * Single list instance shared with the adapter; it is changed in place with clear/addAll, so
	 * the adapter sees updates after notifyDataSetChanged.
	 */
	private List<DbEvent> events;
	private Dialog progressDialog;
	private SwipeRefreshLayout swipeRefresh;
	private LinearLayout feedbackView;
	private ListView listView;

	private final HttpUtils http = WaterApp.getHttpUtils();
	private final DbUtils db = WaterApp.getDbUtils();
	private String filter = "";
	/**
	 * Holds "0" when no event is stored, and otherwise the newest stored date formatted as
	 * yyyy-MM-dd HH:mm:ss.
	 */
	private String lastTimestamp = "0";
	private int count = 0;
	private boolean firstLoad = true;

	/**
	 * Message code 1000 is the only one acted on; the network callback posts it after saving
	 * server rows so the list is rebuilt from the database.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1000) {
				loadLocalEvents();
			}
			super.handleMessage(msg);
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mypart);
		// Registers with AppManager so the back button can later close this screen through
		// removeActivity.
		AppManager.getInstance().pushActivity(this);
		initViews();
	}

	private void initViews() {
		feedbackView = (LinearLayout) findViewById(R.id.iv_feedback);
		feedbackView.setOnClickListener(this);

		events = new ArrayList<DbEvent>(16);
		adapter = new EventAdapter(this, events);

		listView = (ListView) findViewById(R.id.lv_event);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
		swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_event);
		swipeRefresh.setOnRefreshListener(this);
		swipeRefresh.setColorScheme(android.R.color.holo_green_dark, android.R.color.holo_green_light,
				android.R.color.holo_orange_light, android.R.color.holo_red_light);
		refreshEvents();
	}

	/**
	 * Rows match the current account or have a null user, and are sorted by date descending, so
	 * index 0 is the newest event.
	 */
	private void loadLocalEvents() {
		try {
			List<DbEvent> savedEvents = db.findAll(Selector.from(DbEvent.class)
					.where("user", "=", WaterApp.getLoginUser().getAccount()).or("user", "is", null).orderBy("date", true));
			// Clearing first means repeated reloads replace the list instead of appending
			// duplicates; a null query result leaves it empty.
			events.clear();
			if (savedEvents != null) events.addAll(savedEvents);
			adapter.notifyDataSetChanged();
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	private void refreshEvents() {
		// The blocking progress dialog appears only when nothing is listed yet; it is created once
		// and reused on later calls.
		if (events.size() <= 0) {
			if (progressDialog == null) {
				progressDialog = Dialogs.createProgressDialog(this, R.string.msg_load_data);
			}
			progressDialog.show();
		}
		try {
			// Takes the newest row across all users, because no user filter is applied here.
			DbEvent event = db.findFirst(Selector.from(DbEvent.class).orderBy("date", true));
			if (event != null) {
				// For example, a stored date of 5 March 2021 14:07:09 becomes "2021-03-05
				// 14:07:09", which Dates.getTimestamp converts before sending.
				lastTimestamp = Dates.formatDate(event.getDate(), "yyyy-MM-dd HH:mm:ss");
			} else {
				lastTimestamp = "0";
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("key", WaterApp.getLoginUser().getKey());
		if (!lastTimestamp.equals("0")) {
			params.addBodyParameter("timestamp", Dates.getTimestamp(lastTimestamp));
		} else {
			// With no stored event, the literal "0" is sent as the timestamp.
			params.addBodyParameter("timestamp", "0");
		}
		http.send(HttpRequest.HttpMethod.POST, ServerHost.url("http://203.0.113.10:9200/water-service/event/my"), params,
				new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> response) {
				ResultMore<Event> result = ResultMore.fromJson(response.result, new TypeReference<ResultMore<Event>>() {
				});
				// Any result other than "success" skips saving and reloading, and shows the server
				// message only if it is non-empty.
				if ("success".equals(result.getResult())) {
					List<Event> received = result.getData();
					DbEvent dbe;
					if (received != null) {
						try {
							// Each server Event is mapped to a DbEvent tagged with the current
							// account; only the first report image is kept.
							if (received.size() > 0) {// 有数据就添加到数据库
								for (Event e : received) {
									dbe = new DbEvent();
									dbe.setId(e.getId());
									dbe.setContent(e.getReportContent());
									dbe.setAddress(e.getReportAddress());
									dbe.setRegion(e.getReportRegion());
									dbe.setUser(WaterApp.getLoginUser().getAccount());
									dbe.setDate(e.getReportTime());
									dbe.setPassword(e.getPassword());
									if (e.getReportImages().size() > 0) dbe.setImages(e.getReportImages().get(0));
									// saveOrUpdate writes the row by its id, so a record returned
									// again updates the stored copy.
									db.saveOrUpdate(dbe);
								}
							}
						} catch (DbException e1) {
							e1.printStackTrace();
						}
					}
					// Reload runs after all saves have finished, so new rows appear in date order
					// together with the cached ones.
					handler.obtainMessage(1000).sendToTarget();
				} else {
					if (!TextUtils.isEmpty(result.getMessage())) {
						Toasts.show(MyPartActivity.this, result.getMessage());
					}
				}
				progressDialog.dismiss();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toasts.show(MyPartActivity.this, R.string.msg_network_error);
				progressDialog.dismiss();
			}
		});
		// Shows whatever is already cached while the request is still in flight.
		loadLocalEvents();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_feedback:
			// Closes whichever activity AppManager reports as top, which is this screen while it
			// is in front.
			AppManager.getInstance().removeActivity(AppManager.getInstance().getTopActivity());
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		// The swipe spinner is stopped at once; loading feedback comes only from the progress
		// dialog when the list is empty.
		swipeRefresh.setRefreshing(false);
		if (events.size() == 0) {
			lastTimestamp = "0";
		} else {
			lastTimestamp = Dates.formatDate(events.get(0).getDate(), "yyyy-MM-dd HH:mm:ss");
		}
		refreshEvents();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	/**
	 * position indexes directly into events, which matches the adapter's rows; the detail screen
	 * receives the id and password extras.
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent(MyPartActivity.this, EventDetailActivity.class);
			DbEvent event = events.get(position);
			intent.putExtra("id", event.getId());
			intent.putExtra("password", event.getPassword());
			startActivity(intent);
		}
	};
}
