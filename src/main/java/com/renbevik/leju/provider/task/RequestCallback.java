package com.renbevik.leju.provider.task;

import com.renbevik.leju.protocol.json.Packet;

/**
 * Gets the outcome of a ProviderTask: a 2xx reply, any other reply, or no reply in time.
 */
public interface RequestCallback {

	public abstract void onSuccess(ProviderTask task, Packet reply);

	public abstract void onFailure(ProviderTask task, Packet reply);

	public abstract void onTimeout(ProviderTask task);
}
