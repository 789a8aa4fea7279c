package com.renbevik.leju.ui.helper;

import com.renbevik.leju.AppManager;
import com.renbevik.leju.CLApplication;
import com.renbevik.leju.provider.log.Logger;
import com.renbevik.leju.storage.FileType;
import com.renbevik.leju.storage.StorageManager;
import com.renbevik.leju.transfer.ProgressListener;

import java.io.InputStream;

/**
 * Receives the bytes of one fetched image and stores them in image storage under imageKey.
 */
final class ImageDownloadListener implements ProgressListener
{
	private final String imageKey;

	ImageDownloadListener(String imageKey)
	{
		this.imageKey = imageKey;

	}

	@Override
	public void onStart()
	{
		Logger.log("finish download image  timeout.");
	}

	@Override
	public void onProgress(long size)
	{
	}

	@Override
	public void onStream(InputStream stream, long size)
	{
		Logger.log("finish download image  success.");
		StorageManager storageManager = null;
		try
		{
			storageManager = new StorageManager(CLApplication.getInstance());
			storageManager.createFile(FileType.IMAGE, imageKey);
			// Copies in 512-byte chunks. The last read may return fewer bytes, so only len bytes
			// are written.
			byte[] buf = new byte[512];
			int len;
			while ((len = stream.read(buf)) != -1)
			{
				storageManager.write(buf, len);
			}
			storageManager.close();

			// Event 162 is sent to both managers only after the file is closed, so handlers see the
			// complete file.
			AppManager.instance.getShareManager().notifyHandlers(162, imageKey);

			AppManager.instance.getActivityManager().notifyHandlers(162, imageKey);
		}
		catch (Exception e)
		{
			// Any failure while creating, reading or writing lands here, and then no event is
			// sent.
			// The file is then closed, unless it never opened or is closed already (close throws).
			Logger.log("finish download image  failed.");
			e.printStackTrace();
			try
			{
				storageManager.close();
			}
			catch (Exception closeFailure)
			{
			}
		}
	}

	@Override
	public void onEnd()
	{
		Logger.log("finish download image  failed.");
	}

}
