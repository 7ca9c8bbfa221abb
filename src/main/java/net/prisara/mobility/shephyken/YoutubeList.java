/*
 * Lists the videos of the current menu, read from the application's SQLite database with the
 * inherited menuId. Each row's id, title, description and video URL are copied into YouTubeItem
 * objects that back a YouTubeListAdapter, so the list no longer depends on the cursor once
 * onCreate ends. Tapping a row sends an ACTION_VIEW intent for that item's video URL, and the
 * system picks the app that opens it. Any failure while building the list is logged, and the list
 * is left without an adapter.
 */
package net.prisara.mobility.shephyken;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;

import net.prisara.mobility.android.MobilityListActivity;
import net.prisara.mobility.android.imp.YouTubeItem;
import net.prisara.mobility.android.imp.YouTubeListAdapter;
import net.prisara.mobility.db.VideoDB;

public class YoutubeList extends MobilityListActivity {

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Cursor dataCursor = null;
        try {
            ApplicationEx theApp = (ApplicationEx)getApplication();
            SQLiteDatabase SQLiteDB = theApp.getSQLiteDB();
            dataCursor = VideoDB.getAList(SQLiteDB, this.menuId);
            // The activity manages the cursor's lifecycle alongside its own until it is closed below.
            startManagingCursor(dataCursor);
            ArrayList<YouTubeItem> videoList= new ArrayList<YouTubeItem>();
            // Column indexes are looked up once by name, outside the loop; getColumnIndex returns
            // -1 for a name the query did not select.
            int idColumn = dataCursor.getColumnIndex(VideoDB.COL_ID);
            int titleColumn = dataCursor.getColumnIndex(VideoDB.COL_TITLE);
            int descriptionColumn = dataCursor.getColumnIndex(VideoDB.COL_DESCRIPTION);
            // The video URL fills the fourth YouTubeItem argument, which onListItemClick reads
            // back with getVideoURL.
            int imagePreviewIDColumn = dataCursor.getColumnIndex(VideoDB.COL_VIDEO_URL);
            // moveToNext starts from before the first row and visits each row once; an empty
            // result leaves videoList empty, so the list shows no rows.
            while (dataCursor.moveToNext()) {
                int videoId = dataCursor.getInt(idColumn);
                String videoTitleString = dataCursor.getString(titleColumn);
                String videoDescriptionString = dataCursor.getString(descriptionColumn);
                String videoImageURLString = dataCursor.getString(imagePreviewIDColumn);
                videoList.add(new YouTubeItem(videoId, videoTitleString, videoDescriptionString, videoImageURLString));
            }
            // Rows are copied into the list, so the adapter does not need the cursor and it can be
            // closed at once. A closed cursor is one the activity must not requery on its restart.
            stopManagingCursor(dataCursor);
            dataCursor.close();
            YouTubeListAdapter adapter = new YouTubeListAdapter(this, videoList, R.layout.youtube_list_row);
            setListAdapter(adapter);
        } catch (Exception e) {
            Log.e(getClass().getName(), "Error while creating the activity", e);
        } finally {
            // This close runs only when the try stopped before the close above; after a normal run
            // the cursor is already closed and isClosed skips a second close.
            if (null != dataCursor && false == dataCursor.isClosed()) {
                dataCursor.close();
            }
        }
    }
    
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) 
	{
		super.onListItemClick(l, v, position, id);
		// The clicked row's item is cast to YouTubeItem, the type of the objects the adapter was
		// given.
		YouTubeItem selectedItem = (YouTubeItem) l.getItemAtPosition(position);
		
		Intent videoIntent = new Intent();
		videoIntent.setAction(Intent.ACTION_VIEW);
		videoIntent.setData(Uri.parse(selectedItem.getVideoURL()));
		startActivity(videoIntent);
	}
}
