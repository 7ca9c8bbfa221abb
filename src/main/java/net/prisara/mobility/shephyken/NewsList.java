package net.prisara.mobility.shephyken;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import net.prisara.mobility.android.MobilityListActivity;
import net.prisara.mobility.db.News;
import net.prisara.mobility.intent.MobilityIntent;

/**
 * Paged list of news for menuId. Tapping a row opens the HTML item view, and tapping the footer
 * row moves to the next page.
 */
public class NewsList extends MobilityListActivity  {
	private SimpleCursorAdapter listAdapter;
	private SQLiteDatabase sqliteDb;
	//Keeps the id of the element that the the title of the news is displayed
	//(This information is used for assigning correctly the text of a clicked items).
	//The possible values are R.id.newsListRowTitle or R.id.newsListRowTitleLand
	private int layoutTitleID;
	
@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);       
	try {  
		// Retrieve the Application object and the database
		final ApplicationEx appEx = (ApplicationEx) this.getApplication();
		sqliteDb = appEx.getSQLiteDB();
		
		// Pages are numbered from 1, so the first screen shows page 1.
		Cursor dataCursor = News.getAList(sqliteDb, menuId, 1);
		// The activity manages the cursor's lifecycle, so it is not closed here.
		startManagingCursor(dataCursor);
		
		//Create a paging raw at the end of every menu. When the raw is not visible then
		//this menu doesn't have more items to display.
		addRemovePagingRow(1);
		
		// layoutTitleID must name the title view of the layout handed to the adapter, because
		// onListItemClick reads the title through it.
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) { 	
			//Create a new adapter for this list			
			listAdapter = new SimpleCursorAdapter(
				this, R.layout.news_list_row, dataCursor, 
				new String[] {News.COL_TITLE, News.COL_DATE},
				new int[] { R.id.newsListRowTitle, R.id.newsListRowDate}
			);
			layoutTitleID = R.id.newsListRowTitle;
		}
		else {    	
			//Create a new adapter for this list
			listAdapter = new SimpleCursorAdapter(
				this, R.layout.news_list_row_land, dataCursor, 
				new String[] {News.COL_TITLE, News.COL_DATE},
				new int[] { R.id.newsListRowTitleLand, R.id.newsListRowDateLand}
			);
			layoutTitleID = R.id.newsListRowTitleLand;			
		}

		setListAdapter(listAdapter); 
		//Make visible the Refresh Button
		ImageButton dataRefreshButton = (ImageButton) findViewById(R.id.listRefreshButton);			
		dataRefreshButton.setVisibility(View.VISIBLE);				
		dataRefreshButton.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View arg0) {			
				// This only starts a content update for menuId; the list is not reloaded here.
				appEx.startUpdateContent(menuId);
			}
		});			
	}
	catch (Exception e) {
		Log.e(getClass().getName(), "Error while creating the activity", e);		
	}		  
}

@Override
protected void onListItemClick(ListView listView, View view, int position,
		long id) {	
		super.onListItemClick(listView, view, position, id);
		
		// Footer clicks also arrive here, so the paging row is recognised by its view id before
		// the row id is used. Its tag holds the page currently shown; for example, tag 2 loads
		// page 3.
		if (view.getId() == R.id.listPagingRow) {
			//Obtain the next page number
			int nextPage = ((Integer) view.getTag()).intValue() + 1;
			refreshViewData(nextPage);
		}
		else if( id  > -1) {	
		  TextView titleTextView  = (TextView) view.findViewById(layoutTitleID);			  
		  String title =  titleTextView.getText().toString();			
		
		  Intent intent = new Intent();		
		  // The target activity is found by the action string "<package>.NEWS_HTML_ITEM".
		  intent.setAction(getApplication().getPackageName() + ".NEWS_HTML_ITEM");
		  intent.putExtra(MobilityIntent.INTENT_PARAM_ID, (int ) id);
		  intent.putExtra(MobilityIntent.INTENT_PARAM_SCREEN_CAPTION, title);			
		  startActivity(intent);		
		}	 
} 

/**
 * Retrieves the updated list of records for this menu
 * 
 * @param pageNr The page number that wants to be displayed
 * @throws SQLiteException If the database is not in a good state then throws an exception
 */
private void refreshViewData(int pageNr) throws SQLiteException {
	//Update the list with news
	Cursor dataCursor = News.getAList(sqliteDb, menuId, pageNr);
	startManagingCursor(dataCursor);
	// changeCursor closes the previous cursor, and the list then shows only the new page rather
	// than appending to the old one.
	listAdapter.changeCursor(dataCursor);	
			
	//Add or remove the paging row depending if we have or not more pages to show
	addRemovePagingRow(pageNr);
}
 
/**
 * Shows or removes the paging row.
 * When a menu contain more element that we show in a page then at the end we add a footer.
 * This footer gives the user the possibility to go on the next page.
 * We use custom view for paging view, and displays or remove it depending if the menu item has more
 * elements
 * 
 * @param pageNr Contains the currently displayed page
 */
private void addRemovePagingRow(int pageNr) {	
	//Check if this menu has more records to display
	boolean hasMoreRecords = News.hasMoreRecords(sqliteDb, menuId, pageNr);
	
	//Get a reference to a already displayed paging row		
	View pagingView = findViewById(R.id.listPagingRow);
			
	//If we have more data then check if we already show the paging view
	//If not create a new paging view and attached to this list
	if( hasMoreRecords && pagingView == null) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The tag stores the page just loaded so the next footer click can ask for the following
		// one.
		pagingView = inflater.inflate(R.layout.list_of_items_paging, null);
		// set the tag with current page
		pagingView.setTag(Integer.valueOf(pageNr));		
		//Add the record to the end of this list
		getListView().addFooterView(pagingView);		
	}
	
	//If we have more data
	//If we already diplay the paging view, then we only set the page number
	else if ( hasMoreRecords && pagingView != null ) {
		// The footer already exists, so only its page number is updated.
		pagingView.setTag(Integer.valueOf(pageNr));
	}
	else if ( !hasMoreRecords && pagingView != null) {
		//If we don't have more records then remove this view
		ListView listView = (ListView) findViewById(android.R.id.list);
		// The footer is removed only when no more pages remain and it is currently shown. When
		// neither footer nor more pages exist, nothing happens.
		listView.removeFooterView(listView.findViewById(R.id.listPagingRow));	
	}	
}

}
