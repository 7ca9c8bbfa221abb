/*
 * Keeps the link rows of each menu: getAList reads a menu's links whose status is "P", existID
 * checks for an id, and createItem, updateItem and deleteItem write rows keyed by a
 * caller-supplied _id. Every method takes the caller's open SQLiteDatabase. Before it is stored,
 * the update timestamp is parsed and re-formatted with one date pattern.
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

public class LinkDB {

	public static String TABLE_LINK = "ITX_Links";

	public static String COL_ID = "_id";
	public static String COL_UID = "ITX_cUID";
	public static String COL_MENU_ID = "ITX_lMenuID";
	public static String COL_TITLE = "ITX_cTitle";
	public static String COL_URL = "ITX_cURL";
	public static String COL_TYPE = "ITX_cType";
	public static String COL_STATUS = "ITX_cStatus";
	public static String COL_DISPLAY_ORDER = "ITX_lDisplayOrder";
	public static String COL_UPDATE = "ITX_dUpdated";

	/*
	 * Returns a Cursor over the published links of a menu, in display order
	 */
	public static Cursor getAList(SQLiteDatabase db, int menuId) {
		// Returns _id, title, URL and type at indexes 0 to 3, sorted by display order ascending;
		// the caller must close the open cursor, and an empty cursor means the menu has no
		// matching link.
		Cursor mCursor = db.query(TABLE_LINK, new String[] { COL_ID,
				COL_TITLE, COL_URL, COL_TYPE }, COL_STATUS + "=? AND "
				+ COL_MENU_ID + "=?", new String[] { "P",
				Integer.toString(menuId) }, null, null, COL_DISPLAY_ORDER
				+ " ASC");
		return mCursor;
	}

	/*
	 * checks if a link with the specified id is in the db
	 */
	public static boolean existID(SQLiteDatabase db, String id)
			throws SQLException {
		Cursor mCursor = null;
		try {
			mCursor = db.query(TABLE_LINK, new String[] { COL_ID }, COL_ID
					+ "=?", new String[] { id }, null, null, null);

			// True as soon as one row with this id exists; the cursor is closed either way.
			if (mCursor.moveToFirst())
				return true;
			else
				return false;
		} finally {
			if (mCursor != null && !mCursor.isClosed())
				mCursor.close();
		}
	}

	/**
	 * Parameter order differs from BioDB and Events: menuId comes third, right after uId.
	 */
	public static long createItem(SQLiteDatabase db, String itemId, String uId,
			String menuId, String title, String url, String type,
			String status, String displayOrder, String update) {
		Log.d(LinkDB.class.getName(), "createItem()");

		// Format for parsing date-time strings
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ZZZZZ");

		// Parse date strings into date objects
		Date dUpdate = null;
		try {
			// Text that does not match the pattern is logged and replaced by the current time, so
			// the insert still goes ahead.
			dUpdate = sdf.parse(update);
		} catch (ParseException e) {
			Log.e(LinkDB.class.getName(), e.toString());
			dUpdate = new Date();
		}

		// Create a new row of values to insert.
		ContentValues initialValues = new ContentValues();
		// The row keeps the caller's itemId as _id; insert returns the new row id, or -1 on error.
		initialValues.put(COL_ID, itemId);
		initialValues.put(COL_UID, uId);
		initialValues.put(COL_MENU_ID, menuId);
		initialValues.put(COL_TITLE, title);
		initialValues.put(COL_URL, url);
		initialValues.put(COL_TYPE, type);
		initialValues.put(COL_STATUS, status);
		initialValues.put(COL_DISPLAY_ORDER, displayOrder);
		// The same pattern writes the instant in the device's default time zone, whatever offset
		// the input carried.
		initialValues.put(COL_UPDATE, sdf.format(dUpdate));

		// Insert data
		return db.insert(TABLE_LINK, null, initialValues);
	}

	/*
	 * Delete by database id
	 */
	public static boolean deleteItem(SQLiteDatabase db, String id) {
		Log.d(LinkDB.class.getName(), "deleteItem()");

		// True only when at least one row was removed.
		return db.delete(TABLE_LINK, COL_ID + "=?",
				new String[] { String.valueOf(id) }) > 0;
	}

	/*
	 * Updates any item based upon a unique key
	 */
	public static boolean updateItem(SQLiteDatabase db, String itemId,
			String uId, String menuId, String title, String url, String type,
			String status, String displayOrder, String update) {
		Log.d(LinkDB.class.getName(), "updateItem()");

		ContentValues args = new ContentValues();

		// Format for parsing date-time strings
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ZZZZZ");

		// Parse date strings into date objects
		Date dUpdate = null;
		try {
			dUpdate = sdf.parse(update);
		} catch (ParseException e) {
			Log.e(LinkDB.class.getName(), e.toString());
			dUpdate = new Date();
		}
		// All columns except _id are replaced, so a null argument clears that column.
		args.put(COL_UID, uId);
		args.put(COL_MENU_ID, menuId);
		args.put(COL_TITLE, title);
		args.put(COL_URL, url);
		args.put(COL_TYPE, type);
		args.put(COL_STATUS, status);
		args.put(COL_DISPLAY_ORDER, displayOrder);
		args.put(COL_UPDATE, sdf.format(dUpdate));

		// When no row has this id, nothing is inserted and the result is false.
		return db.update(TABLE_LINK, args, COL_ID + "=?",
				new String[] { String.valueOf(itemId) }) > 0;
	}
}
