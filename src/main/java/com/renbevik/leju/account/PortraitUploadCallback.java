/*
 * Handles the server reply to a portrait upload. The reply stream is read as the new portrait file
 * name and checked to name a direct child of the photo directory. Only then is it used to rename
 * the local source file, point the account's portrait path at it, save the account and send the
 * name and portrait with updateAccount. Handlers get 62 with the name on success, and 63 on a
 * rejected name or on onEnd.
 */
package com.renbevik.leju.account;

import com.renbevik.leju.provider.log.Logger;
import com.renbevik.leju.storage.StorageManager;
import com.renbevik.leju.transfer.ProgressListener;
import com.renbevik.leju.transfer.StreamReader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 自己头像上传回调
 * 
 */
final class PortraitUploadCallback implements ProgressListener {

	private AccountManager accountManager;
	/**
	 * source is the local file that is renamed on success; name is the account name passed to
	 * updateAccount.
	 */
	private final String source;
	private final String name;

	PortraitUploadCallback(AccountManager accountManager, String source,
			String name) {
		super();
		this.accountManager = accountManager;
		this.source = source;
		this.name = name;
	}

	@Override
	public void onStart() {
		Logger.debug("upload share image timeout.");
		// 通知UI更新
		accountManager.notifyHandlers(156, null);
	}

	@Override
	public void onProgress(long total) {

	}

	@Override
	public void onStream(InputStream stream, long total) {
		// 读取返回的头像标识，并重命名本地文件
		String portraitValue = StreamReader.readToString(stream);
		if (!isInPhotoDir(portraitValue)) {
			Logger.debug("upload portrait returned invalid name :" + portraitValue);
			// 通知UI更新
			accountManager.notifyHandlers(63, null);
			return;
		}
		// Order: rename the local file from source, set the path, save, then updateAccount
		// with name and the new file name.
		StorageManager.renameFile(source, portraitValue);
		// 设置本地头像
		accountManager.account.setPortraitPath(StorageManager.photoDir
				+ File.separator + portraitValue);
		Logger.debug("upload portrait success :" + portraitValue);
		// 保存新头像
		accountManager.saveAccount(accountManager.account);
		// 更新用户基本信息
		accountManager.updateAccount(name, portraitValue);
		// 通知UI更新
		accountManager.notifyHandlers(62, portraitValue);
	}

	@Override
	public void onEnd() {
		// 通知UI更新
		accountManager.notifyHandlers(63, null);
	}

	/**
	 * Canonical paths resolve "..", so a reply of "../x" lands outside the photo directory and is
	 * rejected. "a/b" is rejected because its parent is a subfolder. Null, empty or an I/O error
	 * also give false.
	 */
	private static boolean isInPhotoDir(String name) {
		if (name == null || name.length() == 0) {
			return false;
		}
		try {
			File base = new File(StorageManager.photoDir).getCanonicalFile();
			File target = new File(base, name).getCanonicalFile();
			return base.equals(target.getParentFile());
		} catch (IOException e) {
			return false;
		}
	}

}
