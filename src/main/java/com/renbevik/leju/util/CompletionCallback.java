/*
 * Run once when playback ends or is stopped, then cleared.
 */
package com.renbevik.leju.util;

public interface CompletionCallback {

	public void onComplete();

}
