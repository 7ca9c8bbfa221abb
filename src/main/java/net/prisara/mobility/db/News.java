package net.prisara.mobility.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * News DB access method
 *
 */
public class News {
	public static String DATABASE_TABLE = "ITX_News";
	public static String COL_ID = "_id";
	public static String COL_UID = "ITX_cUID";
	public static String COL_TITLE = "ITX_cTitle";
	public static String COL_DATE = "ITX_dReleaseDate";
	public static String COL_STATUS = "ITX_cStatus";
	public static String COL_MENU_ID = "ITX_lMenuID";
	public static String COL_PHOTO_ID = "ITX_PhotoResourceID";
	public static String COL_SUMMARY = "ITX_tSummary";
	public static String COL_TEXT = "ITX_tNewsText";
	public static String COL_MORE_URL = "ITX_cMoreUrl";
	public static String COL_SOURCE = "ITX_cSource";
	public static String COL_UPDATE = "ITX_dUpdated";

	public static String NEWS_SOURCE_TWITTER = "TWITTER";
	public static String NEWS_SOURCE_RSS = "RSS";

        /**
         * Get a list of News records, 20 per page
         *
         * @param db
         * @param menuID 
         * @param pageNr 
         * @return Cursor
         */
	public static Cursor getAList(SQLiteDatabase db, int menuID, int pageNr) {
		
		// Pages are cumulative: LIMIT is pageNr * 20 with no offset, so pageNr 1 gives the newest
		// 20 and pageNr 3 the newest 60. pageNr 0 yields LIMIT 0 and an empty cursor. LIMIT rides
		// on the orderBy string. Dates are stored as formatted text, so DESC compares strings;
		// with the year-first pattern this follows time order while rows share one zone offset.
		// Only status "P" rows of the given menu are returned. The caller must close the cursor.
		Cursor cursor =
			db.query(DATABASE_TABLE, 
					new String[] {COL_ID, COL_TITLE, COL_DATE, COL_TEXT}, 
					COL_STATUS + "=? AND " + COL_MENU_ID + "=?", new String[] {"P", Integer.toString(menuID)}, null, null,
					COL_DATE + " DESC LIMIT " + Integer.toString(pageNr * ConstantsDB.PAGING_SIZE) );
		
		return cursor;
	}

	
	/**
	 * Check if there are news items that should be retrieved by the calling activity
	 * 
	 * @param db
	 * @param menuID
	 * @param pageNr
	 * @return true/false
	 */
	public static boolean hasMoreRecords(SQLiteDatabase db, int menuID, int pageNr) {
		boolean result = false;
		try {
			int count = getCount(db, menuID);
			// More rows exist than the pageNr * 20 already loaded. For example, 45 rows with
			// pageNr 2 (40 loaded) gives true, and with pageNr 3 (60 loaded) gives false.
			if (count > (pageNr * ConstantsDB.PAGING_SIZE)) {
				result = true;
			}
		
		} catch (Exception e) {
			// Any failure while counting yields false, so the caller simply stops asking for
			// pages.
			Log.e(News.class.getName(), "Error file determining page numbers", e);
		}
		
		return result;
	}
	
