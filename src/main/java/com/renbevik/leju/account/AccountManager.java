/*
 * Manages one user's account session against the messaging server and reports each outcome to
 * registered Android Handlers as Message codes. A start action leads to autoLogin, which loads the
 * stored account row. It then sends queryConfiguration over a one-shot connection to the default
 * server. A successful reply fills ServerConfig and calls login, which connects to the returned
 * access point and sends a digest login. onLoginSuccess stores the token and expiry, schedules
 * keep-alive broadcasts and queries the account. Those broadcasts return through startService,
 * which sends keep-alives while ONLINE. The volatile state field is shared across the service
 * entry points and network callbacks, and the handler list is guarded by handlersLock.
 */
package com.renbevik.leju.account;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

import com.renbevik.leju.AppManager;
import com.renbevik.leju.CLApplication;
import com.renbevik.leju.CLBroadcastReceiver;
import com.renbevik.leju.ImcpManager;
import com.renbevik.leju.persistence.ProviderDao;
import com.renbevik.leju.provider.Config;
import com.renbevik.leju.provider.ExceptionListener;
import com.renbevik.leju.provider.MethodId;
import com.renbevik.leju.provider.PacketListener;
import com.renbevik.leju.provider.Provider;
import com.renbevik.leju.protocol.json.KeyValueConfig;
import com.renbevik.leju.protocol.json.MessageFactory;
import com.renbevik.leju.protocol.json.Packet;
import com.renbevik.leju.protocol.json.Payload;
import com.renbevik.leju.protocol.json.StringPayload;
import com.renbevik.leju.protocol.json.VersionInfo;
import com.renbevik.leju.provider.log.Logger;
import com.renbevik.leju.provider.task.ProviderTask;
import com.renbevik.leju.provider.task.RequestCallback;
import com.renbevik.leju.telephony.ImsiReader;
import com.renbevik.leju.util.Md5Util;
import com.renbevik.leju.util.NetworkUtils;
import com.renbevik.leju.util.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Acts as the request callback for most of its own requests, so onSuccess, onFailure and onTimeout
 * branch on the request packet's kind. It also receives pushed packets for the method it registers
 * after login, and connection errors.
 */
