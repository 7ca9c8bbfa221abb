package net.prisara.mobility.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Manages videos data in local database
 * 
 * 
 *
 */
public class VideoDB {

	
	public static String TABLE_VIDEOS = "ITX_Videos";
	public static String COL_ID = "_id";
	public static String COL_UID = "ITX_cUID";
	public static String COL_MENU_ID = "ITX_lMenuID";
	public static String COL_IMAGE_ID = "ITX_lImageResourceID";
	public static String COL_TITLE = "ITX_cTitle";
	public static String COL_DESCRIPTION = "ITX_cDescription";
	public static String COL_VIDEO_URL = "ITX_cURL";
	public static String COL_PREVIW_URL = "ITX_cPreviewURL";
	public static String COL_STATUS = "ITX_cStatus";
	public static String COL_DISPLAY_ORDER = "ITX_lDisplayOrder";
	public static String COL_UPDATE = "ITX_dUpdated";
	public static String COL_DATA = "ITX_bData";
	
    
	/**
	 * Return the list of videos from the database.
	 * 
	 * @return videoLst a cursor over the videos list
	 */
    public static Cursor getAList(SQLiteDatabase mDb,int menuId){
    	// Only rows with status "P" in the given menu are listed, in ascending display order; the
    	// caller closes the cursor.
    	return mDb.query(TABLE_VIDEOS, new String[] { COL_ID,COL_TITLE,COL_DESCRIPTION,COL_IMAGE_ID,COL_VIDEO_URL}, 
				 COL_STATUS + "=? AND " + COL_MENU_ID + "=?", new String[]{"P",Integer.toString(menuId)}, null, null, COL_DISPLAY_ORDER+" ASC" );
    }     
    
	/**
	 * Return the list of videos from the database for a specific menu. 
	 * The cursor contains also the resource blob data which can be used for preview
	 * 
	 * @return videoLst a cursor over the videos list
	 */
    public static Cursor getAListBlob(SQLiteDatabase mDb,int menuId){
		// Implicit join on the image resource id: a video whose image id has no row in
		// ITX_Resources is left out of the result.
		Cursor videoLst = mDb.query(TABLE_VIDEOS + " , ITX_Resources", 
				new String[] { TABLE_VIDEOS + "." + COL_ID,COL_TITLE,COL_DESCRIPTION,COL_VIDEO_URL,COL_PREVIW_URL,COL_DATA}, 
				TABLE_VIDEOS + "."+ COL_STATUS + "=?" 
				+ " AND " + TABLE_VIDEOS + "."+ COL_MENU_ID + "=?"
				+ " AND " + "ITX_Resources" + "._id" + "=" + TABLE_VIDEOS + "."+ COL_IMAGE_ID + " ", 
				new String[]{"P",Integer.toString(menuId)}, null, null, COL_DISPLAY_ORDER+" ASC" );
    	
		// The cursor is returned already on its first row; callers should still check getCount()
		// and must close it.
		if (videoLst != null) {
			videoLst.moveToFirst();
		}
    	
    	return videoLst;
    }    
    
    
    /**
     * Get the details of a video identified by videoID
     * 
     * @param videoID - identifier of the video 
     * @return the title and URL of the video
     */
    public static Cursor getItem(SQLiteDatabase mDb,int videoID){
    	// The id is bound as a string, e.g. 42 becomes "42".
    	Cursor myCursor = mDb.query(TABLE_VIDEOS,new String[] { COL_TITLE,COL_VIDEO_URL}, 
    								COL_ID + "=?", new String[]{Integer.toString(videoID)}, 
    								null, null, null);
    	// Positioned on the single matching row if any; with no match the cursor is empty, and the
    	// caller must close it either way.
    	if (myCursor != null) {
    		myCursor.moveToFirst();
    	}
    	
    	return myCursor;
    }
	
    
	/**
	 * Check if the the ID is already in the database. Returns true if the id exists in the database, false if not
	 * 
	 * @param the_id - the videoID from the database
	 * @return boolean - exist or not
	 * @throws SQLException
	 */
	public static boolean existID(SQLiteDatabase mDb,String the_id) throws SQLException{
	   	Cursor mCursor = null;
	   	boolean toReturn = false;

    	try{
    		// Only _id is fetched, because existence is all that is checked.
    		mCursor = mDb.query(TABLE_VIDEOS, new String[] { COL_ID} , 
    						 	COL_ID + "=?", new String[]{the_id}, null, null, null );

    		if ( mCursor.moveToFirst() ) { 
    			toReturn = true;
    		}
    		
    		return toReturn;
    	}
    	finally{
    		if ( (mCursor != null) && !mCursor.isClosed() ){
    			mCursor.close();
    		}
    	}	    
    }    
	
      
    
