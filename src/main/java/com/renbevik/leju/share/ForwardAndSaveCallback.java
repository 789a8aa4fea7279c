package com.renbevik.leju.share;

import com.renbevik.leju.AppManager;
import com.renbevik.leju.protocol.json.Packet;
import com.renbevik.leju.provider.task.ProviderTask;
import com.renbevik.leju.provider.task.RequestCallback;
import com.renbevik.leju.util.StringUtils;

/**
 * 转发response时的回调<br>
 */
final class ForwardAndSaveCallback implements RequestCallback {

	private ActivityManager2 presenter;

	private final Packet request;

	private final ShareTag tag;

	ForwardAndSaveCallback(ActivityManager2 presenter, Packet request,
			ShareTag tag) {
		this.presenter = presenter;
		this.request = request;
		this.tag = tag;
	}

	/**
	 * 超时的回调
	 */
	@Override
	public final void onTimeout(ProviderTask task) {

	}

	/**
	 * 成功的回调
	 */
	@Override
	public final void onSuccess(ProviderTask task, Packet ps) {

		// The reply is stored first on every success, whether or not a notification follows.
		presenter.handleActivityList(request, ps);

		// The invitation notification with the tag's activity id is shown only when the account has
		// a non-empty name.
		if (!StringUtils.isEmpty(AppManager.instance.getAccountManager()
				.getAccount().getName())) {
			presenter.showInvitationNotification(tag.getActivityId());
			return;
		}

	}

	/**
	 * 失败的回调
	 */
	@Override
	public final void onFailure(ProviderTask task, Packet ps) {

	}

}
