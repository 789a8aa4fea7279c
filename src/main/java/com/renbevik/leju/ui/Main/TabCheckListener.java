/*
 * Switches MainActivity's tab host to the tab whose index equals the checked radio id. Ids outside
 * 0 to 4, such as -1 when the group is cleared, leave the current tab unchanged.
 */
package com.renbevik.leju.ui.Main;

import android.widget.RadioGroup;

final class TabCheckListener implements RadioGroup.OnCheckedChangeListener {
	
	private MainActivity activity;

	TabCheckListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// radio button ids are reset to 0..4 in MainActivity.onCreate
		switch (checkedId) {
		case 0:
			activity.tabHost.setCurrentTab(0);
			break;
		case 1:
			activity.tabHost.setCurrentTab(1);
			break;
		case 2:
			activity.tabHost.setCurrentTab(2);
			break;
		case 3:
			activity.tabHost.setCurrentTab(3);
			break;
		case 4:
			activity.tabHost.setCurrentTab(4);
			break;
		}
	}
}
