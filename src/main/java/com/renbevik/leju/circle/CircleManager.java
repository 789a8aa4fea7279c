/*
 * Sends circle and contact requests to the server through ImcpManager, with this object as the
 * callback, and then reconciles each reply into the local ProviderDao tables for the current
 * account. A sync starts in syncCircleAndContact, which either starts a PIM upload task or fetches
 * circles through CircleDownloadCallback. A circle-list reply goes to applyCircleList, which diffs
 * circles, then requests circle info and the contact list. A contact-list reply goes to
 * storeContactList, which diffs memberships and then requests info for every contact. Each
 * success, failure or timeout ends by posting an operation code to every registered Handler. The
 * Handler list is shared state guarded by lock.
 */
package com.renbevik.leju.circle;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.renbevik.leju.AppManager;
import com.renbevik.leju.ImcpManager;
import com.renbevik.leju.protocol.json.UserPivList;
import com.renbevik.leju.protocol.json.CircleVersionList;
import com.renbevik.leju.protocol.json.ContactListJson;
import com.renbevik.leju.protocol.json.UserListJson;
import com.renbevik.leju.protocol.json.CircleListJson;
import com.renbevik.leju.protocol.json.CircleInfoList;
import com.renbevik.leju.protocol.json.ContactListRequest;
import com.renbevik.leju.protocol.json.KeyValueConfig;
import com.renbevik.leju.protocol.json.MessageFactory;
import com.renbevik.leju.protocol.json.Packet;
import com.renbevik.leju.protocol.json.Payload;
import com.renbevik.leju.protocol.json.StringPayload;
import com.renbevik.leju.provider.task.ProviderTask;
import com.renbevik.leju.provider.task.RequestCallback;
import com.renbevik.leju.provider.log.Logger;
import com.renbevik.leju.account.AccountManager;
import com.renbevik.leju.account.UserInfo;
import com.renbevik.leju.protocol.json.PimJson;
import com.renbevik.leju.util.StringUtils;
import com.renbevik.leju.persistence.ProviderDao;
import com.renbevik.leju.storage.StorageManager;
import com.renbevik.leju.ui.setting.SettingPrefs;

import java.io.File;
import java.util.ArrayList;

/**
 * 联系圈与联系人的管理：向服务器发送请求，并将结果同步到本地数据库。
 */
public final class CircleManager implements RequestCallback
{

	/**
	 * Kept package-private so the static storePim can build its own ProviderDao and save PIM data
	 * with it.
	 */
	Context context;
	private ProviderDao store;
	/**
	 * Every read or write of handlers synchronizes on this object: addHandler, removeHandler and
	 * snapshotHandlers.
	 */
	private Object lock;
	private ArrayList handlers;
	
	/**
	 * 2592000000 ms = 30 × 24 × 60 × 60 × 1000. It is compared in syncCircleAndContact with the
	 * time since the last PIM upload.
	 */
	private long syncInterval = 2592000000L; // 30天

	/**
	 * Each instance owns one ProviderDao for its callbacks and starts with no registered handlers.
	 */
	public CircleManager(Context context)
	{
		this.context = context;
		this.lock = new Object();
		this.handlers = new ArrayList();
		store = new ProviderDao(context);
	}

