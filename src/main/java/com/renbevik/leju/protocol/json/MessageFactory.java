/*
 * Builds each outgoing request as a Packet: a method picks one Packet type number and wraps its
 * arguments in a payload, which is a JSON payload object, a KeyValueConfig of short keys, a
 * StringPayload carrying one raw string, or nothing. No state is kept between calls, and each call
 * returns a new Packet. Some type numbers are shared by several methods, whose packets then differ
 * only in their keys.
 */
package com.renbevik.leju.protocol.json;

import java.util.ArrayList;

import com.renbevik.leju.util.StringUtils;
import com.renbevik.leju.share.ShareInfo;

/**
 * Each factory fills a fresh PacketBuilder. setType also turns encryption on, so every packet here
 * except buildAck gets the 0x123 marker and carries its type in the header.
 */
public final class MessageFactory {

	/**
	 * With a null payload, toBytes sends just the 14-byte header, whose length field is 10 and
	 * payload type 0.
	 */
	public static Packet keepAlive() {
		final PacketBuilder pb = new PacketBuilder();
		pb.setType(Packet.TYPE_5).setPayload(null);
		return pb.build();
	}

	/**
	 * The createPacket overloads are chosen by the argument's declared class, which fixes the
	 * type: UserPivList 43, CircleVersionList 44, ContactListJson 45, ActivityMessageJson 35,
	 * ContactListRequest 14.
	 */
	public static Packet createPacket(UserPivList pivList) {
		final PacketBuilder pb = new PacketBuilder();
		pb.setType(Packet.TYPE_43).setPayload(pivList);
		return pb.build();
	}

	public static Packet createPacket(CircleVersionList circleVersions) {
		final PacketBuilder pb = new PacketBuilder();
		pb.setType(Packet.TYPE_44).setPayload(circleVersions);
		return pb.build();
	}

	public static Packet createPacket(ContactListJson contactListJson) {
		final PacketBuilder pb = new PacketBuilder();
		pb.setType(Packet.TYPE_45).setPayload(contactListJson);
		return pb.build();
	}

	public static Packet createPacket(ActivityMessageJson broadcastMsgJson) {
		final PacketBuilder pb = new PacketBuilder();
		pb.setType(Packet.TYPE_35).setPayload(broadcastMsgJson);
		return pb.build();
	}

	/**
	 * createActivity, updateActivity and forwardActivity send the same ApplicationInfo JSON under
	 * types 25, 26 and 34.
	 */
	public static Packet createActivity(ApplicationInfo appInfo) {
		final PacketBuilder pb = new PacketBuilder();
		pb.setType(Packet.TYPE_25).setPayload(appInfo);
		return pb.build();
	}

	/**
	 * Type 21 is the one Packet.isCommentShare checks.
	 */
	public static Packet messageInfoRequest(MessageInfo message) {
		final PacketBuilder pb = new PacketBuilder();
		pb.setType(Packet.TYPE_21).setPayload(message);
		return pb.build();
	}

	/**
	 * The ack never calls setType, so its type stays 0 and, being unencrypted, toBytes writes
	 * marker 0x124 and then the sequence 200 from setOk in the slot a typed packet uses for its
	 * type.
	 */
	public static Packet buildAck(Packet packet) {
		// Only the flags are taken from the incoming packet; because getTransactionId is built
		// from flags, the ack carries the same transaction id.
		final int flags = packet.getFlags();
		final PacketBuilder pb = new PacketBuilder();
		pb.setEncrypted(false);
		pb.setOk();
		// The ack echoes the incoming packet's flag bits.
		pb.setFlags(flags);
		// No payload, so the ack is header only with payload type 0.
		pb.setPayload(null);
		return pb.build();
	}

	public static Packet createPacket(ContactListRequest p) {
		final PacketBuilder pb = new PacketBuilder();
		pb.setType(Packet.TYPE_14).setPayload(p);
		return pb.build();
	}

	public static Packet buildCreateShareRequest(ShareInfo shareInfo) {
		// ShareInfoJson turns the ShareInfo into the payload text.
		ShareInfoJson p = new ShareInfoJson(shareInfo);
		final PacketBuilder pb = new PacketBuilder();
		pb.setType(Packet.TYPE_16).setPayload(p);
		return pb.build();
	}

	public static Packet createAddCircle(String name) {
		// A StringPayload goes out as the bare string with payload type 1, with no JSON around it.
		StringPayload p = new StringPayload(name);
		final PacketBuilder pb = new PacketBuilder();
		pb.setType(Packet.TYPE_7).setPayload(p);
		return pb.build();
	}

