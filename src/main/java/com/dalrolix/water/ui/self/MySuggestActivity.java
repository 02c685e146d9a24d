/*
 * Fetches the logged-in user's suggestions once, with a GET request carrying the user id and key,
 * and lists them. A progress dialog is shown until the request either fails or succeeds. On
 * success the returned items are appended to the adapter's list. Tapping a row passes that Suggest
 * object to SuggestDetaily. The back button asks AppManager to remove this activity.
 */
package com.dalrolix.water.ui.self;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.TypeReference;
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
import com.dalrolix.water.adapter.SuggestAdapter;
import com.dalrolix.water.callback.AppManager;
import com.dalrolix.water.entity.Suggest;
import com.dalrolix.water.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的建议
 */
public class MySuggestActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private SuggestAdapter adapter;
	private List<Suggest> suggests;
	/**
	 * Kept so onClick can remove this exact activity from the same manager it was pushed into.
	 */
	private AppManager appManager;
	private ListView listView;
	private LinearLayout backButton;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mysuggest);
		appManager = AppManager.getInstance();
		appManager.pushActivity(this);
		initViews();
	}

	public void initViews() {
		backButton = (LinearLayout) findViewById(R.id.iv_goback);
		backButton.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.lv_mycollect);
		// The list exists before the request starts, so the callback always has a target to append
		// to.
		suggests = new ArrayList<Suggest>(16);
		loadSuggests();
		adapter = new SuggestAdapter(this, suggests);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	private void loadSuggests() {
		// A local final dialog is captured by the callback, and each call creates and shows its
		// own dialog.
		final Dialog progressDialog = Dialogs.createProgressDialog(this, "数据获取中...");
		progressDialog.show();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("user", WaterApp.getLoginUser().getId());
		params.addQueryStringParameter("key", WaterApp.getLoginUser().getKey());
		Log.e("=url", "http://203.0.113.10:9200/water-service/suggest?user=" + WaterApp.getLoginUser().getId());
		// httpUtils is inherited from BaseActivity; the user id and key travel as query-string
		// parameters.
		httpUtils.send(HttpRequest.HttpMethod.GET, ServerHost.url("http://203.0.113.10:9200/water-service/suggest"), params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						// The dialog is dismissed only while it is showing, so a dialog that was
						// already closed is left alone.
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						Toasts.show(MySuggestActivity.this, "获取失败");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						Log.e("=============", responseInfo.result);
						ResultMore<Suggest> result = ResultMore.fromJson(responseInfo.result,
								new TypeReference<ResultMore<Suggest>>() {
								});
						if ("success".equals(result.getResult())) {
							// Appends without clearing; this is correct here because loadSuggests
							// runs only once, from initViews.
							suggests.addAll(result.getData());
							adapter.notifyDataSetChanged();
						} else {
							// A non-success result shows the server's message as-is, even when it
							// is empty.
							Toasts.show(MySuggestActivity.this, result.getMessage());
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_goback:
			appManager.removeActivity(this);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, SuggestDetaily.class);
		// The whole Suggest object is passed as an extra for the detail screen to read back under
		// the key "suggest".
		intent.putExtra("suggest", suggests.get(position));
		startActivity(intent);
	}
}
