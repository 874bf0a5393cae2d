/*
 * Keeps the user's friends in the SQLite table "users", one row per userId, through DbOpenHelper.
 * saveContactList replaces the whole table with a new list, and getContactList reads it back as a
 * map keyed by userId. deleteContact, saveContact and getUserInfoByUId work on single rows.
 * Instances come either from the shared getInstance or from the public constructor. None of these
 * methods close the database handle afterwards.
 */
package com.android.jalnoren.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.android.jalnoren.AlaApplication;
import com.zenbeno.model.bean.ImContactBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserDao {
	public static final String TABLE_NAME = "users";
	public static final String COLUMN_NAME_ID = "userId";
	public static final String COLUMN_NAME_NICK = "nick";
	public static final String COLUMN_NAME_AVATAR = "avatar";
	public static final String COLUMN_NAME_TRUE_NAME = "truename";
	public static final String COLUMN_NAME_FIRSTCHAR = "firstchar";
	public static final String COLUMN_NAME_EASEMOBID = "easemobId";
	public static final String COLUMN_NAME_SIGNATURE = "signature";
	public static final String COLUMN_NAME_FOLLOWERS_COUNT = "followersCount";
	public static final String COLUMN_NAME_RELATION = "relation";
	public static final String COLUMN_NAME_TITLE = "title";
	public static final String COLUMN_NAME_SEX = "sex";
	public static final String COLUMN_NAME_INVEST = "invest";
	public static final String COLUMN_NAME_STAMP = "time_stamp";

	private DbOpenHelper dbHelper;

	/**
	 * Each call creates a separate DAO. Synchronized methods lock per instance, so this object
	 * does not exclude the getInstance one.
	 */
	public UserDao(Context context) {
		dbHelper = DbOpenHelper.getInstance(context);
	}

	/**
	 * Returns the shared instance, which the Instance holder creates on first use.
	 */
	public static UserDao getInstance() {
		return Instance.sDao;
	};

	private UserDao() {
		dbHelper = DbOpenHelper.getInstance(AlaApplication.getInstance());
	}

	/**
	 * 保存好友list
	 */
	public synchronized void saveContactList(List<ImContactBean> contactList) {
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			if (db.isOpen()) {
				// Clears the table first so it ends up holding exactly the given list; an empty
				// list leaves it empty. A null list throws after this delete. Rows are written one
				// by one with no transaction, and only IllegalStateException is caught, so a
				// failure partway leaves the table partly filled.
				db.delete(TABLE_NAME, null, null);
				for (ImContactBean user : contactList) {
					ContentValues values = new ContentValues();
					values.put(COLUMN_NAME_ID, user.getUserId());
					values.put(COLUMN_NAME_NICK, user.getNickName());
					values.put(COLUMN_NAME_AVATAR, user.getAvatar());
					values.put(COLUMN_NAME_TRUE_NAME, user.getTrueName());
					values.put(COLUMN_NAME_FIRSTCHAR, user.getFirstChar());
					// The easemobId column holds getUsername(), and getContactList reads it back
					// into setUsername.
					values.put(COLUMN_NAME_EASEMOBID, user.getUsername());
					values.put(COLUMN_NAME_SIGNATURE, user.getSignature());
					values.put(COLUMN_NAME_FOLLOWERS_COUNT, user.getFollowersCount());
					values.put(COLUMN_NAME_RELATION, user.getRelation());
					values.put(COLUMN_NAME_TITLE, user.getTitle());
					values.put(COLUMN_NAME_SEX, user.getSex());
					values.put(COLUMN_NAME_INVEST, user.getIsInvest());
					// The long stamp becomes text, for example 42 becomes "42", which
					// getContactList turns back into a number with Long.parseLong.
					values.put(COLUMN_NAME_STAMP, user.getStamp() + "");

					// replace is SQLite INSERT OR REPLACE: a row that conflicts with a unique
					// constraint is replaced instead of making the insert fail.
					db.replace(TABLE_NAME, null, values);
				}
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取好友list
	 */
	public synchronized Map<String, ImContactBean> getContactList() {
		Map<String, ImContactBean> users = new HashMap<String, ImContactBean>();
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			if (db.isOpen()) {
				Cursor cursor = db.rawQuery("select * from " + TABLE_NAME, null);
				while (cursor.moveToNext()) {
					String username = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_EASEMOBID));
					String nickName = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NICK));
					String avatar = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_AVATAR));
					String truename = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_TRUE_NAME));
					String firstChar = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_FIRSTCHAR));
					String userId = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ID));
					String signature = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_SIGNATURE));
					String followersCount = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_FOLLOWERS_COUNT));
					String relation = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_RELATION));
					String title = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_TITLE));
					int sex = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_SEX));
					int invest = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_INVEST));
					String stamp = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_STAMP));

					ImContactBean user = new ImContactBean();
					user.setUsername(username);
					user.setNickName(nickName);
					user.setNick(nickName);
					user.setTrueName(truename);
					user.setAvatar(avatar);
					user.setFirstChar(firstChar);
					user.setUserId(userId);
					user.setSignature(signature);
					user.setFollowersCount(followersCount);
					user.setRelation(relation);
					user.setTitle(title);
					user.setSex(sex);
					user.setIsInvest(invest);
					// A null stamp is skipped, so the bean keeps its default stamp instead of
					// throwing.
					if (stamp != null)
						user.setStamp(Long.parseLong(stamp));
					user.setUserHearder(user.getUserId());
					// If two rows share a userId, the later row replaces the earlier one in the
					// map.
					users.put(userId, user);
				}
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return users;
	}

	/**
	 * 删除一个联系人
	 */
	public void deleteContact(String userId) {
		// Not synchronized, so it can run at the same time as saveContactList.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			db.delete(TABLE_NAME, COLUMN_NAME_ID + " = ?", new String[] { userId });
		}
	}

	/**
	 * 保存一个联系人
	 */
	public void saveContact(ImContactBean user) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(COLUMN_NAME_ID, user.getUserId());
		values.put(COLUMN_NAME_EASEMOBID, user.getUsername());
		// Null nick and avatar are left out of the values. When replace hits a conflicting row,
		// SQLite deletes that row and inserts a new one, so left-out columns get their defaults
		// rather than keeping old values. The nick comes from getNick, while saveContactList uses
		// getNickName.
		if (user.getNick() != null)
			values.put(COLUMN_NAME_NICK, user.getNick());
		if (user.getAvatar() != null)
			values.put(COLUMN_NAME_AVATAR, user.getAvatar());
		if (db.isOpen()) {
			db.replace(TABLE_NAME, null, values);
		}
	}

	/**
	 * Returns an empty bean, not null, when no row matches. The stamp column is not read.
	 */
	public ImContactBean getUserInfoByUId(String UId) {
		ImContactBean user = new ImContactBean();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// String.valueOf(null) is the text "null", so a null UId searches for a row whose userId
		// is literally "null".
		Cursor mCursor = db.rawQuery("select * from " + TABLE_NAME + " where " + COLUMN_NAME_ID + "=?",
				new String[] { String.valueOf(UId) });
		// Only the first matching row is read.
		if (mCursor != null && mCursor.moveToFirst()) {
			String username = mCursor.getString(mCursor.getColumnIndex(COLUMN_NAME_EASEMOBID));
			String nick = mCursor.getString(mCursor.getColumnIndex(COLUMN_NAME_NICK));
			String avatar = mCursor.getString(mCursor.getColumnIndex(COLUMN_NAME_AVATAR));
			String truename = mCursor.getString(mCursor.getColumnIndex(COLUMN_NAME_TRUE_NAME));
			String firstChar = mCursor.getString(mCursor.getColumnIndex(COLUMN_NAME_FIRSTCHAR));
			String signature = mCursor.getString(mCursor.getColumnIndex(COLUMN_NAME_SIGNATURE));
			String followersCount = mCursor.getString(mCursor.getColumnIndex(COLUMN_NAME_FOLLOWERS_COUNT));
			String relation = mCursor.getString(mCursor.getColumnIndex(COLUMN_NAME_RELATION));
			String title = mCursor.getString(mCursor.getColumnIndex(COLUMN_NAME_TITLE));
			int sex = mCursor.getInt(mCursor.getColumnIndex(COLUMN_NAME_SEX));
			int invest = mCursor.getInt(mCursor.getColumnIndex(COLUMN_NAME_INVEST));

			user.setUsername(username);
			// Only setNick is filled here, not setNickName, unlike getContactList. The userId
			// comes from the argument, not the column.
			user.setNick(nick);
			user.setTrueName(truename);
			user.setAvatar(avatar);
			user.setFirstChar(firstChar);
			user.setUserId(UId);
			user.setSignature(signature);
			user.setFollowersCount(followersCount);
			user.setRelation(relation);
			user.setTitle(title);
			user.setSex(sex);
			user.setIsInvest(invest);
		}
		if (mCursor != null)
			mCursor.close();
		return user;
	}

	/**
	 * The JVM creates sDao once, when Instance is first initialized by getInstance.
	 */
	static class Instance {
		static UserDao sDao = new UserDao();
	}
}
