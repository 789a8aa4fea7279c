/*
 * Maps the app's circle, contact, account, comment, blacklist and activity/feed objects to and
 * from content-provider rows, using only the ContentResolver of the Context given at construction.
 * Each method builds a ContentValues or selection, makes one resolver call (or a short
 * query-then-write sequence), and returns the row count, new Uri or objects the provider hands
 * back. Rows are scoped by the owner's id in the "selfphone" column, which most selections pair
 * with a record id. Several save methods upsert by trying an update first and inserting only when
 * it matched no rows. Bulk methods turn a list into a ContentValues array for a single bulkInsert
 * call.
 */
package com.renbevik.leju.persistence;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.renbevik.phonetic.PhoneticFormatter;
import com.renbevik.leju.provider.log.Logger;
import com.renbevik.leju.account.AccountInfo;
import com.renbevik.leju.account.UserInfo;
import com.renbevik.leju.circle.BlackListEntry;
import com.renbevik.leju.circle.Circle;
import com.renbevik.leju.circle.CircleContactLink;
import com.renbevik.leju.circle.Contact;
import com.renbevik.leju.util.Md5Util;
import com.renbevik.leju.util.StringUtils;
import com.renbevik.leju.share.ActivityContact;
import com.renbevik.leju.share.Activity2;
import com.renbevik.leju.share.Comment;
import com.renbevik.leju.share.NamedCount;
import com.renbevik.leju.share.ShareInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Holds no cached data besides the Context, so each call reads and writes the providers directly
 * and one instance can serve all of these tables.
 */
public final class ProviderDao
{
  /**
   * The only instance state; every method gets a fresh ContentResolver from it instead of keeping
   * one.
   */
  private Context context;
  
  public ProviderDao(Context paramContext)
  {
    this.context = paramContext;
  }
  
  /**
   * Writes only the contact fields that are set, so null strings and an activated value of -1
   * leave the stored columns unchanged. The row is chosen by both contact id and owner id, so a
   * contact with the right id under another owner is not touched. Returns the provider's count of
   * updated rows, 0 when nothing matched.
   */
  public final int updateContact(Contact paramContact)
  {
    ContentResolver localContentResolver = this.context.getContentResolver();
    ContentValues localContentValues = new ContentValues();
    // Putting "_id" with the same value as the selection argument rewrites the key to itself; a
    // null id skips the put but still becomes the selection argument.
    if (paramContact.getContactId() != null)
      localContentValues.put("_id", paramContact.getContactId());
    if (paramContact.getVersion() != null)
      localContentValues.put("contact_version", paramContact.getVersion());
    // Name and sort_name are written together so the sort key always follows the display name;
    // sort_name is the PhoneticFormatter output lowercased, so rows sort the same whatever the
    // case of the formatted text.
    if (paramContact.getName() != null)
    {
      String sortName = PhoneticFormatter.getInstance().format(paramContact.getName()).toLowerCase();
      localContentValues.put("contact_name", paramContact.getName());
      localContentValues.put("sort_name", sortName);
    }
    if (paramContact.getUserId() != null)
      localContentValues.put("uid", paramContact.getUserId());
    if (paramContact.getPhoneNumber() != null)
      localContentValues.put("phoneNumber", paramContact.getPhoneNumber());
    // -1 marks the activated state as unknown; any other value, including 0, is stored.
    if (paramContact.getActivated() != -1)
      localContentValues.put("actived", Integer.valueOf(paramContact.getActivated()));
    if (paramContact.getActivated() != -1)
      localContentValues.put("actived", Integer.valueOf(paramContact.getActivated()));
    return localContentResolver.update(Contact.contentUri, localContentValues, "_id = ? AND selfphone = ?", new String[] { paramContact.getContactId(), paramContact.getOwnerId() });
  }
  
  /**
   * Partial update of one activity row matched by "_id" alone. Each field is written only when it
   * passes its own check, so callers can leave a field unchanged by passing its sentinel.
   */
  public final int updateActivity(Activity2 paramActivity2)
  {
    ContentResolver localContentResolver = this.context.getContentResolver();
    ContentValues localContentValues = new ContentValues();
    // Times of -1 and above are written and anything lower is skipped: a time of -1 is stored as
    // -1, while -2 leaves the column as it was.
    if (paramActivity2.getActivityTime() >= -1L)
      localContentValues.put("time", Long.valueOf(paramActivity2.getActivityTime()));
    if (paramActivity2.getActivityEndTime() >= -1L)
      localContentValues.put("endTime", Long.valueOf(paramActivity2.getActivityEndTime()));
    if (paramActivity2.getActivityPlace() != null)
      localContentValues.put("address", paramActivity2.getActivityPlace());
    if (paramActivity2.getContent() != null)
      localContentValues.put("content", paramActivity2.getContent());
    // 0 is the sentinel here instead of -1, so a creation time of 0 can never be stored through
    // this method.
    if (paramActivity2.getTimestamp() != 0L)
      localContentValues.put("createtime", Long.valueOf(paramActivity2.getTimestamp()));
    // The image and thumbnail lists are each flattened into one string with
    // StringUtils.encodeList, so the columns hold encoded text rather than separate rows.
    if (paramActivity2.getImageAddress() != null)
      localContentValues.put("image", StringUtils.encodeList(paramActivity2.getImageAddress()));
    if (paramActivity2.getAttachments() != null)
      localContentValues.put("imageThumb", StringUtils.encodeList(paramActivity2.getAttachments()));
    return localContentResolver.update(Activity2.contentUri, localContentValues, "_id = ?", new String[] { paramActivity2.getActivityId() });
  }

