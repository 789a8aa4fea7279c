/*
 * Keeps activity (share and invitation) data in step with the server and reports each outcome to
 * registered Android Handlers as an integer message code. The public request methods check the
 * account's offline flag, build a packet with MessageFactory and send it through ImcpManager with
 * this object as the callback, so results come back later in onSuccess, onFailure or onTimeout.
 * Those three callbacks branch on the kind of the original request packet to pick a code. Pushed
 * packets reach onPacket only after registerPushListeners, and every one is acknowledged. Received
 * activity lists are written in bulk through ProviderDao, after which invitee personal info is
 * requested.
 */
package com.renbevik.leju.share;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;

import com.renbevik.leju.CLApplication;
import com.renbevik.leju.ImcpManager;
import com.renbevik.leju.R;
import com.renbevik.leju.AppManager;
import com.renbevik.leju.account.AccountInfo;
import com.renbevik.leju.account.AccountManager;
import com.renbevik.leju.account.ServerConfig;
import com.renbevik.leju.account.UserInfo;
import com.renbevik.leju.circle.Contact;
import com.renbevik.leju.persistence.ProviderDao;
import com.renbevik.leju.provider.MethodId;
import com.renbevik.leju.provider.PacketListener;
import com.renbevik.leju.provider.Provider;
import com.renbevik.leju.provider.log.Logger;
import com.renbevik.leju.protocol.json.ApplicationInfo;
import com.renbevik.leju.protocol.json.KeyValueConfig;
import com.renbevik.leju.protocol.json.MessageFactory;
import com.renbevik.leju.protocol.json.Packet;
import com.renbevik.leju.protocol.json.RankedIdList;
import com.renbevik.leju.protocol.json.StringListJson;
import com.renbevik.leju.protocol.json.TextPayload;
import com.renbevik.leju.protocol.json.TypedIdListResponse;
import com.renbevik.leju.provider.task.ProviderTask;
import com.renbevik.leju.provider.task.RequestCallback;
import com.renbevik.leju.ui.Main.MainActivity;
import com.renbevik.leju.ui.activity.ActivityContentActivity;
import com.renbevik.leju.ui.helper.ActivityQueries;
import com.renbevik.leju.ui.helper.SmsNotifier;
import com.renbevik.leju.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Serves as both the callback for every request it sends and the listener for the two pushed
 * method ids, so all server traffic for activities passes through the callbacks below.
 */
public final class ActivityManager2 implements RequestCallback, PacketListener {
	private Context context;
	/**
	 * Guards only the handlers list; delivery itself runs on a snapshot taken under it.
	 */
	private Object lock;
	/**
	 * Handlers that get each result code through Message.what, with any payload in Message.obj.
	 */
	private ArrayList handlers;
	/**
	 * Null until registerPushListeners runs, and set back to null by unregisterPushListeners.
	 */
	private Set pushMethods;
	private ProviderDao activityStore;
	
	/**
	 * Push listeners are not registered here; the caller must call registerPushListeners before
	 * any pushed packet arrives.
	 */
	public ActivityManager2(Context context) {
		this.context = context;
		lock = new Object();
		handlers = new ArrayList();
		
		activityStore = new ProviderDao(context);
	}
	
