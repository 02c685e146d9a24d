/*
 * Records microphone audio as AAC in an MPEG-4 file under AppPaths.audioPath, named by the start
 * time in milliseconds. start() sets up a MediaRecorder and begins a main-thread loop that reports
 * amplitude and elapsed time every 100 ms. stop() ends the loop, finalises the file and reports
 * its path. A non-null recorder field marks a recording in progress, so a second start or stop
 * does nothing.
 */
package com.dalrolix.water.mediarecord;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import com.dalrolix.water.config.AppPaths;

import java.io.File;
import java.io.IOException;

/**
 * 录音：录到AppPaths.audioPath下的文件，录音时每100毫秒报告一次音量(0-100)和时长
 */
public class AudioRecorder {

	public interface AmplitudeListener {
		/** @param amplitude 音量 0-100 @param time 已录时长(毫秒) */
		void onAmplitude(double amplitude, long time);

		void onFileSaved(String file);
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private AmplitudeListener listener;
	private MediaRecorder recorder;
	private String file;
	private long startTime;

	/**
	 * Reschedules itself every 100 ms and stops once recorder is null or removeCallbacks runs.
	 * getMaxAmplitude gives the peak since the previous call, which is scaled from 0..32767 to
	 * 0..100, so 16384 reports about 50.
	 */
	private final Runnable amplitudeTask = new Runnable() {
		@Override
		public void run() {
			if (recorder == null) return;
			if (listener != null) {
				listener.onAmplitude(100.0 * recorder.getMaxAmplitude() / 32767, System.currentTimeMillis() - startTime);
			}
			handler.postDelayed(this, 100);
		}
	};

	public void setListener(AmplitudeListener listener) {
		this.listener = listener;
	}

	public void start() {
		if (recorder != null) return;
		file = AppPaths.audioPath + System.currentTimeMillis() + ".m4a";
		recorder = new MediaRecorder();
		try {
			new File(file).createNewFile();
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			recorder.setOutputFile(file);
			recorder.prepare();
			recorder.start();
			startTime = System.currentTimeMillis();
			handler.post(amplitudeTask);
		} catch (IOException | RuntimeException e) {
			recorder.release();
			recorder = null;
		}
	}

	public void stop() {
		if (recorder == null) return;
		// The loop is removed first, so it cannot call getMaxAmplitude on a recorder that is being
		// stopped and released.
		handler.removeCallbacks(amplitudeTask);
		boolean saved = true;
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			// 录音时间太短，没有数据
			saved = false;
			new File(file).delete();
		}
		recorder.release();
		recorder = null;
		// onFileSaved fires only when stop succeeded. A failed stop deletes the file and reports
		// nothing.
		if (saved && listener != null) listener.onFileSaved(file);
	}
}
