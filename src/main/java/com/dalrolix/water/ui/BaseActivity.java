/*
 * Base class for the app's screens: it shares the global HTTP, database and app objects, launches
 * the camera into a fixed temporary file, and routes the back key through AppManager. It also
 * reports pause and resume to the analytics agent.
 */
package com.dalrolix.water.ui;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.dalrolix.water.WaterApp;
import com.dalrolix.water.callback.AppManager;
import com.dalrolix.water.config.AppPaths;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

/**
 * {@link FragmentActivity}基类
 * 
 */
public abstract class BaseActivity extends FragmentActivity {

	/*------------------------全局变量----------------------- */
	protected static final HttpUtils httpUtils = WaterApp.getHttpUtils();// 网络请求
	protected final DbUtils dbUtils = WaterApp.getDbUtils();// 数据库
	protected static final WaterApp app = WaterApp.getInstance();// 应用全局参数变量

	/**
	 * 拍照
	 */
	public void takePhoto() {
		// EXTRA_OUTPUT makes the camera write the full image to this fixed temporary file, and the
		// result returns to onActivityResult with request code 9999.
		Uri imageFileUri = Uri.fromFile(new File(AppPaths.tmpPhotoFile));
		Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		i.putExtra(MediaStore.EXTRA_OUTPUT, imageFileUri);
		startActivityForResult(i, 9999);
	}

	/**
	 * 获取存储目录下对应名称的文件
	 */
	public File getStorageFile(String uuid) {
		if (!TextUtils.isEmpty(uuid)) {
			// The name is joined to photoPath by plain concatenation, and a null or empty uuid
			// returns null.
			return new File(AppPaths.photoPath + uuid);
		}
		return null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Which path runs depends on whether the top activity's toString contains
			// "MainActivity"; for any other top activity, that activity is removed from
			// AppManager.
			if (AppManager.getInstance().getTopActivity().toString()
			        .contains("MainActivity")) {
				AppManager.getInstance().handleBackPress();
			} else {
				AppManager.getInstance().removeActivity(
				        AppManager.getInstance().getTopActivity());
			}
		}
		// Returns false for every key, and super.onKeyDown is never called.
		return false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pause and resume are reported as a pair so the analytics agent can time each screen's
		// session.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
