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
	private String inviteCode; // invite code.
	private long timestamp;
	private String allowedList; // allowed list.
	private ArrayList<String> ignoredAppIds;
	private ArrayList<String> ignoredTitleIds;
	private String coText;
	private String tText;
	private long adStart; // activity date start.
	private long adEnd; // activity date end.
	private ArrayList<String> memberList;
	private ArrayList<NamedCount> memberInfos;

	private int ltFlag;
	private int jaFlag;
	private int pFlag;

	private int unused;
	private int raFlag;
	private int configFlag;
	private int hideLevel;
	private int hideFlag;
	private int hideRange;

	/**
	 * This is the outgoing form. version, memberInfos and the hide fields stay unset here.
	 */
	public ApplicationInfo(Activity2 activity) {
		appId = activity.getActivityId();
		orgName = activity.getOrganizer();
		inviteCode = activity.getTitle();
		timestamp = activity.getTimestamp();

		adStart = activity.getActivityTime();
		adEnd = activity.getActivityEndTime();
		allowedList = activity.getActivityPlace();

		coText = activity.getContent();
		ignoredAppIds = activity.getImageAddress();
		ignoredTitleIds = activity.getAttachments();
		memberList = activity.getMembers();

		configFlag = activity.getMaxMembers();
		jaFlag = activity.getCommentCount();
		ltFlag = activity.getRepeat();
		pFlag = activity.getReminder();

		// 备注
		tText = activity.getRemark();
	}

	/**
	 * The lists start empty, so this path never hands null lists to getActivity. memberList is
	 * never filled from JSON.
	 */
	public ApplicationInfo(String json) {
		memberList = new ArrayList<String>();
		memberInfos = new ArrayList<NamedCount>();
		ignoredAppIds = new ArrayList<String>();
		ignoredTitleIds = new ArrayList<String>();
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
			inviteCode = jb.getString("inv");
			timestamp = jb.getLong("ts");
			version = jb.getString("v");
			allowedList = getStringOrNull(jb, "al");

			// ad and aed arrive as strings: "123" becomes 123L. toString writes them back as
			// strings.
			adStart = Long.parseLong(jb.getString("ad"));
			adEnd = Long.parseLong(jb.getString("aed"));

			coText = getStringOrNull(jb, "co");

			// iad and iadt hold JSON arrays encoded as strings. A missing value skips the list,
			// and empty entries are dropped.
			String iadStr = getStringOrNull(jb, "iad");
			if (!StringUtils.isEmpty(iadStr)) {
				JSONArray array = new JSONArray(iadStr);
				for (int i = 0; i < array.length(); i++) {
					String iad = array.getString(i);
					if (!StringUtils.isEmpty(iad)) {
						ignoredAppIds.add(iad);
					}
				}
			}

			String ignoredTitleIdsStr = getStringOrNull(jb, "iadt");
			if (!StringUtils.isEmpty(ignoredTitleIdsStr)) {
				JSONArray array = new JSONArray(ignoredTitleIdsStr);
				for (int i = 0; i < array.length(); i++) {
					String titleId = array.getString(i);
					if (!StringUtils.isEmpty(titleId)) {
						ignoredTitleIds.add(titleId);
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

			configFlag = jb.getInt("cf");
			hideLevel = jb.getInt("hl");
			hideFlag = jb.getInt("hj");
			hideRange = jb.getInt("hr");
			jaFlag = jb.getInt("ja");
			raFlag = jb.getInt("ra");
			ltFlag = jb.getInt("lt");
			pFlag = jb.getInt("p");

			// 备注
			tText = getStringOrNull(jb, "t");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final Activity2 getActivity() {
		Activity2 data = new Activity2();
		data.setActivityIdValue(appId);
		data.setActivityPlace(allowedList);
		data.setActivityTime(adStart);
		data.setActivityEndTime(adEnd);
		data.setContent(coText);
		data.setImageAddress(ignoredAppIds);
		data.setAttachments(ignoredTitleIds);
		data.setMembers(memberList);
		data.setInvitees(memberInfos);
		data.setTimestampValue(timestamp);
		data.setOrganizer(orgName);
		data.setTitle(inviteCode);

		data.setOrganizerName(version);
		data.setJoinedCount(hideLevel);
		data.setCapacity(hideFlag);
		data.setPermission(hideRange);

		data.setMaxMembers(configFlag);
		// unused is never assigned, so the like count is always 0.
		data.setLikeCount(unused);
		data.setCommentCount(jaFlag);
		data.setStatus(raFlag);
		data.setRepeat(ltFlag);
		data.setReminder(pFlag);

		// 备注
		data.setRemark(tText);

		return data;
	}

	@Override
	public final String toString() {
		JSONObject jb = new JSONObject();

		// orgName, inviteCode, timestamp and version are not sent.
		putIfNotNull(jb, "aid", appId);
		putIfNotNull(jb, "ad", Long.toString(adStart));
		putIfNotNull(jb, "aed", Long.toString(adEnd));
		putIfNotNull(jb, "al", allowedList);
		putIfNotNull(jb, "co", coText);

		// Primitive fields autobox, so cf, ja, la and p are always written, 0 included.
		putIfNotNull(jb, "cf", configFlag);

		if (ignoredAppIds != null) {
			JSONArray iadArray = new JSONArray(ignoredAppIds);
			putIfNotNull(jb, "iad", iadArray);
		}

		if (ignoredTitleIds != null) {
			JSONArray iadArray = new JSONArray(ignoredTitleIds);
			putIfNotNull(jb, "iadt", iadArray);
		}

		putIfNotNull(jb, "ja", jaFlag);
		// ltFlag goes out under the key la.
		putIfNotNull(jb, "la", ltFlag);
		putIfNotNull(jb, "p", pFlag);
		// 备注
		putIfNotNull(jb, "t", tText);

		if (memberList != null) {
			JSONArray mblist = new JSONArray(memberList);
			putIfNotNull(jb, "mbs", mblist);
		}

		return jb.toString();
	}
}
