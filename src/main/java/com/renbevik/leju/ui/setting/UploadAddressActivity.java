/*
 * Lets the user switch contact sync on or off and open the friend list. The checkbox starts from
 * SettingPrefs.isSyncEnabled, and each tap on its row flips it and writes the new value back. The
 * friend row opens SystemCircleMemberActivity with type 2.
 */
package com.renbevik.leju.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.renbevik.leju.R;
import com.renbevik.leju.ui.CustomActivity;
import com.renbevik.leju.ui.setting.circle.SystemCircleMemberActivity;

/**
 * 同步通讯录界面
 */
public class UploadAddressActivity extends CustomActivity {
	private CheckBox syncCheckBox;

	@Override
	protected final void onLeftClick() {
		super.onLeftClick();
		this.finish();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.upload_ll_update:
			// The box is flipped first and its checked state stored second, so the saved value
			// matches the one now shown.
			syncCheckBox.setChecked(!syncCheckBox.isChecked());
			SettingPrefs.setSyncEnabled(syncCheckBox.isChecked());
			break;
		case R.id.upload_ll_address_lejufriend:
			Intent friendintent = new Intent(this,
					SystemCircleMemberActivity.class);
			friendintent.putExtra("type", 2);
			startActivity(friendintent);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upload_addressbook);
		setLeftButtonText(R.string.back);
		setRightVisibility(View.INVISIBLE);
		setTitleText("同步通讯录");
		
		syncCheckBox = (CheckBox) findViewById(R.id.upload_cb_update);
		// Reading this value needs a current account, since it is kept in that account's file.
		syncCheckBox.setChecked(SettingPrefs.isSyncEnabled());

		findViewById(R.id.upload_ll_address_lejufriend)
				.setOnClickListener(this);
		findViewById(R.id.upload_ll_update).setOnClickListener(this);
	}

}
