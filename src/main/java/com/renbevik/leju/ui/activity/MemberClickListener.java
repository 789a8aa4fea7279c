/*
 * Opens ShareUserActivity for the member whose uid is stored in the clicked view's tag, always
 * marking it as opened from an activity. Both branches build the same intent, but when the tag
 * equals the signed-in account's uid, the uid is read from the account.
 */
package com.renbevik.leju.ui.activity;

import android.content.Intent;
import android.view.View;

import com.renbevik.leju.AppManager;
import com.renbevik.leju.ui.share.ShareUserActivity;

final  class  MemberClickListener implements View.OnClickListener {
	private ActivityMemberActivity activity;

	MemberClickListener(ActivityMemberActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View view) {
		// Every member view must carry a tag, because a missing tag throws on toString.
		final String tag = view.getTag().toString();
		if (tag.equals(AppManager.instance.getAccountManager().getAccount()
				.getUid())) {
			Intent intent = new Intent(view.getContext(),
					ShareUserActivity.class);
			intent.putExtra(ShareUserActivity.EXTRA_UID,
					AppManager.instance.getAccountManager().getAccount()
							.getUid());
			intent.putExtra(ShareUserActivity.EXTRA_IS_ACTIVITY, true);
			activity.startActivity(intent);
		} else {
			Intent intent = new Intent(view.getContext(),
					ShareUserActivity.class);
			intent.putExtra(ShareUserActivity.EXTRA_UID, tag);
			intent.putExtra(ShareUserActivity.EXTRA_IS_ACTIVITY, true);
			activity.startActivity(intent);
		}

	}

}
