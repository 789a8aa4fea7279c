/*
 * Backs an expandable list where each group row is a circle and its children are that circle's
 * contacts, queried afresh by circleId. Selection lives in three maps: checkedMap holds contacts
 * the user picked, circleCheckedMap marks contacts already in the circle being edited, and
 * groupCheckedMap records which circle checkboxes are ticked. Ticking a group checkbox goes
 * through onCheckedChanged, which copies the choice onto every enabled child, tells the
 * CountListener and rebinds the views. While checkedMap is null, the adapter never sets child
 * checkboxes and every child is enabled.
 */
package com.renbevik.leju.ui.contact;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CursorTreeAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renbevik.leju.AppManager;
import com.renbevik.leju.R;
import com.renbevik.leju.ui.helper.ContactQueries;

import java.util.HashMap;

public final class CircleTreeAdapter extends CursorTreeAdapter implements CompoundButton.OnCheckedChangeListener {
    /**
     * Contact id (Long) to TRUE for contacts the user picked; while null, child selection handling
     * is off.
     */
    HashMap checkedMap;
    /**
     * Contact id (Long) to flag for contacts already in the circle; any entry, even FALSE,
     * disables that child row.
     */
    HashMap circleCheckedMap;
    CountListener listener;
    /**
     * circleId string to TRUE for ticked group checkboxes; unticking removes the key, so an absent
     * key means unchecked.
     */
    private HashMap groupCheckedMap = new HashMap();

    public CircleTreeAdapter(Cursor cursor, Context context) {
        super(cursor, context);
    }

    /**
     * With checkedMap null every child is enabled; otherwise a child is disabled when actived is
     * 0, when its uid is the signed-in account's uid, or when circleCheckedMap has an entry for
     * its _id.
     */
    private boolean isChildEnabled(Cursor cursor) {
        if (this.checkedMap != null) {
            boolean enabled;
            if (cursor.getInt(cursor.getColumnIndex("actived")) == 0) {
                enabled = false;
            } else {
                long id = Long.parseLong(cursor.getString(cursor.getColumnIndex("_id")));
                String uid = cursor.getString(cursor.getColumnIndex("uid"));
                // The user's own entry and contacts already in the circle can't be toggled
                if (uid.compareTo(AppManager.instance.getAccountManager().getAccount().getUid()) == 0) {
                    enabled = false;
                } else if (this.circleCheckedMap.get(id) != null) {
                    enabled = false;
                } else {
                    enabled = true;
                }
            }
            if (!enabled) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reports that rows can be disabled, which child rows are through isChildEnabled.
     */
    public final boolean areAllItemsEnabled() {
        return false;
    }

    protected final void bindChildView(View view, Context context, Cursor cursor, boolean z) {
        boolean z2 = true;
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.circle_item_checkbox);
        TextView textView = (TextView) view.findViewById(R.id.circle_item_textview);
        String name = cursor.getString(cursor.getColumnIndex("contact_name"));
        String number = cursor.getString(cursor.getColumnIndex("phoneNumber"));
        checkBox.setText(name);
        textView.setText(number);
        if (this.checkedMap != null) {
            long id = Long.parseLong(cursor.getString(cursor.getColumnIndex("_id")));
            String uid = cursor.getString(cursor.getColumnIndex("uid"));
            // The user's own row is always ticked; another row is ticked when either map holds
            // TRUE for its id, e.g. checkedMap {7: TRUE} ticks contact 7 even though it is not yet
            // in the circle.
            if (uid.compareTo(AppManager.instance.getAccountManager().getAccount().getUid()) == 0) {
                checkBox.setChecked(true);
            } else {
                Boolean checked = (Boolean) this.checkedMap.get(id);
                Boolean inCircle = this.circleCheckedMap == null ? null : (Boolean) this.circleCheckedMap.get(id);
                if ((checked == null || !checked.booleanValue()) && (inCircle == null || !inCircle.booleanValue())) {
                    z2 = false;
                }
                checkBox.setChecked(z2);
            }
        }
        // Stripes by position inside this circle's child cursor, so each circle's first contact is
        // white and its second blue; newChildView sets no background, so it is set on every bind.
        if (cursor.getPosition() % 2 == 0) {
            view.setBackgroundResource(R.drawable.whiteitem);
        } else {
            view.setBackgroundResource(R.drawable.blueitem);
        }
        // Enabled state is worked out apart from checked state, so the user's own row shows ticked
        // but disabled.
        z2 = isChildEnabled(cursor);
        view.setEnabled(z2);
        checkBox.setEnabled(z2);
        textView.setEnabled(z2);
        ((ImageView) view.findViewById(R.id.circle_item_iv_leju)).setVisibility(cursor.getInt(cursor.getColumnIndex("actived")) == 1 ? View.VISIBLE : View.GONE);
    }

    protected final void bindGroupView(View view, Context context, Cursor cursor, boolean z) {
        ((TextView) view.findViewById(R.id.circle_group_item_textview)).setText(cursor.getString(cursor.getColumnIndex("circle_name")));
        String circleId = cursor.getString(cursor.getColumnIndex("circleId"));
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.circle_group_item_checkbox);
        // Detached before the saved state is restored, so setChecked here does not fire
        // onCheckedChanged and rewrite the whole circle's selection; it is reattached once the tag
        // is set.
        checkBox.setOnCheckedChangeListener(null);
        Boolean checked = (Boolean) this.groupCheckedMap.get(circleId);
        if (checked == null || !checked.booleanValue()) {
            checkBox.setChecked(false);
        } else {
            checkBox.setChecked(true);
        }
        // The tag carries circleId to onCheckedChanged, which reads it back with toString.
        checkBox.setTag(circleId);
        checkBox.setOnCheckedChangeListener(this);
    }

