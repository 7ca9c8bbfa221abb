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
 * The db access methods for the MenuIconDB
 *
 */
public class MenuIconDB {
	public static final String COL_ROWID = "_id";
	public static final String COL_BLOB_ICON = "ITX_bIcon";
	public static final String COL_UPDATE = "ITX_dUpdated";
	private static final String DATABASE_TABLE = "ITX_MenuIcons";

	public MenuIconDB() {
	}

	/**
	 * Get the icon byte array for the menu icon 
	 *  
	 * @param id
	 * @return icon byte[], or null
	 * @throws SQLException
	 */
	public static byte[] getBlob(SQLiteDatabase db, int id) throws SQLException {
		Cursor cursor = null;
		byte[] blob;
		try {
			// The query is distinct, and the int id is concatenated into the where clause. Column
			// 0 is the icon blob.
			cursor = db.query(true, DATABASE_TABLE, 
					new String[] {COL_BLOB_ICON}, COL_ROWID + "=" + id, null, 
					null, null, null, null);
			// An id with no row gives null
			if (cursor == null || !cursor.moveToFirst()) {
				return null;
			}
			// The blob is read before finally closes the cursor.
			blob = cursor.getBlob(0);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}	
		}
		return blob;
	}

	/**
	 * Check if the icon exists in the db
	 * 
	 * @param id
	 * @return true if exist, false otherwise
	 * @throws SQLException
	 */
	public static boolean existID(SQLiteDatabase db, String id) throws SQLException {
		Cursor cursor = null;
		try {
			cursor = db.query(DATABASE_TABLE, new String[] {COL_ROWID}, 
					COL_ROWID + "=?", new String[] {id}, null, null, null);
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
	 * Insert menu icon into the db
	 * 
	 * @param id icon id
	 * @param iconByte icon byte[] 
	 * @param update icon last updated time
	 * @return id of the new inserted row or -1
	 */
	public static long createItem(SQLiteDatabase db, String id, byte[] iconByte, String update) {
		Log.d(ResourceDB.class.getName(), "createItem()");
        // update must match this pattern. Unparsable text is logged and replaced by the current
        // time, and a parsed value is stored in the same formatted form.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ZZZZZ");
        Date d;
        try {
        	d = dateFormat.parse(update);
        } catch (ParseException e) {
        	Log.e(ResourceDB.class.getName(), e.toString());
        	d = new Date();
        }
        
        ContentValues initialValues = new ContentValues();
        // The id is supplied by the caller. If it already exists, insert returns -1 rather than
        // replacing the row.
        initialValues.put(COL_ROWID, id);
        initialValues.put(COL_BLOB_ICON, iconByte);
        initialValues.put(COL_UPDATE, dateFormat.format(d));

        return db.insert(DATABASE_TABLE, null, initialValues);
	}

	/**
	 * Delete icon from the db
	 * 
	 * @param id icon id to delete
	 * @return true / false if delete successful
	 */
	public static boolean deleteItem(SQLiteDatabase db, String id) {
		Log.d(ResourceDB.class.getName(), "deleteItem()");
        // true when at least one row was removed.
        return db.delete(DATABASE_TABLE, COL_ROWID + "=?", new String[] {String.valueOf(id)}) > 0;
	}

	/**
	 * Update the icon in the db
	 * 
	 * @param id icon id,
	 * @param iconByte icon byte[]
	 * @param update icon last modified time
	 * @return true / false of successful update 
	 */
	public static boolean updateItem(SQLiteDatabase db, String id, byte[] iconByte, String update) 
	{
		Log.d(ResourceDB.class.getName(), "updateItem()");
        ContentValues args = new ContentValues();
        
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ZZZZZ");
        Date d;
        try {
        	d = dateFormat.parse(update);
        } catch (ParseException e) {
        	Log.e(ResourceDB.class.getName(), e.toString());
        	d = new Date();
        }
        // Only the icon and its time change. The id is used solely to find the row.
        args.put(COL_BLOB_ICON, iconByte);
        args.put(COL_UPDATE, dateFormat.format(d));

        return db.update(DATABASE_TABLE, args, COL_ROWID + "=?", new String[] {String.valueOf(id)}) > 0;
	}
}
