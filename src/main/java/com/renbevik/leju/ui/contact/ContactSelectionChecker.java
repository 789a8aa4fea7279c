/*
 * Decides for each contact id whether it can be picked for the activity's circle and whether it
 * shows as chosen. Membership is looked up once per id in the circle-contact link table and cached
 * for this checker's lifetime, so later changes to that table are not seen.
 */
package com.renbevik.leju.ui.contact;

import android.content.ContentResolver;
import android.database.Cursor;

import com.renbevik.leju.CLApplication;
import com.renbevik.leju.AppManager;
import com.renbevik.leju.circle.CircleContactLink;

import java.util.HashMap;

final class ContactSelectionChecker implements ContactSelectionRule {
    private HashMap checkedCache;
    private ContactChoiceActivity activity;

    ContactSelectionChecker(ContactChoiceActivity activity2) {
        this.activity = activity2;
        this.checkedCache = new HashMap();
    }

    private boolean isInCircle(String contactId) {
        // The cache is keyed by Long; a missing key means not looked up yet, while FALSE is a
        // cached negative.
        Boolean inCircle = (Boolean) this.checkedCache.get(Long.parseLong(contactId));
        if (inCircle == null) {
            inCircle = false;
            String circleId = this.activity.circleId;
            String selfphone = AppManager.instance.getAccountManager().getAccount().getUsername();
            ContentResolver contentResolver = CLApplication.getInstance().getContentResolver();
            String[] strArr = new String[]{contactId, selfphone, circleId};
            // Any matching row for this contact, the signed-in username and circleId means the
            // contact is already a member.
            Cursor query = contentResolver.query(CircleContactLink.contentUri, null, "contactId = ? AND selfphone = ? AND circleId = ?", strArr, null);
            if (query.moveToFirst()) {
                inCircle = true;
            }
            query.close();
            this.checkedCache.put(Long.parseLong(contactId), new Boolean(inCircle));
        }
        return inCircle;
    }

    public final boolean isSelectable(String contactId) {
        return !isInCircle(contactId);
    }

    public final boolean isSelected(String contactId) {
        Boolean selected = (Boolean) this.activity.selectedIds.get(Long.parseLong(contactId));
        // Chosen means picked in selectedIds or already in the circle, so members always show
        // ticked even though isSelectable rejects them.
        return (selected == null || !selected) ? isInCircle(contactId) : true;
    }
}
