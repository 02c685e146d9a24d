/*
 * Shows one reported event, looked up by the id and password passed in the launching intent.
 * onCreate checks both extras and starts an asynchronous fetch; when the reply arrives, showEvent
 * fills the layout and starts a second request for the processing steps, which showTache draws as
 * a timeline. Taps open the photo viewer for report or close photos, the reply screen, in-screen
 * audio playback or a separate video player. When the reply screen returns result code 1000, the
 * event is fetched and shown again. One MediaPlayer field is shared by the audio click, key
 * presses, goback and onDestroy.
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
import com.dalrolix.common.ResultOne;
import com.dalrolix.common.util.Dates;
import com.dalrolix.common.util.Strings;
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
 * 事件详情页面
 * 
 */
public class EventDetailActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Both values come from intent extras, go with every request, and the password is also
	 * displayed on screen.
	 */
	private String eventId;
	private String password;
	// ui
	private TextView serialNoView;
	private TextView statusView;
	private TextView passwordView;
	private TextView reportTimeView;
	private TextView addressView;
	private TextView contentView;

	private TextView resultTimeView;
	private TextView resultContentView;

	private TextView replyScoreView;
	private TextView replyContentView;

	private LinearLayout tacheLayout;

	private LinearLayout audioLayout;
	private ImageView audioButton;
	private LinearLayout videoLayout;
	private ImageView videoButton;
	/**
	 * Reused across audio taps: released before it is replaced and again in onDestroy.
	 */
	private MediaPlayer mediaPlayer;

	/**
	 * Null until loadEvent succeeds; showEvent, the photo listeners and the click handlers all
	 * read it.
	 */
	private Event event;

	private GridViewNoScroll reportPhotoGrid;
	private GridViewNoScroll closePhotoGrid;
	private PhotoAdapter reportPhotoAdapter;
	private PhotoAdapter closePhotoAdapter;

	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		eventId = getIntent().getStringExtra("id");
		password = getIntent().getStringExtra("password");
		Log.e("---eventdetail", "onCreate:---eventid= "+eventId);
		// Empty or missing extras end the screen before any request or layout work.
		if (Strings.isNullOrEmpty(eventId) || Strings.isNullOrEmpty(password)) {
			Toasts.show(getApplicationContext(), R.string.msg_data_error);
			finish();
			return;
		}
		// Only starts the request; views are looked up in showEvent once the reply arrives, after
		// the layout below is set.
		loadEvent();
		setContentView(R.layout.activity_event_detail);
		AppManager.getInstance().pushActivity(this);
	}

	/**
	 * 展示事件
	 */
	private void showEvent() {
		// The reply button appears only for status "Z" with replyStatus 0; with replyStatus 1 the
		// block further down shows the existing reply instead.
		if ("Z".equals(event.getStatusCode()) && event.getReplyStatus() == 0) {
			findViewById(R.id.ibtn_reply).setVisibility(View.VISIBLE);
		}

		// The closeStatus check below hides these same views again unless closeStatus is 1, so
		// that later check decides their final visibility.
		if ("Z".equals(event.getStatusCode())) {
			findViewById(R.id.tv_newresult).setVisibility(View.VISIBLE);
			findViewById(R.id.rl_result).setVisibility(View.VISIBLE);
		}
		System.out.println("no" + event.getSerialNo());
		tacheLayout = (LinearLayout) findViewById(R.id.ll_tache);
		// Needs the event's id, so it can only run once the event is loaded; tacheLayout is looked
		// up first because showTache writes into it.
		loadTache();
		serialNoView = (TextView) findViewById(R.id.tv_serialNo);
		serialNoView.setText(event.getSerialNo());
		statusView = (TextView) findViewById(R.id.tv_status);
		statusView.setText(event.getStatus());
		passwordView = (TextView) findViewById(R.id.tv_password);
		passwordView.setText(password);
		reportTimeView = (TextView) findViewById(R.id.tv_reporttime);
		reportTimeView.setText(Dates.formatDate(event.getReportTime(), "yyyy-MM-dd HH:mm"));
		addressView = (TextView) findViewById(R.id.tv_address);
		addressView.setText(event.getReportAddress());
		contentView = (TextView) findViewById(R.id.tv_content);
		contentView.setText(event.getReportContent());

		// The activity itself is the item listener here, so its onItemClick opens the report
		// photos.
		if (event.getReportImages() != null && event.getReportImages().size() > 0) {
			findViewById(R.id.llayout_report_photo).setVisibility(View.VISIBLE);
			Log.w("==========处理照=====", "http://203.0.113.10:9090/" + event.getReportImages());
			reportPhotoAdapter = new PhotoAdapter(this, event.getReportImages());
			reportPhotoGrid = (GridViewNoScroll) findViewById(R.id.gv_report_photo);
			reportPhotoGrid.setOnItemClickListener(this);
			reportPhotoGrid.setAdapter(reportPhotoAdapter);
		}

		// Close photos get the separate photoClickListener so a tap opens the close-image list
		// rather than the report one.
		if (event.getCloseStatus() == 1) {
			resultTimeView = (TextView) findViewById(R.id.tv_resulttime);
			resultContentView = (TextView) findViewById(R.id.tv_resultcontent);
			resultTimeView.setText(Dates.formatDate(event.getCloseTime(), "yyyy-MM-dd HH:mm"));
			resultContentView.setText(event.getCloseContent());
			if (event.getCloseImages() != null && event.getCloseImages().size() > 0) {
				findViewById(R.id.llayout_close_photo).setVisibility(View.VISIBLE);
				Log.w("==========处理照片后=====", "http://203.0.113.10:9090/" + event.getCloseImages());
				closePhotoAdapter = new PhotoAdapter(this, event.getCloseImages());
				closePhotoGrid = (GridViewNoScroll) findViewById(R.id.gv_close_photo);
				closePhotoGrid.setOnItemClickListener(photoClickListener);
				closePhotoGrid.setAdapter(closePhotoAdapter);
			}
		} else {
			findViewById(R.id.tv_newresult).setVisibility(View.GONE);
			findViewById(R.id.rl_result).setVisibility(View.GONE);
		}

		// A replyStatus of 1 shows the score and evaluation and hides the reply button even if the
		// status check above made it visible.
		if (event.getReplyStatus() == 1) {
			findViewById(R.id.rl_reply).setVisibility(View.VISIBLE);
			findViewById(R.id.ibtn_reply).setVisibility(View.GONE);
			replyScoreView = (TextView) findViewById(R.id.tv_replyscore);
			replyScoreView.setText(event.getSatisfaction());
			replyContentView = (TextView) findViewById(R.id.tv_replycontent);
			replyContentView.setText(event.getEvaluation());
		} else {
			findViewById(R.id.rl_reply).setVisibility(View.GONE);
		}

		audioLayout = (LinearLayout) findViewById(R.id.llayout_report_audio);
		audioButton = (ImageView) findViewById(R.id.iv_report_audio);
		audioButton.setOnClickListener(this);
		videoLayout = (LinearLayout) findViewById(R.id.llayout_report_video);
		videoButton = (ImageView) findViewById(R.id.iv_report_video);
		videoButton.setOnClickListener(this);
		// Each media section appears only when its first URL is non-empty; the click handlers play
		// element 0.
		if (event.getAudioUrl() != null && event.getAudioUrl().size() > 0 && !TextUtils.isEmpty(event.getAudioUrl().get(0))) {
			audioLayout.setVisibility(View.VISIBLE);
		}
		if (event.getVideoUrl() != null && event.getVideoUrl().size() > 0 && !TextUtils.isEmpty(event.getVideoUrl().get(0))) {
			videoLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 展示图片点击事件
	 *
	 */
	AdapterView.OnItemClickListener photoClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			Intent intent = new Intent(EventDetailActivity.this, ShowPhotographActivity.class);
			intent.putExtra("position",position);
			intent.putStringArrayListExtra("photos",(ArrayList<String>) event.getCloseImages());
			startActivity(intent);
		}
	};

	/**
	 * Report-photo counterpart of photoClickListener, passing the report-image list.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(EventDetailActivity.this, ShowPhotographActivity.class);
		intent.putExtra("position",position);
		intent.putStringArrayListExtra("photos",(ArrayList<String>) event.getReportImages());
		startActivity(intent);
	}

	/**
	 * 获取事件
	 */
	private void loadEvent() {
		RequestParams loadEventParams = new RequestParams();
		loadEventParams.addBodyParameter("id", this.eventId);
		loadEventParams.addBodyParameter("password", this.password);
		Log.e("=========获取事件====", "http://203.0.113.10:9200/water-service/event/exposureOne?"+"id="+this.eventId);
		// A non-"success" result returns silently, leaving event and the views as they were; after
		// a reply this same call refreshes the event and redraws it.
		httpUtils.send(HttpRequest.HttpMethod.POST, ServerHost.url("http://203.0.113.10:9200/water-service/event/exposureOne"),
				loadEventParams, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						ResultOne<Event> result = ResultOne.fromJson(responseInfo.result,
								new TypeReference<ResultOne<Event>>() {
								});
						if (!"success".equals(result.getResult())) {
							return;
						}
						event = result.getData();
						showEvent();
					}

					@Override
					public void onFailure(HttpException e, String s) {
						Toasts.show(EventDetailActivity.this, "事件获取失败");
					}
				});
	}

	/**
	 * 获取事件处理环节
	 */
	private void loadTache() {
		RequestParams loadTacheParams = new RequestParams();
		// Sent as query-string parameters, unlike loadEvent, which sends body parameters.
		loadTacheParams.addQueryStringParameter("id", event.getId());
		loadTacheParams.addQueryStringParameter("password", this.password);
		httpUtils.send(HttpRequest.HttpMethod.POST, ServerHost.url("http://203.0.113.10:9200/water-service/event/tache"),
				loadTacheParams, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						ResultMore<Tache> result = ResultMore.fromJson(responseInfo.result,
								new TypeReference<ResultMore<Tache>>() {
								});
						// A non-success result leaves the timeline untouched.
						if ("success".equals(result.getResult())) {
							showTache(result.getData());
						}
					}

					@Override
					public void onFailure(HttpException e, String s) {
						e.printStackTrace();
					}
				});
	}

	/**
	 * 展示事件处理环节时间线
	 */
	private void showTache(List<Tache> taches) {
		// Clearing first keeps a reload from duplicating rows; a null or empty list leaves the
		// timeline empty.
		tacheLayout.removeAllViews();
		if (taches == null || taches.size() <= 0) {
			return;
		}
		for (int i = 0; i < taches.size(); i++) {
			Tache tache = taches.get(i);
			View view = LayoutInflater.from(this).inflate(R.layout.item_tache, null);
			((TextView) view.findViewById(R.id.tv_date)).setText(Dates.formatDate(tache.getCreatetime(), "yyyy-MM-dd"));
			((TextView) view.findViewById(R.id.tv_time)).setText(Dates.formatDate(tache.getCreatetime(), "HH:mm:ss"));
			((TextView) view.findViewById(R.id.tv_username)).setText(tache.getUsername());
			((TextView) view.findViewById(R.id.tv_tache)).setText("");
			((TextView) view.findViewById(R.id.tv_content)).setText(TextUtils.isEmpty(tache.getResult()) ? "正在处理中" : tache.getResult());
			// The first row gets the header marker and the rest the body marker, e.g. three steps
			// give header, body, body.
			view.findViewById(R.id.img_spanner).setBackgroundResource(i == 0 ? R.drawable.timeline_header : R.drawable.timeline_body);
			tacheLayout.addView(view);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ibtn_reply:// 回复
			Intent intent = new Intent(EventDetailActivity.this, EventReplyActivity.class);
			intent.putExtra("__data__", event);
			// Request code 1000 is matched in onActivityResult to trigger a reload.
			startActivityForResult(intent, 1000);
			break;
		case R.id.iv_report_audio:// 录音
			Glide.with(EventDetailActivity.this).load(R.drawable.paly).into(audioButton);
			// Releasing the earlier player first keeps repeated taps from holding several players.
			if (mediaPlayer != null) mediaPlayer.release();
			// MediaPlayer.create returns null when the source cannot be prepared; the icon is then
			// switched back and nothing plays.
			mediaPlayer = MediaPlayer.create(EventDetailActivity.this, Uri.parse(ServerHost.url("http://203.0.113.10:9090/") + event.getAudioUrl().get(0)));
			if (mediaPlayer == null) {
				Glide.with(EventDetailActivity.this).load(R.drawable.audio_file).into(audioButton);
				break;
			}
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.start();
			// Restores the audio-file icon when playback ends.
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mediaPlayer) {
					Glide.with(EventDetailActivity.this).load(R.drawable.audio_file).into(audioButton);
				}
			});
			break;
		case R.id.iv_report_video:// 录像
			Intent videoIntent = new Intent(EventDetailActivity.this,
					MediaPlayActivity.class);
			// The video address is the media server base plus the first video path.
			videoIntent.putExtra("url", ServerHost.url("http://203.0.113.10:9090/") + event.getVideoUrl().get(0));
			startActivity(videoIntent);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Any key press stops playing audio before the default key handling, such as Back, runs.
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Frees the player's native resources when the screen is destroyed.
		if (mediaPlayer != null) mediaPlayer.release();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Both the request code and the result code must be 1000 for the event to be reloaded.
		if ((requestCode == 1000) && (resultCode == 1000)) {
			loadEvent();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 返回退出按钮
	 * 
	 * @param view
	 */
	public void goback(View view) {
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}
		// Playback is stopped, then the top activity is removed through AppManager rather than
		// calling finish here.
		AppManager.getInstance().removeActivity(
				AppManager.getInstance().getTopActivity());
	}
}
