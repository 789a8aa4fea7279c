/*
 * Rebuilds a horizontal strip of thumbnails from an activity's attachment ids each time showImages
 * is called, and hides the view when there are none. Each id is looked up in the ImageUtils cache.
 * On a cache miss, a download starts through ImcpManager with an ImageDownloadCallback, and the
 * thumbnail is added meanwhile with a null bitmap, tagged with its id. Tapping a thumbnail passes
 * the activity and the thumbnail's index to ThumbnailClickListener.
 */
package com.renbevik.leju.ui.activity;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renbevik.leju.AppManager;
import com.renbevik.leju.ImcpManager;
import com.renbevik.leju.R;
import com.renbevik.leju.account.AccountManager;
import com.renbevik.leju.account.ServerConfig;
import com.renbevik.leju.share.Activity2;
import com.renbevik.leju.ui.helper.ImageUtils;

public class ImageHorizontalScrollView extends HorizontalScrollView {

    /**
     * Created together with the view, so its messages arrive on the thread that built the view.
     */
    Handler handler = new ImageLoadHandler(this);

    public ImageHorizontalScrollView(Context context, AttributeSet set) {
        super(context, set);
    }

    public final void showImages(Activity2 activity) {
        try {
            // Old children are removed first, so repeated calls replace the strip instead of
            // adding to it.
            removeAllViews();
            if (activity.getAttachments() == null
                    || activity.getAttachments().size() == 0) {
                setVisibility(View.GONE);
                return;
            }
            setVisibility(View.VISIBLE);

            LinearLayout container = new LinearLayout(getContext());
            container.setOrientation(LinearLayout.HORIZONTAL);

            final Resources resources = getResources();
            final int imageSize = resources
                    .getDimensionPixelSize(R.dimen.public_activity_image);
            final int imagePadding = resources
                    .getDimensionPixelOffset(R.dimen.dp10);

            for (int i = 0; i < activity.getAttachments().size(); i++) {
                final String id = (String) activity.getAttachments().get(i);
                Bitmap image = ImageUtils.getCachedImage(id);
                if (image == null) {
                    final AccountManager accountManager = AppManager.instance
                            .getAccountManager();
                    final ServerConfig config = accountManager.getConfig();
                    ImcpManager.instance.fetchUrl(
                            accountManager.getAccount().getUid(),
                            accountManager.getToken(), id,
                            config.getFileDownload(),
                            new ImageDownloadCallback(this, id));
                }

                ImageView imageView = new ImageView(getContext());
                imageView.setImageBitmap(image);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                // The id tag lets findViewWithTag(id) locate this thumbnail later.
                imageView.setTag(id);
                imageView.setPadding(0, 0, imagePadding, 0);

                // The width adds the right padding to the image size so the FIT_XY bitmap keeps a
                // square area. For example, a 100px image with 10px padding gives a 110 by 100
                // cell.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        imageSize + imagePadding, imageSize);
                container.addView(imageView, params);
                imageView.setOnClickListener(new ThumbnailClickListener(this, activity,
                        i));
            }
            addView(container);
        }
        catch (Exception e) {
            // On any exception, such as a non-String attachment, the partly built container is
            // never added, because addView runs only after the loop. The strip is then left empty.
            e.printStackTrace();
        }
    }
}
