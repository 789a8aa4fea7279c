/*
 * Acts on a chat row's option menu. It can copy the row text, delete that message, or delete every
 * message of the row's activity from the Message2 provider, and it reloads the chat list after
 * each delete.
 */
package com.renbevik.leju.ui.activity;

import android.content.DialogInterface;
import android.widget.Toast;

import com.renbevik.leju.CLApplication;
import com.renbevik.leju.chat.Message2;
import com.renbevik.leju.chat.MessageType;
import com.renbevik.leju.util.NetworkUtils;

final class ItemMenuClickListener implements DialogInterface.OnClickListener{
	private ActivityContentActivity activity;
	private final ChatViewHolder item;

	ItemMenuClickListener(ActivityContentActivity activity,
			ChatViewHolder item) {
		this.activity=activity;
		this.item = item;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Non-text rows have no copy entry, so their menu starts at delete. Shifting which by one
		// maps their first item to case 1 (delete) and their second to case 2 (delete all).
		if (item.type != MessageType.TEXT) {
			which++;
		}
		switch (which) {
		case 0:
			NetworkUtils
					.copyToClipboard(activity,
							item.contentView.getText().toString());
			Toast.makeText(activity, "已复制到剪切板", Toast.LENGTH_SHORT).show();
			break;
		case 1:
			String id = item.messageId;
			CLApplication.getInstance().getContentResolver()
					.delete(Message2.CONTENT_URI, "_id = ? ",
							new String[] { id });
			activity.refreshChatList();
			break;
		case 2:
			String activityId = item.activityId;
			CLApplication.getInstance().getContentResolver()
					.delete(Message2.CONTENT_URI, "activityId = ? ",
							new String[] { activityId });
			activity.refreshChatList();
			break;
		default:
			break;
		}
	}

}
