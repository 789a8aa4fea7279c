/*
 * Forwards each finished edit of the circle search field to the filter of the activity's contact
 * adapter, so the contact list narrows as the user types. The other two callbacks do nothing.
 */
package com.renbevik.leju.ui.contact;

import android.text.Editable;
import android.text.TextWatcher;

final class CircleSearchWatcher implements TextWatcher {
    private ContactCircleChoiceActivity activity;

    CircleSearchWatcher(ContactCircleChoiceActivity activity2) {
        this.activity = activity2;
    }

    /**
     * Hands the live Editable to the contact adapter's filter, not a copied string.
     */
    public final void afterTextChanged(Editable editable) {
        this.activity.contactAdapter.getFilter().filter(editable);
    }

    public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }
}
