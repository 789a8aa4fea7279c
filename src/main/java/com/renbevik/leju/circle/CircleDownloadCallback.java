/*
 * Receives the PIM reply of a contacts download or upload as a stream, reads it whole, decodes it
 * as UTF-8 and hands it to CircleManager.storePim, then notifies CircleManager's Handlers.
 */
package com.renbevik.leju.circle;

import com.renbevik.leju.provider.log.Logger;
import com.renbevik.leju.transfer.ProgressListener;
import com.renbevik.leju.ui.setting.SettingPrefs;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * 下载(或上传通讯录后返回)PIM数据的回调<br>
 * 44 when stored, 45 on failure, 46 on timeout (HTTP 408).
 */
final class CircleDownloadCallback implements ProgressListener {

	private CircleManager manager;

	/**
	 * True when this is the reply to an address-book upload.
	 */
	private final boolean upload;

	CircleDownloadCallback(CircleManager manager) {
		this(manager, false);
	}

	CircleDownloadCallback(CircleManager manager, boolean upload) {
		this.manager = manager;
		this.upload = upload;
	}

	@Override
	public final void onStart() {
		// Handlers get 46 here when the transfer starts, before any data arrives.
		Logger.log("download contacts timeout.");
		manager.notifyHandlers(46, null);
	}

	@Override
	public final void onProgress(long length) {
	}

	@Override
	public final void onStream(InputStream input, long length) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Copies in 512-byte chunks until read returns -1, so the whole body is in memory
			// before decoding and a UTF-8 character split across chunks stays intact.
			byte[] buf = new byte[512];
			int len = -1;
			while ((len = input.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			String json = new String(out.toByteArray(), "UTF-8");
			Logger.log("download contacts success.");
			CircleManager.storePim(manager, json);
			if (upload) {
				// Only the upload reply records the time, and only after storePim returned without
				// throwing.
				SettingPrefs.setLastUploadTime(System.currentTimeMillis());
			}
			manager.notifyHandlers(44, null);
		} catch (Exception e) {
			Logger.log("download contacts failed.");
			manager.notifyHandlers(45, null);
			e.printStackTrace();
		}
	}

	@Override
	public final void onEnd() {
		Logger.log("download contacts failed.");
		manager.notifyHandlers(45, null);
	}
}
