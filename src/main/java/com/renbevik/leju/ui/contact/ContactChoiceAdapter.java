/*
 * CursorAdapter that shows each contact row as a checkbox labelled with the name, a number text,
 * and an icon shown when the row's "actived" column is 1. Checked and enabled state come from the
 * ContactSelectionRule in selection, keyed by the row's "_id" string. Rows alternate two
 * backgrounds by position, and filtering runs a keyword query on a background thread.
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

import com.renbevik.leju.R;
import com.renbevik.leju.ui.helper.ContactQueries;

final class ContactChoiceAdapter
    extends CursorAdapter
{
    /**
     * Must be set before the list is shown; bindView and isEnabled call it with no null check.
     */
    ContactSelectionRule selection;

    private Activity activity;

    public ContactChoiceAdapter(Activity c, Cursor cursor) {
        super(c, cursor);
        activity = c;
    }

    @Override
    public final void bindView(View itemview, Context context, Cursor cursor) {
        CheckBox cb = (CheckBox) itemview.findViewById(R.id.circle_item_checkbox);

        TextView numberTextView = (TextView) itemview
                .findViewById(R.id.circle_item_textview);

        String name = cursor.getString(cursor
                .getColumnIndex("contact_name"));

        String number = cursor.getString(cursor
		        .getColumnIndex("phoneNumber"));

        cb.setText(name);

        numberTextView.setText(number);

        // Checked state is worked out again on each bind, since a recycled view keeps the previous
        // row's checkbox state.
        cb.setChecked(selection.isSelected(cursor.getString(cursor
                .getColumnIndex("_id"))));

        // isEnabled moves the cursor to the same position it is on, so the cursor stays on the row
        // being bound.
        cb.setEnabled(isEnabled(cursor.getPosition()));
        
        
        int actived = cursor.getInt(cursor.getColumnIndex("actived"));
        ImageView ivLeju = (ImageView) itemview.findViewById(R.id.circle_item_iv_leju);
        ivLeju.setVisibility(actived == 1 ? View.VISIBLE : View.GONE);
    }

    @Override
    public final void changeCursor(Cursor cursor) {
        // get original cursor reference
        Cursor oldCursor = this.getCursor();

        // call super implementation
        super.changeCursor(cursor);

        // close old cursor if necessary
        if (oldCursor != null && oldCursor != cursor) {
            // Skipped when the same cursor is passed in again, since closing it would close the
            // live data.
            oldCursor.close();
        }
    }

    @Override
    public final long getItemId(int position) {
        // Ids are read from the "_id" column as text and parsed; a position the cursor cannot
        // reach gives 0.
        if (getCursor().moveToPosition(position)) {
            return Long
                    .parseLong(getCursor()
                            .getString(
                                    getCursor()
                                            .getColumnIndex(
                                                    "_id")));
        }
        return 0l;
    }

    @Override
    public final int getItemViewType(int position) {
        // Two view types by parity, so a recycled row keeps the background newView gave it; e.g.
        // position 3 is type 1 and gets the blue background.
        return position % 2;
    }

    @Override
    public final int getViewTypeCount() {
        return 2;
    }

    @Override
    public final boolean isEnabled(int position) {
        // Moves the adapter's own cursor as a side effect.
        getCursor().moveToPosition(position);

        return selection.isSelectable(getCursor().getString(
                getCursor().getColumnIndex("_id")));
    }

    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup parent) {
        int cur = cursor.getPosition();// 当前记数
        LayoutInflater inflater = LayoutInflater.from(context);
        LinearLayout lt = (LinearLayout) inflater.inflate(
                R.layout.circle_item_check, null);

        // Background is chosen only when the row is inflated; getItemViewType ensures a view is
        // reused only for rows of the same parity.
        if (cur % 2 == 0) {
            lt.setBackgroundResource(R.drawable.whiteitem);
        } else {
            lt.setBackgroundResource(R.drawable.blueitem);
        }

        return lt;
    }

    @Override
    public final Cursor runQueryOnBackgroundThread(CharSequence constraint) {
        // Runs off the UI thread; CursorAdapter then hands the new cursor to changeCursor, which
        // closes the old one.
        return ContactQueries.queryContactsByKeyword(constraint.toString());
    }

}
