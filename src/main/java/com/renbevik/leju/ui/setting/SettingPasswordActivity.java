/*
 * Lets the user change the account password. The three fields feed one PasswordTextWatcher that
 * enables the confirm button, and a checkbox switches all three between masked and plain text.
 * Pressing confirm validates locally against the stored MD5 of the old password and, if every
 * check passes, asks the AccountManager to update the password. The reply arrives later as a
 * message to SettingPasswordHandler, which is registered on the AccountManager in onCreate and
 * removed in onDestroy.
 */
package com.renbevik.leju.ui.setting;

import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.text.method.SingleLineTransformationMethod;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.renbevik.leju.AppManager;
import com.renbevik.leju.ImcpManager;
import com.renbevik.leju.R;
import com.renbevik.leju.provider.log.Logger;
import com.renbevik.leju.account.AccountManager;
import com.renbevik.leju.util.Md5Util;
import com.renbevik.leju.protocol.json.MessageFactory;
import com.renbevik.leju.protocol.json.Packet;
import com.renbevik.leju.ui.CustomActivity;
import com.renbevik.leju.ui.Preference.DialogBuilder;
import com.renbevik.leju.ui.input.InputLimits;
import com.renbevik.leju.ui.input.MaxLengthToastFilter;

/**
 * 设置密码页面
 */
public class SettingPasswordActivity extends CustomActivity implements
		CompoundButton.OnCheckedChangeListener {
	EditText oldPasswordEdit;
	EditText newPasswordEdit;
	EditText confirmPasswordEdit;
	private CheckBox showPasswordBox;
	private TextWatcher passwordWatcher;
	private Handler handler;
	AccountManager session;

	/**
	 * The watcher and handler are created before onCreate; they only read the fields when
	 * callbacks arrive, and by then onCreate has assigned them.
	 */
	public SettingPasswordActivity() {
		super();
		this.passwordWatcher = new PasswordTextWatcher(this);
		this.handler = new SettingPasswordHandler(this);
	}

	@Override
	protected final void onLeftClick() {
		this.finish();
	}

	@Override
	protected final void onRightClick() {
		String password = oldPasswordEdit.getText().toString();
		String newPassword = newPasswordEdit.getText().toString();
		String confirm = confirmPasswordEdit.getText().toString();
		// The checks run in a fixed order and stop at the first failure: offline mode, wrong old
		// password, mismatched confirmation, and new password equal to the old one.
		if (isOffline()) {
			this.showToast("离线模式下不能修改密码");
		} else {
			// The stored account password is an MD5 hex string, so the typed old password is
			// hashed the same way before the comparison.
			String passwordMD5 = Md5Util.md5Hex(password.getBytes());
			String accountPasswordMd5 = AppManager.instance.getAccountManager()
					.getAccount().getPassword();
			if (!passwordMD5.equals(accountPasswordMd5)) {
				new DialogBuilder(this).setMessage("密码错误,请重新输入")
						.setPositiveButton("确认", null).show();
			} else {
				// For example, new "abc1" with confirm "abc2" stops here with a dialog, and no
				// request is sent.
				if (newPassword.compareTo(confirm) != 0) {
					new DialogBuilder(this).setMessage("密码不一致,请重新输入")
							.setPositiveButton("确认", null).show();
				} else if (newPassword.compareTo(password) == 0) {
					new DialogBuilder(this).setMessage("新旧密码不能相同,请重新输入")
							.setPositiveButton("确认", null).show();
				} else {
					Logger.debug("update password.");
					// only send when no password update is pending
					if (!session.isUpdatingPassword()) {
						Logger.debug("send update password.");
						session.updatePassword(
								Md5Util.md5Hex(password.getBytes()),
								Md5Util.md5Hex(newPassword.getBytes()));
					}
				}
			}
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Unchecked masks the text; checked uses SingleLineTransformationMethod, which shows the
		// characters as typed.
		if (!isChecked) {
			oldPasswordEdit
					.setTransformationMethod(new PasswordTransformationMethod());
			newPasswordEdit
					.setTransformationMethod(new PasswordTransformationMethod());
			confirmPasswordEdit
					.setTransformationMethod(new PasswordTransformationMethod());
		} else {
			oldPasswordEdit
					.setTransformationMethod(new SingleLineTransformationMethod());
			newPasswordEdit
					.setTransformationMethod(new SingleLineTransformationMethod());
			confirmPasswordEdit
					.setTransformationMethod(new SingleLineTransformationMethod());
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.setting_password);
		// session must be set before addHandler, and the same instance is used later by onDestroy
		// and by the handler.
		session = AppManager.instance.getAccountManager();
		this.session.addHandler(this.handler);
		this.setLeftButtonText(R.string.back);
		this.setRightButtonText(R.string.finish);
		setTitleText("修改密码");
		// The button stays disabled until the watcher sees text in all three fields.
		setRightEnabled(false);
		oldPasswordEdit = (EditText) findViewById(R.id.setting_password_et1);
		oldPasswordEdit
		.setFilters(new InputFilter[] { new MaxLengthToastFilter(this,
				InputLimits.maxPasswordLength,
				this.getString(R.string.notify_no_enough_password)) });
		newPasswordEdit = (EditText) findViewById(R.id.setting_password_et2);
		newPasswordEdit.setFilters(new InputFilter[] { new MaxLengthToastFilter(
				this, InputLimits.maxPasswordLength, this
						.getString(R.string.notify_no_enough_password)) });
		confirmPasswordEdit = (EditText) findViewById(R.id.setting_password_et3);
		confirmPasswordEdit.setFilters(new InputFilter[] { new MaxLengthToastFilter(
				this, InputLimits.maxPasswordLength, this
						.getString(R.string.notify_no_enough_password)) });
		showPasswordBox = (CheckBox) this
				.findViewById(R.id.setting_password_cb);
		// The box is set to unchecked before the listener is attached, so setup does not trigger
		// onCheckedChanged.
		showPasswordBox.setChecked(false);
		showPasswordBox.setOnCheckedChangeListener(this);
		this.oldPasswordEdit.addTextChangedListener(this.passwordWatcher);
		this.newPasswordEdit.addTextChangedListener(this.passwordWatcher);
		this.confirmPasswordEdit.addTextChangedListener(this.passwordWatcher);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.session.removeHandler(this.handler);
	}
}
