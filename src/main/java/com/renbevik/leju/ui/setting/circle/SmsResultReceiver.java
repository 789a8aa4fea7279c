/*
 * Receives the result broadcast of an invitation SMS. On success it marks the contact as invited
 * for the logged-in user, creating the invitation row if needed, then shows a toast and refreshes
 * the member list. The three listed SmsManager errors only show a toast, and other codes are
 * ignored.
 */
package com.renbevik.leju.ui.setting.circle;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;

import com.renbevik.leju.AppManager;
import com.renbevik.leju.CLApplication;
import com.renbevik.leju.circle.InvitationUris;

final class SmsResultReceiver extends BroadcastReceiver {

	private SystemCircleMemberActivity activity;

	SmsResultReceiver(SystemCircleMemberActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		switch (getResultCode()) {
		case Activity.RESULT_OK:
			String id = intent.getStringExtra("contactId");
			String owner = AppManager.instance.getAccountManager()
					.getAccount().getUsername();

			ContentResolver cr = CLApplication.getInstance()
					.getContentResolver();
			ContentValues values = new ContentValues();
			values.put("invited", true);
			// The update runs first, keyed on contact id and owner; rows counts the matched rows,
			// so 0 means no row existed for this pair.
			int rows = cr.update(InvitationUris.contentUri, values,
					"_id = ? AND selfphone = ?", new String[] { id, owner });
			// No invitation row yet for this contact: create one
			if (rows == 0) {
				// The insert reuses values, which already holds invited, and adds the key columns
				// so the new row matches the update's selection next time.
				values.put("selfphone", owner);
				values.put("_id", id);
				cr.insert(InvitationUris.contentUri, values);
			}
			activity.showToast("短信已发出");
			activity.refreshIfPending();
			break;
		case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
			activity.showToast("短信发送失败");
			break;
		case SmsManager.RESULT_ERROR_RADIO_OFF:
			activity.showToast("短信发送失败");
			break;
		case SmsManager.RESULT_ERROR_NULL_PDU:
			activity.showToast("短信发送失败");
			break;
		default:
			break;
		}
	}

}
