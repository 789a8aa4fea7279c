/*
 * Runs when the delete confirmation is accepted: it deletes the member through the circle manager,
 * or shows an offline toast instead.
 */
package com.renbevik.leju.ui.setting.circle;

import android.content.DialogInterface;

import com.renbevik.leju.circle.Contact;

final class DeleteMemberListener implements DialogInterface.OnClickListener {
	private SystemMemberOptionsListener parent;
	private final Contact member;

	DeleteMemberListener(SystemMemberOptionsListener parent, Contact member) {
		this.parent = parent;
		this.member = member;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (SystemCircleMemberActivity.isOffline()) {
			// The activity is reached via the parent SystemMemberOptionsListener's package-visible
			// field.
			parent.activity.showToast("离线模式下不能删除联系人");
		} else {
			parent.activity.circleManager.deleteContact(member);
		}
	}
}
