/*
 * Handles the reply to a registration request sent with a username and password. Success records
 * registration in preferences, stores the credentials on the account and goes online. It then
 * notifies 151 for status 201 or 6 otherwise, and lets the account manager process the response. A
 * 401 failure stores the server's realm and nonce and registers again through relogin. Other
 * failures and timeouts drop the account to OFFLINE, with codes 14 and 4 respectively.
 */
package com.renbevik.leju.account;

import android.util.Log;

import com.renbevik.leju.RegistrationPrefs;
import com.renbevik.leju.protocol.json.KeyValueConfig;
import com.renbevik.leju.protocol.json.Packet;
import com.renbevik.leju.provider.log.Logger;
import com.renbevik.leju.provider.task.ProviderTask;
import com.renbevik.leju.provider.task.RequestCallback;

/**
 * 注册回调
 * 
 */
final class RegisterCallback implements RequestCallback {

	private AccountManager accountManager;
	private final String username;
	private final String password;

	RegisterCallback(AccountManager accountManager, String username,
			String password) {
		super();
		this.accountManager = accountManager;
		this.username = username;
		this.password = password;
	}

	@Override
	public void onTimeout(ProviderTask tk) {
		KeyValueConfig extra = (KeyValueConfig) tk.getPacket().getPayload();
		Logger.debug("register timeout.");
		//退出登陆,退出至离线状态
		accountManager.setState(AccountState.OFFLINE);
		//通知界面,网络请求超时
		accountManager.notifyHandlers(4, extra);
	}

	/**
	 * Order: mark registered, store username and password, go online, notify, then onLoginSuccess.
	 */
	@Override
	public void onSuccess(ProviderTask tk, Packet resp) {
		// The logged ver comes from the request payload, not from the response.
		KeyValueConfig extra = (KeyValueConfig) tk.getPacket().getPayload();
		Logger.debug("register success: ver " + extra.get("ver"));

		//记录注册成功
		RegistrationPrefs.setRegistered(accountManager.context, true);
		accountManager.account.setUsername(username);
		accountManager.account.setPassword(password);
		// 查询账户信息
		AccountManager.goOnline(accountManager);

		if (resp.getStatusCode() == 201) {
			//通知界面，补丁
			accountManager.notifyHandlers(151, extra);
		} else {
			//通知界面，注册成功
			accountManager.notifyHandlers(6, extra);
		}

		accountManager.onLoginSuccess(resp);
		
		Log.i("devlog", "uid:"+accountManager.account.getUid()+"  token:"+accountManager.getToken()+
				"  expire-time："+accountManager.getExpireTime());
	}

	@Override
	public void onFailure(ProviderTask tk, Packet resp) {
		KeyValueConfig req = (KeyValueConfig) tk.getPacket().getPayload();
		KeyValueConfig extra = (KeyValueConfig) resp.getPayload();

		// The 401 reply payload is read for realm and nonce, and both are stored on the account
		// manager before relogin is called with the same credentials.
		if (resp.getStatusCode() == 401) {
			Logger.debug("unauthorized.");
			// 注册请求通知
			accountManager.notifyHandlers(5, req);
			// 记录 realm 和 nonce
			accountManager.setRealm(extra.get("realm"));
			Logger.debug("realm:" + accountManager.getRealm());
			accountManager.setNonce(extra.get("nonce"));
			Logger.debug("nonce:" + accountManager.getNonce());
			// 重新发起注册
			AccountManager.relogin(accountManager, username, password);
		} else {
			// Here notification 14 goes out before the state changes to OFFLINE, the reverse of
			// the order on the timeout path.
			Logger.debug("authorization failed.");
			Logger.debug("ver:" + req.get("ver"));
			//验证失败，显示通知
			accountManager.notifyHandlers(14, null);
			//退出状态，离线
			accountManager.setState(AccountState.OFFLINE);
		}
	}

}
