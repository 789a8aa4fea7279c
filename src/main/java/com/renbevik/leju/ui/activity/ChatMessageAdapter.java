/*
 * Renders chat messages from a cursor as text, image or voice bubbles, each in a received and a
 * sent layout, and plays voice clips on demand. resolveViewType maps each row to one of six view
 * types, createItemView inflates the matching layout and caches its views in a ChatViewHolder, and
 * bindItemView fills that holder from the current row. Voice playback state, the playing file name
 * and its animation, lives in the adapter so rows rebound during playback keep showing the
 * animation. A timestamp header is shown on the page's first row and wherever messages are five
 * minutes or more apart.
 */
package com.renbevik.leju.ui.activity;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbevik.leju.R;
import com.renbevik.leju.chat.MessageDirection;
import com.renbevik.leju.chat.MessageStatus;
import com.renbevik.leju.chat.MessageType;
import com.renbevik.leju.storage.StorageManager;
import com.renbevik.leju.ui.Emoji.EmojiManager;
import com.renbevik.leju.ui.helper.AvatarCache;
import com.renbevik.leju.ui.helper.ContactQueries;
import com.renbevik.leju.ui.helper.ImageUtils;
import com.renbevik.leju.ui.widget.PagedCursorAdapter;
import com.renbevik.leju.util.AudioHelper;
import com.renbevik.leju.util.TimeFormat;

import java.io.File;

public final class ChatMessageAdapter extends PagedCursorAdapter {
    /**
     * Minimum gap between a row and the row before it for the row's time header to appear.
     */
    private int timeGapMillis = 300000; // 5 minutes
	private EmojiManager emojiProcessor;

	public ChatMessageAdapter(Context context, Cursor cursor) {
		super(context, cursor);
		// The clickListener field initializer has already run when the constructor body runs, so
		// it is not null here.
		clickListener.isActivity = true;
		emojiProcessor = new EmojiManager(context);
	}

	@Override
	public final int resolveViewType(int position) {
		int type = 0;
		// This moves the adapter's shared cursor to the requested row before its columns are read.
		if (getCursor().moveToPosition(position)) {
			MessageType msgType = MessageType.values()[getCursor().getInt(
					getCursor().getColumnIndex("type"))];

			if (msgType == MessageType.TEXT) {
				type = getCursor().getInt(
						getCursor().getColumnIndex("direction"));
			} else if (msgType == MessageType.IMAGE) {
				type = 2 + getCursor().getInt(
						getCursor().getColumnIndex("direction"));
			} else if (msgType == MessageType.VOICE) {
				type = 4 + getCursor().getInt(
						getCursor().getColumnIndex("direction"));
			}
		}
		return type;
	}