public final class AccountManager implements RequestCallback, PacketListener,
        ExceptionListener {

    Context context;
    AccountInfo account;
    /**
     * Starts with only the default server set; the remaining endpoints are filled in from the
     * queryConfiguration reply.
     */
    ServerConfig config;
    private ProviderDao store;
    /**
     * realm and nonce are set from outside through their setters and feed the login digest.
     */
    private String realm;
    private String nonce;
    /**
     * Guards handlers only; every read goes through copyHandlers so the lock is never held while
     * messages are posted.
     */
    private Object handlersLock;
    private ArrayList handlers;
    String token;
    /**
     * Volatile because it is written from network callbacks and read by synchronized entry points
     * and unsynchronized checks such as isOnline.
     */
    volatile AccountState state;
    /**
     * Expiry from the login reply, kept as the server's string; scheduleKeepAlive parses it as a
     * decimal integer.
     */
    private String expireTime;
    private Set listenedMethods;
    /**
     * True from the moment updatePassword sends until that request succeeds, fails or times out.
     */
    private volatile boolean updatingPassword;


    public AccountManager(Context context) {
        Logger.info("new AccountManager");
        this.context = context;
        this.handlers = new ArrayList();
        this.handlersLock = new Object();
        this.config = new ServerConfig();
        this.account = new AccountInfo();
        this.store = new ProviderDao(this.context);
        // Every session begins OFFLINE, so the first startService or restart broadcast goes
        // through autoLogin.
        this.state = AccountState.OFFLINE;
    }

    // Sends the login request again on the connection that is already open.
    static int relogin(AccountManager manager, String phone, String password) {
        return manager.login(phone, password, true);
    }

    /**
     * Fetches the portrait using the current uid and session token, so it only works after
     * onLoginSuccess has set the token.
     */
    static void downloadPortrait(AccountManager manager, AccountInfo info, String fileId) {
        ImcpManager.instance.fetchUrl(info.getUid(), manager.token, fileId,
                manager.config.getPortraitDownload(), new PortraitDownloadCallback(manager, fileId));
    }

    static void goOnline(AccountManager manager) {
        Logger.debug("online now");
        manager.state = AccountState.ONLINE;
        // Code 58 tells listeners the session is usable; code 59 from handleDisconnect is its
        // counterpart.
        manager.notifyHandlers(58, null);
    }

    /**
     * Marks the session offline, tears down the connection and reports code 59. A restart
     * broadcast is scheduled only when the network is up and the has_registered preference is
     * true, so an account that never registered does not loop on reconnects.
     */
    private void handleDisconnect() {
        this.state = AccountState.OFFLINE;
        ImcpManager.instance.halt();
        notifyHandlers(59, null);
        if (this.context != null && NetworkUtils.isNetworkAvailable(this.context)
                && PreferenceManager.getDefaultSharedPreferences(this.context).getBoolean("has_registered", false)) {
            AppManager.scheduleBroadcast(2, CLBroadcastReceiver.class, 2, "android.intent.action.RESTART_SERVICE");
        }
    }

    private void scheduleKeepAlive() {
        // Throws NumberFormatException if the login reply had no numeric "et", so this must run
        // only after onLoginSuccess. Values above 30 are shortened by 30, so 300 becomes 270 and
        // 31 becomes 1. Values of 30 or less are used as is, so 20 stays 20.
        int t = Integer.parseInt(this.expireTime);
        if (t > 30) {
            t -= 30;
        }
        Logger.debug("triger keepalive timer:" + t);
        AppManager.scheduleBroadcast(t, CLBroadcastReceiver.class, 1, "intent.action.KEEPALIVE");
    }

    private int queryConfiguration(String phone) {
        Logger.debug("send queryConfiguration.");
        this.state = AccountState.CONFIGURING;

        this.config.setPhone(phone);

        try {
            // Any earlier one-shot connection is halted first, so only one configuration query is
            // in flight.
            ImcpManager.instance.haltOneShot();
            ImcpManager.instance.connectOneShot(this.config.getDefaultServer());
        } catch (IOException e) {
            this.state = AccountState.OFFLINE;
            notifyHandlers(55, null);
            e.printStackTrace();
            if (this.context != null && NetworkUtils.isNetworkAvailable(this.context)) {
                AppManager.scheduleBroadcast(2, CLBroadcastReceiver.class, 2, "android.intent.action.RESTART_SERVICE");
            }
            return 4;
        }

        ImsiReader imsiReader = AppManager.instance.getImsiReader();
        Packet p;
        p = MessageFactory.queryConfiguration(CLApplication.getVersion(), phone, imsiReader.getImsi());
        // The reply arrives in onSuccess, onFailure or onTimeout of this object; 0 here only means
        // the packet was handed off.
        ImcpManager.instance.sendOneShot(p, this);

        return 0;
    }

    private void stopService() {
        Logger.debug("stop service.");
        ImcpManager.instance.halt();
        this.state = AccountState.OFFLINE;
        Log.i("kk", "stop service.");
    }

    /**
     * Needs a default username in preferences and a matching row in the account table. With no
     * username it reports 53. With no row it clears the stored username and reports 60 with the
     * phone, so the UI can ask for input. Only when the row is found does it load every column
     * into account and start queryConfiguration.
     */
    private void autoLogin() {
        String phone = AccountPrefs.getDefaultUsername(this.context);
        if (StringUtils.isEmpty(phone)) {
            Logger.info("account is null, can not login.");
            notifyHandlers(53, null);
        } else {
            boolean find = false;
            Cursor cursor = this.context.getContentResolver().query(
                    AccountInfo.accountUri, null,
                    "selfphone = ?", new String[] { phone }, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    find = true;
                    String uid = cursor.getString(cursor.getColumnIndex("uid"));
                    String name = cursor.getString(cursor.getColumnIndex("name"));
                    String password = cursor.getString(cursor.getColumnIndex("password"));
                    String portraitId = cursor.getString(cursor.getColumnIndex("head"));
                    String portraitPath = cursor.getString(cursor.getColumnIndex("headLocal"));
                    String piv = cursor.getString(cursor.getColumnIndex("piv"));
                    String clv = cursor.getString(cursor.getColumnIndex("clv"));
                    String tk = cursor.getString(cursor.getColumnIndex("tk"));
                    String tks = cursor.getString(cursor.getColumnIndex("tks"));
                    int  syn = cursor.getInt(cursor.getColumnIndex("syn"));
                    int  sound = cursor.getInt(cursor.getColumnIndex("issound"));
                    int vibrate = cursor.getInt(cursor.getColumnIndex("isvibrate"));


                    this.account.setUsername(phone);
                    this.account.setUid(uid);
                    this.account.setName(name);
                    this.account.setPassword(password);
                    this.account.setPortraitId(portraitId);
                    this.account.setPortraitPath(portraitPath);
                    this.account.setPersonalInfoVersion(piv);
                    this.account.setCircleListVersion(clv);
                    this.account.setWeiboToken(tk);
                    this.account.setWeiboTokenSecret(tks);
                    this.account.setWeiboSync(syn);
                    this.account.setReceiveSoundMode(sound);
                    this.account.setVibrateMode(vibrate);


                }
                // Closed whether or not a row matched; a null cursor skips the lookup and is
                // treated as not found.
                cursor.close();
            }

            if (find) {
                queryConfiguration(phone);
            } else {
                Logger.info("no such account in db, wait for user input.");
                AccountPrefs.setDefaultUsername(this.context, null);
                notifyHandlers(60, phone);
            }
        }
    }

    /**
     * With force false this opens a new connection to the configured access point. It proceeds
     * only from OFFLINE or CONFIGURING and otherwise returns 4 without sending anything. On
     * connect failure it reports 54 if a name is known, else 60, and returns 4. The result of the
     * login itself is handled by RegisterCallback.
     */
    final synchronized int login(String phone, String password, boolean force) {
        if (!force) {
            Logger.debug("Registering.");
            if (this.state == AccountState.OFFLINE
                    || this.state == AccountState.CONFIGURING) {
                Logger.debug("ok?");
                this.state = AccountState.REGISTERING;
                ImcpManager.instance.halt();
                try {
                    ImcpManager.instance.connect(this.config.getAccessPoint());
                } catch (IOException e) {
                    this.state = AccountState.OFFLINE;
                    if (!StringUtils.isEmpty(this.account.getName())) {
                        notifyHandlers(54, null);
                    } else {
                        notifyHandlers(60, null);
                    }

                    ImcpManager.instance.halt();
                    e.printStackTrace();
                    return 4;
                }
                // Registered only after a successful connect, so later socket errors reach onError
                // and handleDisconnect.
                ImcpManager.instance.addExceptionListener(this);
            } else {
                return 4;
            }
        }


        // Digest of phone@realm:nonce:password, only when a nonce is known.
        String calResult = null;
        if (this.nonce != null) {
            String calculate = phone + "@" + this.realm + ":" + this.nonce
                    + ":" + password;
            // The logged text omits the password. For phone "123", realm "r", nonce "n" and
            // password "p", the hashed string is "123@r:n:p".
            Logger.debug("calculate:" + phone + "@" + this.realm + ":" + this.nonce);
            calResult = Md5Util.md5Hex(calculate.getBytes());
        }
        // Without a nonce the login packet carries a null digest and only the phone.
        Packet loginpack = MessageFactory.login(calResult, phone);
        ImcpManager.instance.sendRequest(loginpack, new RegisterCallback(this,
                phone, password));

        return 0;
    }

    /**
     * Does nothing while the force_offline preference is set. A connectivity change drops the
     * session and logs in again. A restart action logs in only from OFFLINE. A null or keep-alive
     * action logs in from OFFLINE or sends a keep-alive from ONLINE, and is ignored in CONFIGURING
     * or REGISTERING.
     */
    public final synchronized void startService(String action) {
        Logger.debug("acount manager startService:" + action);
        boolean forceOffline = false;
        if (this.context != null) {
            SharedPreferences setting = PreferenceManager
                    .getDefaultSharedPreferences(this.context);
            forceOffline = setting.getBoolean("force_offline", false);
        }
        if (forceOffline) {
            Logger.debug("force offline, can not register.");
        } else if (action != null
                && !action.equals("intent.action.KEEPALIVE")) {
            if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                handleDisconnect();
                autoLogin();
            } else if (action.equals("android.intent.action.RESTART_SERVICE")
                    && this.state == AccountState.OFFLINE) {
                autoLogin();
            }
        } else {
            switch (this.state) {
                case OFFLINE:
                    autoLogin();
                    break;
                case ONLINE: {
                    Logger.debug("keepalive.");
                    if (!isOnline()) {
                        Logger.debug("not online, drop keep alive.");
                        break;
                    }
                    Packet p = MessageFactory.keepAlive();
                    ImcpManager.instance.sendRequest(p, this);
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Returns a snapshot so handlers may be added or removed while notifyHandlers iterates,
     * without a ConcurrentModificationException.
     */
    private ArrayList copyHandlers() {
        ArrayList h = new ArrayList();
        synchronized (this.handlersLock) {
            h.addAll(this.handlers);
        }
        return h;
    }

    /**
     * Takes uid, token and expiry from the login reply's key-value payload and saves the account.
     * It then listens for server pushes on method 54 and records the id so release can remove it.
     * Finally it starts the keep-alive timer and the app, and requests account details newer than
     * the stored personal-info version.
     */
    protected final void onLoginSuccess(Packet resp) {
        Packet msg;
        KeyValueConfig loginKvc = (KeyValueConfig) resp.getPayload();
        this.account.setUid(loginKvc.get("uid"));
        this.token = loginKvc.get("tk");
        this.expireTime = loginKvc.get("et");

        saveAccount(this.account);

        this.listenedMethods = new HashSet();
        MethodId methodId = new MethodId(54);
        this.listenedMethods.add(methodId);
        ImcpManager.instance.addListener(methodId, this);
        scheduleKeepAlive();
        AppManager.instance.start();
        Logger.debug("queryAccountByNet.");
        Logger.debug("send queryAccount.");
        msg = MessageFactory.queryAccount(this.account.getPersonalInfoVersion());
        ImcpManager.instance.sendRequest(msg, new QueryAccountCallback(this));
    }

    /**
     * A keep-alive or configuration timeout also drops the connection through handleDisconnect;
     * the other timeouts only report a code. Each code is sent with the request's payload.
     */
    @Override
    public final void onTimeout(ProviderTask task) {
        Logger.info("AccountManager imcp operation timeout.");
        Packet req = task.getPacket();
        Payload pl = req.getPayload();
        if (req.isKeepAlive()) {
            Logger.debug("keepalive timeout.");
            notifyHandlers(9, pl);
            handleDisconnect();
        } else if (req.isUnregister()) {
            Logger.debug("unregister timeout.");
            notifyHandlers(18, pl);
        } else if (req.isQueryVerificationCode()) {
            Logger.debug("queryVerificationCode timeout.");
            notifyHandlers(21, pl);
        } else if (req.isQueryConfiguration()) {
            Logger.debug("queryConfiguration timeout.");
            notifyHandlers(24, pl);
            handleDisconnect();
        } else if (req.isUpdateAccount()) {
            notifyHandlers(49, pl);
        } else if (req.isUpdatePassword()) {
            this.updatingPassword = false;
            notifyHandlers(128, pl);
        } else if (req.isCheckUpgrade()) {
            notifyHandlers(176, pl);
        } else if (req.isFindPassword()) {
            Logger.debug("find password back timeout ");
            notifyHandlers(191, pl);
        }
    }

    public final int updatePassword(String oldPassword, String newPassword) {
        Logger.debug("update password.");
        if (isOffline()) {
            return 1;
        }
        Logger.debug("send update password.");
        this.updatingPassword = true;
        Packet msg = MessageFactory.updatePassword(oldPassword, newPassword);
        ImcpManager.instance.sendRequest(msg, this);
        return 0;
    }

    /**
     * Reports the response payload under a per-request code, except for upgrade checks. Those are
     * wrapped in VersionInfo and reported early, so they are not sent twice.
     */
    @Override
    public final void onSuccess(ProviderTask task, Packet resp) {
        int msgCode = 0;
        Packet req = task.getPacket();
        Payload pl = resp.getPayload();
        if (req.isKeepAlive()) {
            msgCode = 7;
            Logger.debug("keepAlive success.");
            scheduleKeepAlive();
        } else if (req.isUnregister()) {
            msgCode = 16;
            Logger.debug("unregister success.");
        } else if (req.isQueryVerificationCode()) {
            msgCode = 19;
            Logger.debug("queryVerificationCode success.");
        } else if (req.isQueryConfiguration()) {
            Logger.debug("queryConfiguration success.");
            msgCode = 22;
            KeyValueConfig reqKey = (KeyValueConfig) task.getPacket()
                    .getPayload();
            KeyValueConfig resKey = (KeyValueConfig) resp.getPayload();
            // The version comes from the request that was sent; every endpoint comes from the
            // reply.
            this.config.setVersion(reqKey.get("v"));
            this.config.setFileUpload(resKey.get("fu"));
            this.config.setFileDownload(resKey.get("fd"));
            this.config.setChatUpload(resKey.get("cu"));
            this.config.setChatDownload(resKey.get("cd"));
            this.config.setAccessPoint(resKey.get("ap"));
            this.config.setPortraitUpload(resKey.get("pu"));
            this.config.setPortraitDownload(resKey.get("pd"));
            this.config.setVideoUpload(resKey.get("vu"));
            this.config.setVideoDownload(resKey.get("vd"));

            this.account.setConfig(this.config);
            // State is still CONFIGURING here, which login accepts, so the access-point connection
            // and login follow directly from a configuration reply.
            login(this.account.getUsername(), this.account.getPassword(), false);

        } else if (req.isUpdateAccount()) {
            Logger.debug("updateAccount success.");
            KeyValueConfig reqKvc = (KeyValueConfig) task.getPacket()
                    .getPayload();
            StringPayload stringPayload = (StringPayload) resp.getPayload();
            String name = reqKvc.get("na");
            String portraitId = reqKvc.get("hd");
            // Only fields present in the request, plus the new version from the reply, overwrite
            // the cached account before it is saved.
            String piv = stringPayload.getValue();

            if (name != null) {
                this.account.setName(name);
            }

            if (portraitId != null) {
                this.account.setPortraitId(portraitId);
            }

            if (piv != null) {
                this.account.setPersonalInfoVersion(piv);
            }
            saveAccount(this.account);
            msgCode = 47;
        } else if (req.isUpdatePassword()) {
            Logger.debug("update password success.");
            this.updatingPassword = false;
            msgCode = 126;
            KeyValueConfig kvc = (KeyValueConfig) task.getPacket().getPayload();
            // The new password is read back from the request packet, because the reply does not
            // carry it.
            this.account.setPassword(kvc.get("np"));
            this.store.updatePassword(kvc.get("np"), AppManager.instance.getAccountManager().account.getUsername());
        } else if (req.isCheckUpgrade()) {
            Logger.debug("check updgrade success :" + pl.toString());
            msgCode = 174;
            VersionInfo versionInfo = new VersionInfo(pl.toString());
            notifyHandlers(msgCode, versionInfo);
            return;
        } else if (req.isFindPassword()) {
            msgCode = 190;
            Logger.debug("find password back success ");
        }

        notifyHandlers(msgCode, pl);
    }

    /**
     * Unlike onSuccess, this reports the request's payload. The code defaults to 193, which a 401
     * status keeps for configuration and find-password failures. For verification codes, 405 maps
     * to 194, 499 to 195 and anything else to 20. An unrecognised request reports 0.
     */
    @Override
    public final void onFailure(ProviderTask task, Packet resp) {
        int msgCode = 193;
        Packet req = task.getPacket();
        Payload pl = req.getPayload();
        if (req.isKeepAlive()) {
            msgCode = 8;
            Logger.debug("keepAlive failure.");
        } else if (req.isUnregister()) {
            msgCode = 17;
            Logger.debug("unregister failure.");
        } else if (req.isQueryVerificationCode()) {
            msgCode = resp.getStatusCode() == 405 ? 194
                    : resp.getStatusCode() == 499 ? 195
                    : 20;
            Logger.debug("queryVerificationCode failure.");
        } else if (req.isQueryConfiguration()) {
            if (resp.getStatusCode() != 401) {
                msgCode = 23;
            }
            Logger.debug("queryConfiguration failure.");
            // A failed configuration query always ends the attempt, so a later start action can
            // retry from OFFLINE.
            this.state = AccountState.OFFLINE;
        } else if (req.isUpdateAccount()) {
            msgCode = 48;
            Logger.debug("updateAccount failure.");
        } else if (req.isUpdatePassword()) {
            this.updatingPassword = false;
            msgCode = 127;
            Logger.debug("update password failure");
        } else if (req.isCheckUpgrade()) {
            msgCode = 175;
            Logger.debug("check upgrade failure");
        } else if (req.isFindPassword()) {
            if (resp.getStatusCode() != 401) {
                msgCode = 192;
            }
            Logger.debug("find password back failure :" + pl.toString());

        } else {
            msgCode = 0;
        }
        notifyHandlers(msgCode, pl);
    }

    public final void setState(AccountState s) {
        this.state = s;
    }

    /**
     * Writes only fields that are non-null, and weibo sync only when it is not -1, so unset values
     * never erase stored columns. Sound and vibrate are not written here; setSound and setVibrate
     * persist them. The row is matched by selfphone and inserted only when no row was updated.
     */
    public final void saveAccount(AccountInfo account) {
        ContentResolver cr = this.context.getContentResolver();
        ContentValues values = new ContentValues();
        if (account.getUsername() != null) {
            values.put("selfphone", account.getUsername());
        }
        if (account.getUid() != null) {
            values.put("uid", account.getUid());
        }
        if (account.getName() != null) {
            values.put("name", account.getName());
        }
        if (account.getPassword() != null) {
            values.put("password", account.getPassword());
        }
        if (account.getPortraitId() != null) {
            values.put("head", account.getPortraitId());
        }
        if (account.getPersonalInfoVersion() != null) {
            values.put("piv", account.getPersonalInfoVersion());
        }
        if (account.getCircleListVersion() != null) {
            values.put("clv", account.getCircleListVersion());
        }
        if (account.getPortraitPath() != null) {
            values.put("headLocal", account.getPortraitPath());
        }
        if (account.getWeiboToken() != null) {
            values.put("tk", account.getWeiboToken());
        }
        if (account.getWeiboTokenSecret() != null) {
            values.put("tks", account.getWeiboTokenSecret());
        }
        if (account.getWeiboSync() != -1) {
            values.put("syn", account.getWeiboSync());
        }
        if (cr.update(AccountInfo.accountUri, values, "selfphone = ?",
                new String[]{account.getUsername()}) <= 0) {
            cr.insert(AccountInfo.accountUri, values);
        }
    }

    public final void setRealm(String realm) {
        this.realm = realm;
    }

    /**
     * Each handler gets its own Message carrying the same obj, delivered on that handler's thread
     * rather than the caller's.
     */
    public final void notifyHandlers(int what, Object obj) {
        ArrayList snapshots = copyHandlers();
        Iterator iterator = snapshots.iterator();

        while (iterator.hasNext()) {
            Handler handler = (Handler) iterator.next();
            Message.obtain(handler, what, obj).sendToTarget();
        }
    }

    /**
     * Uses the default server rather than the access point, since this runs before any
     * configuration is known. Returns 1 and reports 54 if the connection fails; the reply goes to
     * OpenRequestCallback.
     */
    public final int requestOpen(String phone) {
        ImcpManager.instance.startExecutors();
        try {
            ImcpManager.instance.connect(this.config.getDefaultServer());
        } catch (IOException e) {
            notifyHandlers(54, null);
            e.printStackTrace();
            return 1;
        }
        Logger.debug("getRequestOpen.");
        Logger.debug("send getRequestOpen.");
        ImsiReader imsiReader = AppManager.instance.getImsiReader();
        Packet req = MessageFactory.requestOpen(CLApplication.getVersion(),
                phone, imsiReader.getImsi());
        ImcpManager.instance.sendRequest(req, new OpenRequestCallback(this));

        return 0;
    }

    /**
     * Connects the same way as requestOpen, but the reply comes back here as a find-password
     * request with codes 190, 192 or 193.
     */
    public final int findPassword(String phone) {
        ImcpManager.instance.startExecutors();
        try {
            ImcpManager.instance.connect(this.config.getDefaultServer());
        } catch (IOException e) {
            notifyHandlers(54, null);
            e.printStackTrace();
            return 1;
        }
        Logger.debug("findPassWord.");
        Packet req = MessageFactory.findPassword(phone);
        ImcpManager.instance.sendRequest(req, this);

        return 0;
    }

    public final void uploadPortrait(String source, String name) {
        Logger.debug("upload portrait.");
        ImcpManager.instance.uploadFile(this.account.getUid(),
                this.token, this.config.getPortraitUpload(), source, new
                PortraitUploadCallback(this, source, name));
    }

    /**
     * Returns 1 without sending when not ONLINE; results arrive as codes 47, 48 or 49.
     */
    public final int updateAccount(String name, String portraitId) {
        Logger.debug("update Account.");
        if (!isOffline()) {
            Logger.debug("send updateAccount.");
            Packet msg = MessageFactory.updateAccount(name, portraitId);
            ImcpManager.instance.sendRequest(msg, this);
            return 0;
        }
        return 1;
    }

    /**
     * When not online, reports 16 at once as if unregistering succeeded. Otherwise the request is
     * queued with the connect timeout as its delay, and the service is stopped right after
     * queuing.
     */
    public final void unregister() {
        Logger.debug("UnRegister.");
        if (!isOnline()) {
            stopService();
            notifyHandlers(16, null);
            Logger.debug("not online, drop unregister.");
            return;
        }
        Packet pkg = MessageFactory.unregister();
        ImcpManager.instance.sendDelayedRequest(pkg, this, Config.connectTimeout);
        stopService();
    }

    public final boolean isUpdatingPassword() {
        return this.updatingPassword;
    }

    public final boolean isOnline() {
        if (this.state == AccountState.ONLINE) {
            return true;
        }
        return false;
    }

    /**
     * CONFIGURING and REGISTERING also count as offline, so requests gated on this wait until
     * login has completed.
     */
    public final boolean isOffline() {
        if (this.state == AccountState.ONLINE) {
            return false;
        }
        return true;
    }

    public final void addHandler(Handler handler) {
        synchronized (this.handlersLock) {
            this.handlers.add(handler);
        }
    }

    public final void removeHandler(Handler handler) {
        synchronized (this.handlersLock) {
            this.handlers.remove(handler);
        }
    }

    /**
     * Removes the push listeners added at login before unregistering, then cancels all scheduled
     * keep-alive and restart broadcasts.
     */
    public final void release() {
        if (this.listenedMethods != null) {
            Iterator iterator = listenedMethods.iterator();

            while (iterator.hasNext()) {
                MethodId id = (MethodId) iterator.next();
                ImcpManager.instance.removeListener(id);
            }
            this.listenedMethods.clear();
            this.listenedMethods = null;
        }
        unregister();
        AppManager.cancelBroadcast(CLBroadcastReceiver.class);
    }

    @Override
    public final void onError() {
        Logger.debug("network exception.");
        handleDisconnect();
    }

    public final AccountInfo getAccount() {
        return this.account;
    }

    public final String getToken() {
        return this.token;
    }

    public final String getRealm() {
        return this.realm;
    }

    public final ServerConfig getConfig() {
        return this.config;
    }

    /**
     * commit writes synchronously, so startService sees the flag on its next run.
     */
    public final void saveForceOffline(boolean offline) {
        if (this.context != null) {
            SharedPreferences.Editor editor = PreferenceManager
                    .getDefaultSharedPreferences(this.context)
                    .edit();
            editor.putBoolean("force_offline", offline);
            editor.commit();
        }
    }

    public final String getExpireTime() {
        return this.expireTime;
    }

    public final void setSound(boolean sound) {
        AccountInfo account = this.account;
        if (sound) {
            account.setReceiveSoundMode(1);
        } else {
            account.setReceiveSoundMode(0);
        }
        this.store.updateUserProfile(account);
    }

    public final void setVibrate(boolean vibrate) {
        AccountInfo account = this.account;
        if (vibrate) {
            account.setVibrateMode(1);
        } else {
            account.setVibrateMode(0);
        }
        this.store.updateUserProfile(account);
    }

    public final void uploadHead(String path) {
        uploadPortrait(path, this.account.getName());
    }

    @Override
    public final void onPacket(Provider provider, Packet pkg) {
        if (pkg.isForceOffline()) {
            Logger.debug("force offline.");
            notifyHandlers(167, null);
            AppManager.cancelBroadcast(CLBroadcastReceiver.class);
            saveForceOffline(true);
        }
    }

    /**
     * Unlike saveAccount, token and secret are always written, so null values clear them in the
     * stored row.
     */
    public final void saveSyncState(AccountInfo info) {
        ContentResolver cr = this.context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("tk", info.getWeiboToken());
        values.put("tks", info.getWeiboTokenSecret());
        if (info.getWeiboSync() != -1) {
            values.put("syn", info.getWeiboSync());
        }
        if (cr.update(AccountInfo.accountUri, values, "selfphone = ?",
                new String[]{info.getUsername()}) <= 0) {
            cr.insert(AccountInfo.accountUri, values);
        }
    }

    /**
     * Returns 1 when not ONLINE; otherwise it asks for an upgrade for platform "android" from the
     * running version, and the result arrives as 174 with a VersionInfo.
     */
    public final int updateSoftware() {
        String version = CLApplication.getVersion();
        Logger.debug("update software.");
        if (isOffline()) {
            return 1;
        }
        Packet msg = MessageFactory.checkUpgrade("android", version);
        ImcpManager.instance.sendRequest(msg, this);
        return 0;
    }

    public final void setNonce(String nonce) {
        this.nonce = nonce;
    }

    public final String getNonce() {
        return this.nonce;
    }
}
