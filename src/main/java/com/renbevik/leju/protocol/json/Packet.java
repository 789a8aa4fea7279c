/*
 * Represents one protocol frame: header fields plus a payload, with toBytes to serialize it and
 * is-methods that compare the type field with the TYPE_ constants. toBytes writes 4 bytes of
 * length counting everything after them, a 2-byte marker, a 2-byte slot holding the type when
 * encrypted or the sequence otherwise, 4 bytes of flags, a payload-type byte and a status byte,
 * then the payload text in UTF-8. The sequence field doubles as a reply's status code, and flags
 * double as the transaction id.
 */
package com.renbevik.leju.protocol.json;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

import com.renbevik.leju.provider.MethodId;
import com.renbevik.leju.provider.TransactionId;

public final class Packet {

  /**
   * 4 + 2 + 2 + 4 + 1 + 1 header bytes, matching the writes in toBytes.
   */
  public static final int HEAD_LENGTH = 14;

  /**
   * Numbers 29, 30, 33, 39, 47, 49, 55 and 56 have no constant here.
   */
  public static final int TYPE_1 = 1;
  public static final int TYPE_2 = 2;
  public static final int TYPE_3 = 3;
  public static final int TYPE_4 = 4;
  public static final int TYPE_5 = 5;
  public static final int TYPE_6 = 6;
  public static final int TYPE_7 = 7;
  public static final int TYPE_8 = 8;
  public static final int TYPE_9 = 9;
  public static final int TYPE_10 = 10;
  public static final int TYPE_11 = 11;
  public static final int TYPE_12 = 12;
  public static final int TYPE_13 = 13;
  public static final int TYPE_14 = 14;
  public static final int TYPE_15 = 15;
  public static final int TYPE_16 = 16;
  public static final int TYPE_17 = 17;
  public static final int TYPE_18 = 18;
  public static final int TYPE_19 = 19;
  public static final int TYPE_20 = 20;
  public static final int TYPE_21 = 21;
  public static final int TYPE_22 = 22;
  public static final int TYPE_23 = 23;
  public static final int TYPE_24 = 24;
  public static final int TYPE_25 = 25;
  public static final int TYPE_26 = 26;
  public static final int TYPE_27 = 27;
  public static final int TYPE_28 = 28;
  public static final int TYPE_31 = 31;
  public static final int TYPE_32 = 32;
  public static final int TYPE_34 = 34;
  public static final int TYPE_35 = 35;
  public static final int TYPE_36 = 36;
  public static final int TYPE_37 = 37;
  public static final int TYPE_38 = 38;
  public static final int TYPE_40 = 40;
  public static final int TYPE_41 = 41;
  public static final int TYPE_42 = 42;
  public static final int TYPE_43 = 43;
  public static final int TYPE_44 = 44;
  public static final int TYPE_45 = 45;
  public static final int TYPE_46 = 46;
  public static final int TYPE_48 = 48;
  public static final int TYPE_50 = 50;
  public static final int TYPE_51 = 51;
  public static final int TYPE_52 = 52;
  public static final int TYPE_53 = 53;
  public static final int TYPE_54 = 54;
  public static final int TYPE_57 = 57;

  public final boolean isDeleteShare() {
    return type == TYPE_17;
  }

  /**
   * MessageFactory sends three different requests under 18, so this is true for each of them.
   */
  public final boolean isQueryShareList() {
    return type == TYPE_18;
  }

  public final boolean isQueryShareCommentList() {
    return type == TYPE_19;
  }

  public final boolean isLikeShare() {
    return type == TYPE_20;
  }

  public final boolean isCommentShare() {
    return type == TYPE_21;
  }

  public final boolean isReminder() {
    return type == TYPE_22;
  }

  public final boolean isShareCommentNotify() {
    return type == TYPE_23;
  }

  public final boolean isPush() {
    return type == TYPE_24;
  }

  public final boolean isCreateActivity() {
    return type == TYPE_25;
  }

  public final boolean isUpdateActivity() {
    return type == TYPE_26;
  }

  /**
   * True for both MessageFactory.queryActivityList and queryActivity, which share type 27.
   */
  public final boolean isQueryActivityList() {
    return type == TYPE_27;
  }

  public final boolean isQueryMyActivityList() {
    return type == TYPE_28;
  }

  public final boolean isLikeActivity() {
    return type == TYPE_31;
  }

  public final boolean isJoinActivity() {
    return type == TYPE_32;
  }

  public final boolean isForwardActivity() {
    return type == TYPE_34;
  }

  public final boolean isMessageSend() {
    return type == TYPE_35;
  }

  public final boolean isOfflineReceive() {
    return type == TYPE_37;
  }

  public final boolean isActivityList() {
    return type == TYPE_38;
  }

  public final boolean isActivityInfo() {
    return type == TYPE_40;
  }

  public final boolean isReadActivity() {
    return type == TYPE_41;
  }

  public final boolean isQueryContactPersonalInfo() {
    return type == TYPE_43;
  }

  public final boolean isUpdatePassword() {
    return type == TYPE_46;
  }

  public final boolean isDeleteComment() {
    return type == TYPE_48;
  }

  public final boolean isInsertBlack() {
    return type == TYPE_50;
  }

  public final boolean isDeleteBlack() {
    return type == TYPE_51;
  }

  public final boolean isQueryBlack() {
    return type == TYPE_52;
  }

  public final boolean isCheckUpgrade() {
    return type == TYPE_53;
  }

  public final boolean isFindPassword() {
    return type == TYPE_57;
  }