	/**
	 * 更新联系圈列表;
	 * 
	 * @param packet
	 */
	private void applyCircleList(Packet packet)
	{
		Circle circle;
		ArrayList local, queryCircles;
		boolean delete, add, change;
		ArrayList remotes;

		AccountManager manager = AppManager.instance.getAccountManager();
		AccountManager current;
		// The payload text is parsed into a circle-list version and the remote circles. Each
		// remote circle carries its own version.
		CircleListJson clj = new CircleListJson(packet.getPayload().toString());

		// 比较最新更新时间
		if (StringUtils.isEmpty(clj.getVersion())
				|| clj.getCircles() == null
				|| clj.getVersion().equals(
						manager.getAccount().getCircleListVersion()))
		{
			// Reached when the reply has no version, has no circles, or repeats the version
			// already stored. No diff is made. When online, circle info is still requested for
			// every local circle. The contact list is requested in any case, and queryContactList
			// itself returns early when offline.
			manager = AppManager.instance.getAccountManager();
			if (!manager.isOffline())
			{

				queryCircles = store.queryCircles(manager.getAccount()
						.getUsername()); // 本地联系圈ID
				// 执行本地联系圈信息查询
				Logger.debug("send query circleInfo.");
				CircleVersionList cvl = new CircleVersionList();
				cvl.setEntries(queryCircles);

				Packet queryCircleInfoPacket = MessageFactory
						.createPacket(cvl);
				ImcpManager.instance.sendRequest(queryCircleInfoPacket, this);
			}
			// 查询联系人列表
			queryContactList();

			return;
		}

		remotes = clj.getCircles();

		// Remote circles arrive without an owner. Stamping the current username lets them match
		// local rows, which are compared on both circle id and owner id.
		for (Circle item : (ArrayList<Circle>) remotes)
		{
			item.setOwnerId(manager.getAccount().getUsername());
		}

		// local
		local = store.queryCircles(manager.getAccount().getUsername());
		current = AppManager.instance.getAccountManager();

		// 本地联系圈在远程服务器中不存在时删除该联系圈
		for (int i = 0; i < local.size(); i++)
		{
			// A local circle is removed only when no remote entry has the same id and owner. Its
			// contact-circle links are removed before the circle row. Example: local {A, B} and
			// remote {B, C} removes A.
			circle = (Circle) local.get(i);
			delete = true;
			for (int j = 0; j < remotes.size(); j++)
			{
				Circle remote = (Circle) remotes.get(j);
				if (circle.getCircleId().equals(remote.getCircleId())
						&& circle.getOwnerId().equals(remote.getOwnerId()))
				{
					delete = false;
					break;
				}
			}

			if (delete)
			{
				store.deleteContactCircleByCircle(circle.getCircleId(), current
						.getAccount().getUsername());
				store.deleteCircle(circle.getCircleId(), current.getAccount()
						.getUsername());
			}
		}

		// 本地找不到的远程联系圈添加到本地
		current = AppManager.instance.getAccountManager();
		for (int i = 0; i < remotes.size(); i++)
		{
			// With local {A, B} and remote {B, C}, only C has no local match. It is inserted with
			// empty version, member-list version and name, and storeCircleInfo fills these in
			// later.
			Circle remote = (Circle) remotes.get(i);
			add = true;
			for (int j = 0; j < local.size(); j++)
			{
				circle = (Circle) local.get(j);
				if (remote.getCircleId().equals(circle.getCircleId())
						&& remote.getOwnerId().equals(circle.getOwnerId()))
				{
					add = false;
					break;
				}
			}

			if (add)
			{
				store.insertCircle(remote.getCircleId(), "", "", "", current
						.getAccount().getUsername());
			}
		}

		// 更新用户最新更新时间
		manager.getAccount().setCircleListVersion(clj.getVersion());
		// The version is stored in memory and in the user row, so the next reply with the same
		// version takes the early path above.
		store.updateUserClv(manager.getAccount().getCircleListVersion(), manager
				.getAccount().getUsername());

		// The contact list is requested only after local circles are reconciled, so the request
		// lists the circle set that now exists locally.
		this.queryContactList();

		current = AppManager.instance.getAccountManager();

		ArrayList query = new ArrayList();
		queryCircles = store.queryCircles(current.getAccount().getUsername()); // 本地联系圈ID
		// A local circle is left out of the info query only when the scan finds a remote entry
		// with the same id, owner and version. Every other local circle is queried.
		for (int i = 0; i < queryCircles.size(); i++)
		{
			circle = (Circle) queryCircles.get(i);
			change = true;
			for (int j = 0; j < remotes.size(); j++)
			{
				Circle item = (Circle) remotes.get(j);
				if (circle.getCircleId().equals(item.getCircleId())
						&& circle.getOwnerId().equals(item.getOwnerId()))
				{

					if (circle.getVersion().equals(item.getVersion()))
					{
						change = false;
						break;
					}
				}
				else
				{
					break;
				}
			}

			if (change)
			{
				query.add(circle);
			}
		}

		Logger.debug("query circleInfo.");
		// When offline, the circle rows are already reconciled but no info request is sent.
		if (!current.isOffline())
		{
			// 执行本地联系圈信息查询
			Logger.debug("send query circleInfo.");
			CircleVersionList cvl = new CircleVersionList();
			cvl.setEntries(query);

			Packet queryCircleInfoPacket = MessageFactory.createPacket(cvl);
			ImcpManager.instance.sendRequest(queryCircleInfoPacket, this);
		}

	}

