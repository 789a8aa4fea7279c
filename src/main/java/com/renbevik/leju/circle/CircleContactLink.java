/*
 * One row linking a contact to a circle for the owner, built by PimJson from the "ccs" pairs and
 * given its owner by PimStore before the bulk insert.
 */
package com.renbevik.leju.circle;

import android.net.Uri;

/**
 * 联系圈与联系人的对应关系
 */
public final class CircleContactLink {
    /**
     * Content provider URI for circle-to-contact rows.
     */
    public static Uri contentUri = Uri.parse("content://com.renbevik.changliao.contentprovider/circletocontact");

    /**
     * circlecontactId
     */
    private String linkId;

    /**
     * Holds the same id as Contact's contactId (cnid), and circleId below holds Circle's cid;
     * PimJson reads both from one "ccs" entry.
     */
    private String contactId;

    private String circleId;

    /**
     * 所属用户的手机号(selfphone)
     */
    private String ownerId;

    public final void setLinkId(String linkId) {
        this.linkId = linkId;
    }

    public final String getContactId() {
        return contactId;
    }

    public final void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public final String getCircleId() {
        return circleId;
    }

    public final void setCircleId(String circleId) {
        this.circleId = circleId;
    }

    public final String getOwnerId() {
        return ownerId;
    }

    public final void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }
}
