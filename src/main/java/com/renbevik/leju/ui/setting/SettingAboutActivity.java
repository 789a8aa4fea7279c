/*
 * About screen that offers a software-update check and a support e-mail button. onCreate adds an
 * AboutUpdateHandler to the shared account manager and onDestroy removes it again, so those two
 * calls must stay paired. A click on the update button calls updateSoftware and reacts to its
 * return value. A click on the support button sends an ACTION_SEND intent addressed to the support
 * mailbox.
 */
package com.renbevik.leju.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import com.renbevik.leju.R;
import com.renbevik.leju.AppManager;
import com.renbevik.leju.account.AccountManager;
import com.renbevik.leju.ui.CustomActivity;
import com.renbevik.leju.ui.Preference.DialogBuilder;

public class SettingAboutActivity extends CustomActivity implements View.OnClickListener
{
	/**
	 * 更新点击按钮
	 */
	private Button updateButton;
	/**
	 * 用户设置类
	 */
	private AccountManager userSettings;
	/**
	 * dialog生成构造器
	 */
	DialogBuilder dialogBuilder;

	private final int requestCode = 1;

	/**
	 * Built as a field initialiser, so it already exists when onCreate registers it.
	 */
	private Handler handler = new AboutUpdateHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.setting_about);
		userSettings = AppManager.instance.getAccountManager();
		userSettings.addHandler(handler);
		this.setLeftButtonText(R.string.back);
		this.setRightVisibility(View.GONE);
		updateButton = (Button) findViewById(R.id.setting_about_ll_update);
		updateButton.setOnClickListener(this);
		findViewById(R.id.setting_about_btn_support).setOnClickListener(this);
	}

	@Override
	protected final void onLeftClick()
	{
		finish();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		userSettings.removeHandler(handler);
	}

	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		switch (v.getId())
		{
		case R.id.setting_about_ll_update:
			// A return of 1 from updateSoftware is answered with the offline notice. Any other
			// value shows nothing from this method.
			if (userSettings.updateSoftware() == 1)
			{
				showToast(R.string.notify_offline);
			}
			break;
		case R.id.setting_about_btn_support:
			// startActivity throws when no installed app accepts the send intent. The catch turns
			// that into the no-mail-app toast instead of a crash.
			try
			{
				final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "feedback@support.example" });
				emailIntent.setType("plain/text");
				startActivity(emailIntent);
			}
			catch (Exception e)
			{
				showToast("没有可用的邮件程序");
			}
			break;
		}
	}
}
