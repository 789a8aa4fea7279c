/*
 * Receives messages for MainActivity, which registers it with the account manager. Codes 16, 17
 * and 18 finish the activity, 54 shows a network-failure toast, and other codes are ignored.
 */
package com.renbevik.leju.ui.Main;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.renbevik.leju.R;
import com.renbevik.leju.provider.log.Logger;

final class MainHandler extends Handler {

	private MainActivity activity;

	MainHandler(MainActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 16:
		case 17:
		case 18:
			Logger.log("main activity exist.");
			activity.finish();
			break;
			
		case 54:
			Toast.makeText(activity,
					activity.getString(R.string.notify_network_failure), Toast.LENGTH_SHORT).show();
			break;

		}
	}

}
