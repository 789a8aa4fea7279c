/*
 * Posted by SessionLayout after each size change. When the new height is below the layout's limit,
 * it hides the emotion grid and resets the emotion button icon. It caches both looked-up views in
 * the layout's package fields for later runs.
 */
package com.renbevik.leju.ui.Emoji;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.renbevik.leju.R;

final class HideEmotionRunnable implements Runnable {

	private SessionLayout layout;
	private final int height;

	HideEmotionRunnable(SessionLayout layout,int height) {
		this.layout = layout;
		this.height = height;
	}

	@Override
	public final void run() {
		if (height < layout.heightLimit) {
			if (layout.emotionGrid == null)
				layout.emotionGrid = (GridView) layout
						.findViewById(R.id.activity_content_gv_emotion);

			layout.emotionGrid.setVisibility(View.GONE);
			
			if (layout.emotionButton == null)
				layout.emotionButton = (ImageView) layout
						.findViewById(R.id.activity_content_iv_emotion);
			
			layout.emotionButton.setImageResource(R.drawable.btn_emotion);
		}
	}
}
