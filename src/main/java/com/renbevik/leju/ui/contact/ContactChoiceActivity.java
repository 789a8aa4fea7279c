/*
 * Screen for picking contacts from the full contact list: tapping a row toggles its checkbox and
 * records the row id in selectedIds, and the confirm button returns those ids as a long array
 * under "contactid". A long press asks whether to delete the contact, through
 * ContactDeleteListener. A handler is registered with the circle manager on create and removed on
 * destroy; refreshIfPending requeries the cursor and redraws the count. ContactSelectionChecker
 * decides, through the adapter, which rows show as checked or enabled.
 */
package com.renbevik.leju.ui.contact;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.renbevik.leju.AppManager;
import com.renbevik.leju.R;
import com.renbevik.leju.circle.CircleManager;
import com.renbevik.leju.circle.Contact;
import com.renbevik.leju.ui.CustomActivity;
import com.renbevik.leju.ui.Preference.DialogBuilder;
import com.renbevik.leju.ui.helper.ContactQueries;
import com.renbevik.leju.ui.setting.circle.ContactNewActivity;

import java.util.HashMap;

public class ContactChoiceActivity extends CustomActivity implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener
{
	ContactChoiceAdapter adapter;
	CircleManager dataManager;
	private ListView listView;
	private Cursor cursor;
	EditText searchEdit;
	private LinearLayout searchBar;
	private Button confirmButton;
	String circleId;

	/**
	 * Keys are Long row ids mapped to true; only the key set matters, and its size is the count on
	 * the confirm button.
	 */
	HashMap selectedIds;
	private ContactSelectionRule selectionRule = new ContactSelectionChecker(this);

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_choice);

		// Keeps the keyboard closed when the screen opens, even though there is a search field.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		dataManager = AppManager.instance.getCircleManager();
		// Paired with removeHandler in onDestroy, so the handler is unregistered when the activity
		// ends.
		dataManager.addHandler(handler);

		setLeftButtonText(R.string.back);
		setRightButtonText(R.string.create_new);

		searchBar = (LinearLayout) this.findViewById(R.id.search_bar_ll);
		searchEdit = (EditText) findViewById(R.id.search_bar_edittext);
		searchEdit.addTextChangedListener(searchWatcher);

		confirmButton = (Button) findViewById(R.id.contact_choice_btn_select);
		confirmButton.setOnClickListener(this);

		listView = (ListView) this.findViewById(R.id.contact_choice_listview);

		circleId = getIntent().getStringExtra("circleid");

		cursor = ContactQueries.queryAllContacts();

		selectedIds = new HashMap();

		// The adapter holds the cursor from here on; onDestroy closes whichever cursor it then
		// has, including one swapped in by changeCursor.
		adapter = new ContactChoiceAdapter(this, cursor);
		adapter.selection = selectionRule;
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		dataManager.removeHandler(handler);
		if ((adapter.getCursor() != null) && (!adapter.getCursor().isClosed())) {
			adapter.getCursor().close();
		}
	}

	@Override
	protected final void refreshIfPending()
	{
		super.refreshIfPending();

		// The count label is rebuilt from selectedIds on each refresh.
		confirmButton.setText("确定(" + selectedIds.size() + ")");

		listView.clearChoices();

		// requery reloads the cursor in place, so contacts added or deleted elsewhere show up.
		adapter.getCursor().requery();
		adapter.notifyDataSetChanged();
	}

	@Override
	protected final void onLeftClick(){
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	protected final void onRightClick()
	{
		startActivity(new Intent(this, ContactNewActivity.class));
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
		case R.id.contact_choice_btn_select:
			// Keys come out as boxed Longs and are unboxed to the long[] form the extra is read
			// as; an empty selection still returns OK with a zero-length array.
			Long[] sArray = new Long[selectedIds.size()];
			selectedIds.keySet().toArray(sArray);

			long[] ids = new long[sArray.length];
			for (int i = 0; i < ids.length; i++) {
				ids[i] = sArray[i];
			}
			Intent intent = new Intent();
			intent.putExtra("contactid", ids);
			setResult(RESULT_OK, intent);

			finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView adapter, View v, int pos, long id)
	{
		try
		{
			// The row's checkbox decides: its state after the toggle says whether the id is added
			// or removed.
			CheckBox cb = (CheckBox) v.findViewById(R.id.circle_item_checkbox);
			cb.setChecked(!cb.isChecked());
			if (cb.isChecked()) {
				selectedIds.put(new Long(id), new Boolean(true));
			} else {
				selectedIds.remove(new Long(id));
			}
			confirmButton.setText("确定(" + selectedIds.size() + ")");
		}catch (Exception e){
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView parent, View v, int position,
			long id) {
		// Looks the contact up by the row id as a string before asking to confirm the delete.
		Contact c = ContactQueries.getContact(Long.toString(id));

		new DialogBuilder(ContactChoiceActivity.this).setMessage(
				"删除联系人?").addCancelButton().setPositiveButtonResId(
				R.string.ok, new ContactDeleteListener(this, c)).show();

		// Returning true consumes the long press, so the ordinary item click does not also fire.
		return true;
	}

	/**
	 * This handler is the one registered in onCreate and removed in onDestroy.
	 */
	private Handler handler = new DeleteContactHandler(this);

	private TextWatcher searchWatcher = new ContactSearchWatcher(this);
}
