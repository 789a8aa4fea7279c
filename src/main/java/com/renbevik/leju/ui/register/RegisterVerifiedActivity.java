/*
 * Second registration step: shows the saved phone number and takes the code. On finish it stores
 * an AccountInfo built from the default username and the MD5 hex of the code, then starts
 * CLService. VerifiedHandler reacts to the account manager's result. A Timer drives a 60-second
 * countdown through CountdownTimerTask and CountdownTask, using the public sendButton and
 * secondsLeft fields; the resend button restarts it.
 */
package com.renbevik.leju.ui.register;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.renbevik.leju.AppManager;
import com.renbevik.leju.CLService;
import com.renbevik.leju.R;
import com.renbevik.leju.account.AccountInfo;
import com.renbevik.leju.account.AccountManager;
import com.renbevik.leju.account.AccountPrefs;
import com.renbevik.leju.ui.CustomActivity;
import com.renbevik.leju.util.Md5Util;
import com.renbevik.leju.util.NetworkUtils;

import java.util.Timer;

public class RegisterVerifiedActivity extends CustomActivity {

	private EditText codeEdit;
	private TextView phoneLabel;
	public Button sendButton;
	private AccountManager accountService;
	/**
	 * Created with the activity and cancelled in onDestroy; after that cancel, it cannot schedule
	 * tasks again.
	 */
	public Timer countdownTimer = new Timer();
	/**
	 * Read and decremented only by CountdownTask on the UI thread, and reset to 60 on resend.
	 */
	public int secondsLeft = 60;// 这个是60s发送一次注册

	private Handler handler = new VerifiedHandler(this);

	@Override
	protected final void onLeftClick() {
		// The new intent has no activityFrom extra, so the phone screen gets sourceType 0 and its
		// cancel button goes to LoginActivity.
		Intent intent = new Intent(this, RegisterPhoneActivity.class);
		startActivity(intent);
		finish();
		super.onLeftClick();
	}

	@Override
	protected final void onRightClick() {
		getProgressDialog().setMessage("正在验证").show();
		// The hashed code, not the raw text, is used as the password of the saved account.
		String pswd = Md5Util.md5Hex(codeEdit.getText().toString().getBytes());
		AccountInfo account = new AccountInfo(AccountPrefs
				.getDefaultUsername(this), pswd);
		accountService.saveAccount(account);
		startService(new Intent(this, CLService.class));
		super.onRightClick();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.sendBtn:
			if (NetworkUtils.isNetworkAvailable(this)) {
				new Thread(new SendCodeTask(this)).start();
				// Only CountdownTask enables the button, and it cancels its own task at the same
				// moment, so at most one countdown task runs when a new one is scheduled here.
				secondsLeft = 60;
				sendButton.setEnabled(false);
				countdownTimer.schedule(new CountdownTimerTask(this), 0, 1000);
			} else {
				showToast(R.string.notify_no_net);
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_verified);

		// 初始化左右按钮，标题
		setLeftVisibility(View.GONE);
		setRightButtonText(R.string.finish);
		setTitleText(R.string.app_name);

		codeEdit = (EditText) findViewById(R.id.register_ver);

		phoneLabel = (TextView) findViewById(R.id.send_message_to);
		String info = "你的手机号：" + AccountPrefs.getDefaultUsername(this)
				+ "\n我们给你发送了一条短信，请将短信中的数字作为验证码填写在下面";

		phoneLabel.setText(info);

		sendButton = (Button) findViewById(R.id.sendBtn);
		// Stays disabled until the first countdown reaches zero.
		sendButton.setEnabled(false);
		sendButton.setOnClickListener(this);

		accountService = AppManager.instance.getAccountManager();
		accountService.addHandler(handler);

		// 刚开始不能点击重发，需要等待60S
		CountdownTimerTask timerTask = new CountdownTimerTask(this);
		// The delay is 0, so the first tick shows 60 at once, then one tick follows every 1000 ms.
		countdownTimer.schedule(timerTask, 0, 1000);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops future ticks, so none of them touch this screen's views after it is destroyed.
		countdownTimer.cancel();
		if (handler != null)
			accountService.removeHandler(handler);
	}

}
