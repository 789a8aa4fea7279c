package com.renbevik.leju.transfer;

import a.a.a.a.b.h;

import java.io.IOException;
import java.io.OutputStream;

public final class ProgressEntity implements h {
	private final h entity;
	final ProgressListener listener;
	private OutputStream outputStream;
	private ProgressOutputStream progressStream;

	public ProgressEntity(h entity, ProgressListener listener) {
		this.entity = entity;
		this.listener = listener;
	}

	// 换了输出流时重新包装，进度从零开始计
	@Override
	public final void a(OutputStream outstream) throws IOException {
		if (outputStream == null || outputStream != outstream) {
			outputStream = outstream;
			progressStream = new ProgressOutputStream(this, outstream);
		}
		entity.a(progressStream);
	}

	@Override
	public final boolean a() {
		return entity.a();
	}

	@Override
	public final String b() {
		return entity.b();
	}

	@Override
	public final long c() {
		return entity.c();
	}
}
