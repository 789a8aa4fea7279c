/*
 * Form for adding a contact by name and phone. It is prefilled from the "name" and "phone" extras,
 * or, when a "personId" extra matches a stored personal-info row, from that row. On finish with
 * both fields non-blank, it sends an add-contact packet while online and shows a progress dialog,
 * or toasts the offline notice. updateHandler is registered with CircleManager in onCreate and
 * removed in onDestroy.
 */
package com.renbevik.leju.ui.setting.circle;

import android.app.Dialog;
import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.widget.EditText;

import com.renbevik.leju.AppManager;
import com.renbevik.leju.CLApplication;
import com.renbevik.leju.ImcpManager;
import com.renbevik.leju.R;
import com.renbevik.leju.account.UserInfo;
import com.renbevik.leju.circle.CircleManager;
import com.renbevik.leju.circle.Contact;
import com.renbevik.leju.protocol.json.MessageFactory;
import com.renbevik.leju.protocol.json.Packet;
import com.renbevik.leju.provider.log.Logger;
import com.renbevik.leju.ui.CustomActivity;
import com.renbevik.leju.ui.Preference.ProgressDialogBuilder;
import com.renbevik.leju.ui.input.MaxLengthToastFilter;
import com.renbevik.leju.util.StringUtils;

public class ContactNewActivity extends CustomActivity {
	private EditText nameEdit;
	private EditText phoneEdit;
	
	/**
	 * @see android.app.Activity#onCreate(Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_new);
		
		String name = getIntent().getStringExtra("name");
		String phone = getIntent().getStringExtra("phone");
		String uid = getIntent().getStringExtra("personId");
		// A null or empty personId skips the lookup and keeps the extras.
		if(StringUtils.isEmpty(uid) == false) {
			UserInfo userInfo = null;
			ContentResolver res = CLApplication.getInstance().getContentResolver();
			String selection = "uid = ?";
			Cursor cursor = res.query(UserInfo.PERSON_INFO_URI, null, selection, new String[]{uid}, null);
			if(cursor.moveToFirst()) {
				userInfo = new UserInfo();
				userInfo.setName(cursor.getString(cursor.getColumnIndex("name")));
				userInfo.setPhone(cursor.getString(cursor.getColumnIndex("phoneNumber")));
			}
			cursor.close();
			
			// A stored row overrides both extras. With no row, the extras stay as given.
			if(userInfo != null) {
				name = userInfo.getName();
				phone = userInfo.getPhone();
			}
		}
		
		contactManager = AppManager.instance.getCircleManager();
		contactManager.addHandler(updateHandler);
		
		setLeftButtonText(R.string.cancel);
		setRightButtonText(R.string.finish);
		
		nameEdit = (EditText)findViewById(R.id.contact_new_et_name);
		phoneEdit = (EditText)findViewById(R.id.contact_new_et_phone);
		
		nameEdit.setText(name);
		phoneEdit.setText(phone);
		// Any non-null phone locks the phone field; even an empty string from the extras locks it.
		if(phone != null) {
			phoneEdit.setEnabled(false);
		}
		
		// Name is capped at 16 characters and phone at 11, each with its own toast.
		nameEdit.setFilters(new InputFilter[]{new MaxLengthToastFilter(this, 16, "长度不能超过16")});
		phoneEdit.setFilters(new InputFilter[]{new MaxLengthToastFilter(this, 11, "长度不能超过11")});
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		
		switch (id) {
		case progressDialogId:
		{
			ProgressDialogBuilder builder = new ProgressDialogBuilder(this);
			builder.setMessage("新建联系人...");
			dialog = builder.getDialog();
			break;
		}
		default:
			dialog = super.onCreateDialog(id);
		}
		
		return dialog;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		contactManager.removeHandler(updateHandler);
	}

	/**
	 * @see com.renbevik.leju.ui.CustomActivity#onRightClick()
	 */
	@Override
	protected final void onRightClick() {
		// Both fields are checked after trimming; either one blank blocks the request.
		if(StringUtils.isEmpty(nameEdit.getText().toString().trim()) 
				|| StringUtils.isEmpty(phoneEdit.getText().toString().trim())){
			showToast("姓名和号码不能为空");
		} else {
			Contact contact = new Contact();
			contact.setName(nameEdit.getText().toString());
			contact.setPhoneNumber(phoneEdit.getText().toString());
			
			Logger.debug("addContact.");
			// 0 means the packet was sent, and 1 means the account was offline and nothing was
			// sent.
			int result;
			if (!AppManager.instance.getAccountManager().isOffline()) {
				Logger.debug("send addContact.");
				Packet packet = MessageFactory.createAddContact(contact.getName(), contact.getPhoneNumber(), "0");
				ImcpManager.instance.sendRequest(packet, contactManager);
				result = 0;
			} else {
				result = 1;
			}
			
			if(result == 1) {
				showToast(R.string.notify_offline);
			} else {
				showDialog(progressDialogId);
			}
		}
	}
	
	/**
	 * @see com.renbevik.leju.ui.CustomActivity#onLeftClick()
	 */
	@Override
	protected final void onLeftClick() {
		// Closes without sending anything.
		finish();
	}
	

	private CircleManager contactManager;

	private Handler updateHandler = new ContactNewHandler(this);
	
	private final int progressDialogId = 1;
}