  /**
   * Updates the account row whose selfphone matches the username. Name, profile version and
   * portrait are written only when non-null, but the sound, vibrate, sync and token columns are
   * always written.
   */
  public final int updateUserProfile(AccountInfo paramAccountInfo)
  {
    ContentResolver localContentResolver = this.context.getContentResolver();
    ContentValues localContentValues = new ContentValues();
    if (paramAccountInfo.getName() != null)
      localContentValues.put("name", paramAccountInfo.getName());
    if (paramAccountInfo.getPersonalInfoVersion() != null)
      localContentValues.put("piv", paramAccountInfo.getPersonalInfoVersion());
    if (paramAccountInfo.getPortraitId() != null)
      localContentValues.put("head", paramAccountInfo.getPortraitId());
    // Written even when unchanged because ints have no null sentinel; a null token or token secret
    // is put as a null value.
    localContentValues.put("issound", Integer.valueOf(paramAccountInfo.getReceiveSoundMode()));
    localContentValues.put("isvibrate", Integer.valueOf(paramAccountInfo.getVibrateMode()));
    localContentValues.put("syn", Integer.valueOf(paramAccountInfo.getWeiboSync()));
    localContentValues.put("tk", paramAccountInfo.getWeiboToken());
    localContentValues.put("tks", paramAccountInfo.getWeiboTokenSecret());
    return localContentResolver.update(AccountInfo.accountUri, localContentValues, "selfphone = ?", new String[] { paramAccountInfo.getUsername() });
  }
  
  /**
   * The row to change is found by the circleId argument, not the Circle's own id, so passing a
   * different id in the object renames the circle's key from circleId to the new value.
   */
  public final int updateCircle(String circleId, Circle paramCircle)
  {
    ContentResolver localContentResolver = this.context.getContentResolver();
    ContentValues localContentValues = new ContentValues();
    if (paramCircle.getCircleId() != null)
      localContentValues.put("circleId", paramCircle.getCircleId());
    if (paramCircle.getVersion() != null)
      localContentValues.put("circle_version", paramCircle.getVersion());
    if (paramCircle.getName() != null)
      localContentValues.put("circle_name", paramCircle.getName());
    if (paramCircle.getMemberListVersion() != null)
      localContentValues.put("cclv", paramCircle.getMemberListVersion());
    return localContentResolver.update(Circle.contentUri, localContentValues, "circleId = ? AND selfphone = ?", new String[] { circleId, paramCircle.getOwnerId() });
  }
  
  /**
   * Changes only the password column of the owner's account row; a null password leaves the
   * ContentValues empty.
   */
  public final int updatePassword(String password, String ownerId)
  {
    ContentResolver localContentResolver = this.context.getContentResolver();
    ContentValues localContentValues = new ContentValues();
    if (password != null)
      localContentValues.put("password", password);
    return localContentResolver.update(AccountInfo.accountUri, localContentValues, "selfphone = ?", new String[] { ownerId });
  }

  /**
   * Each Circle becomes one row, all five columns put even when null. Returns the list size rather
   * than the count bulkInsert reports, and 0 for a null list; an empty list still calls bulkInsert
   * with a zero-length array.
   */
  public final int bulkInsertCircles(ArrayList paramArrayList)
  {
    int i = 0;
    if (paramArrayList != null)
    {
      ContentResolver localContentResolver = this.context.getContentResolver();
      ContentValues[] arrayOfContentValues = new ContentValues[paramArrayList.size()];
      int j = 0;
      Iterator localIterator = paramArrayList.iterator();
      while (localIterator.hasNext())
      {
        Circle localCircle = (Circle)localIterator.next();
        ContentValues localContentValues = new ContentValues();
        localContentValues.put("selfphone", localCircle.getOwnerId());
        localContentValues.put("circleId", localCircle.getCircleId());
        localContentValues.put("circle_name", localCircle.getName());
        localContentValues.put("circle_version", localCircle.getVersion());
        localContentValues.put("cclv", localCircle.getMemberListVersion());
        arrayOfContentValues[j] = localContentValues;
        j++;
      }
      localContentResolver.bulkInsert(Circle.contentUri, arrayOfContentValues);
      i = paramArrayList.size();
    }
    return i;
  }

  /**
   * Upserts each comment keyed by author and comment id: an update is tried first, and an insert
   * follows only when it changed no rows, so reloading the same comments does not duplicate them.
   * Returns the list size whichever path each item took.
   */
  public final int saveComments(List paramList)
  {
    if (paramList != null)
    {
      ContentResolver localContentResolver = this.context.getContentResolver();
      // One ContentValues is reused across the loop; the clear call keeps keys from the previous
      // comment from leaking into the next row.
      ContentValues localContentValues = new ContentValues();
      Iterator localIterator = paramList.iterator();
      while (localIterator.hasNext())
      {
        Comment localComment = (Comment)localIterator.next();
        localContentValues.clear();
        localContentValues.put("account", localComment.getAuthor());
        localContentValues.put("_id", localComment.getCommentId());
        localContentValues.put("activityId", localComment.getActivityId());
        localContentValues.put("uid", localComment.getUserId());
        localContentValues.put("createtime", Long.valueOf(localComment.getTimestamp()));
        localContentValues.put("content", localComment.getContent());
        if (localContentResolver.update(Comment.contentUri, localContentValues, "account = ? AND _id = ?", new String[] { localComment.getAuthor(), localComment.getCommentId() }) <= 0)
          localContentResolver.insert(Comment.contentUri, localContentValues);
      }
      return paramList.size();
    }
    return 0;
  }
  
