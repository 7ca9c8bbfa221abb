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
 * Static helpers for the album table. Every method takes an open database from the caller and
 * never opens or closes it.
 */
public class AlbumDB {
	//Table Name
	 public static String DATABASE_TABLE = "ITX_Albums";
	 
	 //Column Name
	 public static String COL_ID = "_id";//row key
	 public static String COL_UID = "ITX_cUID";
	 public static String COL_MENU_ID = "ITX_lMenuID";
	 public static String COL_COVER_IMAGE_ID = "ITX_CoverImageResourceID";
	 public static String COL_TITLE ="ITX_cTitle"; 
	 public static String COL_DESCRIPTION = "ITX_cDescription"; 
	 public static String COL_STATUS ="ITX_cStatus"; 
	 public static String COL_DISPLAY_ORDER ="ITX_lDisplayOrder";
	 public static String COL_DOWNLOAD_URL ="ITX_cDownloadURL";
	 public static String COL_DATE = "ITX_dReleased"; 
	 public static String COL_UPDATE = "ITX_dUpdated";
	 
	 
	 /**
	  * Get Album list with image blob
	  * @param db
	  * @param menuId
	  * @return
	  */
	 
	 public static Cursor getAListBlob(SQLiteDatabase db,int menuId ){
		  // The comma join with ITX_Resources keeps only albums whose cover image id matches a
		  // resource _id, so an album with no cover resource row is left out. Only status "P" rows
		  // of the given menu are returned, lowest display order first.
		  Cursor mCursor =	db.query(DATABASE_TABLE+" , "+"ITX_Resources",
		  		new String[]{DATABASE_TABLE+"."+COL_ID, COL_TITLE,COL_DESCRIPTION,COL_DOWNLOAD_URL,COL_COVER_IMAGE_ID, COL_DATE,"ITX_bData"},
				DATABASE_TABLE+".ITX_cStatus=? AND "+DATABASE_TABLE+".ITX_lMenuID=? AND "+"ITX_Resources"+"._id="+DATABASE_TABLE+".ITX_CoverImageResourceID ",
				new String[]{"P",Integer.toString(menuId)},
		  		null, null, "ITX_lDisplayOrder ASC");
		  
		    
		  if (mCursor != null) {
				  // The cursor is returned already on its first row so callers can read it
				  // straight away. On an empty result moveToFirst returns false and there is no
				  // row to read. The caller must close the cursor.
				  mCursor.moveToFirst();
			 }
		    
		  return mCursor; 
	  }
	 
	
	 
	 
	 /**
	  * Check weather a row exist
	  * @param db
	  * @param uid
	  * @return true if found
	  * @throws SQLException
	  */
	public static boolean existID(SQLiteDatabase db, String uid) throws SQLException {
	   Cursor mCursor = null;
		
	   try{
		   // The uid is matched against _id, not against the ITX_cUID column.
		   mCursor =	db.query(DATABASE_TABLE,	new String[]{ COL_ID	}, "_id=?", new String[]{uid}, null, null,null);
		   if (mCursor.moveToFirst()) {
			  return true;
		   }else{
			  return false;
		   }
	    }finally{
	    	// Runs on both return paths, so the cursor is closed whether or not a row was found.
	    	if (mCursor != null && !mCursor.isClosed()) {
	    		   mCursor.close();
	    		   mCursor = null;
	    	}
	    }
	}
	
	
	/**
	 * Create a item Album table
	 * @param db
	 * @param pID
	 * @param cUID
	 * @param lMenuID
	 * @param lCoverImageResourceID
	 * @param cTitle
	 * @param cDescription
	 * @param cStatus
	 * @param lDisplayOrder
	 * @param cDownloadURL
	 * @param dReleased
	 * @param dUpdated
	 * @return
	 */
	public static long createItem(
			SQLiteDatabase db,
			String pID,
			String cUID,
			String lMenuID,
			String lCoverImageResourceID,
			String cTitle,
			String cDescription,
			String cStatus,
			String lDisplayOrder,
			String cDownloadURL,
			String dReleased,
			String dUpdated
			) {
		Log.d(AlbumDB.class.getName(), "createItem()");
		Date tempDate = null;
		Date tempDCal;
		// Both dates are parsed and then formatted again with the same pattern, so the stored text
		// always ends in an offset such as +0100. Formatting uses the device's default time zone,
		// so 10:00:00 +0000 read on a +0200 device is stored as 12:00:00 +0200, which is the same
		// instant.
		SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ZZZZZ");
        try {
        	tempDate = myFormat.parse(dUpdated);
        	tempDCal = myFormat.parse(dReleased);
        } catch (ParseException e) {
             Log.e(AlbumDB.class.getName(), e.toString());
             // a malformed release date leaves the update date that was read
             if (tempDate == null) {
                 tempDate = new Date();//If error, just return current time.
             }
             tempDCal = new Date();//If error, just return current time.
        }
        ContentValues initialValues = new ContentValues();
        // _id comes from pID rather than from SQLite. insert returns the row id, or -1 if the row
        // could not be written.
        initialValues.put(COL_ID, pID);
        initialValues.put(COL_UID, cUID);
        initialValues.put(COL_MENU_ID, lMenuID);
        initialValues.put(COL_COVER_IMAGE_ID, lCoverImageResourceID);
        initialValues.put(COL_TITLE, cTitle);
        initialValues.put(COL_DESCRIPTION, cDescription);
        initialValues.put(COL_STATUS, cStatus);
        initialValues.put(COL_DISPLAY_ORDER, lDisplayOrder);
        initialValues.put(COL_DOWNLOAD_URL, cDownloadURL);
        initialValues.put(COL_DATE, myFormat.format(tempDCal));
        initialValues.put(COL_UPDATE, myFormat.format(tempDate));
        return db.insert(DATABASE_TABLE, null, initialValues);
	}
	
