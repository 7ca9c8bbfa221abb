package net.prisara.mobility.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 
 * Provides CRUD functionality for access to the Resources database data 
 * <BR><BR>
 * 
 */
public class ResourceDB {
	
    /**
     * Column and table names must match the ITX_Resources schema; VideoDB.getAListBlob joins this
     * table by the literal "ITX_Resources" and "_id".
     */
    public static final String COL_ROWID = "_id";
    public static final String COL_MIME_TYPE = "ITX_cMimeType";
    public static final String COL_BLOB_DATA = "ITX_bData";
    public static final String COL_UPDATE = "ITX_dUpdated";    
    public static final String DATABASE_TABLE = "ITX_Resources";
    
    
	/**
	 * Get a blob data from a table identified by resourceID.
	 * If data don't exist, return null
	 * 
	 * @param resourceID the id od the attachment
	 * @return Blob - the blob data from database
	 * @throws SQLException if it cannot get blob data
	 */    
    public static byte[] getBlob(SQLiteDatabase mDb,int resourceID) throws SQLException {
    	// Declared outside the try so the finally block can close it on every return path,
    	// including the early null return.
    	Cursor myCursor = null;
    	byte[] blob = null;
    	
    	try{
    		myCursor = mDb.query(true, DATABASE_TABLE,new String[] { COL_BLOB_DATA}, 
        				 		COL_ROWID + "=" + resourceID, null, null, null, null, null);
    		
    		// An empty cursor means no row has this id, which callers see as null rather than an
    		// exception.
    		if ( !myCursor.moveToFirst() ){
    			return null;
    		}
    		else{
    			blob = myCursor.getBlob(0);
        	 
	    		return blob;
    		}
    	
    	} finally{
    		if ( (myCursor != null) && !myCursor.isClosed() ){
    			myCursor.close();
    		}
    	}
    }   
 
	/**
	 * Return a Cursor positioned at the entry that matches the given resourceID
	 * 
	 * @param resourceID id of attachment to retrieve  - resourceID
	 * @return Cursor positioned to matching entry, if found
     * @throws SQLException if resource could not be found/retrieved
     */
    public static Cursor getResource(SQLiteDatabase mDb,int resourceID) throws SQLException{
    	// The caller owns the returned cursor and must close it; it is left open so the caller can
    	// read all three columns.
    	Cursor mCursor = mDb.query(DATABASE_TABLE,  
    							   new String[] { COL_MIME_TYPE, COL_BLOB_DATA,  COL_UPDATE},
    							   COL_ROWID + "=" + resourceID, null, null, null, null);
    	
    	// Result is ignored: with no matching row the cursor is still returned, so callers should
    	// check getCount() before reading.
    	mCursor.moveToFirst();
    	
    	return mCursor;
    }     
        
    
    
