/*
 * Starts from the intent's ids: those under "ids" begin selected, while those under "keepids" plus
 * the signed-in account's username, parsed as a number, fill keepIds. The circle tab lists the
 * account's circles except circle id 0 and is the tab shown first. Every toggle in either tab
 * redraws the count on the confirm button. Both cursors are closed in onDestroy.
 */
package com.renbevik.leju.ui.contact;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.ViewFlipper;

import com.renbevik.leju.AppManager;
import com.renbevik.leju.R;
import com.renbevik.leju.circle.Circle;
import com.renbevik.leju.ui.CustomActivity;
import com.renbevik.leju.ui.helper.ContactQueries;

import java.util.HashMap;

/**
 * Two-tab picker: contactAdapter lists contacts from queryAllContacts and circleAdapter shows
 * circles. Both share the same selectedIds and keepIds maps, so a check made in either tab is seen
 * by the other. OK returns the ids under "ids"; the cancel button opens the preview.
 */
public class ContactCircleChoiceActivity
    extends CustomActivity
    implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener,
    ExpandableListView.OnChildClickListener, RadioGroup.OnCheckedChangeListener, CountListener
{
    ContactCursorAdapter contactAdapter;

    private Button confirmButton;

    private EditText searchEdit;

    private LinearLayout searchBar;

    private Cursor contactCursor;

    private ListView contactListView;

    private Cursor circleCursor;

    private ExpandableListView expandableList;

    private CircleTreeAdapter circleAdapter;

    private RadioGroup radioGroup;

    private ViewFlipper flipper;

    // 提供表示是否选中标联系人数据标志
    private HashMap selectedIds;

    /**
     * Filled from "keepids" and the account's own number, and given to both adapters as
     * circleCheckedMap; it is not part of the returned result.
     */
    private HashMap keepIds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_circle_choice);

        flipper = (ViewFlipper) findViewById(R.id.contact_circle_choice_viewflipper);
        radioGroup = (RadioGroup) findViewById(R.id.contact_circle_choice_radiogroup);
        radioGroup.setOnCheckedChangeListener(this);

        // 联系人
        contactListView = (ListView) findViewById(R.id.contact_circle_choice_listview);

        // Given to contactAdapter; onDestroy closes whichever cursor the adapter then holds.
        contactCursor = ContactQueries.queryAllContacts();

        contactAdapter = new ContactCursorAdapter(this, contactCursor);

        searchBar = (LinearLayout) findViewById(R.id.search_bar_ll);
        searchEdit = (EditText) findViewById(R.id.search_bar_edittext);
        searchEdit.addTextChangedListener(searchWatcher);

        contactListView.setHeaderDividersEnabled(false);

        contactListView.setAdapter(contactAdapter);
        contactListView.setOnItemClickListener(this);
        contactListView.setOnScrollListener(this);

        // 群组
        expandableList = (ExpandableListView) findViewById(R.id.contact_circle_choice_expandablelistview);

        ContentResolver cr = this.getContentResolver();
        String[] selectionArgs = new String[] {
            AppManager.instance.getAccountManager().getAccount().getUsername() };
        // Limits the list to circles whose selfphone is the signed-in username, leaving out
        // circleId 0.
        circleCursor = cr.query(Circle.contentUri, null, "selfphone = ? AND circleId <> 0", selectionArgs, null);
        // circleCursor is closed through this field in onDestroy.
        circleAdapter = new CircleTreeAdapter(circleCursor, this);
        expandableList.setAdapter(circleAdapter);
        expandableList.setOnItemClickListener(this);
        expandableList.setOnChildClickListener(this);

        // Checking fires onCheckedChanged, which needs flipper and circleAdapter already built.
        radioGroup.check(R.id.contact_circle_radiobutton1);

        selectedIds = new HashMap();
        keepIds = new HashMap();
        contactAdapter.checkedMap = selectedIds;
        contactAdapter.circleCheckedMap = keepIds;
        circleAdapter.checkedMap = selectedIds;
        circleAdapter.circleCheckedMap = keepIds;
        circleAdapter.listener = this;

        confirmButton = (Button) findViewById(R.id.contact_circle_choice_ok);
        confirmButton.setOnClickListener(this);

        findViewById(R.id.contact_circle_choice_cancel).setOnClickListener(this);

        long[] ids = getIntent().getLongArrayExtra("ids");
        if (ids != null) {
            // Duplicate ids collapse into one key, so the count shows distinct ids.
            for (long id : ids) {
                selectedIds.put(new Long(id), new Boolean(true));
            }
        }
        ids = getIntent().getLongArrayExtra("keepids");
        if (ids != null) {
            for (long id : ids) {
                keepIds.put(new Long(id), new Boolean(true));
            }
        }
        // 自己要保留
        keepIds.put(new Long(AppManager.instance.getAccountManager().getAccount().getUsername()), new Boolean(true));

        // The starting count covers only the ids passed in, not keepIds.
        confirmButton.setText("确定(" + selectedIds.size() + ")");

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Closes the adapter's current cursor, which after a filtered search may differ from
        // contactCursor.
        if ((contactAdapter.getCursor() != null) && (!contactAdapter.getCursor().isClosed())) {
            contactAdapter.getCursor().close();
        }
        if ((circleCursor != null) && (!circleCursor.isClosed())) {
            circleCursor.close();
        }
    }

    // 返回
    @Override
    protected final void onLeftClick()
    {
        super.onLeftClick();

        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Called back through circleAdapter.listener; here it only refreshes the count.
     */
    @Override
    public final void onCountChanged()
    {
        confirmButton.setText("确定(" + selectedIds.size() + ")");
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Child 0 is the contact list and child 1 the circle tree; invalidating the adapter now
        // shown rebinds its rows, so checkboxes match changes made in the other tab.
        if (checkedId == R.id.contact_circle_radiobutton0) {
            flipper.setDisplayedChild(0);
            contactAdapter.notifyDataSetInvalidated();
        } else if (checkedId == R.id.contact_circle_radiobutton1) {
            flipper.setDisplayedChild(1);
            circleAdapter.notifyDataSetInvalidated();

        }
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
            long id) {
        CheckBox cb = (CheckBox) v.findViewById(R.id.circle_item_checkbox);

        // Disabled children are ignored, so they are never added or removed here.
        if (cb.isEnabled()) {
            cb.setChecked(!cb.isChecked());

            if (cb.isChecked()) {
                // A child id equal to a contact row id is the same key, so that person counts once
                // across both tabs.
                selectedIds.put(new Long(id), new Boolean(true));
            } else {
                selectedIds.remove(new Long(id));
            }

            // 刷新checkbox状态
            circleAdapter.notifyDataSetChanged();

            confirmButton.setText("确定(" + selectedIds.size() + ")");
        }
        // Returns true in every case, disabled children included, so the click counts as handled.
        return true;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.contact_circle_choice_ok:
                // Boxed keys are unboxed into a long[], the form getLongArrayExtra reads back.
                Long[] sArray = new Long[selectedIds.size()];
                selectedIds.keySet().toArray(sArray);

                long[] ids = new long[sArray.length];
                for (int i = 0; i < ids.length; i++) {
                    ids[i] = sArray[i];
                }

                Intent intent = new Intent();

                intent.putExtra("ids", ids);
                setResult(RESULT_OK, intent);

                finish();
                break;
            case R.id.contact_circle_choice_cancel:
                // Same conversion as the OK branch; no result is set and this screen stays open
                // behind the preview.
                Long[] sArray1 = new Long[selectedIds.size()];
                selectedIds.keySet().toArray(sArray1);

                long[] ids1 = new long[sArray1.length];
                for (int i = 0; i < ids1.length; i++) {
                    ids1[i] = sArray1[i];
                }

                Intent intent1 = new Intent(this,PreViewActivity.class);
                intent1.putExtra("ids", ids1);
                startActivity(intent1);
                
                break;
        }

    }

    /*
     * 滚动监听
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onItemClick(AdapterView parent, View v, int position, long id)
    {
        // Contact rows toggle without an enabled check, unlike onChildClick.
        CheckBox cb = (CheckBox) v.findViewById(R.id.circle_item_checkbox);
        cb.setChecked(!cb.isChecked());

        if (cb.isChecked())
        {
            selectedIds.put(new Long(id), new Boolean(true));
        }
        else
        {
            selectedIds.remove(new Long(id));
        }
        confirmButton.setText("确定(" + selectedIds.size() + ")");
    }

    // /检索
    private TextWatcher searchWatcher = new CircleSearchWatcher(this);
}
