/*
 * Creates and migrates the app's local SQLite schema through SQLiteOpenHelper, which calls
 * onCreate on a fresh database and onUpgrade when the stored version is below the one passed to
 * the constructor. Every table is created with "if not exists", so onUpgrade can run its stepwise
 * migrations and then call onCreate to add any table still missing. Migration blocks run in
 * ascending version order, and each runs only when the stored version predates it, so a database
 * several versions old passes through every later block.
 */
package com.renbevik.leju.persistence;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.renbevik.leju.provider.log.Logger;
import com.renbevik.leju.chat.MessageType;

public final class DatabaseHelper extends SQLiteOpenHelper {
	
	/**
	 * Appends one column with ALTER TABLE; SQLite rejects the statement with an exception if the
	 * column already exists, so each call must run only for versions that lacked that column.
	 */
	private static void addColumn(SQLiteDatabase db, String tableName,
			String columnName, String columnType) {
		String sql = "ALTER TABLE " + tableName + " ADD " + columnName + " "
				+ columnType;
		db.execSQL(sql);
	}
	
	public DatabaseHelper(Context context, String name) {
		// Schema version 24; SQLiteOpenHelper compares it with the stored version to choose
		// between onCreate and onUpgrade, so raising it needs a matching block in onUpgrade.
		super(context, name, null, 24);
	}
	
