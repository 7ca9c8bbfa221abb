package net.prisara.mobility.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Mailing db class contains the methods to access the users that want to receive
 * updates from the application. 
 *
 */
public class MailingDB {
	public static String TABLE = "ITX_MailingList";
	public static String COL_ID = "_id";
	public static String COL_APP_ID = "ITX_lApplicationID";
	public static String COL_PHONE_ID = "ITX_cPhoneID";
	public static String COL_FIRST_NAME = "ITX_cFirstName";
	public static String COL_LAST_NAME = "ITX_cLastName";
	public static String COL_EMAIL = "ITX_cEmail";
 
	public static String COL_DATE_CREATED = "ITX_dCreated";

	/**
	 * Gets all the users that want to receive updates
	 *
	 * @return Cursor over all users
	 */
	public static Cursor getAList(SQLiteDatabase db) {
		Log.d(MailingDB.class.getName(), "getAList()");
		Cursor mCursor =
			db.query(TABLE, 
					new String[] {COL_ID, COL_APP_ID, COL_PHONE_ID, COL_FIRST_NAME, COL_LAST_NAME, COL_EMAIL, COL_DATE_CREATED}, 
					null, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	/**
	 * Gets the number of rows in the table
	 * 
	 * @return number of items
	 */
	public static int getCount(SQLiteDatabase db) {
		Cursor cursor = null;
		try {
			cursor = db.query(TABLE, 
					new String[] {COL_ID}, 
					null, null, null, null, null);
			// The count is read inside the try, while the cursor is still open, before finally
			// closes it.
			return cursor.getCount();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
	}

	/**
	 * create a user that wants to receive updates 
	 *
	 * @param APP_ID
	 * @param PHONE_ID
	 * @param FIRST_NAME
	 * @param LAST_NAME
	 * @param EMAIL
	 * @return id of the new inserted row or -1
	 */
	public static long createItem(SQLiteDatabase db, String APP_ID, String PHONE_ID, String FIRST_NAME, 
			String LAST_NAME, String EMAIL) {
		Log.d(MailingDB.class.getName(), "createItem()");
        ContentValues initialValues = new ContentValues();
        initialValues.put(COL_APP_ID, APP_ID);
        initialValues.put(COL_PHONE_ID, PHONE_ID);
        initialValues.put(COL_FIRST_NAME, FIRST_NAME);
        initialValues.put(COL_LAST_NAME, LAST_NAME);
        initialValues.put(COL_EMAIL, EMAIL);
        // Creation time is stamped here, not passed in. It has the form yyyy-MM-dd HH:mm:ss
        // followed by a numeric zone offset such as +0100.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ZZZZZ");

        Date d = new Date();
		initialValues.put(COL_DATE_CREATED, dateFormat.format(d));
       
        // insert returns -1 when the row cannot be written instead of throwing.
        return db.insert(TABLE, null, initialValues);
	}

	/**
	 * Delete the user with the given rowId
	 * 
	 * @param rowId user id to delete
	 * @return true if deleted, false otherwise
	 */
	public static boolean deleteItem(SQLiteDatabase db, int rowId) {
		Log.d(MailingDB.class.getName(), "deleteItem()");
        // rowId is an int, so the concatenated where clause is always a plain numeric comparison.
        return db.delete(TABLE, 
        		new StringBuilder(COL_ID).append("=").append(rowId).toString(), null) > 0;
	}

	/**
	 * Updates the user 
	 * 
	 * @param rowId
	 * @param APP_ID
	 * @param PHONE_ID
	 * @param FIRST_NAME
	 * @param LAST_NAME
	 * @param EMAIL
	 * @return true if a row was updated, false otherwise
	 */
	public static boolean updateItem(SQLiteDatabase db, long rowId, String APP_ID, String PHONE_ID, 
			String FIRST_NAME, String LAST_NAME, String EMAIL) 
	{
		Log.d(MailingDB.class.getName(), "updateItem()");
        ContentValues args = new ContentValues();
        args.put(COL_APP_ID, APP_ID);
        args.put(COL_PHONE_ID, PHONE_ID);
        args.put(COL_FIRST_NAME, FIRST_NAME);
        args.put(COL_LAST_NAME, LAST_NAME);
        args.put(COL_EMAIL, EMAIL);
        
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ZZZZZ");

        Date d = new Date();
		// The creation column is overwritten with the current time on every update, so it ends up
		// holding the time of the last write.
		args.put(COL_DATE_CREATED, dateFormat.format(d));
        return db.update(TABLE, args, 
        		new StringBuilder(COL_ID).append("=").append(rowId).toString(), null) > 0;
	}
	
}
