/*
 * Lists the events for the current menu, with a title and a formatted date in each row, and opens
 * the HTML event screen when a row is tapped. onCreate picks the portrait or landscape row layout
 * from the current orientation. It records that layout's title view id in layoutTitleID, which
 * onListItemClick later reads to get the tapped row's title. The activity manages the cursor, and
 * the adapter's date hook rewrites the raw stored date after the default binding.
 */
package net.prisara.mobility.shephyken;

import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import net.prisara.mobility.android.MobilityListActivity;
import net.prisara.mobility.db.Events;
import net.prisara.mobility.intent.MobilityIntent;

public class EventList extends MobilityListActivity{
	/**
	 * This is the title view id of whichever row layout onCreate chose; it is needed because the
	 * portrait and landscape layouts use different ids.
	 */
	private int layoutTitleID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// sqliteDb and menuId are inherited from the superclass.
			Cursor dataCursor= Events.getAList(sqliteDb, menuId);
			// Once the cursor is handed over, the activity ties the cursor's deactivation, requery
			// and close to its own lifecycle.
			startManagingCursor(dataCursor);
			// Declared final so both anonymous adapters can capture them. One pair serves every
			// row.
			final SimpleDateFormat dateFormatIn = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ZZZZZ");
			final SimpleDateFormat dateFormatOut = new SimpleDateFormat("MMM dd, yyyy");
			SimpleCursorAdapter listAdapter;
			if(getResources().getConfiguration().orientation
					==Configuration.ORIENTATION_PORTRAIT){
				listAdapter = new SimpleCursorAdapter(
						this, 
						R.layout.event_list_row,
						dataCursor,
						new String[]{Events.COL_TITLE,Events.COL_DATE},
						new int[]{R.id.eventListRowTitle,R.id.eventListRowDate}){
					@Override
					public void setViewText(TextView v, String text){
						// The default binding writes the raw text first. For the date view it is
						// then replaced by the reformatted date, so a parse failure leaves the raw
						// stored text showing.
						super.setViewText(v, text);
						if(v.getId()==R.id.eventListRowDate){
							if((text!=null) && (text.length()>0)){
								try {
									v.setText(dateFormatOut.format(dateFormatIn.parse(text)));
								} catch (ParseException parseException){
									Log.e(getClass().getName(), "Failed to convert a date " +text);
								}
							}
						}
					}
				};
				layoutTitleID = R.id.eventListRowTitle;
			}else{
				listAdapter = new SimpleCursorAdapter(
						this, 
						R.layout.event_list_row_land,
						dataCursor,
						new String[]{Events.COL_TITLE,Events.COL_DATE},
						new int[]{R.id.eventListRowTitleLand,R.id.eventListRowDateLand}){
					@Override
					public void setViewText(TextView v, String text){
						super.setViewText(v, text);
						// This is the same date rewrite as in portrait, keyed on the landscape
						// date view id.
						if(v.getId()==R.id.eventListRowDateLand){
							if((text!=null) && (text.length()>0)){
								try {
									v.setText(dateFormatOut.format(dateFormatIn.parse(text)));
								} catch (ParseException parseException){
									Log.e(getClass().getName(), "Failed to convert a date " +text);
								}
							}
						}
					}
				};
				layoutTitleID = R.id.eventListRowTitleLand;
			}			
			setListAdapter(listAdapter);
		} catch (Exception e) {
			Log.e(getClass().getName(), "Error while creating the activity",e);
		}
	}

	@Override
	protected void onListItemClick(ListView listView, View view, int position,
			long id) {
		
		super.onListItemClick(listView, view, position, id);
		// Only rows with a non-negative id open the detail screen. The long id is narrowed to int
		// for the extra.
		if(id>-1){
			//Obtaining the title shown in the row
			String title = ((TextView)view.findViewById(layoutTitleID)).getText().toString();
			Intent intent = new Intent();
			
			// The action is the package name plus a suffix, so the target activity is resolved by
			// intent filter, not by class.
			intent.setAction(getApplication().getPackageName()+".EVENT_HTML_ITEM");
			intent.putExtra(MobilityIntent.INTENT_PARAM_ID, (int) id);
			// The tapped row's visible title becomes the next screen's caption.
			intent.putExtra(MobilityIntent.INTENT_PARAM_SCREEN_CAPTION, title);
			startActivity(intent);
		}		
	}
}
