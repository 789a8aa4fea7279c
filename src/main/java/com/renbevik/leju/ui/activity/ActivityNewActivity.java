/*
 * Drives the screen for creating a new event or editing an existing one, picked by whether the
 * launching intent carries an "activityId". For a new event it restores a stored draft in onCreate
 * and, when the screen is destroyed, either saves a fresh draft or clears it, depending on
 * shouldSaveDraft. For an edit it loads the member list and then fills the form through
 * refreshIfPending. Date, member and photo choices come back through onActivityResult into the
 * shared fields startTime, endTime, memberIds and imagePath. onRightClick validates those fields,
 * builds an Activity2 and hands it to the activity manager, whose handler is registered in
 * onCreate and removed in onDestroy.
 */
package com.renbevik.leju.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.renbevik.leju.AppManager;
import com.renbevik.leju.CLApplication;
import com.renbevik.leju.R;
import com.renbevik.leju.share.Activity2;
import com.renbevik.leju.share.ActivityManager2;
import com.renbevik.leju.share.ObjectStore;
import com.renbevik.leju.ui.CustomActivity;
import com.renbevik.leju.ui.Preference.DialogBuilder;
import com.renbevik.leju.ui.Preference.ProgressDialogBuilder;
import com.renbevik.leju.ui.contact.ContactCircleChoiceActivity;
import com.renbevik.leju.ui.helper.ActivityQueries;
import com.renbevik.leju.ui.helper.ContactQueries;
import com.renbevik.leju.ui.helper.ImageUtils;
import com.renbevik.leju.ui.input.MaxLengthToastFilter;
import com.renbevik.leju.util.AudioHelper;
import com.renbevik.leju.util.StringUtils;
import com.renbevik.leju.util.TimeFormat;

import java.util.ArrayList;
import java.util.Calendar;

public class ActivityNewActivity extends CustomActivity {
	/**
	 * Stored event being edited; loaded only when activityId is non-empty, so it stays null for a
	 * new event.
	 */
	private Activity2 activityInfo;

	/**
	 * Null or empty means a new event; this decides draft handling, validation rules and which
	 * publish call is made.
	 */
	private String activityId;

	/**
	 * Contact ids picked on the member screen; null until a pick or draft restore, and null counts
	 * as no members.
	 */
	private long[] memberIds;

	/**
	 * Contact ids of the other users already in the edited event; slots whose uid maps to no
	 * contact stay 0.
	 */
	private long[] keepIds;

	private CheckBox inviteCheckBox;

	private TextView memberText;

	private EditText addressEdit;

	private EditText contentEdit;

	private TextView startDateText;
	private TextView endDateText;

	private ActivityManager2 activityService;
	private Handler handler;

	Button pictureButton;
	Uri imageUri;
	String imagePath;
	private String savedImagePath;

	/**
	 * Photo request codes; the member request uses requestMembers, which shares the value 1 with
	 * choiceMembers, the code passed to startActivityForResult.
	 */
	private final int requestCapture = 2;
	private final int requestPick = 3;
	private final int requestStartTime = 4;
	private final int requestEndTime = 5;
	private final int requestMembers = 1;

	/**
	 * Passed as "dayCount" to the start-time picker; the end-time picker gets MAX_DAY_COUNT
	 * instead.
	 */
	private final int noDayLimit = Integer.MAX_VALUE;
	private final int MAX_DAY_COUNT = 31;

	/**
	 * The 1000L makes this long arithmetic: 31 days is 2,678,400,000 ms, which is above
	 * Integer.MAX_VALUE (2,147,483,647).
	 */
	private final long MONTH_MILLIS = 1000L * 60 * 60 * 24 * 31;

	private final int choiceMembers = 1;
	private final int choiceImage = 3;

	private final int dialogProgress = 4;
	private final int dialogSaveDraft = 5;

	/**
	 * -1 marks a time the user has not set; both the draft and the published Activity2 store -1 as
	 * is.
	 */
	private long startTime = -1;
	private long endTime = -1;
	/**
	 * Lower bound for the start time while editing, taken from the event's publish timestamp.
	 */
	private long minStartTime = 0;

	/**
	 * Read in onDestroy for a new event only: true stores the form as a draft, false clears any
	 * stored draft.
	 */
	boolean shouldSaveDraft = false;

	/**
	 * The handler is built in the constructor so it exists before onCreate registers it with the
	 * activity manager.
	 */
	public ActivityNewActivity() {
		handler = new ActivityNewHandler(this);
	}

