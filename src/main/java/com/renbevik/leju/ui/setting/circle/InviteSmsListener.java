/*
 * Sends the invitation SMS when the dialog is confirmed, using the edited message text, the
 * member's phone number and the member's contact id.
 */
package com.renbevik.leju.ui.setting.circle;

import android.content.DialogInterface;

import com.renbevik.leju.circle.Contact;
import com.renbevik.leju.ui.Preference.EditDialogBuilder;
import com.renbevik.leju.ui.helper.SmsNotifier;

final class InviteSmsListener implements DialogInterface.OnClickListener {
	private SystemCircleMemberActivity activity;
	private final EditDialogBuilder dialog;
	private final Contact member;

	InviteSmsListener(SystemCircleMemberActivity activity,
			EditDialogBuilder dialog, Contact member) {
		this.activity = activity;
		this.dialog = dialog;
		this.member = member;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// this.dialog is the EditDialogBuilder holding the message text; the parameter named
		// dialog shadows it.
		SmsNotifier.sendSms(activity, this.dialog.getText(), member
				.getPhoneNumber(), member.getContactId());
	}
}
