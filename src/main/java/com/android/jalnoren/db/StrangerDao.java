/*
 * Keeps users who are not friends in the SQLite table "strangers", one row per userId, through the
 * shared DbOpenHelper. getStrangerList reads every row into a map keyed by userId. putStranger
 * updates the row when one already exists for that userId and inserts one otherwise. Each method
 * opens the database, closes it in a finally block through closeDb, and catches exceptions instead
 * of throwing them.
 */
package com.android.jalnoren.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.android.jalnoren.AlaApplication;
import com.zenbeno.model.bean.ImContactBean;

import java.util.HashMap;
import java.util.Map;

/**
 * 陌生人，不是好友。不在好友列表getContactList中的用户只保存在这里。
 */
class StrangerDao {
	public static final String TABLE_NAME = "strangers";
	public static final String COLUMN_USER_ID = "userId";
	public static final String COLUMN_NAME_NICK = "nick";
	public static final String COLUMN_NAME_AVATAR = "avatar";
	public static final String COLUMN_NAME_TRUE_NAME = "truename";
	public static final String COLUMN_NAME_TITLE = "title";
	public static final String COLUMN_NAME_SEX = "sex";
	public static final String COLUMN_NAME_STAMP = "time_stamp";
	public static final String COLUMN_NAME_FOLLOWERS_COUNT = "followersCount";

	private DbOpenHelper dbHelper;

	/**
	 * Returns the one instance, which the Instance holder creates on first use.
	 */
	public static StrangerDao getInstance() {
		return Instance.sDao;
	};

	private StrangerDao() {
		// Uses the application context from AlaApplication, so the DAO does not depend on any
		// screen's lifetime.
		dbHelper = DbOpenHelper.getInstance(AlaApplication.getInstance());
	}

	/**
	 * 获取所有陌生人
	 */
	public Map<String, ImContactBean> getStrangerList() {
		Map<String, ImContactBean> users = new HashMap<String, ImContactBean>();
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getReadableDatabase();
			// When no open database is available, returns the empty map rather than null.
			if (db == null || !db.isOpen()) {
				return users;
			}
			Cursor cursor = db.rawQuery("select * from " + TABLE_NAME, null);
			while (cursor.moveToNext()) {
				String userId = cursor.getString(cursor.getColumnIndex(COLUMN_USER_ID));
				String nickName = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NICK));
				String avatar = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_AVATAR));
				String truename = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_TRUE_NAME));
				String followersCount = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_FOLLOWERS_COUNT));
				String title = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_TITLE));
				int sex = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_SEX));
				String stamp = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_STAMP));

				ImContactBean user = new ImContactBean();
				user.setUserId(userId);
				user.setNickName(nickName);
				user.setNick(nickName);
				user.setTrueName(truename);
				user.setAvatar(avatar);
				user.setFollowersCount(followersCount);
				user.setTitle(title);
				user.setSex(sex);
				// putStranger stores the stamp as a decimal string such as "1234". A null or
				// non-numeric value throws here, the catch below handles it, and the map keeps
				// only rows read before it.
				user.setStamp(Long.parseLong(stamp));
				user.setUserHearder(user.getUserId());
				// If two rows share a userId, the later row replaces the earlier one in the map.
				users.put(userId, user);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDb(db);
		}
		return users;
	}

	public void putStranger(ImContactBean user) {
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getReadableDatabase();
			if (db == null || !db.isOpen()) {
				return;
			}
			// Looks up an existing row for this userId so the code below can choose between update
			// and insert.
			Cursor cursor = db.query(TABLE_NAME, null, COLUMN_USER_ID + "=?", new String[] { user.getUserId() }, null,
					null, null);
			ContentValues values = new ContentValues();
			values.put(COLUMN_USER_ID, user.getUserId());
			values.put(COLUMN_NAME_AVATAR, user.getAvatar());
			values.put(COLUMN_NAME_NICK, user.getNickName());
			values.put(COLUMN_NAME_TRUE_NAME, user.getTrueName());
			values.put(COLUMN_NAME_TITLE, user.getTitle());
			values.put(COLUMN_NAME_SEX, user.getSex());
			// Writes the current time, not user.getStamp(), so each save refreshes the stamp.
			values.put(COLUMN_NAME_STAMP, String.valueOf(System.currentTimeMillis()));
			values.put(COLUMN_NAME_FOLLOWERS_COUNT, user.getFollowersCount());
			// moveToNext is true only when at least one matching row exists.
			if (cursor != null && cursor.moveToNext()) {
				db.update(TABLE_NAME, values, COLUMN_USER_ID + "=?", new String[] { user.getUserId() });
			} else {
				db.insert(TABLE_NAME, null, values);
			}
			if (cursor != null) {
				cursor.close();
			}
		} catch (Exception e) {
			// On failure the save is dropped and only printed; the caller learns nothing.
			System.out.println(e);
		} finally {
			closeDb(db);
		}
	}

	/**
	 * Ignores a null handle and swallows any exception thrown by close.
	 */
	public static void closeDb(SQLiteDatabase db) {
		if (db != null)
			try {
				db.close();
			} catch (Exception e) {
			}
	}

	static class Instance {
		static StrangerDao sDao = new StrangerDao();
	}
}
