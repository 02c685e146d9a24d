/*
 * Shows one reported event passed in the launching intent: its report fields, media attachments,
 * photo grids, close result, reply, and a timeline of handling steps fetched from the server.
 * onCreate reads the event and builds the screen through initViews. initViews starts the
 * asynchronous step request, whose response fills both the timeline container and the
 * current-result text. Photo taps open a full-screen viewer, and the audio icon plays the first
 * recording in place through a single MediaPlayer field that is stopped on back or any key press
 * and released on destroy. The video icon hands the first video address to a separate player
 * screen.
 */
package com.dalrolix.water.ui.event;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.TypeReference;
import com.bumptech.glide.Glide;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dalrolix.water.config.ServerHost;
import com.dalrolix.common.ResultMore;
import com.dalrolix.common.util.Dates;
import com.dalrolix.common.util.Toasts;
import com.dalrolix.water.R;
import com.dalrolix.water.adapter.PhotoAdapter;
import com.dalrolix.water.callback.AppManager;
import com.dalrolix.water.entity.Event;
import com.dalrolix.water.entity.Tache;
import com.dalrolix.water.mediarecord.MediaPlayActivity;
import com.dalrolix.water.ui.BaseActivity;
import com.dalrolix.water.ui.photograph.ShowPhotographActivity;
import com.dalrolix.water.widget.GridViewNoScroll;

import java.util.ArrayList;
import java.util.List;

/**
 * The event field is set once in onCreate and read by all view setup, the step request and the
 * click handlers; past onCreate's check it is never null.
 */
public class ExposureDetailActivity extends BaseActivity implements View.OnClickListener {
	private AppManager appManager = AppManager.getInstance();
	
	private Event event;
	private GridViewNoScroll reportPhotoGrid;
	private PhotoAdapter reportPhotoAdapter;
	private GridViewNoScroll closePhotoGrid;
	private PhotoAdapter closePhotoAdapter;
	
	private LinearLayout backButton;
	private LinearLayout audioLayout;
	private LinearLayout videoLayout;
	private ImageView audioButton;
	private ImageView videoButton;
	
	private TextView serialNoView;
	private TextView statusView;
	private TextView reportTimeView;
	private TextView addressView;
    private TextView contentView;
    
	private  TextView resultTimeView;
	private TextView resultContentView;
	private TextView replyScoreView;
	private TextView replyContentView;
	
	/**
	 * Holds at most one player: each audio tap releases the previous one before creating another,
	 * and onDestroy releases whatever is left.
	 */
	private MediaPlayer mediaPlayer;
	
	/**
	 * Receives one inflated row per handling step, appended in list order by showTaches.
	 */
	private LinearLayout tacheContainer;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The event arrives serialized under the "__data__" extra; without it nothing can be
		// shown, so the screen closes before registering itself or inflating the layout.
		event = (Event) getIntent().getSerializableExtra("__data__");
		if(event == null){
			Toasts.show(appManager, R.string.msg_data_error);
			finish();
			return;
		}
		// Registration happens only for a valid event, and it pairs with removeActivity in the
		// back-button branch of onClick.
		appManager.pushActivity(this);
		setContentView(R.layout.activity_exposure);
		
