/*
 * Shows a waiting screen while CLService runs. The RegisteringHandler is registered with the
 * shared AccountManager before the service is started, and it is removed in onDestroy before the
 * superclass call.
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

public class RegisteringActivity extends Activity {
    private AccountManager accountManager;
    private Handler handler = new RegisteringHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.registering);
	accountManager = AppManager.instance.getAccountManager();
	accountManager.addHandler(handler);
	startService(new Intent(this, CLService.class));
    }

    @Override
    protected void onDestroy() {
	accountManager.removeHandler(handler);
	super.onDestroy();
    }
}
