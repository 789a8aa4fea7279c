/*
 * Handles message codes sent back to RegisterHomeActivity. Every case except code 3 dismisses the
 * activity's progress dialog. Codes 19 to 21 also open RegisterVerifiedActivity and finish the
 * current screen, while codes 170, 1 and 54 add a toast or a network-failure notice.
 */
package com.renbevik.leju.ui.register;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

final class RegisterHomeHandler extends Handler
{
	private RegisterHomeActivity activity;

	RegisterHomeHandler(RegisterHomeActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg)
	{
		switch (msg.what)
		{
		case 170:
			Toast.makeText(activity, "重新发送短信", Toast.LENGTH_LONG).show();
			// falls through so the progress dialog is dismissed as well
		default:
			activity.getProgressDialog().dismiss();
			break;

		case 19:
		case 20:
		case 21:
			activity.getProgressDialog().dismiss();
			Intent intent = new Intent(activity, RegisterVerifiedActivity.class);
			activity.startActivity(intent);
			// Finishing here takes the register home screen off the back stack, so Back from the
			// verified screen does not return to it.
			activity.finish();
			break;

		case 1:
			activity.getProgressDialog().dismiss();
			Toast.makeText(activity, "请求开通方式超时", Toast.LENGTH_SHORT).show();
			break;

		case 2:
			activity.getProgressDialog().dismiss();
			break;

		// Code 3 is the only case that leaves the progress dialog showing.
		case 3:
			break;

		case 54:
			activity.getProgressDialog().dismiss();
			RegisterHomeActivity.showNetworkFailure(activity);
			break;
		}
		
	}
}