  /**
   * Inserts a single comment with only the fields that are set; a zero timestamp is omitted rather
   * than stored. Returns the Uri from the provider, with no existing-row check.
   */
  public final Uri insertComment(Comment paramComment)
  {
    ContentResolver localContentResolver = this.context.getContentResolver();
    ContentValues localContentValues = new ContentValues();
    if (paramComment.getActivityId() != null)
      localContentValues.put("activityId", paramComment.getActivityId());
    if (paramComment.getCommentId() != null)
      localContentValues.put("_id", paramComment.getCommentId());
    if (paramComment.getContent() != null)
      localContentValues.put("content", paramComment.getContent());
    if (paramComment.getUserId() != null)
      localContentValues.put("uid", paramComment.getUserId());
    if (paramComment.getTimestamp() != 0L)
      localContentValues.put("createtime", Long.valueOf(paramComment.getTimestamp()));
    if (paramComment.getAuthor() != null)
      localContentValues.put("account", paramComment.getAuthor());
    return localContentResolver.insert(Comment.contentUri, localContentValues);
  }
  
  /**
   * Each null argument is left out of the row, so the provider decides what those columns hold.
   */
  public final Uri insertCircle(String circleId, String version, String memberListVersion, String name, String ownerId)
  {
    ContentResolver localContentResolver = this.context.getContentResolver();
    ContentValues localContentValues = new ContentValues();
    if (circleId != null)
      localContentValues.put("circleId", circleId);
    if (version != null)
      localContentValues.put("circle_version", version);
    if (memberListVersion != null)
      localContentValues.put("cclv", memberListVersion);
    if (name != null)
      localContentValues.put("circle_name", name);
    if (ownerId != null)
      localContentValues.put("selfphone", ownerId);
    return localContentResolver.insert(Circle.contentUri, localContentValues);
  }
  
  /**
   * Inserts a contact, adding sort_name derived from the name the same way updateContact does.
   * Unlike updateContact, the activated value is written for any value of 0 or above, so every
   * negative value is skipped, not only -1.
   */
  public final Uri insertContact(String contactId, String ownerId, String version, String name, String phoneNumber, String userId, int actived)
  {
    ContentResolver localContentResolver = this.context.getContentResolver();
    ContentValues localContentValues = new ContentValues();
    if (ownerId != null)
      localContentValues.put("selfphone", ownerId);
    if (contactId != null)
      localContentValues.put("_id", contactId);
    if (version != null)
      localContentValues.put("contact_version", version);
    if (name != null)
    {
      String sortName = PhoneticFormatter.getInstance().format(name).toLowerCase();
      localContentValues.put("contact_name", name);
      localContentValues.put("sort_name", sortName);
    }
    if (phoneNumber != null)
      localContentValues.put("phoneNumber", phoneNumber);
    if (userId != null)
      localContentValues.put("uid", userId);
    if (actived >= 0)
      localContentValues.put("actived", Integer.valueOf(actived));
    return localContentResolver.insert(Contact.contentUri, localContentValues);
  }
  
  /**
   * Returns all circles of one owner ordered by circleId, or an empty list when the cursor is null
   * or has no rows; the cursor is closed after reading.
   */
  public final ArrayList queryCircles(String ownerId)
  {
    ContentResolver localContentResolver = this.context.getContentResolver();
    ArrayList localArrayList = new ArrayList();
    Cursor localCursor = localContentResolver.query(Circle.contentUri, null, "selfphone = ?", new String[] { ownerId }, "circleId asc");
    if (localCursor != null)
    {
      // The do-while runs only after moveToFirst succeeds, so an empty cursor adds nothing and
      // never reads column values.
      if (localCursor.moveToFirst())
        do
        {
          Circle localCircle = new Circle();
          localCircle.setCircleId(localCursor.getString(localCursor.getColumnIndex("circleId")));
          localCircle.setName(localCursor.getString(localCursor.getColumnIndex("circle_name")));
          localCircle.setVersion(localCursor.getString(localCursor.getColumnIndex("circle_version")));
          localCircle.setOwnerId(localCursor.getString(localCursor.getColumnIndex("selfphone")));
          localCircle.setMemberListVersion(localCursor.getString(localCursor.getColumnIndex("cclv")));
          localArrayList.add(localCircle);
        }
        while (localCursor.moveToNext());
      localCursor.close();
    }
    return localArrayList;
  }
  
