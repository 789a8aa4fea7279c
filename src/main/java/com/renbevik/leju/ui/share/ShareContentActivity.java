/*
 * Shows one share with its comments: a header view carries the share's picture, author, time, like
 * count and comment count, and the list below is backed by a cursor of stored comments for
 * shareId. onCreate sets column ncma to 0 on the Activity2 row for the share, registers one
 * handler with the share, blacklist and circle managers, and requests the first comment page.
 * onDestroy removes that handler and closes the cursor. refreshIfPending re-reads the cursor,
 * resets the footer and decides which sharer bar shows. Clicks like the share, open the comment
 * editor, or block, save or unblock the sharer.
 */
package com.renbevik.leju.ui.share;

import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renbevik.leju.AppManager;
import com.renbevik.leju.CLApplication;
import com.renbevik.leju.ImcpManager;
import com.renbevik.leju.R;
import com.renbevik.leju.chat.MessageManager;
import com.renbevik.leju.circle.BlackListManager;
import com.renbevik.leju.circle.CircleManager;
import com.renbevik.leju.protocol.json.MessageFactory;
import com.renbevik.leju.protocol.json.Packet;
import com.renbevik.leju.provider.log.Logger;
import com.renbevik.leju.share.Activity2;
import com.renbevik.leju.share.ShareInfo;
import com.renbevik.leju.share.ShareManager;
import com.renbevik.leju.storage.StorageManager;
import com.renbevik.leju.ui.CustomActivity;
import com.renbevik.leju.ui.Preference.DialogBuilder;
import com.renbevik.leju.ui.helper.AvatarCache;
import com.renbevik.leju.ui.helper.ContactQueries;
import com.renbevik.leju.ui.helper.DateFormatter;
import com.renbevik.leju.ui.helper.ImageUtils;
import com.renbevik.leju.ui.setting.circle.ContactNewActivity;
import com.renbevik.leju.util.StringUtils;

import java.io.File;

