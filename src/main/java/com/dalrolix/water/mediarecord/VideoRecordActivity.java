/*
 * Camera recording screen with one button that toggles between start and stop, using a non-null
 * recorder as the recording flag. Starting creates a 3GP file named by the current time under
 * AppPaths.videoPath and records H.264 video with AMR-NB audio, previewed on a SurfaceView.
 * Stopping releases the recorder, returns the file path as "videourl" with RESULT_OK and closes
 * the screen through AppManager.
 */
package com.dalrolix.water.mediarecord;

import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.dalrolix.common.util.Toasts;
import com.dalrolix.water.R;
import com.dalrolix.water.callback.AppManager;
import com.dalrolix.water.config.AppPaths;
import com.dalrolix.water.ui.BaseActivity;

import java.io.File;
import java.io.IOException;

/**
 * 录像：录到AppPaths.videoPath下的3gp文件，停止后以"videourl"返回路径
 */
public class VideoRecordActivity extends BaseActivity implements View.OnClickListener {

	private MediaRecorder recorder;
	private SurfaceView preview;
	private Button recordButton;
	private String file;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_video_record);
		AppManager.getInstance().pushActivity(this);
		preview = (SurfaceView) findViewById(R.id.sv_preview);
		recordButton = (Button) findViewById(R.id.btn_record);
		recordButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (recorder == null) {
			startRecording();
		} else {
			stopRecording();
		}
	}

	private void startRecording() {
		file = AppPaths.videoPath + System.currentTimeMillis() + ".3gp";
		recorder = new MediaRecorder();
		try {
			new File(file).createNewFile();
			// MediaRecorder needs this order: sources first, then the output format, then
			// encoders, output file and preview, then prepare and start. Setting an encoder before
			// the format throws IllegalStateException.
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			recorder.setOutputFile(file);
			recorder.setPreviewDisplay(preview.getHolder().getSurface());
			recorder.prepare();
			recorder.start();
			recordButton.setText("停止");
		} catch (IOException | RuntimeException e) {
			// The recorder is released and reset to null, so the next tap tries to start again
			// instead of calling stop.
			recorder.release();
			recorder = null;
			Toasts.show(this, "无法录像");
		}
	}

	private void stopRecording() {
		try {
			// stop throws RuntimeException when no data was recorded. That case is swallowed, so
			// the caller still receives the path.
			recorder.stop();
		} catch (RuntimeException e) {
			// 录像时间太短，没有数据
		}
		recorder.release();
		recorder = null;
		setResult(RESULT_OK, new Intent().putExtra("videourl", file));
		AppManager.getInstance().removeActivity(this);
	}
}
