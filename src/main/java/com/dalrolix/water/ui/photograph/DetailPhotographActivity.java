/*
 * Displays one uploaded photograph record passed in through the Intent: its description, upload
 * time, region name, a tag badge and a grid of thumbnails built from the record's Photo URLs. The
 * same URL list feeds the grid adapter and is handed to ShowPhotographActivity, together with the
 * tapped position, when a thumbnail is clicked. The activity registers with AppManager on
 * creation, leaves through AppManager on back, and reports resume and pause to the analytics
 * agent.
 */
package com.dalrolix.water.ui.photograph;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.dalrolix.common.util.Dates;
import com.dalrolix.common.util.Toasts;
import com.dalrolix.water.R;
import com.dalrolix.water.adapter.PhotoAdapter;
import com.dalrolix.water.callback.AppManager;
import com.dalrolix.water.config.AppData;
import com.dalrolix.water.entity.Photo;
import com.dalrolix.water.entity.Photograph;
import com.dalrolix.water.ui.BaseActivity;
import com.dalrolix.water.widget.GridViewNoScroll;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class DetailPhotographActivity extends BaseActivity implements View.OnClickListener {
	private GridViewNoScroll photoGrid;
	private TextView contentView, dateView,placeView,tagView;
	private List<Photo>photos;
	private AppManager appManager=AppManager.getInstance();
	private LinearLayout backLayout;
	/** 图片显示配置,用于缓存 */
	private DisplayImageOptions displayOptions;
	/**
	 * 照片的url列表
	 */
	private List<String> photoUrls;
	private Photograph photograph;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 设置无标题
		// The record is required. Without the "photograph" extra the activity shows a toast,
		// finishes and returns before setContentView, so no view lookups run.
		photograph =(Photograph)getIntent().getSerializableExtra("photograph");
		if (photograph == null) {
			Toasts.show(this, R.string.data_error);
			finish();
			return;
		}
		setContentView(R.layout.activity_photograph_detail);
		AppManager.getInstance().pushActivity(this);
		initViews();
	}

	private void initViews() {
		backLayout = (LinearLayout)findViewById(R.id.ibtn_back);
		photoGrid = (GridViewNoScroll) findViewById(R.id.gv_photo);
		contentView = (TextView) findViewById(R.id.showcontent);
		placeView=(TextView)findViewById(R.id.showplace);
		dateView = (TextView) findViewById(R.id.showdate);
		tagView=(TextView)findViewById(R.id.tv_showtag);
		photoUrls=new ArrayList<String>();
		backLayout.setOnClickListener(this);
		photos=photograph.getPhotos();
		// Everything inside this block needs at least one photo. With an empty list the text views
		// keep their layout defaults and the grid below gets an empty URL list.
		if (photos.size() > 0) {
			for(Photo photo:photos){
				photoUrls.add(photo.getUrl());
			}
			
			// Null and empty descriptions are treated alike: the description view is removed and
			// the grid gets 10-pixel side padding in its place.
			if (photograph.getDescription() != null &&!"".equals(photograph.getDescription())) {
				contentView.setText(photograph.getDescription());
			} else {
				contentView.setVisibility(View.GONE);
				photoGrid.setPadding(10, 0, 10, 0);
			}
			dateView.setText(Dates.formatDate(photograph.getUploadDate(), "yyyy-MM-dd HH:mm:ss"));
			placeView.setText(photograph.getRegionName());
			if(photograph.getTagName()!=null&&!"".equals(photograph.getTagName())){
					// The tag is matched by exact string against the first two entries of
					// AppData.activityNames to choose a badge background. Any other non-empty tag
					// keeps the tag view visible with its default background; only a missing or
					// empty tag hides it.
					if(photograph.getTagName().equals(AppData.activityNames[0])){
						tagView.setBackgroundDrawable(getResources().getDrawable(R.drawable.river_beautyactivity));
					}else if(photograph.getTagName().equals(AppData.activityNames[1])){
						tagView.setBackgroundDrawable(getResources().getDrawable(R.drawable.river_qingsanhe));
					}
			}else{
				tagView.setVisibility(View.GONE);
			}
			displayOptions = new DisplayImageOptions.Builder().showStubImage(R.drawable.jia).showImageForEmptyUri(R.drawable.jia)
					.showImageOnFail(R.drawable.jia).showImageOnLoading(R.drawable.jia).cacheInMemory(false).cacheOnDisc(true)
					.displayer(new RoundedBitmapDisplayer(20)).build();
		}
		// The adapter gets the URL list built above, which is empty when the record has no photos.
		photoGrid.setAdapter(new PhotoAdapter(this, photoUrls));
		photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(DetailPhotographActivity.this, ShowPhotographActivity.class);
				intent.putExtra("position", position);
				// The cast holds because photoUrls is assigned only as a new ArrayList in
				// initViews. The viewer receives the full list plus the tapped index, so position
				// 0 opens the first photo.
				intent.putStringArrayListExtra("photos", (ArrayList<String>) photoUrls);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_back:
			appManager.removeActivity(this);
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Mirrors the onResume call below, so the analytics agent sees a matching pause for every
		// resume of this activity.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
