package net.prisara.mobility.shephyken;

import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import net.prisara.mobility.android.MobilityListActivity;
import net.prisara.mobility.db.LinkDB;

public class LinkList extends MobilityListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
					
		try {
			/* Get the database pointer */
			ApplicationEx appEx = (ApplicationEx)getApplication();
			SQLiteDatabase sqliteDB = appEx.getSQLiteDB();
					
			Cursor dataCursor = LinkDB.getAList(sqliteDB, menuId);
			// The cursor stays open for the adapter and for onListItemClick, which reads rows from
			// it.
			startManagingCursor(dataCursor);
			SimpleCursorAdapter adapter;
			// Each orientation needs its own row layout and matching view id; passing the portrait
			// id with the landscape layout would leave rows blank.
			if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				adapter = new SimpleCursorAdapter(this,
						R.layout.link_list_row, dataCursor,
						new String[] { LinkDB.COL_TITLE }, new int[] { R.id.linkListRowTitle });
			} else {
				adapter = new SimpleCursorAdapter(this,
						R.layout.link_list_row_land, dataCursor,
						new String[] { LinkDB.COL_TITLE }, new int[] { R.id.linkListRowTitleLand });
			}
			setListAdapter(adapter);
		} catch (Exception e) {
			Log.e(getClass().getName(),"Error while creating the activity", e);
		}
	}
	
	/* This is the listener for the click on an element in the list */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		try {			
			/* Get the row from the selected position */
			Cursor tempCursor = (Cursor)l.getItemAtPosition(position);
			
			/* We get the values of the URL and TYPE columns */
			String linkString = tempCursor.getString(tempCursor.getColumnIndex(LinkDB.COL_URL));
			String linkType = tempCursor.getString(tempCursor.getColumnIndex(LinkDB.COL_TYPE));
		
			/* For ItunesLink we have to ckeck if we can use them */
			if ((linkType.equalsIgnoreCase("IT")) && (linkString.contains("itunes"))) {
				// The type check ignores case but the URL check does not, so an "IT" link whose
				// URL has "iTunes" is opened below rather than refused.
				Toast toast = Toast.makeText(getApplicationContext(),getString(R.string.message_no_support_link), Toast.LENGTH_SHORT);
				toast.show();
			} else {
				/* Construct the intent */
				Intent linkItemIntent = new Intent();
		
				/* If the element is the web site */
				if (linkType.equalsIgnoreCase("WP")) {
					linkItemIntent.setAction(Intent.ACTION_VIEW);
					linkItemIntent.setData(Uri.parse(linkString));
				}
			
				/* If the element is the phone call */
				if (linkType.equalsIgnoreCase("PC")) {
					// ACTION_CALL dials directly and needs the CALL_PHONE permission.
					linkItemIntent.setAction(Intent.ACTION_CALL);
					// The stored value is a bare number, e.g. "5551234" becomes "tel:5551234".
					String telProcol = "tel:" + linkString;
					linkItemIntent.setData(Uri.parse(telProcol));
				}

				/* If the element is the Email */
				if (linkType.equalsIgnoreCase("EM")) {
					linkItemIntent.setAction(Intent.ACTION_SEND);
					linkItemIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { linkString });
					linkItemIntent.putExtra(Intent.EXTRA_SUBJECT, "Email from Android App");
					// setType clears any data URI, so the address is carried only in EXTRA_EMAIL.
					linkItemIntent.setType("message/rfc822");
				}
			
				/* If the element is the Itunes */
				if (linkType.equalsIgnoreCase("IT")) {
					// Only reached for IT links whose URL does not contain "itunes".
					linkItemIntent.setAction(Intent.ACTION_VIEW);
					linkItemIntent.setData(Uri.parse(linkString));
				}

				/* Perform the action */
				startActivity(linkItemIntent);
			}
		} catch (Exception e) {
			// Failures such as no app able to handle the intent are only logged.
			Log.e(getClass().getName(),"Error while executing selected list item", e);
		}	
	}
}
