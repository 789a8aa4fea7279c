/*
 * Turns result codes from ActivityNewActivity's work into short toasts and dismisses dialog 4 in
 * every handled case. Codes 76 and 79 also finish the activity. Code 54 shows no toast and calls
 * onRightClick instead. Unknown codes are ignored.
 */
package com.renbevik.leju.ui.activity;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

final  class  ActivityNewHandler extends Handler {
	private ActivityNewActivity activity;

	ActivityNewHandler(ActivityNewActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(final Message msg) {
		switch (msg.what) {
		case 76:
			Toast.makeText(activity, "\u521b\u5efa\u6210\u529f", Toast.LENGTH_SHORT).show();
			// On 76 the activity finishes before the dialog is dismissed, while on 79 the dialog
			// is dismissed first.
			activity.finish();
			activity.dismissDialogSafely(4);
			break;
		case 77:
			Toast.makeText(activity, "\u521b\u5efa\u5931\u8d25", Toast.LENGTH_SHORT).show();
			activity.dismissDialogSafely(4);
			break;
		case 78:
			Toast.makeText(activity, "\u521b\u5efa\u8d85\u65f6", Toast.LENGTH_SHORT).show();
			activity.dismissDialogSafely(4);
			break;

		case 79:
			Toast.makeText(activity, "\u4fee\u6539\u6210\u529f", Toast.LENGTH_SHORT).show();
			activity.dismissDialogSafely(4);
			activity.finish();
			break;
		case 80:
			Toast.makeText(activity, "\u66f4\u65b0\u5931\u8d25", Toast.LENGTH_SHORT).show();
			activity.dismissDialogSafely(4);
			break;
		case 81:
			Toast.makeText(activity, "\u66f4\u65b0\u8d85\u65f6", Toast.LENGTH_SHORT).show();
			activity.dismissDialogSafely(4);
			break;
		case 54:
			// Code 54 hands control back to the activity's right-click action and then closes
			// dialog 4, with no toast.
			activity.onRightClick();
			activity.dismissDialogSafely(4);
			break;
		case 63:
			Toast.makeText(activity, "\u4e0a\u4f20\u56fe\u7247\u5931\u8d25", Toast.LENGTH_SHORT).show();
			activity.dismissDialogSafely(4);
			break;
		default:
			break;
		}

	}

}
