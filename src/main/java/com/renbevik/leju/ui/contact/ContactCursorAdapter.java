/*
 * Lists contacts matching a search keyword, each row with a checkbox, name, number and an icon for
 * active contacts. Filtering replaces the cursor through runQueryOnBackgroundThread, and
 * changeCursor closes the cursor it replaces. Selection state comes from checkedMap and
 * circleCheckedMap, filled from outside; bindView ticks rows from them and isEnabled disables rows
 * that cannot be toggled.
 */
package com.renbevik.leju.ui.contact;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renbevik.leju.AppManager;
import com.renbevik.leju.R;
import com.renbevik.leju.ui.helper.ContactQueries;

import java.util.HashMap;

final class ContactCursorAdapter extends CursorAdapter {
    private Activity activity;
    /**
     * Contact id (Long) to TRUE for picked contacts; while null, bindView never ticks rows and
     * every row is enabled.
     */
    HashMap checkedMap;
    HashMap circleCheckedMap;

    public ContactCursorAdapter(Activity activity2, Cursor cursor) {
        super(activity2, cursor);
        this.activity = activity2;
    }

    public final void bindView(View view, Context context, Cursor cursor) {
        boolean isChecked = true;
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.circle_item_checkbox);
        TextView textView = (TextView) view.findViewById(R.id.circle_item_textview);
        String name = cursor.getString(cursor.getColumnIndex("contact_name"));
        String number = cursor.getString(cursor.getColumnIndex("phoneNumber"));
        checkBox.setText(name);
        textView.setText(number);
        if (this.checkedMap != null) {
            long id = Long.parseLong(cursor.getString(cursor.getColumnIndex("_id")));
            // The own account's row is always ticked; another row is ticked when either map holds
            // TRUE for its _id.
            if (getCursor().getString(getCursor().getColumnIndex("uid")).compareTo(AppManager.instance.getAccountManager().getAccount().getUid()) == 0) {
                checkBox.setChecked(true);
            } else {
                Boolean checked = (Boolean) this.checkedMap.get(id);
                Boolean inCircle = this.circleCheckedMap == null ? null : (Boolean) this.circleCheckedMap.get(id);
                if ((checked == null || !checked.booleanValue()) && (inCircle == null || !inCircle.booleanValue())) {
                    isChecked = false;
                }
                checkBox.setChecked(isChecked);
            }
        }
        // Enabled state comes from isEnabled, which moves the adapter's cursor to this row's
        // position.
        checkBox.setEnabled(isEnabled(cursor.getPosition()));
        ((ImageView) view.findViewById(R.id.circle_item_iv_leju)).setVisibility(cursor.getInt(cursor.getColumnIndex("actived")) == 1 ? View.VISIBLE : View.GONE);
    }

    public final void changeCursor(Cursor cursor) {
        Cursor cursor2 = getCursor();
        super.changeCursor(cursor);
        // Skipping the close when the same cursor is passed again keeps the adapter from closing
        // the cursor it now uses.
        if (cursor2 != null && cursor2 != cursor) {
            cursor2.close();
        }
    }

    public final long getItemId(int i) {
        // Returns 0 when the position is past the end.
        return getCursor().moveToPosition(i) ? Long.parseLong(getCursor().getString(getCursor().getColumnIndex("_id"))) : 0;
    }

    /**
     * Two view types by row parity keep recycled views apart, so the stripe newView sets once
     * stays right: row 4 gets type 0 and a white view, row 5 gets type 1 and a blue one.
     */
    public final int getItemViewType(int i) {
        return i % 2;
    }

    public final int getViewTypeCount() {
        return 2;
    }

    public final boolean isEnabled(int i) {
        // Both maps must be set for any row to be disabled; then inactive contacts, the signed-in
        // user and contacts already in the circle are disabled.
        if (this.checkedMap == null || this.circleCheckedMap == null) {
            return true;
        }
        getCursor().moveToPosition(i);
        if (getCursor().getInt(getCursor().getColumnIndex("actived")) == 0) {
            return false;
        }
        long id = Long.parseLong(getCursor().getString(getCursor().getColumnIndex("_id")));
        String uid = getCursor().getString(getCursor().getColumnIndex("uid"));
        // The user's own entry and contacts already in the circle can't be toggled
        if (uid.compareTo(AppManager.instance.getAccountManager().getAccount().getUid()) == 0 || this.circleCheckedMap.get(id) != null) {
            return false;
        }
        return true;
    }

    public final View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        int position = cursor.getPosition();
        LinearLayout inflate = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.circle_item_check, null);
        if (position % 2 == 0) {
            inflate.setBackgroundResource(R.drawable.whiteitem);
        } else {
            inflate.setBackgroundResource(R.drawable.blueitem);
        }
        return inflate;
    }

    /**
     * Runs off the main thread for each filter string; the cursor it returns becomes the adapter's
     * through changeCursor.
     */
    public final Cursor runQueryOnBackgroundThread(CharSequence charSequence) {
        return ContactQueries.queryContactsByKeyword(charSequence.toString());
    }
}
