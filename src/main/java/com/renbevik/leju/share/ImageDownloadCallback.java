/*
 * Downloads an image by its server id into local image storage and reports to ActivityManager2
 * through handler codes. onStart posts 100; onStream copies the body into a file named after the
 * id and posts 97 with that id, or 99 if any step throws; onEnd also posts 99.
 */
package com.renbevik.leju.share;

import com.renbevik.leju.CLApplication;
import com.renbevik.leju.provider.log.Logger;
import com.renbevik.leju.storage.FileType;
import com.renbevik.leju.storage.StorageManager;
import com.renbevik.leju.transfer.ProgressListener;

import java.io.InputStream;

/**
 * 根据photoId下载照片的回调<br>
 * 
 */
final class ImageDownloadCallback implements ProgressListener {

	/**
	 * 管理器
	 */
	private ActivityManager2 presenter;
	/**
	 * 字符串，图片的id（服务器端的位置）
	 */
	private final String imageId;

	ImageDownloadCallback(ActivityManager2 presenter, String imageId) {
		this.presenter = presenter;
		this.imageId = imageId;
	}

	@Override
	public final void onStart() {
		presenter.notifyHandlers(100, null);

	}

	@Override
	public final void onProgress(long length) {
	}

	@Override
	public final void onStream(InputStream input, long length) {

		StorageManager storage = null;
		try {
			storage = new StorageManager(CLApplication
					.getInstance());

			// The file is named after imageId, which 97 also carries, so listeners can load it
			// by the same id.
			storage.createFile(FileType.IMAGE, imageId);
			// The body is copied 512 bytes at a time, and only the len bytes actually read are
			// written, so a shorter last chunk is stored without padding.
			byte[] buf = new byte[512];
			int len = -1;
			while ((len = input.read(buf)) != -1) {
				storage.write(buf, len);
			}
			// The file is closed before 97 is posted, so writing has finished by the time
			// listeners get the id.
			storage.close();

			presenter.notifyHandlers(97, imageId);
			Logger.log("finish download image  success.");
		} catch (Exception e) {
			Logger.log("finish download image  failed.");
			presenter.notifyHandlers(99, null);
			e.printStackTrace();
			// The file opened for writing is closed on failure too.
			try {
				storage.close();
			} catch (Exception closeFailure) {
			}
		}

	}

	/**
	 * onEnd posts the same 99 code as a failed stream, with no id.
	 */
	@Override
	public final void onEnd() {
		Logger.log("finish download image  failed.");
		presenter.notifyHandlers(99, null);
	}

}