  /**
   * Upsert keyed on owner and user id; the update writes the same two values it filters on, so it
   * only serves to detect an existing row, and the insert runs when it matched none.
   */
  public final void saveBlackListEntry(BlackListEntry paramBlackListEntry)
  {
    ContentResolver localContentResolver = this.context.getContentResolver();
    ContentValues localContentValues = new ContentValues();
    localContentValues.put("selfphone", paramBlackListEntry.getOwnerId());
    localContentValues.put("uid", paramBlackListEntry.getUserId());
    if (localContentResolver.update(BlackListEntry.contentUri, localContentValues, "selfphone = ? AND uid = ?", new String[] { paramBlackListEntry.getOwnerId(), paramBlackListEntry.getUserId() }) <= 0)
    {
      localContentResolver.insert(BlackListEntry.contentUri, localContentValues);
    }
  }

  /**
   * Changes only the version of the contact matched by owner and id; a zero row count is logged
   * instead of returned, so the caller cannot tell whether the row existed.
   */
  public final void updateContactVersion(String contactId, String ownerId, String version)
  {
    ContentResolver localContentResolver = this.context.getContentResolver();
    ContentValues localContentValues = new ContentValues();
    if (version != null)
      localContentValues.put("contact_version", version);
    if (localContentResolver.update(Contact.contentUri, localContentValues, "selfphone = ? AND _id = ?", new String[] { ownerId, contactId }) <= 0)
      Logger.log("update failed.");
  }

  /**
   * Deletes the blacklist row matching both the owner and the blocked user id of the entry;
   * returns the deleted row count.
   */
  public final int deleteBlackListEntry(BlackListEntry paramBlackListEntry)
  {
    return this.context.getContentResolver().delete(BlackListEntry.contentUri, "selfphone = ? AND uid = ?", new String[] { paramBlackListEntry.getOwnerId(), paramBlackListEntry.getUserId() });
  }
  
  /**
   * Removes only the account's rows whose isactivity column is 0; the 0 is passed as the string
   * "0" because selection arguments are strings.
   */
  public final int deleteFeedPosts(String account)
  {
    return this.context.getContentResolver().delete(Activity2.contentUri, "account = ? AND isactivity = ?", new String[] { account, String.valueOf(0) });
  }
  
  /**
   * Stores the account's "clv" value; a null value leaves the ContentValues empty.
   */
  public final int updateUserClv(String clv, String ownerId)
  {
    ContentResolver localContentResolver = this.context.getContentResolver();
    ContentValues localContentValues = new ContentValues();
    if (clv != null)
      localContentValues.put("clv", clv);
    return localContentResolver.update(AccountInfo.accountUri, localContentValues, "selfphone = ?", new String[] { ownerId });
  }

  /**
   * Writes one link row per CircleContactLink with owner, contact and circle ids. Returns the list
   * size, or 0 for a null list.
   */
  public final int bulkInsertContactCircles(ArrayList paramArrayList)
  {
    int i = 0;
    if (paramArrayList != null)
    {
      ContentResolver localContentResolver = this.context.getContentResolver();
      ContentValues[] arrayOfContentValues = new ContentValues[paramArrayList.size()];
      int j = 0;
      Iterator localIterator = paramArrayList.iterator();
      while (localIterator.hasNext())
      {
        CircleContactLink localCircleContactLink = (CircleContactLink)localIterator.next();
        ContentValues localContentValues = new ContentValues();
        localContentValues.clear();
        localContentValues.put("selfphone", localCircleContactLink.getOwnerId());
        localContentValues.put("contactId", localCircleContactLink.getContactId());
        localContentValues.put("circleId", localCircleContactLink.getCircleId());
        arrayOfContentValues[j] = localContentValues;
        j++;
      }
      localContentResolver.bulkInsert(CircleContactLink.contentUri, arrayOfContentValues);
      i = paramArrayList.size();
    }
    return i;
  }
  
  /**
   * Sets only the "cclv" column of one circle matched by owner and circle id, logging instead of
   * returning when no row was updated.
   */
  public final void updateCircleClv(String circleId, String ownerId, String memberListVersion)
  {
    ContentResolver localContentResolver = this.context.getContentResolver();
    ContentValues localContentValues = new ContentValues();
    if (memberListVersion != null)
      localContentValues.put("cclv", memberListVersion);
    if (localContentResolver.update(Circle.contentUri, localContentValues, "selfphone = ? AND circleId = ?", new String[] { ownerId, circleId }) <= 0)
      Logger.log("update failed.");
  }

  /**
   * Deletes every comment row for the given activity, whatever its author.
   */
  public final int deleteComments(String activityId)
  {
    return this.context.getContentResolver().delete(Comment.contentUri, "activityId = ?", new String[] { activityId });
  }

  /**
   * Every column is put for each contact, including the computed sort_name. getName is passed to
   * the formatter with no null check here, so each contact in the list needs a name.
   */
  public final int bulkInsertContacts(ArrayList paramArrayList)
  {
    int i = 0;
    if (paramArrayList != null)
    {
      ContentResolver localContentResolver = this.context.getContentResolver();
      ContentValues[] arrayOfContentValues = new ContentValues[paramArrayList.size()];
      int j = 0;
      Iterator localIterator = paramArrayList.iterator();
      while (localIterator.hasNext())
      {
        Contact localContact = (Contact)localIterator.next();
        ContentValues localContentValues = new ContentValues();
        localContentValues.put("sort_name", PhoneticFormatter.getInstance().format(localContact.getName()).toLowerCase());
        localContentValues.put("selfphone", localContact.getOwnerId());
        localContentValues.put("_id", localContact.getContactId());
        localContentValues.put("contact_name", localContact.getName());
        localContentValues.put("phoneNumber", localContact.getPhoneNumber());
        localContentValues.put("uid", localContact.getUserId());
        localContentValues.put("contact_version", localContact.getVersion());
        // The activated value is stored as given, including -1, unlike insertContact which skips
        // negatives.
        localContentValues.put("actived", Integer.valueOf(localContact.getActivated()));
        arrayOfContentValues[j] = localContentValues;
        j++;
      }
      localContentResolver.bulkInsert(Contact.contentUri, arrayOfContentValues);
      i = paramArrayList.size();
    }
    return i;
  }
  
