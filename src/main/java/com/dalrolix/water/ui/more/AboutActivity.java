/*
 * Shows a version label followed by the installed version name, and closes itself through
 * AppManager when the back image is tapped.
 */
package com.dalrolix.water.ui.more;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.dalrolix.water.R;
import com.dalrolix.water.callback.AppManager;
import com.dalrolix.water.service.AppVersionHelper;
import com.dalrolix.water.ui.BaseActivity;

/**
 * 关于：应用名称与版本
 */
public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_about);
		AppManager.getInstance().pushActivity(this);
		((TextView) findViewById(R.id.tv_version)).setText("版本 " + AppVersionHelper.getAppVersion(this));
		findViewById(R.id.iv_goback).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppManager.getInstance().removeActivity(AboutActivity.this);
			}
		});
	}
}
