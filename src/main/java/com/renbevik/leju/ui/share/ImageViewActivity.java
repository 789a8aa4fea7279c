/*
 * Looks for the picture file under StorageManager.imageDir by the id from the extra and shows it
 * at once when it decodes. Otherwise it asks ImcpManager to fetch the picture with the account's
 * uid and token and the configured download address, and ImageDownloadCallback handles the result.
 * The zoom buttons report to listeners that hold this activity, and state starts at the lowest
 * level.
 */
package com.renbevik.leju.ui.share;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.renbevik.leju.AppManager;
import com.renbevik.leju.ImcpManager;
import com.renbevik.leju.R;
import com.renbevik.leju.account.AccountManager;
import com.renbevik.leju.storage.StorageManager;
import com.renbevik.leju.ui.CustomActivity;
import com.renbevik.leju.ui.component.FLKImageView;

import java.io.File;

/**
 * Shows one picture, named by the "imageId" extra, with zoom buttons. A picture that is not in
 * image storage yet is downloaded first, with its progress shown in percent.
 */
public class ImageViewActivity extends CustomActivity {

	FLKImageView imageView;

	/**
	 * Zoom level, 0 to 3.
	 */
	int state = 0;

	ZoomControls zoomControls;

	Handler handler = new ImageViewHandler(this);

	/**
	 * Length of the picture being downloaded, in bytes.
	 */
	long contentLength;

	TextView progressText;

	ProgressBar progressBar;

	Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_view);

		imageView = (FLKImageView) findViewById(R.id.image_view_iv);
		progressText = (TextView) findViewById(R.id.image_view_progress_text);
		progressBar = (ProgressBar) findViewById(R.id.image_view_progress);

		zoomControls = (ZoomControls) findViewById(R.id.image_view_zoom);
		zoomControls.setOnZoomInClickListener(new ZoomInClickListener(this));
		zoomControls.setOnZoomOutClickListener(new ZoomOutClickListener(this));
		// Zoom out starts disabled because state starts at 0, the lowest level.
		zoomControls.setIsZoomOutEnabled(false);

		String imageId = getIntent().getStringExtra("imageId");
		// decodeFile returns null both for a missing file and for one it cannot decode, and both
		// cases lead to a download.
		bitmap = BitmapFactory.decodeFile(StorageManager.imageDir + File.separator + imageId);
		if (bitmap != null) {
			imageView.setBitmap(bitmap);
			// The progress views are hidden only when the picture is already local; during a
			// download they stay visible.
			progressText.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
		} else {
			AccountManager am = AppManager.instance.getAccountManager();
			// The callback is given the image id together with this activity.
			ImcpManager.instance.fetchUrl(am.getAccount().getUid(), am.getToken(), imageId,
					am.getConfig().getFileDownload(), new ImageDownloadCallback(this, imageId));
		}
	}
}
