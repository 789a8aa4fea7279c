/*
 * Handles the reply to an open request, whose payload is a key-value config holding the phone
 * number under "pn". Every outcome notifies the account manager's handlers with a code. On
 * success, the response's string payload is parsed as an integer. Only when it equals 1 is a
 * verification-code request built from the app version, that phone number and the device IMSI, and
 * then sent with the account manager as its callback.
 */
package com.renbevik.leju.account;

import android.util.Log;

import com.renbevik.leju.AppManager;
import com.renbevik.leju.CLApplication;
import com.renbevik.leju.ImcpManager;
import com.renbevik.leju.protocol.json.KeyValueConfig;
import com.renbevik.leju.protocol.json.MessageFactory;
import com.renbevik.leju.protocol.json.Packet;
import com.renbevik.leju.protocol.json.StringPayload;
import com.renbevik.leju.provider.log.Logger;
import com.renbevik.leju.provider.task.ProviderTask;
import com.renbevik.leju.provider.task.RequestCallback;
import com.renbevik.leju.telephony.ImsiReader;

/**
 * 获取验证码回调
 * 
 */
final class OpenRequestCallback implements RequestCallback {

	private AccountManager accountManager;

	OpenRequestCallback(AccountManager accountManager) {
		super();
		this.accountManager = accountManager;
	}

	@Override
	public void onTimeout(ProviderTask tk) {
		// Timeout and failure pass the original request payload to the handlers, not a response.
		KeyValueConfig extra = (KeyValueConfig) tk.getPacket().getPayload();
		Logger.debug("get requestOpen timeout.");
		//通知界面更新（通知网络请求超时）
		accountManager.notifyHandlers(1, extra);
	}

	@Override
	public void onSuccess(ProviderTask tk, Packet resp) {
		Logger.debug("get requestOpen success.");
		//通知界面更新（成功提交验证码请求）
		accountManager.notifyHandlers(3, resp);
		String phone = ((KeyValueConfig) tk.getPacket().getPayload()).get("pn");
		//由resp取得数据，判断是否发送验证码
		StringPayload payload = (StringPayload) resp.getPayload();
		Log.i("devlog", "am："+payload.getValue());
		// parseInt throws NumberFormatException on a non-numeric value, and code 3 has already
		// gone out by then. Any value other than 1 ends here, with no further request.
		if (Integer.parseInt(payload.getValue())==1) {
			Logger.debug("queryVerificationCode.");
			Logger.debug("send queryVerificationCode.");
			//发送验证码请求
			ImsiReader imsiReader = AppManager.instance.getImsiReader();
			Packet packet = MessageFactory.buildVerificationCodeRequest(
					CLApplication.getVersion(), phone,
					imsiReader.getImsi());
			ImcpManager.instance.sendRequest(packet, accountManager);	
		} 

	}

	@Override
	public void onFailure(ProviderTask tk, Packet resp) {
		KeyValueConfig extra = (KeyValueConfig) tk.getPacket().getPayload();
		Logger.debug("get requestOpen failed.");
		//通知界面更新（请求失败）
		accountManager.notifyHandlers(2, extra);
	}

}
