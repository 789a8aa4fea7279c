/*
 * Sends share requests over ImcpManager: share lists, one user's shares, create, fetch and comment
 * lists. Some replies come back through this class's RequestCallback methods and some through
 * other callback objects. Outcomes go to registered Android Handlers as Message codes, and list
 * and comment results are cached through ProviderDao. For users other than the current one, those
 * results also start personal-info lookups. After registerNotifications, the class listens for
 * three server method ids and acks each packet it receives. It also posts a system notification
 * for new comments. The handler list is guarded by lock, and dispatch always runs over a copy of
 * it.
 */
package com.renbevik.leju.share;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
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
import com.renbevik.leju.persistence.ProviderDao;
import com.renbevik.leju.protocol.json.CircleMemberListResponse;
import com.renbevik.leju.protocol.json.KeyValueConfig;
import com.renbevik.leju.protocol.json.MessageFactory;
import com.renbevik.leju.protocol.json.MessageInfo;
import com.renbevik.leju.protocol.json.Packet;
import com.renbevik.leju.protocol.json.SessionListResponse;
import com.renbevik.leju.protocol.json.StringListJson;
import com.renbevik.leju.protocol.json.StringPayload;
import com.renbevik.leju.protocol.json.TextPayload;
import com.renbevik.leju.provider.MethodId;
import com.renbevik.leju.provider.PacketListener;
import com.renbevik.leju.provider.Provider;
import com.renbevik.leju.provider.task.ProviderTask;
import com.renbevik.leju.provider.task.RequestCallback;
import com.renbevik.leju.provider.log.Logger;
import com.renbevik.leju.ui.Main.MainActivity;
import com.renbevik.leju.ui.helper.SmsNotifier;
import com.renbevik.leju.ui.share.ShareContentActivity;
import com.renbevik.leju.ui.share.ShareQuery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 处理分享相关的操作.
 * 
 */
