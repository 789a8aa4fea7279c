/*
 * Dialog button listener for ShareContentActivity that passes the displayed share's getShareId()
 * to contactService.addBlack.
 */
package com.renbevik.leju.ui.share;

import android.content.DialogInterface;

 /**
  * Blocks the current share's sharer, getShareId(). activity.share must already be set.
  */
 final class ShareContentReloadListener
         implements android.content.DialogInterface.OnClickListener
 {
 
     private ShareContentActivity activity;
 
     ShareContentReloadListener(ShareContentActivity shareContentActivity)
     {
         activity = shareContentActivity;
     }
 
     @Override
     public final void onClick(DialogInterface dialoginterface, int i)
     {        
         // The button index is ignored, so any button wired to this listener makes the same call.
         activity.contactService.addBlack(activity.share.getShareId());
     }
 }
