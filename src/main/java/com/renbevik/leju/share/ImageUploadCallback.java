/*
 * Handles the reply to uploading a share cover image, then creates the share through ShareManager.
 * The server id from the reply is stored as the share's description and the thread id as its
 * extra. createShare is then called, and the local file at filePath is moved into image storage
 * under the server id. onStart posts 156, onStream posts 62 before parsing, and onEnd posts 63.
 */
package com.renbevik.leju.share;

import com.renbevik.leju.CLApplication;
import com.renbevik.leju.provider.response.IdentityResponse;
import com.renbevik.leju.provider.log.Logger;
import com.renbevik.leju.storage.FileType;
import com.renbevik.leju.storage.StorageManager;
import com.renbevik.leju.transfer.ProgressListener;
import com.renbevik.leju.transfer.StreamReader;

import java.io.File;
import java.io.InputStream;

/**
 * 上传分享封面时的回调<br>
 * 
 */
final class ImageUploadCallback implements ProgressListener {

	/**
	 * 管理器
	 */
	private ShareManager shareManager;

	/**
	 * Filled in by onStream before it is passed to createShare, so the caller's object is changed
	 * in place.
	 */
	private final ShareInfo shareInfo;
	/**
	 * 文件路径字符串
	 */
	private final String filePath;

	ImageUploadCallback(ShareManager shareManager, ShareInfo shareInfo,
			String filePath) {

		this.shareManager = shareManager;
		this.shareInfo = shareInfo;
		this.filePath = filePath;
	}

	@Override
	public final void onStart() {
		Logger.log("upload share image timeout.");
		shareManager.notifyHandlers(156, null);

	}

	@Override
	public final void onProgress(long length) {

	}

	@Override
	public final void onStream(InputStream input, long length) {

		// 62 is posted as soon as the stream arrives, before the reply is read or parsed, so it
		// goes out even if parsing then throws.
		shareManager.notifyHandlers(62, null);

		// 将Packet流转化为字符串
		String packetStr = StreamReader.readToString(input);

		// 将字符串转化为IdentityResponse对象
		IdentityResponse identityResponse = new IdentityResponse(packetStr);

		// 封面显示要显示的是服务端的地址，上传后的地址
		String imageAddress = identityResponse.getId();
		shareInfo.setDescription(imageAddress);
		shareInfo.setExtra(identityResponse.getThreadId());

		// createShare comes before the rename, so the share is created whether or not the file
		// move below succeeds.
		shareManager.createShare(shareInfo);

		// 上传封面图片的地址是本地文件地址
		try {

			StorageManager tempStorage = new StorageManager(CLApplication
					.getInstance());
			tempStorage.createFile(FileType.IMAGE, imageAddress);

			File tempFile = new File(this.filePath);
			tempFile.renameTo(tempStorage.getCurrentFile());

		} catch (Exception e) {

			e.printStackTrace();
			Logger.log("rename failure");
		}

	}

	@Override
	public final void onEnd() {
		shareManager.notifyHandlers(63, null);

	}

}