public class ShareContentActivity extends CustomActivity implements
		AdapterView.OnItemLongClickListener {

	/**
	 * Cleared by refreshIfPending at the same time as the footer goes back from progress to
	 * normal.
	 */
	boolean isRefreshing = false;
	TextView commentAmountView;
	ListView commentList;
	View footerView;
	RelativeLayout footerNormalLayout;
	LinearLayout footerProgressLayout;

	ShareManager shareService;
	String shareId;
	ShareInfo share;
	View likeView;

	private View headerView;

	private Button stopButton, saveButton, recoverButton;

	private LinearLayout saveOrNotLayout;
	private LinearLayout recoverLayout;
	/**
	 * Recomputed on each refreshIfPending from ContactQueries. While true, the comment and like
	 * taps in onClick do nothing.
	 */
	private boolean isBlocked = false;

	/**
	 * The same handler instance is added to three managers in onCreate and removed from all three
	 * in onDestroy, so the registrations stay paired.
	 */
	private Handler handler = new ShareContentHandler(this);

	private CommentCursorAdapter commentAdapter;

	/**
	 * Comments for shareId, shared with commentAdapter. loadMoreComments reads its last row, and
	 * onDestroy closes it.
	 */
	private Cursor cursor;

	BlackListManager contactService;

	private CircleManager dataManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_content);

		View title = findViewById(R.id.title);
		setLeftButtonText(R.string.back);
		setRightVisibility(View.GONE);
		TextView titleText = (TextView) title.findViewById(R.id.title_text);
		titleText.setText("分享");

		shareService = AppManager.instance.getShareManager();
		contactService = AppManager.instance.getBlackListManager();
		dataManager = AppManager.instance.getCircleManager();

		// Registered before any request is sent below, so no reply can arrive before the handler
		// is in place.
		shareService.addHandler(handler);
		contactService.addHandler(handler);
		dataManager.addHandler(handler);

		Intent intent = getIntent();
		// shareId must be present, because the notification check below calls equals on it. share
		// may be null, in which case the header is not filled here.
		shareId = intent.getStringExtra("shareId");
		share = (ShareInfo) intent.getSerializableExtra("share");

		MessageManager messageService = AppManager.instance.getMessageManager();

		ContentResolver contentResolver = CLApplication.getInstance()
				.getContentResolver();

		ContentValues values = new ContentValues();
		
		String[] params = new String[] { shareId };

		// Sets ncma to 0 on the Activity2 row whose _id equals shareId, then passes code 172 to
		// the message manager's handlers.
		values.put("ncma", 0);

		contentResolver.update(Activity2.contentUri, values, "_id = ? ",
				params);
		messageService.notifyHandlers(172, null);
				

		commentList = (ListView) findViewById(R.id.share_comment_lv);
		commentList.setOnItemLongClickListener(this);
		
		likeView = findViewById(R.id.share_content_like);
		likeView.setOnClickListener(this);
		LayoutInflater inflater = getLayoutInflater();
		// Inflated with no parent so it can be passed to addHeaderView. As a header it takes list
		// position 0, which onItemLongClick relies on.
		headerView = inflater.inflate(R.layout.share_content_headview, null);

		saveOrNotLayout = (LinearLayout) headerView.findViewById(R.id.activity_item_saveornot_ll);

		recoverLayout = (LinearLayout) headerView.findViewById(R.id.activity_item_recover_ll);

		stopButton = (Button) headerView.findViewById(R.id.activity_item_saveornot_stop);
		stopButton.setOnClickListener(this);

		saveButton = (Button) headerView.findViewById(R.id.activity_item_saveornot_save);
		saveButton.setOnClickListener(this);

		recoverButton = (Button) headerView.findViewById(R.id.activity_item_saveornot_recover);
		recoverButton.setOnClickListener(this);

		View commentButton = findViewById(R.id.share_content_comment);
		commentButton.setOnClickListener(this);

		// Clicks on the footer are handled by ShareContentLoadClickListener. Its bottom padding is
		// 11 pixels.
		footerView = inflater.inflate(R.layout.pull_to_load_footer, null);
		footerView.setPadding(0, 0, 0, 11);
		footerNormalLayout = (RelativeLayout) footerView
				.findViewById(R.id.footer_normal_ll);
		footerProgressLayout = (LinearLayout) footerView
				.findViewById(R.id.footer_progress_ll);

		footerView
				.setOnClickListener(new ShareContentLoadClickListener(this));
		commentList.addFooterView(footerView);

		// The adapter gets the activity twice, once as the context and once as a second argument.
		cursor = ShareQuery.queryByActivityId(shareId);
		commentAdapter = new CommentCursorAdapter(this, this, cursor);

		// Both the header and the footer are added before setAdapter, which older Android list
		// views require.
		commentList.addHeaderView(headerView);
		commentList.setAdapter(commentAdapter);
		
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// shareId must be non-null here. Notification 2 is cancelled only when it belongs to this
		// share, and the notified share id is cleared so a later screen does not cancel it again.
		if(shareId.equals(CLApplication.getInstance().getNotifiedShareId())){
			notificationManager.cancel(2);
			CLApplication.getInstance().setNotifiedShareId(null);	
		}


		// loadComments makes the footer visible; the reply hides it (177) when no older page is
		// left, so a first page of 25 keeps it even when nothing was cached.
		loadComments(shareId);

		// initList fills the header first, because refreshIfPending reads share to choose the
		// sharer bar.
		if (share != null) {
			initList(share);
			refreshIfPending();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		// 请求动态最新状态

		shareService.getShare(shareId);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		shareService.removeHandler(handler);
		contactService.removeHandler(handler);
		dataManager.removeHandler(handler);

		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
	}

	/**
	 * Fills the header from share. getShareId serves as the author uid for the avatar and name,
	 * getDescription as the image file name, getCount as the like count, and getStatus as the
	 * comment count.
	 */
	void initList(ShareInfo share) {
		this.share = share;
		ImageView portrait = (ImageView) headerView.findViewById(R.id.share_portrait);
		String uid = share.getShareId();

		ImageView pic = (ImageView) headerView.findViewById(R.id.share_pic);
		View picLayout = headerView.findViewById(R.id.share_pic_ll);
		
		String path = share.getDescription();
		if (!StringUtils.isEmpty(path)) {
			// For example, a description of "p.jpg" gives imageDir, then the platform separator,
			// then "p.jpg".
			String filePath = StorageManager.imageDir + File.separator + path;

			picLayout.setVisibility(View.VISIBLE);
			Bitmap image = ImageUtils.decodeCardBitmap(filePath);
			pic.setImageBitmap(image);
			pic.setOnClickListener(new ImageClickListener());

			pic.setTag(share.getDescription());

			// If the local file cannot be decoded, the image is requested through downloadImage and
			// a loading placeholder is shown. The tag keeps the file name for the click listener.
			if (image == null) {
				ImageUtils.downloadImage(share.getDescription());
				pic.setImageResource(R.drawable.loading);
			}
		} else {
			picLayout.setVisibility(View.GONE);
		}

		portrait.setImageBitmap(AvatarCache.loadAvatar(uid));

		TextView created = (TextView) headerView.findViewById(R.id.share_created);
		created.setText(DateFormatter.formatSmartDate(share.getTimestamp()));

		TextView content = (TextView) headerView.findViewById(R.id.share_content);
		content.setText(share.getContent());

		TextView name = (TextView) headerView.findViewById(R.id.share_name);
		name.getPaint().setFakeBoldText(true);
		String contactname = ContactQueries.getContactName(uid);
		name.setText(contactname);

		TextView like = (TextView) headerView.findViewById(R.id.share_like_amount);
		like.setText(Integer.toString(share.getCount()));

		commentAmountView = (TextView) headerView.findViewById(R.id.share_comment_amount);
		commentAmountView.setText(Integer.toString(share.getStatus()));

		// A visits value of 1 disables the like view. Nothing in this class enables it again.
		if (share.getVisits() == 1) {
			likeView.setEnabled(false);
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	/**
	 * Shows the footer, then asks for the newest 25 comments, passing offset 0 and -1L as the time
	 * bound. A nonzero return means the request was not sent, and an offline toast is shown.
	 */
	protected final void loadComments(String shareId) {
		footerView.setVisibility(View.VISIBLE);

		ShareManager shareManager = AppManager.instance.getShareManager();
		int ret = shareManager.queryShareCommentList(shareId, 0, -1L, 25);

		if (ret != 0) {
			showToast(R.string.notify_offline);
		}
	}

	@Override
	protected final void refreshIfPending() {
		// requery reloads the rows into the same cursor object the adapter holds.
		// notifyDataSetChanged then redraws the list.
		super.refreshIfPending();
		commentAdapter.getCursor().requery();
		commentAdapter.notifyDataSetChanged();

		isRefreshing = false;
		footerProgressLayout.setVisibility(View.GONE);
		footerNormalLayout.setVisibility(View.VISIBLE);

		// The save/stop or recover bar appears only when the sharer is neither the current account
		// nor a saved contact. isBlocked selects recover over save/stop, and isBlocked also
		// disables commenting and liking.
		if (share != null) {
			// Recomputed on every refresh, so after the recover button calls deleteBlack the bar
			// and the comment and like gates change at the next refresh.
			isBlocked = ContactQueries.isBlocked(share.getShareId());
			// compareTo returning nonzero means the sharer uid differs from the logged-in account
			// uid.
			if (share.getShareId().compareTo(
					AppManager.instance.getAccountManager().getAccount()
							.getUid()) != 0
					&& !ContactQueries.hasContact(share.getShareId())) {
				if (isBlocked) {
					saveOrNotLayout.setVisibility(View.GONE);
					recoverLayout.setVisibility(View.VISIBLE);
				} else {
					saveOrNotLayout.setVisibility(View.VISIBLE);
					recoverLayout.setVisibility(View.GONE);
				}
			} else {
				saveOrNotLayout.setVisibility(View.GONE);
				recoverLayout.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected final void onLeftClick() {
		finish();
	}

	// Loads the next page of comments older than the last one shown.
	protected final void loadMoreComments() {
		// Uses share.getThumbUrl() as the share id, not shareId, so share must be non-null. If the
		// cursor has rows, the last row's createtime is the upper bound; otherwise the current
		// time is used. For example, if the last row has createtime 1000, it asks for 10 comments
		// with bound 1000.
		int ret = shareService.queryShareCommentList(share.getThumbUrl(),
				0, cursor.moveToLast() ? cursor.getLong(cursor
						.getColumnIndex("createtime"))
						: System.currentTimeMillis(), 10);
		if (ret != 0) {
			showToast(R.string.notify_offline);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.activity_item_saveornot_stop:

			// Only a confirmation dialog is shown here. The block itself happens in
			// ShareContentReloadListener when OK is pressed.
			DialogBuilder builder = new DialogBuilder(this);

			builder.setMessage("确定阻止该联系人吗？阻止之后将收不到该联系人的分享和活动邀请。")
					.addCancelButton()
					.setPositiveButtonResId(R.string.ok,
							new ShareContentReloadListener(this)).show();
			break;
		case R.id.activity_item_saveornot_save:
			// Opens the new-contact screen for the sharer, passing the sharer uid as personId.
			Intent intent = new Intent(this, ContactNewActivity.class);
			intent.putExtra("personId", share.getShareId());
			startActivity(intent);
			break;
		case R.id.activity_item_saveornot_recover:

			// Removes the sharer from the blacklist. The bars update only when refreshIfPending
			// runs again.
			contactService.deleteBlack(share.getShareId());
			break;
		case R.id.share_content_comment:
			if (isBlocked) {
				break;
			}
			Intent commentIntent = new Intent(this, CommentNewActivity.class);
			// The editor gets share.getThumbUrl() as its shareId, along with the ordinal of
			// CommentKind.ShareComment as the category.
			commentIntent.putExtra("shareId", share.getThumbUrl());
			commentIntent.putExtra("category", CommentKind.ShareComment.ordinal());
			startActivity(commentIntent);
			break;
		case R.id.share_content_like:
			if (isBlocked) {
				break;
			}
			// Read before the offline check, so a missing share throws here whether online or not.
			String likeShareId = share.getThumbUrl();
			Logger.debug("likeshare.");
			int ret;
			// When online, the like packet is sent with shareService as the receiver of the
			// response. ret of 1 stands for offline and leads to the toast.
			if (!AppManager.instance.getAccountManager().isOffline()) {
				Logger.debug("send likeshare.");
				Packet packet = MessageFactory.createLikeShare(likeShareId);
				ImcpManager.instance.sendRequest(packet, shareService);
				ret = 0;
			} else {
				ret = 1;
			}
			if (ret == 1) {
				showToast(R.string.notify_offline);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView parent, View view, int position,
			long id) {
		// Position 0 is the header view, so comments start at 1; the footer carries no holder
		// either. The delete option is offered to the share's owner and to the comment's author.
		// Returning false leaves the long press unconsumed.
		if (position > 0 && view.getTag() instanceof CommentViewHolder) {
			CommentViewHolder holder = (CommentViewHolder) view.getTag();
			String uid = AppManager.instance.getAccountManager()
					.getAccount().getUid();
			// For example, the share's owner sees the delete option on every comment, while
			// another user sees it only on their own comments.
			boolean admin = uid.compareTo(share.getShareId()) == 0
					|| uid.compareTo(holder.userId) == 0;
			new DialogBuilder(this).setItemsResId(admin ? R.array.comment_options : R.array.comment_options_no_delete,
							new CommentMenuListener(this, holder))
					.setNegativeButton("取消", null).show();

		}
		return false;
	}
}
