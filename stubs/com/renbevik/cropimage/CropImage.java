package com.renbevik.cropimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

/**
 * Stand-in for the crop library's CropImage screen. It takes no user input: it decodes the file in
 * extra "image-path", cuts the largest centred part with the aspectX:aspectY ratio, scales it to
 * outputX by outputY (when given) and returns it as the Bitmap extra "data" with RESULT_OK. A file
 * that cannot be decoded gives RESULT_CANCELED.
 */
public class CropImage extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent in = getIntent();
		String path = in.getStringExtra("image-path");
		int outX = in.getIntExtra("outputX", 0);
		int outY = in.getIntExtra("outputY", 0);
		Bitmap source = path != null ? decode(path, Math.max(outX, outY)) : null;
		if (source == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		int aspectX = in.getIntExtra("aspectX", 0);
		int aspectY = in.getIntExtra("aspectY", 0);
		int w = source.getWidth();
		int h = source.getHeight();
		int cropW = w;
		int cropH = h;
		if (aspectX > 0 && aspectY > 0) {
			if ((long) w * aspectY > (long) h * aspectX)
				cropW = Math.max(1, h * aspectX / aspectY);
			else
				cropH = Math.max(1, w * aspectY / aspectX);
		}
		Bitmap cropped = Bitmap.createBitmap(source, (w - cropW) / 2, (h - cropH) / 2, cropW, cropH);
		if (outX > 0 && outY > 0)
			cropped = Bitmap.createScaledBitmap(cropped, outX, outY, true);
		Intent result = new Intent();
		if (in.getBooleanExtra("return-data", false))
			result.putExtra("data", cropped);
		setResult(RESULT_OK, result);
		finish();
	}

	/** Decodes the file, halving its size while the shorter side stays at least minSide. */
	private static Bitmap decode(String path, int minSide) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int shorter = Math.min(opts.outWidth, opts.outHeight);
		int sample = 1;
		while (minSide > 0 && shorter / (sample * 2) >= minSide)
			sample *= 2;
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}
}
