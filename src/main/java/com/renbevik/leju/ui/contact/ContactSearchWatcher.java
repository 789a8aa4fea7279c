/*
 * Refilters the activity's contact adapter after each edit of the search field. It reads the text
 * from searchEdit as a String and ignores the Editable passed in.
 */
package com.renbevik.leju.ui.contact;

import android.text.Editable;
import android.text.TextWatcher;

final class ContactSearchWatcher implements TextWatcher {
    private ContactChoiceActivity activity;

    ContactSearchWatcher(ContactChoiceActivity activity2) {
        this.activity = activity2;
    }

    public final void afterTextChanged(Editable editable) {
        this.activity.adapter.getFilter().filter(this.activity.searchEdit.getText().toString());
    }

    public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }
}
