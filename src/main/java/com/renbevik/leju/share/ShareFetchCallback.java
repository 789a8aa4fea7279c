/*
 * Fetches one share's details and reports the result through ShareManager handlers: 184 on
 * success, 185 on timeout, 186 on failure.
 */
package com.renbevik.leju.share;

import com.renbevik.leju.protocol.json.Packet;
import com.renbevik.leju.protocol.json.SessionListResponse;
import com.renbevik.leju.protocol.json.TextPayload;
import com.renbevik.leju.provider.log.Logger;
import com.renbevik.leju.provider.task.ProviderTask;
import com.renbevik.leju.provider.task.RequestCallback;

import java.util.ArrayList;

/**
 * 获取某一个分享的详细信息时调用<br>
 * 
 */
final class ShareFetchCallback implements RequestCallback {

	/**
	 * 管理器
	 */
	private ShareManager shareManager;

	ShareFetchCallback(ShareManager shareManager) {
		this.shareManager = shareManager;
	}

	@Override
	public final void onTimeout(ProviderTask task) {

		Logger.log("get share timeout.");
		shareManager.notifyHandlers(185, null);

	}

	@Override
	public final void onSuccess(ProviderTask task, Packet ps) {

		// The payload must be a TextPayload; its text2 holds the share list the reply is parsed
		// from, and any other payload type throws ClassCastException.
		Logger.log("get share success." + ps.getPayload());
		// 正常返回
		ArrayList<ShareInfo> shareList = (new SessionListResponse(
				((TextPayload) ps.getPayload()).getText2())).getShares();
		ShareInfo shareInfo = null;
		// An empty list is not treated as an error: 184 is still posted, with a null ShareInfo, so
		// handlers must allow null. If several shares come back, only the first is used.
		if (shareList.size() != 0) {
			shareInfo = shareList.get(0);
		}

		shareManager.notifyHandlers(184, shareInfo);
	}

	@Override
	public final void onFailure(ProviderTask task, Packet ps) {

		Logger.log("get share falure.");
		shareManager.notifyHandlers(186, null);

	}
}
