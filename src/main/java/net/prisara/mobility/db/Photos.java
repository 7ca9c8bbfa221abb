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
 * db methods for the photos table
 *
 */
public class Photos {
	public static String TABLE_PHOTOS = "ITX_Photos";
	public static String COL_ID = "_id";
	public static String COL_UID = "ITX_cUID";
	public static String COL_MENU_ID = "ITX_lMenuID";
	public static String COL_RESOURCE_ID = "ITX_PhotoResourceID";
	public static String COL_TITLE = "ITX_cTitle";
	public static String COL_DESCRIPTION = "ITX_cDescription";
	public static String COL_STATUS = "ITX_cStatus";
	public static String COL_DISPLAY_ORDER = "ITX_lDisplayOrder";
	public static String COL_UPDATE = "ITX_dUpdated";
	public static String COL_DATA = "ITX_bData";
	
	
	/**
	 * Get a list of the photos that are active and the photo data
	 * @param db
	 * @param menuId
	 * @return cursor over the photos joined with their resource data
	 */
	public static Cursor getAListWithData(SQLiteDatabase db, int menuId) {
		// Listing both tables forms an inner join through the where clause. Photos whose resource
		// id has no ITX_Resources row are left out. _id is qualified because both tables have it.
		// The unqualified title and data columns resolve only while each exists in just one of the
		// two tables. Only status "P" photos of the menu are returned, ordered by display order
		// ascending. The caller must close the cursor.
		Cursor cursor =
			db.query("ITX_Photos, ITX_Resources", 
					new String[] {"ITX_Photos._id", COL_TITLE, COL_DATA}, 
					"ITX_Photos.ITX_cStatus=? AND ITX_Photos.ITX_lMenuID=? AND ITX_Resources._id=ITX_Photos.ITX_PhotoResourceID" , new String[] {"P", Integer.toString(menuId)}, null, null,
					COL_DISPLAY_ORDER + " ASC");
		return cursor;
	}

	
	/**
	 * Check if there is a photo with the given id in the database
	 * 
	 * @param id
	 * @return true or false
	 */
	public static boolean existID(SQLiteDatabase db, String id) throws SQLException {
		Cursor cursor = null;
		try {
			cursor = db.query(TABLE_PHOTOS, new String[] {COL_ID}, 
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
	 * Get the image data of a photo
	 * 
	 * @param id
	 * @return the photo's bytes, or null
	 */
	public static byte[] getData(SQLiteDatabase db, int id) throws SQLException {
		Cursor cursor = null;
		try {
			cursor = db.query("ITX_Photos, ITX_Resources", new String[] {COL_DATA},
					"ITX_Photos._id=? AND ITX_Resources._id=ITX_Photos.ITX_PhotoResourceID", new String[] {Integer.toString(id)},
					null, null, null);
			if (cursor.moveToFirst()) {
				return cursor.getBlob(0);
			} else {
				return null;
			}
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
	}

	/**
	 * Create a photo record in the table
	 * 
	 * @param db
	 * @param ID
	 * @param UID
	 * @param MENU_ID
	 * @param RESOURCE_ID
	 * @param TITLE
	 * @param DESCRIPTION
	 * @param STATUS
	 * @param DISPLAY_ORDER
	 * @param UPDATE
	 * @return id of the new inserted row or -1
	 */
	public static long createItem(SQLiteDatabase db, String ID, String UID, String MENU_ID, 
			String RESOURCE_ID, String TITLE, String DESCRIPTION, String STATUS, 
			String DISPLAY_ORDER, String UPDATE) {
		Log.d(Photos.class.getName(), "createItem()");
	    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ZZZZZ");
	    Date d;
	    try {
	    	// UPDATE must match this pattern. Unparsable text is logged and replaced by the
	    	// current time, so the record is still written.
	    	d = dateFormat.parse(UPDATE);
	    } catch (ParseException e) {
	    	Log.e(Photos.class.getName(), e.toString());
	    	d = new Date();
	    }
	    
	    ContentValues initialValues = new ContentValues();
	    // The id is supplied by the caller. An existing id makes insert return -1.
	    initialValues.put(COL_ID, ID);
	    initialValues.put(COL_UID, UID);
	    initialValues.put(COL_MENU_ID, MENU_ID);
	    initialValues.put(COL_RESOURCE_ID, RESOURCE_ID);
	    initialValues.put(COL_TITLE, TITLE);
	    initialValues.put(COL_DESCRIPTION, DESCRIPTION);
	    initialValues.put(COL_STATUS, STATUS);
	    initialValues.put(COL_DISPLAY_ORDER, DISPLAY_ORDER);
	    initialValues.put(COL_UPDATE, dateFormat.format(d));
	    
	    return db.insert(TABLE_PHOTOS, null, initialValues);
	}

	/**
	 * Delete the photos record 
	 * 
	 * @param db database to delete from.
	 * @param rowId id of photos to delete
	 * @return true if deleted, false otherwise
	 */
	public static boolean deleteItem(SQLiteDatabase db, String rowId) {
		Log.d(Photos.class.getName(), "deleteItem()");
	    return db.delete(TABLE_PHOTOS, COL_ID + "=?", new String[] {String.valueOf(rowId)}) > 0;
	}

	/**
	 * Update the photos record 
	 * 
	 * @param db database to update
	 * @param ID unique id
	 * @param UID
	 * @param MENU_ID menu id of record
	 * @param RESOURCE_ID photo resource id
	 * @param TITLE photo title 
	 * @param DESCRIPTION photo description
	 * @param STATUS status of image
	 * @param DISPLAY_ORDER display order of the photo
	 * @param UPDATE last updated date
	 * @return true / false on success. 
	 */
	public static boolean updateItem(SQLiteDatabase db, String ID, String UID, String MENU_ID, 
			String RESOURCE_ID, String TITLE, String DESCRIPTION, String STATUS, 
			String DISPLAY_ORDER, String UPDATE) 
	{
		Log.d(Photos.class.getName(), "updateItem()");
	    ContentValues args = new ContentValues();

	    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ZZZZZ");
	    Date d;
	    try {
	    	d = dateFormat.parse(UPDATE);
	    } catch (ParseException e) {
	    	Log.e(Photos.class.getName(), e.toString());
	    	d = new Date();
	    }
	    // ID is not in args. It only selects the row, so the record keeps its id.
	    args.put(COL_UID, UID);
	    args.put(COL_MENU_ID, MENU_ID);
	    args.put(COL_RESOURCE_ID, RESOURCE_ID);
	    args.put(COL_TITLE, TITLE);
	    args.put(COL_DESCRIPTION, DESCRIPTION);
	    args.put(COL_STATUS, STATUS);
	    args.put(COL_DISPLAY_ORDER, DISPLAY_ORDER);
	    args.put(COL_UPDATE, dateFormat.format(d));
	    
	    // true when at least one row matched ID.
	    return db.update(TABLE_PHOTOS, args, COL_ID + "=?", new String[] {String.valueOf(ID)}) > 0;
	}
}
