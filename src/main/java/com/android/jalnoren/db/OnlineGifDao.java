/*
 * Reads and writes rows of the online gif table, using column constants that DbOpenHelper also
 * uses to create it. Each method gets a database from the shared helper, works on it, and closes
 * it in finally. Exceptions are caught and printed, so callers see null, an empty list or a partly
 * filled list instead of an error. The single instance is built lazily through a holder class.
 */
package com.android.jalnoren.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.android.jalnoren.AlaApplication;
import com.zenbeno.model.bean.OnLineGifBean;

import java.util.ArrayList;
import java.util.List;

class OnlineGifDao {

    public static final String TABLE_NAME = "ala_online_gifs";

    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_GIF_URL = "gif_url";
    public static final String COLUMN_PNG_URL = "png_url";
    /**
     * addOnLineGif never sets this column, so it stays null; both readers read it and discard the
     * value.
     */
    public static final String COLUMN_PACKAGE_NAME = "package_name";

    private DbOpenHelper dbHelper;
    private OnlineGifDao(){
        dbHelper = DbOpenHelper.getInstance(AlaApplication.getInstance());
    }

    public static OnlineGifDao getInstance(){
        return Instance.sDao;
    }

    /**
     * Inserts every item inside one transaction, appending rows without checking for existing
     * names.
     */
    public void addOnLineGif(List<OnLineGifBean.GifItem> list){

        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            // An early return still passes through finally, so closeDb runs.
            if(db == null || !db.isOpen()) return;

            db.beginTransaction();
            for(OnLineGifBean.GifItem item : list){
                ContentValues values = new ContentValues();
                values.put(COLUMN_GIF_URL,item.getGifUrl());
                values.put(COLUMN_PNG_URL,item.getPngUrl());
                values.put(COLUMN_NAME,item.getName());

                db.insert(TABLE_NAME, null, values);
            }
            db.setTransactionSuccessful();
            db.endTransaction();
            Log.d("gifDao","addOnLineGif , size: "+list.size());
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            closeDb(db);
        }
    }

    /**
     * When several rows share the name, each one overwrites result, so the last row read is
     * returned. For example, two "smile" rows return the second one the cursor yields.
     */
    public OnLineGifBean.GifItem getOnLineGif(String name){

        OnLineGifBean.GifItem result = null;

        SQLiteDatabase db = null;
        try {
            db = dbHelper.getReadableDatabase();
            if(db == null || !db.isOpen()) return result;

            // The name is passed as a bound argument rather than concatenated into the selection.
            Cursor cursor = db.query(TABLE_NAME, null, COLUMN_NAME+"=?", new String[]{name}, null, null, null);
            while(cursor.moveToNext()){

                String gifName = cursor.getString(cursor.getColumnIndex(COLUMN_NAME));
                String gifUrl = cursor.getString(cursor.getColumnIndex(COLUMN_GIF_URL));
                String pngUrl = cursor.getString(cursor.getColumnIndex(COLUMN_PNG_URL));
                cursor.getString(cursor.getColumnIndex(COLUMN_PACKAGE_NAME));

                OnLineGifBean.GifItem item = new OnLineGifBean.GifItem();
                item.setName(gifName);
                item.setGifUrl(gifUrl);
                item.setPngUrl(pngUrl);

                result = item;
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            closeDb(db);
        }
        return result;
    }

    /**
     * Returns every row in cursor order, or an empty list when the database cannot be opened or an
     * exception occurs before any row is read.
     */
    public List<OnLineGifBean.GifItem> getOnLineGif(){

        List<OnLineGifBean.GifItem> list = new ArrayList<>();

        SQLiteDatabase db = null;
        try {
            db = dbHelper.getReadableDatabase();
            if(db == null || !db.isOpen()) return list;

            Cursor cursor = db.rawQuery("select * from " + TABLE_NAME, null);

            while(cursor.moveToNext()){

                String name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME));
                String gifUrl = cursor.getString(cursor.getColumnIndex(COLUMN_GIF_URL));
                String pngUrl = cursor.getString(cursor.getColumnIndex(COLUMN_PNG_URL));
                cursor.getString(cursor.getColumnIndex(COLUMN_PACKAGE_NAME));

                OnLineGifBean.GifItem item = new OnLineGifBean.GifItem();
                item.setName(name);
                item.setGifUrl(gifUrl);
                item.setPngUrl(pngUrl);

                list.add(item);
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            closeDb(db);
        }
        Log.d("gifDao","getOnLineGif , size: "+list.size());
        return list;
    }
    /**
     * Close failures are swallowed, so this never throws.
     */
    public static void closeDb(SQLiteDatabase db){
        try {
            if(db !=null) db.close();
        }catch (Exception e){

        }
    }

    static class Instance{
        static OnlineGifDao sDao = new OnlineGifDao();
    }
}