	@Override
	public final View createItemView(Context context, Cursor cursor) {
		// Direction and type are stored as enum ordinals in the cursor and turned back into enums
		// by index.
		MessageDirection direction = MessageDirection.values()[cursor
				.getInt(cursor.getColumnIndex("direction"))];
		MessageType msgType = MessageType.values()[cursor.getInt(cursor
				.getColumnIndex("type"))];

		View view = null;
		if (direction == MessageDirection.RECEIVE && msgType == MessageType.TEXT) {
			view = LayoutInflater.from(context).inflate(
					R.layout.activity_chatting_item_from, null);
		} else if (direction == MessageDirection.SEND && msgType == MessageType.TEXT) {
			view = LayoutInflater.from(context).inflate(
					R.layout.activity_chatting_item_to, null);
		} else if (direction == MessageDirection.RECEIVE && msgType == MessageType.IMAGE) {
			view = LayoutInflater.from(context).inflate(
					R.layout.activity_chatting_image_item_from, null);
		} else if (direction == MessageDirection.SEND && msgType == MessageType.IMAGE) {
			view = LayoutInflater.from(context).inflate(
					R.layout.activity_chatting_image_item_to, null);
		} else if (direction == MessageDirection.RECEIVE && msgType == MessageType.VOICE) {
			view = LayoutInflater.from(context).inflate(
					R.layout.activity_chatting_voice_item_from, null);
		} else if (direction == MessageDirection.SEND && msgType == MessageType.VOICE) {
			view = LayoutInflater.from(context).inflate(
					R.layout.activity_chatting_voice_item_to, null);
		}

		ChatViewHolder holder = new ChatViewHolder();
		holder.type = msgType;
		holder.contentView = (TextView) view
				.findViewById(R.id.activity_chatting_tv_content);
		holder.nameView = (TextView) view
				.findViewById(R.id.activity_chatting_tv_name);
		holder.timeView = (TextView) view
				.findViewById(R.id.activity_chatting_tv_time);
		holder.headView = (ImageView) view.findViewById(R.id.chatting_head_iv);
		// Head clicks go to the share listener, which reads the sender uid that bindItemView
		// stores in this view's tag.
		holder.headView.setOnClickListener(clickListener);
		holder.failedView = (ImageView) view
				.findViewById(R.id.activity_chatting_iv_failed);
		holder.direction = direction;
		holder.layout = view.findViewById(R.id.activity_chatting_ll);

		holder.imageView = (ImageView) view
				.findViewById(R.id.activity_chatting_image);

		view.setTag(holder);

		return view;
	}
	
	/**
	 * File name of the voice clip now playing, or null; cleared only by onPlaybackFinished.
	 */
	String playingTag = null;
	/**
	 * Animation shown on the playing clip's icon, reused by bindItemView for that clip's row.
	 */
	AnimationDrawable voiceAnimation = null;
	
	/**
	 * Expects the bubble layout view, whose plain tag is the voice file name and whose keyed tag
	 * is the direction, both set in bindItemView. Tapping the clip that is playing stops it; any
	 * other clip first stops current playback, then starts from StorageManager.voiceDir.
	 */
	public final void playVoice(View v){
		String voiceTag = (String) v.getTag();
		String voiceFilePath;
		if (playingTag != null && voiceTag.compareTo(playingTag) == 0) {
			AudioHelper.stopPlayback();
		} else {
			if (playingTag != null && voiceTag.compareTo(playingTag) != 0) {
				AudioHelper.stopPlayback();
			}
			voiceFilePath = new StringBuilder().append(
					StorageManager.voiceDir).append(File.separator)
					.append(voiceTag).toString();

			playingTag = voiceTag;
			MessageDirection direction = (MessageDirection) v
			.getTag(R.id.activity_chatting_ll);
			Drawable previous =null;
			ImageView imageView = (ImageView) v.findViewById(R.id.activity_chatting_image);
			// The current icon is passed with the view to the playback callback.
			previous = imageView.getDrawable();
			
			// Received and sent bubbles use mirrored animations chosen by direction.
			voiceAnimation = (AnimationDrawable)v.getContext().getResources()
					.getDrawable(direction==MessageDirection.RECEIVE?R.anim.voice_playing:R.anim.voice_reverse_playing);
			
			imageView.setImageDrawable(voiceAnimation);
			voiceAnimation.start();
			AudioHelper.playAudio(voiceFilePath, new DrawableSwapCallback(this, imageView, previous));
		}
	}

	final void onPlaybackFinished() {
		playingTag = null;
	}

	private ShareClickListener clickListener = new ShareClickListener();

