/*
 * Builds and uploads a new photograph report. The user takes photos (up to eight), writes a
 * description against a 200-character counter, picks a tag and a reach from two picker fragments,
 * and submits everything with the device location in one multipart POST. Tags are fetched once
 * during view setup, while reaches are fetched each time a location fix arrives, so the reach
 * picker stays empty until location succeeds. Three index-aligned lists track photos: file names
 * for upload, full paths for the viewer, and bitmaps for the grid, where the bitmaps list also
 * carries a trailing add-photo tile.
 */
package com.dalrolix.water.ui.photograph;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.TypeReference;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dalrolix.water.config.ServerHost;
import com.dalrolix.common.ResultMore;
import com.dalrolix.common.ResultOne;
import com.dalrolix.common.util.Bitmaps;
import com.dalrolix.common.util.Dialogs;
import com.dalrolix.common.util.Numbers;
import com.dalrolix.common.util.Toasts;
import com.dalrolix.common.util.Util;
import com.dalrolix.water.R;
import com.dalrolix.water.WaterApp;
import com.dalrolix.water.adapter.CameraPhotoAdapter;
import com.dalrolix.water.callback.AppManager;
import com.dalrolix.water.callback.OnLocationSuccess;
import com.dalrolix.water.callback.OnPhotoDeleteListener;
import com.dalrolix.water.config.AppPaths;
import com.dalrolix.water.entity.PhotoTag;
import com.dalrolix.water.entity.Reach;
import com.dalrolix.water.ui.BaseActivity;
import com.dalrolix.water.widget.CommonPickerFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Title: 拍照上传页面
 * 
 */
