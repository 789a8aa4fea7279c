/*
 * Confirms the long-press dialog for one activity row. It flips the stored message-receive setting
 * for that activity and restyles the row's unread-comment badge to match. The receiving flag is
 * the value read before the dialog opened, so the new setting is always its negation.
 */
package com.renbevik.leju.ui.mine;

import android.content.DialogInterface;
import android.view.View;

import com.renbevik.leju.R;
import com.renbevik.leju.ui.activity.ActivityTag;
import com.renbevik.leju.ui.setting.SettingPrefs;
import com.renbevik.leju.util.StringUtils;

final class ActivityDialogListener implements DialogInterface.OnClickListener {

	private ActivityItemListener itemListener;
  	private final ActivityTag tag;
  	private final boolean receiving;
  	private final String activityId;

  	ActivityDialogListener(ActivityItemListener itemListener, String activityId,
  			boolean receiving, ActivityTag tag) {
  		this.itemListener = itemListener;
  		this.activityId = activityId;
  		this.receiving = receiving;
  		this.tag = tag;
  	}

  	@Override
    public final void onClick(DialogInterface dialog, int which) {
  		// Stores the negation of the value captured when the dialog was built; for example,
  		// receiving true stores false.
  		SettingPrefs.setMessageReceive(activityId, !receiving);
              // Receiving is now on: the badge uses the normal background and shows only when it
              // has text.
              if (!receiving) {
                  tag.newCommentView.setBackgroundResource(R.drawable.unread_comment_bg);
                  if (StringUtils.isEmpty(tag.newCommentView.getText().toString())) {
                      tag.newCommentView.setVisibility(View.GONE);
                  } else {
                      tag.newCommentView.setVisibility(View.VISIBLE);
                  }
              } else {
                  // Receiving is now off: the badge uses the alternate background and shows even
                  // when its text is empty.
                  tag.newCommentView.setBackgroundResource(R.drawable.unread_comment_bg1);
                  tag.newCommentView.setVisibility(View.VISIBLE);
              }
  	}
  }
