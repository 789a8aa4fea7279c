package com.renbevik.leju.ui.share;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbevik.leju.share.ShareInfo;

/**
 * Per-row cache of share views and values, kept in the row's tag. ShareListAdapter and ShareAdapter
 * both fill it.
 */
final class ShareViewHolder {
	ImageView portraitView;
	ImageView pictureView;
	View pictureLayout;

	TextView createdView;
	TextView contentView;
	TextView nameView;
	TextView likeAmountView;
	TextView commentAmountView;
	TextView newCommentAmountView;

	ShareInfo share;

	String content;
	String shareId;
	String likeAmount;
	String commentAmount;

	int newCommentCount;
}