    /**
     * Runs a fresh children query on each call and returns 0 when childPosition is past the end.
     */
    public final long getChildId(int groupPosition, int childPosition) {
        long id = 0;
        getCursor().moveToPosition(groupPosition);
        Cursor childrenCursor = getChildrenCursor(getCursor());
        if (childrenCursor.moveToPosition(childPosition)) {
            id = Long.parseLong(childrenCursor.getString(childrenCursor.getColumnIndex("_id")));
        }
        // This extra cursor is opened only for the lookup and closed here.
        childrenCursor.close();
        return id;
    }

    protected final Cursor getChildrenCursor(Cursor cursor) {
        return ContactQueries.queryCircleContacts(cursor.getString(cursor.getColumnIndex("circleId")));
    }

    /**
     * The group id is circleId parsed as a long, or 0 when the position is out of range.
     */
    public final long getGroupId(int i) {
        return getCursor().moveToPosition(i) ? Long.parseLong(getCursor().getString(getCursor().getColumnIndex("circleId"))) : 0;
    }

    protected final View newChildView(Context context, Cursor cursor, boolean z, ViewGroup viewGroup) {
        return (LinearLayout) LayoutInflater.from(context).inflate(R.layout.circle_item_check1, null);
    }

    protected final View newGroupView(Context context, Cursor cursor, boolean z, ViewGroup viewGroup) {
        return LayoutInflater.from(context).inflate(R.layout.circle_group_item_check, null);
    }

    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        String circleId = compoundButton.getTag().toString();
        Cursor children = ContactQueries.queryCircleContacts(circleId);
        Boolean checkedValue = new Boolean(isChecked);
        if (isChecked) {
            this.groupCheckedMap.put(circleId, checkedValue);
        } else {
            this.groupCheckedMap.remove(circleId);
        }
        // Only enabled children change, so inactive contacts, the user's own entry and contacts
        // already in the circle keep their state when a whole circle is ticked or unticked.
        if (children.moveToFirst()) {
            do {
                String id = children.getString(children.getColumnIndex("_id"));
                if (isChildEnabled(children)) {
                    if (isChecked) {
                        this.checkedMap.put(Long.parseLong(id), checkedValue);
                    } else {
                        // Unticking removes the key rather than storing FALSE; the key is boxed as
                        // Long so it matches the keys put above.
                        this.checkedMap.remove(Long.valueOf(Long.parseLong(id)));
                    }
                }
            } while (children.moveToNext());
        }
        children.close();
        // The count listener is optional; notifyDataSetChanged then rebinds the children so their
        // checkboxes show the updated map.
        if (this.listener != null) {
            this.listener.onCountChanged();
        }
        notifyDataSetChanged();
    }
}
