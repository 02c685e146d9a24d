/*
 * Shows a pull-to-refresh, scroll-paged list of exposure events for the configured city, fetched
 * by POST from the exposure endpoint. Every load goes through getExposureFromServer, which reads
 * the shared reportTime and forward fields that onRefresh, onScrollStateChanged, onCityChanged and
 * the refresh broadcast set first. Forward 0 with reportTime "0" replaces the list, forward 0 with
 * a time appends older items, and forward 1 prepends newer ones. The list must exist before any
 * load, so the first fetch runs from onActivityCreated, after onCreateView has built the views.
 * Tapping an item opens its detail screen, and the complain icon starts a new event only for
 * logged-in users.
 */
package com.dalrolix.water.widget;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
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
import com.dalrolix.water.ui.event.NewEventActivity;
import com.dalrolix.water.ui.self.LoginActivity;

import java.util.ArrayList;
import java.util.List;

public class ExposureFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,
	View.OnClickListener,
	AbsListView.OnScrollListener,
	AdapterView.OnItemClickListener,
	OnCityChooseListener {

	/**
	 * Endpoint passed through ServerHost.url before use; every list request goes here as a POST
	 * with query string parameters.
	 */
	private static final String URL = ServerHost.url("http://203.0.113.10:9200/water-service/event/exposure");
	private final HttpUtils httpUtils = WaterApp.getHttpUtils();
	private SwipeRefreshLayout swipeRefreshLayout;
	private ListView lvExposure;
	private ImageView ivRankList;
	private ImageView ivComplain;
	private TextView tvCityTextView;
	/**
	 * True when the last older-page load returned a full batch of 10, which lets scroll paging ask
	 * for more.
	 */
	private boolean hasData;
	/**
	 * Set before each request and cleared in both callbacks, so the scroll listener does not start
	 * a second page load while one is pending.
	 */
	private boolean loading;
	private ExposureAdapter adapter;
	private View view;
	private FrameLayout frameLayout;
	private Dialog dialog;
	private List<Event> eventList;
	/**
	 * Direction of the next request: 0 loads from the start, or older than reportTime, and
	 * appends; 1 loads newer than reportTime and prepends.
	 */
	private int forward;
	/**
	 * The string "0" means no anchor; otherwise this holds a report time formatted as yyyy-MM-dd
	 * HH:mm:ss, which is turned back into a timestamp when sent.
	 */
	private String reportTime = "0", id;
	private boolean isfirst = true;
	private Snackbar mSnackBar;

	// 这个广播接收者用来接收广播，如有的话刷新事件页面
	private BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Resets both anchor fields so the next response is treated as a fresh first page and
			// replaces the list.
			eventList.clear();
			forward = 0;
			reportTime = "0";
			getExposureFromServer();
		}
	};

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup
		container, @Nullable Bundle savedInstanceState) {

		// The inflated view is cached across calls, so listeners and the broadcast receiver are
		// set up once per fragment instance and later calls return the same view.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_exposure, null);
			/*设置 contentview fragment的view*/
			frameLayout = (FrameLayout) view.findViewById(R.id.snackbar);

			tvCityTextView = (TextView) view.findViewById(R.id.tv_city);
			ivRankList = (ImageView) view.findViewById(R.id.iv_ranklist);
			ivComplain = (ImageView) view.findViewById(R.id.iv_complain);
			ivComplain.setOnClickListener(this);
			ivRankList.setOnClickListener(this);

			lvExposure = (ListView) view.findViewById(R.id.lv_exposure);
			lvExposure.setOnItemClickListener(this);
			lvExposure.setOnScrollListener(this);
			swipeRefreshLayout = (SwipeRefreshLayout) view
				.findViewById(R.id.swipe_exposure);
			swipeRefreshLayout.setOnRefreshListener(this);
			swipeRefreshLayout.setColorScheme(
				android.R.color.holo_green_dark,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("demo.broadcast.action");
			// Registered on the activity and paired with the unregister in onDestroy, which checks
			// view because registration only happens once the view exists.
			getActivity().registerReceiver(mRefreshBroadcastReceiver,
				intentFilter);
		}
		return view;
	}

	@Override
	public void onDestroy() {
		if (view != null) getActivity().unregisterReceiver(mRefreshBroadcastReceiver);
		super.onDestroy();
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The adapter check limits the list, adapter and first fetch to a single run; eventList
		// must exist before getExposureFromServer reads its size.
		if (adapter == null) {
			eventList = new ArrayList<>(16);
			adapter = new ExposureAdapter(getActivity(), eventList);
			lvExposure.setAdapter(adapter);
			isfirst = true;
			getExposureFromServer();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * 从服务端拿数据
	 */
	private void getExposureFromServer() {
		// The blocking progress dialog appears only when the list is empty, so refreshes and page
		// loads over existing items run without it.
		if (eventList.size() <= 0) {
			if (dialog == null)
				dialog = Dialogs.createProgressDialog(getActivity(), R.string.msg_load_data);
			dialog.show();
		}
		RequestParams requestParams = new RequestParams();
		// With an anchor, the formatted time is converted back into a timestamp; without one, the
		// server gets "0".
		if (!(reportTime.equals("0"))) {
			requestParams.addQueryStringParameter("timestamp", Dates.getTimestamp(reportTime));
		} else {
			requestParams.addQueryStringParameter("timestamp", "0");
		}


		requestParams.addQueryStringParameter("forward", String.valueOf(forward));
		requestParams.addQueryStringParameter("region", String.valueOf(AppConfig.getInstance().getCityCode()));
		loading = true;
		httpUtils.send(HttpRequest.HttpMethod.POST, URL, requestParams, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				loading = false;

				ResultMore<Event> resultMore = ResultMore.fromJson(responseInfo.result,
					new TypeReference<ResultMore<Event>>() {
					});
				dialog.dismiss();
				if ("success".equals(resultMore.getResult())) {
					//消息返回成功
					List<Event> result = resultMore.getData();
					// Only a fresh query (no anchor, forward 0) clears existing items, which is
					// the case on first entry, after a city change or after the refresh broadcast.
					if (reportTime.equals("0") && forward == 0) {
						eventList.clear();// 第一次进入，或点击城市图标时，
					}
					if (forward == 0) {
						// A batch of exactly 10 keeps paging on; for example, 7 results set
						// hasData false, so reaching the end triggers no further loads. A forward
						// 1 refresh leaves hasData unchanged.
						hasData = result.size() == 10;
						eventList.addAll(result);
					} else {
						// Newer events are inserted at index 0 in the order the server returned
						// them, above the current first item.
						eventList.addAll(0, result);
					}
					Log.e("---yxgz", String.valueOf(eventList));
					adapter.notifyDataSetChanged();

				} else {
					// 消息没有返回成功，提示出错
					if (!TextUtils.isEmpty(resultMore.getMessage())) {
						Toasts.show(getActivity(), resultMore.getMessage());
					}
				}

			}

			@Override
			public void onFailure(HttpException e, String s) {
				// Clearing loading here too lets a later scroll retry after a failed request.
				loading = false;
				Toasts.show(getActivity(), R.string.msg_data_error);
				dialog.dismiss();
			}
		});
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
		int visibleItemCount, int totalItemCount) {

	}

	/**
	 * 把一条曝光投诉点击查看,传入此条曝光数据
	 *
	 * @param position
	 */

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
		long id) {
		Intent intent = new Intent(getActivity(),
			ExposureDetailActivity.class);
		// The position indexes eventList directly, which works because the adapter was built on
		// this same list.
		intent.putExtra("__data__", eventList.get(position));
		startActivity(intent);

	}

	@Override
	public void onRefresh() {
		// The newest item sits at index 0, so its report time is the anchor for fetching anything
		// newer; with an empty list this falls back to a fresh first load.
		if (eventList.size() > 0) {// 刷新时，如果已有数据就取第一条数据的上报时间，获取更新的数据。
			reportTime = Dates.formatDate(eventList.get(0).getReportTime(),
				"yyyy-MM-dd HH:mm:ss");
			forward = 1;
			getExposureFromServer();

		} else {
			forward = 0;
			reportTime = "0";
			getExposureFromServer();
		}

		// The swipe indicator is hidden straight away, not when the request finishes.
		swipeRefreshLayout.setRefreshing(false);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 拉到底部时再获取数据
		if (scrollState == ListView.OnScrollListener.SCROLL_STATE_IDLE
			&& hasData && !loading) {

			int lastVisibleItemPosition = lvExposure
				.getLastVisiblePosition();
			int count = eventList.size();
			// Example: with 20 items and last visible position 18, 20 - 18 = 2 is under 3, so the
			// next older page is requested from the last item's report time; at position 17 the
			// difference is 3 and nothing loads.
			if (count - lastVisibleItemPosition < 3) {// 当还有3条未浏览数据时，加载下一页数据
				reportTime = Dates.formatDate(
					eventList.get(count - 1).getReportTime(),
					"yyyy-MM-dd HH:mm:ss");
				System.out.println(reportTime);
				forward = 0;
				getExposureFromServer();
			}
		}
	}

	/**
	 * 选择城市后重新获取曝光数据
	 *
	 * @param cityId
	 * @param cityName
	 * @param provinceId
	 * @param provinceName
	 */
	public void onCityChanged(long cityId, String cityName, long provinceId, String provinceName) {
		// Resetting the anchor makes the response replace the list; the new region is read from
		// AppConfig inside getExposureFromServer, not from these parameters.
		reportTime = "0";
		forward = 0;
		getExposureFromServer();

	}


	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.iv_complain) {
			// Without login, the snackbar offers the login screen instead and no new event screen
			// opens.
			if (!WaterApp.isLoggedIn()) {
				showSnack();
				return;
			}
			Intent intent = new Intent(getActivity(), NewEventActivity.class);
			intent.putExtra("type", "event");
			startActivity(intent);
		}
	}

	/**
	 * Finds the message TextView inside the snackbar's view by the design library's snackbar_text
	 * id and sets its color; the action helper below does the same with snackbar_action.
	 */
	public static void setSnackbarMessageTextColor(Snackbar snackbar, int color) {
		View snackbarView = snackbar.getView();
		TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
		textView.setTextColor(color);
	}

	/**
	 * Sets the text color of the action returned by Snackbar.make(...).setAction();
	 */
	public static void setSnackbarActionTextColor(Snackbar snackbar, int color) {
		View snackbarView = snackbar.getView();
		TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_action);
		textView.setTextColor(color);
	}

	/**
	 * 提示用户先登录，可跳转到登录页
	 */
	private void showSnack() {

		// The snackbar is attached to the frame layout found in onCreateView, and its action opens
		// LoginActivity with request code 1.
		mSnackBar = Snackbar.make(frameLayout,
			"请先登录", Snackbar.LENGTH_LONG)
			.setAction("登录", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
						LoginActivity.class);
					startActivityForResult(intent, 1);
				}
			});

		// Message and action text get separate colors through the static helpers before the
		// snackbar is shown.
		setSnackbarMessageTextColor(mSnackBar, Color.parseColor("#FFFFFF"));
		setSnackbarActionTextColor(mSnackBar, Color.parseColor("#e51c23"));
		mSnackBar.show();
	}


}
