/*
 * Data-only holder with no methods: the row's values (activity id, invitor, content, address, join
 * flag, new comment count) next to references to its views. Only activityId and newCommentView are
 * public; the rest are package-private.
 */
package com.renbevik.leju.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Row holder of ActivityListAdapter, kept as the row view's tag.
 */
public final class ActivityTag {
	public String activityId;
	String invitor;
	String content;
	String address;
	int hasJoined;
	int newCommentCount;
	TextView titleView;
	TextView prefixView;
	TextView suffixView;
	TextView publishDateView;
	TextView contentView;
	TextView activityTimeView;
	TextView addressView;
	TextView monthView;
	TextView dayView;
	public TextView newCommentView;
	ImageView arrowView;
	View dateLayout;
	View emptyDateView;
}
