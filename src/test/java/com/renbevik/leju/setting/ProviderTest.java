/*
 * Exercises the content provider through a ContentResolver for every URI in TABLES. For each URI
 * it inserts two rows keyed k1 and k2, one by insert and one by bulkInsert. It then updates one
 * column of k1, reads it back, deletes k1 and checks that k2 survives. row() builds each row's
 * values from the key column and the table's trailing column/value pairs. A second test checks
 * that an update-then-insert on invitations leaves a single row when repeated.
 */
package com.renbevik.leju.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.renbevik.leju.account.AccountInfo;
import com.renbevik.leju.account.ServerConfig;
import com.renbevik.leju.account.UserInfo;
import com.renbevik.leju.chat.Message2;
import com.renbevik.leju.circle.BlackListEntry;
import com.renbevik.leju.circle.Circle;
import com.renbevik.leju.circle.CircleContactLink;
import com.renbevik.leju.circle.Contact;
import com.renbevik.leju.circle.InvitationUris;
import com.renbevik.leju.share.Activity2;
import com.renbevik.leju.share.ActivityContact;
import com.renbevik.leju.share.Comment;

/** The content provider serves every URI the app uses, for each operation the app performs on it. */
@RunWith(RobolectricTestRunner.class)
public class ProviderTest {

    /** uri, key column, a column to update, then more column/value pairs that the table requires. */
    private static final Object[][] TABLES = {
        {Contact.contentUri, "_id", "contact_name"},
        {InvitationUris.contentUri, "_id", "invited"},
        {Message2.CONTENT_URI, "activityId", "content", "uid", "10002"},
        {Circle.contentUri, "circleId", "circle_name"},
        {Activity2.contentUri, "_id", "content", "account", "13800000001"},
        {ServerConfig.contentUri, "selfphone", "uploadPortrait"},
        {Comment.contentUri, "_id", "content"},
        {ActivityContact.contentUri, "activityId", "isjoined", "uid", "10002"},
        {CircleContactLink.contentUri, "contactId", "circleId"},
        {AccountInfo.accountUri, "selfphone", "name"},
        {UserInfo.PERSON_INFO_URI, "uid", "name"},
        {BlackListEntry.contentUri, "uid", "selfphone"},
    };

    @Test
    public void everyUriIsServedForInsertQueryUpdateAndDelete() {
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        // Two keys per table show that delete removes only the row its selection matches.
        for (Object[] t : TABLES) {
            Uri uri = (Uri) t[0];
            String key = (String) t[1];
            String column = (String) t[2];
            ContentValues a = row(t, "k1");
            ContentValues b = row(t, "k2");
            cr.insert(uri, a);
            // A one-element array must report exactly one row inserted.
            assertEquals(uri.toString(), 1, cr.bulkInsert(uri, new ContentValues[] {b}));
            // One row for k1 confirms that the plain insert above, whose result is not checked,
            // took effect.
            assertEquals(uri.toString(), 1, count(cr, uri, key, "k1"));
            ContentValues change = new ContentValues();
            // The value is put as the string "1", and the read-back uses getString, so the same
            // check serves text and numeric columns.
            change.put(column, "1");
            assertEquals(uri.toString(), 1, cr.update(uri, change, key + " = ?", new String[] {"k1"}));
            try (Cursor c = cr.query(uri, new String[] {column}, key + " = ?", new String[] {"k1"}, null)) {
                assertTrue(c.moveToFirst());
                assertEquals(uri.toString(), "1", c.getString(0));
            }
            assertEquals(uri.toString(), 1, cr.delete(uri, key + " = ?", new String[] {"k1"}));
            assertEquals(uri.toString(), 0, count(cr, uri, key, "k1"));
            // k2 must still be present, which shows the delete honoured its selection.
            assertEquals(uri.toString(), 1, count(cr, uri, key, "k2"));
        }
    }

    /** An SMS invitation sent twice to one contact marks the one row, as SmsResultReceiver expects. */
    @Test
    public void invitationIsUpdatedInPlace() {
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        // The loop runs twice. The first pass updates nothing and inserts row 7; the second pass
        // updates that row in place.
        for (int i = 0; i < 2; i++) {
            ContentValues v = new ContentValues();
            v.put("invited", 1);
            if (cr.update(InvitationUris.contentUri, v, "selfphone = ? AND _id = ?", new String[] {"13800000001", "7"}) == 0) {
                v.put("selfphone", "13800000001");
                v.put("_id", "7");
                cr.insert(InvitationUris.contentUri, v);
            }
        }
        // Exactly one row for _id 7 means the second pass did not insert again.
        assertEquals(1, count(cr, InvitationUris.contentUri, "_id", "7"));
    }

    private static ContentValues row(Object[] t, String key) {
        ContentValues v = new ContentValues();
        v.put((String) t[1], key);
        // Pairs start at index 3. The condition i + 1 < t.length means a three-entry row, such as
        // Contact's, adds nothing beyond the key.
        for (int i = 3; i + 1 < t.length; i += 2) {
            v.put((String) t[i], (String) t[i + 1]);
        }
        return v;
    }

    private static int count(ContentResolver cr, Uri uri, String key, String value) {
        // A null projection reads all columns, but only the row count is used.
        try (Cursor c = cr.query(uri, null, key + " = ?", new String[] {value}, null)) {
            return c.getCount();
        }
    }
}
