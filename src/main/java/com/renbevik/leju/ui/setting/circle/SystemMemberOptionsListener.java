/*
 * Handles the options dialog for a system circle member. Item 0 asks for confirmation before
 * DeleteMemberListener deletes. Any other item opens a rename dialog wired to
 * SystemRenameListener, unless offline.
 */
package com.renbevik.leju.ui.setting.circle;

import android.content.DialogInterface;

import com.renbevik.leju.R;
import com.renbevik.leju.circle.Contact;
import com.renbevik.leju.ui.Preference.DialogBuilder;
import com.renbevik.leju.ui.Preference.EditDialogBuilder;

final class SystemMemberOptionsListener implements DialogInterface.OnClickListener {

	/**
	 * Package-visible so DeleteMemberListener can reach the activity.
	 */
	final SystemCircleMemberActivity activity;
	private final Contact member;

	SystemMemberOptionsListener(SystemCircleMemberActivity activity,
			Contact member) {
		this.activity = activity;
		this.member = member;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (which == 0) {
			// The offline check for delete happens later in DeleteMemberListener, so this
			// confirmation dialog still appears while offline.
			new DialogBuilder(activity).setMessage("删除联系人?")
					.addCancelButton().setPositiveButtonResId(R.string.ok,
							new DeleteMemberListener(this, member)).show();
		} else {
			if (SystemCircleMemberActivity.isOffline()) {
				activity.showToast("离线模式下不能重命名联系人");
			} else {
				EditDialogBuilder renameDialog = new EditDialogBuilder(activity);
				renameDialog.withTitle("重命名").setMaxLength()
						.setText(member.getName()).setPositiveButtonResId(
								R.string.ok,
								new SystemRenameListener(activity,
										renameDialog, member))
						.withCancelButton().withShow();
			}
		}
	}
}
