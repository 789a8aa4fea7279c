/*
 * Start screen with register and login buttons; each opens its screen and finishes this one.
 * RegisterHomeHandler is added to the account manager in onCreate and removed in onDestroy.
 */
package com.renbevik.leju.ui.register;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.renbevik.leju.AppManager;
import com.renbevik.leju.R;
import com.renbevik.leju.account.AccountManager;
import com.renbevik.leju.ui.CustomActivity;
import com.renbevik.leju.ui.login.LoginActivity;

public class RegisterHomeActivity extends CustomActivity {

	private Button registerButton;
	private Button loginButton;
	/**
	 * 账户管理
	 */
	private AccountManager accountService;
	
	private Handler handler = new RegisterHomeHandler(this);

	/**
	 * Static, so it takes the activity whose toast it shows as a parameter.
	 */
	static void showNetworkFailure(RegisterHomeActivity activity) {
		activity.showToast(R.string.notify_network_failure);
	}

	@Override
	public void onClick(View v) {
		Intent toIntent;
		switch (v.getId()) {
		case R.id.register_home_login:
			toIntent = new Intent(this, LoginActivity.class);
			startActivity(toIntent);
			finish();
			break;
		case R.id.register_home_register:
			toIntent = new Intent(this, RegisterPhoneActivity.class);
			// With activityFrom 0, RegisterPhoneActivity starts SendCodeTask, and its cancel
			// button returns here.
			toIntent.putExtra("activityFrom", 0);
			startActivity(toIntent);
			finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_home);

		// ADJUST_RESIZE shrinks the window content when the keyboard opens instead of panning it.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);//屏蔽最开始弹出的输入框
		
		getWindow().setBackgroundDrawableResource(R.drawable.bg_bg);

		registerButton = (Button) findViewById(R.id.register_home_register);
		registerButton.setOnClickListener(this);

		loginButton = (Button) findViewById(R.id.register_home_login);
		loginButton.setOnClickListener(this);

		accountService = AppManager.instance.getAccountManager();
		// Paired with removeHandler in onDestroy, so the manager stops posting to this screen once
		// it is gone.
		accountService.addHandler(handler);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (handler != null)
			accountService.removeHandler(handler);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
}