	@Override
	public void finalize() {
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table if not exists contact ("
        		+"selfphone text,"
        		+"_id text,"
        		+ "uid text,"
        		+ "contact_version text,"
        		+ "contact_name text,"
        		+ "phoneNumber text,"
        		+ "sort_name text,"
        		+ "actived integer default 0"
        		+ ")");
        
        db.execSQL("create table if not exists invitation ("
        		+"selfphone text,"
        		+ "_id text,"
        		+ "invited integer default 0"
        		+ ")");
		
		// 消息
        db.execSQL("create table if not exists message ("
        		+ "_id integer primary key autoincrement,"
        		+ "activityId text not null,"
        		+ "uid text not null,"
        		+ "message_version text,"
        		+ "account text,"
        		+ "content text,"
        		+ "createtime integer,"
        		+ "direction integer default 0,"//传输方向
        		+ "image text," //历史消息
        		+ "thumbnail text," //历史消息缩略图
        		+ "type integer default 0," //消息类型
        		+ "duration integer default 0," //语音时间
        		+ "status integer"
        		+ ")");
        
		//圈子表
		db.execSQL("create table if not exists circle ("
				+ "circleId text," // 圈子的id
				+ "selfphone text," // 登陆的手机号
				+ "circle_name text," // 圈子名字
				+ "cclv text," // 圈子的版本号
				+ "circle_version text" // 当前用户的圈子版本号
				+ ")");
		
		// Rows are keyed by the pair of _id and account, so the same _id may appear once per
		// account.
		db.execSQL("create table if not exists activity ("
				+ "_id text ,"
				+ "isactivity integer," //当前消息是或否为话题；
				+ "time text,"
				+ "endTime text,"
				+ "version text,"
				+ "address text,"
				+ "content text,"
				+ "createtime text,"
				+ "uid text,"
				+ "invitor text,"
				+ "image text,"
				+ "imageThumb text,"
				+ "numofcomment integer default 0,"
				+ "numoflike integer default 0,"
				+ "numofread integer default 0,"
				+ "numofjoin integer default 0,"
				+ "ncma integer default 0," //含有新评论的数量；
				+ "nma integer default 0," //含有新消息的数量；
				+ "canForward integer,"
				+ "hasLiked integer,"
				+ "hasJoined integer,"
				+ "hasRead integer,"
				+ "account text not null,"  //此处account不能为空，否则不能保证唯一
				+ "numoflimit integer,"
				+ "ispublic integer,"
				+ "title text ,"
				+ "PRIMARY KEY (_id,account)"
				+ ")");
		
		db.execSQL("create table if not exists SystemConfig ("
				+ "selfphone text primary key,"
				+ "_version text,"
				+ "uploadPortrait text,"
				+ "downloadPortrait text,"
				+ "uploadFile text,"
				+ "downloadFile text,"
				+ "downloadLocalContacts text,"
				+ "uploadLocalContacts text,"
				+ "accessPoint text"
				+ ")");
		
		db.execSQL("create table if not exists comment ("
        		+ "_id text primary key,"
        		+ "account text,"
        		+ "activityId text,"
        		+ "uid text,"
        		+ "content text,"
        		+ "createtime text,"
        		+ "image text"
        		+ ")");
		
		// Keyed by activityId and uid together, so a contact appears at most once per activity.
		db.execSQL("create table if not exists activitytocontact ("
				+ "_id integer identity,"
                + "selfphone text,"
                + "activityId text,"
                + "uid text not null,"
                + "isjoined integer,"
				+ "PRIMARY KEY (activityId,uid))"); // 此处uid不能为空，否则不能保证唯一
        
		//圈子和联系人对应表
		db.execSQL("create table if not exists circletocontact ("
                + "circlecontactId integer primary key autoincrement,"
                + "selfphone text,"
				+ "circleId text," // 圈子的id
				+ "contactId text" // 联系人ID
				+ ")");
		
		db.execSQL("create table if not exists account ("
				+ "selfphone text primary key,"
				+ "uid text,"
				+ "name text,"
				+ "password text,"
				+ "piv text," // 个人信息版本号
				+ "clv text,"
				+ "blv text,"
				+ "wb text,"
				+ "tk text,"
				+ "tks text,"
				+ "syn text,"
				+ "issound integer default 1,"
				+ "isvibrate integer default 1,"
				+ "headLocal text,"
				+ "head text"
				+ ")");
		
		// 个人信息缓存表
		db.execSQL("create table if not exists personinfo ("
                 + "uid text primary key,"
                 + "piv text,"
                 + "name text,"
                 + "phoneNumber text,"
				 + "head_local text," //本地存储的地址
				 + "head text" //网络地址
                 + ")");
		// 黑名单
		db.execSQL("create table if not exists black ("
               	+ "uid text,"
               	+ "selfphone text"
               	+ ")");
		Log.i("sql", "create table success.");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Logger.debug("todo database upgrade.");

		// Example: a database at version 20 passes all four checks below and runs every block,
		// while one at version 23 runs only the version-24 block.
		if (oldVersion < 21) {
			addColumn(db, "message", "image", "text");
			addColumn(db, "message", "thumbnail", "text");
		}
		if (oldVersion < 22) {
			// The column must exist before the update below can fill it; rows with a non-empty
			// image get the ordinal of MessageType.IMAGE, and other rows keep the default 0.
			addColumn(db, "message", "type", "text default 0");
			db.execSQL("update message set type=" + MessageType.IMAGE.ordinal()
					+ " where (image is not null) AND (image <> '');");
			addColumn(db, "message", "duration", "integer default 0");
		}
		if (oldVersion < 23) {
			// rebuild activitytocontact through a temporary copy
			db.execSQL("create table if not exists  activityToContact2 ( _id integer identity,selfphone text,activityId text,uid text ,isjoined integer ,"
					+ "PRIMARY KEY (activityId,uid));");
			// select * copies columns by position, so the column order here must match the old
			// table.
			db.execSQL("insert into activityToContact2 select * from activitytocontact;");
			db.execSQL("drop table activitytocontact;");
			db.execSQL("create table if not exists  activitytocontact ( _id integer identity,selfphone text,activityId text,uid text not null,isjoined integer ,"
					+ "PRIMARY KEY (activityId,uid));");
			// Copies back into the table that now has uid not null; or ignore skips any row that
			// breaks that constraint or repeats an (activityId, uid) key instead of aborting the
			// upgrade.
			db.execSQL("insert or ignore into activitytocontact select * from activityToContact2;");
			db.execSQL("drop table activityToContact2;");
		}
		if (oldVersion < 24) {
			// The activity table is dropped with its rows and rebuilt empty, with the current
			// columns, by the onCreate call below.
			db.execSQL("drop table activity;");
		}
		
		// Recreates any table dropped above or absent from the old schema; existing tables are
		// left untouched because of if not exists.
		onCreate(db);
	}
	
}
