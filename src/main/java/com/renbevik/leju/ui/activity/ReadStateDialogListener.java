/*
 * Dialog handler that flips whether messages are received for one activity and restyles that row's
 * unread-comment badge to match. The receiving field holds the state before the click, so the
 * stored setting becomes its opposite.
 */
package com.renbevik.leju.ui.activity;

import android.content.DialogInterface;
import android.view.View;

import com.renbevik.leju.R;
import com.renbevik.leju.ui.setting.SettingPrefs;
import com.renbevik.leju.util.StringUtils;

final  class  ReadStateDialogListener implements DialogInterface.OnClickListener {
	private ActivityActivity activity;
	private final String activityId;
	private final boolean receiving;
	private final ActivityTag holder;

	ReadStateDialogListener(ActivityActivity activity, final String activityId, boolean receiving,
			ActivityTag holder) {
		this.activity = activity;
		this.activityId = activityId;
		this.receiving = receiving;
		this.holder = holder;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		SettingPrefs.setMessageReceive(this.activityId, !this.receiving);
		// Reception was off and is now on. The badge gets the normal background and shows only
		// when it has text.
		if (!this.receiving) {
			this.holder.newCommentView.setBackgroundResource(R.drawable.unread_comment_bg);
			if (StringUtils.isEmpty(this.holder.newCommentView.getText().toString())) {
				this.holder.newCommentView.setVisibility(View.GONE);
			} else {
				this.holder.newCommentView.setVisibility(View.VISIBLE);
			}
		} else {
			// Reception is now off. The other background is used and the badge is always shown,
			// even when its text is empty.
			this.holder.newCommentView.setBackgroundResource(R.drawable.unread_comment_bg1);
			this.holder.newCommentView.setVisibility(View.VISIBLE);
		}

	}

}
