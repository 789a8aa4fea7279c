package com.renbevik.leju.ui.guide;

import android.content.Intent;

import com.renbevik.leju.ui.Main.MainActivity;
import com.renbevik.leju.ui.setting.SettingPasswordActivity;

/**
 * Guide shown when a new password must be set: the password screen, then MainActivity however the
 * screen is left.
 */
public class GuidePwdActivity extends SettingPasswordActivity {

	@Override
	public void finish() {
		startActivity(new Intent(this, MainActivity.class));
		super.finish();
	}
}
