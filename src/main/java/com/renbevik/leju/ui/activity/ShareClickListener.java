/*
 * Opens the share-user screen for the uid stored in the clicked view's tag, passing the isActivity
 * flag. Whether or not the uid belongs to the signed-in account, the same screen is started with
 * the same extras.
 */
package com.renbevik.leju.ui.activity;

import android.content.Intent;
import android.view.View;

import com.renbevik.leju.AppManager;
import com.renbevik.leju.ui.share.ShareUserActivity;

public final class ShareClickListener implements View.OnClickListener {
	/**
	 * Set to true by the list and chat adapters before use.
	 */
	boolean isActivity = false;

	@Override
	public final void onClick(View v) {
		String uid = v.getTag().toString();
		if (uid
				.equals(AppManager.instance.getAccountManager().getAccount().getUid())) {
			Intent intent = new Intent(v.getContext(),
					ShareUserActivity.class);
			intent.putExtra(ShareUserActivity.EXTRA_UID, uid);
			intent.putExtra(ShareUserActivity.EXTRA_IS_ACTIVITY, isActivity);
			v.getContext().startActivity(intent);
		} else {
			Intent intent = new Intent(v.getContext(),
					ShareUserActivity.class);
			intent.putExtra(ShareUserActivity.EXTRA_UID, uid);
			intent.putExtra(ShareUserActivity.EXTRA_IS_ACTIVITY, isActivity);
			v.getContext().startActivity(intent);
		}
	}
}
