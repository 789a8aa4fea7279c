/*
 * Handles taps and long presses on MineActivity's activity list. A tap opens
 * ActivityContentActivity for the row's activity id. A long press reads the current receive
 * setting for that id and shows a confirm dialog whose message depends on it. The dialog's OK
 * button goes to an ActivityDialogListener built with that setting and the row's tag.
 */
package com.renbevik.leju.ui.mine;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.renbevik.leju.R;
import com.renbevik.leju.ui.Preference.DialogBuilder;
import com.renbevik.leju.ui.activity.ActivityContentActivity;
import com.renbevik.leju.ui.activity.ActivityTag;
import com.renbevik.leju.ui.setting.SettingPrefs;

final class ActivityItemListener implements AdapterView.OnItemClickListener,
    AdapterView.OnItemLongClickListener {

	private MineActivity activity;

  	ActivityItemListener(MineActivity mineActivity){
  		activity = mineActivity;
  	}

  	@Override
  	public final void onItemClick(AdapterView<?> parent, View view, int position,
  			long id) {
  		// Section headers carry no ActivityTag; a tap on one opens nothing.
  		ActivityTag tag = (ActivityTag) view.getTag();
  		if (tag == null)
  			return;

  		Intent intent = new Intent(activity, ActivityContentActivity.class);
  		// The opened screen is told which activity to show only through this id extra.
  		intent.putExtra("activityId", tag.activityId);

  		activity.startActivity(intent);

  	}

  	@Override
    public final boolean onItemLongClick(AdapterView<?> parent, View view,
                                         int position, long id) {
  		// A row without an ActivityTag makes tag.activityId throw; the catch then skips the dialog
  		// but still consumes the press.
  		try {
  			ActivityTag tag = (ActivityTag) view.getTag();
  			final String activityId = tag.activityId;
  			// This is a snapshot taken now; ActivityDialogListener writes its negation when OK is
  			// pressed.
  			final boolean receiving = SettingPrefs.isMessageReceive(activityId);

  			new DialogBuilder(activity).setTitle("提示").setMessageResId(
  					receiving ? R.string.notify_not_notify_activity_message
  							: R.string.notify_notify_activity_message)
  					.setPositiveButtonResId(R.string.ok,
  							new ActivityDialogListener(
  									this, activityId, receiving, tag)).addCancelButton().show();
  		} catch (Exception e) {
  		}
  		// The long press is consumed, so the item click does not fire as well.
  		return true;
  	}

  }
