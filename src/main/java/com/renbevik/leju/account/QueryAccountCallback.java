/*
 * Applies the server's account query reply to the shared account object. Handlers get 41 on both
 * success and failure, and 43 on timeout, each with the request payload. On success, a non-blank
 * name "na", portrait id "hd" and version "piv" are copied in. A portrait download starts when the
 * id differs from the stored one or its file is missing, and the account is saved last.
 */
package com.renbevik.leju.account;

import com.renbevik.leju.protocol.json.KeyValueConfig;
import com.renbevik.leju.protocol.json.Packet;
import com.renbevik.leju.provider.log.Logger;
import com.renbevik.leju.provider.task.ProviderTask;
import com.renbevik.leju.provider.task.RequestCallback;
import com.renbevik.leju.storage.StorageManager;
import com.renbevik.leju.util.StringUtils;

import java.io.File;
import java.io.IOException;

/**
 * 查询用户账号回调
 * 
 */
final class QueryAccountCallback implements RequestCallback {

	private AccountManager accountManager;

	QueryAccountCallback(AccountManager accountManager) {
		super();
		this.accountManager = accountManager;
	}

	@Override
	public void onTimeout(ProviderTask tk) {
		KeyValueConfig req = (KeyValueConfig) tk.getPacket().getPayload();
		Logger.debug("queryAccount timeout.");
		accountManager.notifyHandlers(43, req);
	}

	@Override
	public void onSuccess(ProviderTask tk, Packet resp) {
		KeyValueConfig req = (KeyValueConfig) tk.getPacket().getPayload();
		KeyValueConfig extra = (KeyValueConfig) resp.getPayload();
		Logger.debug("queryAccount success.");
		System.out.println(extra);
		// 设置名称
		String name = extra.get("na");
		String portraitId = extra.get("hd");
		String piv = extra.get("piv");
		// 查询个人信息结束
		accountManager.notifyHandlers(41, req);

		// 设置用户名和头像
		if (!StringUtils.isBlank(name)) {
			accountManager.account.setName(name);
		}
		
		// An id that resolves outside the photo directory, for example "../x", is ignored
		// entirely: nothing is downloaded and the stored id is kept.
		if (!StringUtils.isBlank(portraitId) && isInPhotoDir(portraitId)) {
			if (!StringUtils.isEqual(portraitId,
					accountManager.account.getPortraitId())) {
				// 下载新头像
				AccountManager.downloadPortrait(accountManager, accountManager.account,
						portraitId);

			} else {
				// Even with the same id, a missing local file, for example one deleted since,
				// still triggers a download.
				File file = new File(StorageManager.photoDir + File.separator
						+ portraitId);
				if (!file.exists()) {
					// 下载新头像
					AccountManager.downloadPortrait(accountManager,
							accountManager.account, portraitId);
				}
			}
			// 设置头像id
			accountManager.account.setPortraitId(portraitId);
		}

		// 设置头像版本
		if (!StringUtils.isBlank(piv)) {
			accountManager.account.setPersonalInfoVersion(piv);
		}

		// 保存用户信息
		accountManager.saveAccount(accountManager.account);
	}

	@Override
	public void onFailure(ProviderTask tk, Packet resp) {
		KeyValueConfig req = (KeyValueConfig) tk.getPacket().getPayload();
		Logger.debug("queryAccount failed.");
		accountManager.notifyHandlers(41, req);
	}

	/**
	 * name must be non-null; the isBlank check before the call guarantees that. Returns true only
	 * when the canonical path's parent is the photo directory itself.
	 */
	private static boolean isInPhotoDir(String name) {
		try {
			File base = new File(StorageManager.photoDir).getCanonicalFile();
			File target = new File(base, name).getCanonicalFile();
			return base.equals(target.getParentFile());
		} catch (IOException e) {
			return false;
		}
	}

}
