/*
 * Lists the current user's contacts in one of three sets chosen by the "type" extra, each sorted
 * by sort_name. Type 0 gives all contacts, 1 gives contacts linked only to circle 0, and any other
 * value gives activated contacts. Tapping an activated contact opens their profile, while other
 * contacts get an SMS invite dialog; a long press opens an options menu. updateHandler and a
 * receiver for SmsNotifier.actionSendSms are registered in onCreate, and both are released in
 * onDestroy, which also closes the cursor.
 */
package com.renbevik.leju.ui.setting.circle;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.renbevik.leju.AppManager;
import com.renbevik.leju.CLApplication;
import com.renbevik.leju.R;
import com.renbevik.leju.circle.CircleManager;
import com.renbevik.leju.circle.Contact;
import com.renbevik.leju.ui.CustomActivity;
import com.renbevik.leju.ui.Preference.DialogBuilder;
import com.renbevik.leju.ui.Preference.EditDialogBuilder;
import com.renbevik.leju.ui.helper.ContactQueries;
import com.renbevik.leju.ui.helper.SmsNotifier;
import com.renbevik.leju.ui.share.ShareUserActivity;

public class SystemCircleMemberActivity extends CustomActivity implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	private ListView listView;
	/* 获取联系人游标 */
	private Cursor memberCursor;
	/* 朋友列表适配器 */
	private CircleMemberAdapter memberAdapter;
	
	private int listType = 0;
	/**
	 * @see android.app.Activity#onCreate(Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.circle_detail);
		
		setLeftButtonText(R.string.back);
		// The right button is hidden unless type 0 shows it below as the create-new button, which
		// opens ContactNewActivity.
		setRightVisibility(View.INVISIBLE);
		
		circleManager = AppManager.instance.getCircleManager();
		circleManager.addHandler(updateHandler);
		
		String name ;
		listType = getIntent().getIntExtra("type", 0);
		listView = (ListView) findViewById(R.id.circle_detail_list);

		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		
		if(listType == 0) {
			String selfphone = AppManager.instance.getAccountManager().getAccount().getUsername();
			ContentResolver resolver = CLApplication.getInstance()
					.getContentResolver();
			memberCursor = resolver.query(Contact.contentUri, null,
					"selfphone = ?"
					, new String[] { selfphone }, "sort_name asc");
			
			setRightButtonText(R.string.create_new);
			setRightVisibility(View.VISIBLE);
			
			name = getString(R.string.invite_friend);
		} else if(listType == 1){
			String selfphone = AppManager.instance.getAccountManager().getAccount().getUsername();
			ContentResolver resolver = CLApplication.getInstance()
					.getContentResolver();
			// Keeps contacts that have a circletocontact row for circle 0 and no row for any other
			// circle; a contact in circles 0 and 5 is excluded.
			memberCursor = resolver.query(Contact.contentUri, null,
					"selfphone = ? AND _id IN ("
					+ "select cir.contactId from circletocontact cir where cir.circleId=0 "
					+ "AND cir.contactId NOT IN("
					+ "select cir2.contactId from circletocontact cir2 where cir2.circleId <> 0))"
					, new String[] { selfphone }, "sort_name asc");
			name = "未分组联系人";
		} else {
			String selfphone = AppManager.instance.getAccountManager().getAccount().getUsername();
			ContentResolver resolver = CLApplication.getInstance()
					.getContentResolver();
			// actived is compared with the string "1".
			memberCursor = resolver.query(Contact.contentUri, null,
					"selfphone = ? AND actived = ?"
					, new String[] { selfphone, "1" }, "sort_name asc");
			name = "乐聚好友";
		}
		
		setTitleText(name);
		
		memberAdapter = new CircleMemberAdapter(this, memberCursor);
		listView.setAdapter(memberAdapter);
		// Must run after the adapter is set, since refreshIfPending dereferences memberAdapter.
		refreshIfPending();
		
		IntentFilter filter = new IntentFilter(SmsNotifier.actionSendSms);
		// This registration is paired with unregisterReceiver in onDestroy.
		registerReceiver(updateReceiver, filter);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		circleManager.removeHandler(updateHandler);
		
		if(memberCursor != null && !memberCursor.isClosed())
			memberCursor.close();
		
		unregisterReceiver(updateReceiver);
	}

	CircleManager circleManager;

	private Handler updateHandler = new SystemCircleMemberHandler(this);
	private BroadcastReceiver updateReceiver = new SmsResultReceiver(this);
	
	/**
	 * @see com.renbevik.leju.ui.CustomActivity#onRightClick()
	 */
	@Override
	protected final void onRightClick() {
		Intent i = new Intent(this, ContactNewActivity.class);
		startActivity(i);
	}

	/**
	 * @see com.renbevik.leju.ui.CustomActivity#onLeftClick()
	 */
	@Override
	protected final void onLeftClick() {
		finish();
	}
	
	@Override
	protected final void refreshIfPending() {
		super.refreshIfPending();
		// Reloads the cursor in place and redraws the list.
		memberAdapter.getCursor().requery();
		memberAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Contact contact = ContactQueries.getContact(Long.toString(id));

		view.getTag();
		// An activated value of 1 opens the contact's profile. Any other value offers an SMS invite
		// built from the template.
		if (contact.getActivated() == 1) {
			Intent i = new Intent(this, ShareUserActivity.class);
			i.putExtra(ShareUserActivity.EXTRA_UID, contact.getUserId());
			i.putExtra(ShareUserActivity.EXTRA_IS_ACTIVITY, false);
			startActivity(i);
		} else {
			// InviteSmsListener receives the builder and the tapped contact.
			EditDialogBuilder builder = new EditDialogBuilder(this);
			builder.withCancelButton()
					.withTitle("短信邀请")
					.setPositiveButtonResId(
							R.string.ok,
							new InviteSmsListener(this, builder, contact))
					.setSmsTemplate().withShow();
		}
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
		
		Contact contact = ContactQueries.getContact(Long.toString(id));
		
		new DialogBuilder(this).setItemsResId(
				R.array.system_circle_contact_options,
				new SystemMemberOptionsListener(this, contact))
				.addCancelButton().show();
		// The long press is consumed, so the item click does not follow it.
		return true;
	}
}