	//标记活动相关
	void handleActivityList(Packet request, Packet response) {
		String thisAccount = getAccountName();
		// The list comes from the second text of the response payload; items stays null when
		// nothing was parsed, and then nothing is stored.
		RankedIdList ranked = new RankedIdList(((TextPayload)response.getPayload()).getText2());
		Logger.info("activity list:" + ranked.toString());
		ArrayList items = ranked.items;
		if (items != null) {
			// Every fetched activity is marked kind 1 and takes the current username as its
			// description before it is written.
			for (Activity2 a : (ArrayList<Activity2>)items) {
				a.setKind(1);
				a.setDescription(thisAccount);
				
				// Opened for every activity, even though its row count is used only when the
				// activity is not yet stored; it is closed at the end of each pass.
				Cursor cursor = ActivityQueries.queryMessages(a.getActivityId());
				int count;
				//update Nav Type
				//判断数据库中是否已经有该分享
				boolean isExist=false;
				String activityId=a.getActivityId();
				// Reads the same username that thisAccount already holds, and uses it to scope the
				// existence check to the current account.
				String account = AppManager.instance.getAccountManager().getAccount().getUsername();
				Cursor c = CLApplication.getInstance()
				.getContentResolver().query(Activity2.contentUri, null,
						"account = ? AND _id = ?",
						new String[]{account,activityId}, null);
				// The cursor is closed on both branches, so it is released whether or not a row is
				// found.
				if(c.moveToFirst()){
					isExist=true;
					c.close();
				}
				else
					c.close();
				
				// An activity already stored keeps its stored "nma" value as its type, or 0 if
				// that row is gone by now. A new one takes the row count of
				// ActivityQueries.queryMessages instead.
				if(isExist){
					//获取导航类型
					Cursor _c = CLApplication.getInstance()
						.getContentResolver().query(Activity2.contentUri, 
								new String[]{"nma"},
								"account = ? AND _id = ?",
								new String[]{account,activityId}, null);
					if(_c.moveToFirst()){
						count=_c.getInt(0);
						_c.close();
					}
					else{
						_c.close();
						count=0;
					}
				}
				else{
					count=cursor.getCount();
				}
				a.setType(count);
				cursor.close();
			}
			// The bulk write happens only after every item has its kind, description and type set.
			ProviderDao dao = new ProviderDao(context);
			
			dao.bulkInsertActivities(items);
			
			requestInviteeInfo(items);
		}
		
		// fetchActivityList always puts "dir" into the request, so the rank-and-direction message
		// goes out for those requests even when the list is empty.
		KeyValueConfig params = (KeyValueConfig)request.getPayload();
		String dir = params.get("dir");
		if (dir != null) {
			// Flips the direction before reporting it: "0" becomes 1, "1" becomes 0 and any other
			// number becomes -1, so a request with dir "1" and rank 500 sends message 82 with
			// {500, 0}. A value that is not a number throws here.
			int d = Integer.parseInt(dir);
			if (d == 0) {
				d = 1;
			} else if (d == 1) {
				d = 0;
			} else {
				d = -1;
			}
			notifyHandlers(82, new Integer[] {ranked.rank, d});
		} else if (items != null && items.size() > 0) {
			//refresh Acitvity
			notifyHandlers(101, ((Activity2)items.get(0)).getActivityId());
		}
	}



	/**
	 * Builds one "?" placeholder per activity, so three activities give "activityId in (?,?,?)"
	 * bound to their three ids. The user rows matched this way supply the stored "piv" version for
	 * each invitee.
	 */
	private void requestInviteeInfo(ArrayList activities) {
		StringBuilder b = new StringBuilder();
		String[] args = new String[activities.size()];
		for (int i = 0; i < activities.size(); i++) {
			b.append("?");
			args[i] = ((Activity2)activities.get(i)).getActivityId();
			if (i != activities.size() - 1) b.append(",");
		}

		ContentResolver resolver = context.getContentResolver();
		String clause = "uid in (select distinct uid from activitytocontact where activityId in (" + b + "))";
		Cursor cursor = resolver.query(UserInfo.PERSON_INFO_URI, null, clause, args, null);
		// Keyed by invitee name, so an invitee who appears in several activities collapses into
		// one UserInfo and is queried once.
		HashMap infoMap = new HashMap();
		for (int i = 0; i < activities.size(); i++) {
			ArrayList items = ((Activity2)activities.get(i)).getInvitees();
			for (int j = 0; j < items.size(); j++) {
				UserInfo user = new UserInfo();
				user.setUid(((NamedCount)items.get(j)).getName());
				// Every invitee starts with an empty version. Only those whose uid comes back from
				// the query get the "piv" value.
				user.setPersonalInfoVersion("");
				infoMap.put(((NamedCount)items.get(j)).getName(), user);
			}
		}
		if (cursor.moveToFirst()) {
			do {
				String uid = cursor.getString(cursor.getColumnIndex("uid"));
				String piv = cursor.getString(cursor.getColumnIndex("piv"));
				// Rows for uids that are not invitees of these activities are skipped.
				UserInfo user = (UserInfo)infoMap.get(uid);
				if (user != null) {
					user.setPersonalInfoVersion(piv);
				}
			} while(cursor.moveToNext());
		}
		cursor.close();
		// The circle manager is asked only when at least one invitee was found.
		if (infoMap.size() > 0) {
			AppManager.instance.getCircleManager().queryContactPersonalInfo(new ArrayList(infoMap.values()));
		}
	}
	
	
	//操作活动相关
	/** 
	 * Create and send invitation
	 */
	public int createActivity(Activity2 activity) {
		// Returns 1 without sending when offline, and 0 once the request is queued. The real
		// result arrives later as code 76, 77 or 78.
		int ret;
		if (isOffline()) {
			Logger.info("offline, can not create activity.");
			ret = 1;
		} else {
			Packet packet = MessageFactory.createActivity(new ApplicationInfo(activity));
			ImcpManager.instance.sendRequest(packet, this);
			ret = 0;
		}
		return ret;
	}
	
