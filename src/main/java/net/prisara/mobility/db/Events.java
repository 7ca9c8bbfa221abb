/*
 * Stores and reads event rows through static methods that take the caller's open SQLiteDatabase
 * and keep no state of their own. getAList lists a menu's events whose status is "P", sorted on
 * the event date column, and getItem returns one event's display fields. createItem and updateItem
 * parse both the event date and the update time with one pattern and store them re-formatted, and
 * that stored text is what getAList sorts on. Returned cursors stay open for the caller to close.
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

public class Events {

	public static String TABLE_EVENTS = "ITX_Events";

	public static String COL_ID = "_id";
	public static String COL_UID = "ITX_cUID";
	public static String COL_TITLE = "ITX_cTitle";
	public static String COL_TEXT = "ITX_tEventText";
	public static String COL_DATE = "ITX_dEventDate";
	public static String COL_CITY = "ITX_cLocationCity";
	public static String COL_STATE = "ITX_cLocationState";
	public static String COL_VENUE = "ITX_cLocationVenue";
	public static String COL_LOC_URL = "ITX_cLocationUrl";
	public static String COL_LOC_IMAGE_ID = "ITX_lLocationImageResourceID";
	public static String COL_PHOTO_ID = "ITX_lPhotoResourceID";
	public static String COL_MORE_URL = "ITX_cMoreUrl";
	public static String COL_STATUS = "ITX_cStatus";
	public static String COL_MENU_ID = "ITX_lMenuID";
	public static String COL_SOURCE = "ITX_cSource";
	public static String COL_UPDATE = "ITX_dUpdated";

	public static Cursor getAList(SQLiteDatabase db, int menuId)
			throws SQLException {

		// The sort compares the text of the date column; because the stored pattern begins with
		// year, month and day, text order matches date order among values written with the same
		// offset.
		Cursor mCursor = db.query(TABLE_EVENTS, new String[] { COL_ID,
				COL_TITLE, COL_DATE }, COL_STATUS + "=? AND " + COL_MENU_ID
				+ "=?", new String[] { "P", Integer.toString(menuId) }, null,
				null, COL_DATE + " ASC");

		return mCursor;

	}

	/*
	 * Fetch the details of a single Events item.
	 */
	public static Cursor getItem(SQLiteDatabase db, int eventID)
			throws SQLException {

		// The ten columns come back at indexes 0 to 9 in the order listed here.
		Cursor mCursor = db.query(TABLE_EVENTS, new String[] { COL_TITLE,
				COL_TEXT, COL_DATE, COL_CITY, COL_STATE, COL_VENUE, COL_LOC_URL,
				COL_LOC_IMAGE_ID, COL_PHOTO_ID, COL_MORE_URL }, COL_ID + "=?",
				new String[] { Integer.toString(eventID) }, null, null, null);
		if (mCursor != null) {
			// The result of moveToFirst is ignored, so an unknown id yields an empty cursor that
			// the caller must check before reading.
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	/*
	 * checks if a item with the specified id is in the db
	 */
	public static boolean existID(SQLiteDatabase db, String id)
			throws SQLException {

		Cursor mCursor = null;
		
		try {
			mCursor = db.query(TABLE_EVENTS,
					new String[] { COL_ID }, COL_ID + "=?",
					new String[] { id }, null, null, null);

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

	public static long createItem(SQLiteDatabase db, String itemId, String uId,
			String title, String text, String eventDate, String locCity,
			String locState, String locVenue, String locUrl,
			String photoLocUrl, String photoLocId, String moreUrl,
			String status, String menuId, String source, String update) {
		Log.d(Events.class.getName(), "createItem()");

		// Format for parsing date-time strings
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ZZZZZ");

		// Parse date strings into date objects
		Date dUpdate = null;
		Date dEventDate = null;
		// Both dates share one try block: if update fails, eventDate is never parsed, and if
		// eventDate fails, the parsed update is dropped, so in both cases each column gets the
		// current time. For example, a valid update with an unparseable eventDate stores the
		// current time in both columns.
		try {
			dUpdate = sdf.parse(update);
			dEventDate = sdf.parse(eventDate);
		} catch (ParseException e) {
			Log.e(Events.class.getName(), e.toString());
			dUpdate = new Date();
			dEventDate = new Date();
		}

		// Create a new row of values to insert.
		ContentValues initialValues = new ContentValues();
		// The row keeps the caller's itemId as _id; insert returns the new row id, or -1 on error.
		initialValues.put(COL_ID, itemId);
		initialValues.put(COL_UID, uId);
		initialValues.put(COL_TITLE, title);
		initialValues.put(COL_TEXT, text);
		// Re-formatting stores the date in the device's default time zone, whatever offset the
		// input used.
		initialValues.put(COL_DATE, sdf.format(dEventDate));
		initialValues.put(COL_CITY, locCity);
		initialValues.put(COL_STATE, locState);
		initialValues.put(COL_VENUE, locVenue);
		initialValues.put(COL_LOC_URL, locUrl);
		// Values go by parameter position: photoLocUrl is written to the location-image column and
		// photoLocId to the photo column.
		initialValues.put(COL_LOC_IMAGE_ID, photoLocUrl);
		initialValues.put(COL_PHOTO_ID, photoLocId);
		initialValues.put(COL_MORE_URL, moreUrl);
		initialValues.put(COL_STATUS, status);
		initialValues.put(COL_MENU_ID, menuId);
		initialValues.put(COL_SOURCE, source);
		initialValues.put(COL_UPDATE, sdf.format(dUpdate));

		// Insert data
		return db.insert(TABLE_EVENTS, null, initialValues);
	}

	/*
	 * Delete by database id
	 */
	public static boolean deleteItem(SQLiteDatabase db, String id) {
		Log.d(Events.class.getName(), "deleteItem()");

		// True only when at least one row was removed.
		return db.delete(TABLE_EVENTS, COL_ID + "=?",
				new String[] { String.valueOf(id) }) > 0;
	}

	/*
	 * Updates any item based upon a unique key
	 */
	public static boolean updateItem(SQLiteDatabase db, String itemId,
			String uId, String title, String text, String eventDate,
			String locCity, String locState, String locVenue, String locUrl,
			String photoLocUrl, String photoLocId, String moreUrl,
			String status, String menuId, String source, String update) {
		Log.d(Events.class.getName(), "updateItem()");

		ContentValues args = new ContentValues();

		// Format for parsing date-time strings
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ZZZZZ");

		// Parse date strings into date objects
		Date dUpdate = null;
		Date dEventDate = null;
		try {
			dUpdate = sdf.parse(update);
			dEventDate = sdf.parse(eventDate);
		} catch (ParseException e) {
			Log.e(Events.class.getName(), e.toString());
			dUpdate = new Date();
			dEventDate = new Date();
		}

		// Every column but _id is rewritten, both dates included, so callers must pass current
		// values for fields they keep; a null argument clears that field.
		args.put(COL_UID, uId);
		args.put(COL_TITLE, title);
		args.put(COL_TEXT, text);
		args.put(COL_DATE, sdf.format(dEventDate));
		args.put(COL_CITY, locCity);
		args.put(COL_STATE, locState);
		args.put(COL_VENUE, locVenue);
		args.put(COL_LOC_URL, locUrl);
		args.put(COL_LOC_IMAGE_ID, photoLocUrl);
		args.put(COL_PHOTO_ID, photoLocId);
		args.put(COL_MORE_URL, moreUrl);
		args.put(COL_STATUS, status);
		args.put(COL_MENU_ID, menuId);
		args.put(COL_SOURCE, source);
		args.put(COL_UPDATE, sdf.format(dUpdate));

		// When no row has this id, nothing is inserted and the result is false.
		return db.update(TABLE_EVENTS, args, COL_ID + "=?",
				new String[] { String.valueOf(itemId) }) > 0;
	}

}
