/*
 * Lists the current menu's videos straight from the database cursor through a SimpleCursorAdapter,
 * which binds the title, description and video URL columns into each row. The adapter's
 * setViewImage override gets the video URL for the row's image view, derives a preview image URL
 * from it, and downloads that image on a background thread with LoadImageFromWebOperations. The
 * result is posted back to the UI thread. The cursor stays open and is managed by the activity,
 * since the adapter reads rows from it as the list scrolls. A click reads the video URL from the
 * clicked cursor row and hands it to an ACTION_VIEW intent.
 */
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

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import net.prisara.mobility.android.MobilityListActivity;
import net.prisara.mobility.db.VideoDB;

public class YoutubeNewList extends MobilityListActivity {
	
	/**
	 * Set in onCreate; the image binder uses it to load the placeholder drawable.
	 */
	Context contex;
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            ApplicationEx theApp = (ApplicationEx)getApplication();
            SQLiteDatabase SQLiteDB = theApp.getSQLiteDB();
            contex = getApplicationContext();
            
            // SimpleCursorAdapter needs the cursor to include a column named _id.
            Cursor  dataCursor = VideoDB.getAList(SQLiteDB, this.menuId);
            startManagingCursor(dataCursor);
            // The from and to arrays pair by index: title to the title view, description to the
            // description view, and video URL to the image view. Because the third target is an
            // ImageView, the adapter passes the URL string to setViewImage instead of setting
            // text.
            SimpleCursorAdapter adapter = new SimpleCursorAdapter(
                                                this,
                                                R.layout.youtube_new_list_row,
                                                dataCursor,
                                                new String[]{VideoDB.COL_TITLE, VideoDB.COL_DESCRIPTION, VideoDB.COL_VIDEO_URL},
                                                new int[]{R.id.youtubeNewListRowTitle, R.id.youtubeNewListRowDescription, R.id.youtubeNewListRowImage}
                                            ) {
                @Override
                public void setViewImage(final ImageView v, String value) {
                    try {
                        // Turn the watch URL into the URL of its preview image
                        String textURL = value.replace("http://www.youtube.com/watch?v=", "http://img.youtube.com/vi/");
                        textURL = textURL + "/0.jpg";
                        // Anonymous classes can capture only final locals, so the reassigned
                        // textURL is copied into a final variable.
                        final String imageURL = textURL;
                        // The bundled video icon shows until the preview arrives, and stays when
                        // the download or decode fails.
                        v.setImageDrawable(contex.getResources().getDrawable(R.drawable.video_icon));
                        v.setScaleType(ImageView.ScaleType.FIT_XY);
                        // A row view is bound again as the list scrolls: it takes the preview of
                        // the video it shows last.
                        v.setTag(imageURL);
                        // This runs each time a row is bound, and the image is fetched again every
                        // time because nothing is cached. The download runs off the UI thread,
                        // which may not use the network.
                        new Thread() {
                            public void run() {
                                final Drawable drawable = LoadImageFromWebOperations(imageURL);
                                // Views may only be changed on the UI thread, so the decoded
                                // drawable is handed back there.
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        // A null drawable leaves the icon in place, and the tag
                                        // check drops a result whose row has since been bound to
                                        // another video.
                                        if (null != drawable && imageURL.equals(v.getTag())) {
                                            v.setImageDrawable(drawable);
                                        }
                                    }
                                });
                            }
                        }.start();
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
     * Opens the URL, takes its content as an InputStream and decodes it with
     * Drawable.createFromStream, which returns null when the data cannot be decoded. Any exception
     * is logged and null is returned, and the stream is closed in every case once it was opened.
     */
    private Drawable LoadImageFromWebOperations(String url) {
    	Drawable d = null;
    	InputStream is = null;
    	try {
    		is = (InputStream) new URL(url).getContent();
    		d = Drawable.createFromStream(is, "src name");
    	} catch (Exception e) {
            Log.e(getClass().getName(), "Error while downloading the image", e);
    	} finally {
    		if (is != null) {
    			try {
    				is.close();
    			} catch (IOException e) {
    				Log.e(getClass().getName(), "Error while closing the image", e);
    			}
    		}
    	}
    	return d;
     }
    
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) 
	{
		super.onListItemClick(l, v, position, id);
		try {
		    // For a cursor-backed list, the item is the adapter's cursor moved to the clicked row,
		    // so getString reads that row's values.
		    Cursor selectedItem = (Cursor) l.getItemAtPosition(position);
		    String videoUrl = selectedItem.getString(selectedItem.getColumnIndex(VideoDB.COL_VIDEO_URL));
		    Intent videoIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(videoUrl));	    
		    startActivity(videoIntent);
		} catch(Exception e) {
	        Log.e(getClass().getName(), "Error while executing selected list item", e);		    
		}
	}
}
