/*
 * Handles a choice from a dialog list shown for one comment. Item 0 copies the text of the
 * holder's content view to the clipboard and confirms with a toast. Item 1 sends a delete request
 * for holder.commentId through ImcpManager, with the activity's shareService passed along, unless
 * the account is offline, in which case only an offline notice appears. Any other index does
 * nothing.
 */
package com.renbevik.leju.ui.share;

import android.content.DialogInterface;

import com.renbevik.leju.ImcpManager;
import com.renbevik.leju.R;
import com.renbevik.leju.AppManager;
import com.renbevik.leju.provider.log.Logger;
import com.renbevik.leju.protocol.json.MessageFactory;
import com.renbevik.leju.protocol.json.Packet;
import com.renbevik.leju.util.NetworkUtils;

 final class CommentMenuListener
         implements android.content.DialogInterface.OnClickListener
 {
 
     private ShareContentActivity activity;
     private final CommentViewHolder holder;
 
     CommentMenuListener(ShareContentActivity shareContentActivity, CommentViewHolder commentViewHolder)
     {
         activity = shareContentActivity;
         holder = commentViewHolder;
     }
 
     @Override
     public final void onClick(DialogInterface dialoginterface, int i)
     {
         switch (i)
         {
         case 0:
             // The text is taken from the displayed view rather than from the cursor, so it
             // matches exactly what the row shows.
             NetworkUtils.copyToClipboard(activity, holder.contentView.getText().toString());
             activity.showToast("\u5DF2\u590D\u5236\u5230\u526A\u5207\u677F");
             break;
 
         case 1:
         {
             // result becomes 1 when offline and 0 once the request is sent, and only 1 leads to
             // the offline toast.
             int result;
             if (AppManager.instance.getAccountManager().isOffline())
             {
                 result = 1;
             }
             else
             {
                 Logger.debug("send delete share comment.");
                 Packet packet = MessageFactory.deleteShareComment(holder.commentId);
                 ImcpManager.instance.sendRequest(packet, activity.shareService);
                 result = 0;
             }
             if (result == 1)
                 activity.showToast(R.string.notify_offline);
             break;
         }
         }
     }
 }
