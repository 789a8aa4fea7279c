/*
 * Runs on the handler's thread when a downloaded image is ready. The message object is the image
 * name, used both as the view tag to find the ImageView in the scroll view and as the key into the
 * image cache.
 */
package com.renbevik.leju.ui.activity;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.renbevik.leju.ui.helper.ImageUtils;

final  class  ImageLoadHandler extends Handler {
	private ImageHorizontalScrollView scrollView;
	
	ImageLoadHandler(ImageHorizontalScrollView scrollView) {
		this.scrollView = scrollView;
	}

	@Override
	public final void handleMessage(Message msg) {
		final String imageName = (String) msg.obj;
		final ImageView imageView = (ImageView) scrollView.findViewWithTag(imageName);
  		// If no view carries that tag there is nothing to update, and the message is dropped.
  		if (imageView != null) {
			final Bitmap bitmap = ImageUtils.getCachedImage(imageName);
			imageView.setImageBitmap(bitmap);
		}
	}

}
