/*
 * Confirms a circle rename by sending a new Circle that carries only the edited name to the circle
 * manager, under the stored circle id.
 */
package com.renbevik.leju.ui.setting.circle;

import android.content.DialogInterface;

import com.renbevik.leju.circle.Circle;
import com.renbevik.leju.ui.Preference.EditDialogBuilder;

final class CircleRenameListener implements
		android.content.DialogInterface.OnClickListener {
	private CircleActivity activity;
	private final EditDialogBuilder dialog;
	private final String circleId;

	CircleRenameListener(CircleActivity activity, EditDialogBuilder dialog,
			String circleId) {
		this.activity = activity;
		this.dialog = dialog;
		this.circleId = circleId;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Circle circle = new Circle();
		// this.dialog is the EditDialogBuilder; the bare name dialog refers to the DialogInterface
		// parameter, which shadows it.
		circle.setName(this.dialog.getText());
		activity.circleManager.updateCircle(circleId, circle);
	}

}
