/*
 * Receives the download stream for one image and saves it to storage under imageId, reporting to
 * ImageViewActivity's handler as it goes. onStream copies the stream in 512-byte chunks, posting
 * DOWNLOAD_STREAM with the running byte total after each chunk and DOWNLOAD_FINISH with the saved
 * file's path at the end. ImageViewHandler turns these messages into a percentage and a decoded
 * bitmap. The other callbacks only log or do nothing.
 */
package com.renbevik.leju.ui.share;

import android.os.Message;

import com.renbevik.leju.CLApplication;
import com.renbevik.leju.provider.log.Logger;
import com.renbevik.leju.storage.FileType;
import com.renbevik.leju.storage.StorageManager;
import com.renbevik.leju.transfer.ProgressListener;

import java.io.InputStream;

final class ImageDownloadCallback implements ProgressListener {
    private ImageViewActivity activity;
    private final String imageId;
    
    ImageDownloadCallback(ImageViewActivity activity, String imageId)
    {
        this.activity = activity;
        this.imageId = imageId;
    }
    
    @Override
    public final void onStart()
    {
        Logger.debug("finish download image  timeout.");
    }
    @Override
    public final void onProgress(long progress)
    {
    }
    @Override
    public final void onStream(InputStream stream, long length)
    {
        // This is stored before any progress message is posted, because ImageViewHandler divides
        // by it.
        activity.contentLength = length;
        Logger.debug("finish download image  success.");
        int totalRead = 0;
        try {
            StorageManager storageManager = new StorageManager(CLApplication.getInstance());
            storageManager.createFile(FileType.IMAGE, imageId);
            byte[] data = new byte[512];
            int read;
            while ((read = stream.read(data)) != -1)
            {
                // Only the first read bytes of the buffer are valid on each pass, so exactly that
                // many are written.
                storageManager.write(data, read);
                totalRead += read;
                // One message is posted per chunk. For example, a 1200-byte image yields totals of
                // 512, 1024 and 1200.
                Message.obtain(activity.handler, ImageViewHandler.DOWNLOAD_STREAM, Integer.valueOf(totalRead)).sendToTarget();
            }
            // The file path is read before close, while the StorageManager still holds the current
            // file.
            Message.obtain(activity.handler, ImageViewHandler.DOWNLOAD_FINISH, storageManager.getCurrentFile().getAbsolutePath()).sendToTarget();
            storageManager.close();
        } catch (Exception e) {
            Logger.debug("finish download image  failed.");
            e.printStackTrace();
        }
    }
    @Override
    public final void onEnd()
    {
        Logger.debug("finish download image  failed.");
    }
}
