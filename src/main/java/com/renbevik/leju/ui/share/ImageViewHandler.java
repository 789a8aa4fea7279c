/*
 * Applies download progress to ImageViewActivity on the thread that owns this handler.
 * DOWNLOAD_STREAM carries a running byte count, shown as a percentage. DOWNLOAD_FINISH carries a
 * file path, which is decoded into activity.bitmap and shown; the progress text and bar are then
 * hidden.
 */
package com.renbevik.leju.ui.share;

import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.View;

final class ImageViewHandler extends Handler {

    private ImageViewActivity activity;

    ImageViewHandler(ImageViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        if (msg.what == DOWNLOAD_STREAM) {
            int progress = ((Integer) msg.obj).intValue();
            // Integer percent of bytes read over activity.contentLength. For example, 1536 read with
            // contentLength 6144 shows "25%".
            activity.progressText.setText((new StringBuilder(String.valueOf(progress * 100 / activity.contentLength))).append("%").toString());
        } else if (msg.what == DOWNLOAD_FINISH) {
            String path = (String) msg.obj;
            activity.bitmap = BitmapFactory.decodeFile(path);
            // decodeFile returns null for a file it cannot decode. The image view then keeps its
            // old content, but the progress views are still hidden below.
            if (null != activity.bitmap) {
                activity.imageView.setBitmap(activity.bitmap);
            }
            activity.progressText.setVisibility(View.GONE);
            activity.progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * These codes are shared with ImageDownloadCallback, which posts them.
     */
    static final int DOWNLOAD_STREAM = 1;
    static final int DOWNLOAD_FINISH = 2;
}
