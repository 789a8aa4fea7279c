/*
 * Tapping a circle row opens CircleMemberActivity for that circle, passing the row's tag as the
 * cid extra.
 */
package com.renbevik.leju.ui.setting.circle;

import android.content.Intent;
import android.view.View;

final class CircleOpenListener implements View.OnClickListener {

	private CircleActivity activity;

	CircleOpenListener(final CircleActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		// The tag must be set; a null tag throws here.
		String cid = view.getTag().toString();
		Intent intent = new Intent(activity, CircleMemberActivity.class);
		intent.putExtra("cid", cid);
		activity.startActivity(intent);
	}
}