  /**
   * Inserts one contact-to-circle link; null ids are left out of the row.
   */
  public final Uri insertContactCircle(String contactId, String circleId, String ownerId)
  {
    ContentResolver localContentResolver = this.context.getContentResolver();
    ContentValues localContentValues = new ContentValues();
    if (contactId != null)
      localContentValues.put("contactId", contactId);
    if (circleId != null)
      localContentValues.put("circleId", circleId);
    if (ownerId != null)
      localContentValues.put("selfphone", ownerId);
    return localContentResolver.insert(CircleContactLink.contentUri, localContentValues);
  }
  
  /**
   * Reads one contact by id and owner. Returns null when no row matches; if several match, the
   * loop overwrites the result and the last row wins. Owner and contact id come from the
   * arguments, not the cursor.
   */
  public final Contact queryContact(String contactId, String ownerId)
  {
    Contact localContact = null;
    ContentResolver localContentResolver = this.context.getContentResolver();
    Cursor localCursor = localContentResolver.query(Contact.contentUri, null, "_id = ? AND selfphone = ?", new String[] { contactId, ownerId }, "selfphone asc");
    if (localCursor != null)
    {
      if (localCursor.moveToFirst())
        do
        {
          localContact = new Contact();
          localContact.setOwnerId(ownerId);
          localContact.setContactId(contactId);
          localContact.setName(localCursor.getString(localCursor.getColumnIndex("contact_name")));
          localContact.setVersion(localCursor.getString(localCursor.getColumnIndex("contact_version")));
          localContact.setUserId(localCursor.getString(localCursor.getColumnIndex("uid")));
          localContact.setPhoneNumber(localCursor.getString(localCursor.getColumnIndex("phoneNumber")));
          localContact.setActivated(localCursor.getInt(localCursor.getColumnIndex("actived")));
        }
        while (localCursor.moveToNext());
      localCursor.close();
    }
    return localContact;
  }
  
  /**
   * Same filter as deleteComments, with a trailing space in the selection text.
   */
  public final int deleteActivityComments(String activityId)
  {
    return this.context.getContentResolver().delete(Comment.contentUri, "activityId = ? ", new String[] { activityId });
  }
  
  /**
   * Removes the single link between a contact and a circle for one owner.
   */
  public final int deleteContactCircle(String contactId, String circleId, String ownerId)
  {
    return this.context.getContentResolver().delete(CircleContactLink.contentUri, "contactId = ? AND circleId = ? AND selfphone = ?", new String[] { contactId, circleId, ownerId });
  }
  
  /**
   * Turns each ActivityContact into a member row with owner, user id, activity id and join state,
   * then writes them in one bulkInsert; a null list skips the provider call.
   */
  public final int bulkInsertActivityMembers(ArrayList paramArrayList)
  {
    if (paramArrayList != null)
    {
      ContentResolver localContentResolver = this.context.getContentResolver();
      ContentValues[] arrayOfContentValues = new ContentValues[paramArrayList.size()];
      for (int i = 0; i < paramArrayList.size(); i++)
      {
        ActivityContact localActivityContact = (ActivityContact)paramArrayList.get(i);
        ContentValues localContentValues = new ContentValues();
        localContentValues.put("selfphone", localActivityContact.getContactName());
        localContentValues.put("uid", localActivityContact.getContactId());
        localContentValues.put("activityId", localActivityContact.getActivityId());
        localContentValues.put("isjoined", Integer.valueOf(localActivityContact.getState()));
        arrayOfContentValues[i] = localContentValues;
      }
      localContentResolver.bulkInsert(ActivityContact.contentUri, arrayOfContentValues);
    }
    return 0;
  }
  
  /**
   * Finds the circle's link rows and loads each linked contact with a separate queryContact call,
   * so one query runs per member. Links whose contact row is missing are skipped because
   * queryContact returns null for them.
   */
  public final ArrayList queryContactsInCircle(String circleId, String ownerId)
  {
    ContentResolver localContentResolver = this.context.getContentResolver();
    ArrayList localArrayList = new ArrayList();
    // The sort key is selfphone, which is the same in every row the filter returns, so it sets no
    // order among members.
    Cursor localCursor = localContentResolver.query(CircleContactLink.contentUri, null, "circleId = ? AND selfphone = ?", new String[] { circleId, ownerId }, "selfphone asc");
    if (localCursor != null)
    {
      if (localCursor.moveToFirst())
        do
        {
          String contactId = localCursor.getString(localCursor.getColumnIndex("contactId"));
          Contact contact = queryContact(contactId, ownerId);
          if (contact != null)
            localArrayList.add(contact);
        }
        while (localCursor.moveToNext());
      localCursor.close();
    }
    return localArrayList;
  }
  
