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
    private AccountManager connection;
    private Handler handler = new RegisteringHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.registering);
	connection = AppManager.instance.getAccountManager();
	connection.addHandler(handler);
	startService(new Intent(this, CLService.class));
    }

    @Override
    protected void onDestroy() {
	connection.removeHandler(handler);
	super.onDestroy();
    }
}
