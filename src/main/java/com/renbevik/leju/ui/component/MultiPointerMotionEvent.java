/*
 * MotionEventWrapper subclass that forwards each pointer-indexed getter and the pointer count
 * straight to the wrapped MotionEvent, so callers see every active pointer.
 * MotionEventWrapper.wrap builds it and falls back to the base class if it fails verification.
 */
package com.renbevik.leju.ui.component;

import android.view.MotionEvent;

public final class MultiPointerMotionEvent
    extends MotionEventWrapper
{
    protected MultiPointerMotionEvent(MotionEvent e)
    {
        super(e);
    }
    
    @Override
    public final float getX(int pointerIndex)
    {
        return event.getX(pointerIndex);
    }
    
    @Override
    public final float getY(int pointerIndex)
    {
        return event.getY(pointerIndex);
    }
    
    @Override
    public final int getPointerId(int pointerIndex)
    {
        return event.getPointerId(pointerIndex);
    }
    
    @Override
    public final int getPointerCount()
    {
        return event.getPointerCount();
    }
}
