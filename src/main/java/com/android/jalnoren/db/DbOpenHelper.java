/*
 * Opens the single SQLite database "ala_onion.db" and defines three tables in it: users,
 * strangers, and the online gif table, whose names come from OnlineGifDao. onCreate creates all
 * three tables. getInstance keeps one helper built from the application context. closeDB closes
 * its database and drops the reference, so the next getInstance builds a new helper.
 */
package com.android.jalnoren.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

class DbOpenHelper extends SQLiteOpenHelper {
	
	/**
	 * The upgrade logic checks for exactly 18, so changing this number also means changing the
	 * check in onUpgrade.
	 */
	private static final int DATABASE_VERSION = 18;
	
	private static DbOpenHelper instance;
	
	private static final String STRANGER_TABLE_CREATE = "CREATE TABLE "
            + "strangers" + " ("
			+ "userId" + " TEXT PRIMARY KEY, "
			+ "nick" + " TEXT, "
			+ "truename" + " TEXT, "
			+ "followersCount" + " TEXT, "
			+ "title" + " TEXT, "
			+ "sex" + " INTEGER, "
			+ "time_stamp" + " TEXT, "
			+ "avatar" + " TEXT); ";

    //user table
    private static final String USERNAME_TABLE_CREATE = "CREATE TABLE "
			+ "users" + " ("
			+ "userId" + " TEXT PRIMARY KEY, "
			+ "nick" + " TEXT, "
			+ "truename" + " TEXT, "
			+ "firstchar" + " TEXT, "
			+ "easemobId" + " TEXT, "
			+ "signature" + " TEXT, "
			+ "followersCount" + " TEXT, "
			+ "relation" + " TEXT, "
			+ "title" + " TEXT, "
			+ "sex" + " INTEGER, "
			+ "invest" + " INTEGER, "
			+ "time_stamp" + " TEXT, "
			+ "avatar" + " TEXT); ";

	/**
	 * This table has no primary key, so repeated inserts of the same gif are all kept.
	 */
	private static final String GIF_TABLE_CREATE = "CREATE TABLE "
			+ OnlineGifDao.TABLE_NAME + " ("
			+ OnlineGifDao.COLUMN_NAME + " TEXT, "
			+ OnlineGifDao.COLUMN_GIF_URL + " TEXT, "
			+ OnlineGifDao.COLUMN_PNG_URL + " TEXT, "
			+ OnlineGifDao.COLUMN_PACKAGE_NAME + " TEXT); ";

	private DbOpenHelper(Context context) {
		super(context, getUserDatabaseName(), null, DATABASE_VERSION);
		System.out.println("Database is built: " + getUserDatabaseName() + "DB_Version is : " + DATABASE_VERSION);
	}

	/**
	 * The lazy check is not synchronized. Using the application context keeps the helper from
	 * holding on to an Activity.
	 */
	public static DbOpenHelper getInstance(Context context) {

		if (instance == null) {
			instance = new DbOpenHelper(context.getApplicationContext());

		}
		return instance;
	}

    private static String getUserDatabaseName() {
		return "ala_onion.db";
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		System.out.println("Db onCreate ---->");
        db.execSQL(USERNAME_TABLE_CREATE);
        db.execSQL(STRANGER_TABLE_CREATE);
        db.execSQL(GIF_TABLE_CREATE);
        Log.d("gifDao","createTable");

	}

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d("gifDao","updateTable");
        // Every upgrade that targets version 18 drops and recreates the tables, so locally stored
        // users, strangers and gifs are lost. Upgrades to other versions do nothing.
        if(newVersion == 18){
            deleteTable(db);
            onCreate(db);
        }
    }

    /**
     * IF EXISTS lets the drop succeed even when a table was never created.
     */
    private void deleteTable(SQLiteDatabase db){
        db.execSQL("DROP TABLE IF EXISTS " + "users");
        db.execSQL("DROP TABLE IF EXISTS " + "strangers");
        db.execSQL("DROP TABLE IF EXISTS " + OnlineGifDao.TABLE_NAME);
        Log.d("gifDao","deleteTable");
    }

	/**
	 * getWritableDatabase opens the database if it is not already open, and then it is closed.
	 * Exceptions are printed and the reference is cleared regardless.
	 */
	public void closeDB() {
		if (instance != null) {
			try {
				SQLiteDatabase db = instance.getWritableDatabase();
				db.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			instance = null;
		}
	}

}
