/*
 * Lists the contacts whose ids are in the preview activity's ids array, one row each with name and
 * number, striped white and blue by row parity.
 */
package com.renbevik.leju.ui.contact;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renbevik.leju.R;
import com.renbevik.leju.circle.Contact;
import com.renbevik.leju.ui.helper.ContactQueries;

final class PreviewAdapter extends BaseAdapter {
    private PreViewActivity activity;

    PreviewAdapter(PreViewActivity activity2) {
        this.activity = activity2;
    }

    public final boolean areAllItemsEnabled() {
        return false;
    }

    public final int getCount() {
        return this.activity.ids.length;
    }

    /**
     * No item objects or ids are exposed; rows are built only from the ids array in getView.
     */
    public final Object getItem(int i) {
        return null;
    }

    public final long getItemId(int i) {
        return 0;
    }

    public final int getItemViewType(int i) {
        return i % 2;
    }

    public final View getView(int i, View view, ViewGroup viewGroup) {
        // The background is set only when a row is inflated; a recycled view comes back only for
        // the same view type, so its parity still matches.
        if (view == null) {
            view = this.activity.getLayoutInflater().inflate(R.layout.preview_item, null);
            LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.setting_ll_item);
            if (getItemViewType(i) == 0) {
                linearLayout.setBackgroundResource(R.drawable.whiteitem);
            } else {
                linearLayout.setBackgroundResource(R.drawable.blueitem);
            }
        }
        // Each bind looks the contact up again by id, on the thread that calls getView.
        Contact contact = ContactQueries.getContact(Long.toString(this.activity.ids[i]));
        ((TextView) view.findViewById(R.id.circle_item_tv)).setText(contact.getName());
        TextView textView = (TextView) view.findViewById(R.id.circle_item_tv_num);
        textView.setVisibility(View.VISIBLE);
        textView.setText(contact.getPhoneNumber());
        return view;
    }

    public final int getViewTypeCount() {
        return 2;
    }
}