	@Override
	public final void bindItemView(View view, Cursor cursor) {
		// The holder's type was fixed when the view was inflated, and view types keep text, image
		// and voice rows from sharing views.
		ChatViewHolder holder = (ChatViewHolder) view.getTag();
		holder.messageId = cursor.getString(cursor.getColumnIndex("_id"));
		MessageDirection direction = MessageDirection.values()[cursor.getInt(cursor
				.getColumnIndex("direction"))];
		holder.activityId = cursor.getString(cursor
				.getColumnIndex("activityId"));

		if (holder.type == MessageType.TEXT) {
			String content = cursor.getString(cursor.getColumnIndex("content"));
			holder.contentView.setText(content);
			// The text is set first and then replaced with an emoji-spanned copy of the displayed
			// string.
			Spannable span =  emojiProcessor.toEmojiSpannable(holder.contentView.getText().toString());
			holder.contentView.setText(span);
			holder.payload = content;
		} else if (holder.type == MessageType.IMAGE) {
			String thumbName = cursor
					.getString(cursor.getColumnIndex("thumbnail"));
			String attName = cursor.getString(cursor
					.getColumnIndex("image"));
			holder.layout.setVisibility(View.VISIBLE);
			Bitmap bitmap = ImageUtils.getCachedImage(thumbName);
			holder.imageView.setImageBitmap(bitmap);
			// The layout carries the thumbnail name and the image view the full attachment name,
			// for click handlers to read.
			holder.layout.setTag(thumbName);
			holder.imageView.setTag(attName);
			
			// When no cached thumbnail exists, ImageUtils.downloadImage is called and the sending
			// icon is shown instead.
			if (bitmap == null) {
				ImageUtils.downloadImage(thumbName);
				holder.imageView.setImageResource(R.drawable.imagesending_icon);
			}
			holder.payload = attName;
		} else if (holder.type == MessageType.VOICE) {
			String voiceName = cursor
					.getString(cursor.getColumnIndex("image"));
			int dur = cursor.getInt(cursor.getColumnIndex("duration"));
			// These two tags are what playVoice reads to find the file and the animation
			// direction.
			holder.layout.setTag(voiceName);
			holder.layout.setTag(R.id.activity_chatting_ll, direction);
			if(dur!=0){
				// Duration is in milliseconds and shown as whole seconds, so 3500 becomes "3″";
				// zero shows no label.
				holder.contentView.setText(new StringBuilder().append(dur/1000).append("″").toString());
			} else {
				holder.contentView.setText("");
			}
			// A row rebound while its clip plays gets the shared running animation instead of the
			// idle icon.
			if(playingTag!=null && voiceName.compareTo(playingTag) == 0){
				holder.imageView.setImageDrawable(voiceAnimation);
			} else{
				holder.imageView.setImageResource(direction==MessageDirection.RECEIVE?R.drawable.voice_icon : R.drawable.voice_icon_reverse);
			}
			holder.payload = voiceName;
		}

		String uid = cursor.getString(cursor.getColumnIndex("uid"));
		holder.nameView.setText(ContactQueries.getContactName(uid));
		long createTime = cursor.getLong(cursor.getColumnIndex("createtime"));
		holder.headView.setImageBitmap(AvatarCache.loadAvatar(uid));
		holder.headView.setTag(uid);
		MessageStatus status = MessageStatus.values()[cursor.getInt(cursor
				.getColumnIndex("status"))];
		if (status == MessageStatus.FAILED) {
			holder.failedView.setVisibility(View.VISIBLE);
		} else {
			holder.failedView.setVisibility(View.INVISIBLE);
		}

		// The position is captured before moveToPrevious moves the cursor back one row.
		final int position = cursor.getPosition();
		holder.timeView.setText(TimeFormat.formatDateTimeWeek(createTime));
		// The first row of the current page always shows its time; later rows show it only when 5
		// minutes or more after the previous row, so 10:00 then 10:04 hides it and 10:05 shows it.
		if (position == this.getOffset()) {
			holder.timeView.setVisibility(View.VISIBLE);
		} else if (cursor.moveToPrevious()) {
			long prevTime = cursor.getLong(cursor.getColumnIndex("createtime"));
			if (createTime - prevTime >= timeGapMillis) {
				holder.timeView.setVisibility(View.VISIBLE);
			} else {
				holder.timeView.setVisibility(View.GONE);
			}
		} else {
			holder.timeView.setVisibility(View.GONE);
		}
	}

	@Override
	public final int getViewTypeCount() {
		return 6;
	}
}
