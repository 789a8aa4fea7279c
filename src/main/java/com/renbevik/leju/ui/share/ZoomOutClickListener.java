/*
 * Zooms activity.imageView out one step and decrements activity.state. The zoom buttons are then
 * set from the new state: zoom-out is disabled at 0, zoom-in is disabled at 3, and both are
 * enabled otherwise.
 */
package com.renbevik.leju.ui.share;

import android.view.View;

final class ZoomOutClickListener implements View.OnClickListener {

    private ImageViewActivity activity;

    ZoomOutClickListener(ImageViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {

        activity.imageView.zoomOut();
        activity.state--;
        // For example, state 1 becomes 0, which disables zoom-out and leaves zoom-in as it was.
        if (activity.state == 0)
            activity.zoomControls.setIsZoomOutEnabled(false);
        else if (activity.state == 3)
            activity.zoomControls.setIsZoomInEnabled(false);
        else {
            activity.zoomControls.setIsZoomOutEnabled(true);
            activity.zoomControls.setIsZoomInEnabled(true);
        }
    }
}
