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

public final class AccountManager implements RequestCallback, PacketListener,
        ExceptionListener {

    Context context;
    AccountInfo account;
    ServerConfig config;
    private ProviderDao store;
    private String domain;
    private String realm;
    private Object handlersLock;
    private ArrayList handlers;
    String token;
    volatile AccountState state;
    private String expireTime;
    private Set pendingMessages;
    private volatile boolean updatingPassword;


    public AccountManager(Context context2) {
        Logger.info("new AccountManager");
        this.context = context2;
        this.handlers = new ArrayList();
        this.handlersLock = new Object();
        this.config = new ServerConfig();
        this.account = new AccountInfo();
        this.store = new ProviderDao(this.context);
        this.state = AccountState.OFFLINE;
    }

    // Sends the login request again on the connection that is already open.
    static int relogin(AccountManager manager, String phone, String password) {
        return manager.login(phone, password, true);
    }

    static void downloadPortrait(AccountManager manager, AccountInfo info, String fileId) {
        ImcpManager.instance.fetchUrl(info.getSessionId(), manager.token, fileId,
                manager.config.getPortraitDownload(), new PortraitDownloadCallback(manager, fileId));
    }

    static void goOnline(AccountManager manager) {
        Logger.debug("online now");
        manager.state = AccountState.ONLINE;
        manager.notifyHandlers(58, null);
    }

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

        this.config.setHost(phone);

        try {
            ImcpManager.instance.haltOneShot();
            ImcpManager.instance.connectOneShot(this.config.getDefaultServer());
        } catch (IOException e2) {
            this.state = AccountState.OFFLINE;
            notifyHandlers(55, null);
            e2.printStackTrace();
            if (this.context != null && NetworkUtils.isNetworkAvailable(this.context)) {
                AppManager.scheduleBroadcast(2, CLBroadcastReceiver.class, 2, "android.intent.action.RESTART_SERVICE");
            }
            return 4;
        }

        ImsiReader sys = AppManager.instance.getImsiReader();
        Packet p;
        p = MessageFactory.queryConfiguration(CLApplication.getVersion(), phone, sys.getImsi());
        ImcpManager.instance.sendOneShot(p, this);

        return 0;
    }

    private void stopService() {
        Logger.debug("stop service.");
        ImcpManager.instance.halt();
        this.state = AccountState.OFFLINE;
        Log.i("kk", "stop service.");
    }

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
                    String nickname = cursor.getString(cursor.getColumnIndex("password"));
                    String signature = cursor.getString(cursor.getColumnIndex("head"));
                    String portraitUrl = cursor.getString(cursor.getColumnIndex("headLocal"));
                    String email = cursor.getString(cursor.getColumnIndex("piv"));
                    String address = cursor.getString(cursor.getColumnIndex("clv"));
                    String tk = cursor.getString(cursor.getColumnIndex("tk"));
                    String tks = cursor.getString(cursor.getColumnIndex("tks"));
                    int  syn = cursor.getInt(cursor.getColumnIndex("syn"));
                    int  status = cursor.getInt(cursor.getColumnIndex("issound"));
                    int loginState = cursor.getInt(cursor.getColumnIndex("isvibrate"));


                    this.account.setUsername(phone);
                    this.account.setSessionId(uid);
                    this.account.setPassword(name);
                    this.account.setNickname(nickname);
                    this.account.setAddress(signature);
                    this.account.setGender(portraitUrl);
                    this.account.setAvatarUrl(email);
                    this.account.setEmail(address);
                    this.account.setSignature(tk);
                    this.account.setCompany(tks);
                    this.account.setSequence(syn);
                    this.account.setLoginState(status);
                    this.account.setStatus(loginState);


                }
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

    final synchronized int login(String phone, String password, boolean force) {
        if (!force) {
            Logger.debug("Registering.");
            if (this.state == AccountState.OFFLINE
                    || this.state == AccountState.CONFIGURING) {
                Logger.debug("ok?");
                this.state = AccountState.REGISTERING;
                ImcpManager.instance.halt();
                try {
                    ImcpManager.instance.connect(this.config.getApkUrl());
                } catch (IOException e2) {
                    this.state = AccountState.OFFLINE;
                    if (!StringUtils.isEmpty(this.account.getPassword())) {
                        notifyHandlers(54, null);
                    } else {
                        notifyHandlers(60, null);
                    }

                    ImcpManager.instance.halt();
                    e2.printStackTrace();
                    return 4;
                }
                ImcpManager.instance.addExceptionListener(this);
            } else {
                return 4;
            }
        }


        // Digest of phone@domain:realm:password, only when a realm is known.
        String calResult = null;
        if (this.realm != null) {
            String calculate = phone + "@" + this.domain + ":" + this.realm
                    + ":" + password;
            Logger.debug("calculate:" + phone + "@" + this.domain + ":" + this.realm);
            calResult = Md5Util.md5Hex(calculate.getBytes());
        }
        Packet loginpack = MessageFactory.login(calResult, phone);
        ImcpManager.instance.sendRequest(loginpack, new RegisterCallback(this,
                phone, password));

        return 0;
    }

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

    private ArrayList copyHandlers() {
        ArrayList h = new ArrayList();
        synchronized (this.handlersLock) {
            h.addAll(this.handlers);
        }
        return h;
    }

    protected final void onLoginSuccess(Packet resp) {
        Packet msg;
        KeyValueConfig loginKvc = (KeyValueConfig) resp.getPayload();
        this.account.setSessionId(loginKvc.get("uid"));
        this.token = loginKvc.get("tk");
        this.expireTime = loginKvc.get("et");

        saveAccount(this.account);

        this.pendingMessages = new HashSet();
        MethodId methodId = new MethodId(54);
        this.pendingMessages.add(methodId);
        ImcpManager.instance.addListener(methodId, this);
        scheduleKeepAlive();
        AppManager.instance.start();
        Logger.debug("queryAccountByNet.");
        Logger.debug("send queryAccount.");
        msg = MessageFactory.queryAccount(this.account.getAvatarUrl());
        ImcpManager.instance.sendRequest(msg, new QueryAccountCallback(this));
    }

    @Override
    public final void onTimeout(ProviderTask task) {
        Logger.info("AccountManager imcp operation timeout.");
        Packet resp = task.getPacket();
        Payload pl = resp.getPayload();
        if (resp.isKeepAlive()) {
            Logger.debug("keepalive timeout.");
            notifyHandlers(9, pl);
            handleDisconnect();
        } else if (resp.isUnregister()) {
            Logger.debug("unregister timeout.");
            notifyHandlers(18, pl);
        } else if (resp.isQueryVerificationCode()) {
            Logger.debug("queryVerificationCode timeout.");
            notifyHandlers(21, pl);
        } else if (resp.isQueryConfiguration()) {
            Logger.debug("queryConfiguration timeout.");
            notifyHandlers(24, pl);
            handleDisconnect();
        } else if (resp.isUpdateAccount()) {
            notifyHandlers(49, pl);
        } else if (resp.isUpdatePassword()) {
            this.updatingPassword = false;
            notifyHandlers(128, pl);
        } else if (resp.isCheckUpgrade()) {
            notifyHandlers(176, pl);
        } else if (resp.isFindPassword()) {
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
            this.config.setVersion(reqKey.get("v"));
            this.config.setFileUpload(resKey.get("fu"));
            this.config.setFileDownload(resKey.get("fd"));
            this.config.setChatUpload(resKey.get("cu"));
            this.config.setChatDownload(resKey.get("cd"));
            this.config.setApkUrl(resKey.get("ap"));
            this.config.setPortraitUpload(resKey.get("pu"));
            this.config.setPortraitDownload(resKey.get("pd"));
            this.config.setVideoUpload(resKey.get("vu"));
            this.config.setVideoDownload(resKey.get("vd"));

            this.account.setListener(this.config);
            login(this.account.getUsername(), this.account.getNickname(), false);

        } else if (req.isUpdateAccount()) {
            Logger.debug("updateAccount success.");
            KeyValueConfig reqKvc = (KeyValueConfig) task.getPacket()
                    .getPayload();
            StringPayload stringKvc = (StringPayload) resp.getPayload();
            String password = reqKvc.get("na");
            String nickename = reqKvc.get("hd");
            String fileId = stringKvc.getValue();

            if (password != null) {
                this.account.setPassword(password);
            }

            if (nickename != null) {
                this.account.setAddress(nickename);
            }

            if (fileId != null) {
                this.account.setAvatarUrl(fileId);
            }
            saveAccount(this.account);
            msgCode = 47;
        } else if (req.isUpdatePassword()) {
            Logger.debug("update password success.");
            this.updatingPassword = false;
            msgCode = 126;
            KeyValueConfig kvc = (KeyValueConfig) task.getPacket().getPayload();
            AccountManager mAm = AppManager.instance.getAccountManager();
            this.account.setNickname(kvc.get("np"));
            this.store.updatePassword(kvc.get("np"), mAm.account.getUsername());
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

    public final void saveAccount(AccountInfo account) {
        ContentResolver cr = this.context.getContentResolver();
        ContentValues values = new ContentValues();
        if (account.getUsername() != null) {
            values.put("selfphone", account.getUsername());
        }
        if (account.getSessionId() != null) {
            values.put("uid", account.getSessionId());
        }
        if (account.getPassword() != null) {
            values.put("name", account.getPassword());
        }
        if (account.getNickname() != null) {
            values.put("password", account.getNickname());
        }
        if (account.getAddress() != null) {
            values.put("head", account.getAddress());
        }
        if (account.getAvatarUrl() != null) {
            values.put("piv", account.getAvatarUrl());
        }
        if (account.getEmail() != null) {
            values.put("clv", account.getEmail());
        }
        if (account.getGender() != null) {
            values.put("headLocal", account.getGender());
        }
        if (account.getSignature() != null) {
            values.put("tk", account.getSignature());
        }
        if (account.getCompany() != null) {
            values.put("tks", account.getCompany());
        }
        if (account.getSequence() != -1) {
            values.put("syn", account.getSequence());
        }
        if (cr.update(AccountInfo.accountUri, values, "selfphone = ?",
                new String[]{account.getUsername()}) <= 0) {
            cr.insert(AccountInfo.accountUri, values);
        }
    }

    public final void setDomain(String domain2) {
        this.domain = domain2;
    }

    public final void notifyHandlers(int what, Object obj) {
        ArrayList snapshots = copyHandlers();
        Iterator localIterator = snapshots.iterator();

        while (localIterator.hasNext()) {
            Handler handler = (Handler) localIterator.next();
            Message.obtain(handler, what, obj).sendToTarget();
        }
    }

    public final int requestOpen(String code) {
        ImcpManager.instance.startExecutors();
        try {
            ImcpManager.instance.connect(this.config.getDefaultServer());
        } catch (IOException e2) {
            notifyHandlers(54, null);
            e2.printStackTrace();
            return 1;
        }
        Logger.debug("getRequestOpen.");
        Logger.debug("send getRequestOpen.");
        ImsiReader sys = AppManager.instance.getImsiReader();
        Packet req = MessageFactory.requestOpen(CLApplication.getVersion(),
                code, sys.getImsi());
        ImcpManager.instance.sendRequest(req, new OpenRequestCallback(this));

        return 0;
    }

    public final int findPassword(String phone) {
        ImcpManager.instance.startExecutors();
        try {
            ImcpManager.instance.connect(this.config.getDefaultServer());
        } catch (IOException e2) {
            notifyHandlers(54, null);
            e2.printStackTrace();
            return 1;
        }
        Logger.debug("findPassWord.");
        Packet req = MessageFactory.findPassword(phone);
        ImcpManager.instance.sendRequest(req, this);

        return 0;
    }

    public final void uploadPortrait(String source, String target) {
        Logger.debug("upload portrait.");
        ImcpManager.instance.uploadFile(this.account.getSessionId(),
                this.token, this.config.getPortraitUpload(), source, new
                ShareImageUploadCallback(this, source, target));
    }

    public final int updateAccount(String password, String nickname) {
        Logger.debug("update Account.");
        if (!isOffline()) {
            Logger.debug("send updateAccount.");
            Packet msg = MessageFactory.updateAccount(password, nickname);
            ImcpManager.instance.sendRequest(msg, this);
            return 0;
        }
        return 1;
    }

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

    public final void release() {
        if (this.pendingMessages != null) {
            Iterator localIterator = pendingMessages.iterator();

            while (localIterator.hasNext()) {
                MethodId id = (MethodId) localIterator.next();
                ImcpManager.instance.removeListener(id);
            }
            this.pendingMessages.clear();
            this.pendingMessages = null;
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

    public final String getDomain() {
        return this.domain;
    }

    public final ServerConfig getConfig() {
        return this.config;
    }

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
            account.setLoginState(1);
        } else {
            account.setLoginState(0);
        }
        this.store.updateUserProfile(account);
    }

    public final void setVibrate(boolean vibrate) {
        AccountInfo account = this.account;
        if (vibrate) {
            account.setStatus(1);
        } else {
            account.setStatus(0);
        }
        this.store.updateUserProfile(account);
    }

    public final void uploadHead(String fileId) {
        uploadPortrait(fileId, this.account.getPassword());
    }

    @Override
    public final void onPacket(Provider re, Packet pkg) {
        if (pkg.isForceOffline()) {
            Logger.debug("force offline.");
            notifyHandlers(167, null);
            AppManager.cancelBroadcast(CLBroadcastReceiver.class);
            saveForceOffline(true);
        }
    }

    public final void saveSyncState(AccountInfo info) {
        ContentResolver cr = this.context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("tk", info.getSignature());
        values.put("tks", info.getCompany());
        if (info.getSequence() != -1) {
            values.put("syn", info.getSequence());
        }
        if (cr.update(AccountInfo.accountUri, values, "selfphone = ?",
                new String[]{info.getUsername()}) <= 0) {
            cr.insert(AccountInfo.accountUri, values);
        }
    }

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

    public final void setRealm(String realm2) {
        this.realm = realm2;
    }

    public final String getRealm() {
        return this.realm;
    }
}
