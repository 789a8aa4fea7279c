package com.renbevik.leju.ui.share;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbevik.leju.share.ShareInfo;

/**
 * Per-row cache of share views and values, kept in the row's tag. ShareListAdapter and ShareAdapter
 * name the same views differently, so both sets of names are here.
 */
final class ShareViewHolder {
	ImageView portraitView;
	ImageView avatar;
	ImageView pictureView;
	ImageView picView;
	View pictureLayout;
	View picContainer;

	TextView createdView;
	TextView contentView;
	TextView nameView;
	TextView likeAmountView;
	TextView likeView;
	TextView commentAmountView;
	TextView commentView;
	TextView newCommentAmountView;
	TextView newCommentView;

	ShareInfo share;

	String content;
	String thumbUrl;
	String shareId;
	String likeAmount;
	String likeCount;
	String commentAmount;
	String commentCount;

	int newCommentCount;
}
