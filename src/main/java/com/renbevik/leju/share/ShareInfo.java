package com.renbevik.leju.share;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 类描述:分享<br>
 * 
 */
public final class ShareInfo implements Serializable {

	/**
	 * 分享号<br>
	 * 唯一标识一个分享
	 */
	private String shareId;
	/**
	 * 分享标题
	 */
	private String title;
	/**
	 * 分享的简述<br>
	 */
	private String description;
	/**
	 * 分享的具体内容
	 */
	private String content;
	/**
	 * 分享的媒介
	 */
	private String extra;
	/**
	 * 分享的时间戳
	 */
	private long timestamp;
	/**
	 * 分享的类型
	 */
	private int type;
	/**
	 * 分享的标示
	 */
	private int flags;
	/**
	 * 分享的状态
	 */
	private int status;
	/**
	 * 分享的等级
	 */
	private int level;
	/**
	 * 分享的排名
	 */
	private int rank;
	/**
	 * 分享的喜欢次数
	 */
	private int likes;
	/**
	 * 分享的访问次数
	 */
	private int visits;
	/**
	 * 分享的数量
	 */
	private int count;

	/**
	 * 分享中对应的元素
	 */
	public ArrayList items;
	/**
	 * 分享的缩略图地址
	 */
	private String thumbUrl;

	/**
	 * 返回分享的类型
	 * 
	 * @return
	 */
	public final int getType() {
		// Fields stay at their defaults until a setter runs: strings start as null and numbers as
		// 0.
		return type;
	}

	/**
	 * 设置分享的类型
	 * 
	 * @param type
	 */
	public final void setType(int type) {
		this.type = type;
	}

	public final void setTimestamp(long timestamp) {

		this.timestamp = timestamp;
	}

	public final void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}

	/**
	 * 返回分享的缩略图地址
	 * 
	 * @return
	 */
	public final String getThumbUrl() {
		// Returns null until setThumbUrl is called.
		return this.thumbUrl;
	}

	/**
	 * 设置分享的shareid
	 * 
	 * @param shareId
	 */
	public final void setShareId(String shareId) {
		this.shareId = shareId;
	}

	/**
	 * 设置分享的数量
	 * 
	 * @param count
	 */
	public final void setCount(int count) {
		this.count = count;
	}

	/**
	 * 获取分享的shareId
	 * 
	 * @return
	 */
	public final String getShareId() {
		return this.shareId;
	}

	public final void setContent(String content) {

		this.content = content;
	}

	/**
	 * 设置分享的状态
	 * 
	 * @param status
	 */
	public final void setStatus(int status) {
		this.status = status;
	}

	/**
	 * 获取分享的时间
	 * 
	 * @return
	 */
	public final long getTimestamp() {
		return this.timestamp;
	}

	/**
	 * 设置分享的描述
	 * 
	 * @param description
	 */
	public final void setDescription(String description) {
		// ImageUploadCallback sets this to the server address of the uploaded cover, and that
		// address is what the cover shows.
		this.description = description;
	}

	/**
	 * 设置分享的访问次数
	 * 
	 * @param visits
	 */
	public final void setVisits(int visits) {
		this.visits = visits;
	}

	/**
	 * 获取分享的内容
	 * 
	 * @return
	 */
	public final String getContent() {
		return this.content;
	}

	/**
	 * 设置分享的额外内容
	 * 
	 * @param extra
	 */
	public final void setExtra(String extra) {
		// ImageUploadCallback sets this to the thread id from the upload response.
		this.extra = extra;
	}

	/**
	 * 设置喜欢的次数
	 * 
	 * @param likes
	 */
	public final void setLikes(int likes) {
		this.likes = likes;
	}

	/**
	 * 获取分享的描述
	 * 
	 * @return
	 */
	public final String getDescription() {
		return this.description;
	}

	/**
	 * 设置分享的标题
	 * 
	 * @param title
	 */
	public final void setTitle(String title) {
		this.title = title;
	}

	/**
	 * 设置分享的等级
	 * 
	 * @param level
	 */
	public final void setLevel(int level) {
		this.level = level;
	}

	/**
	 * 获取分享的数量
	 * 
	 * @return
	 */
	public final int getCount() {
		return this.count;
	}

	/**
	 * 设置分享的排名
	 * 
	 * @param rank
	 */
	public final void setRank(int rank) {
		this.rank = rank;
	}

	/**
	 * 获取分享的状态
	 * 
	 * @return
	 */
	public final int getStatus() {
		return this.status;
	}

	/**
	 * 获取分享的flags
	 * 
	 * @return
	 */
	public final int getFlags() {
		// None of these methods sets flags, so it stays 0 unless the object is restored by Java
		// serialization.
		return this.flags;
	}

	/**
	 * 获取分享的访问次数
	 * 
	 * @return
	 */
	public final int getVisits() {
		return this.visits;
	}

	/**
	 * 获取分享的喜欢次数
	 * 
	 * @return
	 */
	public final int getLikes() {
		return this.likes;
	}

	/**
	 * 获取分享的等级
	 * 
	 * @return
	 */
	public final int getLevel() {
		return this.level;
	}

	/**
	 * 获取额外的分享内容
	 * 
	 * @return
	 */
	public final String getExtra() {
		return this.extra;
	}

	/**
	 * 获取分享的标题
	 * 
	 * @return
	 */
	public final String getTitle() {
		return this.title;
	}

	/**
	 * 返回分享的排名
	 * 
	 * @return
	 */
	public final int getRank() {
		return this.rank;
	}

}
