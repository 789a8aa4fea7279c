/*
 * Shows one user's profile, with name, avatar and phone number, and a list of that user's shares.
 * For the current account the phone field shows the account username. For anyone else it shows the
 * phone number of a saved contact or, unless opened with isActivity, of the first matching
 * person-info row. The share list stays hidden until the add-member button is tapped, which loads
 * the first page through LoadMoreFooter. Replies come back through ShareUserHandler into
 * handleShareResult, and tapping a row opens ShareContentActivity for that share.
 */
package com.renbevik.leju.ui.share;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renbevik.leju.AppManager;
import com.renbevik.leju.CLApplication;
import com.renbevik.leju.R;
import com.renbevik.leju.account.UserInfo;
import com.renbevik.leju.circle.Contact;
import com.renbevik.leju.protocol.json.SessionListResponse;
import com.renbevik.leju.provider.log.Logger;
import com.renbevik.leju.share.ShareManager;
import com.renbevik.leju.ui.CustomActivity;
import com.renbevik.leju.ui.helper.AvatarCache;
import com.renbevik.leju.ui.helper.ContactQueries;

import java.util.ArrayList;

public class ShareUserActivity extends CustomActivity implements AdapterView.OnItemClickListener {

	/**
	 * Intent extra keys read in onCreate. EXTRA_UID must be supplied, because uid.compareTo would
	 * throw on null.
	 */
	public static String EXTRA_UID = "uid";
	public static String EXTRA_IS_ACTIVITY = "isActivity";

	private Cursor cursor;
	private ListView listView;
	private ShareListAdapter adapter;

	private Button addMemberButton;

	private ShareManager shareManager;
	String userId;

	LoadMoreFooter footer;

	private TextView phoneView;
	private ImageView portraitView;

	private Handler handler = new ShareUserHandler(this);

	// Called from ShareUserHandler when a page of shares has been loaded.
	void handleShareResult(Message message) {
		SessionListResponse result = (SessionListResponse) message.obj;
		// The response status acts as the page size of the request. 25 marks a first-page load,
		// whose shares are prepended, and 10 marks a load-more, whose shares are appended; any
		// other value is only logged.
		int pageSize = result.getStatus();
		ArrayList list = result.getShares();
		if (pageSize == 25) {
			footer.prependShares(list);
		} else if (pageSize == 10) {
			footer.appendShares(list);
		} else {
			Logger.debug("not update or getmore AtAll");
		}
	}

	@Override
	protected final void onLeftClick() {
		super.onLeftClick();
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_user);

		boolean isActivity = getIntent().getBooleanExtra(EXTRA_IS_ACTIVITY, false);

		shareManager = AppManager.instance.getShareManager();
		shareManager.addHandler(handler);

		setLeftButtonText(R.string.back);
		setRightVisibility(View.INVISIBLE);

		String uid = getIntent().getStringExtra(EXTRA_UID);
		userId = uid;

		addMemberButton = (Button) findViewById(R.id.activity_add_member);
		addMemberButton.setOnClickListener(this);

		TextView nameView = (TextView) findViewById(R.id.detailshare_name);
		nameView.getPaint().setFakeBoldText(true);
		String displayname = ContactQueries.getContactName(uid);
		nameView.setText(displayname);

		setTitleText(displayname);
		phoneView = (TextView) findViewById(R.id.detailshare_phone);
		phoneView.setOnClickListener(this);
		portraitView = (ImageView) findViewById(R.id.detailshare_portrait);

		// The current user gets the account username in the phone field and no add-member button.
		if (uid.compareTo(AppManager.instance.getAccountManager().getAccount().getUid()) == 0) {
			phoneView.setText(AppManager.instance.getAccountManager().getAccount().getUsername());
			portraitView.setImageBitmap(AvatarCache.loadAvatar(uid));

			addMemberButton.setVisibility(View.GONE);
		} else {
			portraitView.setImageBitmap(AvatarCache.loadAvatar(uid));

			// With isActivity, only the saved contact is consulted, so an unknown user shows no
			// phone number.
			if (isActivity) {
				Contact contact = ContactQueries.getContactByUid(uid);
				String phoneNumber = contact != null ? contact.getPhoneNumber() : null;
				phoneView.setText(phoneNumber);
			} else {
				Contact contact = ContactQueries.getContactByUid(uid);
				if (contact == null) {
					ContentResolver contentResolver = CLApplication.getInstance().getContentResolver();

					String where = "uid = ? ";
					String[] params = new String[] { uid };

					Cursor cursor = contentResolver.query(UserInfo.PERSON_INFO_URI, null, where,
							params, null);

					// Only the first matching row is read. The name is set on the contact, but
					// only the phone number is shown.
					if (cursor.moveToFirst()) {
						contact = new Contact();
						contact.setName(cursor.getString(cursor.getColumnIndex("name")));
						contact.setPhoneNumber(cursor.getString(cursor
								.getColumnIndex("phoneNumber")));
					}

					cursor.close();
				}
				String phoneNumber = contact != null ? contact.getPhoneNumber() : null;
				phoneView.setText(phoneNumber);
			}
		}

		listView = (ListView) findViewById(R.id.detailshare_listview);
		// The adapter starts empty. LoadMoreFooter fills it, and ShareUserCountProvider supplies
		// the page changes to it.
		adapter = new ShareListAdapter(this, new ArrayList());
		footer = new LoadMoreFooter(this, listView, adapter);
		// 设置PageProvider来实现页面变动。
		footer.setLoadMoreListener(new ShareUserCountProvider(this));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}

		shareManager.removeHandler(handler);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.activity_add_member:

			// Hides the button and shows the list, then loads the first page.
			addMemberButton.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);

			// The item click listener is attached only once the list becomes visible.
			listView.setOnItemClickListener(this);

			footer.loadFirstPage();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView arg0, View view, int position,
			long arg3) {

		Intent intent = new Intent(this, ShareContentActivity.class);

		// The row's ShareViewHolder supplies the extras under the keys ShareContentActivity reads.
		// That screen needs a non-null shareId.
		ShareViewHolder holder = (ShareViewHolder) view.getTag();

		intent.putExtra("shareId", holder.shareId);
		intent.putExtra("share", holder.share);
		startActivity(intent);

	}

}
