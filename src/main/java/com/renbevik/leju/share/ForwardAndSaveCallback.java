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

	private final Packet response;

	private final ShareTag t;

	ForwardAndSaveCallback(ActivityManager2 presenter, Packet response,
			ShareTag t) {
		this.presenter = presenter;
		this.response = response;
		this.t = t;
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

		// The activity is created first on every success, whether or not a notification follows.
		presenter.createActivity(response, ps);

		// The invitation notification with the tag label is shown only when the account has a
		// non-empty name.
		if (!StringUtils.isEmpty(AppManager.instance.getAccountManager()
				.getAccount().getName())) {
			presenter.showInvitationNotification(t.getLabel());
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