    /**
     * Adds a new video to the database
     * 
     * @param itemId - the ID of the video
     * @param uId - the UID of the video (in the resource)
     * @param menuId - the ID of the menu to which this video belongs
     * @param imageId - the ID of the image from the resource 
     * @param title - the title of the video
     * @param description - the video description
     * @param url - the video URL
     * @param previewUrl - the preview URL
     * @param status - the status of the video
     * @param displayOrder - the order on which is displayed in list
     * @param update - the last update timestamp
     * 
     * @return long - the ID of the inserted item
     */
    public static long createItem(SQLiteDatabase mDb, String itemId, String uId, String menuId, String imageId, 
    		                      String title,String description,String url,String previewUrl,String status, 
    		                      String displayOrder,String update) {
    	Log.d( VideoDB.class.getName(), "createItem()");
    	Date lastUpdate = null;    	 

    	// Expects a timestamp such as "yyyy-MM-dd HH:mm:ss +0100"; a parse failure falls back to
    	// the current time instead of rejecting the row.
    	SimpleDateFormat updateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ZZZZZ");

    	try {
    		lastUpdate = updateTime.parse(update);
		} catch (ParseException e) {
			Log.e(VideoDB.class.getName(), e.toString());
			lastUpdate = new Date();
		}
    	
		ContentValues initialValues = new ContentValues();
		
		// The caller supplies _id, so a video id that already exists makes insert fail and return
		// -1.
		initialValues.put(COL_ID, itemId);
		initialValues.put(COL_UID, uId);		
		initialValues.put(COL_MENU_ID, menuId);
		initialValues.put(COL_IMAGE_ID, imageId);
		initialValues.put(COL_TITLE, title);
		initialValues.put(COL_DESCRIPTION, description);
		initialValues.put(COL_VIDEO_URL, url);
		initialValues.put(COL_PREVIW_URL, previewUrl);
		initialValues.put(COL_STATUS, status);
        initialValues.put(COL_DISPLAY_ORDER, displayOrder);
        // Stored re-formatted in the device's default zone, so the stored text can differ from the
        // input while holding the same instant.
        initialValues.put(COL_UPDATE, updateTime.format(lastUpdate) );
		
        return mDb.insert(TABLE_VIDEOS, null, initialValues);
    }    
    
    
    /**
     * Delete the video with the given id
     *
     * @param videoId - the id of the video
     * @return true if deleted, false otherwise
     */
    public static boolean deleteItem(SQLiteDatabase mDb, String videoId) {
    	Log.d( VideoDB.class.getName(), "deleteItem()");
        // True only if a row was removed; an unknown id gives false.
        return mDb.delete(TABLE_VIDEOS, COL_ID + "=?", new String[] {String.valueOf(videoId)}) > 0;
    }
    
    
    /**
     * Update a video using the parameters provided
     * @param itemId - the ID of the video
     * @param uId - the UID of the video (in the resource)
     * @param menuId - the ID of the menu to which this video belongs
     * @param imageId - the ID of the image from the resource 
     * @param title - the title of the video
     * @param description - the video description
     * @param url - the video URL
     * @param previewUrl - the preview URL
     * @param status - the status of the video
     * @param displayOrder - the order on which is displayed in list
     * @param update - the last update timestamp
     * 
     * @return - true if item updated
     */
    public static boolean updateItem(SQLiteDatabase mDb,String itemId, String uId, String menuId, String imageId, 
                                     String title,String description,String url,String previewUrl,String status, 
                                     String displayOrder,String update) {
    	Log.d( VideoDB.class.getName(), "updateItem()");
    	Date lastUpdate = null;    
    	ContentValues args = new ContentValues();
    	SimpleDateFormat updateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ZZZZZ");
    	
    	try {
    		lastUpdate = updateTime.parse(update);
		} catch (ParseException e) {
			Log.e(VideoDB.class.getName(), e.toString());
			lastUpdate = new Date();
		}
		
		// Every column except _id is overwritten, so callers must pass current values for fields
		// they do not mean to change.
		args.put(COL_UID, uId);
		args.put(COL_MENU_ID, menuId);
		args.put(COL_IMAGE_ID, imageId);
		args.put(COL_TITLE, title);
		args.put(COL_DESCRIPTION, description);
		args.put(COL_VIDEO_URL, url);
		args.put(COL_PREVIW_URL, previewUrl);
		args.put(COL_STATUS, status);
        args.put(COL_DISPLAY_ORDER, displayOrder);
        args.put(COL_UPDATE, updateTime.format(lastUpdate) );
        
        // False means no video has this id; no row is created in that case.
        return mDb.update(TABLE_VIDEOS, args, COL_ID + "=?", new String[] {String.valueOf(itemId)}) > 0;
    }   
	
    
}
