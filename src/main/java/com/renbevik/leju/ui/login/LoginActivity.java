/*
 * Runs the manual login screen. The right title button validates both fields, saves the username
 * with the MD5 hex of the password through the shared AccountManager and starts CLService. The
 * outcome arrives later as a message on the LoginHandler, which onCreate registers with that
 * manager and onDestroy removes. The loading dialog shown when a login begins is dismissed here on
 * empty input, or by the handler once a code arrives. The left button returns to
 * RegisterHomeActivity and the find-password button opens RegisterPhoneActivity.
 */
package com.renbevik.leju.ui.login;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.renbevik.leju.CLService;
import com.renbevik.leju.R;
import com.renbevik.leju.AppManager;
import com.renbevik.leju.account.AccountInfo;
import com.renbevik.leju.account.AccountManager;
import com.renbevik.leju.account.AccountPrefs;
import com.renbevik.leju.provider.log.Logger;
import com.renbevik.leju.ui.CustomActivity;
import com.renbevik.leju.ui.Preference.DialogBuilder;
import com.renbevik.leju.ui.Preference.ProgressDialogBuilder;
import com.renbevik.leju.ui.input.InputLimits;
import com.renbevik.leju.ui.input.MaxLengthToastFilter;
import com.renbevik.leju.ui.register.RegisterHomeActivity;
import com.renbevik.leju.ui.register.RegisterPhoneActivity;
import com.renbevik.leju.util.Md5Util;
import com.renbevik.leju.util.StringUtils;

public class LoginActivity extends CustomActivity {
    /**
     * Ids for showDialog and onCreateDialog; package-visible so LoginHandler can show and dismiss
     * the same dialogs.
     */
    static final int loadingDialogId = 1;
    static final int wrongPasswordDialogId = 2;
    static final int accountMissingDialogId = 3;
    private EditText usernameEdit;
    private EditText passwordEdit;
    private Button findPasswordButton;
    private AccountManager accountManager;
    /**
     * Created in the constructor so it already exists when onCreate registers it with the
     * AccountManager.
     */
    private Handler handler;
    private boolean loggingIn = false;

    public LoginActivity() {
	this.handler = new LoginHandler(this);
    }

    @Override
    protected final void onLeftClick() {
	super.onLeftClick();
	Intent intent = new Intent(this, RegisterHomeActivity.class);
	startActivity(intent);
	finish();
    }

    @Override
    protected final void onRightClick() {
	super.onRightClick();

	// The dialog is shown before validation, so each early return below has to dismiss it again.
	showDialog(loadingDialogId);
	String username = this.usernameEdit.getText().toString();
	String password = this.passwordEdit.getText().toString();
	if (StringUtils.isEmpty(username)) {
	    Toast.makeText(this, "用户名不能为空", Toast.LENGTH_SHORT).show();
	    dismissDialogSafely(loadingDialogId);
	    return;
	}
	if (StringUtils.isEmpty(password)) {
	    Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
	    dismissDialogSafely(loadingDialogId);
	    return;
	}
	// The account is stored with the MD5 hex digest of the password bytes (platform default
	// charset) in place of the typed text.
	password = Md5Util.md5Hex(password.getBytes());
	AccountInfo accountInfo = new AccountInfo(username, password);
	accountManager.saveAccount(accountInfo);
	// No result comes back from this method; LoginHandler reacts to the code delivered to the
	// handler registered in onCreate.
	accountManager.saveForceOffline(false);
	AccountPrefs.setDefaultUsername(this, username);
	startService(new Intent(this, CLService.class));
    }

    @Override
    public void onClick(View v) {
	super.onClick(v);
	switch (v.getId()) {
	case R.id.find_password: {
	    Intent intent = new Intent(this, RegisterPhoneActivity.class);
	    intent.putExtra("activityFrom", 1);
	    startActivity(intent);
	    finish();
	    break;
	}
	}
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.register);
	setLeftButtonText(R.string.back);
	setRightButtonText(R.string.login);
	setTitleText(R.string.app_name);

	// 设置用户名
	this.usernameEdit = (EditText) findViewById(R.id.register_username);
	// Caps the username at InputLimits.maxPhoneLength and gives the filter the not-enough-digits
	// text to show.
	this.usernameEdit.setFilters(new InputFilter[] { new MaxLengthToastFilter(
		this, InputLimits.maxPhoneLength,
		getString(R.string.notify_no_enough_phonenum)) });

	// 如果存在默认用户名，则自动填写
	String defaultUsername = AccountPrefs.getDefaultUsername(this);
	// Prefills the username that an earlier login attempt saved as the default.
	if (defaultUsername != null) {
	    usernameEdit.setText(defaultUsername);
	}

	// 设置密码
	this.passwordEdit = (EditText) findViewById(R.id.register_password);
	this.passwordEdit.setFilters(new InputFilter[] { new MaxLengthToastFilter(
		this, InputLimits.maxPasswordLength,
		getString(R.string.notify_no_enough_password)) });

	// 设置找回密码按钮
	this.findPasswordButton = (Button) findViewById(R.id.find_password);
	this.findPasswordButton.setOnClickListener(this);

	// The handler added here is removed again in onDestroy.
	accountManager = AppManager.instance.getAccountManager();
	accountManager.addHandler(handler);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
	// Dialogs are built lazily by id; both error dialogs carry only a cancel button, and unknown
	// ids fall back to the superclass.
	Dialog dialog = null;
	switch (id) {
	case loadingDialogId:
	    ProgressDialogBuilder progressDialogBuilder = new ProgressDialogBuilder(
		    this);
	    progressDialogBuilder.setMessage("正在登录...");
	    dialog = progressDialogBuilder.getDialog();
	    break;
	case wrongPasswordDialogId:
	    DialogBuilder db = new DialogBuilder(this);
	    db.setMessageResId(R.string.notify_wrong_password).addCancelButton()
		    .show();
	    dialog = db.getDialog();
	    break;
	case accountMissingDialogId:
	    DialogBuilder db1 = new DialogBuilder(this);
	    db1.setMessageResId(R.string.notify_account_unexist)
		    .addCancelButton().show();
	    dialog = db1.getDialog();
	    break;
	default:
	    dialog = super.onCreateDialog(id);
	}
	return dialog;
    }

    @Override
    protected void onDestroy() {
	super.onDestroy();
	Logger.debug("loginActivity destroy");
	if (this.handler != null)
	    accountManager.removeHandler(this.handler);
    }
}
