/*
 * Moves group chat messages between the local message table, the server connection and UI
 * Handlers. Outgoing text, image and voice messages are first saved as SENDING rows. Text goes out
 * at once through sendMessage, while media is uploaded first and its listener calls sendMessage
 * once the server file names come back. Server outcomes arrive in onSuccess, onFailure or
 * onTimeout, which rewrite the row's status and post an event code to each registered Handler.
 * register() subscribes to pushed packets and asks for offline messages, which onPacket stores,
 * counts per activity and announces.
 */
package com.renbevik.leju.chat;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.renbevik.leju.CLApplication;
import com.renbevik.leju.ImcpManager;
import com.renbevik.leju.R;
import com.renbevik.leju.AppManager;
import com.renbevik.leju.account.AccountInfo;
import com.renbevik.leju.account.AccountManager;
import com.renbevik.leju.account.ServerConfig;
import com.renbevik.leju.provider.MethodId;
import com.renbevik.leju.provider.PacketListener;
import com.renbevik.leju.provider.Provider;
import com.renbevik.leju.protocol.json.ActivityMessageJson;
import com.renbevik.leju.protocol.json.KeyValueConfig;
import com.renbevik.leju.protocol.json.MessageFactory;
import com.renbevik.leju.protocol.json.OfflineMessageJson;
import com.renbevik.leju.protocol.json.Packet;
import com.renbevik.leju.protocol.json.TextPayload;
import com.renbevik.leju.provider.log.Logger;
import com.renbevik.leju.provider.task.ProviderTask;
import com.renbevik.leju.provider.task.RequestCallback;
import com.renbevik.leju.share.Activity2;
import com.renbevik.leju.ui.Main.MainActivity;
import com.renbevik.leju.ui.activity.ActivityContentActivity;
import com.renbevik.leju.ui.helper.ImageUtils;
import com.renbevik.leju.ui.helper.SmsNotifier;
import com.renbevik.leju.ui.setting.SettingPrefs;
import com.renbevik.leju.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public final class MessageManager implements RequestCallback, PacketListener {

	/**
	 * Package-visible so the upload and download listeners can reach the content resolver through
	 * it.
	 */
	Context context;
	/**
	 * Handlers that receive events, guarded by lock. Duplicates are kept, so a Handler added twice
	 * gets each event twice.
	 */
	private ArrayList handlers;
	private Comparator comparator = new MessageComparator(this);
	private Object lock;
	/**
	 * Null until register() and again after unregister(). It holds the method ids that
	 * unregister() removes the listeners for.
	 */
	private Set pushMethods;

	public MessageManager(Context context) {
		super();
		this.context = context;

		lock = new Object();
		handlers = new ArrayList();
	}

	/**
	 * Returns 1 when the account is offline, leaving the message unsent, and 0 once the request is
	 * handed over. The account, direction, status, user id and timestamp set here change the
	 * object only, not the stored row.
	 */
	int sendMessage(Message2 m) {
		// 1: 离线，未发送; 0: 已提交发送请求
		int status = 1;
		if (!AppManager.instance.getAccountManager().isOffline()) {
			m.setAccount(AppManager.instance.getAccountManager().getAccount()
					.getUsername());

			m.setDirection(MessageDirection.SEND);
			m.setStatus(MessageStatus.SENDING);
			m.setUserId(AppManager.instance.getAccountManager().getAccount()
					.getUid());
			m.setTimestamp(System.currentTimeMillis());
			Packet req = MessageFactory
					.createPacket(new ActivityMessageJson(m));
			// This manager gets the outcome through onSuccess, onFailure or
			// onTimeout.
			ImcpManager.instance.sendRequest(req, this);
			status = 0;
		}
		return status;
	}

	void updateStatus(String messageId, MessageStatus status) {
		ContentResolver cr = context.getContentResolver();
		ContentValues cv = new ContentValues();
		// Only the ordinal is stored; FAILED, for example, stores 3.
		cv.put("status", status.ordinal());

		cr.update(Message2.CONTENT_URI, cv, "_id = ?",
				new String[] { messageId });
	}

	/**
	 * 设置一些消息属性,并写入数据库。
	 * 
	 * @param message
	 */
	private void prepareAndSave(Message2 message) {
		// Needs a logged-in account, since the username and uid are read from it.
		message.setAccount(AppManager.instance.getAccountManager().getAccount()
				.getUsername());
		message.setDirection(MessageDirection.SEND);
		message.setStatus(MessageStatus.SENDING);
		message.setUserId(AppManager.instance.getAccountManager().getAccount()
				.getUid());
		message.setTimestamp(System.currentTimeMillis());
		// Must run before any upload or send, because it assigns the messageId that later updates
		// match on.
		insertMessage(message);
	}

	private ArrayList copyHandlers() {
		ArrayList ret = new ArrayList();
		// With a snapshot, notifyHandlers posts without holding lock, so Handlers can be added or
		// removed during a dispatch.
		synchronized (lock) {
			ret.addAll(handlers);
		}

		return ret;
	}

	private void insertMessage(Message2 m) {
		ContentResolver cr = context.getContentResolver();
		ContentValues cv = new ContentValues();
		cv.put("uid", m.getUserId());
		cv.put("activityId", m.getActivityId());
		cv.put("createtime", m.getTimestamp());
		cv.put("content", m.getContent());
		// Direction and status must be set, since their ordinals are read without a null check;
		// image, thumbnail and type are optional.
		cv.put("direction", m.getDirection().ordinal());
		cv.put("status", m.getStatus().ordinal());
		cv.put("account", m.getAccount());
		if (m.getImage() != null) {
			cv.put("image", m.getImage());
		}
		if (m.getThumbnail() != null) {
			cv.put("thumbnail", m.getThumbnail());
		}
		if (m.getType() != null) {
			cv.put("type", m.getType().ordinal());
		}
		cv.put("duration", m.getDuration());

		Uri uri = cr.insert(Message2.CONTENT_URI, cv);
		// When the insert returns no URI, messageId keeps its earlier value.
		if (uri != null) {
			String messageId = uri.getLastPathSegment();
			m.setMessageId(messageId);
		}
	}

	/**
	 * 发文本群聊
	 * 
	 * @param message
	 *            内容
	 * @param activityId
	 *            活动id
	 */
	public final int sendText(String message, String activityId) {
		Message2 m = new Message2();
		m.setContent(message);
		m.setActivityId(activityId);
		m.setType(MessageType.TEXT);
		prepareAndSave(m);
		
		// The row is saved as SENDING even when offline, in which case sendMessage returns 1.
		return sendMessage(m);
	}

	public final void register() {
		// Calling register again replaces the set, and ids recorded earlier are no longer removed by
		// unregister().
		pushMethods = new HashSet();

		// Registers this manager as the listener for pushed packets with this method id, and
		// records the id so unregister() can remove it.
		MethodId mid = new MethodId(37);
		pushMethods.add(mid);
		ImcpManager.instance.addListener(mid, this);

		// Asks for stored offline messages. The outcome comes back through onSuccess, onFailure or
		// onTimeout as a query-activity-message request.
		Packet req = MessageFactory.createOfflineRequest();
		ImcpManager.instance.sendRequest(req, this);
	}

	public final void notifyHandlers(int what, Object data) {
		ArrayList ret = copyHandlers();
		for (Iterator it = ret.iterator(); it.hasNext();) {
			Handler h = (Handler) it.next();
			// Each Handler gets its own Message, which runs on that Handler's thread.
			Message.obtain(h, what, data).sendToTarget();
		}

	}

	public final void addHandler(Handler handler) {
		synchronized (lock) {
			handlers.add(handler);
		}
	}

	@Override
	public final void onTimeout(ProviderTask task) {
		Packet req = task.getPacket();
		int event = 0;
		String messageId = null;
		// Only send requests change a row; other requests post event 0 with a null id. A send that
		// timed out marks its row FAILED and posts 74.
		if (req.isQueryActivityMessage()) {
			Logger.debug("get offline message timeout.");
		} else if (req.isMessageSend()) {
			Logger.debug("message send timeout.");
			ActivityMessageJson mj = (ActivityMessageJson) req.getPayload();
			Message2 m = mj.toMessage();
			messageId = m.getMessageId();

			updateStatus(messageId, MessageStatus.FAILED);
			event = 74;
		}

		notifyHandlers(event, messageId);
	}

	@Override
	public final void onFailure(ProviderTask task, Packet resp) {
		Packet req = task.getPacket();
		int event = 0;
		String messageId = null;
		if (req.isQueryActivityMessage()) {
			Logger.debug("get offline message failed.");
		} else if (req.isMessageSend()) {
			Logger.debug("message send failed.");
			ActivityMessageJson mj = (ActivityMessageJson) req.getPayload();
			Message2 m = mj.toMessage();
			messageId = m.getMessageId();

			// Handled the same way as a timeout, but posted as event 73.
			updateStatus(messageId, MessageStatus.FAILED);
			event = 73;
		}
		notifyHandlers(event, messageId);
	}

	@Override
	public final void onSuccess(ProviderTask task, Packet resp) {
		Packet req = task.getPacket();
		int event = 0;
		String messageId = null;

		if (req.isQueryActivityMessage()) {
			Logger.debug("get offline message sent successfully.");
		} else if (req.isMessageSend()) {
			Logger.debug("message send successfully.");
			ActivityMessageJson mj = (ActivityMessageJson) req.getPayload();
			Message2 m = mj.toMessage();
			messageId = m.getMessageId();

			// The server's ts value replaces the local createtime and the status becomes SUCCESS
			// (ordinal 2); event 72 then announces the message id.
			KeyValueConfig kv = (KeyValueConfig) resp.getPayload();
			String timestamp = kv.get("ts");

			ContentResolver cr = context.getContentResolver();
			ContentValues cv = new ContentValues();
			cv.put("createtime", timestamp);
			cv.put("status", MessageStatus.SUCCESS.ordinal());

			cr.update(Message2.CONTENT_URI, cv, "_id = ?",
					new String[] { messageId });
			event = 72;
		}
		notifyHandlers(event, messageId);
	}

	@Override
	public final void onPacket(Provider provider, Packet packet) {
		int event = 0;
		String account = AppManager.instance.getAccountManager().getAccount()
				.getUsername();
		// Offline pushes are acknowledged before they are parsed; any other packet leads only to
		// event 0 below.
		if (packet.isOfflineReceive()) {
			// 回复收到的离线消息包
			Packet resp = MessageFactory.buildAck(packet);
			ImcpManager.instance.sendAsync(resp);

			OfflineMessageJson offline = new OfflineMessageJson(
					((TextPayload) packet.getPayload()).getText2());

			Logger.debug("receive offline message.");

			ArrayList messages = offline.getMessages();

			// Sorted oldest first, so rows are inserted in time order.
			Collections.sort(messages, comparator);
			for (Iterator it = messages.iterator(); it.hasNext();) {
				Message2 m = (Message2) it.next();
				m.setAccount(account);
				// 设置消息方向
				if (m.getUserId()
						.compareTo(
								AppManager.instance.getAccountManager()
										.getAccount().getUid()) == 0) {
					m.setDirection(MessageDirection.SEND);
				} else {
					m.setDirection(MessageDirection.RECEIVE);
				}
				// 接收到此类消息，则已经成功
				m.setStatus(MessageStatus.SUCCESS);
				insertMessage(m);

				// 更新活动的新消息数量
				final String activityId = m.getActivityId();
				ContentResolver cr = context.getContentResolver();
				ContentValues cv = new ContentValues();
				final String where = "_id = ? AND isactivity = ?";
				final String[] selectionArgs = { activityId, "1" };
				ContentResolver cr_ = CLApplication.getInstance()
						.getContentResolver();
				Activity2 act = null;
				int nma = 0;
				// Reads the newest activity row with this id and isactivity 1. Its nma column,
				// carried through setType and getType, is the count raised below.
				Cursor cursor = cr_.query(Activity2.contentUri, null, where,
						selectionArgs, "createtime desc ");
				if(cursor.moveToFirst()) {
					act = new Activity2();

					act.setActivityIdValue(activityId);
					act.setKind(cursor.getInt(cursor
							.getColumnIndex("isactivity")));
					act.setTimestampValue(cursor.getLong(cursor
							.getColumnIndex("createtime")));
					act.setActivityPlace(cursor.getString(cursor
							.getColumnIndex("address")));
					act.setContent(cursor.getString(cursor
							.getColumnIndex("content")));
					act.setActivityTime(cursor.getLong(cursor
							.getColumnIndex("time")));
					act.setActivityEndTime(cursor.getLong(cursor
							.getColumnIndex("endTime")));
					act.setOrganizerName(cursor
							.getString(cursor
									.getColumnIndex("version")));
					act.setOrganizer(cursor.getString(cursor
							.getColumnIndex("uid")));
					act.setTitle(cursor.getString(cursor
							.getColumnIndex("invitor")));
					act.setFlag(cursor.getInt(cursor
							.getColumnIndex("numofcomment")));
					act.setLikeCount(cursor.getInt(cursor
							.getColumnIndex("numoflike")));
					act.setStatus(cursor.getInt(cursor
							.getColumnIndex("numofread")));
					act.setCommentCount(cursor.getInt(cursor
							.getColumnIndex("numofjoin")));
					act.setMaxMembers(cursor.getInt(cursor
							.getColumnIndex("canForward")));
					act.setCapacity(cursor.getInt(cursor
							.getColumnIndex("hasJoined")));
					act.setPermission(cursor.getInt(cursor
							.getColumnIndex("hasRead")));
					act.setJoinedCount(cursor.getInt(cursor
							.getColumnIndex("hasLiked")));
					act.setDescription(cursor.getString(cursor
							.getColumnIndex("account")));
					act.setMaxMembers(cursor.getInt(cursor
							.getColumnIndex("canForward")));
					act.setType(cursor.getInt(cursor.getColumnIndex("nma")));
				}
				cursor.close();
				
				if (act != null) {
					// The new-message count goes up by one; a stored nma of 4 becomes 5.
					nma = act.getType() + 1;
					cv.put("nma", nma);
					cr.update(
							Activity2.contentUri,
							cv, where,
							selectionArgs);
				} else {
					// No matching activity row, so the activity is fetched from the server
					// instead of counted.
					AppManager.instance.getActivityManager().queryActivity(activityId);
				}

				// 显示
				if (!StringUtils.isEmpty(AppManager.instance
						.getAccountManager().getAccount().getName())) {

					Logger.debug("show a notification");
					ActivityManager am = (ActivityManager) context
							.getSystemService(Context.ACTIVITY_SERVICE);
					// Only the top task is checked. When the chat screen is in front it is told
					// through the message manager (event 169 with the activity id) instead of a
					// notification.
					ActivityManager.RunningTaskInfo taskInfo = am
							.getRunningTasks(1).get(0);
					if (taskInfo
							.topActivity
							.getClassName()
							.compareTo(ActivityContentActivity.class.getName()) == 0) {

						AppManager.instance
								.getMessageManager()
								.notifyHandlers(
										169,
										activityId);

					} else if (SettingPrefs.shouldNotify(activityId)) {
						showNotification(activityId);
					}
				}

				// 发送多媒体下载请求
				if (m.getType() == MessageType.VOICE) {
					// For voice, the image field holds the file name to fetch. The listener stores
					// the file and its length under this message id.
					final String fileName = m.getImage();
					final String messageId = m.getMessageId();
					AccountManager accountManager = AppManager.instance
							.getAccountManager();
					ServerConfig config = accountManager.getConfig();
					ImcpManager.instance.fetchUrl(accountManager.getAccount()
							.getUid(), accountManager.getToken(),
							fileName, config.getVideoDownload(),
							new VoiceDownloadListener(this, fileName, messageId));
				}
			}
			// 收到离线消息，直接修改数据库
			event = 75;
		}

		// Posted for every packet: 75 after an offline batch, 0 otherwise.
		notifyHandlers(event, null);

	}

	public final void showNotification(String group) {
		SmsNotifier.playReceiveSound();
		SmsNotifier.vibrateIfEnabled();

		Notification notification = new Notification(R.drawable.icon, "\u7fa4\u804a\u6765\u55bd~",
				System.currentTimeMillis());
		Intent notificationIntent = new Intent(context,
				ActivityContentActivity.class);
		notificationIntent.putExtra("activityId", group);
		// The chat screen intent travels inside the main activity intent, so the main activity
		// opens on tab 0 and receives the chat screen intent as an extra.
		Intent mainIntent = new Intent(context, MainActivity.class);
		mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mainIntent.putExtra("notifyid", 1);
		mainIntent.putExtra(MainActivity.EXTRA_INTENT, notificationIntent);
		mainIntent.putExtra(MainActivity.EXTRA_TAB_ID, 0);
		// Using the current time as the request code gives each call its own PendingIntent instead
		// of reusing an earlier one with stale extras.
		PendingIntent contentIntent = PendingIntent.getActivity(context,
				(int) System.currentTimeMillis(), mainIntent, 0);

		notification.setLatestEventInfo(context,
				context.getString(R.string.app_name),
				context.getString(R.string.notify_new_activity_message),
				contentIntent);
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The id is fixed at 1, so a newer notification replaces the previous one.
		nm.notify(1, notification);

		CLApplication.getInstance().setNotifiedActivityId(group);
	}

	public final void sendVoice(String path, final String activityId,
			int duration) {
		Logger.info("send voice " + path);

		Message2 m = new Message2();
		m.setContent("[语音]");
		m.setActivityId(activityId);
		m.setType(MessageType.VOICE);
		File f = new File(path);
		// Only the file name is kept on the message; the full path goes to the upload.
		m.setImage(f.getName());
		m.setDuration(duration);
		prepareAndSave(m);

		// 异步发送
		AccountManager accountManager = AppManager.instance
				.getAccountManager();
		ServerConfig config = accountManager.getConfig();
		AccountInfo account = accountManager.getAccount();
		// Nothing is sent here; VoiceUploadListener calls sendMessage once the server returns the
		// file names.
		ImcpManager.instance.uploadFile(account.getUid(),
				accountManager.getToken(), config.getVideoUpload(), path,
				new VoiceUploadListener(this, m, path));
	}

	public final int sendImage(String imagePath, String activityId) {
		Message2 m = new Message2();
		m.setContent("[图片]");
		m.setActivityId(activityId);
		m.setType(MessageType.IMAGE);
		// The upload uses the path returned here, not imagePath.
		String path = ImageUtils.saveShareImage(imagePath);
		File f = new File(path);

		m.setImage(f.getName());

		m.setThumbnail(f.getName());
		prepareAndSave(m);

		// 异步发送
		AccountManager am = AppManager.instance.getAccountManager();
		ServerConfig sc = am.getConfig();
		AccountInfo ai = am.getAccount();
		ImcpManager.instance.uploadFile(ai.getUid(), am.getToken(),
				sc.getFileUpload(), path,
				new ImageUploadListener(this, m, path));

		// Always 0, since the send happens later in ImageUploadListener.
		return 0;
	}

	public final void unregister() {
		// The null check makes a call before register(), or a second call, do nothing.
		if (pushMethods != null) {
			for (Iterator it = pushMethods.iterator(); it.hasNext();) {
				MethodId mid = (MethodId) it.next();
				ImcpManager.instance.removeListener(mid);
			}

			pushMethods.clear();
			pushMethods = null;
		}
	}

	public final void removeHandler(Handler handler) {
		synchronized (lock) {
			// Removes only the first occurrence of a Handler added more than once.
			handlers.remove(handler);
		}
	}
}
