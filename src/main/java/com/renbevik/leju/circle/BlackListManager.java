/*
 * Keeps the signed-in user's black list in step with the server. addBlack, deleteBlack and the
 * query send requests through ImcpManager with this object as the RequestCallback, and the reply
 * or timeout comes back to onSuccess, onFailure or onTimeout. On success the change is written to
 * the local store before registered Handlers are told, so a Handler that reads the store on that
 * message sees the new rows. The handler list is shared across threads, and every use of it goes
 * through lock.
 */
package com.renbevik.leju.circle;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.renbevik.leju.AppManager;
import com.renbevik.leju.ImcpManager;
import com.renbevik.leju.account.AccountManager;
import com.renbevik.leju.persistence.ProviderDao;
import com.renbevik.leju.protocol.json.BlockListResponse;
import com.renbevik.leju.protocol.json.MessageFactory;
import com.renbevik.leju.protocol.json.Packet;
import com.renbevik.leju.protocol.json.StringPayload;
import com.renbevik.leju.provider.log.Logger;
import com.renbevik.leju.provider.task.ProviderTask;
import com.renbevik.leju.provider.task.RequestCallback;

import java.util.ArrayList;

/**
 * 黑名单的管理：阻止(50)、恢复(51)、查询(52)，并将结果同步到本地数据库。
 * Handlers get 139/140/141 for block, 142/143/144 for unblock and 145/146/147 for the query
 * (success/failure/timeout).
 */
public final class BlackListManager implements RequestCallback
{
	/**
	 * Used only for its content resolver, when a new query version wipes the stored rows.
	 */
	private Context context;
	private ProviderDao store;
	/**
	 * Guards every access to handlers.
	 */
	private Object lock;
	private ArrayList handlers;

	public BlackListManager(Context context)
	{
		this.context = context;
		this.lock = new Object();
		this.handlers = new ArrayList();
		store = new ProviderDao(context);
	}

	/**
	 * 阻止该用户。Returns 0 when sent and 1 when offline.
	 */
	public final int addBlack(String uid)
	{
		Logger.debug("insert black.");
		// An offline account sends nothing and gets no callback, so a caller that sees 1 must not
		// wait for a Handler message.
		if (AppManager.instance.getAccountManager().isOffline())
		{
			return 1;
		}
		ImcpManager.instance.sendRequest(MessageFactory.insertBlack(uid), this);
		return 0;
	}

	/**
	 * 恢复该用户。Returns 0 when sent and 1 when offline.
	 */
	public final int deleteBlack(String uid)
	{
		Logger.debug("delete black.");
		if (AppManager.instance.getAccountManager().isOffline())
		{
			return 1;
		}
		ImcpManager.instance.sendRequest(MessageFactory.deleteBlack(uid), this);
		return 0;
	}

	/**
	 * The list is copied under the lock and messages are sent outside it. A Handler added or
	 * removed during dispatch does not disturb the loop, and no lock is held during sendToTarget;
	 * each Handler gets its own Message with the same what and obj.
	 */
	public final void notifyHandlers(int what, Object obj)
	{
		ArrayList elements = new ArrayList();
		synchronized (this.lock)
		{
			elements.addAll(this.handlers);
		}
		for (int i = 0; i < elements.size(); i++)
		{
			Handler handler = (Handler) elements.get(i);
			Message.obtain(handler, what, obj).sendToTarget();
		}
	}

	final public void addHandler(Handler handler)
	{
		synchronized (this.lock)
		{
			handlers.add(handler);
		}
	}

	final public void removeHandler(Handler handler)
	{
		synchronized (this.lock)
		{
			handlers.remove(handler);
		}
	}

	/**
	 * Builds the row from the request, not the reply: the owner is the current account's username
	 * and the user id is the request's StringPayload value, so the request payload must be a
	 * StringPayload.
	 */
	private BlackListEntry entry(Packet request)
	{
		BlackListEntry entry = new BlackListEntry();
		entry.setOwnerId(AppManager.instance.getAccountManager().getAccount()
				.getUsername());
		entry.setUserId(((StringPayload) request.getPayload()).getValue());
		return entry;
	}

	@Override
	public final void onSuccess(ProviderTask task, Packet response)
	{
		Packet request = task.getPacket();
		if (request.isInsertBlack())
		{
			Logger.debug("insert black success.");
			store.saveBlackListEntry(entry(request));
			notifyHandlers(139, response);
		}
		else if (request.isDeleteBlack())
		{
			Logger.debug("delete black success.");
			store.deleteBlackListEntry(entry(request));
			notifyHandlers(142, response);
		}
		else if (request.isQueryBlack())
		{
			Logger.debug("query black success." + response.getPayload());
			AccountManager manager = AppManager.instance.getAccountManager();
			// Example: the request carried version "3". A reply with "5" deletes every row whose
			// selfphone is this user before saving, and a reply with "3" saves without deleting. A
			// reply without a version neither deletes nor updates the stored version.
			BlockListResponse blocks = new BlockListResponse(response
					.getPayload().toString());
			// A new version comes with the whole list, which replaces the stored one.
			if (blocks.getBlockVersion() != null && !blocks.getBlockVersion().equals(
					((StringPayload) request.getPayload()).getValue()))
			{
				context.getContentResolver().delete(BlackListEntry.contentUri, "selfphone = ?",
						new String[] { manager.getAccount().getUsername() });
			}
			store.saveBlackList(blocks.getBlocks());
			if (blocks.getBlockVersion() != null)
			{
				store.updateBlv(manager.getAccount().getUsername(), blocks
						.getBlockVersion());
			}
			notifyHandlers(145, response);
		}
	}

	@Override
	public final void onFailure(ProviderTask task, Packet response)
	{
		Packet request = task.getPacket();
		if (request.isInsertBlack())
		{
			Logger.debug("insert black failure.");
			notifyHandlers(140, response);
		}
		else if (request.isDeleteBlack())
		{
			Logger.debug("delete black failure.");
			notifyHandlers(143, response);
		}
		else if (request.isQueryBlack())
		{
			Logger.debug("query black failure.");
			notifyHandlers(146, response);
		}
	}

	@Override
	public final void onTimeout(ProviderTask task)
	{
		Packet request = task.getPacket();
		if (request.isInsertBlack())
		{
			Logger.debug("insert black timeout.");
			// A timeout has no reply, so Handlers get the request's payload here instead of a
			// Packet, unlike on success and failure.
			notifyHandlers(141, request.getPayload());
		}
		else if (request.isDeleteBlack())
		{
			Logger.debug("delete black timeout.");
			notifyHandlers(144, request.getPayload());
		}
		else if (request.isQueryBlack())
		{
			Logger.debug("query black timeout.");
			notifyHandlers(147, request.getPayload());
		}
	}
}
