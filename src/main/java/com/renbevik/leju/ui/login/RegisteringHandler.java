/*
 * Routes result codes for RegisteringActivity: code 6 opens MainActivity, and codes 14, 15, 23,
 * 24, 54 and 55 fall back to LoginActivity, with 54 showing a network-failure toast first. Each of
 * these finishes the activity. Other codes are ignored and leave the screen waiting.
 */
package com.renbevik.leju.ui.login;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.renbevik.leju.ui.Main.MainActivity;

final class RegisteringHandler extends Handler {
    private RegisteringActivity activity;

    RegisteringHandler(RegisteringActivity activity) {
	this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
	switch (msg.what) {
	case 6:
	    activity.startActivity(new Intent(activity, MainActivity.class));
	    activity.finish();
	    break;
	case 14:
	case 15:
	case 23:
	case 24:
	case 55:
	    activity.startActivity(new Intent(activity, LoginActivity.class));
	    activity.finish();
	    break;
	case 54:
	    Toast.makeText(activity, "network failure.", Toast.LENGTH_SHORT).show();
	    activity.startActivity(new Intent(activity, LoginActivity.class));
	    activity.finish();
	    break;
	default:
	    break;
	}
    }
}