	/**
	 * Counts new picks plus members kept from the edited event, treating either null array as 0.
	 */
	private int selectedCount() {
		return (memberIds != null ? memberIds.length : 0)
				+ (keepIds != null ? keepIds.length : 0);
	}

	@Override
	final protected void refreshIfPending() {
		super.refreshIfPending();
		// Only for an edit, and needs activityInfo-backed views from onCreate, which calls this
		// after filling keepIds.
		if (!StringUtils.isEmpty(activityId)) {
			activityInfo = ActivityQueries.queryActivity(activityId);
			startTime = activityInfo.getActivityTime();
			startDateText.setText(TimeFormat.formatDateTimeWeek(startTime));
			endTime = activityInfo.getActivityEndTime();
			endDateText.setText(TimeFormat.formatDateTimeWeek(endTime));
			addressEdit.setText(activityInfo.getActivityPlace());
			contentEdit.setText(activityInfo.getContent());
			// A maxMembers of 1 checks the invite box; the box is locked because the setting
			// cannot change on edit.
			inviteCheckBox.setChecked(activityInfo.getMaxMembers() == 1);
			inviteCheckBox.setEnabled(false);
			imagePath = activityInfo.getImageAddress() == null
					|| activityInfo.getImageAddress().size() == 0 ? null : activityInfo
					.getImageAddress().get(0);
			// Remembers the loaded image so onRightClick can tell whether a new one was picked.
			savedImagePath = imagePath;
			if (!StringUtils.isEmpty(imagePath)) {
				pictureButton.setBackgroundDrawable(new BitmapDrawable(
						ImageUtils.getCachedImage(imagePath)));
				pictureButton.setText("");
			}
			memberText.setText("已选" + selectedCount() + "人");
			// The publish timestamp becomes the earliest allowed start for this edit.
			minStartTime = activityInfo.getTimestamp();
		}
	}

	@Override
	final protected void onLeftClick() {
		boolean hasInput = false;
		if (StringUtils.isEmpty(activityId)) {
			// Any set time, non-blank text, picked member array (even an empty one) or image
			// counts as input worth a draft.
			hasInput = startTime != -1 || endTime != -1;
			hasInput = hasInput || addressEdit.getText().toString().trim().length() != 0;
			hasInput = hasInput || contentEdit.getText().toString().trim().length() != 0;
			hasInput = hasInput || memberIds != null;
			hasInput = hasInput || imagePath != null;

			if (hasInput) {
				showDialog(dialogSaveDraft);
			} else {
				// With no input, finishing leaves shouldSaveDraft false, so onDestroy clears any
				// older stored draft.
				this.finish();
			}
		} else {
			finish();
		}
	}

