/*
 * Shows the members of one circle, named by the "cid" extra, in a list backed by a cursor from
 * ContactQueries. onCreate loads that circle's row to set the title, registers updateHandler with
 * CircleManager and attaches the adapter; onDestroy unregisters the handler and closes the cursor.
 * Adding members goes through ContactChoiceActivity under request code addMembers, and each
 * returned contact is passed to CircleManager.updateContact. Tapping a member opens their profile,
 * first requesting personal info when none is stored, and a long press opens an options dialog.
 */
package com.renbevik.leju.ui.setting.circle;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.renbevik.leju.AppManager;
import com.renbevik.leju.CLApplication;
import com.renbevik.leju.R;
import com.renbevik.leju.account.UserInfo;
import com.renbevik.leju.circle.Circle;
import com.renbevik.leju.circle.CircleManager;
import com.renbevik.leju.circle.Contact;
import com.renbevik.leju.ui.CustomActivity;
import com.renbevik.leju.ui.Preference.DialogBuilder;
import com.renbevik.leju.ui.contact.ContactChoiceActivity;
import com.renbevik.leju.ui.helper.ContactQueries;
import com.renbevik.leju.ui.share.ShareUserActivity;

import java.util.ArrayList;
import java.util.List;

public class CircleMemberActivity extends CustomActivity implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	private ListView listView;
	/* 获取联系人游标 */
	private Cursor memberCursor;
	/* 朋友列表适配器 */
	private CircleMemberAdapter memberAdapter;
	/**
	 * Request code used both when launching ContactChoiceActivity and when matching its result in
	 * onActivityResult.
	 */
	private final int addMembers = 1;
	Circle currentCircle;
	private String circleId;
	/**
	 * @see android.app.Activity#onCreate(Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.circle_detail);
		
		// This id drives both the circle lookup below and the member query.
		circleId = getIntent().getStringExtra("cid");
		
		setLeftButtonText(R.string.back);
		setRightButtonText(R.string.add);
		
		listView = (ListView) findViewById(R.id.circle_detail_list);
		listView.setOnItemLongClickListener(this);
		listView.setOnItemClickListener(this);
		
		circleManager = AppManager.instance.getCircleManager();
		circleManager.addHandler(updateHandler);
		
		Circle circle = null;
		ContentResolver resolver = CLApplication.getInstance().getContentResolver();
		String selfphone = AppManager.instance.getAccountManager().getAccount().getUsername();
		Cursor c = resolver.query(Circle.contentUri, null, "selfphone = ? AND circleId = ?",
				new String[] { selfphone, circleId }, null);
		if (c.moveToFirst()) {
			circle = new Circle();
			circle.setName(c.getString(c.getColumnIndex("circle_name")));
			circle.setCircleId(c.getString(c.getColumnIndex("circleId")));
		}
		c.close();
		
		// Requires a stored circle with this id for the current user. With none, currentCircle stays
		// null and getName throws.
		currentCircle = circle;
		setTitleText(currentCircle.getName());
		
		// The cursor is kept in a field so onDestroy can close it; the adapter reads from the same
		// cursor.
		memberCursor = ContactQueries.queryCircleContacts(circleId);
		memberAdapter = new CircleMemberAdapter(this, memberCursor);
		
		listView.setAdapter(memberAdapter);
		// Must run after the adapter is set, since refreshIfPending dereferences memberAdapter.
		refreshIfPending();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		circleManager.removeHandler(updateHandler);
		
		// The cursor is closed only if it is still open.
		if(memberCursor != null && !memberCursor.isClosed())
			memberCursor.close();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed pick is ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case addMembers:
				{
					// Each id is the row id of a chosen contact and is looked up as a string
					// contact id.
					long[] ids = data.getLongArrayExtra("contactid");
					
					// Offline, only a toast is shown and none of the chosen contacts is sent.
					if(isOffline()) {
						Toast.makeText(CircleMemberActivity.this, "离线下不可以往圈子中添加联系人", Toast.LENGTH_SHORT).show();
					} else {
						for(long id: ids) {
							Contact contact = ContactQueries.getContact(Long.toString(id));
							// Each contact is sent with this circle's id and a null third
							// argument, one call per contact.
							circleManager.updateContact(contact, currentCircle.getCircleId(), null);
						}
					}
				}
				break;
			}
		}
	}
	
	CircleManager circleManager;

	private Handler updateHandler = new CircleMemberHandler(this);
	
	/**
	 * @see com.renbevik.leju.ui.CustomActivity#onRightClick()
	 */
	@Override
	protected final void onRightClick() {
		super.onRightClick();
		
		Intent i = new Intent(this, ContactChoiceActivity.class);
		// The chooser receives this circle's id under "circleid".
		i.putExtra("circleid", currentCircle.getCircleId());
		startActivityForResult(i, addMembers);
	}

	/**
	 * @see com.renbevik.leju.ui.CustomActivity#onLeftClick()
	 */
	@Override
	protected final void onLeftClick() {
		super.onLeftClick();
		finish();
	}
	
	@Override
	protected final void refreshIfPending() {
		super.refreshIfPending();
		
		// requery reloads the existing cursor in place. moveToFirst then returns false exactly
		// when the circle has no members, which shows the add-contact prompt.
		memberAdapter.getCursor().requery();
		memberAdapter.notifyDataSetChanged();
		if(memberAdapter.getCursor().moveToFirst()) {
			findViewById(R.id.add_contact_build_text).setVisibility(View.GONE);
		} else{
			findViewById(R.id.add_contact_build_text).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		// The adapter row id is used as the contact id.
		Contact contact = ContactQueries.getContact(Long.toString(id));
		
		// For the user's own entry, the personal-info lookup and request are skipped.
		if(AppManager.instance.getAccountManager().getAccount().getUid().equals(contact.getUserId()) == false) {
			List<UserInfo> reqList = new ArrayList<UserInfo>();
			UserInfo req = new UserInfo();
			String uid = contact.getUserId();
			
			UserInfo userInfo = null;
			ContentResolver res = CLApplication.getInstance().getContentResolver();
			String selection = "uid = ? ";
			// Looks for a stored personal-info row for this uid.
			Cursor cursor = res.query(UserInfo.PERSON_INFO_URI, null, selection, new String[]{uid}, null);
			if(cursor.moveToFirst()) {
				userInfo = new UserInfo();
				userInfo.setName(cursor.getString(cursor.getColumnIndex("name")));
				userInfo.setPhone(cursor.getString(cursor.getColumnIndex("phoneNumber")));
				userInfo.setPortraitId(cursor.getString(cursor.getColumnIndex("head")));
				userInfo.setPortraitPath(cursor.getString(cursor.getColumnIndex("head_local")));
			}
			cursor.close();
			
			
			// A request is sent only when no local row exists for this uid. The personal info
			// version is left empty.
			if(userInfo == null) {
				req.setUid(contact.getUserId());
				req.setPersonalInfoVersion("");
				reqList.add(req);
				
				
				AppManager.instance.getCircleManager().queryContactPersonalInfo(reqList);
			}
		}
		
		// The profile screen opens whether or not a personal-info request was sent.
		Intent i = new Intent(this, ShareUserActivity.class);
		i.putExtra(ShareUserActivity.EXTRA_UID, contact.getUserId());
		i.putExtra(ShareUserActivity.EXTRA_IS_ACTIVITY, false);
		startActivity(i);
		
	}

	/*
	 * 长按项目
	 * @see
	 * android.widget.AdapterView.OnItemLongClickListener#onItemLongClick(android
	 * .widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		
		// If no row matches, contact stays null and is passed as null to the options listener.
		Contact contact = null;
		String contactId = Long.toString(id);
		
		ContentResolver resolver = getContentResolver();
		String selfphone = AppManager.instance.getAccountManager().getAccount().getUsername();
		// The lookup is scoped to the current user's selfphone and the row _id from the list.
		Cursor c = resolver.query(Contact.contentUri, null, "selfphone = ? AND _id = ?", 
				new String[] { selfphone, contactId }, null);
		
		if(c.moveToFirst()) {
			contact = new Contact();
			contact.setContactId(contactId);
			contact.setName(c.getString(c.getColumnIndex("contact_name")));
			contact.setPhoneNumber(c.getString(c.getColumnIndex("phoneNumber")));
			contact.setOwnerId(c.getString(c.getColumnIndex("selfphone")));
			contact.setUserId(c.getString(c.getColumnIndex("uid")));
			contact.setActivated(c.getInt(c.getColumnIndex("actived")));
		}
		c.close();
		
		new DialogBuilder(this).setItemsResId(
				R.array.circle_contact_options,
				new CircleMemberOptionsListener(this, contact))
				.addCancelButton().show();
		// Returning true consumes the long press.
		return true;
	}
}
