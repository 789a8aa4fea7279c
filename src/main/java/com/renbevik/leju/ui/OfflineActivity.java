/*
 * Extends the base activity with an offline banner and a relogin button, driven by account state
 * read in onStart and by OfflineHandler messages while the activity lives. The handler is
 * registered with the account manager in onCreate and removed in onDestroy.
 */
package com.renbevik.leju.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renbevik.leju.AppManager;
import com.renbevik.leju.CLService;
import com.renbevik.leju.R;
import com.renbevik.leju.account.AccountManager;

public class OfflineActivity extends CustomActivity {
	private LinearLayout offlineLayout;
	private TextView offlineText;
	private Button reloginButton;
	private AccountManager accountManager = null;
	private Handler handler = new OfflineHandler(this);
	/**
	 * Allows one network-failure toast; OfflineHandler clears it after showing one, and onStart
	 * re-arms it when online, as does a relogin tap.
	 */
	boolean notifyNetworkFailure;
	/**
	 * Static, so a forced logout seen by one instance is shown by every instance on its next
	 * onStart.
	 */
	static boolean forceOffline = false;
	
	void showForceOfflineNotice(){
		offlineLayout.setVisibility(View.VISIBLE);
		offlineText.setText(R.string.notify_FORCE_OFFLINE);
		reloginButton.setVisibility(View.VISIBLE);
	}
	
	void showOfflineNotice() {
		offlineLayout.setVisibility(View.VISIBLE);
		offlineText.setText(R.string.offline_notify);
		reloginButton.setVisibility(View.VISIBLE);
	}

	final void hideOfflineNotice() {
		offlineLayout.setVisibility(View.GONE);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.offline_btn_relogin:
			// Clears the stored forced-offline flag and restarts the service to reconnect, showing
			// a progress message in place of the button.
			this.notifyNetworkFailure =  true;
			accountManager.saveForceOffline(false);
			startService(new Intent(this, CLService.class));
			offlineLayout.setVisibility(View.VISIBLE);
			offlineText.setText(R.string.register_notify);
			reloginButton.setVisibility(View.GONE);
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		accountManager = AppManager.instance.getAccountManager();
		accountManager.addHandler(this.handler);
		this.notifyNetworkFailure =  true;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		accountManager.removeHandler(this.handler);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Forced-offline takes precedence over ordinary offline, and while either notice is shown
		// the failure toast is suppressed.
		if (forceOffline) {
			showForceOfflineNotice();
			notifyNetworkFailure = false;
		} else if (accountManager.isOffline()) {
			showOfflineNotice();
			notifyNetworkFailure = false;
		} else {
			hideOfflineNotice();
			notifyNetworkFailure = true;
		}
	}
	
	@Override
	public void setContentView(int layoutResId) {
		super.setContentView(layoutResId);
		offlineLayout = (LinearLayout) this.findViewById(R.id.offline_ll);
		// Layouts without the banner skip binding, leaving the button and text unset.
		if (offlineLayout == null) {
			return;
		}
		reloginButton = (Button) this.findViewById(R.id.offline_btn_relogin);
		reloginButton.setOnClickListener(this);
		offlineText = (TextView) findViewById(R.id.offline_text);
	}
}
