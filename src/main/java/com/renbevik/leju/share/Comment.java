/*
 * Holds one comment on an activity or share: its id, the activity id, the user id, the author, the
 * text and a timestamp. ShareManager fills these objects, either from a server list or from a sent
 * comment plus the server's reply, then hands them to the local store. The string fields other
 * than author start as "" and the timestamp as 0, so an unset field is empty rather than null.
 * toString leaves out the author.
 */
package com.renbevik.leju.share;

import android.net.Uri;

/**
 * 活动评论对象
 */
public final class Comment {
    /**
     * Public, static and not final, so any code can replace the URI that readers of this class
     * see.
     */
    public static Uri contentUri = Uri.parse("content://com.renbevik.changliao.contentprovider/comment");

    /**
     * 评论id
     */
    private String commentId = "";

    /**
     * 活动id
     */
    private String activityId = "";

    /**
     * 用户id
     */
    private String userId = "";

    /**
     * 发送时间
     */
    private long timestamp = 0;

    /**
     * 发送者手机号
     */
    private String author;

    /**
     * 发送内容
     */
    private String content = "";


    public final String getAuthor() {
        return author;
    }

    public final void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * ShareManager stores the current account's username here, not the id of the user who wrote
     * the comment; the writer's id is kept in userId.
     */
    public final void setAuthor(String author) {
        this.author = author;
    }

    public final String getCommentId() {
        return commentId;
    }

    public final void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public final String getActivityId() {
        return activityId;
    }

    public final void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public final long getTimestamp() {
        return timestamp;
    }

    /**
     * @param content
     *        the content to set
     */
    public final void setContent(String content) {
        this.content = content;
    }

    /**
     * @return the content
     */
    public final String getContent() {
        return content;
    }

    /**
     * @param userId
     *        the userId to set
     */
    public final void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * @return the userId
     */
    public final String getUserId() {
        return userId;
    }

    @Override
    public final String toString() {
        // author is not part of this text, so two comments that differ only in author print the
        // same.
        return "CLComment [activityId=" + activityId + ", commentId=" + commentId + ", content=" + content + ", timestamp=" + timestamp + ", userId="
                + userId + "]";
    }

}
