/*
 * Shows the albums of one menu, read from the application's SQLite database. Each row shows a
 * title, a description and a cover image decoded from a blob column. Tapping a row opens the
 * audio-list activity for that album, passing its id, title and download URL as extras.
 */
package net.prisara.mobility.shephyken;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import net.prisara.mobility.android.MobilityListActivity;
import net.prisara.mobility.db.AlbumDB;
import net.prisara.mobility.intent.MobilityIntent;

public class AlbumList extends MobilityListActivity {

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try
		{
			//Set the correct layout
			setContentView(R.layout.list_of_items);
			ApplicationEx appEx = (ApplicationEx) getApplication();
			SQLiteDatabase sqliteDB = appEx.getSQLiteDB();

			TextView title = (TextView) findViewById(R.id.listScreenTitle);
			title.setText(screenCaption);	

			// Albums for the inherited menuId. startManagingCursor ties the cursor's life to this
			// activity's lifecycle.
			Cursor dataCursor = AlbumDB.getAListBlob(sqliteDB, menuId);
			startManagingCursor(dataCursor);

			// Column names and view ids pair up by position. Because the cover image id column is
			// bound to an ImageView, the adapter calls setViewImage for it.
			SimpleCursorAdapter dataCursorAdapter = new SimpleCursorAdapter(this, R.layout.album_list_row, dataCursor, 
					new String[] {AlbumDB.COL_TITLE, AlbumDB.COL_DESCRIPTION, AlbumDB.COL_COVER_IMAGE_ID}, 
					new int[] {R.id.albumListRowTitle, R.id.albumListRowDescription, R.id.albumListRowImage}){
				// The cover image is read from the row's blob column instead of the bound value
				@Override
				public void setViewImage(ImageView v, String value){
					try
					{
						// While a row is being bound, the adapter's cursor is already moved to
						// that row, so the blob read here belongs to that row.
						Cursor cursor = getCursor();
						byte[] blob = cursor.getBlob(cursor.getColumnIndex("ITX_bData"));
						// decodeByteArray returns null for bytes it cannot decode, which leaves
						// the view without a bitmap.
						v.setImageBitmap(BitmapFactory.decodeByteArray(blob, 0, blob.length)); 
						v.setScaleType(ImageView.ScaleType.FIT_XY);
					}
					catch (Exception e)
					{
						Log.e(getClass().getName(), "Error while displaying an image", e);
					}
				}
			};
			setListAdapter(dataCursorAdapter);
		}
		catch (Exception e)
		{
			// Any failure here is only logged, so the screen can open with no list adapter set.
			Log.e(getClass().getName(), "Error while creating the activity", e);
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		try{
			//Get the cursor
			Cursor c = (Cursor) l.getItemAtPosition(position);

			//Get the data from the cursor
			int albumId = c.getInt(c.getColumnIndex(AlbumDB.COL_ID));
			String albumTitle = c.getString(c.getColumnIndex(AlbumDB.COL_TITLE));
			String downloadURL = c.getString(c.getColumnIndex(AlbumDB.COL_DOWNLOAD_URL));

			//Launch an intent to start the audio list
			Intent i = new Intent(getApplication().getPackageName() + ".AUDIO_LIST");
			// The album id is put as an int, so the receiver must read it as an int extra.
			i.putExtra(MobilityIntent.INTENT_PARAM_ID, albumId);
			i.putExtra(MobilityIntent.INTENT_PARAM_SCREEN_CAPTION, albumTitle);
			i.putExtra(MobilityIntent.INTENT_PARAM_URL, downloadURL);
			startActivity(i);
		}
		catch (Exception e)
		{
			Log.e(getClass().getName(), "Error while executing selected list item", e);
		}
	}
}
