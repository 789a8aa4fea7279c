/*
 * Keeps the password screen's confirm button in step with its three fields: one watcher instance
 * is attached to all of them, and after any edit it re-reads all three lengths.
 */
package com.renbevik.leju.ui.setting;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 设置密码文本变化处理
 */

final class PasswordTextWatcher implements TextWatcher {
	/**
	 * SettingPasswordActivity
	 */
	private SettingPasswordActivity activity;

	PasswordTextWatcher(SettingPasswordActivity paramSettingPasswordActivity) {
		activity = paramSettingPasswordActivity;
	}

	@Override
	public final void afterTextChanged(Editable paramEditable) {
		// The button is enabled only when every field is non-empty; clearing any one of them, for
		// example the confirm field, disables it again.
		if ((this.activity.oldPasswordEdit.getText().length() > 0)
				&& (this.activity.newPasswordEdit.getText().length() > 0)
				&& (this.activity.confirmPasswordEdit.getText().length() > 0))
			this.activity.setRightEnabled(true);
		else
			this.activity.setRightEnabled(false);
	}

	@Override
	public final void beforeTextChanged(CharSequence paramCharSequence,
			int start, int count, int after) {
	}

	@Override
	public final void onTextChanged(CharSequence paramCharSequence,
			int start, int before, int count) {
	}
}
