/*
 * When the player finishes, runs the pending completion callback once and clears it, so a later
 * stopPlayback won't run it again.
 */
package com.renbevik.leju.util;

import android.media.MediaPlayer;

final class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {

	@Override
	public final void onCompletion(MediaPlayer mp) {
		if (AudioHelper.completionCallback != null) {
			AudioHelper.completionCallback.onComplete();
			AudioHelper.completionCallback = null;
		}
	}

}
