/*
 * Wraps an HttpClient RequestEntity so its body is written through a ProgressOutputStream that
 * reports percentages to a listener. Type, length and repeatability are taken from the wrapped
 * entity.
 */
package com.renbevik.leju.transfer;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.httpclient.methods.RequestEntity;

public final class ProgressEntity implements RequestEntity {
	private final RequestEntity entity;
	/**
	 * Package-visible so that ProgressOutputStream can call onProgress on it directly.
	 */
	final ProgressListener listener;
	private OutputStream outputStream;
	private ProgressOutputStream progressStream;

	public ProgressEntity(RequestEntity entity, ProgressListener listener) {
		this.entity = entity;
		this.listener = listener;
	}

	// 换了输出流时重新包装，进度从零开始计
	@Override
	public final void writeRequest(OutputStream outstream) throws IOException {
		if (outputStream == null || outputStream != outstream) {
			outputStream = outstream;
			progressStream = new ProgressOutputStream(this, outstream);
		}
		// Percentages are computed against getContentLength, so an entity reporting -1 produces no
		// progress calls.
		entity.writeRequest(progressStream);
	}

	@Override
	public final boolean isRepeatable() {
		return entity.isRepeatable();
	}

	@Override
	public final String getContentType() {
		return entity.getContentType();
	}

	@Override
	public final long getContentLength() {
		return entity.getContentLength();
	}
}
