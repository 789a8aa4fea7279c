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

public final class ProviderDao
{
  private Context context;
  
  public ProviderDao(Context paramContext)
  {
    this.context = paramContext;
  }
  
  public final int updateContact(Contact paramContact)
  {
    ContentResolver localContentResolver = this.context.getContentResolver();
    ContentValues localContentValues = new ContentValues();
    if (paramContact.getContactId() != null)
      localContentValues.put("_id", paramContact.getContactId());
    if (paramContact.getClientVersion() != null)
      localContentValues.put("contact_version", paramContact.getClientVersion());
    if (paramContact.getName() != null)
    {
      String str = PhoneticFormatter.getInstance().format(paramContact.getName()).toLowerCase();
      localContentValues.put("contact_name", paramContact.getName());
      localContentValues.put("sort_name", str);
    }
    if (paramContact.getUserId() != null)
      localContentValues.put("uid", paramContact.getUserId());
    if (paramContact.getPhoneNumber() != null)
      localContentValues.put("phoneNumber", paramContact.getPhoneNumber());
    if (paramContact.getAccessCount() != -1)
      localContentValues.put("actived", Integer.valueOf(paramContact.getAccessCount()));
    if (paramContact.getAccessCount() != -1)
      localContentValues.put("actived", Integer.valueOf(paramContact.getAccessCount()));
    return localContentResolver.update(Contact.contentUri, localContentValues, "_id = ? AND selfphone = ?", new String[] { paramContact.getContactId(), paramContact.getOwnerId() });
  }
  
