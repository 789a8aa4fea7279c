/*
 * Shows one activity record, chosen by the "activityId" extra, as a details page and a chat page
 * held in a ViewFlipper and switched by two radio tabs. onCreate inflates either the public or the
 * private layout stub, finds that variant's views, registers one handler with four managers
 * (removed again in onDestroy), and then calls refreshIfPending. refreshIfPending re-reads the
 * record through bindActivity and requeries the chat list. bindActivity sets button and layout
 * states from the owner, joined, blocked and expired flags, and switchPage applies the same flags
 * to the title bar's right button. Text, voice and image messages go through the message manager,
 * and each send ends with refreshIfPending.
 */
package com.renbevik.leju.ui.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.renbevik.leju.AppManager;
import com.renbevik.leju.CLApplication;
import com.renbevik.leju.R;
import com.renbevik.leju.share.Activity2;
import com.renbevik.leju.share.ActivityManager2;
import com.renbevik.leju.provider.log.Logger;
import com.renbevik.leju.circle.BlackListManager;
import com.renbevik.leju.circle.CircleManager;
import com.renbevik.leju.circle.Contact;
import com.renbevik.leju.chat.MessageManager;
import com.renbevik.leju.chat.MessageType;
import com.renbevik.leju.ui.CustomActivity;
import com.renbevik.leju.ui.Emoji.EmojiAdapter;
import com.renbevik.leju.ui.Emoji.EmojiItem;
import com.renbevik.leju.ui.Emoji.EmojiManager;
import com.renbevik.leju.ui.Preference.DialogBuilder;
import com.renbevik.leju.ui.contact.ContactCircleChoiceActivity;
import com.renbevik.leju.ui.helper.ActivityQueries;
import com.renbevik.leju.ui.helper.ContactQueries;
import com.renbevik.leju.ui.helper.ImageUtils;
import com.renbevik.leju.ui.input.MaxLengthToastFilter;
import com.renbevik.leju.ui.setting.circle.ContactNewActivity;
import com.renbevik.leju.ui.share.ShareHelper;
import com.renbevik.leju.ui.share.ShareUserActivity;
import com.renbevik.leju.ui.widget.ExpandTextView;
import com.renbevik.leju.util.AudioHelper;
import com.renbevik.leju.util.StringUtils;
import com.renbevik.leju.util.TimeFormat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ActivityContentActivity extends CustomActivity implements
		View.OnTouchListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener,
		CompoundButton.OnCheckedChangeListener,
		RadioGroup.OnCheckedChangeListener {
	/**
	 * Replaces activityInfo with a fresh query by the same id, so every refresh shows the stored
	 * state rather than the copy loaded in onCreate. Only the views of the stub inflated in
	 * onCreate are non-null, so each branch here must match the isPublic value that chose that
	 * stub.
	 */
	final void bindActivity() {
		activityInfo = ActivityQueries.queryActivity(activityInfo
				.getActivityId());
		timeText.setText("开始:"
				+ TimeFormat.formatDateTimeWeek(activityInfo.getActivityTime())
				+ "\n结束:"
				+ TimeFormat.formatDateTimeWeek(activityInfo
						.getActivityEndTime()));
		addressText.setText(activityInfo.getActivityPlace());
		chatTimeText.setText(TimeFormat.formatDateTimeWeek(activityInfo
				.getActivityTime()));
		chatPlaceText.setText(activityInfo.getActivityPlace());

		// An end time of -1 means there is no end, so the activity never expires. Any other end
		// time earlier than now sets isExpired; switchPage reads it later.
		long now = Calendar.getInstance().getTimeInMillis();
		if (activityInfo.getActivityEndTime() != -1
				&& activityInfo.getActivityEndTime() < now) {
			isExpired = true;
		} else {
			isExpired = false;
		}

		if (isPublic) {// 公共活动
			inviterLayout.setVisibility(View.GONE);

			expandContent.setText(activityInfo.getContent());

			titleText.setText(activityInfo.getRemark());

			// In this branch a getCapacity() value of 1 is read as already joined, and a
			// getMaxMembers() value of 1 as allowed to forward; any other value means no.
			final boolean isJoined = (activityInfo.getCapacity() == 1 ? true : false);
			final boolean canForward = (activityInfo.getMaxMembers() == 1 ? true : false);

			if (isJoined) {
				joinButton.setEnabled(false);
				joinButton.setText("已参加");
			} else {
				joinButton.setEnabled(true);
				joinButton.setText("参加");
			}
			if (canForward) {
				inviteButton.setEnabled(true);
			} else {
				inviteButton.setEnabled(false);
			}
			// The expiry check comes after the joined and forward checks so that it overrides both
			// and leaves both buttons disabled.
			if (isExpired) {
				joinButton.setEnabled(false);
				inviteButton.setEnabled(false);
			}

			imageScroll.showImages(activityInfo);

			// The limit row shows getRepeat(), and the amount row shows the comment count.
			limitText.setText(Integer.toString(activityInfo.getRepeat()));
			amountText.setText(Integer.toString(activityInfo.getCommentCount()));
		} else {// 私人活动
			contentText.setText(activityInfo.getContent());
			List<String> attachments = activityInfo.getAttachments();
			// Only the first attachment is used as the cover; with no attachments fileName stays
			// null.
			String fileName = null;
			if (attachments != null && attachments.size() != 0) {
				fileName = attachments.get(0);
			}
			Bitmap image = ImageUtils.getCachedImage(fileName);
			coverImage.setImageBitmap(image);
			coverImage.setTag(fileName);

			// The image click handler is attached only when a cached bitmap exists, so an empty
			// cover does nothing when tapped.
			if (image == null) {
				coverImage.setOnClickListener(null);
			} else {
				coverImage.setOnClickListener(new ImageClickListener(this, activityInfo));
			}

			// When the cover is not cached but a name exists, the name is handed to
			// activityManager.downloadImage.
			if (image == null
					&& !StringUtils.isEmpty(fileName)) {
				activityManager.downloadImage(fileName);
			}

			// The owner sees join feedback instead of the save, refuse, recover and option rows.
			if (isOwner) {
				feedbackLayout.setVisibility(View.VISIBLE);
				saveRefuseLayout.setVisibility(View.GONE);
				layoutRecover.setVisibility(View.GONE);
				findViewById(R.id.activity_content_ll_option).setVisibility(
						View.GONE);

				// Both cursors are used only for their row counts and are closed right away.
				Cursor curJoin = ActivityQueries.queryJoinedUsers(activityInfo
						.getActivityId());
				Cursor curunJoin = ActivityQueries.queryUnjoinedUsers(activityInfo
						.getActivityId());
				int countJoin = curJoin.getCount();
				int countunJoin = curunJoin.getCount();
				curJoin.close();
				curunJoin.close();
				// This is the joined share as a whole percent of the max of 100 set in onCreate.
				// Example: 3 joined and 1 not joined gives 300 / 4 = 75; no members at all gives 0.
				feedbackProgress.setProgress(countJoin + countunJoin == 0 ? 0 : (100 * countJoin)
						/ (countJoin + countunJoin));
				joinCountText.setText(Integer.toString(countJoin));
				unjoinCountText.setText(Integer.toString(countunJoin));

				if (isExpired) {
					// For an expired activity the owner's edit button is removed entirely (GONE),
					// not just hidden.
					setRightVisibility(View.GONE);
				}
			} else {

				// Everyone except the owner sees the option row and no feedback.
				feedbackLayout.setVisibility(View.GONE);
				findViewById(R.id.activity_content_ll_option).setVisibility(
						View.VISIBLE);

				// A sender who is a saved contact gets neither save/refuse nor recover. A sender
				// found only in the black list counts as blocked and gets recover. Anyone else
				// gets save/refuse. The black list is consulted only when there is no contact.
				boolean hasContact = ContactQueries.hasContact(activityInfo.getTitle());
				isBlocked = false;
				if (!hasContact) {
					isBlocked = ContactQueries.isBlocked(activityInfo.getTitle());
				}
				// The same reading of capacity and max members as in the public branch.
				final boolean isJoined = (activityInfo.getCapacity() == 1 ? true : false);
				final boolean canForward = (activityInfo.getMaxMembers() == 1 ? true
						: false);
				if (hasContact) {
					saveRefuseLayout.setVisibility(View.GONE);
					layoutRecover.setVisibility(View.GONE);
				} else if (isBlocked) {
					saveRefuseLayout.setVisibility(View.GONE);
					layoutRecover.setVisibility(View.VISIBLE);
				} else {
					saveRefuseLayout.setVisibility(View.VISIBLE);
					layoutRecover.setVisibility(View.GONE);
				}

				// When not blocked, the join button follows the joined state. Once joined, the
				// title bar's join button is also hidden.
				if (!isBlocked) {
					if (isJoined) {
						joinButton.setEnabled(false);
						joinButton.setText("已参加");
						setRightVisibility(View.INVISIBLE);
					} else {
						joinButton.setEnabled(true);
						joinButton.setText("参加");
					}

					if (canForward) {
						inviteButton.setEnabled(true);
					} else {
						inviteButton.setEnabled(false);
					}
				} else {
					// When blocked, the label still shows the joined state, but joining, inviting
					// and the right button are all turned off.
					if (isJoined) {
						joinButton.setText("已参加");
					} else {
						joinButton.setText("参加");
					}
					joinButton.setEnabled(false);
					inviteButton.setEnabled(false);
					setRightVisibility(View.INVISIBLE);
				}

				// Expiry overrides every earlier choice in this branch.
				if (isExpired) {
					joinButton.setEnabled(false);
					inviteButton.setEnabled(false);
					setRightVisibility(View.INVISIBLE);
				}
			}

			participantText.setText(ActivityQueries.getJoinedUids(activityInfo
					.getActivityId()));

			// compareTo returning 0 means the inviter uid (getTitle) equals the current account's
			// uid; the user's own invitation hides the inviter row.
			if (activityInfo.getTitle().compareTo(
					AppManager.instance.getAccountManager().getAccount()
							.getUid()) == 0) {
				inviterLayout.setVisibility(View.GONE);
			} else {
				inviterLayout.setVisibility(View.VISIBLE);
			}
		}

		// Runs for both variants, because inviterText and creatorText are found in onCreate
		// whichever stub was inflated.
		inviterText.setText(ContactQueries.getContactName(activityInfo
				.getTitle()));
		creatorText.setText(ContactQueries.getContactName(activityInfo
				.getOrganizer()));
	}

	/**
	 * Applies, without a new query, the same button state that bindActivity gives a joined
	 * activity whose sender is not blocked.
	 */
	final void onJoinSucceeded() {
		joinButton.setEnabled(false);
		joinButton.setText("已参加");
		setRightVisibility(View.INVISIBLE);
	}

	/**
	 * Requeries the adapter's cursor in place, then moves the selection to the end of the list so
	 * the newest message is shown.
	 */
	final void refreshChatList() {
		chatAdapter.getCursor().requery();
		chatAdapter.notifyDataSetChanged();
		chatList.setSelection(chatList.getCount());
	}

	/**
	 * Position 0 is the details page and 1 is the chat page. Checking the displayed child first
	 * makes repeated calls harmless, because the flipper never moves past either page.
	 */
	private void switchPage(int position) {
		if (position == 0) {
			if (viewFlipper.getDisplayedChild() == 1) {
				viewFlipper.showPrevious();
			}

			if (isOwner) {
				setRightVisibility(View.VISIBLE);
			} else {
				setRightVisibility(View.INVISIBLE);
			}

			// Expiry is checked after ownership so that it hides even the owner's edit button.
			if (isExpired) {
				setRightVisibility(View.INVISIBLE);
			}

			hideKeyboard();
		} else if (position == 1) {
			if (viewFlipper.getDisplayedChild() == 0) {
				viewFlipper.showNext();
			}

			// On the chat page a non-owner who has already joined gets no join button, while the
			// owner always sees edit unless a later check hides it.
			if (!isOwner && activityInfo.getCapacity() == 1) {
				setRightVisibility(View.INVISIBLE);
			} else {
				setRightVisibility(View.VISIBLE);
			}

			// Expired or blocked always hides the right button, so this check must come last.
			if (isExpired || isBlocked) {
				setRightVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Any view attached to this window can supply the token; the emoji grid is used here.
	 */
	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(emojiGrid.getWindowToken(), 0);
	}

	/**
	 * Builds one keepIds slot per row of the other-users cursor, filled by cursor position with
	 * that uid's contact id. Rows without a contact keep 0; for example, three users where the
	 * second has no contact give [id1, 0, id3].
	 */
	private void inviteMembers() {
		if (isOffline()) {
			showToast(R.string.notify_offline);
			return;
		}
		Cursor cur = ActivityQueries.queryOtherUsers(activityInfo
				.getActivityId());
		long[] keepIds = new long[cur.getCount()];
		if (cur.moveToFirst()) {
			do {
				int uidAtIndex = cur.getColumnIndex("uid");
				String result = ContactQueries.getContactId(cur
						.getString(uidAtIndex));
				if (!StringUtils.isEmpty(result)) {
					long id = Long.parseLong(result);
					int index = cur.getPosition();
					keepIds[index] = id;
				}
			} while (cur.moveToNext());
		}
		cur.close();

		// The chosen ids come back through onActivityResult under REQUEST_CONTACT.
		Intent i = new Intent(this, ContactCircleChoiceActivity.class);
		i.putExtra("keepids", keepIds);
		startActivityForResult(i, REQUEST_CONTACT);
	}

	private void joinActivity() {
		if (isOffline()) {
			showToast(R.string.notify_offline);
			return;
		}
		activityManager.joinActivity(activityInfo.getActivityId());
	}

	/**
	 * Trimming is used only to reject blank input; the untrimmed text is what gets sent, so "  hi
	 * " is sent with its spaces.
	 */
	final void sendText() {
		if (isOffline()) {
			showToast(R.string.notify_offline);
			return;
		}

		String content = messageInput.getText().toString().trim();
		if (content.length() == 0) {
			Toast.makeText(this, "内容不能为空", Toast.LENGTH_SHORT).show();
			return;
		}

		chatManager.sendText(messageInput.getText().toString(),
				activityInfo.getActivityId());
		messageInput.setText("");
		refreshIfPending();
	}

	/**
	 * Does nothing unless a recording is running. The recorder is stopped and the flag cleared
	 * before the offline check, so a recording made while offline is not sent.
	 */
	private void sendVoice() {
		if (isRecording) {
			String filename = voiceRecorder.stopRecording();
			isRecording = false;
			if (filename != null) {
				if (isOffline()) {
					showToast(R.string.notify_offline);
					return;
				}
				Uri voiceUri = Uri.parse(filename);
				// The length is read by opening the file with MediaPlayer. If no player can be
				// created, the duration stays 0 and the clip is rejected as too short, as is any
				// clip under 1000 ms, such as one of 800 ms.
				MediaPlayer mp = MediaPlayer.create(this, voiceUri);
				int duration = 0;
				if (mp != null) {
					duration = mp.getDuration();
					mp.release();
				}
				if (duration < 1000) {
					showToast("对讲时间过短");
					return;
				}
				chatManager.sendVoice(filename, activityInfo.getActivityId(),
						duration);
				refreshIfPending();
			}
		}
	}

	/**
	 * Called at the end of onCreate and after each sent message, so both pages show fresh data.
	 */
	@Override
	protected final void refreshIfPending() {
		super.refreshIfPending();
		bindActivity();
		refreshChatList();
	}

	@Override
	protected final void onLeftClick() {
		super.onLeftClick();
		finish();
	}

	/**
	 * The owner's right button opens the edit screen for this activity id. For anyone else the
	 * same button joins.
	 */
	@Override
	protected final void onRightClick() {
		super.onRightClick();
		if (isOwner) {
			Intent i = new Intent(this, ActivityNewActivity.class);
			i.putExtra("activityId", activityInfo.getActivityId());
			startActivity(i);
		} else {
			joinActivity();
		}
	}

	/**
	 * Only RESULT_OK results are handled. Contact ids become Contact objects that carry just the
	 * id and are passed to forwardActivity. Image results become a file path that is sent to the
	 * chat.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REQUEST_CONTACT) {
				long[] ids = data.getLongArrayExtra("ids");
				List<Contact> members = new ArrayList<Contact>();
				for (long id : ids) {
					Contact member = new Contact();
					member.setContactId(Long.toString(id));
					members.add(member);
				}
				AppManager.instance.getActivityManager().forwardActivity(
						activityInfo.getActivityId(), members);
			} else if (requestCode == REQUEST_CAMERA
					|| requestCode == REQUEST_GALLERY) {
				String path = "";
				if (requestCode == REQUEST_GALLERY) {
					// Gallery results with a file scheme use the URI path directly; other schemes
					// are resolved through AudioHelper.getPicturePath, and a null result stops
					// with a toast.
					Uri uri = data.getData();
					if (uri.getScheme().equalsIgnoreCase("file")) {
						path = uri.getPath();
					} else {
						path = AudioHelper.getPicturePath(this, uri);
					}

					if (path == null) {
						Toast.makeText(this, "无法加载图片", Toast.LENGTH_LONG).show();
						return;
					}
				} else {
					// For a camera result the path comes from photoUri.
					if (photoUri != null) {
						path = photoUri.getPath();
					}
				}

				if (isOffline()) {
					showOfflineToast();
				} else {
					chatManager.sendImage(path, activityInfo.getActivityId());
					refreshIfPending();
				}
			}
		}
	}

	/**
	 * Back first closes an open emoji grid and only leaves the screen when the grid is already
	 * closed.
	 */
	@Override
	public void onBackPressed() {
		if (emojiGrid.getVisibility() == View.VISIBLE) {
			emotionIcon.setImageResource(R.drawable.btn_emotion);
			emojiGrid.setVisibility(View.GONE);
			return;
		}
		onLeftClick();
	}
	
	/**
	 * Both checkboxes show and hide the same toolbar and are kept in step. The other box's
	 * listener is removed while it is set, so that setChecked does not call back into this method
	 * and bounce between the two.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			toolbarLayout.setVisibility(View.VISIBLE);
		} else {
			toolbarLayout.setVisibility(View.GONE);
		}
		
		if (buttonView == toolbarSwitch1) {
			toolbarSwitch2.setOnCheckedChangeListener(null);
			toolbarSwitch2.setChecked(isChecked);
			toolbarSwitch2.setOnCheckedChangeListener(this);
		} else {
			toolbarSwitch1.setOnCheckedChangeListener(null);
			toolbarSwitch1.setChecked(isChecked);
			toolbarSwitch1.setOnCheckedChangeListener(this);
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (checkedId == R.id.activity_content_radio01) {
			switchPage(0);
		} else if (checkedId == R.id.activity_content_radio02) {
			switchPage(1);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// Toggles between the emoji grid and the soft keyboard and swaps the icon to match, so
		// only one of the two is open at a time.
		case R.id.activity_content_iv_emotion:
			if (emojiGrid.getVisibility() == View.GONE) {
				hideKeyboard();
				emojiGrid.setVisibility(View.VISIBLE);
				emotionIcon.setImageResource(R.drawable.btn_t);
			} else {
				emojiGrid.setVisibility(View.GONE);
				InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				im.showSoftInput(messageInput, 0);
				emotionIcon.setImageResource(R.drawable.btn_emotion);
			}
			break;
		case R.id.activity_content_btn_send:
			sendText();
			break;
		// check() fires the radio listener only when the checked tab changes; the explicit
		// switchPage(0) after it is harmless because switchPage checks the displayed page.
		case R.id.activity_content_ll_title:// 标题栏容器
			tabGroup.check(R.id.activity_content_radio01);
			switchPage(0);
			break;
		// Voice mode hides the text row, closes the keyboard and closes the emoji grid if it is
		// open.
		case R.id.activity_content_voice_switch:// 切换语音
			voiceLayout.setVisibility(View.VISIBLE);
			chatLayout.setVisibility(View.INVISIBLE);
			hideKeyboard();
			if (emojiGrid.getVisibility() == View.VISIBLE) {
				emojiGrid.setVisibility(View.GONE);
				emotionIcon.setImageResource(R.drawable.btn_emotion);
			}
			break;
		case R.id.activity_content_chat_switch:// 切换文字
			voiceLayout.setVisibility(View.INVISIBLE);
			chatLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.activity_content_ll_inviter:// 邀请人容器
			Intent i2 = new Intent(this, ShareUserActivity.class);
			i2.putExtra(ShareUserActivity.EXTRA_UID,
					activityInfo.getTitle());
			i2.putExtra(ShareUserActivity.EXTRA_IS_ACTIVITY, true);
			startActivity(i2);
			break;
		case R.id.activity_content_btn_invite:// 邀请
			inviteMembers();
			break;
		case R.id.activity_content_btn_join:// 参加
			joinActivity();
			break;
		case R.id.activity_content_btn_save:// 保存
			Intent i6 = new Intent(this, ContactNewActivity.class);
			i6.putExtra("personId", activityInfo.getTitle());
			startActivity(i6);
			break;
		// Blocking needs confirmation; the positive button hands control to ConfirmClickListener.
		case R.id.activity_content_btn_refuse:// 拒绝
			new DialogBuilder(this)
					.setMessage(
							"确定阻止该联系人吗？阻止之后将收不到该联系人的活动邀请。")
					.addCancelButton()
					.setPositiveButtonResId(R.string.ok,
							new ConfirmClickListener(this)).show();
			break;
		// Removes the sender (the getTitle uid) from the black list, and only while online.
		case R.id.activity_content_btn_recover:// 恢复
			if (isOffline()) {
				showToast(R.string.notify_offline);
				return;
			}
			blackListManager.deleteBlack(activityInfo.getTitle());
			break;
		// The owner opens their own profile and anyone else opens the organizer's.
		case R.id.activity_content_ll_creator:// 创建人容器
			if (isOwner) {
				Intent i3 = new Intent(this, ShareUserActivity.class);
				i3.putExtra(ShareUserActivity.EXTRA_UID,
						AppManager.instance.getAccountManager().getAccount()
								.getUid());
				i3.putExtra(ShareUserActivity.EXTRA_IS_ACTIVITY, true);
				startActivity(i3);
			} else {
				Intent i3 = new Intent(this, ShareUserActivity.class);
				i3.putExtra(ShareUserActivity.EXTRA_UID,
						activityInfo.getOrganizer());
				i3.putExtra(ShareUserActivity.EXTRA_IS_ACTIVITY, true);
				startActivity(i3);
			}
			break;
		case R.id.activity_content_ll_member:// 参加人容器
			Intent i4 = new Intent(this, ActivityMemberActivity.class);
			i4.putExtra("aid", activityInfo.getActivityId());
			startActivity(i4);
			break;
		// The image source options come from R.array.setting_head_options and are handled by
		// ImageSourceListener.
		case R.id.activity_content_toolbar_sendimage:
			new DialogBuilder(this).setItemsResId(
					R.array.setting_head_options, new ImageSourceListener(this))
					.addCancelButton().show();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_content);
		// The keyboard stays hidden when the screen opens, even though messageInput requests focus
		// later.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_UNSPECIFIED);

		String id = getIntent().getStringExtra("activityId");

		// A missing id, or an id with no stored record, closes the screen before any manager is
		// touched; onDestroy's null checks cover this early exit.
		if (StringUtils.isEmpty(id)) {
			Logger.log("activity id is null");
			finish();
			return;
		}

		activityInfo = ActivityQueries.queryActivity(id);

		if (activityInfo == null) {
			Logger.log("activity is null");
			finish();
			return;
		}

		// Ownership is fixed once here by comparing the organizer uid with the account uid, and it
		// is not recomputed by bindActivity.
		isOwner = false;
		if (activityInfo.getOrganizer().compareTo(
				AppManager.instance.getAccountManager().getAccount()
						.getUid()) == 0) {
			isOwner = true;
		}

		// One handler is registered with all four managers and must be removed from each in
		// onDestroy.
		chatManager = AppManager.instance.getMessageManager();
		chatManager.addHandler(activityHandler);
		activityManager = AppManager.instance.getActivityManager();
		activityManager.addHandler(activityHandler);
		blackListManager = AppManager.instance.getBlackListManager();
		circleManager = AppManager.instance.getCircleManager();
		blackListManager.addHandler(activityHandler);
		circleManager.addHandler(activityHandler);

		setLeftButtonText(R.string.back);

		if (isOwner) {
			setRightButtonText(R.string.edit);
		} else {
			setRightButtonText(R.string.join);
			setRightVisibility(View.INVISIBLE);
		}

		// A getReminder() value of 2 selects the public layout; any other value selects the
		// private one.
		isPublic = (activityInfo.getReminder() == 2 ? true : false);

		activityManager.queryActivity(activityInfo.getActivityId());

		// Only one stub is inflated, so the other variant's fields stay null for the life of the
		// screen.
		ViewStub stub;
		if (isPublic) {
			stub = (ViewStub) findViewById(R.id.activity_content_stub_public);
		} else {
			stub = (ViewStub) findViewById(R.id.activity_content_stub_private);
		}
		stub.inflate();

		emojiGrid = (GridView) findViewById(R.id.activity_content_gv_emotion);
		emojiAdapter = new EmojiAdapter(this);
		emojiGrid.setAdapter(emojiAdapter);
		emojiGrid.setOnItemClickListener(this);
		emotionIcon = (ImageView) findViewById(R.id.activity_content_iv_emotion);
		emotionIcon.setOnClickListener(this);

		findViewById(R.id.activity_content_toolbar_sendimage)
				.setOnClickListener(this);

		findViewById(R.id.activity_content_btn_voice).setOnTouchListener(this);

		viewFlipper = (ViewFlipper) findViewById(R.id.activity_conent_viewflipper);// 容器

		joinCountText = (TextView) findViewById(R.id.activity_content_tv_join);// 参加数量
		unjoinCountText = (TextView) findViewById(R.id.activity_content_tv_unjoin);// 未参加数量

		shareHelper = new ShareHelper();

		timeText = (TextView) findViewById(R.id.activity_content_time);// 时间
		addressText = (TextView) findViewById(R.id.activity_content_address);// 地址
		chatTimeText = (TextView) findViewById(R.id.activity_content_tv_chattime);// 聊天页时间
		chatPlaceText = (TextView) findViewById(R.id.activity_content_tv_chatplace);// 聊天页地址
		inviterText = (TextView) findViewById(R.id.activity_content_inviter);// 邀请人
		inviterLayout = (LinearLayout) findViewById(R.id.activity_content_ll_inviter);// 邀请人容器
		inviterLayout.setOnClickListener(this);
		creatorText = (TextView) findViewById(R.id.activity_content_creator);// 创建人
		findViewById(R.id.activity_content_ll_title)
				.setOnClickListener(this);

		tabGroup = (RadioGroup) findViewById(R.id.activity_content_radiogroup);
		tabGroup.check(R.id.activity_content_radio01);
		tabGroup.setOnCheckedChangeListener(this);

		chatLayout = findViewById(R.id.activity_content_chat_ll);
		voiceLayout = findViewById(R.id.activity_content_voice_ll);

		findViewById(R.id.activity_content_chat_switch).setOnClickListener(this);
		findViewById(R.id.activity_content_voice_switch).setOnClickListener(
				this);

		toolbarLayout = findViewById(R.id.activity_content_toolbar);
		toolbarLayout.setVisibility(View.GONE);
		
		toolbarSwitch1 = (CheckBox) findViewById(R.id.activity_content_toolbar_switch1);
		toolbarSwitch1.setOnCheckedChangeListener(this);
		
		toolbarSwitch2 = (CheckBox) findViewById(R.id.activity_content_toolbar_switch2);
		toolbarSwitch2.setOnCheckedChangeListener(this);

		chatList = (ListView) findViewById(R.id.activity_content_listview);
		chatCursor = ActivityQueries.queryMessages(activityInfo
				.getActivityId());
		chatAdapter = new ChatMessageAdapter(this, chatCursor);

		View header = getLayoutInflater().inflate(
				R.layout.pull_to_load_header, null);
		// The load header is added only when the chat has more than 20 messages;
		// HeaderRemoveListener handles taps on it.
		header.setOnClickListener(new HeaderRemoveListener(this, header));
		if (chatCursor.getCount() > 20) {
			chatList.addHeaderView(header);
		}

		chatList.setAdapter(chatAdapter);
		// Starts the chat scrolled to the last row.
		chatList.setSelection(chatList.getCount() - 1);
		chatList.setOnItemLongClickListener(this);
		chatList.setOnItemClickListener(chatItemClickListener);

		sendButton = (Button) findViewById(R.id.activity_content_btn_send);
		sendButton.setOnClickListener(this);

		messageInput = (EditText) findViewById(R.id.activity_content_et_content);
		messageInput.addTextChangedListener(inputWatcher);
		messageInput.setOnEditorActionListener(new SendOnEnterListener(this));
		messageInput.requestFocus();
		// Limits input to maxLength characters and shows a toast when the limit is hit.
		messageInput.setFilters(new InputFilter[] { new MaxLengthToastFilter(
				this, maxLength, "长度不能超过" + maxLength) });

		inviteButton = (Button) findViewById(R.id.activity_content_btn_invite);
		inviteButton.setOnClickListener(this);

		joinButton = (Button) findViewById(R.id.activity_content_btn_join);
		joinButton.setOnClickListener(this);

		if (!isPublic) {
			findViewById(R.id.activity_content_ll_creator).setOnClickListener(
					this);// 创建者容器
			findViewById(R.id.activity_content_ll_member).setOnClickListener(
					this);// 参加人容器

			contentText = (TextView) findViewById(R.id.activity_content_content);// 内容
			coverImage = (ImageView) findViewById(R.id.activity_content_image);
			feedbackLayout = (LinearLayout) findViewById(R.id.activity_content_ll_feedback);// 反馈容器
			feedbackProgress = (ProgressBar) findViewById(R.id.activity_content_pb_feedback);// 反馈进度
			feedbackProgress.setMax(100);

			saveRefuseLayout = (LinearLayout) findViewById(R.id.activity_content_ll_save_refuse);// 保存拒绝容器
			layoutRecover = (LinearLayout) findViewById(R.id.activity_content_ll_recover);// 恢复容器
			findViewById(R.id.activity_content_btn_recover).setOnClickListener(
					this);
			findViewById(R.id.activity_content_btn_refuse).setOnClickListener(
					this);
			findViewById(R.id.activity_content_btn_save).setOnClickListener(
					this);

			participantText = (TextView) findViewById(R.id.activity_content_participant);// 参加人
		} else {
			titleText = (TextView) findViewById(R.id.activity_content_title);// 公共活动的标题
			expandContent = (ExpandTextView) findViewById(R.id.activity_content_expandcontent);// 内容
			imageScroll = (ImageHorizontalScrollView) findViewById(R.id.activity_content_hs_image);// 图片预览

			amountText = (TextView) findViewById(R.id.activity_content_tv_amount);// 评论数
			limitText = (TextView) findViewById(R.id.activity_content_tv_limit);// 限制
		}

		// For a permission value of 1, a positive nma column on this record makes the screen open
		// on the chat page. The flag is cleared in the provider and handlers are notified with
		// code 171 first. The cursor is closed on both branches.
		if (activityInfo.getPermission() == 1) {
			boolean nma = false;
			ContentResolver cr = CLApplication.getInstance()
					.getContentResolver();
			String selection = "_id = ?";
			String[] selectionArgs = { id };
			String[] projection = { "nma" };
			Cursor cur = cr.query(Activity2.contentUri, projection, selection,
					selectionArgs, null);
			if (cur.moveToFirst()) {
				int result = cur.getInt(0);
				cur.close();
				if (result > 0) {
					nma = true;
				}
			} else {
				cur.close();
			}

			if (nma) {
				// 清除标记后通知状态更新, 并切换到聊天页
				ContentValues values = new ContentValues();
				String[] updateArgs = { id };
				values.put("nma", 0);
				cr.update(Activity2.contentUri, values, "_id = ?", updateArgs);
				chatManager.notifyHandlers(171, null);
				// Checking the chat tab also fires the radio listener; the explicit switchPage(1)
				// is harmless because switchPage is idempotent.
				tabGroup.check(R.id.activity_content_radio02);
				switchPage(1);
			} else {
				switchPage(0);
			}
		} else {
			switchPage(0);
		}

		// refreshIfPending must run after the variant's views are found, because bindActivity
		// writes to them.
		refreshIfPending();

		String activityId = activityInfo.getActivityId();
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// If this activity is the one the application recorded as notified, notification 1 is
		// cancelled and the record cleared. The activity's own notification, whose id
		// ActivityQueries.decodeBase32Tail derives from the activity id, is cancelled in every
		// case.
		if (activityId.equals(CLApplication.getInstance().getNotifiedActivityId())) {
			nm.cancel(1);
			CLApplication.getInstance().setNotifiedActivityId(null);
		}
		nm.cancel(ActivityQueries.decodeBase32Tail(activityId));

		// The read flag is looked up by account username and id. A missing row leaves hasRead at
		// 0, so the activity is then marked read through activityManager.
		int hasRead = 0;
		String selfAccount = AppManager.instance.getAccountManager().getAccount()
				.getUsername();
		ContentResolver cr = CLApplication.getInstance().getContentResolver();
		String selection = "account = ? AND _id = ?";
		String[] selectionArgs = { selfAccount, id };
		String[] projection = { "hasRead" };
		Cursor cur = cr.query(Activity2.contentUri, projection, selection,
				selectionArgs, null);
		if (cur.moveToFirst()) {
			hasRead = cur.getInt(cur.getColumnIndex("hasRead"));
		}
		cur.close();
		if (hasRead == 0) {
			activityManager.readActivity(id);
		}

		// Created last; onTouch and sendVoice depend on it to record.
		voiceRecorder = new AudioRecordPopup(this, viewFlipper);
	}

	@Override
	protected void onDestroy() {
		// Each manager may be null if onCreate finished early, so every removal is guarded; the
		// chat cursor is closed only if it is still open.
		super.onDestroy();
		if (chatManager != null) {
			chatManager.removeHandler(activityHandler);
		}
		if (activityManager != null) {
			activityManager.removeHandler(activityHandler);
		}
		if (circleManager != null) {
			circleManager.removeHandler(activityHandler);
		}
		if (blackListManager != null) {
			blackListManager.removeHandler(activityHandler);
		}

		if (chatCursor != null && !chatCursor.isClosed()) {
			chatCursor.close();
		}
	}

	/**
	 * Inserts the chosen emoji's text at the cursor and moves the cursor past it. The inserted
	 * length is the change in total length; for example, a cursor at 3 in 5 characters with a
	 * 2-character emoji gives 7 − 5 = 2, so the selection moves to 5.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (emojiManager == null) {
			emojiManager = new EmojiManager(this);
		}

		String em = ((EmojiItem) EmojiManager.emojis.get(position)).getText();
		int start = messageInput.getSelectionStart();
		int oldLength = messageInput.getText().length();
		int i = messageInput.getText().insert(start, em).length() - oldLength;
		messageInput.setSelection(i + start);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		ChatViewHolder holder = (ChatViewHolder) view.getTag();
		// The load header row has no holder and no menu.
		if (holder == null) {
			return false;
		}
		new DialogBuilder(this)
				.setItemsResId(
						holder.type == MessageType.TEXT ? R.array.chat_options
								: R.array.chat_options_nocopy,
						new ItemMenuClickListener(this, holder))
				.setNegativeButton("取消", null).show();
		// Consumed, so the row's click does not open its picture or play its voice as well.
		return true;
	}

	private TextWatcher inputWatcher = new EmojiTextWatcher(this);

	/**
	 * The time the last recording started; a new press within 1000 ms of it is ignored.
	 */
	private long recordStartTime = 0;
	private boolean isRecording = false;

	/**
	 * Down starts recording if none is running. Up or cancel stops it and sends. Moving after
	 * 30900 ms since the start rewrites the event as up, passes it to the voice button and sends.
	 * sendVoice returns early unless a recording is running, so repeated ends are harmless.
	 * Returning false lets the button handle its own touches too.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (!isRecording && System.currentTimeMillis() - recordStartTime > 1000) {
				recordStartTime = System.currentTimeMillis();
				isRecording = true;
				voiceRecorder.startRecording();
			}
		} else if (event.getAction() == MotionEvent.ACTION_CANCEL
				|| event.getAction() == MotionEvent.ACTION_UP) {
			sendVoice();
		} else if (event.getAction() == MotionEvent.ACTION_MOVE
				&& System.currentTimeMillis() - recordStartTime > 30900) {
			event.setAction(MotionEvent.ACTION_UP);
			findViewById(R.id.activity_content_btn_voice).onTouchEvent(event);
			sendVoice();
		}
		return false;
	}

	private TextView timeText;
	private TextView addressText;
	private TextView chatTimeText;
	private TextView chatPlaceText;

	private EditText messageInput;

	private TextView contentText;
	private ImageView coverImage;

	private TextView joinCountText;
	private TextView unjoinCountText;

	private TextView inviterText;
	private TextView creatorText;
	private TextView participantText;

	private TextView titleText;
	private ExpandTextView expandContent;// 公共活动内容
	private ImageHorizontalScrollView imageScroll;// 公共活动图片
	private TextView limitText;
	private TextView amountText;

	private Button inviteButton;
	private Button joinButton;
	private Button sendButton;

	private ViewFlipper viewFlipper;
	private LinearLayout inviterLayout;
	private LinearLayout saveRefuseLayout;
	private LinearLayout feedbackLayout;
	private ProgressBar feedbackProgress;
	/**
	 * chatList, chatAdapter, blackListManager, activityInfo, emojiManager and photoUri are
	 * package-private, so classes in this package can reach them.
	 */
	ListView chatList;

	ChatMessageAdapter chatAdapter;
	private Cursor chatCursor;
	private View chatLayout;
	private View voiceLayout;
	private View toolbarLayout;
	private LinearLayout layoutRecover;
	private RadioGroup tabGroup;

	private ImageView emotionIcon;
	private GridView emojiGrid;
	private EmojiAdapter emojiAdapter;

	/**
	 * Request codes that tell onActivityResult which screen returned a result.
	 */
	private final int REQUEST_CONTACT = 1;
	private final int REQUEST_CAMERA = 2;
	private final int REQUEST_GALLERY = 3;

	private ActivityManager2 activityManager;
	private MessageManager chatManager;
	BlackListManager blackListManager;
	private CircleManager circleManager;
	Activity2 activityInfo;
	private ShareHelper shareHelper;

	private AudioRecordPopup voiceRecorder;

	/**
	 * isOwner is fixed in onCreate; isBlocked and isExpired are recomputed by each bindActivity
	 * and read by switchPage; isPublic chooses the stub and the branch in bindActivity.
	 */
	private boolean isOwner = false;
	private boolean isBlocked;
	private boolean isExpired = false;
	private boolean isPublic = false;

	private CheckBox toolbarSwitch1;
	private CheckBox toolbarSwitch2;

	/**
	 * Character limit applied to messageInput through MaxLengthToastFilter.
	 */
	private final int maxLength = 140;

	/**
	 * The one handler registered with the message, activity, black list and circle managers.
	 */
	private Handler activityHandler = new ActivityMessageHandler(this);

	EmojiManager emojiManager = null;

	private AdapterView.OnItemClickListener chatItemClickListener = new ItemClickListener(this);

	/**
	 * Holds the URI whose path is sent when a camera result arrives.
	 */
	Uri photoUri;
}
