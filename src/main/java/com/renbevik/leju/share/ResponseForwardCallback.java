/*
 * Passes a successful reply, together with the request it answers, to
 * ActivityManager2.handleActivityList; timeouts and failures are ignored. Unlike
 * ForwardAndSaveCallback, it shows no invitation notification.
 */
package com.renbevik.leju.share;

import com.renbevik.leju.protocol.json.Packet;
import com.renbevik.leju.provider.task.ProviderTask;
import com.renbevik.leju.provider.task.RequestCallback;

/**
 * 转发response时的回调<br>
 */
final class ResponseForwardCallback implements RequestCallback {

	private ActivityManager2 presenter;

	/**
	 * Kept so handleActivityList can pair the reply with its request.
	 */
	private final Packet request;

	ResponseForwardCallback(ActivityManager2 presenter, Packet request) {

		this.presenter = presenter;
		this.request = request;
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

		presenter.handleActivityList(request, ps);
	}

	/**
	 * 失败的回调
	 */
	@Override
	public final void onFailure(ProviderTask task, Packet ps) {

	}

}
