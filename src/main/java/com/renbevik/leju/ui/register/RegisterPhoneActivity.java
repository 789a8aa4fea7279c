/*
 * First step of registration or password recovery: the user enters a phone number, which is saved
 * as the default username. A background task then acts on that number. The sourceType, read from
 * the activityFrom extra, picks SendCodeTask for 0 or FindPasswordBackTask for 1. PhoneHandler,
 * registered with the account manager, receives the result, closes the progress dialog and may
 * move to the next screen.
 */
package com.renbevik.leju.ui.register;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.widget.EditText;

import com.renbevik.leju.AppManager;
import com.renbevik.leju.R;
import com.renbevik.leju.account.AccountManager;
import com.renbevik.leju.account.AccountPrefs;
import com.renbevik.leju.ui.CustomActivity;
import com.renbevik.leju.ui.input.InputLimits;
import com.renbevik.leju.ui.input.MaxLengthToastFilter;
import com.renbevik.leju.ui.login.LoginActivity;
import com.renbevik.leju.util.NetworkUtils;

public class RegisterPhoneActivity extends CustomActivity {

	private EditText phoneEdit;

	/**
	 * 验证码
	 */
	private EditText verCodeEdit;

	/**
	 * 账户管理
	 */
	private AccountManager accountService;

	private int sourceType = 0;
	// 0 是从regist来的
	// 1是从findPassBack来的

	private Handler handler = new PhoneHandler(this);

	@Override
	protected final void onLeftClick() {
		super.onLeftClick();
		Intent intent = getIntent();
		// Only an explicit activityFrom of 0 returns to RegisterHomeActivity; any other value, or
		// none, goes to LoginActivity.
		if (intent.getIntExtra("activityFrom", -1) == 0) {
			intent = new Intent(this, RegisterHomeActivity.class);
			startActivity(intent);
		} else {
			intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		}
		finish();
	}

	@Override
	protected final void onRightClick() {
		super.onRightClick();
		if (!NetworkUtils.isNetworkAvailable(this)) {
			showToast(R.string.notify_no_net);
			return;
		}

		String phoneNumber = phoneEdit.getText().toString();// 获取手机号码
		// Only the trimmed length is checked; the characters are not validated here, and the
		// untrimmed text is what gets saved.
		if (phoneNumber.trim().length() != 11) {
			showToast(R.string.notify_no_enough_phonenum);
			return;
		}

		// Saved before the task starts, because SendCodeTask reads the number from AccountPrefs
		// rather than from this screen.
		AccountPrefs.setDefaultUsername(this, phoneNumber);

		// A sourceType other than 0 or 1 starts no task, yet the dialog below still opens.
		if (sourceType == 0)// 判断从哪个activity跳转过来的
			new Thread(new SendCodeTask(this)).start();
		else{
			if (sourceType == 1){
				new Thread(new FindPasswordBackTask(this)).start();
			}
		}

		// The progress dialog stays up until PhoneHandler closes it for the result.
		getProgressDialog().setMessage("正在发送").show();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_phone);

		// 初始化左右按钮，标题
		setRightButtonText(R.string.next);
		setLeftButtonText(R.string.cancel);
		setTitleText(R.string.app_name);

		Intent fromIntent = this.getIntent();
		sourceType = fromIntent.getIntExtra("activityFrom", 0);

		phoneEdit = (EditText) findViewById(R.id.register_phone_number);
		// setFilters replaces any filters set in the layout with this single one.
		phoneEdit.setFilters(new InputFilter[] { new MaxLengthToastFilter(this,
				InputLimits.maxPhoneLength, "请输入11位的手机号") });

		verCodeEdit = (EditText) findViewById(R.id.register_ver);

		accountService = AppManager.instance.getAccountManager();
		accountService.addHandler(handler);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (handler != null) {
			accountService.removeHandler(handler);
		}
	}

}