  public final int updateActivity(Activity2 paramActivity2)
  {
    ContentResolver localContentResolver = this.context.getContentResolver();
    ContentValues localContentValues = new ContentValues();
    if (paramActivity2.getActivityTime() >= -1L)
      localContentValues.put("time", Long.valueOf(paramActivity2.getActivityTime()));
    if (paramActivity2.getActivityEndTime() >= -1L)
      localContentValues.put("endTime", Long.valueOf(paramActivity2.getActivityEndTime()));
    if (paramActivity2.getActivityPlace() != null)
      localContentValues.put("address", paramActivity2.getActivityPlace());
    if (paramActivity2.getContent() != null)
      localContentValues.put("content", paramActivity2.getContent());
    if (paramActivity2.getTimestamp() != 0L)
      localContentValues.put("createtime", Long.valueOf(paramActivity2.getTimestamp()));
    if (paramActivity2.getImageAddress() != null)
      localContentValues.put("image", StringUtils.encodeList(paramActivity2.getImageAddress()));
    if (paramActivity2.getAttachments() != null)
      localContentValues.put("imageThumb", StringUtils.encodeList(paramActivity2.getAttachments()));
    return localContentResolver.update(Activity2.contentUri, localContentValues, "_id = ?", new String[] { paramActivity2.getActivityId() });
  }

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
    localContentValues.put("issound", Integer.valueOf(paramAccountInfo.getReceiveSoundMode()));
    localContentValues.put("isvibrate", Integer.valueOf(paramAccountInfo.getVibrateMode()));
    localContentValues.put("syn", Integer.valueOf(paramAccountInfo.getWeiboSync()));
    localContentValues.put("tk", paramAccountInfo.getWeiboToken());
    localContentValues.put("tks", paramAccountInfo.getWeiboTokenSecret());
    return localContentResolver.update(AccountInfo.accountUri, localContentValues, "selfphone = ?", new String[] { paramAccountInfo.getUsername() });
  }
  
  public final int updateCircle(String paramString, Circle paramCircle)
  {
    ContentResolver localContentResolver = this.context.getContentResolver();
    ContentValues localContentValues = new ContentValues();
    if (paramCircle.getCircleId() != null)
      localContentValues.put("circleId", paramCircle.getCircleId());
    if (paramCircle.getVersion() != null)
      localContentValues.put("circle_version", paramCircle.getVersion());
    if (paramCircle.getName() != null)
      localContentValues.put("circle_name", paramCircle.getName());
    if (paramCircle.getLastVersion() != null)
      localContentValues.put("cclv", paramCircle.getLastVersion());
    return localContentResolver.update(Circle.contentUri, localContentValues, "circleId = ? AND selfphone = ?", new String[] { paramString, paramCircle.getOwnerId() });
  }
  
  public final int updatePassword(String paramString1, String paramString2)
  {
    ContentResolver localContentResolver = this.context.getContentResolver();
    ContentValues localContentValues = new ContentValues();
    if (paramString1 != null)
      localContentValues.put("password", paramString1);
    return localContentResolver.update(AccountInfo.accountUri, localContentValues, "selfphone = ?", new String[] { paramString2 });
  }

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
        localContentValues.put("cclv", localCircle.getLastVersion());
        arrayOfContentValues[j] = localContentValues;
        j++;
      }
      localContentResolver.bulkInsert(Circle.contentUri, arrayOfContentValues);
      i = paramArrayList.size();
    }
    return i;
  }

  public final int saveActivityRecords(List paramList)
  {
    if (paramList != null)
    {
      ContentResolver localContentResolver = this.context.getContentResolver();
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
  
  public final Uri insertActivityRecord(Comment paramComment)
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
  
  public final Uri insertCircle(String paramString1, String paramString2, String paramString3, String paramString4, String paramString5)
  {
    ContentResolver localContentResolver = this.context.getContentResolver();
    ContentValues localContentValues = new ContentValues();
    if (paramString1 != null)
      localContentValues.put("circleId", paramString1);
    if (paramString2 != null)
      localContentValues.put("circle_version", paramString2);
    if (paramString3 != null)
      localContentValues.put("cclv", paramString3);
    if (paramString4 != null)
      localContentValues.put("circle_name", paramString4);
    if (paramString5 != null)
      localContentValues.put("selfphone", paramString5);
    return localContentResolver.insert(Circle.contentUri, localContentValues);
  }
  
  public final Uri insertContact(String paramString1, String paramString2, String paramString3, String paramString4, String paramString5, String paramString6, int paramInt)
  {
    ContentResolver localContentResolver = this.context.getContentResolver();
    ContentValues localContentValues = new ContentValues();
    if (paramString2 != null)
      localContentValues.put("selfphone", paramString2);
    if (paramString1 != null)
      localContentValues.put("_id", paramString1);
    if (paramString3 != null)
      localContentValues.put("contact_version", paramString3);
    if (paramString4 != null)
    {
      String str = PhoneticFormatter.getInstance().format(paramString4).toLowerCase();
      localContentValues.put("contact_name", paramString4);
      localContentValues.put("sort_name", str);
    }
    if (paramString5 != null)
      localContentValues.put("phoneNumber", paramString5);
    if (paramString6 != null)
      localContentValues.put("uid", paramString6);
    if (paramInt >= 0)
      localContentValues.put("actived", Integer.valueOf(paramInt));
    return localContentResolver.insert(Contact.contentUri, localContentValues);
  }
  
  public final ArrayList queryCircles(String paramString)
  {
    ContentResolver localContentResolver = this.context.getContentResolver();
    ArrayList localArrayList = new ArrayList();
    Cursor localCursor = localContentResolver.query(Circle.contentUri, null, "selfphone = ?", new String[] { paramString }, "circleId asc");
    if (localCursor != null)
    {
      if (localCursor.moveToFirst())
        do
        {
          Circle localCircle = new Circle();
          localCircle.setCircleId(localCursor.getString(localCursor.getColumnIndex("circleId")));
          localCircle.setName(localCursor.getString(localCursor.getColumnIndex("circle_name")));
          localCircle.setVersion(localCursor.getString(localCursor.getColumnIndex("circle_version")));
          localCircle.setOwnerId(localCursor.getString(localCursor.getColumnIndex("selfphone")));
          localCircle.setLastVersion(localCursor.getString(localCursor.getColumnIndex("cclv")));
          localArrayList.add(localCircle);
        }
        while (localCursor.moveToNext());
      localCursor.close();
    }
    return localArrayList;
  }
  
  public final void saveFriend(BlackListEntry paramBlackListEntry)
  {
    ContentResolver localContentResolver = this.context.getContentResolver();
    ContentValues localContentValues = new ContentValues();
    localContentValues.put("selfphone", paramBlackListEntry.getOwnerId());
    localContentValues.put("uid", paramBlackListEntry.getPhoneNumber());
    if (localContentResolver.update(BlackListEntry.contentUri, localContentValues, "selfphone = ? AND uid = ?", new String[] { paramBlackListEntry.getOwnerId(), paramBlackListEntry.getPhoneNumber() }) <= 0)
    {
      localContentResolver.insert(BlackListEntry.contentUri, localContentValues);
    }
  }

  public final void updateContactVersion(String paramString1, String paramString2, String paramString3)
  {
    ContentResolver localContentResolver = this.context.getContentResolver();
    ContentValues localContentValues = new ContentValues();
    if (paramString3 != null)
      localContentValues.put("contact_version", paramString3);
    if (localContentResolver.update(Contact.contentUri, localContentValues, "selfphone = ? AND _id = ?", new String[] { paramString2, paramString1 }) <= 0)
      Logger.log("update failed.");
  }

  public final int deleteFriend(BlackListEntry paramBlackListEntry)
  {
    return this.context.getContentResolver().delete(BlackListEntry.contentUri, "selfphone = ? AND uid = ?", new String[] { paramBlackListEntry.getOwnerId(), paramBlackListEntry.getPhoneNumber() });
  }
  
  public final int deleteActivityRecordsByAccount(String paramString)
  {
    return this.context.getContentResolver().delete(Activity2.contentUri, "account = ? AND isactivity = ?", new String[] { paramString, String.valueOf(0) });
  }
  
  public final int updateUserClv(String paramString1, String paramString2)
  {
    ContentResolver localContentResolver = this.context.getContentResolver();
    ContentValues localContentValues = new ContentValues();
    if (paramString1 != null)
      localContentValues.put("clv", paramString1);
    return localContentResolver.update(AccountInfo.accountUri, localContentValues, "selfphone = ?", new String[] { paramString2 });
  }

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
        String[] arrayOfString = { localCircleContactLink.getOwnerId(), localCircleContactLink.getContactId(), localCircleContactLink.getCircleId() };
        arrayOfContentValues[j] = localContentValues;
        j++;
      }
      localContentResolver.bulkInsert(CircleContactLink.contentUri, arrayOfContentValues);
      i = paramArrayList.size();
    }
    return i;
  }
  
  public final void updateCircleClv(String paramString1, String paramString2, String paramString3)
  {
    ContentResolver localContentResolver = this.context.getContentResolver();
    ContentValues localContentValues = new ContentValues();
    if (paramString3 != null)
      localContentValues.put("cclv", paramString3);
    if (localContentResolver.update(Circle.contentUri, localContentValues, "selfphone = ? AND circleId = ?", new String[] { paramString2, paramString1 }) <= 0)
      Logger.log("update failed.");
  }

  public final int deleteActivityRecords(String paramString)
  {
    return this.context.getContentResolver().delete(Comment.contentUri, "activityId = ?", new String[] { paramString });
  }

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
        localContentValues.put("contact_version", localContact.getClientVersion());
        localContentValues.put("actived", Integer.valueOf(localContact.getAccessCount()));
        String[] arrayOfString = { localContact.getOwnerId(), localContact.getPhoneNumber() };
        arrayOfContentValues[j] = localContentValues;
        j++;
      }
      localContentResolver.bulkInsert(Contact.contentUri, arrayOfContentValues);
      i = paramArrayList.size();
    }
    return i;
  }
  
  public final Uri insertContactCircle(String paramString1, String paramString2, String paramString3)
  {
    ContentResolver localContentResolver = this.context.getContentResolver();
    ContentValues localContentValues = new ContentValues();
    if (paramString1 != null)
      localContentValues.put("contactId", paramString1);
    if (paramString2 != null)
      localContentValues.put("circleId", paramString2);
    if (paramString3 != null)
      localContentValues.put("selfphone", paramString3);
    return localContentResolver.insert(CircleContactLink.contentUri, localContentValues);
  }
  
  public final Contact queryContact(String paramString1, String paramString2)
  {
    Contact localContact = null;
    ContentResolver localContentResolver = this.context.getContentResolver();
    Cursor localCursor = localContentResolver.query(Contact.contentUri, null, "_id = ? AND selfphone = ?", new String[] { paramString1, paramString2 }, "selfphone asc");
    if (localCursor != null)
    {
      if (localCursor.moveToFirst())
        do
        {
          localContact = new Contact();
          localContact.setOwnerId(paramString2);
          localContact.setContactId(paramString1);
          localContact.setName(localCursor.getString(localCursor.getColumnIndex("contact_name")));
          localContact.setClientVersion(localCursor.getString(localCursor.getColumnIndex("contact_version")));
          localContact.setUserId(localCursor.getString(localCursor.getColumnIndex("uid")));
          localContact.setPhoneNumber(localCursor.getString(localCursor.getColumnIndex("phoneNumber")));
          localContact.setAccessCount(localCursor.getInt(localCursor.getColumnIndex("actived")));
        }
        while (localCursor.moveToNext());
      localCursor.close();
    }
    return localContact;
  }
  
  public final int deleteActivityById(String paramString)
  {
    return this.context.getContentResolver().delete(Comment.contentUri, "activityId = ? ", new String[] { paramString });
  }
  
  public final int deleteContactCircle(String paramString1, String paramString2, String paramString3)
  {
    return this.context.getContentResolver().delete(CircleContactLink.contentUri, "contactId = ? AND circleId = ? AND selfphone = ?", new String[] { paramString1, paramString2, paramString3 });
  }
  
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
        String[] arrayOfString = { localActivityContact.getContactId(), localActivityContact.getActivityId() };
        arrayOfContentValues[i] = localContentValues;
      }
      localContentResolver.bulkInsert(ActivityContact.contentUri, arrayOfContentValues);
    }
    return 0;
  }
  
  public final ArrayList queryContactsInCircle(String paramString1, String paramString2)
  {
    ContentResolver localContentResolver = this.context.getContentResolver();
    ArrayList localArrayList = new ArrayList();
    Contact localContact1 = new Contact();
    Cursor localCursor = localContentResolver.query(CircleContactLink.contentUri, null, "circleId = ? AND selfphone = ?", new String[] { paramString1, paramString2 }, "selfphone asc");
    if (localCursor != null)
    {
      if (localCursor.moveToFirst())
        do
        {
          String str = localCursor.getString(localCursor.getColumnIndex("contactId"));
          Contact localContact2 = queryContact(str, paramString2);
          if (localContact2 != null)
            localArrayList.add(localContact2);
        }
        while (localCursor.moveToNext());
      localCursor.close();
    }
    return localArrayList;
  }
  
  public final int deleteActivityMembers(String paramString)
  {
    return this.context.getContentResolver().delete(ActivityContact.contentUri, "activityId = ? ", new String[] { paramString });
  }
  
  public final int deleteContact(String paramString1, String paramString2)
  {
    return this.context.getContentResolver().delete(Contact.contentUri, "selfphone = ? AND _id = ?", new String[] { paramString1, paramString2 });
  }
  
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
        String[] arrayOfString = new String[1];
        arrayOfString[0] = localActivity2.getActivityId();
        arrayOfContentValues[j] = localContentValues;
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
      localContentResolver.bulkInsert(Activity2.contentUri, arrayOfContentValues);
      bulkInsertActivityMembers(localArrayList);
      i = paramArrayList.size();
    }
    return i;
  }
  
  public final int deleteAllCircles(String paramString)
  {
    return this.context.getContentResolver().delete(Circle.contentUri, "selfphone = ?", new String[] { paramString });
  }
  
  public final int deleteContactCircleByContact(String paramString1, String paramString2)
  {
    return this.context.getContentResolver().delete(CircleContactLink.contentUri, "contactId = ? AND selfphone = ?", new String[] { paramString1, paramString2 });
  }
  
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
          continue;
        }
        Logger.log("----------------->没有插入");
      }
      return paramArrayList.size();
    }
    return 0;
  }
  
  public final int deleteAllContacts(String paramString)
  {
    return this.context.getContentResolver().delete(Contact.contentUri, "selfphone = ?", new String[] { paramString });
  }
  
  public final int deleteContactCircleByCircle(String paramString1, String paramString2)
  {
    return this.context.getContentResolver().delete(CircleContactLink.contentUri, "circleId = ? AND selfphone = ?", new String[] { paramString1, paramString2 });
  }
  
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
  
  public final int deleteAllContactCircles(String paramString)
  {
    return this.context.getContentResolver().delete(CircleContactLink.contentUri, "selfphone = ?", new String[] { paramString });
  }
  
  public final int saveFriends(ArrayList paramArrayList)
  {
    if (paramArrayList != null)
    {
      Iterator localIterator = paramArrayList.iterator();
      while (localIterator.hasNext())
      {
        BlackListEntry localBlackListEntry = (BlackListEntry)localIterator.next();
        saveFriend(localBlackListEntry);
      }
      return paramArrayList.size();
    }
    return 0;
  }
  
  public final ArrayList queryContactCircles(String paramString1, String paramString2)
  {
    ContentResolver localContentResolver = this.context.getContentResolver();
    Cursor localCursor = localContentResolver.query(CircleContactLink.contentUri, null, "contactId = ? AND selfphone = ?", new String[] { paramString1, paramString2 }, "selfphone asc");
    ArrayList localArrayList = new ArrayList();
    if (localCursor != null)
    {
      if (localCursor.moveToFirst())
        do
        {
          CircleContactLink localCircleContactLink = new CircleContactLink();
          localCircleContactLink.setLabel(localCursor.getString(localCursor.getColumnIndex("circlecontactId")));
          localCircleContactLink.setContactId(paramString1);
          localCircleContactLink.setCircleId(localCursor.getString(localCursor.getColumnIndex("circleId")));
          localCircleContactLink.setOwnerId(localCursor.getString(localCursor.getColumnIndex("selfphone")));
          localArrayList.add(localCircleContactLink);
        }
        while (localCursor.moveToNext());
      localCursor.close();
    }
    return localArrayList;
  }
  
  public final Circle queryCircle(String paramString1, String paramString2)
  {
    ContentResolver localContentResolver = this.context.getContentResolver();
    Circle localCircle = new Circle();
    Cursor localCursor = localContentResolver.query(Circle.contentUri, null, "circleId = ? AND selfphone = ?", new String[] { paramString1, paramString2 }, "circleId asc");
    if (localCursor != null)
    {
      if (localCursor.moveToFirst())
        do
        {
          localCircle.setCircleId(localCursor.getString(localCursor.getColumnIndex("circleId")));
          localCircle.setName(localCursor.getString(localCursor.getColumnIndex("circle_name")));
          localCircle.setVersion(localCursor.getString(localCursor.getColumnIndex("circle_version")));
          localCircle.setOwnerId(localCursor.getString(localCursor.getColumnIndex("selfphone")));
          localCircle.setLastVersion(localCursor.getString(localCursor.getColumnIndex("cclv")));
        }
        while (localCursor.moveToNext());
      localCursor.close();
    }
    return localCircle;
  }

  public final int deleteCircle(String paramString1, String paramString2)
  {
    return this.context.getContentResolver().delete(Circle.contentUri, "circleId = ? AND selfphone = ?", new String[] { paramString1, paramString2 });
  }
  
  public final int deleteActivityFeed(String paramString1, String paramString2)
  {
    return this.context.getContentResolver().delete(Activity2.contentUri, "_id = ? AND account = ?", new String[] { paramString1, paramString2 });
  }
  
  public final int updateBlv(String paramString1, String paramString2)
  {
    ContentResolver localContentResolver = this.context.getContentResolver();
    ContentValues localContentValues = new ContentValues();
    localContentValues.put("blv", paramString2);
    return localContentResolver.update(AccountInfo.accountUri, localContentValues, "selfphone = ?", new String[] { paramString1 });
  }
  
  public final int incrementCommentCount(String paramString1, String paramString2)
  {
    ContentResolver localContentResolver = this.context.getContentResolver();
    ContentValues localContentValues = new ContentValues();
    ShareInfo localShareInfo = new ShareInfo();
    Cursor localCursor = localContentResolver.query(Activity2.contentUri, null, "_id = ? AND account = ?", new String[] { paramString1, paramString2 }, "_id asc");
    if (localCursor != null)
    {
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
    return localContentResolver.update(Activity2.contentUri, localContentValues, "_id = ? AND account = ?", new String[] { paramString1, paramString2 });
  }
  
  public final int deleteActivityRecord(String paramString1, String paramString2)
  {
    return this.context.getContentResolver().delete(Comment.contentUri, "_id = ? AND account = ?", new String[] { paramString1, paramString2 });
  }
}
