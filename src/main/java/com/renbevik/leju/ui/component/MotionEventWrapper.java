/*
 * Adapter over MotionEvent that gives pointer-indexed getters. wrap first tries
 * MultiPointerMotionEvent, which forwards them to the event; if that class fails with VerifyError,
 * the base class is used, reporting one pointer with id 0 at the event's main coordinates.
 */
package com.renbevik.leju.ui.component;

import android.view.MotionEvent;

public class MotionEventWrapper
{
    protected MotionEvent event;
    
    protected MotionEventWrapper(MotionEvent e)
    {
        event = e;
    }
    
    public static MotionEventWrapper wrap(MotionEvent e)
    {
        try
        {
            // VerifyError is raised if the subclass's multi-touch calls cannot be verified on the
            // running platform.
            return new MultiPointerMotionEvent(e);
        } catch (VerifyError er)
        {
            //ignore
        }
        return new MotionEventWrapper(e);
    }
    
    // wrapped MotionEvent methods
    
    public final int getAction()
    {
        return event.getAction();
    }
    
    public final float getX()
    {
        return event.getX();
    }
    
    public final float getY()
    {
        return event.getY();
    }
    

    private static void checkPointerIndex(int pointerIndex)
    {
        // In single-pointer mode only index 0 exists; any positive index throws.
        if (pointerIndex > 0)
        {
            throw new IllegalArgumentException(
                "Invalid pointer index for Donut/Cupcake");
        }
    }
    
    public float getX(int pointerIndex)
    {
        checkPointerIndex(pointerIndex);
        return event.getX();
    }
    
    public float getY(int pointerIndex)
    {
        checkPointerIndex(pointerIndex);
        return event.getY();
    }
    
    public int getPointerId(int pointerIndex)
    {
        checkPointerIndex(pointerIndex);
        // The single pointer always reports id 0.
        return 0;
    }
    
    public int getPointerCount()
    {
        return 1;
    }
}
