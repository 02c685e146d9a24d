/*
 * Title-less screen that plays the video named by the "url" extra in a VideoView with standard
 * playback controls, starting as soon as the activity is created.
 */
package com.dalrolix.water.mediarecord;

import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.widget.MediaController;
import android.widget.VideoView;

import com.dalrolix.water.R;
import com.dalrolix.water.callback.AppManager;
import com.dalrolix.water.ui.BaseActivity;

/**
 * 播放视频，extra "url"为本地路径或网络地址
 */
public class MediaPlayActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_media_play);
		AppManager.getInstance().pushActivity(this);
		VideoView videoView = (VideoView) findViewById(R.id.vv_media);
		videoView.setMediaController(new MediaController(this));
		videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("url")));
		videoView.start();
	}
}
