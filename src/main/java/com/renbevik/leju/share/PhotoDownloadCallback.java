package com.renbevik.leju.share;

import com.renbevik.leju.AppManager;
import com.renbevik.leju.CLApplication;
import com.renbevik.leju.provider.log.Logger;
import com.renbevik.leju.storage.FileType;
import com.renbevik.leju.storage.StorageManager;
import com.renbevik.leju.transfer.ProgressListener;

import java.io.InputStream;

/**
 * 下载分享照片的回调<br>
 * 
 */
final class PhotoDownloadCallback implements ProgressListener {

	/**
	 * 管理器
	 */
	private ShareManager shareManager;

	private final String picName;

	PhotoDownloadCallback(ShareManager shareManager, String picName) {
		this.shareManager = shareManager;
		this.picName = picName;
	}

	@Override
	public final void onStart() {
		Logger.log("finish download image  timeout.");
		shareManager.notifyHandlers(166, null);

	}

	@Override
	public final void onProgress(long length) {
	}

	@Override
	public final void onStream(InputStream input, long length) {
		Logger.log("finish download image  success.");
		StorageManager storage = null;
		try {
			storage = new StorageManager(CLApplication
					.getInstance());

			storage.createFile(FileType.PHOTO, picName);
			byte[] buf = new byte[512];
			int len = -1;
			// Copies the stream in 512-byte chunks until read returns -1.
			while ((len = input.read(buf)) != -1) {
				storage.write(buf, len);
			}
			storage.close();

			// 162 is posted only after the file is fully written and closed.
			AppManager.instance
					.getShareManager()
					.notifyHandlers(162, picName);
			shareManager.notifyHandlers(163, null);
		} catch (Exception e) {
			// Any error while creating, writing or closing the file posts 165, and 162 is not
			// posted.
			// The file is then closed, unless it never opened or is closed already (close throws).
			Logger.log("finish download image  failed.");
			shareManager.notifyHandlers(165, null);
			e.printStackTrace();
			try {
				storage.close();
			} catch (Exception closeFailure) {
			}

		}

	}

	@Override
	public final void onEnd() {
		Logger.log("finish download image  failed.");
		shareManager.notifyHandlers(165, null);
	}
}
