/*
 * Caches a member row's child views so bindView avoids repeated findViewById lookups.
 */
package com.renbevik.leju.ui.setting.circle;

import android.widget.ImageView;
import android.widget.TextView;

public final class CircleMemberViewHolder {
	TextView nameView;
	ImageView lejuIcon;
	ImageView arrowView;
	TextView inviteView;
	TextView numberView;
}
