/*
 * Loads, scales, caches and exports images for the UI. Each decoder reads the file's bounds first,
 * picks a power-of-two sample size, then rescales to a target size. The two cache getters keep
 * results in one shared map of soft references, so the garbage collector may drop bitmaps under
 * memory pressure. Other helpers open the gallery or camera for a result, write a smaller JPEG for
 * sharing, and start a download whose listener stores the file in image storage.
 */
package com.renbevik.leju.ui.helper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.renbevik.leju.AppManager;
import com.renbevik.leju.CLApplication;
import com.renbevik.leju.ImcpManager;
import com.renbevik.leju.R;
import com.renbevik.leju.account.AccountManager;
import com.renbevik.leju.account.ServerConfig;
import com.renbevik.leju.util.StringUtils;
import com.renbevik.leju.util.TimeFormat;
import com.renbevik.leju.storage.FileType;
import com.renbevik.leju.storage.StorageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;

public final class ImageUtils
{
	/**
	 * Maps a bare image key to a SoftReference to its Bitmap; both getters use this one map, so a
	 * key cached by either one is returned by the other.
	 */
	private static final HashMap imageCache = new HashMap();

	public static Bitmap getCachedThumbnail(String imageKey)
	{
		Bitmap bm = null;
		if (StringUtils.isEmpty(imageKey))
		{
			return bm;
		}
		// The key itself is used as the file path here, unlike getCachedImage, which resolves it
		// under the image directory.
		SoftReference reference = (SoftReference) imageCache.get(imageKey);

		// A reference cleared by the collector counts as a miss, so the image is decoded again and
		// the entry replaced.
		if (reference != null && reference.get() != null)
		{
			bm = (Bitmap) reference.get();
		}
		else
		{
			bm = decodeScaledBitmap(imageKey, CLApplication.getInstance().getResources()
					.getDimensionPixelSize(R.dimen.dp70));
			// Failed decodes are not stored, so every later call tries the file again.
			if (bm != null)
			{
				reference = new SoftReference(bm);
				imageCache.put(imageKey, reference);
			}
		}
		return bm;
	}

	/**
	 * Returns the image scaled so its longer side equals targetW, keeping the aspect ratio, or
	 * null when the file cannot be decoded.
	 */
	public static Bitmap decodeScaledBitmap(String filePath, int targetW)
	{
		Bitmap bm = null;

		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;

		// Bounds-only pass: no pixels are allocated, and outWidth stays -1 if the file is
		// unreadable.
		BitmapFactory.decodeFile(filePath, opts);

		if (opts.outWidth != -1)
		{
			int w = opts.outWidth;
			int h = opts.outHeight;
			int l = w > h ? w : h;

			// With targetW 140 and a 1000x600 image, 1000/140 = 7.14 floors to 7 and highestOneBit
			// gives 4, so the decoder returns about 250x150; an image smaller than targetW floors
			// to 0, which becomes 1.
			int inSampleSize = (int) Math.floor((float) l / targetW);
			inSampleSize = Integer.highestOneBit(inSampleSize);
			inSampleSize = (inSampleSize == 0 ? 1 : inSampleSize);

			// New options turn bounds-only mode off so this decode returns pixels.
			opts = new BitmapFactory.Options();
			opts.inSampleSize = inSampleSize;
			bm = BitmapFactory.decodeFile(filePath, opts);

			w = opts.outWidth;
			h = opts.outHeight;
			l = w > h ? w : h;
			// Continuing the example, scale = 140/250 = 0.56, which gives 140x84. scaledW and
			// scaledH are output sizes in pixels.
			float scale = (float) targetW / l;

			float scaledW = scale * opts.outWidth;
			float scaledH = scale * opts.outHeight;

			if (bm != null)
				bm = Bitmap.createScaledBitmap(bm, (int) scaledW, (int) scaledH, true);
		}
		return bm;
	}

	/**
	 * The picked image comes back to the activity's onActivityResult under request code 3.
	 */
	public static void pickImage(Activity activity)
	{
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		activity.startActivityForResult(intent, 3);
	}

	public static Bitmap getCachedImage(String imageKey)
	{
		Bitmap bm = null;
		if (StringUtils.isEmpty(imageKey))
		{
			return bm;
		}
		SoftReference reference = (SoftReference) imageCache
				.get(imageKey);

		if (reference != null && reference.get() != null)
		{
			bm = (Bitmap) reference.get();
		}
		else
		{
			// Resolved under StorageManager.imageDir, where ImageDownloadListener writes files
			// named by their key.
			bm = decodeScaledBitmap(StorageManager.imageDir + File.separator
					+ imageKey,
					CLApplication.getInstance().getResources()
							.getDimensionPixelSize(R.dimen.dp70));
			if (bm != null)
			{
				reference = new SoftReference(bm);
				imageCache.put(imageKey, reference);
			}
		}
		return bm;
	}

