/*
 * An empty LinearLayout subclass built with a null context.
 */
package com.renbevik.leju.ui.Preference;

import android.widget.LinearLayout;

public class TwoColumnLayout extends LinearLayout {

	protected TwoColumnLayout() {
		super(null);
	}
}
