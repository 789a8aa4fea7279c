/*
 * Image view that draws its bitmap through an explicit matrix, fits it to the view on each measure
 * pass or new bitmap, and lets ImageTouchListener pan it. fitBitmap rebuilds imageMatrix from
 * scratch as a uniform scale followed by a centring translate; zoomIn and zoomOut only change the
 * box size passed to it. imageMatrix, savedMatrix, touchMode, lastTouch and the bitmap dimensions
 * are package-visible so the listener can read and move them between touch events.
 */
package com.renbevik.leju.ui.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class FLKImageView
    extends ImageView
{
    /**
     * Matrix currently applied to the drawable; fitBitmap resets it and drags translate it.
     */
    Matrix imageMatrix = new Matrix();

    /**
     * Snapshot taken on touch down; each move restarts from it so drag offsets do not pile up.
     */
    Matrix savedMatrix = new Matrix();

    /**
     * 1 while a single-finger drag is active, 0 otherwise; only the listener changes it.
     */
    int touchMode = 0;

    PointF lastTouch = new PointF();

    int bitmapWidth;

    int bitmapHeight;

    private Context context;

    private PointF startTouch = new PointF();

    private float baseScale = 1.0f;

    private Bitmap bitmap = null;

    /**
     * Cumulative zoom factor: zoomIn multiplies it by 1.5 and zoomOut by 2/3, so one of each
     * brings it back to about 1.
     */
    private float scale = 1.0f;

    public FLKImageView(Context context, AttributeSet attr) {
        super(context, attr);
        super.setClickable(true);
        this.context = context;
        imageMatrix.setTranslate(1f, 1f);
        setScaleType(ScaleType.MATRIX);

        setImageMatrix(imageMatrix);

        setOnTouchListener(new ImageTouchListener(this));

    }

    /**
     * Uses the smaller of the two axis ratios so the whole bitmap fits the box; e.g. a 400x200
     * bitmap in a 200x200 box gives sx 0.5 and sy 1, so the scale is 0.5.
     */
    private void fitBitmap(int viewWidth, int viewHeight) {

        if (bitmap == null) {
            return;
        }

        float sy = (float) viewHeight / (float) bitmap.getHeight();
        float sx = (float) viewWidth / (float) bitmap.getWidth();
        float min = sy < sx ? sy : sx;
        imageMatrix.reset();
        savedMatrix.set(imageMatrix);
        imageMatrix.set(savedMatrix);
        imageMatrix.postScale(min, min, 0, 0);
        setImageMatrix(imageMatrix);

        // The centring offset uses the measured view size, not the passed box, so a zoomed bitmap
        // wider than the view stays centred. E.g. measured 200, bitmap 400, box 300 gives min
        // 0.75, so tranX = 200 - 300 = -100 and the shift is -50.
        float tranY = (float) getMeasuredHeight() - (float) bitmap.getHeight()
                * min;
        float tranX = (float) getMeasuredWidth() - (float) bitmap.getWidth()
                * min;
        savedMatrix.set(imageMatrix);
        imageMatrix.set(savedMatrix);
        imageMatrix.postTranslate(tranX / 2f, tranY / 2f);
        setImageMatrix(imageMatrix);
    }

    public final void zoomIn() {
        scale = scale * 1.5f;

        int newWidth = (int) ((float) getWidth() * scale);
        int newHeight = (int) ((float) getHeight() * scale);

        fitBitmap(newWidth, newHeight);
    }

    public final void zoomOut() {
        scale = scale * 0.6666667f;

        int newWidth = (int) ((float) getWidth() * scale);
        int newHeight = (int) ((float) getHeight() * scale);

        fitBitmap(newWidth, newHeight);
    }

    public final void setBitmap(Bitmap b) {
        super.setImageBitmap(b);
        bitmap = b;
        bitmapWidth = b.getWidth();
        bitmapHeight = b.getHeight();
        // Before the first measure the size is zero; onMeasure fits the bitmap then.
        if (getMeasuredWidth() != 0 && getMeasuredHeight() != 0) {
            fitBitmap(getMeasuredWidth(), getMeasuredHeight());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Refits on every measure pass, rebuilding imageMatrix at the plain fit scale and dropping
        // any pan or zoom applied to it.
        fitBitmap(getMeasuredWidth(), getMeasuredHeight());
    }
}