	/**
	 * 更新联系人到Android客户端中
	 * 
	 * @param packet
	 */
	private void storeContactList(Packet packet)
	{
		ArrayList contactCircles;
		// 根据联系圈更新联系人到本地客户端
		AccountManager manager = AppManager.instance.getAccountManager();
		AccountManager current;
		// Each circle in the reply carries its members and a member-list version. Each circle is
		// processed on its own: stamp the owner, load the local members, drop links that are gone,
		// add new ones, then store the circle's version.
		CircleInfoList cil = new CircleInfoList(packet.getPayload().toString());
		boolean delete, add;
		ArrayList contacts, local;
		Contact contact, item;
		for (int i = 0; i < cil.getCircles().size(); i++)
		{
			Circle remote = ((Circle) cil.getCircles().get(i));

			contacts = remote.getMembers();
			for (int x = 0; x < contacts.size(); x++)
			{
				((Contact) contacts.get(x)).setOwnerId(manager.getAccount()
						.getUsername());
			}
			local = store.queryContactsInCircle(remote.getCircleId(), manager
					.getAccount().getUsername());

			current = AppManager.instance.getAccountManager();
			// 删除退出
			for (int j = 0; j < local.size(); j++)
			{
				// If a local member is missing from the remote list, its link to this circle is
				// removed. The contact row is deleted only when this is circle "0" or no other
				// link remains. Example: X is in "0" and "5", and the "5" reply omits X. Only that
				// link goes, and X stays through "0".
				contact = (Contact) local.get(j);
				delete = true;
				for (int k = 0; k < contacts.size(); k++)
				{
					item = (Contact) contacts.get(k);
					if (contact.getContactId().equals(item.getContactId()))
					{
						delete = false;
						break;
					}
				}
				// 删除联系组关系
				if (delete)
				{
					store.deleteContactCircle(contact.getContactId(),
							remote.getCircleId(), current.getAccount()
									.getUsername());

					/*
					 * 只有当ContactCircle表中没有此联系人的联系组关系时(或为全部联系人圈"0")，才删除Contact表的信息
					 */
					contactCircles = store.queryContactCircles(contact
							.getContactId(), current.getAccount()
							.getUsername());

					if (remote.getCircleId().equals("0")
							|| contactCircles.size() == 0)
					{
						// delete contact from Contact Table
						store.deleteContact(current.getAccount().getUsername(),
								contact.getContactId());
					}
				}
			}

			current = AppManager.instance.getAccountManager();
			for (int j = 0; j < contacts.size(); j++)
			{
				contact = (Contact) contacts.get(j);
				add = true;
				for (int k = 0; k < local.size(); k++)
				{
					item = (Contact) local.get(k);
					if (contact.getContactId().equals(item.getContactId()))
					{
						add = false;
						break;
					}

				}
				// 更新联系组关系
				if (add)
				{
					/*
					 * 只有当本地不存在此联系人时,才插入此联系人，存在时，不覆盖
					 */
					if (store.queryContact(contact.getContactId(),
							current.getAccount().getUsername()) == null)
					{
						// The placeholder contact has empty fields and activated 0. An
						// existing contact is only linked, never overwritten.
						store.insertContact(contact.getContactId(), current
								.getAccount().getUsername(), "", "", "", "", 0);
					}
					// The link is inserted whether or not the contact row already existed. A
					// contact known through another circle therefore gains this circle without its
					// data being overwritten.
					store.insertContactCircle(contact.getContactId(), remote
							.getCircleId(), current.getAccount().getUsername());
				}
			}

			// 更新联系组版本号用于下次服务更新
			store.updateCircleClv(remote.getCircleId(), manager.getAccount()
					.getUsername(), remote.getMemberListVersion());
		}

		// 查全部contactInfo在列表中
		Circle c = new Circle();
		// Circle "0" serves as the all-contacts circle. After every circle is processed, all local
		// contacts in it are sent in one contact-info query. The reply lets storeContactInfo fill
		// the placeholder rows.
		c.setCircleId("0");
		c.setOwnerId(manager.getAccount().getUsername());

		// 查询联系人信息
		Logger.debug("query all contactinfo");
		Packet queryContactInfoPacket;
		current = AppManager.instance.getAccountManager();
		if (!current.isOffline())
		{
			contacts = store.queryContactsInCircle(c.getCircleId(), current
					.getAccount().getUsername()); // 查找本地联系人信息

			ContactListJson clj = new ContactListJson();
			clj.setContacts(contacts);

			queryContactInfoPacket = MessageFactory.createPacket(clj);
			Logger.debug("send query all contactInfo." + clj.toString());
			ImcpManager.instance
					.sendRequest(queryContactInfoPacket, CircleManager.this);
		}

	}

	/**
	 * 删除一个联系人的时候,更新本地历史
	 */
	private void applyContactDiff(Packet request, Packet response)
	{
		// deleteContact操作
		StringPayload req = (StringPayload) request.getPayload();
		// The request payload holds the deleted contact's id. The contact and all its links are
		// removed locally before the response is examined.
		StringPayload resp = (StringPayload) response.getPayload();
		AccountManager manager = AppManager.instance.getAccountManager();

		// 删除本地数据库的联系人
		store.deleteContact(manager.getAccount().getUsername(), req.getValue());

		// 删除本地联系人联系圈信息
		store.deleteContactCircleByContact(req.getValue(), manager.getAccount()
				.getUsername());

		// 更新联系圈信息
		if (!(resp == null || StringUtils.isEmpty(resp.getValue())))
		{
			// The response value is read as whitespace-separated pairs of circle id and
			// member-list version. Example: "3 12 5 40" sets circle 3 to 12 and circle 5 to 40.
			String[] circles = resp.getValue().split("\\s");
			for (int i = 0; i < circles.length; i += 2)
			{
				store.updateCircleClv(circles[i], manager.getAccount()
						.getUsername(), circles[i + 1]);
			}
		}
	}