	/**
	 * The login digest goes under the key ver; the requests of types 1 to 3 send the version as v.
	 */
	public static Packet login(String digest, String userPhoneNumber) {
		// Like the type 1 to 3 requests it sends pn, but it sends no imsi.
		KeyValueConfig kv = new KeyValueConfig();
		kv.putPair(new NameValuePair("ver", digest));
		kv.putPair(new NameValuePair("pn", userPhoneNumber));
		final PacketBuilder pb = new PacketBuilder();
		pb.setType(Packet.TYPE_4).setPayload(kv);
		return pb.build();
	}

	/**
	 * requestOpen, buildVerificationCodeRequest and queryConfiguration send the same v, pn and imsi keys. Only
	 * the packet type (1, 2 or 3) tells them apart.
	 */
	public static Packet requestOpen(String versionName, String pn, String imsi) {
		final KeyValueConfig kv = new KeyValueConfig();
		kv.putPair(new NameValuePair("v", versionName));
		kv.putPair(new NameValuePair("pn", pn));
		kv.putPair(new NameValuePair("imsi", imsi));
		final PacketBuilder pb = new PacketBuilder();
		pb.setType(Packet.TYPE_1).setPayload(kv);
		return pb.build();
	}

	public static Packet createUpdateContact(String contactId, String name, String phoneNumber, String cryptName) {
		KeyValueConfig kv = new KeyValueConfig();
		kv.putPair(new NameValuePair("cnid", contactId));
		kv.putPair(new NameValuePair("na", name));
		kv.putPair(new NameValuePair("pn", phoneNumber));
		// cia is added only when StringUtils.isEmpty rejects cryptName; the other three keys are
		// always put, whatever their values.
		if (!StringUtils.isEmpty(cryptName)) {
			kv.putPair(new NameValuePair("cia", cryptName));
		}
		final PacketBuilder pb = new PacketBuilder();
		pb.setType(Packet.TYPE_11).setPayload(kv);
		return pb.build();
	}

	public static Packet buildDeleteShareRequest(ArrayList<String> shareIds) {
		// The id list is handed to StringListJson, which supplies the payload text.
		StringListJson c = new StringListJson(shareIds);
		final PacketBuilder pb = new PacketBuilder();
		pb.setType(Packet.TYPE_17).setPayload(c);
		return pb.build();
	}

	/**
	 * This packet is header only, like keepAlive.
	 */
	public static Packet unregister() {
		final PacketBuilder pb = new PacketBuilder();
		pb.setType(Packet.TYPE_6).setPayload(null);
		return pb.build();
	}

	public static Packet updateActivity(ApplicationInfo appInfo) {
		final PacketBuilder pb = new PacketBuilder();
		pb.setType(Packet.TYPE_26).setPayload(appInfo);
		return pb.build();
	}

	/**
	 * The circle id is sent bare under type 9, while createAddCircle uses type 7 and
	 * createUpdateCircle type 8 with cid and cn keys.
	 */
	public static Packet createDeleteCircle(String circleId) {
		StringPayload p = new StringPayload(circleId);
		final PacketBuilder pb = new PacketBuilder();
		pb.setType(Packet.TYPE_9).setPayload(p);
		return pb.build();
	}

	public static Packet createUpdateCircle(String cid, String cn) {
		KeyValueConfig config = new KeyValueConfig();
		config.putPair(new NameValuePair("cid", cid));
		config.putPair(new NameValuePair("cn", cn));
		final PacketBuilder pb = new PacketBuilder();
		pb.setType(Packet.TYPE_8).setPayload(config);
		return pb.build();
	}

	public static Packet buildVerificationCodeRequest(String version, String pn, String imsi) {
		KeyValueConfig kv = new KeyValueConfig();
		kv.putPair(new NameValuePair("v", version));
		kv.putPair(new NameValuePair("pn", pn));
		kv.putPair(new NameValuePair("imsi", imsi));
		final PacketBuilder pb = new PacketBuilder();
		pb.setType(Packet.TYPE_2).setPayload(kv);
		return pb.build();
	}

