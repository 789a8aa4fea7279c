/*
 * Base activity that wires a shared title bar (left and right clickable areas, a title text or
 * logo, and a progress indicator) and tracks whether the activity is on screen. setContentView
 * looks up the title-bar views once so the setters can use them, and the setters skip views the
 * layout lacks. The visible flag, set in onStart and cleared in onStop, gates showToast and the
 * pending-refresh flag. A notification named by a notifyid intent extra is cancelled when the
 * activity is created or receives a new intent.
 */
package com.renbevik.leju.ui;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renbevik.leju.AppManager;
import com.renbevik.leju.R;
import com.renbevik.leju.provider.log.Logger;
import com.renbevik.leju.ui.Preference.ProgressDialogBuilder;

@SuppressWarnings("deprecation")
public class CustomActivity extends Activity implements View.OnClickListener {
	private TextView titleText;
	private ImageView titleLogo;
	private Button titleLeftButton;
	private Button titleRightButton;
	private LinearLayout titleLeftLayout;
	private LinearLayout titleRightLayout;
	private LinearLayout progressLayout;
	private NotificationManager notificationManager;
	private ProgressDialogBuilder progressDialog;
	/**
	 * One Toast is reused, so a new message replaces the text of the one on screen instead of
	 * queuing another.
	 */
	private Toast toast = null;
	private boolean visible = true;
	private boolean refreshPending = false;

	/**
	 * While stopped, this only records that a refresh is wanted; once visible again, onStart calls
	 * it and the pending flag is cleared.
	 */
	protected void refreshIfPending() {
		if (!visible) {
			refreshPending = true;
		} else if (refreshPending) {
			refreshPending = false;
		}
	}

	protected final void setTitleText(int titleId) {
		// The app name as title switches the bar to the logo; the text is still set but stays
		// hidden.
		if (titleId == R.string.app_name) {
			showLogoHideTitle();
		}
		if (titleText != null) {
			titleText.setText(titleId);
		}
	}

	protected final void setTitleText(String title) {
		if (this.getResources().getString(R.string.app_name).equals(title)) {
			showLogoHideTitle();
		}
		if (titleText != null) {
			titleText.setText(title);
		}
	}
	
	/**
	 * Uses titleLogo and titleText without null checks, so it relies on the layout containing both
	 * views.
	 */
	private void showLogoHideTitle(){
		titleLogo.setVisibility(View.VISIBLE);
		titleText.setVisibility(View.GONE);
	}

	protected void onLeftClick() {
	}

	protected void onRightClick() {
	}

	protected final void setLeftButtonBackground() {
		if (titleLeftButton != null) {
			titleLeftButton.setBackgroundResource(R.drawable.button_right);
		}
	}

	protected final void setLeftButtonText(int textId) {
		if (titleLeftButton != null) {
			titleLeftButton.setText(textId);
		}
	}

	protected final void setLeftButtonText(String text) {
		if (titleLeftButton != null) {
			titleLeftButton.setText(text);
		}
	}

	protected final void setRightButtonBackground() {
		if (titleRightButton != null) {
			titleRightButton.setBackgroundResource(R.drawable.refresh_icon);
		}
	}

	protected final void setRightButtonText(int textId) {
		if (titleRightButton != null) {
			titleRightButton.setText(textId);
		}
	}

	protected final void setLeftVisibility(int visibility) {
		// GONE is treated as INVISIBLE
		if (visibility == View.GONE) {
			visibility = View.INVISIBLE;
		}
		if (titleLeftLayout != null) {
			titleLeftLayout.setVisibility(visibility);
		}
	}

	/**
	 * Swaps the right-hand area for the progress indicator; hideProgress reverses both steps.
	 */
	protected final void showProgress() {
		progressLayout.setVisibility(View.VISIBLE);
		this.setRightVisibility(View.INVISIBLE);
	}

	public final void hideProgress() {
		progressLayout.setVisibility(View.GONE);
		this.setRightVisibility(View.VISIBLE);
	}

	public final void setRightEnabled(boolean enable) {
		if (titleRightLayout != null) {
			titleRightLayout.setEnabled(enable);
		}
	}

	public final void setRightVisibility(int visibility) {
		// GONE is treated as INVISIBLE
		if (visibility == View.GONE) {
			visibility = View.INVISIBLE;
		}
		if (titleRightLayout != null) {
			titleRightLayout.setVisibility(visibility);
		}
	}

	/**
	 * Dismisses and then removes a managed dialog; any exception is printed and swallowed, so
	 * callers need not check first whether the dialog is showing.
	 */
	public final void dismissDialogSafely(int id) {
		try {
			this.dismissDialog(id);
			removeDialog(id);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final boolean isVisible() {
		return visible;
	}

	public final ProgressDialogBuilder getProgressDialog() {
		return progressDialog;
	}

	/**
	 * Nothing is shown while the activity is stopped.
	 */
	public final void showToast(String text) {
		if (visible) {
			if (toast == null) {
				toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
			} else {
				toast.setText(text);
			}
			toast.show();
		}
	}

	/**
	 * Unlike showToast, this shows even when the activity is not visible.
	 */
	protected final void showOfflineToast() {
		String text = getString(R.string.notify_offline);
		if (toast == null) {
			toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
		} else {
			toast.setText(text);
		}
		toast.show();
	}

	public final void showToast(int id) {
		showToast(getString(id));
	}
	
	/**
	 * Reads offline state from the global account manager, so it works without an activity
	 * instance.
	 */
	public static boolean isOffline() {
		return AppManager.instance.getAccountManager().isOffline();
	}
	
	@Override
	public void onClick(View v) {
		// Listeners are attached to the two layouts, not the buttons, so the ids compared here are
		// the layout ids.
		switch (v.getId()) {
		case R.id.title_ll_left:
			onLeftClick();
			break;
		case R.id.title_ll_right:
			onRightClick();
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		progressDialog = new ProgressDialogBuilder(this);
		notificationManager=(NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);
		// -1 marks an absent extra; any other value cancels that notification.
		int notifyId=getIntent().getIntExtra("notifyid", -1);
		if(notifyId!=-1){
			notificationManager.cancel(notifyId);
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Covers a new intent delivered to an existing instance, where onCreate does not run
		// again; notificationManager was already set in onCreate.
		int notifyId=intent.getIntExtra("notifyid", -1);
		Logger.debug("custom_newIntent---->"+notifyId);
		if(notifyId!=-1){
			notificationManager.cancel(notifyId);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		visible = true;
		if (refreshPending) {
			refreshIfPending();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		visible = false;
	}

	/**
	 * Subclasses must go through this overload for the title bar to be bound; any view missing
	 * from the layout stays null.
	 */
	@Override
	public void setContentView(int layoutResId) {
		super.setContentView(layoutResId);
		titleText = (TextView) this.findViewById(R.id.title_text);
		titleLeftButton = (Button) this.findViewById(R.id.title_bt_left);
		titleRightButton = (Button) this.findViewById(R.id.title_bt_right);
		titleLeftLayout = (LinearLayout) this.findViewById(R.id.title_ll_left);
		titleRightLayout = (LinearLayout) this
				.findViewById(R.id.title_ll_right);
		titleLogo = (ImageView) this.findViewById(R.id.title_logo_iv);
		progressLayout = (LinearLayout) this.findViewById(R.id.title_progress);
		if (titleLeftLayout != null) {
			titleLeftLayout.setOnClickListener(this);
		}
		if (titleRightLayout != null) {
			titleRightLayout.setOnClickListener(this);
		}
	}
}
