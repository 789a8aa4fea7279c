/*
 * Supplies one ImageView per entry of EmojiManager's static emoji list, in list order; getCount
 * and getView both read that list directly. Each getView call builds a new ImageView and does not
 * reuse convertView.
 */
package com.renbevik.leju.ui.Emoji;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

public final class EmojiAdapter extends BaseAdapter {
	private Context context;

	public EmojiAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return EmojiManager.emojis.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = new ImageView(context);
		imageView
				.setImageResource(((EmojiItem) EmojiManager.emojis
						.get(position)).getResId());
		return imageView;
	}

}
