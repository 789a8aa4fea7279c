package com.renbevik.leju.protocol.json;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.renbevik.leju.util.StringUtils;
import com.renbevik.leju.share.Activity2;
import com.renbevik.leju.share.NamedCount;

public final class ApplicationInfo extends TextPayload {

	private String appId; // Application ID.
	private String orgName;
	private String version;
	private String title;
	private long timestamp;
	private String place;
	private ArrayList<String> imageAddresses;
	private ArrayList<String> attachments;
	private String content;
	private String remark;
	private long adStart; // activity date start.
	private long adEnd; // activity date end.
	private ArrayList<String> memberList;
	private ArrayList<NamedCount> memberInfos;

	private int repeat;
	private int commentCount;
	private int reminder;

	private int likeCount;
	private int status;
	private int maxMembers;
	private int joinedCount;
	private int capacity;
	private int permission;

	/**
	 * This is the outgoing form. version, memberInfos, joinedCount, capacity and permission stay
	 * unset here.
	 */
	public ApplicationInfo(Activity2 activity) {
		appId = activity.getActivityId();
		orgName = activity.getOrganizer();
		title = activity.getTitle();
		timestamp = activity.getTimestamp();

		adStart = activity.getActivityTime();
		adEnd = activity.getActivityEndTime();
		place = activity.getActivityPlace();

		content = activity.getContent();
		imageAddresses = activity.getImageAddress();
		attachments = activity.getAttachments();
		memberList = activity.getMembers();

		maxMembers = activity.getMaxMembers();
		commentCount = activity.getCommentCount();
		repeat = activity.getRepeat();
		reminder = activity.getReminder();

		// 备注
		remark = activity.getRemark();
	}

	/**
	 * The lists start empty, so this path never hands null lists to getActivity. memberList is
	 * never filled from JSON.
	 */
	public ApplicationInfo(String json) {
		memberList = new ArrayList<String>();
		memberInfos = new ArrayList<NamedCount>();
		imageAddresses = new ArrayList<String>();
		attachments = new ArrayList<String>();
		this.parse(json);
	}

	/**
	 * Any failure ends parsing at that point and leaves later fields at their defaults. This
	 * includes a non-numeric ad or a missing key read with getString or getInt.
	 */
	private void parse(String json) {
		try {
			JSONObject jb = new JSONObject(json);

			appId = jb.getString("aid");
			orgName = jb.getString("org");
			title = jb.getString("inv");
			timestamp = jb.getLong("ts");
			version = jb.getString("v");
			place = getStringOrNull(jb, "al");

			// ad and aed arrive as strings: "123" becomes 123L. toString writes them back as
			// strings.
			adStart = Long.parseLong(jb.getString("ad"));
			adEnd = Long.parseLong(jb.getString("aed"));

			content = getStringOrNull(jb, "co");

			// iad and iadt hold JSON arrays encoded as strings. A missing value skips the list,
			// and empty entries are dropped.
			String iadStr = getStringOrNull(jb, "iad");
			if (!StringUtils.isEmpty(iadStr)) {
				JSONArray array = new JSONArray(iadStr);
				for (int i = 0; i < array.length(); i++) {
					String iad = array.getString(i);
					if (!StringUtils.isEmpty(iad)) {
						imageAddresses.add(iad);
					}
				}
			}

			String iadtStr = getStringOrNull(jb, "iadt");
			if (!StringUtils.isEmpty(iadtStr)) {
				JSONArray array = new JSONArray(iadtStr);
				for (int i = 0; i < array.length(); i++) {
					String attachment = array.getString(i);
					if (!StringUtils.isEmpty(attachment)) {
						attachments.add(attachment);
					}
				}
			}

			// A missing mbs skips the member list, as with iad.
			String memberInfoStr = getStringOrNull(jb, "mbs");
			if (!StringUtils.isEmpty(memberInfoStr)) {
				JSONArray memberArray = new JSONArray(memberInfoStr);
				for (int i = 0; i < memberArray.length(); i++) {
					// Each member entry gives a uid and an hj count to NamedCount.
					JSONObject mbjb = memberArray.getJSONObject(i);
					String uid = mbjb.getString("uid");
					int hj = mbjb.getInt("hj");
					NamedCount memberInfo = new NamedCount(uid, hj);
					memberInfos.add(memberInfo);
				}
			}

			maxMembers = jb.getInt("cf");
			joinedCount = jb.getInt("hl");
			capacity = jb.getInt("hj");
			permission = jb.getInt("hr");
			commentCount = jb.getInt("ja");
			status = jb.getInt("ra");
			repeat = jb.getInt("lt");
			reminder = jb.getInt("p");

			// 备注
			remark = getStringOrNull(jb, "t");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final Activity2 getActivity() {
		Activity2 data = new Activity2();
		data.setActivityIdValue(appId);
		data.setActivityPlace(place);
		data.setActivityTime(adStart);
		data.setActivityEndTime(adEnd);
		data.setContent(content);
		data.setImageAddress(imageAddresses);
		data.setAttachments(attachments);
		data.setMembers(memberList);
		data.setInvitees(memberInfos);
		data.setTimestampValue(timestamp);
		data.setOrganizer(orgName);
		data.setTitle(title);

		data.setOrganizerName(version);
		data.setJoinedCount(joinedCount);
		data.setCapacity(capacity);
		data.setPermission(permission);

		data.setMaxMembers(maxMembers);
		// likeCount is never assigned, so it is always 0.
		data.setLikeCount(likeCount);
		data.setCommentCount(commentCount);
		data.setStatus(status);
		data.setRepeat(repeat);
		data.setReminder(reminder);

		// 备注
		data.setRemark(remark);

		return data;
	}

	@Override
	public final String toString() {
		JSONObject jb = new JSONObject();

		// orgName, title, timestamp and version are not sent.
		putIfNotNull(jb, "aid", appId);
		putIfNotNull(jb, "ad", Long.toString(adStart));
		putIfNotNull(jb, "aed", Long.toString(adEnd));
		putIfNotNull(jb, "al", place);
		putIfNotNull(jb, "co", content);

		// Primitive fields autobox, so cf, ja, la and p are always written, 0 included.
		putIfNotNull(jb, "cf", maxMembers);

		if (imageAddresses != null) {
			JSONArray iadArray = new JSONArray(imageAddresses);
			putIfNotNull(jb, "iad", iadArray);
		}

		if (attachments != null) {
			JSONArray iadArray = new JSONArray(attachments);
			putIfNotNull(jb, "iadt", iadArray);
		}

		putIfNotNull(jb, "ja", commentCount);
		// repeat goes out under the key la.
		putIfNotNull(jb, "la", repeat);
		putIfNotNull(jb, "p", reminder);
		// 备注
		putIfNotNull(jb, "t", remark);

		if (memberList != null) {
			JSONArray mblist = new JSONArray(memberList);
			putIfNotNull(jb, "mbs", mblist);
		}

		return jb.toString();
	}
}
