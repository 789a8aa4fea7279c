/*
 * Zooms activity.imageView in one step and increments activity.state. The zoom buttons are then
 * set from the new state: zoom-in is disabled at 3, zoom-out is disabled at 0, and both are
 * enabled otherwise.
 */
package com.renbevik.leju.ui.share;

import android.view.View;

final class ZoomInClickListener implements View.OnClickListener {

    private ImageViewActivity activity;

    ZoomInClickListener(ImageViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.imageView.zoomIn();
        activity.state++;
        // For example, state 2 becomes 3, which disables zoom-in and leaves zoom-out as it was.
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
