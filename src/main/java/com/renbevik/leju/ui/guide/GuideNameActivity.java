package com.renbevik.leju.ui.guide;

import android.content.Intent;

import com.renbevik.leju.ui.Main.MainActivity;
import com.renbevik.leju.ui.setting.SettingCardActivity;

/**
 * First-registration guide: the user sets a name and avatar on the card screen, then goes on to
 * MainActivity however the screen is left.
 */
public class GuideNameActivity extends SettingCardActivity {

	@Override
	public void finish() {
		startActivity(new Intent(this, MainActivity.class));
		super.finish();
	}
}
