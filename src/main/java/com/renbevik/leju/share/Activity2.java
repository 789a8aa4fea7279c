package com.renbevik.leju.share;

import android.net.Uri;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 活动对象定义.
 */
public final class Activity2
        implements Serializable {
    /**
     * Activity2 is Serializable with no declared serialVersionUID, so Java derives one from the
     * class shape. Adding or changing fields can stop older serialized copies from reading back.
     * The static contentUri is not part of the serialized form.
     */
    public static Uri contentUri = Uri.parse("content://com.renbevik.changliao.contentprovider/activity");

    /**
     * 活动id
     */
    private String activityId;

    private String title;

    private long timestamp;

    private String description;

    /**
     * 活动发起者的id
     */
    private String organizer;

    /**
     * 活动发起者的名字
     */
    private String organizerName;

    /**
     * 活动发起地点
     */
    private String activityPlace;

    /**
     * 活动开始时间
     */
    private long activityTime;

    /**
     * 活动结束时间.
     */
    private long activityEndTime;

    /**
     * 活动邀请内容.
     */
    private String content;

    /**
     * 活动备注内容.
     */
    private String remark;

    /**
     * 活动关联照片.
     */
    private ArrayList imageAddress;

    /**
     * 活动参与人.
     */
    private ArrayList members;

    /**
     * 受邀人.
     */
    private ArrayList invitees;

    /**
     * 活动类型
     */
    private int type;

    /**
     * 最大人数限制.
     */
    private int maxMembers;

    /**
     * 已加入人数.
     */
    private int joinedCount;

    /**
     * All int and long fields read 0, and all object fields null, until their setters run.
     */
    private int kind;

    /**
     * 最大容纳人数.
     */
    private int capacity;

    private int permission;

    /**
     * 活动状态
     */
    private int status;

    /**
     * 评论数量
     */
    private int commentCount;

    /**
     * 赞的数量
     */
    private int likeCount;

    private int flag;

    private int reminder;

    private int repeat;

    /**
     * 活动附件.
     */
    private ArrayList attachments;

    public final int getKind() {
        return kind;
    }

    /**
     * The list is stored as given, not copied, so later changes to it show through this object.
     */
    public final void setImageAddress(ArrayList imageAddress) {
        this.imageAddress = imageAddress;
    }

    /**
     * There is no plain setActivityId. This and setTimestampValue are the only setters for
     * activityId and timestamp.
     */
    public final void setActivityIdValue(String activityId) {
        this.activityId = activityId;
    }

    /**
     * @param kind
     *        the kind to set
     */
    public final void setKind(int kind) {
        this.kind = kind;
    }

    public final void setTimestampValue(long timestamp) {
        this.timestamp = timestamp;
    }

    public final String getActivityId() {
        return activityId;
    }

    /**
     * Stored by reference, like the other list fields.
     */
    public final void setAttachments(ArrayList attachments) {
        this.attachments = attachments;
    }

    /**
     * @param organizer
     *        the organizer to set
     */
    public final void setOrganizer(String organizer) {
        this.organizer = organizer;
    }

    /**
     * @param likeCount
     *        the likeCount to set
     */
    public final void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    /**
     * @param activityTime
     *        the activityTime to set
     */
    public final void setActivityTime(long activityTime) {
        this.activityTime = activityTime;
    }

    /**
     * @return the organizer
     */
    public final String getOrganizer() {
        return organizer;
    }

    /**
     * Raw ArrayList. This class does not fix the type of its elements.
     */
    public final void setMembers(ArrayList members) {
        this.members = members;
    }

    /**
     * @param title
     *        the title to set
     */
    public final void setTitle(String title) {
        this.title = title;
    }

    /**
     * @param commentCount
     *        the commentCount to set
     */
    public final void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    /**
     * @param activityEndTime
     *        the activityEndTime to set
     */
    public final void setActivityEndTime(long activityEndTime) {
        // Nothing here checks the end time against activityTime. Any value is stored.
        this.activityEndTime = activityEndTime;
    }

    /**
     * @return the title
     */
    public final String getTitle() {
        return title;
    }

    public final void setInvitees(ArrayList v) {
        invitees = v;
    }

    /**
     * @param organizerName
     *        the organizerName to set
     */
    public final void setOrganizerName(String organizerName) {
        this.organizerName = organizerName;
    }

    /**
     * @param flag
     *        the flag to set
     */
    public final void setFlag(int flag) {
        this.flag = flag;
    }

    /**
     * @return the organizerName
     */
    public final String getOrganizerName() {
        return organizerName;
    }

    /**
     * @param activityPlace
     *        the activityPlace to set
     */
    public final void setActivityPlace(String activityPlace) {
        this.activityPlace = activityPlace;
    }

    /**
     * @param status
     *        the status to set
     */
    public final void setStatus(int status) {
        this.status = status;
    }

    public final long getTimestamp() {
        return timestamp;
    }

    /**
     * maxMembers and capacity are separate fields. Setting one leaves the other unchanged.
     */
    public final void setMaxMembers(int maxMembers) {
        this.maxMembers = maxMembers;
    }

    /**
     * @param content
     *        the content to set
     */
    public final void setContent(String content) {
        this.content = content;
    }

    /**
     * @return the activityTime
     */
    public final long getActivityTime() {
        return activityTime;
    }

    /**
     * @param joinedCount
     *        the joinedCount to set
     */
    public final void setJoinedCount(int joinedCount) {
        // Stored as given. Nothing here checks it against maxMembers or capacity.
        this.joinedCount = joinedCount;
    }

    /**
     * @param description
     *        the description to set
     */
    public final void setDescription(String description) {
        this.description = description;
    }

    /**
     * @return the activityEndTime
     */
    public final long getActivityEndTime() {
        return activityEndTime;
    }

    /**
     * @param capacity
     *        the capacity to set
     */
    public final void setCapacity(int capacity) {
        this.capacity = capacity;
    }

    /**
     * @param remark
     *        the remark to set
     */
    public final void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * @return the activityPlace
     */
    public final String getActivityPlace() {
        return activityPlace;
    }

    /**
     * @param permission
     *        the permission to set
     */
    public final void setPermission(int permission) {
        this.permission = permission;
    }

    /**
     * @return the content
     */
    public final String getContent() {
        return content;
    }

    /**
     * @param type
     *        the type to set
     */
    public final void setType(int type) {
        this.type = type;
    }

    /**
     * Returns the stored list itself, so a caller changing it changes this activity.
     */
    public final ArrayList<String> getImageAddress() {
        return imageAddress;
    }

    public final void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    public final ArrayList getAttachments() {
        return attachments;
    }

    public final void setReminder(int reminder) {
        this.reminder = reminder;
    }

    public final int getLikeCount() {
        return likeCount;
    }

    /**
     * @return the commentCount
     */
    public final int getCommentCount() {
        return commentCount;
    }

    /**
     * @return the status
     */
    public final int getStatus() {
        return status;
    }

    /**
     * @return the members
     */
    public final ArrayList getMembers() {
        return members;
    }

    public final ArrayList getInvitees() {
        return invitees;
    }

    /**
     * @return the maxMembers
     */
    public final int getMaxMembers() {
        return maxMembers;
    }

    /**
     * @return the joinedCount
     */
    public final int getJoinedCount() {
        return joinedCount;
    }

    /**
     * @return the capacity
     */
    public final int getCapacity() {
        return capacity;
    }

    @Override
    public final String toString() {
        // Title, status, the counts and several other fields are left out of this text.
        return "CLActivity [activityId=" + activityId + ", activityPlace=" + activityPlace + ", activityTime=" + activityTime + ", activityEndTime="
                + activityEndTime + ", content=" + content + ", imageAddress=" + imageAddress + ", members=" + members + ", timestamp=" + timestamp
                + ", organizer=" + organizer + "]";
    }

    public final int getPermission() {
        return permission;
    }

    public final String getDescription() {
        return description;
    }

    public final int getType() {
        return type;
    }

    public final int getRepeat() {
        return repeat;
    }

    public final int getReminder() {
        return reminder;
    }

    public final String getRemark() {
        return remark;
    }
}
