package com.renbevik.leju.provider.task;

import com.renbevik.leju.protocol.json.Packet;
import com.renbevik.leju.provider.PacketListener;
import com.renbevik.leju.provider.Provider;
import com.renbevik.leju.provider.TransactionId;
import com.renbevik.leju.provider.log.Logger;

import java.util.Timer;
import java.util.TimerTask;

/**
 * One request waiting for its reply. The transaction number travels in the packet's flags; the
 * reply with the same flags ends the task, or the timer does when none comes.
 */
public final class ProviderTask implements PacketListener {

	public static final long DEFAULT_TIMEOUT = 30000L;

	private static final Timer timer = new Timer("provider task timer", true);

	private final Provider provider;
	private final Packet packet;
	private final RequestCallback callback;
	private final long timeout;
	private TransactionId id;
	private TimerTask timeoutTask;
	private boolean done;

	public ProviderTask(Provider provider, Packet packet, RequestCallback callback) {
		this(provider, packet, callback, DEFAULT_TIMEOUT);
	}

	public ProviderTask(Provider provider, Packet packet, RequestCallback callback, long timeout) {
		this.provider = provider;
		this.packet = packet;
		this.callback = callback;
		this.timeout = timeout;
	}

	public final Packet getPacket() {
		return packet;
	}

	/**
	 * The listener is added before the send, so a quick reply is not missed.
	 */
	public final void execute() {
		synchronized (this) {
			if (done) {
				return;
			}
			packet.setFlags(packet.getSequence());
			id = packet.getTransactionId();
			provider.addListener(id, this);
			timeoutTask = new TimerTask() {
				@Override
				public void run() {
					onTimeout();
				}
			};
			timer.schedule(timeoutTask, timeout);
		}
		provider.send(packet);
	}

	/** Ends the task without calling back. Does nothing on a finished task. */
	public final void cancel() {
		if (!finish()) {
			return;
		}
		if (id != null) {
			provider.removeListener(id);
		}
	}

	private synchronized boolean finish() {
		if (done) {
			return false;
		}
		done = true;
		if (timeoutTask != null) {
			timeoutTask.cancel();
		}
		return true;
	}

	private void onTimeout() {
		if (!finish()) {
			return;
		}
		provider.removeListener(id);
		try {
			callback.onTimeout(this);
		} catch (RuntimeException ex) {
			Logger.info("request callback failed: " + ex);
		}
	}

	@Override
	public final void onPacket(Provider provider, Packet reply) {
		if (!finish()) {
			return;
		}
		this.provider.removeListener(id);
		int status = reply.getStatusCode();
		try {
			if (status >= 200 && status < 300) {
				callback.onSuccess(this, reply);
			} else {
				callback.onFailure(this, reply);
			}
		} catch (RuntimeException ex) {
			Logger.info("request callback failed: " + ex);
			ex.printStackTrace();
		}
	}
}
