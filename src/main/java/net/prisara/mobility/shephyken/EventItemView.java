/*
 * Shows one event with native views only. It copies every column of the event row, closes the
 * cursor, then fills the title, date, photo, city/state, venue and text views. It also sets up two
 * buttons that open links through ACTION_VIEW intents. Each optional section is filled only when
 * its data is present, so views for absent sections keep what the layout gives them. Any exception
 * is logged, and the screen stays partly filled.
 */
package net.prisara.mobility.shephyken;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.util.Linkify;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import net.prisara.mobility.android.MobilityActivity;
import net.prisara.mobility.db.Events;
import net.prisara.mobility.db.ResourceDB;

public class EventItemView extends MobilityActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Cursor dataCursor = null;
		try {
			setContentView(R.layout.event_item);
			ApplicationEx appEx = (ApplicationEx) getApplication();
			SQLiteDatabase sqliteDB = appEx.getSQLiteDB();
			
			// itemId is inherited from the superclass; each column is read from wherever getItem
			// leaves the cursor positioned.
			dataCursor = Events.getItem(sqliteDB, itemId);
			
			String titleString = dataCursor.getString(dataCursor.getColumnIndex(Events.COL_TITLE));
			String dateString = dataCursor.getString(dataCursor.getColumnIndex(Events.COL_DATE));
			int photoResourceID = dataCursor.getInt(dataCursor.getColumnIndex(Events.COL_PHOTO_ID));
			String cityString = dataCursor.getString(dataCursor.getColumnIndex(Events.COL_CITY));
			if(cityString==null) cityString = "";
			String stateString = dataCursor.getString(dataCursor.getColumnIndex(Events.COL_STATE));
			if(stateString==null) stateString = "";
			String venueString = dataCursor.getString(dataCursor.getColumnIndex(Events.COL_VENUE));
			int photoLocaionResourceID = dataCursor.getInt(dataCursor.getColumnIndex(Events.COL_LOC_IMAGE_ID));
			String locationURLString = dataCursor.getString(dataCursor.getColumnIndex(Events.COL_LOC_URL));
			String textString = dataCursor.getString(dataCursor.getColumnIndex(Events.COL_TEXT));
			// Declared final so the read-more click listener below can capture it.
			final String moreURL = dataCursor.getString(dataCursor.getColumnIndex(Events.COL_MORE_URL));
			dataCursor.close();
			
			//Title Field
			TextView titleItem = (TextView) findViewById(R.id.EventItemTitle);
			titleItem.setText(titleString);
			
			//Date Field
			if((dateString!=null) && (dateString.length()>0)){
				// The stored form is parsed with a numeric zone offset and shown as an abbreviated
				// month, day and year, in the default locale.
				DateFormat dfi = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ZZZZZ");
				DateFormat dfo = new SimpleDateFormat("MMM dd, yyyy");
				TextView dateItem = (TextView) findViewById(R.id.EventItemDate);
				// an unreadable date leaves the date out, not the rest of the event
				try {
					dateItem.setText(dfo.format(dfi.parse(dateString)));
				} catch (ParseException parseException){
					Log.e(getClass().getName(), "Failed to convert a date " + dateString);
				}
			}

			//Photo
			// an image whose download failed is left out, not the rest of the screen
			byte[] blob = photoResourceID!=0 ? ResourceDB.getBlob(sqliteDB, photoResourceID) : null;
			if(blob != null){
				Bitmap bmp = BitmapFactory.decodeByteArray(blob, 0, blob.length);
				((ImageView)findViewById(R.id.EventItemImage)).setImageBitmap(bmp);
			}
			
			//City State
			if((cityString.length()!=0) ||(stateString.length()!=0)){
				// City A and state B give the city_state text followed by " A/B"; city A alone
				// gives the prefix and " A".
				String cityStateString = getString(R.string.city_state)+" ";
				if(cityString.length()!=0) cityStateString = cityStateString + cityString;
				if(stateString.length()!=0){
					if(cityString.length()!=0) cityStateString = cityStateString + "/";
					cityStateString = cityStateString + stateString;
				}
				((TextView)findViewById(R.id.EventItemLocationCityState)).setText(cityStateString);
			}
			
			//Venue
			if((venueString!=null) &&(venueString.length()!=0)){
				String venueFullString = getString(R.string.venue)+" "+venueString;
				TextView venueItem = (TextView) findViewById(R.id.EventItemLocationVenue);
				venueItem.setText(venueFullString);
			}
			
			//Location URL
			if(((locationURLString!=null && locationURLString.length()!=0))||(photoLocaionResourceID!=0)){
				Button locationButtonItem = (Button) findViewById(R.id.EventItemButtonLocationMoreURL);
				locationButtonItem.setText(getString(R.string.more_info));
				if(photoLocaionResourceID!=0){
					//Blob, create a local file and set the file path
					locationURLString = ResourceDB.createLocalFile(
							getApplicationContext(),
							sqliteDB, 
							photoLocaionResourceID)[1];
				}
				// A final copy is needed because locationURLString is reassigned above, and the
				// anonymous listener can only capture final locals.
				final String locationUrl = locationURLString;
				locationButtonItem.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v){
						// The URL is read when the button is clicked, not when the screen is
						// built.
						Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(locationUrl));
						startActivity(browserIntent);
					}
				});
			}
			
			//Text
			if((textString!=null) && (textString.length()>0)){
				// Linkify.ALL turns web addresses, email addresses, phone numbers and map
				// addresses in the text into links.
				TextView textItem = (TextView) findViewById(R.id.EventItemText);
				// the mask only takes effect on the following setText
				textItem.setAutoLinkMask(Linkify.ALL);
				textItem.setText(textString);
			}
			
			//More Url
			if((moreURL!=null) &&(moreURL.length()!=0)){
				Button readMoreButtonItem = (Button) findViewById(R.id.EventItemButonMoreURL);
				readMoreButtonItem.setText(getString(R.string.read_more));
				readMoreButtonItem.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v){
						Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(moreURL));
						startActivity(browserIntent);
					}
				});
			}
		} catch (Exception e){
			Log.e(getClass().getName(), "Error while creating the activity",e);
		} finally {
			// This runs only when an exception struck before the early close above, which left the
			// cursor open.
			if(dataCursor!=null && !(dataCursor.isClosed()))
				dataCursor.close();
		}
		
	}
}
