/*
 * Stores the chat contact list in the SQLite table users and reads it back as ImContactBean
 * objects. Callers normally reach the shared instance from getInstance, which is built on the
 * application context; the public constructor builds one over the helper for any given context.
 * saveContactList replaces the whole table, and saveContact and deleteContact change one row.
 * getContactList and getUserInfoByUId turn rows back into beans, with the userId column as the
 * lookup key. Bean fields map to columns through the constants below, and the username is kept in
 * the easemobId column.
 */
package com.jalnoren.mychat.db;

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
    /**
     * Table and column names used by every query here; they must match the columns of the users
     * table, since reads look each column up by name.
     */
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

    /**
     * Each method asks this helper for a database on every call rather than keeping one open in a
     * field.
     */
    private DbOpenHelper dbHelper;

    public UserDao(Context context) {
        dbHelper = DbOpenHelper.getInstance(context);
    }

    /**
     * Only the holder class calls this, so the shared instance is tied to the application context
     * rather than to an activity context.
     */
    private UserDao() {
        dbHelper = DbOpenHelper.getInstance(AlaApplication.getInstance());
    }
    /**
     * UserDao单例模式实现
     */
    public static UserDao getInstance(){
        // The holder class is initialized on first access, so the instance is created lazily on
        // the first call, and JVM class initialization makes that creation happen once.
        return Instance.sDao;
    }
    static class Instance {
        static UserDao sDao = new UserDao();
    }
    /**
     * 保存好友list
     */
    public void saveContactList(List<ImContactBean> contactList) {
        // An IllegalStateException thrown while writing is printed and swallowed, so the caller is
        // not told, and rows already deleted or written before it stay that way.
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db.isOpen()) {
                // Full replace: deleting every row first drops contacts missing from contactList,
                // and an empty list leaves the table empty; if the database is not open nothing is
                // deleted or written.
                db.delete(TABLE_NAME, null, null);
                for (ImContactBean user : contactList) {
                    ContentValues values = new ContentValues();
                    values.put(COLUMN_NAME_ID, user.getUserId());
                    values.put(COLUMN_NAME_NICK, user.getNickName());
                    values.put(COLUMN_NAME_AVATAR, user.getAvatar());
                    values.put(COLUMN_NAME_TRUE_NAME, user.getTrueName());
                    values.put(COLUMN_NAME_FIRSTCHAR, user.getFirstChar());
                    values.put(COLUMN_NAME_EASEMOBID, user.getUsername());
                    values.put(COLUMN_NAME_SIGNATURE, user.getSignature());
                    values.put(COLUMN_NAME_FOLLOWERS_COUNT, user.getFollowersCount());
                    values.put(COLUMN_NAME_RELATION, user.getRelation());
                    values.put(COLUMN_NAME_TITLE, user.getTitle());
                    values.put(COLUMN_NAME_SEX, user.getSex());
                    values.put(COLUMN_NAME_INVEST, user.getIsInvest());
                    // replace rather than insert, so an entry that clashes on a unique key of the
                    // table overwrites the earlier row instead of failing the write.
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
    public Map<String, ImContactBean> getContactList() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Map<String, ImContactBean> users = new HashMap<String, ImContactBean>();
        // Reads run inside synchronized(this), so two getContactList calls on the same instance do
        // not interleave; the write methods here do not take this lock.
        synchronized (this) {
            try {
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
                        // Rows written by saveContact carry only id, username, nick and avatar, so
                        // the other fields come back with whatever the table holds for them by
                        // default.
                        int sex = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_SEX));
                        int invest = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_INVEST));
                        ImContactBean user = new ImContactBean();
                        user.setUsername(username);
                        user.setNickName(nickName);
                        // The stored nick fills both nickName and nick, because saveContactList
                        // writes getNickName while saveContact writes getNick into the same
                        // column.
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
                        user.setUserHearder(user.getUserId());
                        // Keyed by userId: if two rows share a userId, the row read later replaces
                        // the earlier one in the map.
                        users.put(userId, user);
                    }
                    cursor.close();
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            // If the database is not open, or an IllegalStateException is caught, the map returned
            // may be empty or only partly filled.
            return users;
        }
    }
    /**
     * 删除一个联系人
     */
    public void deleteContact(String userId){
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            // The userId is bound as a parameter; when no row matches, nothing changes.
            db.delete(TABLE_NAME, COLUMN_NAME_ID + " = ?", new String[]{userId});
        }
    }



    /**
     * 保存一个联系人
     */
    public void saveContact(ImContactBean user) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        // As in saveContactList, the userId column is filled from getUserId and the username goes
        // in the easemobId column.
        values.put(COLUMN_NAME_ID, user.getUserId());
        values.put(COLUMN_NAME_EASEMOBID, user.getUsername());
        // nick and avatar are put only when non-null, but replace writes a whole new row, so
        // columns not put here are not carried over from an old row it replaces.
        if (user.getNick() != null) {
            values.put(COLUMN_NAME_NICK, user.getNick());
        }
        if (user.getAvatar() != null) {
            values.put(COLUMN_NAME_AVATAR, user.getAvatar());
        }

        if (db.isOpen()) {
            db.replace(TABLE_NAME, null, values);
        }
    }

    /**
     * 根据  通过userId获取用户信息
     */
    public ImContactBean getUserInfoByUId(String userId){
        // A bean is always returned, never null: a null userId or a missing row yields an empty
        // new ImContactBean, so callers cannot detect a miss by checking for null.
        ImContactBean user=new ImContactBean();
        SQLiteDatabase db=dbHelper.getReadableDatabase();
        if (userId == null) {
            return user;
        }
        Cursor mCursor=db.rawQuery("select * from " + TABLE_NAME +" where userId=?", new String[]{userId});
        if(mCursor!=null){
            // Only the first matching row is read.
            if(mCursor.moveToFirst()){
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
                // Only nick is set here, not nickName as in getContactList.
                user.setNick(nick);
                user.setTrueName(truename);
                user.setAvatar(avatar);
                user.setFirstChar(firstChar);
                // userId comes from the argument, which equals the stored value because the query
                // matched on it.
                user.setUserId(userId);
                user.setSignature(signature);
                user.setFollowersCount(followersCount);
                user.setRelation(relation);
                user.setTitle(title);
                user.setSex(sex);
                user.setIsInvest(invest);
            }
            mCursor.close();
        }
        return user;
    }



}
