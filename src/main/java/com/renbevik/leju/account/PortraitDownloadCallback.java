package com.renbevik.leju.account;

import com.renbevik.leju.AppManager;
import com.renbevik.leju.CLApplication;
import com.renbevik.leju.provider.log.Logger;
import com.renbevik.leju.storage.FileType;
import com.renbevik.leju.storage.StorageManager;
import com.renbevik.leju.transfer.ProgressListener;

import java.io.InputStream;

/**
 * 自己头像下载回调
 * 
 */
final class PortraitDownloadCallback implements ProgressListener {

	private AccountManager accountManager;
	private final String fileName;

	PortraitDownloadCallback(AccountManager accountManager, String fileName) {
		super();
		this.accountManager = accountManager;
		this.fileName = fileName;
	}

	/**
	 * onStart sends 100. onEnd and any write error send 99. A completed write sends 97.
	 */
	@Override
	public void onStart() {
		Logger.debug("download self portrait timeout.");
		//通知界面，下载请求超时
		accountManager.notifyHandlers(100, null);
	}

	@Override
	public void onProgress(long total) {
	}

	@Override
	public void onStream(InputStream stream, long total) {
		Logger.debug("download self portrait success.");
		StorageManager storage = null;
		try {
			storage = new StorageManager(CLApplication
					.getInstance());
			// Creates the PHOTO file under the given name, then copies the stream in 512-byte
			// chunks.
			storage.createFile(FileType.PHOTO, fileName);
			byte[] buf = new byte[512];
			int len = -1;
			while ((len = stream.read(buf)) != -1) {
				storage.write(buf, len);
			}
			storage.close();
			// Share manager handlers get 162 with the file name after the file is closed, before
			// this manager sends 97.
			AppManager.instance.getShareManager().notifyHandlers(162, fileName);
			//通知界面，完成自己头像下载
			accountManager.notifyHandlers(97, null);
		} catch (Exception e) {
			Logger.debug("finish download image  failed.");
			//通知界面，结束自己头像下载
			accountManager.notifyHandlers(99, null);
			e.printStackTrace();
			// Closes the file that a write opened. With no storage or no opened file this throws,
			// and that is ignored.
			try {
				storage.close();
			} catch (Exception closeFailure) {
			}
		}
	}

	@Override
	public void onEnd() {
		Logger.debug("download self portrait failed.");
		//通知界面，结束自己头像下载
		accountManager.notifyHandlers(99, null);

	}

}