	/**
	 * 清除当前用户的本地数据后保存PIM数据
	 */
	static void storePim(CircleManager manager, String json)
	{
		// An incomplete PIM JSON leaves local data untouched. Otherwise all circles, contacts and
		// links of the current owner are deleted first, and then PimStore saves the JSON. The
		// saved data therefore replaces the old rows instead of merging with them.
		Logger.info("store pim to local databases.");
		if (!new PimJson(json).isComplete())
		{
			Logger.debug("contacts json is not completed ,so do not synCircles");
		}
		else
		{
			String ownerId = AppManager.instance.getAccountManager()
					.getAccount().getUsername();
			ProviderDao dao = new ProviderDao(manager.context);
			dao.deleteAllCircles(ownerId);
			dao.deleteAllContacts(ownerId);
			dao.deleteAllContactCircles(ownerId);
			Logger.info("all local data has been removed.");
			PimStore.save(manager.context, json);
			Logger.info("all data has been stored.");
		}
	}

	/**
	 * 查询联系人
	 * 
	 * @return
	 */
	private int queryContactList()
	{
		// Returns 1 without sending when offline, and 0 once the request is sent.
		Logger.debug("query contactList.");
		AccountManager am = AppManager.instance.getAccountManager();
		if (am.isOffline())
			return 1;

		// The request lists every local circle of the account, so the server can answer with the
		// members per circle.
		ArrayList queryCircles = store.queryCircles( // return circle Ids
				am.getAccount().getUsername());// 返回联系人圈ID
		Packet queryContactListPacket;
		ContactListRequest clr = new ContactListRequest();
		clr.setContacts(queryCircles);

		Logger.debug("send query contactList. cclv:");

		queryContactListPacket = MessageFactory.createPacket(clr);
		ImcpManager.instance.sendRequest(queryContactListPacket, this);

		return 0;
	}

	private void storeCircleInfo(Packet packet)
	{

		// Each entry gets the current owner and then overwrites the local circle row with the same
		// id. This fills the empty rows that applyCircleList inserted.
		CircleVersionList cvl = new CircleVersionList(packet.getPayload()
				.toString());

		String ownerId = AppManager.instance.getAccountManager().getAccount()
				.getUsername();
		for (int i = 0; i < cvl.getEntries().size(); i++)
		{
			Circle circle = ((Circle) cvl.getEntries().get(i));
			circle.setOwnerId(ownerId);
			store.updateCircle(circle.getCircleId(), circle);
		}
	}

	private void storeContactInfo(Packet packet)
	{
		// Works like storeCircleInfo but for contacts: each contact is stamped with the owner and
		// updated in place, which fills the placeholders inserted by storeContactList.
		ContactListJson clj = new ContactListJson(packet.getPayload()
				.toString());

		ArrayList contacts = clj.getContacts();
		String ownerId = AppManager.instance.getAccountManager().getAccount()
				.getUsername();

		for (Contact contact : (ArrayList<Contact>) contacts)
		{
			contact.setOwnerId(ownerId);
			store.updateContact(contact);
		}
	}

	private void storePersonalInfo(Packet packet)
	{
		// All users are written in a single bulk insert before any portrait file is checked.
		UserListJson ulj = new UserListJson(packet.getPayload().toString());
		ArrayList contacts = ulj.getUsers();

		store.bulkInsertUserInfos(contacts);

		// Each user's portrait id ("hd") is used as a file name under photoDir. When no such file
		// exists, the share manager is asked to download that portrait.
		for (UserInfo info : (ArrayList<UserInfo>) contacts)
		{
			String portraitId = info.getPortraitId();
			if (!StringUtils.isEmpty(portraitId))
			{
				File file = new File(StorageManager.photoDir, portraitId);
				if (!file.exists())
				{
					AppManager.instance.getShareManager().downloadPersonHead(portraitId);
				}
			}
		}
	}

	/**
	 * Returns 1 when offline, without notifying handlers, and 0 once the request is sent. Local
	 * rows change only when onSuccess receives the reply and calls applyContactDiff.
	 */
	public final int deleteContact(Contact contact)
	{
		// 删除联系人用户操作
		Logger.debug("deleteContact.");
		AccountManager manager = AppManager.instance.getAccountManager();
		if (manager.isOffline())
		{
			return 1;
		}

		Logger.debug("send deleteContact.");
		Packet deleteContactPacket = MessageFactory
				.createDeleteContact(contact.getContactId());
		ImcpManager.instance.sendRequest(deleteContactPacket, CircleManager.this);

		return 0;
	}

