/*
 * Lets the user confirm an event location on a Baidu map. On creation it asks WaterApp for the
 * current location. When onLocationSuccess arrives, the map centres there at zoom 16 and the
 * editable address field is filled in. OK returns the trimmed address text as "address" with
 * RESULT_OK.
 */
package com.dalrolix.water.ui.event;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.dalrolix.water.R;
import com.dalrolix.water.WaterApp;
import com.dalrolix.water.callback.AppManager;
import com.dalrolix.water.callback.OnLocationSuccess;
import com.dalrolix.water.ui.BaseActivity;

/**
 * 地图上确认事件地点，以"address"返回地址
 */
public class EventMapActivity extends BaseActivity implements View.OnClickListener, OnLocationSuccess {

	private TextureMapView mapView;
	private EditText addressEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_event_map);
		AppManager.getInstance().pushActivity(this);
		mapView = (TextureMapView) findViewById(R.id.mapview);
		addressEdit = (EditText) findViewById(R.id.edt_address);
		findViewById(R.id.ibtn_back).setOnClickListener(this);
		findViewById(R.id.btn_ok).setOnClickListener(this);
		// The answer arrives later through onLocationSuccess. Until then the map keeps its default
		// view and the address field stays as laid out.
		WaterApp.requestLocation(this);
	}

	@Override
	public void onLocationSuccess(double latitude, double longitude, String province, String city, String district, String address) {
		mapView.getMap().setMapStatus(MapStatusUpdateFactory.newMapStatus(
				new MapStatus.Builder().target(new LatLng(latitude, longitude)).zoom(16f).build()));
		addressEdit.setText(address);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_ok) {
			// Only OK sets a result. Trimming means an address made only of spaces comes back as
			// an empty string.
			setResult(RESULT_OK, new Intent().putExtra("address", addressEdit.getText().toString().trim()));
		}
		// Runs for both buttons, so back closes the screen with no result set.
		AppManager.getInstance().removeActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The map view must follow the activity lifecycle. Each hook forwards to it, and onDestroy
		// frees the map before super.onDestroy.
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onDestroy() {
		mapView.onDestroy();
		super.onDestroy();
	}
}