	/**
	 * This shares type 18 with buildGetShareRequest and buildShareListRequest; the three differ only in
	 * their keys.
	 */
	public static Packet buildUserShareListRequest(String timestamp, String direction, String range, String uid) {
		KeyValueConfig conf = new KeyValueConfig();
		conf.put("uid", uid);
		// A null timestamp leaves ts out, so the request carries only uid, dir and ra.
		if (timestamp != null) {
			conf.put("ts", timestamp);
		}
		conf.put("dir", direction);
		conf.put("ra", range);
		final PacketBuilder pb = new PacketBuilder();
		pb.setType(Packet.TYPE_18).setPayload(conf);
		return pb.build();
	}

	/**
	 * No setPayload call, so the payload stays null as in keepAlive; type 36 is what
	 * Packet.isQueryActivityMessage checks.
	 */
	public static Packet createOfflineRequest() {
		final PacketBuilder pb = new PacketBuilder();
		pb.setType(Packet.TYPE_36);
		return pb.build();
	}

	public static Packet forwardActivity(ApplicationInfo appInfo) {
		final PacketBuilder pb = new PacketBuilder();
		pb.setType(Packet.TYPE_34).setPayload(appInfo);
		return pb.build();
	}

	/**
	 * Type 12 carries the bare contact id, while adds and updates use types 10 and 11 with keyed
	 * payloads.
	 */
	public static Packet createDeleteContact(String contactId) {
		StringPayload p = new StringPayload(contactId);
		final PacketBuilder pb = new PacketBuilder();
		pb.setType(Packet.TYPE_12).setPayload(p);
		return pb.build();
	}

	/**
	 * Type 15 is what Packet.isUpdateAccount checks; na and hd are put without any check.
	 */
	public static Packet updateAccount(String name, String headPicVer) {
		KeyValueConfig config = new KeyValueConfig();
		config.putPair(new NameValuePair("na", name));
		config.putPair(new NameValuePair("hd", headPicVer));
		final PacketBuilder pb = new PacketBuilder();
		pb.setType(Packet.TYPE_15).setPayload(config);
		return pb.build();
	}

	public static Packet queryConfiguration(String version, String pn, String imsi) {
		KeyValueConfig kv = new KeyValueConfig();
		kv.putPair(new NameValuePair("v", version));
		kv.putPair(new NameValuePair("pn", pn));
		kv.putPair(new NameValuePair("imsi", imsi));
		final PacketBuilder pb = new PacketBuilder();
		pb.setType(Packet.TYPE_3).setPayload(kv);
		return pb.build();
	}

	/**
	 * This is type 19. As in buildUserShareListRequest, ts is optional.
	 */
	public static Packet buildShareCommentListRequest(String shareId, String timestamp, String direction, String range) {
		// sid is always put, and the optional ts with dir and ra follows the share list requests.
		KeyValueConfig conf = new KeyValueConfig();
		conf.put("sid", shareId);
		if (timestamp != null) {
			conf.put("ts", timestamp);
		}
		conf.put("dir", direction);
		conf.put("ra", range);
		final PacketBuilder pb = new PacketBuilder();
		pb.setType(Packet.TYPE_19).setPayload(conf);
		return pb.build();
	}

	/**
	 * piv is the only key, under type 42.
	 */
	public static Packet queryAccount(String piv) {
		KeyValueConfig kv = new KeyValueConfig();
		kv.putPair(new NameValuePair("piv", piv));
		final PacketBuilder pb = new PacketBuilder();
		pb.setType(Packet.TYPE_42).setPayload(kv);
		return pb.build();
	}

	/**
	 * op and np are put as given; type 46 is what Packet.isUpdatePassword checks.
	 */
	public static Packet updatePassword(String op, String np) {
		KeyValueConfig kv = new KeyValueConfig();
		kv.put("op", op);
		kv.put("np", np);
		final PacketBuilder pb = new PacketBuilder();
		pb.setType(Packet.TYPE_46).setPayload(kv);
		return pb.build();
	}

	public static Packet createAddContact(String name, String phoneNumber, String circleId) {
		KeyValueConfig kv = new KeyValueConfig();
		kv.putPair(new NameValuePair("na", name));
		kv.putPair(new NameValuePair("pn", phoneNumber));
		kv.putPair(new NameValuePair("cid",circleId));
		final PacketBuilder pb = new PacketBuilder();
		pb.setType(Packet.TYPE_10).setPayload(kv);
		return pb.build();
	}