	/**
	 * Each circle id is tagged 1 when added and 0 when removed. Example: add "3" and remove "5"
	 * gives "3 1 5 0". Add alone gives "3 1", and neither gives "". The two- and four-token forms
	 * match what onSuccess parses after an update.
	 */
	public final int updateContact(Contact contact, String add, String remove)
	{
		// 更新联系人用户操作

		String value = "";
		Logger.debug("updateContact.");
		AccountManager manager = AppManager.instance.getAccountManager();
		if (manager.isOffline())
		{
			return 1;
		}

		Logger.debug("send updateContact.");

		if (add == null && remove == null)
		{
			value = "";
		}
		else if (add == null)
		{
			value = remove + " 0";
		}
		else if (remove == null)
		{
			value = add + " 1";
		}
		else if (add != null && remove != null)
		{
			value = add + " 1 " + remove + " 0";
		}
		Packet updateContactPacket = MessageFactory.createUpdateContact(
				contact.getContactId(), contact.getName(), contact
						.getPhoneNumber(), value);
		ImcpManager.instance.sendRequest(updateContactPacket, CircleManager.this);
		return 0;
	}

	/**
	 * Unlike deleteContact, going offline here also posts code 59 to the handlers before returning
	 * 1.
	 */
	public final int deleteCircle(String cid)
	{
		// 删除联系人圈操作
		if (AppManager.instance.getAccountManager().isOffline())
		{
			notifyHandlers(59, null);
			return 1;
		}

		Logger.debug("send deleteCircle.");
		Packet deleteCirclePacket = MessageFactory.createDeleteCircle(cid);
		ImcpManager.instance.sendRequest(deleteCirclePacket, CircleManager.this);

		return 0;
	}

	/**
	 * Only the circle id and new name are sent. onSuccess rebuilds the local row from the
	 * request's "cid" and "cn" values and the returned version.
	 */
	public final int updateCircle(String cid, Circle from)
	{
		// 更新联系人圈操作
		Logger.debug("updateCircle.");
		AccountManager manager = AppManager.instance.getAccountManager();
		if (manager.isOffline())
		{
			notifyHandlers(59, null);
			return 1;
		}

		Logger.debug("send updateCircle.");
		Packet updateCirclePacket = MessageFactory.createUpdateCircle(cid, from
				.getName());
		ImcpManager.instance.sendRequest(updateCirclePacket, this);

		return 0;
	}

	/**
	 * 查询联系人的个人信息
	 * 
	 * @param contacts
	 * @return
	 */
	public final int queryContactPersonalInfo(java.util.List contacts)
	{
		// Every element of contacts must be a UserInfo, or the cast in the loop throws. Returns 1
		// when offline.
		Logger.debug("query contact personal info.");
		if (AppManager.instance.getAccountManager().isOffline())
			return 1;

		Logger.debug("send query contact personal info.");
		Packet queryContactPersonalInfoPacket;
		UserPivList ulr = new UserPivList();
		for (int i = 0; i < contacts.size(); i++)
		{
			ulr.addEntry((UserInfo) contacts.get(i));
		}

		queryContactPersonalInfoPacket = MessageFactory.createPacket(ulr);

		Log.i("clServer", "query contact info body:"
				+ queryContactPersonalInfoPacket.getPayload().toString());
		ImcpManager.instance.sendRequest(queryContactPersonalInfoPacket,
				CircleManager.this);
		return 0;
	}

	/**
	 * 同步联系圈和联系人；开启同步且距上次上传超过30天时，改为启动PIM上传任务
	 */
	public final void syncCircleAndContact()
	{
		// With sync enabled and more than syncInterval since the last upload, a PimUploadTask runs
		// on a new thread in place of the normal sync. Example: 31 days is 2678400000 ms, which is
		// greater than 2592000000 ms, so the upload runs. Otherwise, when online, the circle
		// download starts through fetchUrl.
		long current = System.currentTimeMillis();
		long lastTime = SettingPrefs.getLastUploadTime();

		if(SettingPrefs.isSyncEnabled() && ((current - lastTime) > syncInterval)) {
			new Thread(new PimUploadTask(this)).start();
		} else {
			Logger.debug("sync circle and contact.");

			Logger.debug("sync circles.");
			AccountManager manager = AppManager.instance.getAccountManager();
			if (!manager.isOffline())
			{
				Logger.debug("send query circles.");
				ImcpManager.instance.fetchUrl(manager.getAccount().getUid(),
						manager.getToken(), "", manager.getConfig().getChatDownload(),
						new CircleDownloadCallback(this));
			}
		}
	}

	public final void notifyHandlers(int what, Object obj)
	{
		// Dispatch walks a copy of the list. The lock is therefore not held while sending, and
		// handlers added or removed meanwhile do not disturb the loop.
		ArrayList elements = snapshotHandlers();
		for (int i = 0; i < elements.size(); i++)
		{
			Handler handler = (Handler) elements.get(i);
			// Each message is queued to the handler's own thread with the operation code as what
			// and the packet or payload as obj.
			Message.obtain(handler, what, obj).sendToTarget();
		}
	}

