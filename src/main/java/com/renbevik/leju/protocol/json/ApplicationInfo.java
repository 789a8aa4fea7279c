/*
 * Moves one activity record between the Activity2 model and packet JSON. The Activity2 constructor
 * copies fields for sending, the String constructor parses a reply keyed by short names such as
 * aid and ts, getActivity turns the fields into a new Activity2, and toString yields the JSON that
 * Packet.toBytes sends. Parsing and sending use different key sets, so toString of a parsed object
 * drops keys such as org, v and hl.
 */
package com.renbevik.leju.protocol.json;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.renbevik.leju.util.StringUtils;
import com.renbevik.leju.share.Activity2;
import com.renbevik.leju.share.NamedCount;

public final class ApplicationInfo extends TextPayload {

	private String appId; // Application ID.
	private String organizer;
	private String organizerName;
	private String inviter;
	private long timestamp;
	private String place;
	private ArrayList<String> imageAddresses;
	private ArrayList<String> attachments;
	private String content;
	private String title;
	private long adStart; // activity date start.
	private long adEnd; // activity date end.
	private ArrayList<String> memberList;
	/**
	 * One entry per mbs object, pairing its uid with its hj int; getActivity hands this list to
	 * setInvitees.
	 */
	private ArrayList<NamedCount> memberInfos;

	private int limit;
	private int joinCount;
	private int isPublic;

	private int likeCount;
	private int readCount;
	private int canForward;
	private int hasLiked;
	private int hasJoined;
	private int hasRead;

	/**
	 * This is the outgoing form. organizerName, memberInfos, hasLiked, hasJoined and hasRead stay
	 * unset here.
	 */
	public ApplicationInfo(Activity2 activity) {
		appId = activity.getActivityId();
		organizer = activity.getOrganizer();
		inviter = activity.getTitle();
		timestamp = activity.getTimestamp();

		adStart = activity.getActivityTime();
		adEnd = activity.getActivityEndTime();
		place = activity.getActivityPlace();

		content = activity.getContent();
		imageAddresses = activity.getImageAddress();
		attachments = activity.getAttachments();
		memberList = activity.getMembers();

		// Each of these ints comes from a getter named for another field and goes back through the
		// matching setter in getActivity, e.g. getMaxMembers to canForward to setMaxMembers.
		canForward = activity.getMaxMembers();
		joinCount = activity.getCommentCount();
		limit = activity.getRepeat();
		isPublic = activity.getReminder();

		// 标题
		title = activity.getRemark();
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
	 * Required keys use getString, getLong or getInt, which throw when absent; optional ones go
	 * through getStringOrNull. A single catch wraps the body, so the first failure ends parsing
	 * and all later fields keep their defaults.
	 */
	private void parse(String json) {
		try {
			JSONObject jb = new JSONObject(json);

			appId = jb.getString("aid");
			organizer = jb.getString("org");
			inviter = jb.getString("inv");
			timestamp = jb.getLong("ts");
			organizerName = jb.getString("v");
			place = getStringOrNull(jb, "al");

			// ad and aed are numeric strings, e.g. "12345" becomes 12345; other text throws
			// NumberFormatException, which the catch on Exception also absorbs.
			adStart = Long.parseLong(jb.getString("ad"));
			adEnd = Long.parseLong(jb.getString("aed"));

			content = getStringOrNull(jb, "co");

			// iad holds the text of a JSON array, so it is parsed a second time; empty entries are
			// dropped, so ["a","","b"] yields two addresses.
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
					// A member object without uid or hj throws, and since the catch is outside the
					// loop, every field from cf on is left unread.
					JSONObject mbjb = memberArray.getJSONObject(i);
					String uid = mbjb.getString("uid");
					int hj = mbjb.getInt("hj");
					NamedCount memberInfo = new NamedCount(uid, hj);
					memberInfos.add(memberInfo);
				}
			}

			// All eight are required in this order; a missing hl, for example, leaves hasLiked and
			// every later field at its default, title included.
			canForward = jb.getInt("cf");
			hasLiked = jb.getInt("hl");
			hasJoined = jb.getInt("hj");
			hasRead = jb.getInt("hr");
			joinCount = jb.getInt("ja");
			readCount = jb.getInt("ra");
			limit = jb.getInt("lt");
			isPublic = jb.getInt("p");

			// 标题
			title = getStringOrNull(jb, "t");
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
		data.setOrganizer(organizer);
		// Activity2's setters are named for other values: the inviter goes to setTitle, the title
		// to setRemark, and each flag or count to the setter that fills its column.
		data.setTitle(inviter);

		data.setOrganizerName(organizerName);
		data.setJoinedCount(hasLiked);
		data.setCapacity(hasJoined);
		data.setPermission(hasRead);

		data.setMaxMembers(canForward);
		// likeCount is never assigned, so it is always 0.
		data.setLikeCount(likeCount);
		data.setCommentCount(joinCount);
		data.setStatus(readCount);
		data.setRepeat(limit);
		data.setReminder(isPublic);

		// 标题
		data.setRemark(title);

		return data;
	}

	@Override
	public final String toString() {
		// putIfNotNull skips only null and the ints are boxed, so cf, ja, la and p are always
		// sent, and ad and aed always appear as decimal strings such as "0".
		JSONObject jb = new JSONObject();

		// organizer, inviter, timestamp and organizerName are not sent.
		putIfNotNull(jb, "aid", appId);
		putIfNotNull(jb, "ad", Long.toString(adStart));
		putIfNotNull(jb, "aed", Long.toString(adEnd));
		putIfNotNull(jb, "al", place);
		putIfNotNull(jb, "co", content);

		putIfNotNull(jb, "cf", canForward);

		if (imageAddresses != null) {
			JSONArray iadArray = new JSONArray(imageAddresses);
			putIfNotNull(jb, "iad", iadArray);
		}

		if (attachments != null) {
			JSONArray iadArray = new JSONArray(attachments);
			putIfNotNull(jb, "iadt", iadArray);
		}

		putIfNotNull(jb, "ja", joinCount);
		// limit goes out under the key la.
		putIfNotNull(jb, "la", limit);
		putIfNotNull(jb, "p", isPublic);
		// 标题
		putIfNotNull(jb, "t", title);

		// The String constructor sets memberList to an empty list, so a parsed object sends mbs as
		// an empty array.
		if (memberList != null) {
			JSONArray mblist = new JSONArray(memberList);
			putIfNotNull(jb, "mbs", mblist);
		}

		return jb.toString();
	}
}
