package com.renbevik.leju.share;

/**
 * 假名分享<br>
 * 
 */
public final class ShareTag {

	/**
	 * 假名
	 */
	private String label;
	/**
	 * 对应的位置
	 */
	private int position;

	public ShareTag(String label, int position) {
		this.label = label;
		this.position = position;
	}

	public final String getLabel() {
		// ForwardAndSaveCallback passes this label to the invitation notification.
		return label;
	}

}
