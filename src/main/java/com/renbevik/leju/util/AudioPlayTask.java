/*
 * Plays one audio file on its own thread, replacing whatever the shared player was playing.
 * Holding the AudioHelper class lock, it creates the player on first use and stops current
 * playback, which fires the previous callback. It then sets the new source and callback, prepares
 * and starts. A blank path or any error only logs.
 */
package com.renbevik.leju.util;

import android.media.MediaPlayer;

import com.renbevik.leju.provider.log.Logger;

final class AudioPlayTask implements Runnable {

	private final String path;
	private final CompletionCallback callback;

	AudioPlayTask(String path, CompletionCallback callback) {
		this.path = path;
		this.callback = callback;
	}

	@Override
	public final void run() {

		try {
			if (StringUtils.isBlank(path)) {
				Logger.log("audio file path is blank, return.");
				return;
			}
			// One play at a time: the player and the pending callback are shared by every thread.
			synchronized (AudioHelper.class) {
				if (AudioHelper.player == null) {
					AudioHelper.player = new MediaPlayer();
					AudioHelper.player
							.setOnCompletionListener(AudioHelper.completionListener);
				}
				AudioHelper.stopPlayback();

				AudioHelper.player.setDataSource(path);
				AudioHelper.completionCallback = callback;
				AudioHelper.player.prepare();
				AudioHelper.player.start();
			}
		} catch (Exception e) {
			Logger.log("error: " + e.getMessage());
		}
	}

}