	@Override
	final protected void onRightClick() {
		// New events need at least one picked member; edits may publish with none added.
		if (StringUtils.isEmpty(activityId) && (memberIds == null || memberIds.length == 0)) {
			Toast.makeText(this, "请添加参与者", Toast.LENGTH_SHORT).show();
			return;
		}
		if (isOffline()) {
			showToast("离线模式下不能发布活动");
			return;
		}
		Activity2 activity = new Activity2();
		// The checks form an else-if chain, so at most one branch runs and only its rule is
		// applied.
		if (startTime != -1 || endTime != -1) {
			if (startTime != -1 && endTime == -1) {
				// No end time: end at the last millisecond of the start day
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(startTime);
				// Example: a start at 14:30 on the 5th moves to the 6th, is set to 00:00:00.000,
				// then steps back 1 ms to 23:59:59.999 on the 5th.
				cal.add(Calendar.DAY_OF_YEAR, 1);
				cal.set(Calendar.HOUR_OF_DAY, 0);
				cal.set(Calendar.MINUTE, 0);
				cal.set(Calendar.SECOND, 0);
				cal.set(Calendar.MILLISECOND, 0);
				cal.add(Calendar.MILLISECOND, -1);
				endTime = cal.getTimeInMillis();
			} else if (startTime != -1 && endTime < startTime) {
				showToast("结束时间必须大于开始时间");
				return;
			} else if (startTime == -1 && endTime != -1) {
				showToast("请设置开始时间");
				return;
			} else if (!(activityInfo == null) && startTime != -1
					&& startTime < minStartTime) {
				showToast("开始时间必须大于活动的发布时间");
				return;
			} else if (activityInfo == null && startTime != -1
					&& startTime < System.currentTimeMillis()) {
				showToast("开始时间必须大于当前时间");
				return;
			} else if (startTime != -1 && endTime != -1
					&& endTime - startTime > MONTH_MILLIS) {
				System.out.println(endTime - startTime);
				System.out.println(MONTH_MILLIS);
				showToast("活动时间间隔必须小于一个月");
				return;
			}
		}
		activity.setActivityTime(startTime);
		activity.setActivityEndTime(endTime);

		// A blank address is replaced with a default string resource and blank content with a
		// placeholder, unlike the draft, which stores null.
		if (addressEdit.getText().toString().trim().length() != 0) {
			activity.setActivityPlace(addressEdit.getText().toString());
		} else {
			activity.setActivityPlace(getResources().getString(R.string.default_adress));
		}

		activity
				.setContent((contentEdit.getText().toString().trim().length() == 0) ? "内容待定"
						: contentEdit.getText().toString());
		activity.setMaxMembers(inviteCheckBox.isChecked() ? 1 : 0);

		ArrayList<String> list = new ArrayList<String>();
		if (memberIds != null) {
			for (long id : memberIds) {
				list.add(Long.toString(id));
			}
		}
		activity.setMembers(list);

		// New events always go through uploadImage; saveShareImage is called first, even when
		// imagePath is null.
		if (StringUtils.isEmpty(activityId)) {
			imagePath = ImageUtils.saveShareImage(imagePath);
			activityService.uploadImage(imagePath, activity);
		} else {
			activity.setActivityIdValue(activityId);

			// A pick or capture assigns imagePath a new string, so an unchanged image skips the
			// upload and only updates the fields.
			if (savedImagePath != imagePath) {
				imagePath = ImageUtils.saveShareImage(imagePath);
				activityService.uploadImageForUpdate(imagePath, activity);
			} else {
				activityService.updateActivity(activity);
			}
		}

		// The progress dialog stays up until the activity manager reports back through the
		// registered handler.
		showDialog(dialogProgress);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// The member screen returns its full selection in "ids", replacing memberIds rather
			// than adding to it.
			if (requestCode == requestMembers) {
				memberIds = data.getLongArrayExtra("ids");
				memberText.setText("已选" + selectedCount() + "人");
			}

			if (requestCode == requestCapture || requestCode == requestPick) {
				String picFilePath = "";

				if (requestCode == requestPick) {
					Uri img = data.getData();
					// File URIs already hold a path; other schemes are resolved through
					// AudioHelper.getPicturePath, and null there aborts with a toast.
					if (img.getScheme().equalsIgnoreCase("file")) {
						picFilePath = img.getPath();
					} else {
						picFilePath = AudioHelper.getPicturePath(this, img);
					}

					if (picFilePath == null) {
						Toast.makeText(this, "无法加载图片", Toast.LENGTH_LONG).show();
						return;
					}
				} else {
					// A capture reads the path from imageUri; if imageUri is null the path stays
					// empty.
					if (imageUri != null) {
						picFilePath = imageUri.getPath();
					}
				}
				// The image is accepted only if it decodes at the 70dp size; on failure imagePath
				// keeps its previous value.
				Bitmap bitmap = ImageUtils.decodeScaledBitmap(picFilePath,
						CLApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.dp70));
				if (bitmap != null) {
					imagePath = picFilePath;
					pictureButton.setBackgroundDrawable(new BitmapDrawable(
							bitmap));
					pictureButton.setText("");
				} else {
					Toast.makeText(this, "无法加载图片", Toast.LENGTH_LONG).show();
				}
			} else if (requestCode == requestStartTime) {
				// A missing "time" extra falls back to the current time.
				startTime = data.getLongExtra("time", System.currentTimeMillis());
				startDateText.setText(TimeFormat.formatDateTimeWeek(startTime));
				
				if (startTime != -1 && endTime == -1 || startTime == -1) {
					
				}
				
			} else if (requestCode == requestEndTime) {
				endTime = data
						.getLongExtra("time", System.currentTimeMillis());
				endDateText.setText(TimeFormat.formatDateTimeWeek(endTime));
			}
		}
	}

	@Override
	public void onBackPressed() {
		onLeftClick();
	}

	/**
	 * Clicks on the member button and on the member count text both open the same picker.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.activity_new_btn_add_member:
		case R.id.activity_new_tv_member:
			// Current picks and kept members are sent so the picker can show both.
			Intent intent = new Intent(this, ContactCircleChoiceActivity.class);
			intent.putExtra("ids", memberIds);
			intent.putExtra("keepids", keepIds);
			startActivityForResult(intent, choiceMembers);
			break;
		case R.id.activity_new_btn_picture:
			// No image yet offers photo sources; with an image a different option list is shown.
			if (imagePath == null) {
				new DialogBuilder(this).setItemsResId(
						R.array.setting_head_options,
						new PhotoSourceListener(this)).addCancelButton().show();
			} else {
				new DialogBuilder(this).setItemsResId(
						R.array.pick_photo_options,
						new PhotoChoiceListener(this)).addCancelButton().show();
			}

			break;
		case R.id.activity_new_btn_pick:
			// Editing an event whose stored start has passed blocks changing the start time.
			if (!StringUtils.isEmpty(activityId) && activityInfo.getActivityTime() != -1
					&& activityInfo.getActivityTime() < System.currentTimeMillis()) {
				showToast("活动已开始，无法编辑开始时间");
				break;
			}
			// Editing a future event opens the picker at the current start with the publish time
			// as "mintime".
			if (!StringUtils.isEmpty(activityId) && activityInfo.getActivityTime() != -1
					&& activityInfo.getActivityTime() > System.currentTimeMillis()) {
				Intent startTimeIntent = new Intent(this,
						DateActivity2.class);
				startTimeIntent.putExtra("time", startTime);
				startTimeIntent.putExtra("mintime", minStartTime);
				startTimeIntent.putExtra("mintimeStr", "发布时间");
				startTimeIntent.putExtra("dayCount", noDayLimit);
				startActivityForResult(startTimeIntent,
						requestStartTime);
				break;
			}
			// New events, and edits whose stored start is -1, open the picker at the chosen start
			// or now, with no "mintime" extra.
			Intent startTimeIntent = new Intent(this, DateActivity2.class);
			startTimeIntent.putExtra("time",
					startTime == -1 ? System.currentTimeMillis() : startTime);
			startTimeIntent.putExtra("mintimeStr", "当前时间");
			startTimeIntent.putExtra("dayCount", noDayLimit);
			startActivityForResult(startTimeIntent,
					requestStartTime);
			break;
		case R.id.activity_new_btn_pick2:
			Intent timeIntent = new Intent(this, DateActivity2.class);
			// Initial end is the set end, else the start, else now.
			timeIntent
					.putExtra(
							"time",
							endTime == -1 ? (startTime == -1 ? System
									.currentTimeMillis() : startTime) : endTime);
			// The end picker is limited to 31 days and bounded below by the start or, if unset,
			// now.
			timeIntent.putExtra("dayCount", MAX_DAY_COUNT);
			timeIntent.putExtra("mintimeStr",
					startTime == -1 ? "当前时间" : "开始时间");
			timeIntent.putExtra("mintime", startTime == -1 ? System
					.currentTimeMillis() : startTime);
			startActivityForResult(timeIntent, requestEndTime);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_new);
		// Keeps the soft keyboard hidden when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		activityId = getIntent().getStringExtra("activityId");

		// The handler added here must be removed in onDestroy, which does so.
		activityService = AppManager.instance.getActivityManager();
		activityService.addHandler(handler);

		findViewById(R.id.activity_new_btn_add_member).setOnClickListener(this);

		pictureButton = (Button) findViewById(R.id.activity_new_btn_picture);
		pictureButton.setOnClickListener(this);

		startDateText = (TextView) findViewById(R.id.activity_new_et_date);
		endDateText = (TextView) findViewById(R.id.activity_new_et_date2);

		addressEdit = (EditText) findViewById(R.id.activity_new_et_address);
		addressEdit.setFilters(new InputFilter[] { new MaxLengthToastFilter(
				this, 140, "长度不能超过140") });

		contentEdit = (EditText) findViewById(R.id.activity_new_et_content);
		contentEdit.setFilters(new InputFilter[] { new MaxLengthToastFilter(
				this, 140, "长度不能超过140") });

		findViewById(R.id.activity_new_btn_pick).setOnClickListener(this);
		findViewById(R.id.activity_new_btn_pick2).setOnClickListener(this);

		inviteCheckBox = (CheckBox) findViewById(R.id.activity_new_cb_invite);
		inviteCheckBox.setChecked(true);

		memberText = (TextView) findViewById(R.id.activity_new_tv_member);

		setLeftButtonText(R.string.back);
		setRightButtonText(R.string.publish);

		if (StringUtils.isEmpty(activityId)) {
			setTitleText(R.string.create_new_activity);
		} else {
			setTitleText(R.string.edit_activity);
		}

		if (!StringUtils.isEmpty(activityId)) {
			Cursor oldMembers = ActivityQueries.queryOtherUsers(activityId);
			// The array is sized from the cursor, so unmatched uids leave 0 entries in place.
			keepIds = new long[oldMembers.getCount()];

			if (oldMembers.moveToFirst()) {
				do {
					String uid = oldMembers.getString(oldMembers
							.getColumnIndex("uid"));

					uid = ContactQueries.getContactId(uid);

					if (!StringUtils.isEmpty(uid)) {
						keepIds[oldMembers.getPosition()] = Long.parseLong(uid);
					}
				} while (oldMembers.moveToNext());
			}
			oldMembers.close();

			// Runs only after all views are bound, since refreshIfPending writes to them.
			refreshIfPending();
		} else {
			// A new event restores the draft stored by an earlier onDestroy, if any.
			Activity2 draft = ObjectStore.loadActivity();

			if (draft != null) {
				startTime = draft.getActivityTime();
				// -1 is shown as a blank field rather than a formatted date.
				if (startTime == -1) {
					startDateText.setText(null);
				} else
					startDateText.setText(TimeFormat.formatDateTimeWeek(startTime));

				endTime = draft.getActivityEndTime();

				if (endTime == -1) {
					endDateText.setText(null);
				} else {
					endDateText.setText(TimeFormat.formatDateTimeWeek(endTime));
				}

				addressEdit.setText(draft.getActivityPlace());
				contentEdit.setText(draft.getContent());
				inviteCheckBox.setChecked(draft.getMaxMembers() == 1);
				// The draft always holds a one-item list that may contain null, so get(0) can give
				// null and the isEmpty check guards it.
				imagePath = (draft.getImageAddress() == null) ? null : draft.getImageAddress().get(0);

				if (!StringUtils.isEmpty(imagePath)) {
					Bitmap bitmap = ImageUtils.decodeScaledBitmap(imagePath,
							CLApplication.getInstance().getResources()
									.getDimensionPixelSize(R.dimen.dp70));
					pictureButton.setBackgroundDrawable(new BitmapDrawable(
							bitmap));
					pictureButton.setText("");
				}

				// Draft member ids are stored as strings and parsed back to longs here.
				ArrayList<String> ids = draft.getMembers();
				memberIds = new long[ids.size()];

				for (int i = 0; i < memberIds.length; i++) {
					memberIds[i] = Long.parseLong(ids.get(i));
				}

				memberText.setText("已选" + ids.size() + "人");
			}
		}
	}

	/**
	 * onRightClick shows the progress dialog; onLeftClick shows the save-draft dialog when there
	 * is input.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		if (id == dialogProgress) {
			ProgressDialogBuilder builder = new ProgressDialogBuilder(this);
			builder.setMessage("正在发布...");
			dialog = builder.getDialog();
		} else if (id == dialogSaveDraft) {
			DialogBuilder builder = new DialogBuilder(this);
			builder.setMessage("是否保存草稿?");
			builder.setPositiveButton("确认", new ActivityNewConfirmListener(
					this));
			builder.setNegativeButton("取消", new ActivityNewCancelListener(this));
			dialog = builder.getDialog();
		} else {
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the handler added in onCreate.
		activityService.removeHandler(handler);

		// Drafts are only kept for new events; edits never touch the stored draft.
		if (StringUtils.isEmpty(activityId)) {
			if (shouldSaveDraft) {
				Activity2 draft = new Activity2();
				draft.setActivityTime(startTime);
				draft.setActivityEndTime(endTime);

				if (addressEdit.getText().toString().trim().length() != 0) {
					draft.setActivityPlace(addressEdit.getText().toString());
				} else {
					// Blank fields are saved as null so a restored draft shows empty text rather
					// than defaults.
					draft.setActivityPlace(null);
				}

				draft.setContent((contentEdit.getText().toString().trim().length() != 0) ? contentEdit
						.getText().toString() : null);
				draft.setMaxMembers(inviteCheckBox.isChecked() ? 1 : 0);

				ArrayList<String> list = new ArrayList<String>();
				if (memberIds != null) {
					for (long id : memberIds) {
						list.add(Long.toString(id));
					}
				}
				draft.setMembers(list);

				ArrayList<String> imageList = new ArrayList<String>();
				imageList.add(imagePath);
				draft.setImageAddress(imageList);
				ObjectStore.saveActivity(draft);
			} else {
				// Saving null clears the stored draft, as after publishing or leaving an empty
				// form.
				ObjectStore.saveActivity(null);
			}
		}
	}
}