	/**
	 * Get the number of News items for the application 
	 * 
	 * @param db
	 * @param menuID
	 * @return count of news items in the database
	 * @throws SQLException
	 */
	public static int getCount(SQLiteDatabase db, int menuID) throws SQLException {
		Cursor cursor = null;
		try {
			// Same filter as getAList, so the count and the pages agree.
			cursor = db.query(DATABASE_TABLE, 
					new String[] {COL_ID}, 
					COL_STATUS + "=? AND " + COL_MENU_ID + "=?", new String[] {"P", Integer.toString(menuID)}, null, null, null);
			return cursor.getCount();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
	}
	
	/**
	 * Return a Cursor positioned at the news item that matches the given rowId
	 * 
	 * @param rowId id of news item to retrieve
	 * @return Cursor positioned to matching news item, if found
	 * @throws SQLException if news item could not be found/retrieved
	 */
	public static Cursor getItem(SQLiteDatabase db, int rowId) throws SQLException {
		Cursor mCursor =
			db.query(DATABASE_TABLE, 
					new String[] {COL_TITLE, COL_DATE, COL_TEXT, COL_PHOTO_ID, COL_MORE_URL, COL_SOURCE}, 
					COL_ID + "=?", new String[] {Integer.toString(rowId)}, null, null, null);
		// The cursor is on the first row when one matches. Columns are title, date, text, photo
		// id, more url, source. The caller must close it.
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}
	/**
	 * Check if there is a news item with the given id in the database
	 * 
	 * @param id
	 * @return true or false
	 */
	public static boolean existID(SQLiteDatabase db, String id) throws SQLException {
		Cursor cursor = null;
		try {
			cursor = db.query(DATABASE_TABLE, new String[] {COL_ID}, 
					COL_ID + "=?", new String[] {id}, null, null, null);
			if (cursor.moveToFirst()) {
				return true;
			} else {
				return false;
			}
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
	}

	/**
	 * Insert news into the database
	 * 
	 * @param db
	 * @param ID
	 * @param UID
	 * @param MENU_ID
	 * @param PHOTO_ID
	 * @param TITLE
	 * @param DATE
	 * @param SUMMARY
	 * @param TEXT
	 * @param MOREURL
	 * @param STATUS
	 * @param UPDATE
	 * @param SOURCE
	 * @return id of new inserted row or -1 
	 */
	public static long createItem(SQLiteDatabase db, String ID, String UID, String MENU_ID, 
			String PHOTO_ID, String TITLE, String DATE, String SUMMARY, 
			String TEXT, String MOREURL, String STATUS, String UPDATE, String SOURCE) {
		Log.d(News.class.getName(), "createItem()");
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ZZZZZ");
        Date updateD;
        Date dateD;
        // Both dates are parsed in one try, so if either fails both fall back to the current time,
        // even one that parsed.
        try {
        	updateD = dateFormat.parse(UPDATE);
        	dateD = dateFormat.parse(DATE);
        } catch (ParseException e) {
        	Log.e(News.class.getName(), e.toString());
        	updateD = new Date();
        	dateD = new Date();
        }
        
        ContentValues initialValues = new ContentValues();
        // The caller supplies the row id. A duplicate makes insert return -1.
        initialValues.put(COL_ID, ID);
        initialValues.put(COL_UID, UID);
        initialValues.put(COL_MENU_ID, MENU_ID);
        initialValues.put(COL_PHOTO_ID, PHOTO_ID);
        initialValues.put(COL_TITLE, TITLE);
        initialValues.put(COL_DATE, dateFormat.format(dateD));
        initialValues.put(COL_SUMMARY, SUMMARY);
        initialValues.put(COL_TEXT, TEXT);
        initialValues.put(COL_MORE_URL, MOREURL);
        initialValues.put(COL_STATUS, STATUS);
        initialValues.put(COL_UPDATE, dateFormat.format(updateD));
        initialValues.put(COL_SOURCE, SOURCE);
        

        return db.insert(DATABASE_TABLE, null, initialValues);
	}

	/**
	 * Delete the news item with the given id from the database
	 * 
	 * @param db
	 * @param rowId
	 * @return true if deleted, false otherwise
	 */
	public static boolean deleteItem(SQLiteDatabase db, String rowId) {
		Log.d(News.class.getName(), "deleteItem()");
        return db.delete(DATABASE_TABLE, COL_ID + "=?", new String[] {String.valueOf(rowId)}) > 0;
	}

	/**
	 * Update the news item with the given values
	 *  
	 * @param db
	 * @param ID
	 * @param UID
	 * @param MENU_ID
	 * @param PHOTO_ID
	 * @param TITLE
	 * @param DATE
	 * @param SUMMARY
	 * @param TEXT
	 * @param MOREURL
	 * @param STATUS
	 * @param UPDATE
	 * @param SOURCE
	 * @return true or false on update 
	 */
	public static boolean updateItem(SQLiteDatabase db, String ID, String UID, String MENU_ID, 
			String PHOTO_ID, String TITLE, String DATE, String SUMMARY, 
			String TEXT, String MOREURL, String STATUS, String UPDATE, String SOURCE) 
	{
		Log.d(News.class.getName(), "updateItem()");
        ContentValues args = new ContentValues();
        
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ZZZZZ");
        Date updateD;
        Date dateD;
        try {
        	updateD = dateFormat.parse(UPDATE);
        	dateD = dateFormat.parse(DATE);
        } catch (ParseException e) {
        	Log.e(News.class.getName(), e.toString());
        	updateD = new Date();
        	dateD = new Date();
        }

        // ID only selects the row in the where clause and is never changed.
        args.put(COL_UID, UID);
        args.put(COL_MENU_ID, MENU_ID);
        args.put(COL_PHOTO_ID, PHOTO_ID);
        args.put(COL_TITLE, TITLE);
        args.put(COL_DATE, dateFormat.format(dateD));
        args.put(COL_SUMMARY, SUMMARY);
        args.put(COL_TEXT, TEXT);
        args.put(COL_MORE_URL, MOREURL);
        args.put(COL_STATUS, STATUS);
        args.put(COL_UPDATE, dateFormat.format(updateD));
        args.put(COL_SOURCE, SOURCE);

        return db.update(DATABASE_TABLE, args, COL_ID + "=?", new String[] {String.valueOf(ID)}) > 0;
	}
}