public class NewPhotographActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, OnLocationSuccess,
		OnPhotoDeleteListener {

	/** 返回按钮 */
	private LinearLayout backLayout;

	/** 上传按钮 */
	private LinearLayout submitLayout;

	/** 地址 */
	private TextView addressView;

	/** 还可以输入多少个字 */
	private TextView wordCountHintView;

	/** 分类 TextView */
	private TextView tagView;

	/** 河道 TextView */
	private TextView reachView;

	/** 还可以输入多少个字 */
	private TextView wordCountView;

	/** 描述输入框 */
	private EditText descriptionEdit;

	/** 照片九宫格View */
	private GridView photoGrid;

	/** 分类列表 */
	private List<PhotoTag> tags;

	/** 河道列表 */
	private List<Reach> reaches;

	/**
	 * Both pickers are fragments declared in the layout. They are looked up in initViews and stay
	 * hidden until a tap on the matching text view finds data to show.
	 */
	private CommonPickerFragment tagPicker;

	private CommonPickerFragment reachPicker;

	/** 选中的分类 */
	private PhotoTag selectedTag;

	/** 选中的河道 */
	private Reach selectedReach;

	/** 上传的照片名称 */
	private List<String> photoNames;

	/** 用于显示在九宫格中的位图 */
	private List<Bitmap> bitmaps;

	/**
	 * Full paths of the saved photos, kept in the same order as photoNames and as bitmaps without
	 * its trailing add tile. The list is passed to ShowPhotographActivity for viewing.
	 */
	private List<String> photoPaths;

	/** 九宫格的显示适配器 */
	private CameraPhotoAdapter photoAdapter;

	private Dialog progressDialog;

	/**
	 * Set only by onLocationSuccess. While longitude and latitude are both null, the add tile will
	 * not open the camera; once set, both values become part of each new photo's file name.
	 */
	private String region, longitude, latitude;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 设置无标题
		setContentView(R.layout.activity_photograph_new);
		AppManager.getInstance().pushActivity(this);
		// The lists are created before initViews, because initViews adds the add tile to bitmaps
		// and starts the tag request whose callback fills tags.
		photoNames = new ArrayList<>(8);
		tags = new ArrayList<>(8);
		reaches = new ArrayList<>(8);
		bitmaps = new ArrayList<>(8);
		photoPaths = new ArrayList<>();
		initViews();
	}

	/**
	 * 初始化界面
	 */
	private void initViews() {

		// 分类选择器
		tagPicker = (CommonPickerFragment) getSupportFragmentManager().findFragmentById(R.id.fgmt_tagpicker);
		tagPicker.setOnSelectedListener(tagSelectedListener);
		tagPicker.hide();

		// 河道选择器
		reachPicker = (CommonPickerFragment) getSupportFragmentManager().findFragmentById(R.id.fgmt_reachpicker);
		reachPicker.setOnSelectedListener(reachSelectedListener);
		reachPicker.hide();

		// Tags are requested once here, while reaches are loaded from onLocationSuccess after each
		// location fix.
		loadTags();

		{ // 分类
			tagView = (TextView) findViewById(R.id.tv_tag);
			tagView.setOnClickListener(this);
		}

		{ // 河道
			reachView = (TextView) findViewById(R.id.tv_reach);
			reachView.setOnClickListener(this);
		}

		wordCountView = (TextView) findViewById(R.id.tv_wordcount);
		addressView = (TextView) findViewById(R.id.tv_address);
		wordCountHintView = (TextView) findViewById(R.id.tv_wordcount);

		// 加载位置信息
		WaterApp.requestLocation(this);

		backLayout = (LinearLayout) findViewById(R.id.ibtn_back);
		submitLayout = (LinearLayout) findViewById(R.id.btn_submit);

		descriptionEdit = (EditText) findViewById(R.id.et_description);
		descriptionEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The count is recomputed from the whole field on every change. With 15 characters
				// entered it shows 185 remaining, and pasting or deleting text is handled the same
				// way.
				int number = 200 - descriptionEdit.getText().toString().length();
				wordCountView.setText("还能输入"+number+"个字");
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		photoGrid = (GridView) findViewById(R.id.gv_image);
		// The add-photo tile is the first bitmap and, until photos are taken, the only one. New
		// photos are inserted just before it, so it stays last.
		bitmaps.add(BitmapFactory.decodeResource(getResources(), R.drawable.jia));
		photoAdapter = new CameraPhotoAdapter(this, bitmaps);
		photoAdapter.setOnPhotoDeleteListener(this);
		photoGrid.setAdapter(photoAdapter);
		photoGrid.setOnItemClickListener(this);
		backLayout.setOnClickListener(this);
		submitLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_back:
			// 关闭当前页面，并将当前Activity从栈中移除
			AppManager.getInstance().removeActivity(this);
			break;
		case R.id.tv_tag:
			if (tags != null && tags.size() > 0) {
				tagPicker.show();
			} else {
				Toasts.show(app, R.string.photograph_no_tag);
			}
			break;
		case R.id.tv_reach:
			if (reaches != null && reaches.size() > 0) {
				reachPicker.show();
			} else {
				Toasts.show(app, R.string.photograph_no_reach);
			}
			break;
		case R.id.btn_submit:
			// At least one photo is required before uploading; tag, reach and description are
			// optional here.
			if (photoNames.size() == 0) {
				Toasts.show(this, R.string.phone_min_1);
				break;
			}
			submit();
			break;
		}
	}

	/** 提交 */
	private void submit() {
		// 不支持表情字符
		if(Util.isEmoji(String.valueOf(descriptionEdit.getText()))){
			Toasts.show(getApplicationContext(), "本版本暂不支持表情");
			return;
		}
		if (progressDialog == null) {
			progressDialog = Dialogs.createProgressDialog(this);
		}
		progressDialog.show();

		RequestParams params = new RequestParams();

		// Account, tag id and reach id are added only when available. The address text,
		// description, region and coordinates are added whatever their state.
		if (WaterApp.isLoggedIn()) {
			params.addBodyParameter("account", WaterApp.getLoginUser().getAccount());
		}
		if (selectedTag != null) {
			params.addBodyParameter("msgId", selectedTag.getId());
		}
		if (selectedReach != null) {
			params.addBodyParameter("reach", String.valueOf(selectedReach.getId()));
		}
		params.addBodyParameter("address", String.valueOf(addressView.getText()));
		params.addBodyParameter("description", String.valueOf(descriptionEdit.getText()));
		params.addBodyParameter("region", region);
		params.addBodyParameter("longitude", longitude);
		params.addBodyParameter("latitude", latitude);

		// Each stored photo name adds one more "files" part, so three photos give three parts
		// under the same key.
		for (String photoPath : photoNames) {
			// 将照片文件上传
			params.addBodyParameter("files", getStorageFile(photoPath), "");
		}

		httpUtils.send(HttpRequest.HttpMethod.POST, ServerHost.url("http://203.0.113.10:9200/water-service/photograph"), params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						ResultOne<String> data = ResultOne.fromJson(responseInfo.result, new TypeReference<ResultOne<String>>() {
						});
						// The dialog is dismissed before the result is checked, so it closes on
						// success and on server-reported failure alike. A failure without a
						// message closes silently.
						progressDialog.dismiss();
						if ("success".equals(data.getResult())) {
							Toasts.show(getApplicationContext(), R.string.msg_submit_success);
							// On success the temporary photo directory is emptied and a "refresh"
							// broadcast is sent before finishing, so a receiver for that action
							// can reload its data.
							clearPhotoCache();
							sendBroadcast(new Intent("refresh"));
							finish();
						} else {
							if (!TextUtils.isEmpty(data.getMessage())) {
								Toasts.show(getApplicationContext(), data.getMessage());
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toasts.show(getApplicationContext(), R.string.msg_network_error);
						progressDialog.dismiss();
					}
				});

	}

	/**
	 * Deletes the direct entries of the temporary photo directory and leaves the directory itself
	 * in place. A missing path, or a path that is a plain file, is skipped.
	 */
	private void clearPhotoCache() {
		File file = new File(AppPaths.tempPath);
		if (file.exists() && file.isDirectory()) {
			String[] entries = file.list();
			for (int i = 0; i < entries.length; i++) {
				File entryFile = new File(file, entries[i]);
				entryFile.delete();
			}
		}
	}

	/** 加载分类数据 */
	private void loadTags() {
		httpUtils.send(HttpRequest.HttpMethod.GET, ServerHost.url("http://203.0.113.10:9200/water-service/system/photoTag"), new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				System.out.println("response:" + responseInfo.result);
				ResultMore<PhotoTag> data = ResultMore.fromJson(responseInfo.result, new TypeReference<ResultMore<PhotoTag>>() {
				});
				if ("success".equals(data.getResult())) {
					// The list is cleared before refilling, so picker row i always matches
					// tags.get(i) from the latest response.
					tags.clear();
					tags.addAll(data.getData());
					if (tags != null && tags.size() != 0) {
						// 遍历
						String[] tagArray = new String[tags.size()];
						for (int i = 0; i < tags.size(); i++) {
							tagArray[i] = tags.get(i).getName();
						}
						tagPicker.initData(tagArray);
					} else {
						tagView.setText(R.string.photograph_no_tag);
					}
					System.out.println("tagList:" + String.valueOf(tags));
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toasts.show(NewPhotographActivity.this, R.string.msg_serviceunusual);
			}
		});
	}

	/** 加载河道数据 */
	private void loadReaches() {
		// Reaches are requested for a fixed region string, not the district from the location fix.
		RequestParams params = new RequestParams("utf-8");
		params.addBodyParameter("region", "宜兴市");
		httpUtils.send(HttpRequest.HttpMethod.POST, ServerHost.url("http://203.0.113.10:9200/water-service/reach"), params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						ResultMore<Reach> data = ResultMore.fromJson(responseInfo.result, new TypeReference<ResultMore<Reach>>() {
						});
						if ("success".equals(data.getResult())) {
							reaches.clear();
							reaches.addAll(data.getData());
							// Same scheme as the tags: the list is replaced wholesale and its
							// names become picker rows in list order.
							if (reaches != null && reaches.size() != 0) {
								// 遍历
								String[] reachArray = new String[reaches.size()];
								for (int i = 0; i < reaches.size(); i++) {
									reachArray[i] = reaches.get(i).getName();
								}
								reachPicker.initData(reachArray);
							} else {
								reachView.setText(R.string.photograph_no_reach);
							}
							System.out.println("reachList:" + String.valueOf(reaches));
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toasts.show(NewPhotographActivity.this, R.string.msg_serviceunusual);
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 9999 is handled only when the result is not cancelled. The work is posted
		// to the handler as message 9999 instead of being done inline.
		if (9999 == requestCode) {
			if (resultCode != Activity.RESULT_CANCELED) {
				this.handler.obtainMessage(9999).sendToTarget();
			}
		}
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 9999:
				// Each photo is named <millis>_<longitude>_<latitude>.jpg, so shots taken at one
				// spot differ only by their millisecond prefix.
				String photoName = new StringBuffer(128).append(System.currentTimeMillis()).append('_').append(longitude).append('_')
						.append(latitude).append(".jpg").toString();
				String path = AppPaths.photoPath + photoName;
				Bitmap bitmap = Bitmaps.zoomOutBitmapAndOutput(AppPaths.tmpPhotoFile, path);
				// The three lists change only when a bitmap comes back. The bitmap goes in at size
				// - 1, just before the add tile: with two photos the new one lands at index 2 and
				// the tile moves to index 3.
				if (bitmap != null) {
					photoNames.add(photoName);
					bitmaps.add(bitmaps.size() - 1, bitmap);
					photoPaths.add(path);
					photoAdapter.notifyDataSetChanged();
				}
				break;
			}

			super.handleMessage(msg);
		}

	};

	// interaction methods
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only the last cell, the add tile, leads to the camera. With 8 photos the tile sits at
		// position 8 and is refused, which caps the grid at eight photos. Location must be known
		// first, since the coordinates go into the file name.
		if (position == bitmaps.size() - 1) {
			if (longitude == null && latitude == null) {
				Toasts.show(getApplicationContext(), R.string.msg_location_now);
			} else if (position >= 8) {
				Toasts.show(getApplicationContext(), R.string.msg_photomore_8);
			} else {
				requestCameraPermission();
			}
		} else {
			// Any other cell is a photo, and its position indexes photoPaths directly because
			// photos come before the add tile.
			Intent intent = new Intent(NewPhotographActivity.this, ShowPhotographActivity.class);
			intent.putExtra("atphone", "111");
			intent.putExtra("position", position);
			intent.putStringArrayListExtra("photos", (ArrayList<String>) photoPaths);
			startActivity(intent);
		}
	}

	@Override
	public void onLocationSuccess(double latitude, double longitude, String province, String city, String district, String address) {
		addressView.setText(address);
		// The district becomes the upload's region, and the coordinates are kept as formatted
		// strings for the request and the file names. Each fix also triggers a fresh reach load.
		this.region = district;
		this.longitude = Numbers.formatDouble(longitude);
		this.latitude = Numbers.formatDouble(latitude);
		loadReaches();
	}

	@Override
	public void onPhotoDeleted(int position) {
		// The same index is removed from all three lists to keep them aligned. This requires the
		// adapter to report a photo position, not the add tile's.
		photoNames.remove(position);
		bitmaps.remove(position);
		photoPaths.remove(position);
		photoAdapter.notifyDataSetChanged();
	}

	CommonPickerFragment.OnSelectedListener tagSelectedListener = new CommonPickerFragment.OnSelectedListener() {
		@Override
		public void onSelected(int i) {
			// The row index from the picker maps straight into tags, which has the same order as
			// the array given to initData.
			selectedTag = tags.get(i);
			tagView.setText(selectedTag.getName());
		}
	};

	CommonPickerFragment.OnSelectedListener reachSelectedListener = new CommonPickerFragment.OnSelectedListener() {
		@Override
		public void onSelected(int i) {
			selectedReach = reaches.get(i);
			reachView.setText(selectedReach.getName());
		}
	};

	@TargetApi(23)
	private void requestCameraPermission(){
		// Camera and storage-write permissions must both be granted already. Otherwise both are
		// requested together under code 100, and the photo is taken from
		// onRequestPermissionsResult.
		if(ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)==PackageManager.PERMISSION_GRANTED&&ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)==PackageManager.PERMISSION_GRANTED){
			takePhoto();
		}else{
			//请求权限
			ActivityCompat.requestPermissions(NewPhotographActivity.this,new String[]{Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE},100);
		}
	}

	@TargetApi(23)
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if(requestCode==100){
			// The result entries follow the request array order: index 0 is CAMERA and index 1 is
			// WRITE_EXTERNAL_STORAGE. The photo is taken only when both are granted.
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED&&grantResults[1] == PackageManager.PERMISSION_GRANTED) {
				takePhoto();
			} else {
				Toast.makeText(this, "已拒绝权限！", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
