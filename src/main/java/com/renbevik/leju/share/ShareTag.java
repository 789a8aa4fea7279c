package com.renbevik.leju.share;

/**
 * 推送的活动id<br>
 * 
 */
public final class ShareTag {

	/**
	 * 活动id
	 */
	private String activityId;
	/**
	 * 类型
	 */
	private int type;

	public ShareTag(String activityId, int type) {
		this.activityId = activityId;
		this.type = type;
	}

	public final String getActivityId() {
		// ForwardAndSaveCallback passes this id to the invitation notification.
		return activityId;
	}

}
