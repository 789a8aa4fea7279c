/*
 * Handles the member options dialog. Item 0 removes the member from the current circle, and item 1
 * opens a rename dialog whose confirm button goes to RenameConfirmListener. Both actions are
 * refused with a toast while offline. Any other index does nothing.
 */
package com.renbevik.leju.ui.setting.circle;

import android.content.DialogInterface;

import com.renbevik.leju.R;
import com.renbevik.leju.circle.Contact;
import com.renbevik.leju.ui.Preference.EditDialogBuilder;

final class CircleMemberOptionsListener implements DialogInterface.OnClickListener {

	private CircleMemberActivity activity;
	private final Contact member;

	CircleMemberOptionsListener(CircleMemberActivity activity, Contact member) {
		this.activity = activity;
		this.member = member;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (which == 0) {
			if (CircleMemberActivity.isOffline()) {
				activity.showToast("离线模式下不能删除联系人");
			} else {
				// Removal is sent as an update with a null second argument and this circle's id.
				activity.circleManager.updateContact(member, null,
						activity.currentCircle.getCircleId());
			}
		} else if (which == 1) {
			if (CircleMemberActivity.isOffline()) {
				activity.showToast("离线模式下不能重命名联系人");
			} else {
				// The builder is handed to RenameConfirmListener so that listener can read the
				// edited text when OK is pressed.
				EditDialogBuilder renameDialog = new EditDialogBuilder(activity);
				renameDialog.withTitle("重命名").setMaxLength()
						.setText(member.getName()).setPositiveButtonResId(
								R.string.ok,
								new RenameConfirmListener(activity,
										renameDialog, member))
						.withCancelButton().withShow();
			}
		}
	}

}