	private ArrayList snapshotHandlers()
	{
		ArrayList elements = new ArrayList();
		synchronized (this.lock)
		{
			elements.addAll(this.handlers);
		}
		return elements;
	}

	/**
	 * 添加到接收信息主线程程序中
	 * 
	 * @param handler
	 */
	final public void addHandler(Handler handler)
	{
		synchronized (this.lock)
		{
			// Duplicates are not checked. A handler added twice gets every message twice, and one
			// removeHandler call removes only one occurrence.
			handlers.add(handler);
		}
	}

	/**
	 * 移除信息管道
	 */
	final public void removeHandler(Handler handler)
	{
		synchronized (this.lock)
		{
			handlers.remove(handler);
		}
	}

	// 请求成功的回调
	@Override
	public final void onSuccess(ProviderTask task, Packet response)
	{
		// The request kind is read from the original request packet, not from the response. If no
		// kind matches, code 0 is still posted.
		int operationType = 0;
		Packet request = task.getPacket();

		if (request.isAddCircle())
		{
			Logger.debug("add circle success.");
			StringPayload circleName = (StringPayload) task.getPacket()
					.getPayload();
			// The new circle's id and versions come from the response key-values "cid", "cv",
			// "cclv" and "clv", and its name comes from the request.
			KeyValueConfig config = (KeyValueConfig) response.getPayload();
			Circle circle = new Circle();
			circle.setCircleId(config.get("cid"));
			circle.setName(circleName.getValue());
			circle.setVersion(config.get("cv"));
			circle.setMemberListVersion(config.get("cclv"));

			Log.i("cxd", "cid:" + circle.getCircleId() + " cname:"
					+ circle.getName());
			AccountManager manager = AppManager.instance.getAccountManager();

			// 更新用户登录个人资料最新修改时间
			store.updateUserClv(config.get("clv"), manager.getAccount()
					.getUsername());

			// 插入一个空的联系组列表信息到本地数据库
			store.insertCircle(circle.getCircleId(), circle.getVersion(),
					circle.getMemberListVersion(), circle.getName(), manager
							.getAccount().getUsername());

			operationType = 25;
		}
		else if (request.isUpdateCircle())
		{
			Logger.debug("update circle success.");
			// The request holds "cid" and "cn", and the response holds the new circle version as a
			// plain string. The existing row is read, patched and written back.
			KeyValueConfig conf = (KeyValueConfig) task.getPacket()
					.getPayload(); // 上送
			StringPayload string = (StringPayload) response.getPayload(); // 返回
			AccountManager manager = AppManager.instance.getAccountManager();

			// 更新联系圈信息
			String circleName = conf.get("cn");
			Circle circle = store.queryCircle(conf.get("cid"), manager
					.getAccount().getUsername());
			circle.setVersion(string.getValue());
			circle.setName(circleName);

			store.updateCircle(circle.getCircleId(), circle);
			operationType = 28;
		}
		else if (request.isDeleteCircle())
		{
			Logger.debug("delete circle success.");
			// The circle row is removed, then its links, and then the user's circle-list version
			// from the response "clv" is stored.
			StringPayload circleId = (StringPayload) task.getPacket()
					.getPayload();
			KeyValueConfig config = (KeyValueConfig) response.getPayload();
			AccountManager manager = AppManager.instance.getAccountManager();
			// 删除本地联系组信息
			store.deleteCircle(circleId.getValue(), manager.getAccount()
					.getUsername());
			// 删除本地联系组的一系列联系人联系人信息
			store.deleteContactCircleByCircle(circleId.getValue(), manager
					.getAccount().getUsername());
			// 更新用户登录个人资料最新修改时间
			store.updateUserClv(config.get("clv"), manager.getAccount()
					.getUsername());

			operationType = 31;
		}
		else if (request.isAddContact())
		{
			Logger.debug("add contact success.");
			KeyValueConfig config = (KeyValueConfig) task.getPacket()
					.getPayload();
			KeyValueConfig response_config = (KeyValueConfig) response
					.getPayload();
			AccountManager manager = AppManager.instance.getAccountManager();

			Circle circle;
			// A request without "cid" adds the contact to circle "0". Otherwise the contact goes
			// into the given circle.
			if (config.get("cid") == null)
			{
				// 本地新增联系人
				circle = store.queryCircle("0", manager.getAccount().getUsername());
			}
			else
			{
				// 本地更新联系人圈
				circle = store.queryCircle(config.get("cid"), manager
						.getAccount().getUsername());
			}

			// The circle's new member-list version from "cclv" is saved by the updateCircle call
			// after the contact and link are inserted.
			circle.setMemberListVersion(response_config.get("cclv"));

			Contact contact = new Contact();
			contact.setContactId(response_config.get("cnid"));
			contact.setOwnerId(manager.getAccount().getUsername());
			contact.setName(config.get("na"));
			contact.setPhoneNumber(config.get("pn"));
			contact.setVersion(response_config.get("cnv"));
			contact.setUserId(response_config.get("uid"));
			// The "ac" value is parsed with Integer.parseInt, which throws NumberFormatException
			// when it is missing or not numeric.
			contact.setActivated(Integer.parseInt(response_config.get("ac")));

			store.insertContact(contact.getContactId(),
					contact.getOwnerId(), contact.getVersion(), contact
							.getName(), contact.getPhoneNumber(), contact
							.getUserId(), contact.getActivated());

			store.insertContactCircle(contact.getContactId(), circle
					.getCircleId(), manager.getAccount().getUsername());
			store.updateCircle(circle.getCircleId(), circle);

			/*
			 * 添加的联系人如在黑名单中，则从黑名单中删除
			 */
			BlackListEntry entry = new BlackListEntry();
			// The new contact's user id is removed from the owner's blacklist.
			entry.setOwnerId(manager.getAccount().getUsername());
			entry.setUserId(contact.getUserId());
			store.deleteBlackListEntry(entry);

			operationType = 34;
		}
		else if (request.isUpdateContact())
		{
			Logger.debug("update contact success.");
			KeyValueConfig config = (KeyValueConfig) task.getPacket()
					.getPayload();
			KeyValueConfig response_config = (KeyValueConfig) response
					.getPayload();
			AccountManager manager = AppManager.instance.getAccountManager();
			String values[];
			// Two tokens mean circle id and flag: 0 deletes the link and 1 inserts it. Four tokens
			// insert the first circle's link and delete the second's without checking the flags.
			// Example: "3 1 5 0" links circle 3 and unlinks circle 5.
			if (!StringUtils.isEmpty(config.get("cia")))
			{
				// 更新联系组的添加和删除关系到本地数据库
				values = config.get("cia").split("\\s"); // 移除与添加,分别不同处理
				// 解析之后判断添加还是删除
				if (values.length == 2)
				{
					if (values[1].equalsIgnoreCase("0"))
					{
						store.deleteContactCircle(config.get("cnid"), values[0],
								manager.getAccount().getUsername());
					}
					else if (values[1].equalsIgnoreCase("1"))
					{
						store.insertContactCircle(config.get("cnid"), values[0],
								manager.getAccount().getUsername());
					}
				}
				else if (values.length == 4)
				{
					// 添加联系人关系
					store.insertContactCircle(config.get("cnid"), values[0],
							manager.getAccount().getUsername());
					// 删除与服务器不一致的联系人联系圈关系
					store.deleteContactCircle(config.get("cnid"), values[2],
							manager.getAccount().getUsername());
				}
			}

			// 更新本地联系人版本号
			store.updateContactVersion(config.get("cnid"), manager.getAccount()
					.getUsername(), response_config.get("cnv"));

			// 更新本地联系人
			Contact contact = store.queryContact(config.get("cnid"), manager
					.getAccount().getUsername());
			// The row re-read after the version update gets the user id and "ac" from the
			// response, and the name and phone from the request.
			contact.setUserId(response_config.get("uid"));
			contact.setName(config.get("na"));
			contact.setPhoneNumber(config.get("pn"));
			contact.setActivated(Integer.parseInt(response_config.get("ac")));
			store.updateContact(contact);

			// 本地更新联系人圈最新的版本号

			if (!StringUtils.isEmpty(response_config.get("cclv")))
			{
				// Same pairing as in applyContactDiff: "3 12" updates one circle, and "3 12 5 40"
				// updates circles 3 and 5.
				values = response_config.get("cclv").split("\\s");
				if (values.length == 2)
				{
					store.updateCircleClv(values[0], manager.getAccount()
							.getUsername(), values[1]);
				}
				else if (values.length == 4)
				{
					store.updateCircleClv(values[0], manager.getAccount()
							.getUsername(), values[1]);
					store.updateCircleClv(values[2], manager.getAccount()
							.getUsername(), values[3]);
				}
			}

			operationType = 37;
		}
		else if (request.isDeleteContact())
		{
			Logger.debug("delete contact success.");
			operationType = 152;
			applyContactDiff(task.getPacket(), response);
		}
		else if (request.isQueryCircleList())
		{
			Logger.debug("query circleList success." + response.getPayload());

			operationType = 44;
			// Continues the sync chain: applyCircleList sends the circle-info and contact-list
			// requests.
			applyCircleList(response);
		}
		else if (request.isQueryContactList())
		{
			Logger.debug("query contactList success." + response.getPayload());

			operationType = 66;
			// Continues the sync chain: storeContactList sends the contact-info request for circle
			// "0".
			storeContactList(response);
		}
		else if (request.isQueryCircleInfo())
		{
			Logger.debug("query circleInfo success." + response.getPayload());

			operationType = 69;
			storeCircleInfo(response);
		}
		else if (request.isQueryContactInfo())
		{
			Logger.debug("query contactInfo success." + response.getPayload());

			operationType = 94;
			storeContactInfo(response);
		}
		else if (request.isQueryContactPersonalInfo())
		{
			Logger.debug("query contactPersonalInfo success."
					+ response.getPayload());

			operationType = 129;
			storePersonalInfo(response);
		}

		// Handlers receive the whole response packet, after the local tables have been updated.
		notifyHandlers(operationType, response);
	}

