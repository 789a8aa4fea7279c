/*
 * Bridges ScrollLayout page events to HelpActivity: each page change sets the indicator drawable's
 * level to the page index, and a scroll past the last page opens RegisterHomeActivity and finishes
 * the help screen.
 */
package com.renbevik.leju.ui.login;

import android.content.Intent;

import com.renbevik.leju.ui.register.RegisterHomeActivity;

final class HelpPageListener implements PageChangeListener {
	private HelpActivity activity;

	HelpPageListener(HelpActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onScrollFinished() {
		this.activity.startActivity(new Intent(this.activity,
				RegisterHomeActivity.class));
		this.activity.finish();
	}

	@Override
	public final void onPageChanged(int page) {
		this.activity.dotView.getDrawable().setLevel(page);
	}
}
