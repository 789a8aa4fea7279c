/*
 * On success, parses the share list in the reply and takes its first share, if any. That share
 * goes to ShareManager.notifyNewComment along with the share id and comment count given at
 * construction, and handler code 123 is then posted. Timeouts and failures do nothing.
 */
package com.renbevik.leju.share;

import com.renbevik.leju.protocol.json.Packet;
import com.renbevik.leju.protocol.json.SessionListResponse;
import com.renbevik.leju.protocol.json.TextPayload;
import com.renbevik.leju.provider.task.ProviderTask;
import com.renbevik.leju.provider.task.RequestCallback;

import java.util.ArrayList;

/**
 * 创建分享的请求回调，分享创建成功之后，通知列表刷新内容
 * 
 */
final class ShareResultCallback implements RequestCallback {

	/**
	 * 管理器
	 */
	private ShareManager shareManager;

	private final String shareId;

	/**
	 * Kept as text and never parsed; it is passed both to notifyNewComment and in the 123 payload.
	 */
	private final String commentCount;

	ShareResultCallback(ShareManager shareManager, String shareId, String commentCount) {
		this.shareManager = shareManager;
		this.shareId = shareId;
		this.commentCount = commentCount;
	}

	@Override
	public final void onTimeout(ProviderTask task) {
	}

	@Override
	public final void onSuccess(ProviderTask task, Packet ps) {

		SessionListResponse response = new SessionListResponse(
				((TextPayload) ps.getPayload()).getText2());

		ArrayList<ShareInfo> shareList = response.getShares();
		ShareInfo shareInfo = null;
		// With an empty list, notifyNewComment receives null for the share, while the id and count
		// are still sent.
		if (shareList.size() != 0) {
			shareInfo = shareList.get(0);
		}

		shareManager.notifyNewComment(shareId, commentCount, shareInfo);
		// The payload is a two-element array: the share id first, the comment count second.
		shareManager.notifyHandlers(123, new String[] {
				this.shareId, commentCount });
	}

	@Override
	public final void onFailure(ProviderTask task, Packet ps) {
	}

}