	@Override
	public final void onFailure(ProviderTask task, Packet response)
	{
		// 196 stays the result for a known request kind whose status code selects no other value,
		// as with status 496 on add or update circle. An unknown kind yields 0.
		int operationType = 196;
		Packet request = task.getPacket();
		if (request.isAddCircle())
		{
			Logger.debug("add circle failure.");
			if (response.getStatusCode() != 496)
			{
				operationType = 26;
			}
		}
		else if (request.isUpdateCircle())
		{
			Logger.debug("update circle failure.");
			if (response.getStatusCode() != 496)
			{
				if (response.getStatusCode() == 498)
				{
					operationType = 197;
				}
				else
				{
					operationType = 29;
				}
			}
		}
		else if (request.isDeleteCircle())
		{
			Logger.debug("delete circle failure.");
			// Delete circle has no 496 check: any code other than 498 yields 32.
			if (response.getStatusCode() == 498)
			{
				operationType = 197;
			}
			else
			{
				operationType = 32;
			}
		}
		else if (request.isAddContact())
		{
			Logger.debug("add contact failure.");

			if (response.getStatusCode() == 498)
			{
				operationType = 197;
			}
			else if (response.getStatusCode() == 499)
			{
				operationType = 195;
			}
			else
			{
				operationType = 35;
			}
		}
		else if (request.isUpdateContact())
		{
			Logger.debug("update contact failure.");
			if (response.getStatusCode() == 498)
			{
				operationType = 197;
			}
			else if (response.getStatusCode() == 499)
			{
				operationType = 195;
			}
			else if (response.getStatusCode() == 426)
			{
				operationType = 198;
			}
			else
			{
				operationType = 38;
			}
		}
		else if (request.isDeleteContact())
		{
			Logger.debug("delete contact failure.");
			operationType = 153;
		}
		else if (request.isQueryCircleList())
		{
			Logger.debug("query circleList failure.");
			operationType = 45;
		}
		else if (request.isQueryContactList())
		{
			Logger.debug("query contactList failure.");
			operationType = 67;
		}
		else if (request.isQueryCircleInfo())
		{
			Logger.debug("query circleInfo failure.");
			operationType = 70;
		}
		else if (request.isQueryContactInfo())
		{
			Logger.debug("query contactInfo failure.");
			operationType = 95;
		}
		else if (request.isQueryContactPersonalInfo())
		{
			Logger.debug("query conatctPersonalInfo failure.");
			operationType = 130;
		}
		else
		{
			operationType = 0;
		}

		notifyHandlers(operationType, response);
	}