  public final boolean isForceOffline() {
    return type == TYPE_54;
  }

  /**
   * Chooses the header marker, 0x123 or 0x124, and whether the type or the sequence fills the slot
   * after it.
   */
  private boolean encrypted;

  private int type;
  private int flags;
  /**
   * Written only for unencrypted frames and read back by getStatusCode.
   */
  private int sequence;
  /**
   * toBytes recomputes this from the payload, replacing any value set through setPayloadType.
   */
  private int payloadType;
  /**
   * toBytes overwrites this only when the payload has non-empty text; otherwise the stored value
   * sizes the frame, so it must be 0 for a header-only frame of 14 bytes.
   */
  private int payloadLength;
  private int status;

  /**
   * Its toString supplies the bytes, so a subclass such as ApplicationInfo that overrides toString
   * decides what is sent.
   */
  private Payload payload;

  public final void setSequence(int sequence) {
    this.sequence = sequence;
  }

  public final void setPayload(Payload payload) {
    this.payload = payload;
  }

  public final void setEncrypted(boolean encrypted) {
    this.encrypted = encrypted;
  }

  public final boolean isEncrypted() {
    return encrypted;
  }

  public final int getSequence() {
    return sequence;
  }

  /**
   * A reply's status (200, 201, 401, ...), carried in the sequence slot.
   */
  public final int getStatusCode() {
    return sequence;
  }

  public final void setType(int type) {
    this.type = type;
  }

  public final void setFlags(int flags) {
    this.flags = flags;
  }

  public final int getFlags() {
    return flags;
  }

  public final void setPayloadType(int payloadType) {
    this.payloadType = payloadType;
  }

  public final int getPayloadType() {
    return payloadType;
  }

  public final void setPayloadLength(int payloadLength) {
    this.payloadLength = payloadLength;
  }

  public final int getPayloadLength() {
    return payloadLength;
  }

  public final Payload getPayload() {
    return payload;
  }

  public final void setStatus(int status) {
    this.status = status;
  }

  @Override
  public final void finalize() {
  }

  public final byte[] toBytes() {
    // Example: text "abc" gives 3 bytes, a 17-byte array and a length field of 13; a null payload
    // or empty text gives no payload bytes.
    String pString = payload == null ? null : payload.toString();
    byte[] bytes = null;
    if (pString != null && !pString.equals("")) {
      try {
        bytes = pString.getBytes("UTF-8");
      } catch (UnsupportedEncodingException e) {
        bytes = pString.getBytes();
        e.printStackTrace();
      }
      payloadLength = bytes.length;
    }
    byte[] all = new byte[HEAD_LENGTH + payloadLength];

    // Header: length, marker, type or sequence, flags, payload type, status; then the payload
    ByteBuffer bb = ByteBuffer.wrap(all);
    bb.putInt(HEAD_LENGTH + payloadLength - 4);
    if (encrypted) {
      bb.putShort((short) 0x123);
      // type and sequence are cut to 16 bits, while flags keep all 32.
      bb.putShort((short) type);
    } else {
      bb.putShort((short) 0x124);
      bb.putShort((short) sequence);
    }
    bb.putInt(flags);
    // 1 for a StringPayload, 3 for a TextPayload subclass, 0 when there is no payload.
    payloadType = payload == null ? 0 : payload.getType();
    bb.put((byte) payloadType);
    // Only the low 8 bits of status are kept, so a status above 255 loses its high bits.
    bb.put((byte) status);
    if (bytes != null) {
      bb.put(bytes);
    }

    return all;
  }

  /**
   * A new MethodId is made from type on each call.
   */
  public final MethodId getMethodId() {
    return new MethodId(type);
  }

  /**
   * MessageFactory.buildAck copies flags, so an ack yields the same transaction id as the packet
   * it answers.
   */
  public final TransactionId getTransactionId() {
    return new TransactionId(flags);
  }

  /**
   * @return true：类型5
   */
  public final boolean isKeepAlive() {
    return type == TYPE_5;
  }

  /**
   * @return true：类型6
   */
  public final boolean isUnregister() {
    return type == TYPE_6;
  }

  /**
   * @return true：类型2
   */
  public final boolean isQueryVerificationCode() {
    return type == TYPE_2;
  }

  /**
   * Type 3 is what MessageFactory.queryConfiguration sends.
   */
  public final boolean isQueryConfiguration() {
    return type == TYPE_3;
  }

  public final boolean isAddCircle() {
    return type == TYPE_7;
  }

  public final boolean isUpdateCircle() {
    return type == TYPE_8;
  }

  public final boolean isDeleteCircle() {
    return type == TYPE_9;
  }

  public final boolean isAddContact() {
    return type == TYPE_10;
  }

  public final boolean isUpdateContact() {
    return type == TYPE_11;
  }

  public final boolean isDeleteContact() {
    return type == TYPE_12;
  }

  public final boolean isQueryCircleList() {
    return type == TYPE_13;
  }

  public final boolean isUpdateAccount() {
    return type == TYPE_15;
  }

  public final boolean isCreateShare() {
    return type == TYPE_16;
  }

  /**
   * Type 36 is what MessageFactory.createOfflineRequest sends.
   */
  public final boolean isQueryActivityMessage() {
    return type == TYPE_36;
  }

  public final boolean isQueryContactList() {
    return type == TYPE_14;
  }

  public final boolean isQueryCircleInfo() {
    return type == TYPE_44;
  }

  public final boolean isQueryContactInfo() {
    return type == TYPE_45;
  }

}
