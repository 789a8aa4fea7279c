/*
 * Holds one chat message as it passes between the UI, the message table and server packets.
 * MessageManager and the upload and download listeners fill it field by field. insertMessage
 * copies it into a row, storing the enum fields as ordinals.
 */
package com.renbevik.leju.chat;

import android.net.Uri;

public final class Message2 {

	/**
	 * Every insert and update of message rows goes through this URI, and rows are matched on _id
	 * equal to messageId.
	 */
	public static Uri CONTENT_URI = Uri
			.parse("content://com.renbevik.changliao.contentprovider/message");

	/**
	 * 消息Id
	 */
	private String messageId;
	/**
	 * 消息发送时间
	 */
	private long timestamp;
	/**
	 * 对象Id
	 */
	private String userId;
	/**
	 * 对应的活动Id
	 */
	private String activityId;
	/**
	 * 消息内容
	 */
	private String content;
	/**
	 * 标志是本地发送的还是收取到的
	 */
	private MessageDirection direction;

	/**
	 * Holds a media file name. For outgoing images and voice it starts as the local file's name
	 * and is replaced by the server id after upload. For received voice it is the name to
	 * download.
	 */
	private String image;

	/**
	 * For outgoing images it starts as the local file name and becomes the server thread id after
	 * upload.
	 */
	private String thumbnail;

	private MessageType type;

	/**
	 * record duration
	 */
	private long duration;

	/**
	 * The logged-in account's username, set before a message is saved or sent.
	 */
	private String account;

	/**
	 * message status
	 */
	private MessageStatus status;

	public final String getMessageId() {
		return messageId;
	}

	public final void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public final void setDirection(MessageDirection direction) {
		this.direction = direction;
	}

	public final void setStatus(MessageStatus status) {
		this.status = status;
	}

	public final void setType(MessageType type) {
		this.type = type;
	}

	public final void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public final String getActivityId() {
		return activityId;
	}

	public final void setDuration(long duration) {
		this.duration = duration;
	}

	public final void setActivityId(String activityId) {
		this.activityId = activityId;
	}

	public final String getUserId() {
		return userId;
	}

	public final void setUserId(String userId) {
		this.userId = userId;
	}

	public final long getTimestamp() {
		return timestamp;
	}

	public final void setContent(String content) {
		this.content = content;
	}

	public final String getContent() {
		return content;
	}

	public final void setAccount(String account) {
		this.account = account;
	}

	public final MessageStatus getStatus() {
		return status;
	}

	public final void setImage(String image) {
		this.image = image;
	}

	public final MessageDirection getDirection() {
		return direction;
	}

	public final void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public final String getAccount() {
		return account;
	}

	public final String getImage() {
		return image;
	}

	public final String getThumbnail() {
		return thumbnail;
	}

	public final MessageType getType() {
		return type;
	}

	public final long getDuration() {
		return duration;
	}

	@Override
	public final String toString() {
		// Only five fields appear here; image, type, status and the rest are left out.
		return "CLMessage [activityId=" + activityId + ", content=" + content
				+ ", messageId=" + messageId + ", timestamp=" + timestamp
				+ ", userId=" + userId + "]";
	}

}
