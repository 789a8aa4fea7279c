/*
 * Shows the first-start help pages. It clears the first-start setting, lays a page-indicator dot
 * image over the paged help layout, and gives that layout a HelpPageListener that moves the
 * indicator and leaves for registration after the last page.
 */
package com.renbevik.leju.ui.login;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renbevik.leju.R;
import com.renbevik.leju.ui.setting.SettingPrefs;

public class HelpActivity extends Activity {
	private ScrollLayout scrollLayout;
	/**
	 * Package-visible so HelpPageListener can set this image's drawable level to the current page
	 * index.
	 */
	ImageView dotView;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_layout);
		SettingPrefs.clearFirstStart();

		final LayoutInflater layoutInflater = getLayoutInflater();
		LinearLayout dotGroup = (LinearLayout) layoutInflater.inflate(
				R.layout.sequence_dot, null);
		dotView = (ImageView) dotGroup.findViewById(R.id.sequenceView);
		addContentView(dotGroup, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));

		scrollLayout = (ScrollLayout) findViewById(R.id.ScrollLayout);
		scrollLayout.setPageListener(new HelpPageListener(this));
	}
}
