/*
 * Splash screen that picks a destination on each start. If the shared AccountManager is already
 * online, it schedules the main screen a second later. If a temp username is stored, it makes that
 * the default username, clears force-offline and starts CLService, leaving WelcomeHandler to react
 * to the result code. Otherwise it schedules the registration path a second later.
 */
package com.renbevik.leju.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.renbevik.leju.CLService;
import com.renbevik.leju.R;
import com.renbevik.leju.AppManager;
import com.renbevik.leju.account.AccountManager;
import com.renbevik.leju.account.AccountPrefs;

public class WelcomeActivity extends Activity {
    static final int msgShowMain = -100;
    static final int msgShowGuideName = -101;
    static final int msgShowRegister = -102;
    private Handler handler;

    AccountManager accountManager;

    public WelcomeActivity() {
	this.handler = new WelcomeHandler(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.welcome);

	accountManager = AppManager.instance.getAccountManager();
	accountManager.addHandler(handler);
    }

    @Override
    protected void onDestroy() {
	accountManager.removeHandler(handler);
	super.onDestroy();
    }

    @Override
    protected void onStart() {
	super.onStart();
	if (accountManager.isOnline()) {
	    handler.sendEmptyMessageDelayed(msgShowMain, 1000);
	} else if (AccountPrefs.getTempUsername(this) != null) {
	    AccountPrefs.setDefaultUsername(this, AccountPrefs
		    .getTempUsername(this));
	    accountManager.saveForceOffline(false);
	    startService(new Intent(this, CLService.class));
	} else {
	    handler.sendEmptyMessageDelayed(msgShowRegister, 1000);
	}
    }
}
