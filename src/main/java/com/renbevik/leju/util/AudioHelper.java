/*
 * Records microphone audio to AMR files and plays audio files, keeping one recorder and one player
 * in static fields shared by all callers. startRecording reuses or creates the recorder, writes to
 * a timestamp-named file in the voice directory and returns its path, or null if preparing or
 * starting fails. Each play runs on a new thread. stopPlayback, the play task and the completion
 * listener share the player and the pending completion callback. Picture paths are looked up from
 * a media content URI.
 */
package com.renbevik.leju.util;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.provider.MediaStore;

import com.renbevik.leju.provider.log.Logger;
import com.renbevik.leju.storage.StorageManager;

/**
 * Audio record & play
 * 
 */
public final class AudioHelper {

	private static MediaRecorder recorder;
	private static String recordPath;

	public static String startRecording() {

		if (recorder == null) {
			recorder = new MediaRecorder();
		}

		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

		// The timestamp has one-second resolution, so two recordings started in the same second
		// get the same path.
		recordPath = StorageManager.getVoiceDir()
				+ "/"
				+ TimeFormat
						.formatTimestamp(System.currentTimeMillis())
				+ ".amr";
		// The voice folder is made on first use; the recorder can't write into a missing one.
		new java.io.File(StorageManager.getVoiceDir()).mkdirs();
		recorder.setOutputFile(recordPath);

		try {
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			e.printStackTrace();
			// Releasing here leaves recorder null, so the next call creates a fresh one.
			stopRecording();
			recordPath = null;
		}
		return recordPath;
	}

	public static String stopRecording() {
		Logger.log("stop recrod audio.");
		if (recorder == null) {
			Logger.log("recorder is null.");
			return null;
		}

		// stop throws when recording never started or no audio was received yet. It is caught so
		// reset, release and clearing still happen.
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		recorder.reset();
		recorder.release();
		recorder = null;
		// Returns the last path set, which is null after a failed start.
		return recordPath;
	}

	public static String getPicturePath(Context context, Uri uri) {

		String path = null;

		String[] proj = { MediaStore.Images.Media.DATA };

		Cursor cursor = context.getContentResolver().query(uri, proj, null,
				null, null);
		if (cursor != null) {
			int columnIndex = cursor
					.getColumnIndex(MediaStore.Images.Media.DATA);
			// A value of -1 means the query result has no DATA column.
			if (columnIndex == -1) {
				Logger.log("column is -1.");
				path = null;
			} else {
				// 将游标移至开头，因为可能有多个，但我们只取第一个
				cursor.moveToFirst();
				// 获取路径
				path = cursor.getString(columnIndex);
				cursor.close();
				Logger.log("picture path is " + path);
			}
		} else {
			Logger.log("retrive picture cursor is null.");
			path = null;
		}
		return path;
	}

	static MediaPlayer player;
	static CompletionCallback completionCallback;
	static MediaPlayer.OnCompletionListener completionListener = new PlaybackCompletionListener();

	public static void playAudio(String path, CompletionCallback callback) {
		new Thread(new AudioPlayTask(path, callback), "audioPlayer").start();
	}

	/**
	 * Runs the pending callback once and clears it, so the completion listener won't run it again.
	 */
	public static synchronized void stopPlayback() {
		if (player == null) {
			Logger.log("media player is null, return.");
			return;
		}

		try {
			player.stop();
			player.reset();
			if (completionCallback != null) {
				completionCallback.onComplete();
				completionCallback = null;
			}
		} catch (IllegalStateException e) {
			Logger.log("media player state is wrong:" + e.getMessage());
		}
	}

}
