/*
 * Hosts five child activities as tabs, driven by a radio group. onCreate reassigns the radio ids
 * to 0..4, so a checked id doubles as a tab index for TabCheckListener and as the value saved to
 * preferences on destroy and restored on create. An incoming intent can pick a tab, launch a
 * further activity and carry a notification id to cancel. Back opens an exit confirmation dialog.
 * A MainHandler registered with the account manager finishes the activity or shows a toast.
 */
package com.renbevik.leju.ui.Main;

import android.app.Dialog;
import android.app.NotificationManager;
import android.app.TabActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;

import com.renbevik.leju.AppManager;
import com.renbevik.leju.R;
import com.renbevik.leju.account.AccountManager;
import com.renbevik.leju.provider.log.Logger;
import com.renbevik.leju.ui.Preference.DialogBuilder;
import com.renbevik.leju.ui.activity.ActivityActivity;
import com.renbevik.leju.ui.mine.MineActivity;
import com.renbevik.leju.ui.setting.SettingActivity;
import com.renbevik.leju.ui.setting.circle.CircleActivity;
import com.renbevik.leju.ui.share.ShareActivity;

@SuppressWarnings("deprecation")
public class MainActivity extends TabActivity {

	public TabHost tabHost;
	/**
	 * Id under which onCreateDialog builds the exit confirmation.
	 */
	private static int exitDialogId = 1;
	/**
	 * Intent extra keys read by handleIntent: an int tab index and a Parcelable Intent to start on
	 * top of the tabs.
	 */
	public static String EXTRA_TAB_ID = "tabid";
	public static String EXTRA_INTENT = "intent";
	private AccountManager accountManager;
	private Handler handler = new MainHandler(this);
	private View msgTitle;

	private RadioGroup tabRadioGroup;
	private RadioButton radioButton0;
	private RadioButton radioButton1;
	private RadioButton radioButton2;
	private RadioButton radioButton3;
	private RadioButton radioButton4;

	private void handleIntent(Intent intent) {
		Intent childIntent = intent.getParcelableExtra(EXTRA_INTENT);
		if (childIntent != null) {
			startActivity(childIntent);
		}
		// Without the extra, the current selection is kept. With it, for example 3, the fourth tab
		// is selected through the check listener.
		int currentTabId = intent.getIntExtra(EXTRA_TAB_ID, tabRadioGroup.getCheckedRadioButtonId());
		tabRadioGroup.check(currentTabId);
	}
	
	/**
	 * 处理通知栏Intent
	 */
	private void handleNotifyIntent(Intent intent) {
		int notifyId = intent.getIntExtra("notifyid", -1);
		NotificationManager notificationManager = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		Logger.log("custom_newIntent---->" + notifyId);
		// -1 is the default for a missing extra, so only intents that carry an id cancel a
		// notification.
		if (notifyId != -1)
			notificationManager.cancel(notifyId);
	}


	@Override
	public void onBackPressed() {
		showDialog(exitDialogId);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.maintabs);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		
		tabRadioGroup = (RadioGroup) findViewById(R.id.main_radio);

		radioButton0=(RadioButton)findViewById(R.id.radio_button0);
		// After these setId calls the buttons no longer carry their layout ids; the selection
		// logic relies on ids 0..4 instead.
		radioButton0.setId(0);
		radioButton1=(RadioButton)findViewById(R.id.radio_button1);
		radioButton1.setId(1);
		radioButton2=(RadioButton)findViewById(R.id.radio_button2);
		radioButton2.setId(2);
		radioButton3=(RadioButton)findViewById(R.id.radio_button3);
		radioButton3.setId(3);
		radioButton4=(RadioButton)findViewById(R.id.radio_button4);
		radioButton4.setId(4);

		msgTitle = this.findViewById(R.id.msg_title);

		tabHost = getTabHost();

		// Tabs are added in index order 0..4. TabCheckListener selects them by index, so
		// reordering these blocks changes which activity each radio button opens.
		TabSpec activitySpec = tabHost.newTabSpec("share");
		activitySpec.setIndicator("share");
		activitySpec.setContent(new Intent(this, ActivityActivity.class));
		tabHost.addTab(activitySpec);

		TabSpec circleSpec = tabHost.newTabSpec("activity");
		circleSpec.setIndicator("activity");
		circleSpec.setContent(new Intent(this, CircleActivity.class));
		tabHost.addTab(circleSpec);

		TabSpec mineSpec = tabHost.newTabSpec("mine");
		mineSpec.setIndicator("mine");
		mineSpec.setContent(new Intent(this, MineActivity.class));
		tabHost.addTab(mineSpec);

		TabSpec settingSpec = tabHost.newTabSpec("setting");
		settingSpec.setIndicator("setting");
		settingSpec.setContent(new Intent(this, SettingActivity.class));
		tabHost.addTab(settingSpec);

		TabSpec shareSpec = tabHost.newTabSpec("sharelist");
		shareSpec.setIndicator("sharelist");
		shareSpec.setContent(new Intent(this, ShareActivity.class));
		tabHost.addTab(shareSpec);

		// Set before the check below, so restoring the saved tab also switches the tab host.
		tabRadioGroup.setOnCheckedChangeListener(new TabCheckListener(this));
		
		SharedPreferences prefs = getSharedPreferences("mainActivity", MODE_PRIVATE);
		int radioId = prefs.getInt("tabId", 0);
		tabRadioGroup.check(radioId);

		// Runs after the restore, so a tab extra in the launching intent overrides the saved tab.
		handleIntent(getIntent());
		
		accountManager = AppManager.instance.getAccountManager();
		accountManager.addHandler(handler);
		
		handleNotifyIntent(getIntent());
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		if (id == exitDialogId) {
			DialogBuilder dialog = new DialogBuilder(this);
			dialog.setMessage("\u60a8\u786e\u5b9a\u8981\u9000\u51fa\u5417\uff1f").setPositiveButtonResId(R.string.ok,
					new ExitClickListener(this)).addCancelButton().show();
			return dialog.getDialog();
		}
		return super.onCreateDialog(id);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the addHandler call made in onCreate.
		accountManager.removeHandler(handler);
		
		//保存当前选中的TabID;
		SharedPreferences prefs = getSharedPreferences("mainActivity", MODE_PRIVATE);
		Editor editor = prefs.edit();
		// Stores the 0..4 id that onCreate reads back, defaulting to the first tab.
		editor.putInt("tabId", tabRadioGroup.getCheckedRadioButtonId());
		editor.commit();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A new intent reaching this existing instance gets the same tab, child-activity and
		// notification handling as onCreate.
		handleIntent(intent);
		handleNotifyIntent(intent);
	}

}
