/*
 * Fetches a user's share list and posts it through ShareManager. Success posts 181 for another
 * user, or 187 when the request's uid matches the signed-in account. A timeout posts 182 and a
 * failure posts 183.
 */
package com.renbevik.leju.share;

import com.renbevik.leju.AppManager;
import com.renbevik.leju.protocol.json.KeyValueConfig;
import com.renbevik.leju.protocol.json.Packet;
import com.renbevik.leju.protocol.json.SessionListResponse;
import com.renbevik.leju.protocol.json.TextPayload;
import com.renbevik.leju.provider.log.Logger;
import com.renbevik.leju.provider.task.ProviderTask;
import com.renbevik.leju.provider.task.RequestCallback;

/**
 * 获取用户的分享活动时调用<br>
 * 
 */
final class UserSharelistCallback implements RequestCallback {

	/**
	 * 管理器
	 */
	private ShareManager shareManager;

	UserSharelistCallback(ShareManager shareManager) {
		this.shareManager = shareManager;
	}

	@Override
	public final void onTimeout(ProviderTask task) {
		// 消息超时
		Logger.log("get user sharelist timeout.");
		shareManager.notifyHandlers(182, null);

	}

	@Override
	public final void onSuccess(ProviderTask task, Packet ps) {

		Logger.log("get user sharelist success." + ps.getPayload());
		// 正常返回
		String userId = AppManager.instance.getAccountManager().getAccount()
				.getUid();
		SessionListResponse sessionList = new SessionListResponse(
				((TextPayload) ps.getPayload()).getText2());

		// The request's own payload is read back as a KeyValueConfig to recover what was asked: ra
		// becomes the response status and uid picks the handler code.
		KeyValueConfig kv = (KeyValueConfig) task.getPacket().getPayload();
		// A missing ra gives status -1; for example, ra "2" gives 2, and a non-numeric value
		// throws NumberFormatException.
		sessionList.setStatus(kv.get("ra") == null ? -1 : Integer
				.parseInt(kv.get("ra")));

		// 请求的是自己的分享列表时使用单独的消息
		int what = 181;
		// The request must carry uid, since equals is called on it; if the account uid is null,
		// the comparison is false and 181 is used.
		if (kv.get("uid").equals(userId)) {
			what = 187;
		}

		shareManager.notifyHandlers(what, sessionList);
	}

	@Override
	public final void onFailure(ProviderTask task, Packet ps) {
		Logger.log("get user sharelist timeout.");
		// 发送失败
		shareManager.notifyHandlers(183, null);

	}
}