public final class ShareManager
        implements RequestCallback, PacketListener {

    /**
     * Used to build notification intents, to reach the notification service and to create the
     * store.
     */
    private Context context;

    /**
     * Guards only the handlers list; every add, remove and copy of it synchronizes here.
     */
    private Object lock;

    /**
     * Holds Handler objects, which get each code sent through notifyHandlers; duplicates are
     * allowed, so a handler added twice gets two messages.
     */
    private ArrayList handlers;

    /**
     * Null until registerNotifications runs and again after unregisterNotifications; each call to
     * registerNotifications replaces the set.
     */
    private Set notificationIds;

    /**
     * The local store for comments, feed posts and activity members.
     */
    private ProviderDao store;

    public ShareManager(Context context) {
        this.context = context;
        lock = new Object();
        handlers = new ArrayList();
        store = new ProviderDao(context);
    }

    /**
     * Reads the request's "sid" and "ra" and parses the reply text into a comment list. It queues
     * lookups for other users' info, may clear old comments, then saves. Handlers get 88 with the
     * sid last, after any 177.
     */
    private void handleShareCommentList(Packet request, Packet response) {
        KeyValueConfig config = (KeyValueConfig) request.getPayload();
        String sid = config.get("sid");
        CircleMemberListResponse jr = new CircleMemberListResponse(((TextPayload) response.getPayload()).getText2());
        List comments = jr.members;

        AccountManager am = AppManager.instance.getAccountManager();
        String myaccount = AppManager.instance.getAccountManager().getAccount().getUsername();
        // 前端传入的是session,我们在本地保存存储的为account
        if (comments.size() > 0) {
            // Keyed by user id, so many comments from one user lead to a single UserInfo in the
            // lookup.
            HashMap temp = new HashMap();
            for (final Iterator iterator = comments.iterator(); iterator.hasNext();) {
                final Comment comment = (Comment) iterator.next();
                comment.setAuthor(myaccount);

                // The current user's own comments are skipped, so a lookup only runs when at least
                // one other writer is present.
                if (!am.getAccount().getUid().equals(comment.getUserId())) {
                    final UserInfo ui = new UserInfo();
                    ui.setUid(comment.getUserId());
                    ui.setPersonalInfoVersion("");
                    temp.put(comment.getUserId(), ui);
                }
            }

            if (temp.size() > 0) {
                AppManager.instance.getCircleManager().queryContactPersonalInfo(new ArrayList(temp.values()));
            }
        }

        // The request must carry a numeric "ra"; Integer.parseInt throws on a missing or
        // non-numeric value, and that throw stops the save.
        int ra = Integer.parseInt(config.get("ra"));
        // When ra is 25, the stored comments for this sid are deleted before the new list is
        // saved, so the list replaces them instead of adding to them.
        if (ra == 25) {
            store.deleteComments(sid);
        }

        // Example: ra 25 with rank 10, or any ra with rank 0, sends 177 first. With ra 25 and rank
        // 30, 177 is not sent. Either way the save and 88 follow.
        if ((jr.rank < ra) || (jr.rank == 0)) {
            notifyHandlers(177, null);
        }

        store.saveComments(comments);
        notifyHandlers(88, sid);
    }

    /**
     * Copies under the lock and returns the copy, so handlers can be added or removed while
     * messages are sent without changing the list being walked.
     */
    private ArrayList copyHandlers() {
        ArrayList clone = new ArrayList();
        synchronized (lock) {
            clone.addAll(handlers);
        }
        return clone;
    }

    /**
     * Passes the parsed list to handlers as 85, then looks up info for authors other than the
     * current user. Status comes from the request's "ra", or is -1 when "ra" is absent.
     */
    private void handleShareList(Packet request, Packet response) {
        AccountManager am = AppManager.instance.getAccountManager();
        SessionListResponse slr = new SessionListResponse(((TextPayload) response.getPayload()).getText2());
        KeyValueConfig ph = (KeyValueConfig) request.getPayload();
        // Status is set before handlers get the object, so they read the same value that came with
        // the request.
        slr.setStatus(ph.get("ra") != null ? Integer.parseInt(ph.get("ra")) : -1);
        notifyHandlers(85, slr);
        ArrayList shares = slr.getShares();
        // The lookup step is skipped when the parsed list is null; handlers have already got 85 by
        // then.
        if (shares != null) {
            HashMap temp = new HashMap();
            for (Iterator iterator = shares.iterator(); iterator.hasNext();) {
                ShareInfo shareInfo = (ShareInfo) iterator.next();
                if (!am.getAccount().getUid().equals(shareInfo.getShareId())) {
                    final UserInfo ui = new UserInfo();
                    ui.setUid(shareInfo.getShareId());
                    ui.setPersonalInfoVersion("");
                    temp.put(shareInfo.getShareId(), ui);
                }
            }

            if (temp.size() > 0) {
                AppManager.instance.getCircleManager().queryContactPersonalInfo(new ArrayList(temp.values()));
            }
        }
    }

    /**
     * Returns 1 without sending while offline and 0 once the request is handed off. A time of -1
     * sends no time value, the second field is always "0", and the reply comes to this class's
     * callbacks.
     */
    public final int queryShareList(long time, int limit) {
        Logger.log("get shareList.");
        if (!AppManager.instance.getAccountManager().isOnline()) {
            Logger.log("offline, can not query share list.");
            return 1;
        }

        Packet pkt = null;
        if (time == -1L) {
            pkt = MessageFactory.buildShareListRequest(null, Integer.toString(0), Integer.toString(limit));
        } else {
            pkt = MessageFactory.buildShareListRequest(Long.toString(time),
                    Integer.toString(0),
                    Integer.toString(limit));
        }
        ImcpManager.instance.sendRequest(pkt, this);

        return 0;
    }

    public final int queryUserShareList(long time, int limit, String uid) {
        Logger.log("getUsershareList.");
        if (!AppManager.instance.getAccountManager().isOnline()) {
            Logger.log("offline, can not query activity list.");
            return 1;
        }

        // -1 becomes a null time, and the same "0" field is sent as in queryShareList.
        Packet pkt = MessageFactory.buildUserShareListRequest(time == -1L ? null : String.valueOf(time), String.valueOf(0), String.valueOf(limit),
                uid);
        // The reply goes to a UserSharelistCallback built on this manager, not straight to
        // onSuccess here.
        ImcpManager.instance.sendRequest(pkt, new UserSharelistCallback(this));

        return 0;
    }

    /**
     * 创建一个分享.
     */
    public final int createShare(ShareInfo share) {
        Logger.log("createshare.");
        // Checks isOffline, where the other queries check !isOnline; it returns 1 without sending
        // in that case.
        if (AppManager.instance.getAccountManager().isOffline()) {
            return 1;
        }
        Logger.log("send createshare.");
        Packet pkt = MessageFactory.buildCreateShareRequest(share);
        ImcpManager.instance.sendRequest(pkt, this);

        return 0;
    }

    /**
     * 提交分享请求获取分享详细内容.
     */
    public final int getShare(String shareid) {
        Logger.log("getshare:" + shareid);
        if (!AppManager.instance.getAccountManager().isOnline()) {
            Logger.log("offline, can not query activity list.");
            return 1;
        }
        Packet pkt = MessageFactory.buildGetShareRequest(shareid);

        // The reply goes to ShareFetchCallback, not to this class's onSuccess.
        ImcpManager.instance.sendRequest(pkt, new ShareFetchCallback(this));
        return 0;
    }

    /**
     * 分享列表查看评论
     */
    public final int queryShareCommentList(String shareId, int limit, long time,
            int count) {
        Logger.log("getshareCommentList.");
        if (!AppManager.instance.getAccountManager().isOnline()) {
            Logger.log("offline, can not query share comment list.");
            return 1;
        }

        // The parameters arrive as (shareId, limit, time, count) but go into the request as
        // shareId, time, limit, count; a time of -1 sends null.
        Packet pkt = MessageFactory.buildShareCommentListRequest(shareId, time == -1L ? null : String.valueOf(time), Integer.toString(limit),
                Integer
                        .toString(count));
        ImcpManager.instance.sendRequest(pkt, this);
        return 0;
    }

    /**
     * Overwrites the title of every given share with the current username. It then deletes the
     * stored feed posts under that username and saves the given list, so the cache for this
     * account is replaced as a whole. The result is the store's save result.
     */
    public final int cacheShares(ArrayList shares) {
        String phoneNumber = AppManager.instance.getAccountManager().getAccount().getUsername();

        for (Iterator iterator = shares.iterator(); iterator.hasNext();) {
            ShareInfo share = (ShareInfo) iterator.next();
            share.setTitle(phoneNumber);
        }

        store.deleteFeedPosts(phoneNumber);

        return store.saveFeedPosts(shares);
    }

    /**
     * 注册接收服务器推送的通知.
     */
    public final void registerNotifications() {
        // A new set is made on each call; ids held by an earlier set are not removed from
        // ImcpManager here.
        notificationIds = new HashSet();

        MethodId cid = new MethodId(22);
        notificationIds.add(cid);
        ImcpManager.instance.addListener(cid, this);

        cid = new MethodId(24);
        notificationIds.add(cid);
        ImcpManager.instance.addListener(cid, this);

        cid = new MethodId(23);
        notificationIds.add(cid);
        ImcpManager.instance.addListener(cid, this);
    }

    public final void unregisterNotifications() {
        // Calling this before registerNotifications, or twice, does nothing.
        if (notificationIds != null) {
            for (Iterator it = notificationIds.iterator(); it.hasNext();) {
                ImcpManager.instance.removeListener((MethodId) it.next());
            }
            notificationIds = null;
        }
    }

    /**
     * Sends one Message to each registered handler, with what and obj as given. Nothing is
     * sent when there are no handlers.
     */
    public final void notifyHandlers(int what, Object obj) {
        Handler h = null;
        // The send sits in the loop's update clause, so each Message goes out after h is set to
        // the next handler, and none goes out on an empty list.
        for (Iterator iterator = copyHandlers().iterator(); iterator.hasNext(); Message.obtain(h, what, obj).sendToTarget()) {
            h = (Handler) iterator.next();
        }

    }

    public final void addHandler(Handler handler) {
        synchronized (lock) {
            handlers.add(handler);
        }
    }

    @Override
    public final void onTimeout(ProviderTask wrapper) {
        Packet pkt = wrapper.getPacket();
        // Stays 0 for query activity messages and for any packet that matches no branch, so
        // handlers then get what = 0 with a null obj.
        int ret = 0;
        if (pkt.isQueryActivityMessage()) {
            Logger.log("query activity message timeout.");
        } else if (pkt.isCreateShare()) {
            ret = 52;
            Logger.log("createshare timeout");
        } else if (pkt.isDeleteShare()) {
            ret = 138;
            Logger.log("delete share timeout");
        } else if (pkt.isLikeShare()) {
            ret = 93;
            Logger.log("likeshare timeout");
        } else if (pkt.isCommentShare()) {
            ret = 121;
            Logger.log("comment share timeout");
        } else if (pkt.isQueryShareCommentList()) {
            Logger.log("query share comment list timeout.");
            ret = 90;
        } else if (pkt.isQueryShareList()) {
            Logger.log("query share list timeout.");
            ret = 87;
        } else if (pkt.isDeleteComment()) {
            Logger.log("delete comment timeout.");
            ret = 150;
        }

        // Handlers always get a null obj on timeout, unlike onFailure, which passes the response.
        notifyHandlers(ret, null);
    }

    @Override
    public final void onSuccess(ProviderTask wrapper, Packet response) {
        final Packet pkt = wrapper.getPacket();
        if (pkt.isCreateShare()) {
            Logger.log("createshare success.");
            notifyHandlers(50, response);
        } else if (pkt.isDeleteShare()) {
            Logger.log("delete share success.");
            // The deleted ids are read from the request payload's string form, not from the
            // response.
            StringListJson pp = new StringListJson(pkt.getPayload().toString());
            final AccountManager am = AppManager.instance.getAccountManager();
            for (int i = 0; i < pp.getValues().size(); ++i) {
                // For each id, the local feed entry, its comments and its members are removed.
                store.deleteActivityFeed((String) pp.getValues().get(i), am.getAccount().getUsername());
                store.deleteActivityComments((String) pp.getValues().get(i));
                store.deleteActivityMembers((String) pp.getValues().get(i));
            }
            // Handlers get the id list parsed again from the same request payload.
            notifyHandlers(136, new StringListJson(wrapper.getPacket().getPayload().toString()).getValues());
        } else if (pkt.isQueryActivityMessage()) {
            Logger.log("query activity message successfully.");
        } else if (pkt.isLikeShare()) {
            Logger.log("likeshare success.");
            notifyHandlers(91, response);
        } else if (pkt.isCommentShare()) {
            Logger.log("comment share success.");
            MessageInfo sp = (MessageInfo) wrapper.getPacket().getPayload();
            KeyValueConfig config = (KeyValueConfig) response.getPayload();

            // The text and activity id come from the sent request. Comment id and timestamp come
            // from the reply's "cmid" and "ts", and Long.parseLong throws if "ts" is missing or
            // not numeric.
            Comment comment = sp.toCommentData();
            comment.setCommentId(config.get("cmid"));
            comment.setTimestamp(Long.parseLong(config.get("ts")));
            comment.setUserId(AppManager.instance.getAccountManager().getAccount().getUid());
            comment.setAuthor(AppManager.instance.getAccountManager().getAccount().getUsername());
            store.insertComment(comment);
            // Raises the stored comment count of the commented activity for this account, after
            // the comment itself is inserted.
            store.incrementCommentCount(comment.getActivityId(), AppManager.instance.getAccountManager().getAccount().getUsername());
            notifyHandlers(119, response);
        } else if (pkt.isQueryShareCommentList()) {
            Logger.log("query share comment list successfully." + response.getPayload());
            handleShareCommentList(pkt, response);
        } else if (pkt.isQueryShareList()) {
            Logger.log("query share list successfully." + response.getPayload());
            handleShareList(pkt, response);
        } else if (pkt.isDeleteComment()) {
            Logger.log("delete share comment success.");
            StringPayload sp = (StringPayload) pkt.getPayload();
            final AccountManager am = AppManager.instance.getAccountManager();

            // The share id is worked out from the comment id before the local row is deleted, and
            // sent to handlers with 148.
            String shareid = ShareQuery.getActivityId(sp.getValue());

            store.deleteComment(sp.getValue(), am.getAccount().getUsername());

            notifyHandlers(148, shareid);
        }
    }

    @Override
    public final void onPacket(Provider src, Packet pkt) {
        Logger.log("CLActivityManager on receive notification.");
        // Push packets skip both branches but are still acked below.
        if (!pkt.isPush()) {
            if (pkt.isShareCommentNotify()) {

                // 处理收到服务端推送的分享收到评论
                KeyValueConfig config = (KeyValueConfig) pkt.getPayload();
                String sid = config.get("sid");
                String cma = config.get("cma");
                Logger.log("handlerShareCommentNotify " + sid + " : " + cma);

                Packet getPkt = MessageFactory.buildGetShareRequest(sid);
                // Instead of using the notice directly, the share is fetched by sid, and
                // ShareResultCallback gets sid and cma as received.
                ImcpManager.instance.sendRequest(getPkt, new ShareResultCallback(this, sid, cma));

            } else if (pkt.isReminder()) {
                // 定时触发请求刷新请求.
                long d = System.currentTimeMillis() + 1000 * 60 * 30;
                queryShareList(d, 50);
            }
        }
        // Every packet reaching this listener is acked, whether or not a branch above handled it.
        Packet ack = MessageFactory.buildAck(pkt);
        ImcpManager.instance.sendAsync(ack);
    }

    public final void uploadShareImage(String newFileName, ShareInfo s) {
        Logger.log("upload share image.");
        AccountManager am = AppManager.instance.getAccountManager();
        ServerConfig scfg = am.getConfig();
        AccountInfo ai = am.getAccount();
        // Gets the share and file name so the upload result can be tied back to them.
        ImageUploadCallback iuc = new ImageUploadCallback(this, s, newFileName);
        ImcpManager.instance.uploadFile(ai.getUid(), am.getToken(), scfg.getFileUpload(), newFileName, iuc);
    }

    /**
     * Plays the sound, vibrates if enabled and shows a notification for new comments on share sid.
     * commentCount is the number shown in the text.
     */
    public final void notifyNewComment(String sid, String commentCount,
            ShareInfo share) {
        Logger.log("share new comment notify");
        SmsNotifier.playReceiveSound();
        SmsNotifier.vibrateIfEnabled();

        Notification n = new Notification(R.drawable.icon, "您的分享收到评论~", System.currentTimeMillis());
        Intent activityIntent = new Intent(context, ShareContentActivity.class);
        activityIntent.putExtra("shareId", sid);
        // The same id, 2, is used for nm.notify below, so a new comment notification replaces the
        // one shown before.
        activityIntent.putExtra("notifyid", 2);
        activityIntent.putExtra("share", share);

        Intent mainActivityIntent = new Intent(context, MainActivity.class);
        // CLEAR_TOP brings MainActivity to the front on tab 0 and gives it the share screen intent
        // to open, instead of opening that screen straight away.
        mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mainActivityIntent.putExtra(MainActivity.EXTRA_TAB_ID, 0);
        mainActivityIntent.putExtra(MainActivity.EXTRA_INTENT, activityIntent);

        // The request code is the current time cast to int, so successive notifications get
        // separate PendingIntents rather than reusing one.
        PendingIntent pi = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), mainActivityIntent, 0);
        n.setLatestEventInfo(context, context.getString(R.string.app_name), "分享有" + commentCount + "条新评论哦~", pi);

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        nm.notify(2, n);
        // Records which share was notified last, after the notification is posted.
        CLApplication.getInstance().setNotifiedShareId(sid);

    }

    public final void removeHandler(Handler handler) {
        synchronized (lock) {
            handlers.remove(handler);
        }
    }

    @Override
    public final void onFailure(ProviderTask wrapper, Packet response) {
        Packet pkt = wrapper.getPacket();
        // 51 is also the code for createShare failure, query activity message failure and any
        // packet that matches no branch.
        int ret = 51;
        if (pkt.isQueryActivityMessage()) {
            Logger.log("query activity message failed.");
        } else if (pkt.isCreateShare()) {
            Logger.log("createshare failure");
        } else if (pkt.isDeleteShare()) {
            ret = 137;
            Logger.log("delete share failure");
        } else if (pkt.isLikeShare()) {
            ret = 92;
            Logger.log("likeshare failure");
        } else if (pkt.isCommentShare()) {
            ret = 120;
            Logger.log("comment share failure");
        } else if (pkt.isQueryShareCommentList()) {
            // getStatusCode is called on the response here, so list query failures need a
            // non-null response.
            Logger.log("query share comment list failed:" + response.getStatusCode());
            ret = 89;
        } else if (pkt.isQueryShareList()) {
            Logger.log("query share list failed:" + response.getStatusCode());
            ret = 86;
        } else if (pkt.isDeleteComment()) {
            Logger.log("delete comment failure.");
            ret = 149;
        }

        // Unlike onTimeout, handlers get the response object as obj.
        notifyHandlers(ret, response);
    }

    /**
     * Fetches the portrait for picName from the server's portrait download address.
     * PhotoDownloadCallback receives picName.
     */
    public final void downloadPersonHead(String picName) {
        Logger.log("downloadPersonHead");
        AccountManager am = AppManager.instance.getAccountManager();
        ServerConfig scfg = am.getConfig();
        PhotoDownloadCallback callback = new PhotoDownloadCallback(this, picName);
        // Sends the user's uid and token with the request.
        ImcpManager.instance.fetchUrl(am.getAccount().getUid(), am.getToken(), picName, scfg.getPortraitDownload(), callback);
    }

}