	@Override
	public final void onTimeout(ProviderTask operation)
	{
		Logger.info("CircleManager imcp operation timeout.");
		Packet packet = operation.getPacket();
		// Handlers receive the request's payload, because a timed-out request has no response. A
		// packet of unknown kind produces no notification.
		Payload p = packet.getPayload();
		if (packet.isAddCircle())
		{
			Logger.debug("addCircle timeout.");
			this.notifyHandlers(27, p);
		}
		else if (packet.isUpdateCircle())
		{
			Logger.debug("updateCircle timeout.");
			this.notifyHandlers(30, p);
		}
		else if (packet.isDeleteCircle())
		{
			Logger.debug("deleteCircle timeout.");
			this.notifyHandlers(33, p);
		}
		else if (packet.isAddContact())
		{
			Logger.debug("addcontact timeout.");
			this.notifyHandlers(36, p);
		}
		else if (packet.isUpdateContact())
		{
			Logger.debug("updateContact timeout.");
			this.notifyHandlers(39, p);
		}
		else if (packet.isDeleteContact())
		{
			Logger.debug("deleteContact timeout.");
			this.notifyHandlers(154, p);
		}
		else if (packet.isQueryCircleList())
		{
			Logger.debug("query circleList timeout.");
			this.notifyHandlers(46, p);
		}
		else if (packet.isQueryContactList())
		{
			Logger.debug("query contactList timeout");
			this.notifyHandlers(68, p);
		}
		else if (packet.isQueryCircleInfo())
		{
			Logger.debug("query circleInfo timeout.");
			this.notifyHandlers(71, p);
		}
		else if (packet.isQueryContactInfo())
		{
			Logger.debug("query contactInfo timeout.");
			this.notifyHandlers(96, p);
		}
		else if (packet.isQueryContactPersonalInfo())
		{
			Logger.debug("query contactPersonalInfo timeout.");
			this.notifyHandlers(131, p);
		}
	}
}
