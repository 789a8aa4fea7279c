/*
 * Linear layout that, after every size change, posts a HideEmotionRunnable with the new height, so
 * the emotion panel is hidden once the layout shrinks below its limit.
 */
package com.renbevik.leju.ui.Emoji;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class SessionLayout extends LinearLayout {

	private Handler handler = new Handler();

	int heightLimit;


	GridView emotionGrid;
	ImageView emotionButton;


	public SessionLayout(Context context, AttributeSet atts) {
		super(context, atts);

		// Three quarters of the screen height: for example, 1280 px gives 960.
		heightLimit = context.getResources().getDisplayMetrics().heightPixels * 3 / 4;

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		handler.post(new HideEmotionRunnable(this,h));
	}

}