	/**
	 * Carries only sid under type 18, where buildShareListRequest sends ts, dir and ra and
	 * buildUserShareListRequest adds uid.
	 */
	public static Packet buildGetShareRequest(String shareId) {
		KeyValueConfig kv = new KeyValueConfig();
		kv.put("sid", shareId);
		final PacketBuilder pb = new PacketBuilder();
		pb.setType(Packet.TYPE_18).setPayload(kv);
		return pb.build();
	}

	/**
	 * p carries the terminal argument and v the version; type 53 is what Packet.isCheckUpgrade
	 * checks.
	 */
	public static Packet checkUpgrade(String terminal, String version) {
		KeyValueConfig kv = new KeyValueConfig();
		kv.put("p", terminal);
		kv.put("v", version);
		final PacketBuilder pb = new PacketBuilder();
		pb.setType(Packet.TYPE_53).setPayload(kv);
		return pb.build();
	}

	/**
	 * Same as buildUserShareListRequest without uid; a null timestamp drops ts.
	 */
	public static Packet buildShareListRequest(String timestamp, String direction, String range) {
		KeyValueConfig conf = new KeyValueConfig();
		if (timestamp != null) {
			conf.put("ts", timestamp);
		}
		conf.put("dir", direction);
		conf.put("ra", range);
		final PacketBuilder pb = new PacketBuilder();
		pb.setType(Packet.TYPE_18).setPayload(conf);
		return pb.build();
	}

	public static Packet createLikeShare(String shareId) {
		StringPayload p = new StringPayload(shareId);
		final PacketBuilder pb = new PacketBuilder();
		pb.setType(Packet.TYPE_20).setPayload(p);
		return pb.build();
	}

	/**
	 * Unlike the other sync requests, ts is passed on without a null check. This shares type 27
	 * with queryActivity.
	 */
	public static Packet queryActivityList(String timeStamp, String direction, String range) {
		KeyValueConfig conf = new KeyValueConfig();
		conf.put("ts", timeStamp);
		conf.put("dir", direction);
		conf.put("ra", range);
		final PacketBuilder pb = new PacketBuilder();
		pb.setType(Packet.TYPE_27).setPayload(conf);
		return pb.build();
	}

	/**
	 * 发送活动ID
	 * 
	 * @param appId
	 *            活动Id
	 */
	public static Packet queryActivity(String appId) {
		// Same type 27 as queryActivityList; only the aid key tells this one apart.
		KeyValueConfig conf = new KeyValueConfig();
		conf.put("aid", appId);
		final PacketBuilder pb = new PacketBuilder();
		pb.setType(Packet.TYPE_27).setPayload(conf);
		return pb.build();
	}

	public static Packet joinActivity(String activityId) {
		// joinActivity, readActivity, deleteShareComment, insertBlack, deleteBlack and
		// queryBlackList each send their one argument as a bare StringPayload, differing only in
		// type: 32, 41, 48, 50, 51 and 52.
		StringPayload p = new StringPayload(activityId);
		final PacketBuilder pb = new PacketBuilder();
		pb.setType(Packet.TYPE_32).setPayload(p);
		return pb.build();
	}

	public static Packet readActivity(String id) {
		StringPayload p = new StringPayload(id);
		final PacketBuilder pb = new PacketBuilder();
		pb.setType(Packet.TYPE_41).setPayload(p);
		return pb.build();
	}

	public static Packet deleteShareComment(String id) {
		StringPayload p = new StringPayload(id);
		final PacketBuilder pb = new PacketBuilder();
		pb.setType(Packet.TYPE_48).setPayload(p);
		return pb.build();
	}

	public static Packet insertBlack(String id) {
		StringPayload p = new StringPayload(id);
		final PacketBuilder pb = new PacketBuilder();
		pb.setType(Packet.TYPE_50).setPayload(p);
		return pb.build();
	}

	public static Packet deleteBlack(String id) {
		StringPayload p = new StringPayload(id);
		final PacketBuilder pb = new PacketBuilder();
		pb.setType(Packet.TYPE_51).setPayload(p);
		return pb.build();
	}

	public static Packet queryBlackList(String version) {
		StringPayload p = new StringPayload(version);
		final PacketBuilder pb = new PacketBuilder();
		pb.setType(Packet.TYPE_52).setPayload(p);
		return pb.build();
	}

	public static Packet findPassword(String pn) {
		// Only pn is sent, under type 57.
		KeyValueConfig conf = new KeyValueConfig();
		conf.put("pn", pn);
		final PacketBuilder pb = new PacketBuilder();
		pb.setType(Packet.TYPE_57).setPayload(conf);
		return pb.build();
	}

}
