/*
 * Dialog button handler that deletes the contact it was built with through the activity's data
 * manager, whichever button index was pressed.
 */
package com.renbevik.leju.ui.contact;

import android.content.DialogInterface;

import com.renbevik.leju.circle.Contact;

final class ContactDeleteListener implements DialogInterface.OnClickListener {
    private final Contact contact;
    private ContactChoiceActivity activity;

    ContactDeleteListener(ContactChoiceActivity activity2, Contact contact2) {
        this.activity = activity2;
        this.contact = contact2;
    }

    public final void onClick(DialogInterface dialogInterface, int i) {
        this.activity.dataManager.deleteContact(this.contact);
    }
}
