/*
 * Creates and opens one SQLite file per chat account, holding contact, invitation-message and
 * notice tables, and hands out a single shared helper. getInstance builds the helper on first use,
 * and the file name is fixed at that moment from the account id. closeDB must therefore run before
 * the next getInstance if a different account should get its own file. onCreate builds the three
 * tables and seeds one notice row for each of the four notice types, which NoticeDao later updates
 * by type. An upgrade to version 16 drops and rebuilds every table, discarding stored rows.
 */
package com.jalnoren.mychat.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.android.jalnoren.AlaApplication;

/**
 * 表结构：
 * 联系人表	users 存储联系人信息 	userId 主键, 账户Id
 * 										nick 昵称
 * 										truename 真实姓名
 * 										firstchar 首字母
 * 								 		easemobId 环信ID
 * 								 		signature 个性签名
 * 								 		followersCount 粉丝数
 * 								   		relation 	好友关系
 * 								   		title 	认证标识
 * 								   		sex
 * 								 		invest
 * 								   		avatar 头像地址
 * 环信邀请消息表	new_friends_msgs  	id 主键
 * 									   username 用户名
 * 									   groupid 组ID
 * 									   groupname 组名
 * 									   reason 原因
 * 									   status 状态
 * 									   isInviteFromMe	是否是我邀请的好友
 * 									   time 时间
 * 通知信息表  notice_info  		 	_id 主键
 * 									   notice_type 通知类型
 * 									   notice_title　通知标题
 * 									   notice_time　通知时间
 */

public class DbOpenHelper extends SQLiteOpenHelper {

	/**
	 * Passed to SQLiteOpenHelper; a file stored with a lower version goes through onUpgrade on
	 * open, which rebuilds the tables because this value is 16.
	 */
	private static final int DATABASE_VERSION = 16 ;
	/**
	 * Shared helper, set by getInstance and cleared by closeDB.
	 */
	private static DbOpenHelper instance;

	private static final String USERNAME_TABLE_CREATE = "CREATE TABLE "
	        + "users" + " ("
	        + "userId TEXT PRIMARY KEY, "
	        + "nick TEXT, "
	        + "truename TEXT, "
	        + "firstchar TEXT, "
	        + "easemobId TEXT, "
	        + "signature TEXT, "
	        + "followersCount TEXT, "
	        + "relation TEXT, "
	        + "title TEXT, "
	        + "sex INTEGER, "
	        + "invest INTEGER, "
	        + "avatar TEXT); ";


	private static final String INIVTE_MESSAGE_TABLE_CREATE = "CREATE TABLE "
			+ "new_friends_msgs" + " ("
			+ "id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "username TEXT, "
			+ "groupid TEXT, "
            + "groupname TEXT, "
			+ "reason TEXT, "
			+ "status INTEGER, "
			+ "isInviteFromMe INTEGER, "
			+ "time TEXT); ";

	/**
	 * Column names come from NoticeDao, so the schema and the queries that read it use the same
	 * strings.
	 */
	private static final String NOTICE_TABLE_CREATE = "CREATE TABLE "
			+ NoticeDao.TABLE_NAME + " ("
			+ NoticeDao.COLUMN_NAME_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ NoticeDao.COLUMN_NAME_TYPE + " TEXT, "
			+ NoticeDao.COLUMN_NAME_TITLE + " TEXT, "
			+ NoticeDao.COLUMN_NAME_TIME + " TEXT); ";

	private DbOpenHelper(Context context){
		// The name is computed once, here; a later change of account id does not move an existing
		// helper to another file. Example: account id "abc" gives "user_abc_new.db".
		super(context, getUserDatabaseName(), null, DATABASE_VERSION);
		System.out.println("Database is built: "+ getUserDatabaseName() + "DB_Version is : " + DATABASE_VERSION);
	}

	public static DbOpenHelper getInstance(Context context){
		if(instance == null){
			// The application context is stored instead of the caller's, so an activity passed in
			// is not kept alive by this static field.
			instance = new DbOpenHelper(context.getApplicationContext());
		}
		return instance;
	}

	private static String getUserDatabaseName(){
		return "user_"+AlaApplication.getInstance().getHxId() +"_new.db";
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		System.out.println("Db onCreate ---->");
		db.execSQL(USERNAME_TABLE_CREATE);
		db.execSQL(INIVTE_MESSAGE_TABLE_CREATE);
		db.execSQL(NOTICE_TABLE_CREATE);
		// Seeding must follow table creation; without these rows NoticeDao's updates match nothing
		// and its getters return an empty string.
		init_notice_info(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 仅升级到版本16时重建所有表
		if(newVersion == 16 ){
			System.out.println("Db onUpgrade ---->");
			// Tables are dropped before onCreate runs because CREATE TABLE without IF NOT EXISTS
			// fails on an existing table. Any newVersion other than 16 leaves the file untouched.
			deleteTable(db);
			onCreate(db);
		}
	}

	private void deleteTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS users");
		db.execSQL("DROP TABLE IF EXISTS new_friends_msgs");
		db.execSQL("DROP TABLE IF EXISTS " + NoticeDao.TABLE_NAME);
	}

	public void closeDB() {
		if (instance != null) {
			try {
				// getWritableDatabase opens the file if it is not already open, then close
				// releases it; a failure is printed and ignored, so instance is still cleared.
				SQLiteDatabase db = instance.getWritableDatabase();
				db.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Clearing the field makes the next getInstance build a new helper with a freshly
			// computed file name; NoticeDao objects made earlier still hold this old helper.
			instance = null;
		}
	}

	/**
	 * Builds one row per notice type, with an empty title and time; every call inserts four new
	 * rows, so running it on a populated table would leave two rows per type.
	 */
	private void init_notice_info(SQLiteDatabase db) {

		ContentValues value_msg = new ContentValues();
		value_msg.put(NoticeDao.COLUMN_NAME_TYPE, NoticeDao.TYPE_MSG);
        value_msg.put(NoticeDao.COLUMN_NAME_TITLE, "");
        value_msg.put(NoticeDao.COLUMN_NAME_TIME, "");

		ContentValues value_coupon = new ContentValues();
		value_coupon.put(NoticeDao.COLUMN_NAME_TYPE, NoticeDao.TYPE_COUPON);
        value_coupon.put(NoticeDao.COLUMN_NAME_TITLE, "");
        value_coupon.put(NoticeDao.COLUMN_NAME_TIME, "");

		ContentValues value_activity = new ContentValues();
		value_activity.put(NoticeDao.COLUMN_NAME_TYPE, NoticeDao.TYPE_ACTIVITY);
        value_activity.put(NoticeDao.COLUMN_NAME_TITLE, "");
        value_activity.put(NoticeDao.COLUMN_NAME_TIME, "");

        ContentValues value_group = new ContentValues();
        value_group.put(NoticeDao.COLUMN_NAME_TYPE, NoticeDao.TYPE_GROUP);
        value_group.put(NoticeDao.COLUMN_NAME_TITLE, "");
        value_group.put(NoticeDao.COLUMN_NAME_TIME, "");

		// db.insert returns -1 rather than throwing when a row cannot be stored.
		db.insert(NoticeDao.TABLE_NAME, null, value_msg);
        db.insert(NoticeDao.TABLE_NAME, null, value_coupon);
        db.insert(NoticeDao.TABLE_NAME, null, value_activity);
        db.insert(NoticeDao.TABLE_NAME, null, value_group);
	}
}
