/*
 * Passes bytes on to the wrapped stream. After each array write it reports the cumulative share of
 * the owner's content length to the owner's listener.
 */
package com.renbevik.leju.transfer;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class ProgressOutputStream extends FilterOutputStream {
	private ProgressEntity owner;
	private OutputStream delegate;
	private long bytesWritten;

	public ProgressOutputStream(ProgressEntity owner, OutputStream delegate) {
		super(delegate);
		this.owner = owner;
		this.delegate = delegate;
		bytesWritten = 0L;
	}
	
	/**
	 * Single bytes reach the delegate through FilterOutputStream and are not added to
	 * bytesWritten.
	 */
	@Override
	public void write(int oneByte) throws IOException {
		super.write(oneByte);
	}

	@Override
	public void write(byte[] buffer, int offset, int length) throws IOException {
		delegate.write(buffer, offset, length);
		bytesWritten += length;
		long contentLength = owner.getContentLength();
		// An unknown (-1) or zero length gives no percentage.
		if (contentLength > 0) {
			// For example, 5,000 of 20,000 bytes gives 25; integer division rounds down.
			long percentage = (bytesWritten * 100L / contentLength);
			owner.listener.onProgress(percentage);
		}
	}
}