  /**
   * Clears every member row recorded for the activity.
   */
  public final int deleteActivityMembers(String activityId)
  {
    return this.context.getContentResolver().delete(ActivityContact.contentUri, "activityId = ? ", new String[] { activityId });
  }
  
  /**
   * Deletes one contact row; the links in the circle-contact table are left as they are.
   */
  public final int deleteContact(String ownerId, String contactId)
  {
    return this.context.getContentResolver().delete(Contact.contentUri, "selfphone = ? AND _id = ?", new String[] { ownerId, contactId });
  }
  
  /**
   * Stores a batch of activities and their invitees. Each Activity2 is mapped to one row; its
   * invitee list is collected into ActivityContact objects across the whole batch. The activities
   * are bulk-inserted first and the members after them through bulkInsertActivityMembers. Returns
   * the number of activities, or 0 for a null list.
   */
  public final int bulkInsertActivities(ArrayList paramArrayList)
  {
    int i = 0;
    if (paramArrayList != null)
    {
      ContentResolver localContentResolver = this.context.getContentResolver();
      ContentValues[] arrayOfContentValues = new ContentValues[paramArrayList.size()];
      ArrayList localArrayList = new ArrayList();
      long l = System.currentTimeMillis();
      for (int j = 0; j < paramArrayList.size(); j++)
      {
        ContentValues localContentValues = new ContentValues();
        Activity2 localActivity2 = (Activity2)paramArrayList.get(j);
        localContentValues.put("_id", localActivity2.getActivityId());
        localContentValues.put("time", Long.valueOf(localActivity2.getActivityTime()));
        localContentValues.put("endTime", Long.valueOf(localActivity2.getActivityEndTime()));
        localContentValues.put("uid", localActivity2.getOrganizer());
        localContentValues.put("invitor", localActivity2.getTitle());
        localContentValues.put("address", localActivity2.getActivityPlace());
        localContentValues.put("content", localActivity2.getContent());
        localContentValues.put("createtime", Long.valueOf(localActivity2.getTimestamp()));
        localContentValues.put("version", localActivity2.getOrganizerName());
        // The image columns are set only when the lists are non-null, so those rows hold no image
        // or thumbnail value at all.
        if (localActivity2.getImageAddress() != null)
          localContentValues.put("image", StringUtils.encodeList(localActivity2.getImageAddress()));
        if (localActivity2.getAttachments() != null)
          localContentValues.put("imageThumb", StringUtils.encodeList(localActivity2.getAttachments()));
        localContentValues.put("numoflike", Integer.valueOf(localActivity2.getLikeCount()));
        localContentValues.put("numofjoin", Integer.valueOf(localActivity2.getCommentCount()));
        localContentValues.put("numofread", Integer.valueOf(localActivity2.getStatus()));
        localContentValues.put("isactivity", Integer.valueOf(localActivity2.getKind()));
        localContentValues.put("canForward", Integer.valueOf(localActivity2.getMaxMembers()));
        localContentValues.put("hasLiked", Integer.valueOf(localActivity2.getJoinedCount()));
        localContentValues.put("hasJoined", Integer.valueOf(localActivity2.getCapacity()));
        localContentValues.put("hasRead", Integer.valueOf(localActivity2.getPermission()));
        localContentValues.put("account", localActivity2.getDescription());
        localContentValues.put("nma", Integer.valueOf(localActivity2.getType()));
        localContentValues.put("ispublic", Integer.valueOf(localActivity2.getReminder()));
        localContentValues.put("numoflimit", Integer.valueOf(localActivity2.getRepeat()));
        localContentValues.put("title", localActivity2.getRemark());
        arrayOfContentValues[j] = localContentValues;
        // Each NamedCount invitee becomes a member row: its name goes in as the contact id and its
        // count as the join state, under the activity id and the value getDescription returns.
        ArrayList localArrayList1 = localActivity2.getInvitees();
        if (localArrayList1 != null)
        {
          Iterator localIterator = localArrayList1.iterator();
          while (localIterator.hasNext())
          {
            NamedCount localNamedCount = (NamedCount)localIterator.next();
            ActivityContact localActivityContact = new ActivityContact();
            localActivityContact.setContactName(localActivity2.getDescription());
            localActivityContact.setActivityId(localActivity2.getActivityId());
            localActivityContact.setState(localNamedCount.getCount());
            localActivityContact.setContactId(localNamedCount.getName());
            localArrayList.add(localActivityContact);
          }
        }
      }
      // Activity rows are written before their member rows, and both calls run only after the
      // whole list has been mapped.
      localContentResolver.bulkInsert(Activity2.contentUri, arrayOfContentValues);
      bulkInsertActivityMembers(localArrayList);
      i = paramArrayList.size();
    }
    return i;
  }
  
  /**
   * Deletes every circle of the owner; link rows in the circle-contact table are not touched.
   */
  public final int deleteAllCircles(String ownerId)
  {
    return this.context.getContentResolver().delete(Circle.contentUri, "selfphone = ?", new String[] { ownerId });
  }
  
  /**
   * Removes all circle links of one contact, used to detach a contact from every circle at once.
   */
  public final int deleteContactCircleByContact(String contactId, String ownerId)
  {
    return this.context.getContentResolver().delete(CircleContactLink.contentUri, "contactId = ? AND selfphone = ?", new String[] { contactId, ownerId });
  }
  
