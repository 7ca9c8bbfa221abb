/*
 * Reads and writes rows of the bio table through static methods that each take the caller's open
 * SQLiteDatabase and keep no state of their own. List and count queries select rows whose status
 * is "P" for one menu id, and getFirstItemId builds on getAList, so the two share that filter and
 * order. createItem and updateItem pass the update timestamp through one date pattern before
 * storing it. Methods that return a Cursor leave it open for the caller to close, while the rest
 * close theirs in a finally block.
 */
package net.prisara.mobility.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BioDB {

	public static String TABLE_BIO = "ITX_Bios";

	public static String COL_ID = "_id";
	public static String COL_UID = "ITX_cUID";
	public static String COL_TITLE = "ITX_cTitle";
	public static String COL_DESCRIPTION = "ITX_cDescription";
	public static String COL_PHOTO_RESOURCE_ID = "ITX_lPhotoResourceID";
	public static String COL_WEB_URL = "ITX_cWebUrl";
	public static String COL_EMAIL_URL = "ITX_cEmailUrl";
	public static String COL_PHONE_URL = "ITX_cPhoneUrl";
	public static String COL_STATUS = "ITX_cStatus";
	public static String COL_MENU_ID = "ITX_lMenuID";
	public static String COL_DISPLAY_ORDER = "ITX_lDisplayOrder";
	public static String COL_UPDATE = "ITX_dUpdated";

	/*
	 * Gets number of items for a certain menu item
	 */
	public static int getCount(SQLiteDatabase db, int menuId)
			throws SQLException {
		Cursor mCursor = null;
		try {
			// Only a row count is needed, so just the _id column is fetched; the menu id is bound
			// as text through a selection argument.
			mCursor = db.query(TABLE_BIO, new String[] { COL_ID },
					COL_STATUS + "=? AND " + COL_MENU_ID + "=?", new String[] {
							"P", Integer.toString(menuId) }, null, null, null);

			// The count is read before the finally block closes the cursor and is 0 when no row
			// matches.
			return mCursor.getCount();

		} finally {
			if (mCursor != null && !mCursor.isClosed())
				mCursor.close();
		}
	}

	/*
	 * Returns a Cursor over the published bios of a menu, in display order
	 */
	public static Cursor getAList(SQLiteDatabase db, int menuID)
			throws SQLException {

		// The caller owns this open Cursor and must close it; its columns are _id, title and
		// description at indexes 0 to 2.
		Cursor mCursor = db.query(TABLE_BIO, new String[] { COL_ID, COL_TITLE,
				COL_DESCRIPTION }, COL_STATUS + "=? AND " + COL_MENU_ID + "=?",
				new String[] { "P", Integer.toString(menuID) }, null, null,
				COL_DISPLAY_ORDER + " ASC");

		return mCursor;
	}

	/*
	 * Gets all the details necessary to display a bio
	 */
	public static Cursor getItem(SQLiteDatabase db, int bioID)
			throws SQLException {
		// The six columns come back at indexes 0 to 5 in the order listed here.
		Cursor mCursor = db.query(TABLE_BIO, new String[] { COL_TITLE,
				COL_DESCRIPTION, COL_PHOTO_RESOURCE_ID, COL_WEB_URL,
				COL_EMAIL_URL, COL_PHONE_URL }, COL_ID + "=?",
				new String[] { Integer.toString(bioID) }, null, null, null);
		if (mCursor != null) {
			// The result of moveToFirst is ignored, so for an unknown id the returned cursor is
			// empty and the caller must check it before reading.
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	/*
	 * return the first item ID in the DB for the menu
	 */
	public static int getFirstItemId(SQLiteDatabase db, int menuID)
			throws SQLException {
		Cursor mCursor = null;
		try {
			// Reusing getAList means the first row is the published bio with the lowest display
			// order; rows ordered 3, 1, 2 yield the id of the row with order 1.
			mCursor = getAList(db, menuID);
			// An empty result gives 0, so a caller cannot tell "no bios" from a bio whose id is 0.
			if (!mCursor.moveToFirst())
				return 0;
			int idBioColumn = mCursor.getColumnIndex(COL_ID);
			return mCursor.getInt(idBioColumn);
		} finally {
			if (mCursor != null && !mCursor.isClosed())
				mCursor.close();
		}
	}

	/*
	 * checks if a bio with the specified id is in the db
	 */
	public static boolean existID(SQLiteDatabase db, String id)
			throws SQLException {

		Cursor mCursor = null;
		try {
			mCursor = db.query(TABLE_BIO, new String[] { COL_ID }, COL_ID
					+ "=?", new String[] { id }, null, null, null);

			if (mCursor.moveToFirst())
				return true;
			else
				return false;
		} finally {
			if (mCursor != null && !mCursor.isClosed())
				mCursor.close();
		}

	}

	public static long createItem(SQLiteDatabase db, String itemId, String uId,
			String title, String description, String photoId, String webUrl,
			String mailUrl, String phoneUrl, String status, String menuId,
			String displayOrder, String update) {
		Log.d(BioDB.class.getName(), "createItem()");

		// Format for parsing date-time strings
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ZZZZZ");

		// Parse date strings into date objects
		Date dUpdate = null;
		try {
			// Text that does not match the pattern is logged and replaced by the current time, so
			// the insert still goes ahead.
			dUpdate = sdf.parse(update);
		} catch (ParseException e) {
			Log.e(BioDB.class.getName(), e.toString());
			dUpdate = new Date();
		}

		// Create a new row of values to insert.
		ContentValues initialValues = new ContentValues();
		// The row keeps the caller's itemId as _id instead of a generated one; insert returns the
		// new row id, or -1 on error.
		initialValues.put(COL_ID, itemId);
		initialValues.put(COL_UID, uId);
		initialValues.put(COL_TITLE, title);
		initialValues.put(COL_DESCRIPTION, description);
		initialValues.put(COL_PHOTO_RESOURCE_ID, photoId);
		initialValues.put(COL_WEB_URL, webUrl);
		initialValues.put(COL_EMAIL_URL, mailUrl);
		initialValues.put(COL_PHONE_URL, phoneUrl);
		initialValues.put(COL_STATUS, status);
		initialValues.put(COL_MENU_ID, menuId);
		initialValues.put(COL_DISPLAY_ORDER, displayOrder);
		// Formatting with the same pattern stores the instant in the device's default time zone,
		// whatever offset the input carried.
		initialValues.put(COL_UPDATE, sdf.format(dUpdate));

		// Insert data
		return db.insert(TABLE_BIO, null, initialValues);
	}

	/*
	 * Delete by database id
	 */
	public static boolean deleteItem(SQLiteDatabase db, String id) {
		Log.d(BioDB.class.getName(), "deleteItem()");

		// True only when at least one row was removed.
		return db.delete(TABLE_BIO, COL_ID + "=?",
				new String[] { String.valueOf(id) }) > 0;
	}

	/*
	 * Updates any item based upon a unique key
	 */
	public static boolean updateItem(SQLiteDatabase db, String itemId,
			String uId, String title, String description, String photoId,
			String webUrl, String mailUrl, String phoneUrl, String status,
			String menuId, String displayOrder, String update) {
		Log.d(BioDB.class.getName(), "updateItem()");

		ContentValues args = new ContentValues();

		// Format for parsing date-time strings
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ZZZZZ");

		// Parse date strings into date objects
		Date dUpdate = null;
		try {
			dUpdate = sdf.parse(update);
		} catch (ParseException e) {
			Log.e(BioDB.class.getName(), e.toString());
			dUpdate = new Date();
		}

		// Every column except _id is overwritten, so a null argument clears that field.
		args.put(COL_UID, uId);
		args.put(COL_TITLE, title);
		args.put(COL_DESCRIPTION, description);
		args.put(COL_PHOTO_RESOURCE_ID, photoId);
		args.put(COL_WEB_URL, webUrl);
		args.put(COL_EMAIL_URL, mailUrl);
		args.put(COL_PHONE_URL, phoneUrl);
		args.put(COL_STATUS, status);
		args.put(COL_MENU_ID, menuId);
		args.put(COL_DISPLAY_ORDER, displayOrder);
		args.put(COL_UPDATE, sdf.format(dUpdate));

		// When no row has this id, nothing is inserted and the result is false.
		return db.update(TABLE_BIO, args, COL_ID + "=?",
				new String[] { String.valueOf(itemId) }) > 0;
	}

}
