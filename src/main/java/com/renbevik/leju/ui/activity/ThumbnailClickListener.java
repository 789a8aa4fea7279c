/*
 * Opens ImageViewActivity for one thumbnail. The position fixed at construction indexes the image
 * address list, and that address is passed as the imageId extra.
 */
package com.renbevik.leju.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.renbevik.leju.share.Activity2;
import com.renbevik.leju.ui.share.ImageViewActivity;

final  class  ThumbnailClickListener implements
		android.view.View.OnClickListener {
	private ImageHorizontalScrollView scrollView;
	private final Activity2 activityInfo;
	private final int position;

	ThumbnailClickListener(ImageHorizontalScrollView scrollView,
			Activity2 activityInfo, int position) {
		this.scrollView = scrollView;
		this.activityInfo = activityInfo;
		this.position = position;
	}

	@Override
	public final void onClick(View v) {
		// The list is read at click time, so the position must still be within its size then.
		String imageAddr = activityInfo.getImageAddress().get(position);
		Context context = v.getContext();
		Intent i = new Intent(context, ImageViewActivity.class);

		i.putExtra("imageId", imageAddr);
		context.startActivity(i);

	}

}