	/** Fetch activity list from server.
	 */
	public int fetchActivityList(int dir, long rank, int count) {
		int ret;
		if (isOffline()) {
			Logger.info("offline, can not query activity list.");
			ret = 1;
		} else {
			Packet packet = MessageFactory.queryActivityList(Long.toString(rank), Integer.toString(dir), Integer.toString(count));
			ImcpManager.instance.sendRequest(packet, this);
			ret = 0;
		}
		return ret;
	}
	
	/**
	 * Also called internally to refresh one activity after like, join, forward and read succeed,
	 * and for each id in an activity-info push.
	 */
	public int queryActivity(String aid) {
		int ret;
		if (isOffline()) {
			Logger.info("offline, can not query activity list.");
			ret = 1;
		} else {
			Packet packet = MessageFactory.queryActivity(aid);
			ImcpManager.instance.sendRequest(packet, this);
			ret = 0;
		}
		return ret;
	}
	
	/**
	 * The only request method that also sends handlers a code (54) when offline; the others just
	 * log and return 1.
	 */
	public int updateActivity(Activity2 activity) {
		int ret;
		if (isOffline()) {
			notifyHandlers(54, null);
			Logger.info("offline, can not update activity.");
			ret = 1;
		} else {
			Packet packet = MessageFactory.updateActivity(new ApplicationInfo(activity));
			ImcpManager.instance.sendRequest(packet, this);
			ret = 0;
		}
		return ret;
	}
	
	/**
	 * Wraps the contact ids in an otherwise bare Activity2 that carries only members and the id.
	 * onSuccess reads the id back from it.
	 */
	public int forwardActivity(String aid, List contacts) {
		int ret;
		if (isOffline()) {
			Logger.info("offline, can not forward activity list.");
			ret = 1;
		} else {
			ArrayList uids = new ArrayList();
			for (Contact c : (List<Contact>)contacts) {
				uids.add(c.getContactId());
			}
			Activity2 invitation = new Activity2();
			invitation.setMembers(uids);
			invitation.setActivityIdValue(aid);
			Packet packet = MessageFactory.forwardActivity(new ApplicationInfo(invitation));
			ImcpManager.instance.sendRequest(packet, this);
			ret = 0;
		}
		return ret;
	}
	
	public int joinActivity(String aid) {
		int ret;
		if (isOffline()) {
			Logger.info("offline, can not join activity list.");
			ret = 1;
		} else {
			Packet packet = MessageFactory.joinActivity(aid);
			ImcpManager.instance.sendRequest(packet, this);
			ret = 0;
		}
		return ret;
	}
	
	public int readActivity(String aid) {
		int ret;
		if (isOffline()) {
			Logger.info("offline, can not read activity.");
			ret = 1;
		} else {
			Packet packet = MessageFactory.readActivity(aid);
			ImcpManager.instance.sendRequest(packet, this);
			ret = 0;
		}
		return ret;
	}

	/**
	 * With no file path the activity is created at once. Otherwise only the upload starts here,
	 * and ImageRenameCallback receives this manager, the activity and the path.
	 */
	public void uploadImage(String filePath, Activity2 a) {
		Logger.info("upload image.");
		if (StringUtils.isEmpty(filePath)) {
			createActivity(a);
		} else {
			AccountManager manager = AppManager.instance.getAccountManager();
			ServerConfig config = manager.getConfig();
			AccountInfo info = manager.getAccount();
			ImcpManager.instance.uploadFile(info.getUid(), manager.getToken(), config.getFileUpload(), filePath, new ImageRenameCallback(this, a, filePath));
		}
	}
	/**
	 * With no file path, both the image address list and the attachment list are replaced by
	 * one-element lists holding an empty string before the update is sent.
	 */
	public void uploadImageForUpdate(String filePath, Activity2 a) {
		Logger.info("upload image.");
		if (StringUtils.isEmpty(filePath)) {
			ArrayList list = new ArrayList();
			list.add("");
			a.setImageAddress(list);
			ArrayList list2 = new ArrayList();
			list2.add("");
			a.setAttachments(list2);
			updateActivity(a);
			
		} else {
			AccountManager manager = AppManager.instance.getAccountManager();
			ServerConfig config = manager.getConfig();
			AccountInfo info = manager.getAccount();
			ImcpManager.instance.uploadFile(info.getUid(), manager.getToken(), config.getFileUpload(), filePath, new ImageSaveCallback(this, a, filePath));
		}
	}
	
