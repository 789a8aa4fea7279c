/*
 * Applies a member rename from the circle member screen. Blank or whitespace-only names are
 * rejected with a toast. Otherwise the name is stored on the Contact and sent through
 * updateContact.
 */
package com.renbevik.leju.ui.setting.circle;

import android.content.DialogInterface;

import com.renbevik.leju.circle.Contact;
import com.renbevik.leju.ui.Preference.EditDialogBuilder;

final class RenameConfirmListener implements DialogInterface.OnClickListener {
	private CircleMemberActivity activity;
	private final EditDialogBuilder dialog;
	private final Contact member;

	RenameConfirmListener(CircleMemberActivity activity,
			EditDialogBuilder dialog, Contact member) {
		this.activity = activity;
		this.dialog = dialog;
		this.member = member;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (this.dialog.getText().trim().length() == 0) {
			activity.showToast("名字不能为空");
		} else {
			// The untrimmed text is stored, so leading and trailing spaces are kept; for example "
			// Li " is saved exactly as typed.
			member.setName(this.dialog.getText());
			activity.circleManager.updateContact(member, null, null);
		}
	}
}