	/**
	 * Creates an empty timestamp-named .jpg in image storage and asks the camera to write into it;
	 * the caller keeps the returned Uri to read the photo after request code 2 returns, and gets
	 * null if creating the file or starting the camera threw.
	 */
	public static Uri captureImage(Activity activity)
	{
		String fileName = TimeFormat.formatTimestamp(System.currentTimeMillis()) + ".jpg";
		Uri output = null;
		try
		{
			StorageManager fileManager = new StorageManager(activity);
			fileManager.createFile(FileType.IMAGE, fileName);
			output = Uri.fromFile(fileManager.getCurrentFile());
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
			activity.startActivityForResult(intent, 2);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			output = null;
		}

		return output;
	}

	/**
	 * Scales the image to fit inside the targetW by targetH box, keeping its ratio.
	 */
	public static Bitmap decodeCardBitmap(String filePath)
	{
		Bitmap bm = null;

		int targetW = CLApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.dp166);
		int targetH = CLApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.dp300);

		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;

		BitmapFactory.decodeFile(filePath, opts);

		if (opts.outWidth != -1)
		{
			int w = opts.outWidth;
			int h = opts.outHeight;

			float scale = 0.0F;
			float aspectRatio = (float) targetW / targetH;
			float originRatio = (float) w / h;
			// The sample size follows the side that limits the fit: relatively taller images use
			// height, others width.
			int inSampleSize = (int) Math.floor((originRatio < aspectRatio) ? (float) h / targetH
					: (float) w / targetW);
			inSampleSize = Integer.highestOneBit(inSampleSize);
			inSampleSize = (inSampleSize == 0 ? 1 : inSampleSize);

			opts = new BitmapFactory.Options();
			opts.inSampleSize = inSampleSize;
			bm = BitmapFactory.decodeFile(filePath, opts);

			w = opts.outWidth;
			h = opts.outHeight;

			// With a 330x600 box (ratio 0.55) and a 2000x3000 image, the sample is 4, giving
			// 500x750; its ratio 0.667 is not below 0.55, so scale = 330/500 = 0.66 and the result
			// is 330x495.
			if (((float) opts.outWidth) / opts.outHeight < aspectRatio)
				scale = (float) targetH / opts.outHeight;
			else
				scale = (float) targetW / opts.outWidth;

			float scaledW = scale * w;
			float scaledH = scale * h;

			if (bm != null)
				bm = Bitmap.createScaledBitmap(bm, (int) scaledW, (int) scaledH, true);
		}

		return bm;
	}

	/**
	 * Returns a path to an image whose longer side is about 480 to 960 pixels, writing a new JPEG
	 * only for larger images; null on failure.
	 */
	public static String saveShareImage(String path)
	{
		String shareimage = null;

		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;

		BitmapFactory.decodeFile(path, opts);

		if (opts.outWidth != -1)
		{
			int w = opts.outWidth;
			int h = opts.outHeight;

			float scale = 0.0F;
			int l = w > h ? w : h;
			scale = l / 480f;

			// Images no larger than 480px are shared as they are.
			if (scale < 1)
			{
				return path;
			}

			// A 2000x1500 image gives scale 4.17, sample 4, and a 500x375 result; powers of two
			// keep the longer side at or above 480.
			int inSampleSize = (int) Math.floor(scale);
			inSampleSize = Integer.highestOneBit(inSampleSize);
			inSampleSize = (inSampleSize == 0 ? 1 : inSampleSize);

			opts = new BitmapFactory.Options();
			opts.inSampleSize = inSampleSize;
			Bitmap bm = BitmapFactory.decodeFile(path, opts);

			File file = null;
			try
			{
				StorageManager storageManager = new StorageManager(CLApplication.getInstance());
				// The millisecond timestamp gives each share copy its own name.
				storageManager.createFile(FileType.IMAGE, "share_" + System.currentTimeMillis() + ".jpg");
				file = storageManager.getCurrentFile();

				FileOutputStream fos = new FileOutputStream(file);
				try
				{
					// JPEG quality 70; the stream is closed in the finally block even if compress
					// throws.
					if (bm.compress(Bitmap.CompressFormat.JPEG, 70, fos))
					{
						fos.flush();
					}
				}
				finally
				{
					fos.close();
				}
				if (file == null)
				{
					return null;
				}

			}
			catch (Exception e)
			{
				e.printStackTrace();
				return null;
			}

			shareimage = file.getAbsolutePath();
		}

		return shareimage;
	}

	/**
	 * Sends the account's uid and token with the key to the configured download endpoint;
	 * ImageDownloadListener stores the bytes under the key and then sends event 162.
	 */
	public static void downloadImage(String imageKey)
	{
		AccountManager accountManager = AppManager.instance.getAccountManager();
		ServerConfig config = accountManager.getConfig();

		ImcpManager.instance.fetchUrl(accountManager.getAccount().getUid(), accountManager.getToken(), imageKey, config.getFileDownload(), new ImageDownloadListener(imageKey));
	}
}
