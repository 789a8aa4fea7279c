/*
 * Decides, by contact id, whether a contact can be toggled and whether it shows as selected.
 */
package com.renbevik.leju.ui.contact;

public interface ContactSelectionRule {
    boolean isSelectable(String contactId);

    boolean isSelected(String contactId);
}
