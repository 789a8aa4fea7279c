/*
 * Reacts to a tap on a chat row by reading the ChatViewHolder stored as the row's tag. Text rows
 * are ignored, image rows open ImageViewActivity with the row's payload as imageId, and voice rows
 * pass their voice layout to the chat adapter's playVoice.
 */
package com.renbevik.leju.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.renbevik.leju.R;
import com.renbevik.leju.chat.MessageType;
import com.renbevik.leju.storage.StorageManager;
import com.renbevik.leju.ui.share.ImageViewActivity;
import com.renbevik.leju.util.StringUtils;

import java.io.File;

/**
 * ListView Item点击事件
 */
final class ItemClickListener implements AdapterView.OnItemClickListener {
	private ActivityContentActivity activity;

	ItemClickListener(ActivityContentActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ChatViewHolder holder = (ChatViewHolder) view.getTag();

		if (holder.type == MessageType.TEXT) {
			return;
		}

		if (holder.type == MessageType.IMAGE) {
			String imageId = holder.payload;
			// An image row with an empty payload has no image to open, so the tap is dropped.
			if (StringUtils.isEmpty(imageId)) {
				return;
			}
			new File(StorageManager.imageDir + File.separator
					+ imageId);
			Intent intent = new Intent(view.getContext(),
					ImageViewActivity.class);
			intent.putExtra("imageId", imageId);
			activity.startActivity(intent);
		} else if (holder.type == MessageType.VOICE) {
			View voiceLayout = view.findViewById(R.id.activity_chatting_ll);
			activity.chatAdapter.playVoice(voiceLayout);
		}
	}

}
