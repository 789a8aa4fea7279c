/*
 * Plain holder for one contact circle. PimJson fills it from a download reply and CircleInfoList
 * from a member-list reply; ContactListRequest reads only its id and member-list version.
 */
package com.renbevik.leju.circle;

import android.net.Uri;

import java.util.ArrayList;

/**
 * 联系圈
 */
public final class Circle {
    /**
     * Content provider URI for circle rows.
     */
    public static Uri contentUri = Uri.parse("content://com.renbevik.changliao.contentprovider/circle");

    /**
     * 联系圈id
     */
    private String circleId;

    /**
     * 所属用户的手机号(selfphone)
     */
    private String ownerId;

    /**
     * 联系圈名称
     */
    private String name;

    /**
     * 联系圈版本号(cv)
     */
    private String version;

    /**
     * 联系圈成员列表版本号(cclv)
     */
    private String memberListVersion;

    /**
     * 成员(Contact)
     */
    private ArrayList members;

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

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final String getVersion() {
        return version;
    }

    public final void setVersion(String version) {
        this.version = version;
    }

    public final String getMemberListVersion() {
        return memberListVersion;
    }

    public final void setMemberListVersion(String memberListVersion) {
        this.memberListVersion = memberListVersion;
    }

    /**
     * Null until set: PimJson never sets it, while CircleInfoList sets a list whose Contacts carry
     * only their ids. The list itself is returned, not a copy.
     */
    public final ArrayList getMembers() {
        return members;
    }

    public final void setMembers(ArrayList members) {
        this.members = members;
    }
}
