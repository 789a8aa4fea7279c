/*
 * Lists the current user's circles from the circle content provider as alternating white and blue
 * rows, and links to the all-contacts and activated-contacts lists and to the new-circle screen.
 * onCreate registers updateHandler with the shared CircleManager, and onDestroy removes it.
 * refreshIfPending rebuilds every row each time it runs, tagging each row with its circle id so
 * the shared click and long-click listeners can tell the rows apart. showRenameDialog is a static
 * helper that builds the rename dialog for a given activity and circle.
 */
package com.renbevik.leju.ui.setting.circle;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renbevik.leju.AppManager;
import com.renbevik.leju.R;
import com.renbevik.leju.circle.Circle;
import com.renbevik.leju.circle.CircleManager;
import com.renbevik.leju.ui.OfflineActivity;
import com.renbevik.leju.ui.Preference.EditDialogBuilder;

import java.util.ArrayList;
import java.util.List;

public class CircleActivity extends OfflineActivity {
	private LinearLayout circleContainer;
	
	private LinearLayout allContactsButton;
	private LinearLayout clContactsButton;
	
	/**
	 * One listener instance serves every row; it has no per-row state and relies on the circle id
	 * placed in each row's tag by refreshIfPending.
	 */
	private View.OnClickListener itemClickListener = new CircleOpenListener(this);
	private View.OnLongClickListener itemLongClickListener = new CircleLongClickListener(this);
	/**
	 * @see android.app.Activity#onCreate(Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.circle);
		setLeftButtonText("新圈子");
		setLeftButtonBackground();
		setRightVisibility(View.INVISIBLE);

		setTitleText("圈子");
		
		// The handler is registered here and removed in onDestroy; the two calls must stay paired
		// across the lifecycle.
		circleManager = AppManager.instance.getCircleManager();
		circleManager.addHandler(updateHandler);
		
		circleContainer = (LinearLayout) findViewById(R.id.circle_ll_content);
		
		allContactsButton = (LinearLayout) findViewById(R.id.circle_ll_allcontact);
		allContactsButton.setOnClickListener(this);
		clContactsButton = (LinearLayout) findViewById(R.id.circle_ll_clcontact);
		clContactsButton.setOnClickListener(this);
		
		// circleContainer must be assigned before this call, because refreshIfPending starts by
		// clearing it.
		refreshIfPending();
	}

	@Override
	protected void onDestroy() {
		circleManager.removeHandler(updateHandler);
		super.onDestroy();
	}

	/**
	 * @see com.renbevik.leju.ui.OfflineActivity#onRightClick()
	 */
	@Override
	protected final void onRightClick() {
		super.onRightClick();
	}
	
	/**
	 * @see com.renbevik.leju.ui.OfflineActivity#onLeftClick()
	 */
	@Override
	protected final void onLeftClick() {
		super.onLeftClick();

		Intent i = new Intent(this, CircleNewActivity.class);
		startActivity(i);
	}

	/**
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		// Back is forwarded to the hosting parent activity, so this screen expects to run embedded
		// inside one.
		getParent().onBackPressed();
	}

	
	/**
	 * Results from started activities are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
	
	
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		switch(v.getId()) {
		case R.id.circle_ll_allcontact:
			{
				Intent i = new Intent(this, SystemCircleMemberActivity.class);
				// Type 0 makes SystemCircleMemberActivity list every contact of the current user.
				i.putExtra("type", 0);
				startActivity(i);
			}
			break;
		case R.id.circle_ll_clcontact:
			{
				Intent i = new Intent(this, SystemCircleMemberActivity.class);
				// Type 2 makes SystemCircleMemberActivity list only contacts whose actived column
				// is 1.
				i.putExtra("type", 2);
				startActivity(i);
			}
			break;
		}
	}

	/*
	 * 弹出重命名圈子的对话框，离线时只提示
	 */
	static void showRenameDialog(CircleActivity activity, String circleId, String circleName) {
		// When offline, only a toast is shown and no dialog is built. Otherwise
		// CircleRenameListener receives the builder and the circle id.
		if (isOffline()) {
			activity.showToast("离线模式下不能重命名圈子");
		} else {
			EditDialogBuilder builder = new EditDialogBuilder(activity);
			builder.withTitle("重命名")
					.setText(circleName)
					.setMaxLength()
					.setPositiveButtonResId(
							R.string.ok,
							new CircleRenameListener(activity, builder, circleId))
					.withCancelButton().withShow();
		}
	}

	@Override
	protected final void refreshIfPending() {
		super.refreshIfPending();
		
		// Existing rows are removed first so that repeated refreshes do not append duplicates.
		circleContainer.removeAllViews();
		
		ContentResolver resolver = getContentResolver();
		String selfphone = AppManager.instance.getAccountManager()
				.getAccount().getUsername();
		// Rows are limited to the logged-in username, and circle 0 is excluded, so only other
		// circles appear.
		Cursor c = resolver.query(Circle.contentUri, 
				null, 
				"selfphone = ? AND circleId <> 0", 
				new String[] { selfphone }, 
				null);
		
		List<Circle> result = new ArrayList<Circle>();
		// An empty cursor skips the loop and leaves result empty.
		if (c.moveToFirst()) {
			do {
				Circle circle = new Circle();
				circle.setName(c.getString(c.getColumnIndex("circle_name")));
				circle.setCircleId(c.getString(c.getColumnIndex("circleId")));
				result.add(circle);
			} while (c.moveToNext());
		}
		c.close();
		
		// With no circles, the container is hidden and the build prompt text is shown instead.
		if (result.size() == 0) {
			circleContainer.setVisibility(View.GONE);
			findViewById(R.id.circle_build_text).setVisibility(View.VISIBLE);
		} else {
			circleContainer.setVisibility(View.VISIBLE);
			findViewById(R.id.circle_build_text).setVisibility(View.GONE);
			
			for (int i = 0; i < result.size(); i++) {
				Circle circle = result.get(i);
				
				LinearLayout v = null;
		        // Even indexes use the white layout and odd indexes the blue one; three circles
		        // give white, blue, white.
		        if(i%2==0) {
		        	v = (LinearLayout) getLayoutInflater().inflate(R.layout.circle_item_white, null);
		        } else {
		        	v = (LinearLayout) getLayoutInflater().inflate(R.layout.circle_item_blue, null);
		        }
		        
		        TextView tv = (TextView) v.findViewById(R.id.circle_item_tv);
		        tv.setText(circle.getName());
		        
		        View item = v.findViewById(R.id.setting_ll_item);
				// The circle id string in the tag is what the row listeners read to know which
				// circle was touched.
				item.setTag(circle.getCircleId());
				item.setOnClickListener(itemClickListener);
				item.setOnLongClickListener(itemLongClickListener);
				
				circleContainer.addView(v);
			}
		}
	}

	CircleManager circleManager;

	/**
	 * Field initializers run at construction, so the handler exists before onCreate registers it.
	 */
	private Handler updateHandler = new CircleHandler(this);
}