	/**
	 * Write the resource identified by resourceID to a local file
	 * 
	 * @param resourceID id of attachment to write  - resourceID
	 * @return the mime type and the local file URL of the resource
     * @throws SQLException if resource could not be found/retrieved
     * @throws IOException if the local file could not be written
     */
    public static String[] createLocalFile(Context context,SQLiteDatabase mDb,int resourceID) throws SQLException, IOException{
    	String mimeType = null;
    	byte [] attachment = null;
    	String localUrl = "file:///data/data/".concat(context.getPackageName()).concat("/files/");
    	String fileName = "resource_file";
    	String[] result = new String[2];
    	Cursor mCursor = null;
    	FileOutputStream fOut = null;
    	     	
    	try{
    		mCursor = getResource(mDb,resourceID);
    		
    		// With no matching row, getResource returns an empty cursor and this read throws; a
    		// null mime type fails on toLowerCase below.
    		mimeType = mCursor.getString(mCursor.getColumnIndex(ResourceDB.COL_MIME_TYPE));
    		// Lower-casing makes the extension match case-insensitive, e.g. "Image/JPEG" still
    		// maps to ".jpg".
    		mimeType = mimeType.toLowerCase();
    		attachment = mCursor.getBlob(mCursor.getColumnIndex(ResourceDB.COL_BLOB_DATA));
    		// Closed before the file write so the cursor is not held during I/O; the finally block
    		// only closes it if an exception came first.
    		mCursor.close();
    		
    		// The same base name is used for every resource, so each call overwrites the previous
    		// file with that extension; unknown types get no extension at all.
    		if ( (mimeType.equals("application/pdf") ) ){    				     		
				fileName = fileName.concat(".pdf");		
			}else if ( (mimeType.equals("application/msword") )){
				fileName = fileName.concat(".doc");		
			}else if ( (mimeType.equals("image/jpeg") )){
				fileName = fileName.concat(".jpg");		
			}else if ( (mimeType.equals("image/gif") )){
				fileName = fileName.concat(".gif");		  						
			}else if ( (mimeType.equals("image/bmp") )){
				fileName = fileName.concat(".bmp");
			}else if ( (mimeType.equals("image/png") )){
				fileName = fileName.concat(".png");		  						
			}else if ( (mimeType.endsWith("mp3") )){
				mimeType = "audio/mp3";
				fileName = fileName.concat(".mp3");                		  						
			}
    		//FileNotFoundException
    		fOut = context.openFileOutput( fileName, Context.MODE_WORLD_READABLE);
    		fOut.write(attachment);

    		fOut.flush();
    		
    		localUrl = localUrl.concat(fileName);
    		result[0] = mimeType;
    		result[1] = localUrl;
    		
        	return result;
    	}
    	finally{
    		if ( (mCursor != null) && !mCursor.isClosed() ){
    			mCursor.close();
    		}    		
    		if (fOut != null){
    			fOut.close();
    		}
    	}
    }   
    
    
	/**
	 * Check if the resource ID is already in the database
	 * 
	 * @param resourceID
	 * @return Boolean - exist or not
	 * @throws SQLException
	 */
	public static boolean existID(SQLiteDatabase mDb,String resourceID) throws SQLException{
	   	Cursor mCursor = null;

    	try{
    		// Bound as a parameter, so the id string is compared as given.
    		mCursor = mDb.query(DATABASE_TABLE, new String[] { COL_ROWID} , 
    						 	COL_ROWID + "=?", new String[]{resourceID}, null, null, null );

    		if ( mCursor.moveToFirst() ) { 
    			return true;
    		}
    		else{
    			return false;
    		}
    	}
    	finally{
    		if ( (mCursor != null) && !mCursor.isClosed() ){
    			mCursor.close();
    		}
    	}
	    
    }  
	
	
	/**
	 * Create a new resource using the resouceID AND attachemnt details provided. If the resource
     * is successfully created return the new rowId for that attachment, otherwise return
     * a -1 to indicate failure.
     * 
     */
    public static long createItem(SQLiteDatabase mDb,String resourceID, String mimeType, byte[] blobData, String lastUpdateTimestamp) {
    	Log.d( ResourceDB.class.getName(), "createItem()");
    	Date lastUpdate = null;  
    	long id = 0;
    	// ZZZZZ is the RFC 822 zone offset, e.g. "+0100"; inputs must carry it or parsing fails.
    	SimpleDateFormat updateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ZZZZZ");
    	
    	try {
			// On a parse failure the row gets the current time instead, so a bad timestamp never
			// blocks the insert.
			lastUpdate = updateTime.parse(lastUpdateTimestamp);
			
		} catch (ParseException e) {
			Log.e(ResourceDB.class.getName(), e.toString());
			lastUpdate = new Date();
		}

		ContentValues initialValues = new ContentValues();
       
		// The caller supplies _id, so inserting an id that already exists fails and insert returns
		// -1.
		initialValues.put(COL_ROWID, resourceID);
		initialValues.put(COL_MIME_TYPE, mimeType);
        initialValues.put(COL_BLOB_DATA, blobData);
        // Re-formatting stores the instant in the device's default zone: 14:00:00 +0100 is stored
        // as 13:00:00 +0000 on a UTC device.
        initialValues.put(COL_UPDATE, updateTime.format(lastUpdate) );
       
        id = mDb.insert(DATABASE_TABLE, null, initialValues);       
    
        return id;
    }    	
	
    
    /**
     * Delete the resource with the given rowId
     * 
     * @param rowId id of resourse to delete
     * @return true if deleted, false otherwise
     */
    public static boolean deleteItem(SQLiteDatabase mDb,String rowId) {
    	Log.d( ResourceDB.class.getName(), "deleteItem()");
        // True only if at least one row was removed; an unknown id gives false, not an error.
        return mDb.delete(DATABASE_TABLE, COL_ROWID + "=?", new String[] {String.valueOf(rowId)}) > 0;
    }
    
    
    
    /**
     * Update a resource using the parameters provided
     */
    public static boolean updateItem(SQLiteDatabase mDb,int rowID,String mimeType, byte[] blobData, String lastUpdateTimestamp) {
    	Log.d( ResourceDB.class.getName(), "updateItem()");
    	Date lastUpdate = null;  
    	ContentValues args = new ContentValues();
    	SimpleDateFormat updateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ZZZZZ");
    	
    	try {
			lastUpdate = updateTime.parse(lastUpdateTimestamp);
			
		} catch (ParseException e) {
			Log.e(ResourceDB.class.getName(), e.toString());
			lastUpdate = new Date();
		}


        args.put(COL_MIME_TYPE, mimeType);
        args.put(COL_BLOB_DATA, blobData);
        args.put(COL_UPDATE, updateTime.format(lastUpdate) );
        
        // Mime type, blob and timestamp are all replaced; false means no row had this id.
        return mDb.update(DATABASE_TABLE, args, COL_ROWID + "=" + rowID, null) > 0;
    } 
            
}
