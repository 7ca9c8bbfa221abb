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
 * Static helpers for the audio table. Every method works on a database that the caller opened and
 * still owns.
 */
public class AudioDB {
	//Table Name
	 public static String DATABASE_TABLE = "ITX_Audio";
	 
	 //Column Name
	 public static String COL_ID = "_id";//row key
	 public static String COL_UID = "ITX_cUID";
	 public static String COL_MENU_ID = "ITX_lMenuID";
	 public static String COL_ALBUM_ID = "ITX_lAlbumID";
	 public static String COL_PREVIEW_TRACK_ID ="ITX_lPreviewTrackResourceID";
	 public static String COL_TITLE = "ITX_cTitle";
	 public static String COL_DESCRIPTION = "ITX_cDescription";
	 public static String COL_AUDIO_TEXT ="ITX_tAudioText";
	 public static String COL_DOWNLOAD_URL ="ITX_cDownloadUrl";
	 public static String COL_STATUS = "ITX_cStatus";
	 public static String COL_DISPLAY_ORDER = "ITX_lDisplayOrder";
	 public static String COL_UPDATE = "ITX_dUpdated";
	 
	 
	// Filters by menu when nMenu is non-negative, otherwise by album
	public static Cursor getAList(SQLiteDatabase db,int nMenu,int nAlbum){
		  // The filter is on menu when nMenu is 0 or more, and on album otherwise. For example,
		  // getAList(db, 3, 7) selects menu 3 and ignores album 7, while getAList(db, -1, 7)
		  // selects album 7. Only status "P" rows are returned, highest display order first.
		  Cursor mCursor =	db.query(DATABASE_TABLE,
		  		new String[]{COL_ID, COL_TITLE,
				             COL_DESCRIPTION, COL_PREVIEW_TRACK_ID,
				             COL_DOWNLOAD_URL}, "ITX_cStatus=? AND "+(nMenu>=0?"ITX_lMenuID":"ITX_lAlbumID")+"=?",
				             new String[]{"P",Integer.toString((nMenu>=0?nMenu:nAlbum))},
		  		null, null, "ITX_lDisplayOrder DESC");
		    
		  // The cursor is not moved, so the caller must position it before reading and must close
		  // it.
		  return mCursor;
	}
	
	/**
	 * Get audio item joined with its album
	 * @param db
	 * @param itemID
	 * @return
	 */
	public static Cursor getItem(SQLiteDatabase db,int itemID) throws SQLException{
		// The comma join requires ITX_lAlbumID to match an album _id, so an audio row with no
		// album row is not found. Column names are qualified because both tables have ITX_cTitle
		// and _id.
		Cursor mCursor =	db.query(DATABASE_TABLE+", "+AlbumDB.DATABASE_TABLE,
				new String[]{DATABASE_TABLE+"."+COL_TITLE,DATABASE_TABLE+"."+COL_DESCRIPTION, DATABASE_TABLE+"."+COL_PREVIEW_TRACK_ID, DATABASE_TABLE+"."+COL_DOWNLOAD_URL, AlbumDB.DATABASE_TABLE+"."+AlbumDB.COL_TITLE,AlbumDB.DATABASE_TABLE+"."+AlbumDB.COL_COVER_IMAGE_ID	},
				DATABASE_TABLE+".ITX_lAlbumID="+AlbumDB.DATABASE_TABLE+"._id "+" AND "+DATABASE_TABLE+"._id=?",
				new String[]{Integer.toString(itemID)},
				null, null,null);
		
		
		if (mCursor != null) {
			// The cursor is returned on its first row. On an empty result moveToFirst returns
			// false and there is no row to read.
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
		   // The uid is compared with _id. The finally block below closes the cursor on both
		   // return paths.
		   mCursor =	db.query(DATABASE_TABLE,	new String[]{ COL_ID	}, "_id=?", new String[]{uid}, null, null,null);
		   if (mCursor.moveToFirst()) {
			  return true;
		   }else{
			  return false;
		   }
	    }finally{
	    	if (mCursor != null && !mCursor.isClosed()) {
	    		   mCursor.close();
	    		   mCursor = null;
	    	}
	    }
	}
	
	
	/**
	 * Create a item Audio table
	 * @param db
	 * @param pID
	 * @param cUID
	 * @param lMenuID
	 * @param lAlbumID
	 * @param lPreviewTrackResourceID
	 * @param cTitle
	 * @param cDescription
	 * @param tAudioText
	 * @param cDownloadUrl
	 * @param cStatus
	 * @param lDisplayOrder
	 * @param dUpdated
	 * @return
	 */
	public static long createItem(
			SQLiteDatabase db,
			String pID,
			String cUID,
			String lMenuID,
			String lAlbumID,
			String lPreviewTrackResourceID,
			String cTitle,
			String cDescription,
			String tAudioText,
			String cDownloadUrl,
			String cStatus,
			String lDisplayOrder,
			String dUpdated
			) {
		Log.d(AudioDB.class.getName(), "createItem()");
		Date dDate ;
		
		// The date is parsed and then formatted again in the device's default time zone. For
		// example, 10:00:00 +0000 is stored as 12:00:00 +0200 on a +0200 device.
		SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ZZZZZ");
        try {
        	dDate = myFormat.parse(dUpdated);        	
        } catch (ParseException e) {
             Log.e(AudioDB.class.getName(), e.toString());
            
             dDate = new Date();//If error, just return current time.
             
        }
        ContentValues initialValues = new ContentValues();
        // _id is taken from pID. insert returns the row id, or -1 if the row could not be written.
        initialValues.put(COL_ID, pID);
        initialValues.put(COL_UID, cUID);
        initialValues.put(COL_MENU_ID, lMenuID);
        initialValues.put(COL_ALBUM_ID, lAlbumID);
        initialValues.put(COL_PREVIEW_TRACK_ID,lPreviewTrackResourceID);
        initialValues.put(COL_TITLE, cTitle);
        initialValues.put(COL_DESCRIPTION, cDescription);
        initialValues.put(COL_AUDIO_TEXT, tAudioText);
        initialValues.put(COL_DOWNLOAD_URL,cDownloadUrl);
        initialValues.put(COL_STATUS, cStatus);
        initialValues.put(COL_DISPLAY_ORDER, lDisplayOrder);
        initialValues.put(COL_UPDATE, myFormat.format(dDate));
        return db.insert(DATABASE_TABLE, null, initialValues);
	}
	