	/**
	 * Fetches the image through the configured download endpoint, using the current uid and token;
	 * the result goes to ImageDownloadCallback.
	 */
	public void downloadImage(String imageId) {
		AccountManager manager = AppManager.instance.getAccountManager();
		ServerConfig config = manager.getConfig();
		ImcpManager.instance.fetchUrl(manager.getAccount().getUid(), manager.getToken(), imageId, config.getFileDownload(), new ImageDownloadCallback(this, imageId));
	}
	
	/**
	 * Listens for method ids 38 and 40 and keeps them in pushMethods so that
	 * unregisterPushListeners can remove the same ids.
	 */
	public void registerPushListeners() {
		pushMethods = new HashSet();
		
		MethodId method = new MethodId(38);
		pushMethods.add(method);
		ImcpManager.instance.addListener(method, this);
		
		method = new MethodId(40);
		pushMethods.add(method);
		ImcpManager.instance.addListener(method, this);
	}

	/**
	 * Does nothing when listeners were never registered or were already removed.
	 */
	public void unregisterPushListeners() {
		if (pushMethods != null) {
			for (MethodId method : (Set<MethodId>)pushMethods) {
				ImcpManager.instance.removeListener(method);
			}
			pushMethods.clear();
			pushMethods = null;
		}
	}
	
	/**
	 * Sends to a snapshot of the list, so a handler may be added or removed during delivery
	 * without breaking the loop. Each handler gets its own Message with what set to msg and obj
	 * set to the payload.
	 */
	public void notifyHandlers(int msg, Object obj) {
		ArrayList copy = copyHandlers();
		for (Handler h : (ArrayList<Handler>)copy) {
			Message.obtain(h, msg, obj).sendToTarget();
		}
	}
	
	public void addHandler(Handler arg) {
		synchronized (lock) {
			handlers.add(arg);
		}
	}
	