  /**
   * Upserts each ShareInfo into the activity table, keyed on the "_id" value taken from
   * getThumbUrl: an update is tried and an insert follows only when no row changed. Description
   * and extra are written only when non-null, so an update leaves those columns as they were when
   * they are null. Returns the list size, or 0 for a null list.
   */
  public final int saveFeedPosts(ArrayList paramArrayList)
  {
    if (paramArrayList != null)
    {
      ContentResolver localContentResolver = this.context.getContentResolver();
      ContentValues localContentValues = new ContentValues();
      Iterator localIterator = paramArrayList.iterator();
      while (localIterator.hasNext())
      {
        ShareInfo localShareInfo = (ShareInfo)localIterator.next();
        // The single ContentValues is cleared per item so the optional image columns of one post
        // never carry over to the next.
        localContentValues.clear();
        localContentValues.put("_id", localShareInfo.getThumbUrl());
        localContentValues.put("uid", localShareInfo.getShareId());
        localContentValues.put("content", localShareInfo.getContent());
        localContentValues.put("createtime", Long.valueOf(localShareInfo.getTimestamp()));
        if (localShareInfo.getDescription() != null)
          localContentValues.put("image", localShareInfo.getDescription());
        if (localShareInfo.getExtra() != null)
          localContentValues.put("imageThumb", localShareInfo.getExtra());
        localContentValues.put("numofcomment", Integer.valueOf(localShareInfo.getStatus()));
        localContentValues.put("numoflike", Integer.valueOf(localShareInfo.getCount()));
        localContentValues.put("numofread", Integer.valueOf(localShareInfo.getLikes()));
        localContentValues.put("isactivity", Integer.valueOf(localShareInfo.getType()));
        localContentValues.put("canForward", Integer.valueOf(localShareInfo.getFlags()));
        localContentValues.put("hasLiked", Integer.valueOf(localShareInfo.getVisits()));
        localContentValues.put("hasRead", Integer.valueOf(localShareInfo.getLevel()));
        localContentValues.put("account", localShareInfo.getTitle());
        localContentValues.put("ncma", Integer.valueOf(localShareInfo.getRank()));
        String[] arrayOfString = { localShareInfo.getThumbUrl() };
        if (localContentResolver.update(Activity2.contentUri, localContentValues, "_id = ?", arrayOfString) <= 0)
        {
          localContentResolver.insert(Activity2.contentUri, localContentValues);
          // Skips the log line, which is reached only when the update matched an existing row.
          continue;
        }
        Logger.log("----------------->没有插入");
      }
      return paramArrayList.size();
    }
    return 0;
  }
  
  /**
   * Deletes all contacts of the owner in one call.
   */
  public final int deleteAllContacts(String ownerId)
  {
    return this.context.getContentResolver().delete(Contact.contentUri, "selfphone = ?", new String[] { ownerId });
  }
  
  /**
   * Removes every contact link of one circle, typically alongside deleting the circle itself.
   */
  public final int deleteContactCircleByCircle(String circleId, String ownerId)
  {
    return this.context.getContentResolver().delete(CircleContactLink.contentUri, "circleId = ? AND selfphone = ?", new String[] { circleId, ownerId });
  }
  
  /**
   * Writes user profile rows in one bulkInsert, each holding only its non-null fields, so rows in
   * a batch can carry different columns. Unlike the other bulk methods there is no null guard, so
   * the list must be non-null, and nothing is returned.
   */
  public final void bulkInsertUserInfos(ArrayList paramArrayList)
  {
    ContentResolver localContentResolver = this.context.getContentResolver();
    ContentValues[] arrayOfContentValues = new ContentValues[paramArrayList.size()];
    for (int i = 0; i < paramArrayList.size(); i++)
    {
      UserInfo localUserInfo = (UserInfo)paramArrayList.get(i);
      ContentValues localContentValues = new ContentValues();
      if (localUserInfo.getUid() != null)
        localContentValues.put("uid", localUserInfo.getUid());
      if (localUserInfo.getName() != null)
        localContentValues.put("name", localUserInfo.getName());
      if (localUserInfo.getPhone() != null)
        localContentValues.put("phoneNumber", localUserInfo.getPhone());
      if (localUserInfo.getPortraitId() != null)
        localContentValues.put("head", localUserInfo.getPortraitId());
      if (localUserInfo.getPersonalInfoVersion() != null)
        localContentValues.put("piv", localUserInfo.getPersonalInfoVersion());
      if (localUserInfo.getPortraitPath() != null)
        localContentValues.put("head_local", localUserInfo.getPortraitPath());
      arrayOfContentValues[i] = localContentValues;
    }
    localContentResolver.bulkInsert(UserInfo.PERSON_INFO_URI, arrayOfContentValues);
  }
  
  /**
   * Deletes all circle-contact links for the owner.
   */
  public final int deleteAllContactCircles(String ownerId)
  {
    return this.context.getContentResolver().delete(CircleContactLink.contentUri, "selfphone = ?", new String[] { ownerId });
  }
  
  /**
   * Saves each entry through saveBlackListEntry, so every item is its own update-or-insert pair.
   * Returns the list size, or 0 for a null list.
   */
  public final int saveBlackList(ArrayList paramArrayList)
  {
    if (paramArrayList != null)
    {
      Iterator localIterator = paramArrayList.iterator();
      while (localIterator.hasNext())
      {
        BlackListEntry localBlackListEntry = (BlackListEntry)localIterator.next();
        saveBlackListEntry(localBlackListEntry);
      }
      return paramArrayList.size();
    }
    return 0;
  }
  
