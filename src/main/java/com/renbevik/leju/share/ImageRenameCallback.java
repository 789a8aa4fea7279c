/*
 * Handles the reply to a cover upload made while creating an activity. The reply is parsed for the
 * image's server id and a thread id. These go into the activity's image address and attachments,
 * and ActivityManager2 then creates the activity and posts 62. Afterwards the local file at
 * filePath is moved into image storage under the server id, so the cover can be found locally by
 * the address the server uses. onStart and onEnd both post 63.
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
import java.util.ArrayList;

/**
 * 活动中的图片资源与本地的重命名<br>
 * 保存的时候
 * 
 */
final class ImageRenameCallback implements ProgressListener {

	/**
	 * 管理器
	 */
	private ActivityManager2 presenter;
	/**
	 * 活动项目
	 */
	private final Activity2 activity;
	/**
	 * 路径字符串
	 */
	private final String filePath;

	ImageRenameCallback(ActivityManager2 presenter, Activity2 activity,
			String filePath) {
		this.presenter = presenter;
		this.activity = activity;
		this.filePath = filePath;
	}

	@Override
	public final void onStart() {
		presenter.notifyHandlers(63, null);
	}

	@Override
	public final void onProgress(long length) {
	}

	@Override
	public final void onStream(InputStream input, long length) {

		// 将Packet流转化为字符串
		String packetStr = StreamReader.readToString(input);

		// 将字符串转化为IdentityResponse对象
		IdentityResponse identityResponse = new IdentityResponse(packetStr);

		// 封面显示要显示的是服务端的地址，上传后的地址
		String imageAddress = identityResponse.getId();

		// The activity gets a one-element list holding only the new server id; the thread id from
		// the same reply goes into its attachments the same way.
		ArrayList<String> array = new ArrayList<String>();
		array.add(imageAddress);
		activity.setImageAddress(array);

		ArrayList<String> array2 = new ArrayList<String>();
		array2.add(identityResponse.getThreadId());
		activity.setAttachments(array2);
		// createActivity runs before the local file is moved, so the activity is created even if
		// the rename below does not happen.
		presenter.createActivity(activity);
		presenter.notifyHandlers(62, null);

		// 上传封面图片的地址是本地文件地址
		try {

			StorageManager tempStorage = new StorageManager(CLApplication
					.getInstance());
			tempStorage.createFile(FileType.IMAGE, imageAddress);

			File tempFile = new File(this.filePath);
			// File.renameTo reports a failed move by returning false, not by throwing; only
			// exceptions, such as those from StorageManager, reach the catch.
			tempFile.renameTo(tempStorage.getCurrentFile());
			Logger.log("rename success");

		} catch (Exception e) {

			e.printStackTrace();
			Logger.log("rename failure");

		}
	}

	@Override
	public final void onEnd() {
		presenter.notifyHandlers(63, null);

	}

}
