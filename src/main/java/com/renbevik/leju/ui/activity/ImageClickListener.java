/*
 * Opens ImageViewActivity with the first entry of the activity's image address list as the imageId
 * extra. If that list is empty, get(0) throws IndexOutOfBoundsException.
 */
package com.renbevik.leju.ui.activity;

import android.content.Intent;
import android.view.View;

import com.renbevik.leju.share.Activity2;
import com.renbevik.leju.ui.share.ImageViewActivity;

final class ImageClickListener implements View.OnClickListener{
	  private final Activity2 activityInfo;
	  private ActivityContentActivity activity;

	ImageClickListener(ActivityContentActivity activity, Activity2 activityInfo) {
		this.activity=activity;
		this.activityInfo = activityInfo;
	}
	@Override
	public final void onClick(View v) {
	      Intent intent = new Intent(v.getContext(), ImageViewActivity.class);
	      intent.putExtra("imageId", activityInfo.getImageAddress().get(0));
	      activity.startActivity(intent);
	}

}
