/*
 * A started, unbound service that owns the network executors and a runtime receiver for
 * connectivity and keep-alive broadcasts. onCreate starts ImcpManager's executors and registers
 * the receiver. onDestroy stops AppManager, unregisters the receiver and shuts the executors down.
 * Each onStart hands the intent's action to AccountManager on a fresh thread.
 */
package com.renbevik.leju;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;

import com.renbevik.leju.account.AccountManager;
import com.renbevik.leju.provider.log.Logger;

public class CLService extends Service {

    private static final Logger log = new Logger("CLService");

    private CLBroadcastReceiver receiver;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        log.verbose("CLService onCreate.");
        ImcpManager.instance.startExecutors();

        // The null check prevents a second registration; onDestroy clears the field after
        // unregistering.
        if (receiver == null) {
            //注册广播接收器
            IntentFilter intentfilter = new IntentFilter();

            //网络状态改变
            intentfilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

            //保持连接
            intentfilter.addAction("intent.action.KEEPALIVE");

            receiver = new CLBroadcastReceiver();
            registerReceiver(receiver, intentfilter);
        }
    }

    @Override
    public void onDestroy() {
        AppManager.instance.stop();
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
        ImcpManager.instance.stopExecutors();
        log.verbose("CLService onDestroy.");
        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

        // 分析意图
        String action = (intent != null) ? intent.getAction() : null;
        AccountManager manager = AppManager.instance.getAccountManager();
        log.verbose("CLService onStart.");

        new Thread(new StartupTask(this, manager, action),
                "account manager start service.").start();
    }
}
