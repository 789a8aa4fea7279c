/*
 * Long-pressing a circle row opens an options dialog for that circle, handing the row's id and its
 * displayed name to CircleOptionsListener.
 */
package com.renbevik.leju.ui.setting.circle;

import android.view.View;
import android.widget.TextView;

import com.renbevik.leju.R;
import com.renbevik.leju.ui.Preference.DialogBuilder;

final class CircleLongClickListener implements View.OnLongClickListener {

	final CircleActivity activity;

	CircleLongClickListener(CircleActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onLongClick(View view) {
		// The row's tag holds the circle id; a row with no tag would throw NullPointerException
		// here.
		final String circleId = view.getTag().toString();
		final String circleName = ((TextView) view
				.findViewById(R.id.circle_item_tv)).getText().toString();
		new DialogBuilder(activity)
				.addCancelButton()
				.setItemsResId(R.array.circle_options,
						new CircleOptionsListener(this, circleId, circleName))
				.show();
		// Returning true consumes the long press, so no ordinary click follows it.
		return true;
	}

}