  /**
   * Returns one CircleContactLink per link row of the contact for this owner, with its own link id
   * from "circlecontactId"; an empty list when there are none.
   */
  public final ArrayList queryContactCircles(String contactId, String ownerId)
  {
    ContentResolver localContentResolver = this.context.getContentResolver();
    Cursor localCursor = localContentResolver.query(CircleContactLink.contentUri, null, "contactId = ? AND selfphone = ?", new String[] { contactId, ownerId }, "selfphone asc");
    ArrayList localArrayList = new ArrayList();
    if (localCursor != null)
    {
      if (localCursor.moveToFirst())
        do
        {
          CircleContactLink localCircleContactLink = new CircleContactLink();
          localCircleContactLink.setLinkId(localCursor.getString(localCursor.getColumnIndex("circlecontactId")));
          localCircleContactLink.setContactId(contactId);
          localCircleContactLink.setCircleId(localCursor.getString(localCursor.getColumnIndex("circleId")));
          localCircleContactLink.setOwnerId(localCursor.getString(localCursor.getColumnIndex("selfphone")));
          localArrayList.add(localCircleContactLink);
        }
        while (localCursor.moveToNext());
      localCursor.close();
    }
    return localArrayList;
  }
  
  /**
   * Unlike queryContact, this never returns null: with no matching row the result is a new Circle
   * whose fields were never set. With several matches the last row's values win.
   */
  public final Circle queryCircle(String circleId, String ownerId)
  {
    ContentResolver localContentResolver = this.context.getContentResolver();
    Circle localCircle = new Circle();
    Cursor localCursor = localContentResolver.query(Circle.contentUri, null, "circleId = ? AND selfphone = ?", new String[] { circleId, ownerId }, "circleId asc");
    if (localCursor != null)
    {
      if (localCursor.moveToFirst())
        do
        {
          localCircle.setCircleId(localCursor.getString(localCursor.getColumnIndex("circleId")));
          localCircle.setName(localCursor.getString(localCursor.getColumnIndex("circle_name")));
          localCircle.setVersion(localCursor.getString(localCursor.getColumnIndex("circle_version")));
          localCircle.setOwnerId(localCursor.getString(localCursor.getColumnIndex("selfphone")));
          localCircle.setMemberListVersion(localCursor.getString(localCursor.getColumnIndex("cclv")));
        }
        while (localCursor.moveToNext());
      localCursor.close();
    }
    return localCircle;
  }

  /**
   * Deletes one circle by id and owner; its link rows stay.
   */
  public final int deleteCircle(String circleId, String ownerId)
  {
    return this.context.getContentResolver().delete(Circle.contentUri, "circleId = ? AND selfphone = ?", new String[] { circleId, ownerId });
  }
  
  /**
   * Deletes an activity row only when both its id and account match.
   */
  public final int deleteActivityFeed(String activityId, String account)
  {
    return this.context.getContentResolver().delete(Activity2.contentUri, "_id = ? AND account = ?", new String[] { activityId, account });
  }
  
  /**
   * Writes the "blv" column unconditionally, so a null blv is stored as a null value.
   */
  public final int updateBlv(String ownerId, String blv)
  {
    ContentResolver localContentResolver = this.context.getContentResolver();
    ContentValues localContentValues = new ContentValues();
    localContentValues.put("blv", blv);
    return localContentResolver.update(AccountInfo.accountUri, localContentValues, "selfphone = ?", new String[] { ownerId });
  }
  
  /**
   * Raises the stored comment count of one activity by one by reading the current value and
   * writing it back plus one. The ShareInfo is only a holder for the read value: with a stored
   * count of 4 the update writes 5. If the cursor is null or empty, the written value is 1 plus
   * whatever a new ShareInfo's getStatus returns. Returns the updated row count.
   */
  public final int incrementCommentCount(String activityId, String account)
  {
    ContentResolver localContentResolver = this.context.getContentResolver();
    ContentValues localContentValues = new ContentValues();
    ShareInfo localShareInfo = new ShareInfo();
    Cursor localCursor = localContentResolver.query(Activity2.contentUri, null, "_id = ? AND account = ?", new String[] { activityId, account }, "_id asc");
    if (localCursor != null)
    {
      // Every matching row overwrites the held count, so with duplicates the last row read sets
      // the base.
      if (localCursor.moveToFirst())
        do
        {
          localShareInfo.setStatus(localCursor.getInt(localCursor.getColumnIndex("numofcomment")));
          Logger.log("----->" + localCursor.getInt(localCursor.getColumnIndex("numofcomment")));
        }
        while (localCursor.moveToNext());
      localCursor.close();
    }
    localContentValues.put("numofcomment", Integer.valueOf(1 + localShareInfo.getStatus()));
    return localContentResolver.update(Activity2.contentUri, localContentValues, "_id = ? AND account = ?", new String[] { activityId, account });
  }
  
  /**
   * Deletes one comment only when both its id and author account match.
   */
  public final int deleteComment(String commentId, String account)
  {
    return this.context.getContentResolver().delete(Comment.contentUri, "_id = ? AND account = ?", new String[] { commentId, account });
  }
}
