package net.prisara.mobility.shephyken;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;

import net.prisara.mobility.android.MobilityListActivity;
import net.prisara.mobility.android.imp.VideoItem;
import net.prisara.mobility.android.imp.VideoListAdapter;
import net.prisara.mobility.db.ResourceDB;
import net.prisara.mobility.db.VideoDB;

/**
 * Displays the videos in a ListView
 */
public class VideoList extends MobilityListActivity {
 
	/*!
	 * @brief Called when a video list item is selected. This method displays the 
	 * screen title, the list of videos.
	 * @param Bundle savedInstanceState - saved instance state
	 * @return none 
	 * @see MobilityActivity.onCreate(Bundle)
	 */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);       
        // Declared outside the try so the finally block can close it on any exit path.
        Cursor c = null;
        
        try
        {	             
        	//get a reference to the application level
 			ApplicationEx appEx = (ApplicationEx)getApplication();
 			//get a reference to the sqlite db
 			SQLiteDatabase SQLiteDB = appEx.getSQLiteDB();
 			
 			//get a list of video items from the database
 		    c = VideoDB.getAList(SQLiteDB, menuId);
 		    
 		    // One VideoItem per cursor row, kept in cursor order.
 		    ArrayList<VideoItem> videoList = new ArrayList<VideoItem>(); 
 		    
 		    //get the columns' indexes
 			int idColumn = c.getColumnIndex(VideoDB.COL_ID);
 			// Column indexes are looked up once, not per row.
 			int titleColumn = c.getColumnIndex(VideoDB.COL_TITLE);
 			int descriptionColumn = c.getColumnIndex(VideoDB.COL_DESCRIPTION);
 			int imagePreviewIDColumn = c.getColumnIndex(VideoDB.COL_IMAGE_ID);
 			int videoURLColumn = c.getColumnIndex(VideoDB.COL_VIDEO_URL);
 			
 			// Every row assigns a fresh bitmap in one of the two branches, so no row reuses the
 			// previous row's image.
 			Bitmap bmp = null;
 	    
 	        //go through every row in the result set
 	        while (c.moveToNext()) 
 	        { 
 	            int videoId = c.getInt(idColumn);     
            	String videoTitleString = c.getString(titleColumn);
            	String videoDescriptionString = c.getString(descriptionColumn);
            	// An image id of 0 means the row has no preview, and the bundled video_icon is
            	// decoded instead.
            	int videoImagePreviewID = c.getInt(imagePreviewIDColumn);
            	String videoURLString = c.getString(videoURLColumn);
 	            	            	
 	            //read the blop from the resource table
 	            byte[] videoImageProviewBlop = videoImagePreviewID != 0 ? ResourceDB.getBlob(SQLiteDB, videoImagePreviewID) : null;
 	            //if there is an image ID for this row, and its image could be downloaded
 	            if(videoImageProviewBlop != null)
 	            {   	            	
	                //create a bitmap out of the blop
 	            	bmp = BitmapFactory.decodeByteArray(videoImageProviewBlop, 0, videoImageProviewBlop.length);
 	            }
 	            else
 	            {
 	            	//create a bitmap out of the default image
 	            	bmp = BitmapFactory.decodeResource(getResources(), R.drawable.video_icon);
 	            }
 	            
 	           videoList.add(new VideoItem(videoId, videoTitleString, videoDescriptionString, bmp, videoURLString));
 	        }
 	        
 			// Closed as soon as the rows are copied. The finally block then skips it because
 			// isClosed is true.
 			c.close();
 			
 			//create the adapter for this video list item
        	VideoListAdapter adapter = new VideoListAdapter(this, videoList, R.layout.video_list_row);
 			//set the adapter for the specified list
        	setListAdapter(adapter);	        
        }
        catch(Exception e)
        {
	        // If anything throws before setListAdapter, no adapter is set.
	        Log.e(getClass().getName(), "Error while creating the activity", e);
        }
        finally
 		{
 			if(c != null && c.isClosed() == false)
 			{
 				c.close();
 			}
 		}
    }
    
    @Override
    protected void onListItemClick(ListView lv, View v, int position, long id) {
	    	
    	super.onListItemClick(lv, v, position, id);
 
    	//read the selected video item
    	VideoItem videoItem = (VideoItem) lv.getItemAtPosition(position);
 
    	// The cast above assumes the adapter returns VideoItem objects. The URL goes out as
    	// ACTION_VIEW, so the system picks the app that plays it rather than VideoItemView.
    	Intent videoIntent = new Intent();
        videoIntent.setAction(Intent.ACTION_VIEW);
        videoIntent.setData(Uri.parse(videoItem.getVideoURL()));
		startActivity(videoIntent);
    }
}