	/**
	 * Delete a record of Album table
	 * @param db
	 * @param pID
	 * @return
	 */
	public static boolean deleteItem(SQLiteDatabase db,String pID) {
		Log.d(AlbumDB.class.getName(), "deleteItem()");
        return db.delete(DATABASE_TABLE, COL_ID + "=?", new String[]{String.valueOf(pID)}) > 0;
	}
	
	/**
	 * Update Album table data
	 * @param db
	 * @param pID
	 * @param cUID
	 * @param lMenuID
	 * @param lCoverImageResourceID
	 * @param cTitle
	 * @param cDescription
	 * @param cStatus
	 * @param lDisplayOrder
	 * @param cDownloadURL
	 * @param dReleased
	 * @param dUpdated
	 * @return
	 */
	public static boolean updateItem(
			SQLiteDatabase db,
			String pID,
			String cUID,
			String lMenuID,
			String lCoverImageResourceID,
			String cTitle,
			String cDescription,
			String cStatus,
			String lDisplayOrder,
			String cDownloadURL,
			String dReleased,
			String dUpdated
			) {
		Log.d(AlbumDB.class.getName(), "updateItem()");
		ContentValues args = new ContentValues();
		Date tempDate = null;
		Date tempDCal;
		SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ZZZZZ");
        try {
        	tempDate = myFormat.parse(dUpdated);
        	tempDCal = myFormat.parse(dReleased);
        } catch (ParseException e) {
             Log.e(AlbumDB.class.getName(), e.toString());
             // a malformed release date leaves the update date that was read
             if (tempDate == null) {
                 tempDate = new Date();//If error, just return current time.
             }
             tempDCal = new Date();//If error, just return current time.
        }
        // _id is not in the values, so it only selects the row and is never changed.
        args.put(COL_UID, cUID);
        args.put(COL_MENU_ID, lMenuID);
        args.put(COL_COVER_IMAGE_ID, lCoverImageResourceID);
        args.put(COL_TITLE, cTitle);
        args.put(COL_DESCRIPTION, cDescription);
        args.put(COL_STATUS, cStatus);
        args.put(COL_DISPLAY_ORDER, lDisplayOrder);
        args.put(COL_DOWNLOAD_URL, cDownloadURL);
        args.put(COL_DATE, myFormat.format(tempDCal));
        args.put(COL_UPDATE, myFormat.format(tempDate)); 
        // Returns true only when a row with this _id was updated. String.valueOf turns a null pID
        // into the text "null".
        return db.update(DATABASE_TABLE,args, COL_ID + "=?", new String[]{String.valueOf(pID)})>0;
	}
	
	

}