		// initViews calls findViewById throughout, so it must run after setContentView.
		initViews();
	}

	private void initViews() {
		tacheContainer = (LinearLayout) findViewById(R.id.ll_tache);
		// The request starts here, but showTaches writes to resultContentView, which is assigned
		// further down in this method, so the step display relies on the response arriving after
		// initViews returns.
		loadTaches();
		
		backButton = (LinearLayout) findViewById(R.id.ibtn_back);
		backButton.setOnClickListener(this);
		
		serialNoView = (TextView) findViewById(R.id.tv_serialNo);
		serialNoView.setText(event.getSerialNo());
		
		statusView = (TextView) findViewById(R.id.tv_status);
		statusView.setText(event.getStatus());
		
		reportTimeView = (TextView) findViewById(R.id.tv_reporttime);
		reportTimeView.setText(Dates.formatDate(event.getReportTime(),"yyyy-MM-dd HH:mm"));
		
		addressView = (TextView) findViewById(R.id.tv_address);
		addressView.setText(event.getReportAddress());
		
		contentView = (TextView) findViewById(R.id.tv_content);
		contentView.setText(event.getReportContent());
		
		resultContentView = (TextView) findViewById(R.id.tv_resultcontent);
		audioLayout = (LinearLayout) findViewById(R.id.llayout_report_audio);
		audioButton = (ImageView) findViewById(R.id.iv_report_audio);
		audioButton.setOnClickListener(this);
		videoLayout = (LinearLayout) findViewById(R.id.llayout_report_video);
		videoButton = (ImageView) findViewById(R.id.iv_report_video);
		videoButton.setOnClickListener(this);
		// The audio and video rows are made visible only when the list exists, has an entry and
		// its first entry is non-empty; only that first entry is ever played, so later entries are
		// ignored.
		if(event.getAudioUrl() != null 
				&& event.getAudioUrl().size() > 0 
				&& !TextUtils.isEmpty(event.getAudioUrl().get(0))){
			audioLayout.setVisibility(View.VISIBLE);
		}
		if(event.getVideoUrl() != null
				&& event.getVideoUrl().size() > 0 
				&& !TextUtils.isEmpty(event.getVideoUrl().get(0))){
			videoLayout.setVisibility(View.VISIBLE);
		}
		
		// The report grid and its adapter are created only when there is at least one report
		// image; otherwise reportPhotoGrid and reportPhotoAdapter remain null.
		if(event.getReportImages() != null && event.getReportImages().size() > 0){
			findViewById(R.id.llayout_report_photo).setVisibility(View.VISIBLE);
			reportPhotoAdapter = new PhotoAdapter(this, event.getReportImages());
			reportPhotoGrid = (GridViewNoScroll) this.findViewById(R.id.gv_report_photo);
			reportPhotoGrid.setOnItemClickListener(reportPhotoClickListener);
			reportPhotoGrid.setAdapter(reportPhotoAdapter);
		}
		
		// A close status of 1 shows the close time and, when present, the close photos; any other
		// value hides both the new-result label and the result block.
		if (event.getCloseStatus()==1) {
			resultTimeView = (TextView) findViewById(R.id.tv_resulttime);
			resultTimeView.setText(Dates.formatDate(event.getCloseTime(),"yyyy-MM-dd HH:mm"));
            
			if(event.getCloseImages() != null 
					&& event.getCloseImages().size() > 0){
				findViewById(R.id.ll_close_photo).setVisibility(View.VISIBLE);
				Log.w("==========处理照hou =====","http://203.0.113.1:9090/"+event.getCloseImages()+"");
				
				closePhotoAdapter = new PhotoAdapter(this, event.getCloseImages());
				closePhotoGrid = (GridViewNoScroll) findViewById(R.id.gv_close_photo);
				closePhotoGrid.setOnItemClickListener(closePhotoClickListener);
				closePhotoGrid.setAdapter(closePhotoAdapter);
			}
		} else {
			findViewById(R.id.tv_newresult).setVisibility(View.GONE);
			findViewById(R.id.rl_result).setVisibility(View.GONE);
		}
		
		// A reply status of 1 fills the satisfaction and evaluation text; any other value hides
		// the reply block.
		if(event.getReplyStatus()==1){
			replyScoreView = (TextView) findViewById(R.id.tv_replyscore);
			replyScoreView.setText(event.getSatisfaction());
			replyContentView = (TextView) findViewById(R.id.tv_replycontent);
			replyContentView.setText(event.getEvaluation());
		} else {
			findViewById(R.id.rl_reply).setVisibility(View.GONE);
		}
	}
	
	/**
	 * Sends the event id to the step endpoint and parses the body as a ResultMore of Tache; only a
	 * "success" result reaches showTaches. A failure is only printed, which leaves the timeline
	 * empty and the result text unchanged.
	 */
	private void loadTaches(){
		RequestParams params = new RequestParams();
        params.addQueryStringParameter("id", String.valueOf(event.getId()));
        httpUtils.send(HttpRequest.HttpMethod.POST, ServerHost.url("http://203.0.113.1:9200/water-service/event/tache"), params, new RequestCallBack<String>(){
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                ResultMore<Tache> result = ResultMore.fromJson(responseInfo.result, new TypeReference<ResultMore<Tache>>(){});
                if("success".equals(result.getResult())){
                    showTaches(result.getData());
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                e.printStackTrace();
            }
        });
	}
	
	private void showTaches(List<Tache> taches){
        if(taches != null && taches.size() > 0){
            // The summary comes from the first step only: if its status is "F" its result text is
            // shown, otherwise a fixed in-progress label.
            String value = "F".equals(taches.get(0).getStatus()) ? taches.get(0).getResult() : "正在处理中";
            resultContentView.setText(value);
        	// Each step becomes one row, with date and time split from its creation time and
        	// content chosen by the same F-or-in-progress rule as the summary.
        	for(int i = 0; i < taches.size(); i++){
        		Tache tache = taches.get(i);
        		View view = LayoutInflater.from(this).inflate(R.layout.item_tache, null);
        		((TextView) view.findViewById(R.id.tv_date)).setText(Dates.formatDate(tache.getCreatetime(), "yyyy-MM-dd"));
        		((TextView) view.findViewById(R.id.tv_time)).setText(Dates.formatDate(tache.getCreatetime(), "HH:mm:ss"));
        		((TextView) view.findViewById(R.id.tv_username)).setText(tache.getUsername());
        		((TextView) view.findViewById(R.id.tv_tache)).setText("");
        		((TextView) view.findViewById(R.id.tv_content)).setText("F".equals(tache.getStatus()) ? tache.getResult() : "正在处理中");
        		// Only the first row gets the header drawable, so with three steps the rows get
        		// header, body, body.
        		view.findViewById(R.id.img_spanner).setBackgroundResource(i == 0 
        				? R.drawable.timeline_header 
        				: R.drawable.timeline_body);
        		tacheContainer.addView(view);
        	}
        }
    }
	
	/**
	 * Passes the tapped position plus the whole report image list so the viewer opens at that
	 * photo; the cast requires getReportImages to return an ArrayList.
	 */
	AdapterView.OnItemClickListener reportPhotoClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent(ExposureDetailActivity.this, ShowPhotographActivity.class);
			intent.putExtra("position", position);
			intent.putStringArrayListExtra("photos", (ArrayList<String>) event.getReportImages());
			startActivity(intent);
		}
	};
	
	/**
	 * Works like the report listener but reads the close images; it is attached only when close
	 * status is 1 and close images exist.
	 */
	AdapterView.OnItemClickListener closePhotoClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent(ExposureDetailActivity.this, ShowPhotographActivity.class);
			intent.putExtra("position", position);
			intent.putStringArrayListExtra("photos", (ArrayList<String>) event.getCloseImages());
			startActivity(intent);
		}
	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_report_audio:
			// The icon switches to the playing drawable first and is switched back to audio_file
			// either when creation fails or when playback completes.
			Glide.with(ExposureDetailActivity.this).load(R.drawable.paly).into(audioButton);
			// The stored relative audio path is joined to the media host. MediaPlayer.create
			// prepares the source synchronously before returning, and gives null when it cannot.
			if (mediaPlayer != null) mediaPlayer.release();
			mediaPlayer = MediaPlayer.create(this, Uri.parse(ServerHost.url("http://203.0.113.1:9090/")+event.getAudioUrl().get(0)));
			// A failed create leaves the field null, so the back and key handlers skip stopping,
			// and the next tap tries again.
			if (mediaPlayer == null) {
				Glide.with(ExposureDetailActivity.this).load(R.drawable.audio_file).into(audioButton);
				break;
			}
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.start();
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mpi) {
					Glide.with(ExposureDetailActivity.this).load(R.drawable.audio_file).into(audioButton);
				}
			});
			break;
		case R.id.iv_report_video:
			Intent videoIntent = new Intent(ExposureDetailActivity.this, MediaPlayActivity.class);
			// Builds the address the same way as for audio; this button's row is shown only when
			// the first video path is non-empty.
			videoIntent.putExtra("url", ServerHost.url("http://203.0.113.1:9090/")+event.getVideoUrl().get(0));
			startActivity(videoIntent);
			break;
		case R.id.ibtn_back:
			// Playback is stopped before leaving, because otherwise the player is only released in
			// onDestroy.
			if(mediaPlayer != null && mediaPlayer.isPlaying()){
				mediaPlayer.stop();
			}
			// Leaving is delegated to the app manager rather than calling finish here.
			appManager.removeActivity(this);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Any key press, not only back, stops current playback; the key is still passed on to the
		// default handling.
		if(mediaPlayer != null && mediaPlayer.isPlaying()){
			mediaPlayer.stop();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Releases the player whether or not it is playing, which covers both stopped and
		// still-running playback.
		if (mediaPlayer != null) mediaPlayer.release();
		super.onDestroy();
	}
	
}
