/*
 * Touch handler for FLKImageView that logs each event and turns a single-pointer drag into a
 * clamped translation of the view's imageMatrix. On down it saves the matrix and the touch point;
 * each move rebuilds the matrix from that snapshot plus the clamped offset from the down point, so
 * the offset is absolute, not added per event. An up with less than 8 px of movement counts as a
 * click. After every event the matrix is applied to the view again and the event is consumed.
 */
package com.renbevik.leju.ui.component;

import android.graphics.Matrix;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

final class ImageTouchListener
    implements View.OnTouchListener
{
    private FLKImageView view;
    
    ImageTouchListener(FLKImageView view)
    {
        this.view = view;
    }
    
    @Override
    public final boolean onTouch(View v, MotionEvent event)
    {
        // The wrapper's pointer-index getters fall back to a single pointer when the multi-touch
        // subclass cannot be loaded.
        MotionEventWrapper e = MotionEventWrapper.wrap(event);
        
        // dump touch event to log
        
        String names[] = { "DOWN", "UP", "MOVE", "CANCEL", "OUTSIDE",
            "POINTER_DOWN", "POINTER_UP", "7?", "8?", "9?" };
        StringBuilder sb = new StringBuilder();
        final int action = e.getAction();
        // Masking strips the pointer index bits, so pointer down and up give the same code
        // whichever finger moved.
        final int actionCode = action & MotionEvent.ACTION_MASK;
        sb.append("event ACTION_").append(names[actionCode]);
        if (actionCode == MotionEvent.ACTION_POINTER_DOWN
            || actionCode == MotionEvent.ACTION_POINTER_UP)
        {
            // Shifting the raw action right by ACTION_POINTER_ID_SHIFT extracts the index of the
            // finger that went down or up.
            sb.append("(pid ").append(
                action >> MotionEvent.ACTION_POINTER_ID_SHIFT);
            sb.append(")");
        }
        sb.append("[");
        for (int i = 0; i < e.getPointerCount(); i++)
        {
            sb.append("#").append(i);
            sb.append("(pid ").append(e.getPointerId(i));
            sb.append(")=").append((int) e.getX(i));
            sb.append(",").append((int) e.getY(i));
            if (i + 1 < e.getPointerCount()) {
                sb.append(";");
            }
        }
        sb.append("]");
        Log.d("FLKImageView", sb.toString());

        switch (e.getAction() & MotionEvent.ACTION_MASK)
        {
            // 按下
            case MotionEvent.ACTION_DOWN:

                view.savedMatrix.set(view.imageMatrix);
                // 开始拖拽
                view.lastTouch.set(e.getX(), e.getY());
                view.touchMode = 1;

                break;
            
            case MotionEvent.ACTION_UP:
                // Distance from the down point, cut to whole pixels; below 8 on both axes counts
                // as a tap, so the view's click handling runs.
                int xDiff = (int) Math.abs(e.getX() - view.lastTouch.x);
                int yDiff = (int) Math.abs(e.getY() - view.lastTouch.y);
                if (xDiff < 8 && yDiff < 8)
                {
                    view.performClick();
                }
            // ACTION_UP falls through to here, so both kinds of up end the drag.
            case MotionEvent.ACTION_POINTER_UP:
                view.touchMode = 0;

                break;

            case MotionEvent.ACTION_MOVE:
                if (view.touchMode == 1) // just drag
                {
                    // Restart from the down-time snapshot; f holds its nine values, used for
                    // clamping.
                    view.imageMatrix.set(view.savedMatrix);
                    float[] f = new float[9];
                    view.imageMatrix.getValues(f);
                    int dx = (int) (e.getX() - view.lastTouch.x);
                    // A bitmap narrower than the view is not panned horizontally.
                    if (view.bitmapWidth * f[Matrix.MSCALE_X] < view.getWidth()) {
                        dx = 0;
                    } else {
                        // Keeps the left edge from moving right of 0; e.g. translate -50 and dx
                        // +80 give 30 > 0, so dx becomes 50 and the left edge lands at 0.
                        if (dx > 0 && f[Matrix.MTRANS_X] + dx > 0) {
                            dx = (int) (0 - f[Matrix.MTRANS_X]);
                        } else if (dx < 0
                                && f[Matrix.MTRANS_X]
                                        + dx
                                        + view.bitmapWidth
                                        * f[Matrix.MSCALE_X] < view.getWidth()) {
                            // Keeps the right edge from moving left of the view width; e.g. view
                            // 200, translate -50, scaled width 300, dx -80 give 170 < 200, so dx
                            // becomes -50 and the right edge lands at 200.
                            dx = (int) (view.getWidth() - f[Matrix.MTRANS_X] - view.bitmapWidth
                                    * f[Matrix.MSCALE_X]);
                        }
                    }
                    // The vertical axis is clamped the same way against the view height.
                    int dy = (int) (e.getY() - view.lastTouch.y);
                    if (view.bitmapHeight * f[Matrix.MSCALE_Y] < view
                            .getHeight()) {
                        dy = 0;
                    } else {

                        if (dy > 0 && f[Matrix.MTRANS_Y] + dy > 0) {
                            dy = (int) (0 - f[Matrix.MTRANS_Y]);
                        } else if (dy < 0
                                && f[Matrix.MTRANS_Y]
                                        + dy
                                        + view.bitmapHeight
                                        * f[Matrix.MSCALE_Y] < view.getHeight()) {
                            dy = (int) (view.getHeight() - f[Matrix.MTRANS_Y] - view.bitmapHeight
                                    * f[Matrix.MSCALE_Y]);
                        }
                    }
                    view.imageMatrix.postTranslate(dx, dy);
                }

                break;

            default:
                break;
        }

        // Runs for every action, so down and up also apply the current matrix again.
        view.setImageMatrix(view.imageMatrix);

        // Returning true keeps the rest of the gesture coming to this listener.
        return true; // indicate event was handled
    }
}
