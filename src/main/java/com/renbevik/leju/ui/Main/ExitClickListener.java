/*
 * Dialog button listener that finishes the given MainActivity on any click, whichever button
 * raised it.
 */
package com.renbevik.leju.ui.Main;

import android.content.DialogInterface;

final class ExitClickListener implements DialogInterface.OnClickListener {
	
	private MainActivity activity;
	
	ExitClickListener(MainActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
