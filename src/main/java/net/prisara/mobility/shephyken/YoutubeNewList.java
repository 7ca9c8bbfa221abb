package net.prisara.mobility.shephyken;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import java.io.InputStream;
import java.net.URL;

import net.prisara.mobility.android.MobilityListActivity;
import net.prisara.mobility.db.VideoDB;

public class YoutubeNewList extends MobilityListActivity {
	
	Context contex;
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            ApplicationEx theApp = (ApplicationEx)getApplication();
            SQLiteDatabase SQLiteDB = theApp.getSQLiteDB();
            contex = getApplicationContext();
            
            // The cursor stays open and managed, because SimpleCursorAdapter reads rows from it as
            // they are displayed.
            Cursor  dataCursor = VideoDB.getAList(SQLiteDB, this.menuId);
            startManagingCursor(dataCursor);
            // Columns bind to views in order, so the video URL column goes to the ImageView and
            // setViewImage receives that URL.
            SimpleCursorAdapter adapter = new SimpleCursorAdapter(
                                                this,
                                                R.layout.youtube_new_list_row,
                                                dataCursor,
                                                new String[]{VideoDB.COL_TITLE, VideoDB.COL_DESCRIPTION, VideoDB.COL_VIDEO_URL},
                                                new int[]{R.id.youtubeNewListRowTitle, R.id.youtubeNewListRowDescription, R.id.youtubeNewListRowImage}
                                            ) {
                @Override
                public void setViewImage(ImageView v, String value) {
                    try {
                        // Turn the watch URL into the URL of its preview image
                        String textURL = value.replace("http://www.youtube.com/watch?v=", "http://img.youtube.com/vi/");
                        textURL = textURL + "/0.jpg";
                        // This runs each time a row is bound, and the image is fetched again every
                        // time because nothing is cached.
                        Drawable drawable = LoadImageFromWebOperations(textURL);
                        // Null means the download or decode failed, so the bundled video icon is
                        // shown instead.
                        if (null == drawable) {
                            drawable = contex.getResources().getDrawable(R.drawable.video_icon);
                        }
                        v.setImageDrawable(drawable);
                        v.setScaleType(ImageView.ScaleType.FIT_XY);
                    } catch (Exception e) {
                        Log.e(getClass().getName(), "Error while displaying an image", e);
                    }
                }
            };
            setListAdapter(adapter);
        } catch (Exception e) {
            Log.e(getClass().getName(), "Error while creating the activity", e);
        }
    }
    
    /**
     * Returns null on any failure instead of throwing, so callers need to check for null.
     */
    private Drawable LoadImageFromWebOperations(String url) {
    	Drawable d = null;
    	try {
    		InputStream is = (InputStream) new URL(url).getContent();
    		d = Drawable.createFromStream(is, "src name");
    	} catch (Exception e) {
            Log.e(getClass().getName(), "Error while downloading the image", e);
    	}
    	return d;
     }
    
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) 
	{
		super.onListItemClick(l, v, position, id);
		try {
		    // With a cursor adapter the item is the cursor itself, moved to the clicked row.
		    Cursor selectedItem = (Cursor) l.getItemAtPosition(position);
		    String videoUrl = selectedItem.getString(selectedItem.getColumnIndex(VideoDB.COL_VIDEO_URL));
		    Intent videoIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(videoUrl));	    
		    startActivity(videoIntent);
		} catch(Exception e) {
	        Log.e(getClass().getName(), "Error while executing selected list item", e);		    
		}
	}
}