	/**
	 * Delete a record of Audio table
	 * @param db
	 * @param mID
	 * @return
	 */
	public static boolean deleteItem(SQLiteDatabase db,String mID) {
		Log.d(AudioDB.class.getName(), "deleteItem()");
        return db.delete(DATABASE_TABLE, COL_ID + "=?", new String[]{String.valueOf(mID)}) > 0;
	}
	
	/**
	 * Update Audio table
	 * @param db
	 * @param pId
	 * @param cUID
	 * @param lMenuID
	 * @param lAlbumID
	 * @param lPreviewTrackResourceID
	 * @param cTitle
	 * @param cDescription
	 * @param cAudioText
	 * @param cDownloadUrl
	 * @param cStatus
	 * @param lDisplayOrder
	 * @param dUpdated
	 * @return
	 */
	public static boolean updateItem(
			SQLiteDatabase db,
			String pId,
			String cUID,
			String lMenuID,
			String lAlbumID,
			String lPreviewTrackResourceID,
			String cTitle,
			String cDescription,
			String cAudioText,
			String cDownloadUrl,
			String cStatus,
			String lDisplayOrder,
			String dUpdated
			) {
		Log.d(AudioDB.class.getName(), "updateItem()");
		ContentValues args = new ContentValues();
		Date dDate ;
		SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ZZZZZ");
        try {
        	 dDate = myFormat.parse(dUpdated); 
        } catch (ParseException e) {
             Log.e(AudioDB.class.getName(), e.toString());
            
             dDate = new Date();//If error, just return current time.
        }
        // _id is not among the values, so it only picks the row and never changes.
        args.put(COL_UID, cUID);
        args.put(COL_MENU_ID, lMenuID);
        args.put(COL_ALBUM_ID, lAlbumID);
        args.put(COL_PREVIEW_TRACK_ID, lPreviewTrackResourceID);
        args.put(COL_TITLE, cTitle);
        args.put(COL_DESCRIPTION, cDescription);
        args.put(COL_AUDIO_TEXT, cAudioText);
        args.put(COL_DOWNLOAD_URL, cDownloadUrl);
        args.put(COL_STATUS, cStatus);
        args.put(COL_DISPLAY_ORDER, lDisplayOrder);
        args.put(COL_UPDATE, myFormat.format(dDate));
        
        // Returns true only when a row with this _id was updated. A null pId becomes the text
        // "null".
        return db.update(DATABASE_TABLE,args, COL_ID + "=?", new String[]{String.valueOf(pId)})>0;
	}
	
	 
}
