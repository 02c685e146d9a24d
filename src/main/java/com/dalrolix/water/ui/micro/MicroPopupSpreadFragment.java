/*
 * Shows a region's spread count and a list of its child regions from the same micro total
 * endpoint, for the city code stored in AppConfig. It follows the layout of the schedule fragment:
 * the view is inflated once, setup in onActivityCreated runs while adapter is null, loadTotal
 * refills the shared regions list and posts message 1000 for a redraw, and a broadcast with the
 * matching action reloads. This fragment registers its receiver before the first load, checks the
 * returned data for null, and sets the percent only from the sum.
 */
package com.dalrolix.water.ui.micro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.dalrolix.common.ResultOne;
import com.dalrolix.common.util.AppConfig;
import com.dalrolix.water.R;
import com.dalrolix.water.WaterApp;
import com.dalrolix.water.adapter.MicroPopupSpreadAdapter;
import com.dalrolix.water.callback.OnCityChooseListener;
import com.dalrolix.water.entity.MicroRegionInfo;

import java.util.ArrayList;
import java.util.List;

public class MicroPopupSpreadFragment extends Fragment implements OnCityChooseListener {
	private View rootView;

	private ListView listView;
	private TextView countView; //点抄总户数
	private TextView percentView; //完成比例

	private MicroPopupSpreadAdapter adapter;
	/**
	 * Shared with the adapter; loadTotal changes its contents but never replaces the list.
	 */
	private List<MicroRegionInfo> regions;
	/**
	 * Set to an empty object during setup, so the sum check in loadTotal reads a value even before
	 * any data arrives.
	 */
	private MicroRegionInfo regionInfo;
	private SpreadReceiver receiver;

	private final HttpUtils http = WaterApp.getHttpUtils();
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == 1000){
				adapter.notifyDataSetChanged();
			}
		}
	};

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		if(rootView == null){
			rootView = inflater.inflate(R.layout.fragment_micro_popupspread, container, false);
			listView = (ListView) rootView.findViewById(R.id.lv_micropopup);
			countView = (TextView) rootView.findViewById(R.id.tv_micro_count);
			percentView = (TextView) rootView.findViewById(R.id.tv_micro_percent);
		}
		return rootView;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// One-time setup guard, so a repeated call neither resets the list nor registers a second
		// receiver.
		if(adapter == null){
			regions = new ArrayList<>();
			regionInfo = new MicroRegionInfo();
			adapter = new MicroPopupSpreadAdapter(getContext(),regions);
			listView.setAdapter(adapter);

			receiver = new SpreadReceiver();
			// Because the receiver is registered before the first request, a broadcast that comes
			// while that request is pending also starts a reload.
			getActivity().registerReceiver(receiver,new IntentFilter("jason.broadcast.action"));

			//获取数据
			loadTotal();

		}
	}

	/**
	 * 加载数据
	 * **/
	public void loadTotal(){
		RequestParams params = new RequestParams();
		long code = AppConfig.getInstance().getCityCode();
		params.addQueryStringParameter("region",String.valueOf(code));
		String url = ServerHost.url("http://203.0.113.10:9200/water-service/micro/total");
		// On failure only the stack trace is printed, and the views keep their values.
		http.send(HttpRequest.HttpMethod.GET, url, params ,new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException e, String s) {
				e.printStackTrace();
			}

			@Override
			public void onSuccess(ResponseInfo<String> info) {
				ResultOne<MicroRegionInfo> one = ResultOne.fromJson(info.result, new TypeReference<ResultOne<MicroRegionInfo>>() {
				});
				if ("success".equals(one.getResult())) {
					// The list is emptied on every successful result, even when the data turns out
					// to be null.
					regions.clear();
					// When the data or its children are null, regionInfo and the count view keep
					// their previous values while the list stays empty.
					if(one.getData() != null){
						//不为空则操作
						if(one.getData().getChildren() != null){
							regions.addAll(one.getData().getChildren());
							regionInfo = one.getData();
							countView.setText("" + regionInfo.getSum());
						}
					}

					Message msg = handler.obtainMessage();
					msg.what = 1000;

					// The percent depends only on the sum: a sum of 0 shows "0", and any other
					// sum, for example 57, shows "100".
					if(regionInfo.getSum() == 0){
						percentView.setText("0");
					}else{
						percentView.setText("100");
					}

					// Sent after the list has been refilled, so the handler's redraw shows the new
					// rows.
					msg.sendToTarget();
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(receiver);
	}

	class SpreadReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("jason.broadcast.action")) {
				loadTotal();
			}
		}
	}
}
