/*
 * Applies a rename for a system circle member. Blank names are refused with a toast. Otherwise the
 * Contact's name is updated and sent through updateContact with both extra arguments null.
 */
package com.renbevik.leju.ui.setting.circle;

import android.content.DialogInterface;
import android.widget.Toast;

import com.renbevik.leju.circle.Contact;
import com.renbevik.leju.ui.Preference.EditDialogBuilder;

final class SystemRenameListener implements DialogInterface.OnClickListener {

	private SystemCircleMemberActivity activity;
	private final EditDialogBuilder dialog;
	private final Contact member;

	SystemRenameListener(SystemCircleMemberActivity activity,
			EditDialogBuilder dialog, Contact member) {
		this.activity = activity;
		this.dialog = dialog;
		this.member = member;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (this.dialog.getText().trim().length() == 0) {
			// Uses Toast directly rather than the activity's showToast, unlike
			// RenameConfirmListener.
			Toast.makeText(activity, "名字不能为空", Toast.LENGTH_SHORT).show();
		} else {
			member.setName(this.dialog.getText());
			activity.circleManager.updateContact(member, null, null);
		}
	}
}