	/**
	 * The notification id comes from ActivityQueries.decodeBase32Tail on the activity id, so a
	 * second notice for the same activity replaces the first. Tapping opens MainActivity on tab 0,
	 * carrying an inner intent for ActivityContentActivity with the activity id.
	 */
	public void showInvitationNotification(String aid) {
		int notifyId = ActivityQueries.decodeBase32Tail(aid);
		SmsNotifier.playReceiveSound();
		SmsNotifier.vibrateIfEnabled();
		long when = System.currentTimeMillis();
		Notification notification = new Notification(R.drawable.icon, "您收到了新邀请", when);
		
		Intent i = new Intent(context, ActivityContentActivity.class);
		i.putExtra("activityId", aid);
		
		Intent intent = new Intent(context, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("notifyid",notifyId);
		intent.putExtra(MainActivity.EXTRA_INTENT, i);
		intent.putExtra(MainActivity.EXTRA_TAB_ID, 0);
		// The request code is the current time cut to int, so each notice gets its own
		// PendingIntent and does not reuse the extras of an earlier one.
		PendingIntent pendingIntent = PendingIntent.getActivity(context,(int)System.currentTimeMillis(), intent,0);
		
		notification.setLatestEventInfo(context, context.getString(R.string.app_name),"您有新的邀请哦~", pendingIntent);
		NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(notifyId, notification);
	}
	
	public void removeHandler(Handler arg) {
		synchronized (lock) {
			handlers.remove(arg);
		}
	}
	
	private ArrayList copyHandlers() {
		ArrayList copy = new ArrayList();
		synchronized (lock) {
			copy.addAll(handlers);
		}
		return copy;
	}
	
	private static boolean isOffline() {
		return AppManager.instance.getAccountManager().isOffline();
	}
	
	private static String getAccountName() {
		return AppManager.instance.getAccountManager().getAccount().getUsername();
	}
	
	/**
	 * Splits on single spaces and drops empty pieces, so "a  b" gives [a, b] and null gives an
	 * empty list.
	 */
	private static ArrayList parseUserIds(String uids) {
		ArrayList list = new ArrayList();
		if (uids != null) {
			String[] array = uids.split(" ");
			if (array != null) {
				for (String s : array) {
					if (!StringUtils.isEmpty(s)) list.add(s);
				}
			}
		}
		return list;
	}
	

	/**
	 * Maps the timed-out request kind to its code, for example 78 for create and 180 for read. A
	 * kind not listed sends code 0 with no payload.
	 */
	@Override
	public void onTimeout(ProviderTask task) {
		int msg = 0;
		Packet request = task.getPacket();
		if (request.isCreateActivity()) {
			Logger.info("create activity timeout.");
			msg = 78;
		} else if (request.isUpdateActivity()) {
			Logger.info("update activity timeout.");
			msg = 81;
		} else if (request.isQueryActivityList()) {
			Logger.info("query activity list timeout.");
			msg = 84;
		} else if (request.isQueryMyActivityList()) {
			Logger.info("query my activity list timeout.");
			msg = 103;
		} else if (request.isLikeActivity()) {
			Logger.info("like activity timeout.");
			msg = 109;
		} else if (request.isJoinActivity()) {
			Logger.info("join activity timeout.");
			msg = 112;
		} else if (request.isForwardActivity()) {
			Logger.info("forward activity timeout.");
			msg = 118;
		}else if(request.isReadActivity()){
			Logger.info("read activity timeout.");
			msg=180;
		}
		notifyHandlers(msg, null);
	}

	/**
	 * Only an activity list failure passes the server status code as the message payload; all
	 * other failures send null.
	 */
	@Override
	public void onFailure(ProviderTask task, Packet response) {
		int msg = 0;
		Object obj = null;
		Packet request = task.getPacket();
		if (request.isCreateActivity()) {
			Logger.info("create activity failed:" + response.getStatusCode());
			msg = 77;
		} else if (request.isUpdateActivity()) {
			Logger.info("update activity failed:" + response.getStatusCode());
			msg = 80;
		} else if (request.isQueryActivityList()) {
			Logger.info("query activity list failed:" + response.getStatusCode());
			msg = 83;
			obj = response.getStatusCode();
		} else if (request.isQueryMyActivityList()) {
			Logger.info("query my activity list failed:" + response.getStatusCode());
			msg = 102;
		} else if (request.isLikeActivity()) {
			Logger.info("like activity failed:" + response.getStatusCode());
			msg = 108;
		} else if (request.isJoinActivity()) {
			Logger.info("join activity failed:" + response.getStatusCode());
			msg = 111;
		} else if (request.isForwardActivity()) {
			Logger.info("forward activity failed:" + response.getStatusCode());
			msg = 117;
		} else if(request.isReadActivity()){
			Logger.info("read activity failed:" + response.getStatusCode());
			msg=179;
		}
		notifyHandlers(msg, obj);
	}

	/**
	 * Each branch reads the original request packet, because the response holds only the server's
	 * reply fields.
	 */
	@Override
	public void onSuccess(ProviderTask task, Packet response) {
		Packet request = task.getPacket();
		if (request.isCreateActivity()) {
			Logger.info("create activity successfully.");
			// Create fills in the Activity2 carried inside the request packet: server id, "ts" as
			// the rank, members and owner. No database write happens here. A missing "ts" makes
			// parseLong throw.
			Activity2 info = ((ApplicationInfo)request.getPayload()).getActivity();
			KeyValueConfig config = (KeyValueConfig)response.getPayload();
			String id = config.get("aid");
			long rank = Long.parseLong(config.get("ts"));
			ArrayList ids = parseUserIds(config.get("uid"));
			
			info.setActivityIdValue(id);
			info.setTimestampValue(rank);
			info.setMembers(ids);
			info.setKind(1);
			info.setDescription(getAccountName());
			info.setOrganizer(AppManager.instance.getAccountManager().getAccount().getUid());
			info.setTitle(AppManager.instance.getAccountManager().getAccount().getUid());
			
			notifyHandlers(76, id);
		} else if (request.isUpdateActivity()) {
			Logger.info("update activity successfully.");
			String thisAccount = getAccountName();
			Activity2 info = ((ApplicationInfo)request.getPayload()).getActivity();
			KeyValueConfig config = (KeyValueConfig)response.getPayload();
			String org = config.get("v");
			ArrayList ids = parseUserIds(config.get("uid"));
			
			info.setOrganizerName(org);
			info.setMembers(ids);
			
			//update db
			ProviderDao dao = new ProviderDao(context);
			dao.updateActivity(info);
			
			ArrayList members = info.getMembers();
			if (members != null) {
				ArrayList contacts = new ArrayList();
				for (String uid : (ArrayList<String>)members) {
					ActivityContact contact = new ActivityContact();
					contact.setContactName(thisAccount);
					contact.setActivityId(info.getActivityId());
					contact.setContactId(uid);
					contact.setState(0);
					contacts.add(contact);
				}
				dao.bulkInsertActivityMembers(contacts);
			}
			//refresh Activity
			notifyHandlers(79, info.getActivityId());
		} else if (request.isQueryActivityList()) {
			Logger.info("query activity list successfully.");
			handleActivityList(request, response);
		} else if (request.isQueryMyActivityList()) {
			Logger.info("query my activity list successfully.");
			handleActivityList(request, response);
		} else if (request.isLikeActivity()) {
			Logger.info("like activity successfully.");
			// For like, join and read, the request payload's string form is the activity id. It is
			// queried again for fresh data, and the handlers are told at once.
			String aid = request.getPayload().toString();
			queryActivity(aid);
			notifyHandlers(107, aid);
		} else if (request.isJoinActivity()) {
			Logger.info("join activity successfully.");
			String aid = request.getPayload().toString();
			queryActivity(aid);
			notifyHandlers(110, aid);
		}else if(request.isForwardActivity()){
			Logger.info("forward activity successfully.");
			Activity2 activity=((ApplicationInfo)request.getPayload()).getActivity();
			String aid=activity.getActivityId();
			queryActivity(aid);
			notifyHandlers(116, aid);
		} else if(request.isReadActivity()){
			Logger.info("read activity successfully.");
			String aid = request.getPayload().toString();
			queryActivity(aid);
			notifyHandlers(178, aid);
		}
	}

	/** 取得最新的活动信息 **/
	@Override
	public void onPacket(Provider source, Packet received) {
		Logger.debug("activityManager receivePacket");
		if (received.isActivityList()) {
			Logger.debug("activityManager receivePacket is activitylist");
			TypedIdListResponse response = new TypedIdListResponse(
					((TextPayload)received.getPayload()).getText2());
			ArrayList<ShareTag> tags=response.getItems();
			
			// Asks for at least 20 items: 5 tags give a count of 20, while 30 tags give 30.
			int count=tags.size()>20?tags.size():20;
			Packet packet = MessageFactory.queryActivityList(Long.toString(ActivityQueries.getLatestCreateTime()),Integer.toString(1), Integer.toString(count));
			ImcpManager.instance.sendRequest(packet, new ResponseForwardCallback(this,packet));//获取最新的分享
			
			//遍历所有分享，获取未读消息
			for(ShareTag tag:tags){
				
				Packet activityRequest = MessageFactory.queryActivity(tag.getActivityId());//获取分享详细信息
				ImcpManager.instance.sendRequest(activityRequest, new ForwardAndSaveCallback(this,activityRequest,tag));
			}
			
		}
		else if(received.isActivityInfo()){//返回了活动详细信息，更新界面
			Logger.debug("activityManager isacivityInfo");
			// An activity-info push carries a list of ids. Handlers get the whole list as code
			// 173, and then each id is queried.
			StringListJson idList=new StringListJson(((TextPayload)received.getPayload()).getText2());
			ArrayList<String> activityIds=idList.getValues();
			
			//刷新分享，来张新图！！！
			notifyHandlers(173,activityIds);
			
			for(String aId:activityIds){
				queryActivity(aId);
			}
		}
		// The acknowledgement is sent for every packet that reaches this listener, whatever its
		// kind.
		Packet responsePacket = MessageFactory.buildAck(received);
		ImcpManager.instance.sendAsync(responsePacket);
		
	}

}
