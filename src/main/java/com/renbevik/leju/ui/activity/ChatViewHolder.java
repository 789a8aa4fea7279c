/*
 * Holds the views and values cached for one chat row, filled by ChatMessageAdapter; payload
 * carries the message text, image attachment name or voice file name.
 */
package com.renbevik.leju.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbevik.leju.chat.MessageDirection;
import com.renbevik.leju.chat.MessageType;

public final class ChatViewHolder {
	ImageView headView;
	TextView nameView;
	TextView timeView;
	MessageDirection direction;
	MessageType type;
	TextView contentView;
	ImageView failedView;
	View layout;
	ImageView imageView;
	String messageId;
	String payload;
	String activityId;
}
