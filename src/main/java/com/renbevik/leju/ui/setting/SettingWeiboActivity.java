/*
 * Shows and changes the Sina Weibo binding of the current account. The account is read from the
 * AccountManager in onCreate; unbinding and the sync toggle edit it and save it through
 * saveSyncState. Binding goes through WeiboHelper to an authorization flow that returns through
 * onNewIntent, where the token and secret are stored. Every change ends by redrawing the buttons,
 * status text and sync checkbox in showBindState.
 */
package com.renbevik.leju.ui.setting;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.renbevik.leju.AppManager;
import com.renbevik.leju.R;
import com.renbevik.leju.provider.log.Logger;
import com.renbevik.leju.account.AccountInfo;
import com.renbevik.leju.account.AccountManager;
import com.renbevik.leju.util.NetworkUtils;
import com.renbevik.leju.util.StringUtils;
import com.renbevik.leju.ui.CustomActivity;
import com.renbevik.leju.ui.Main.MainActivity;
import com.renbevik.leju.ui.setting.weibo.WeiboHelper;
import com.renbevik.leju.ui.share.ShareNewActivity;

public class SettingWeiboActivity extends CustomActivity {

	private AccountInfo account;

	private AccountManager session;

	private CheckBox syncCheckBox;

	private Button boundButton;
	private Button reboundButton;

	private TextView statusText;

	private String token;
	private String tokenSecret;

	/**
	 * Must be set before the authorization callback arrives: onNewIntent uses it without a null
	 * check, and a null value ends up in the catch block there.
	 */
	public static b.a.d weiboClient;

	private void showBindState() {
		// A null token means unbound, so only the rebound button is shown. A non-null token shows
		// the bound button, and clicking that button unbinds.
		if (this.account.getWeiboToken() == null) {
			reboundButton.setVisibility(View.VISIBLE);
			boundButton.setVisibility(View.GONE);
			statusText.setText("未绑定新浪微博");
		} else {
			reboundButton.setVisibility(View.GONE);
			boundButton.setVisibility(View.VISIBLE);
			statusText.setText("已绑定新浪微博");
		}
		this.syncCheckBox.setChecked(this.account.getWeiboSync() == 1);
	}

	@Override
    protected final void onLeftClick() {
		super.onLeftClick();
		// -1 is the default when the extra is absent; any other value, even 0, returns to
		// ShareNewActivity instead of MainActivity.
		int fromActivity = this.getIntent().getIntExtra("fromActivity", -1);
		if(fromActivity != -1){
			this.startActivity(new Intent(this, ShareNewActivity.class));
			this.finish();
		}else{
			this.startActivity(new Intent(this, MainActivity.class));
			this.finish();
		}
		
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.bound_weibo:
			// 取消绑定
			this.account.setWeiboToken(null);
			this.account.setWeiboTokenSecret(null);
			this.account.setWeiboSync(0);
			this.session.saveSyncState(this.account);
			// Re-read from the session so that showBindState works from the saved copy.
			this.account = session.getAccount();
			Log.i("jj", this.account.getWeiboToken() + "----->"
					+ this.account.getWeiboSync());
			showBindState();
			break;
		case R.id.rebound_weibo:
			if (!NetworkUtils.isNetworkAvailable()) {
				this.showToast(R.string.check_network);
			} else {
				// 重新绑定微博
				WeiboHelper.openWeiboSettings(SettingWeiboActivity.this);
			}
			break;
		case R.id.weibo_issyn_ll:
			// 是否同步微博
			this.syncCheckBox.setChecked(!this.syncCheckBox.isChecked());
			if (this.syncCheckBox.isChecked()) {
				this.account.setWeiboSync(1);
			} else {
				this.account.setWeiboSync(0);
			}
			this.session.saveSyncState(this.account);
			Log.i("jj", this.account.getWeiboToken() + "----->"
					+ this.account.getWeiboSync());
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.setting_weibo_account);
		this.setRightVisibility(View.GONE);
		this.setLeftButtonText("返回");
		boundButton = (Button) this.findViewById(R.id.bound_weibo);
		boundButton.setOnClickListener(this);
		reboundButton = (Button) this.findViewById(R.id.rebound_weibo);
		reboundButton.setOnClickListener(this);
		this.syncCheckBox = (CheckBox) this
				.findViewById(R.id.weibo_issyn_cb);
		this.findViewById(R.id.weibo_issyn_ll).setOnClickListener(this);
		statusText = (TextView) this.findViewById(R.id.weibo_tv);
		this.session = AppManager.instance.getAccountManager();
		this.account = session.getAccount();
		this.showBindState();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent == null) {
			Logger.debug("setting weibo intent is null");
			return;
		}
		token = intent.getStringExtra("token");

		// No token extra means the intent comes from the authorization web page, whose data URI
		// carries oauth_verifier.
		if (StringUtils.isEmpty(token)) {
			Logger.info("from authorization page.");
			// from auth web page.
			Uri uri = intent.getData();
			// Any exception, including one caused by a missing data URI, shows a failure toast and
			// closes the screen.
			try {
				String verifier = uri.getQueryParameter("oauth_verifier");
				b.a.b_2 accessToken = weiboClient
						.b(verifier);
				token = accessToken.b();
				tokenSecret = accessToken.a();
				account.setWeiboToken(token);
				account.setWeiboTokenSecret(tokenSecret);
				account.setWeiboSync(1);
				this.session.saveSyncState(account);
			} catch (Exception e) {
				Toast.makeText(this, "认证失败", Toast.LENGTH_LONG).show();
				this.finish();
				e.printStackTrace();
			}
		} else {
			// On this path the token and secret stay in the activity fields only; the account is
			// not changed or saved.
			tokenSecret = intent.getStringExtra("tokenSecret");
		}

		showBindState();
	}
}
