/*
 * Acts on the option picked in the circle long-press dialog: item 0 deletes the circle unless
 * offline, and item 1 opens the rename dialog with the current name.
 */
package com.renbevik.leju.ui.setting.circle;

import android.content.DialogInterface;

final class CircleOptionsListener implements
		android.content.DialogInterface.OnClickListener {

	private CircleLongClickListener listener;
	private final String circleId;
	private final String circleName;

	CircleOptionsListener(CircleLongClickListener listener,
			String circleId, String circleName) {
		this.listener = listener;
		this.circleId = circleId;
		this.circleName = circleName;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case 0:
			if (CircleActivity.isOffline()) {
				// The activity is reached through the long-click listener's package-visible field.
				listener.activity.showToast("离线模式下不能删除圈子");
			} else {
				listener.activity.circleManager.deleteCircle(circleId);
			}
			break;
		case 1:
			CircleActivity.showRenameDialog(listener.activity, circleId, circleName);
			break;
		}
	}
}
