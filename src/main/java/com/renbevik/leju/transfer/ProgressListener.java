/*
 * Callbacks for a transfer; ProgressOutputStream calls onProgress with a percentage of the content
 * length.
 */
package com.renbevik.leju.transfer;

import java.io.InputStream;

public interface ProgressListener {
	public void onStart();
	public void onProgress(long progress);
	public void onStream(InputStream stream,long length);
	public void onEnd();
}
