package net.prisara.mobility.shephyken;

import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import net.prisara.mobility.android.MobilityListActivity;
import net.prisara.mobility.db.BioDB;
import net.prisara.mobility.intent.MobilityIntent;

/**
 * Activity for visualizing the bio menu
 */
public class BioList
    extends MobilityListActivity{

    /**
     * The title resource depending on the orientation.
     */
    private int layoutTitleID;

    /**
     * Called when the activity is starting. This is where most
     * initialization should go: calling setContentView(int) to inflate
     * the activity's UI, etc...
     * @param savedInstanceState saved Instance State
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Binds the menu's bio items to a row layout chosen once by the orientation at creation.
        super.onCreate(savedInstanceState);

        try{
            ApplicationEx appEx     = (ApplicationEx)getApplication();
            SQLiteDatabase sqliteDB = appEx.getSQLiteDB();

            // Get the data from the database
            Cursor dataCursor = BioDB.getAList(sqliteDB, menuId);
            // The activity manages this cursor, so it is not closed here.
            startManagingCursor(dataCursor);

            // Create an array to specify the fields we want to display in the list
            String[] from = new String[]{BioDB.COL_TITLE, BioDB.COL_DESCRIPTION};

            // and an array of the fields we want to bind those fields to
            int[] to = null;
            SimpleCursorAdapter adapter = null;

            // layoutTitleID must name the title view of the layout chosen here, because clicks
            // read the title through it.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
                // the layout for portrait format
                to = new int[]{R.id.bioListRowTitle, R.id.bioListRowDescription};
                adapter = new SimpleCursorAdapter(this, R.layout.bio_list_row, dataCursor, from, to);
                layoutTitleID = R.id.bioListRowTitle;
            }
            else{
                // layout for landscape format
                to = new int[]{R.id.bioListRowTitleLand, R.id.bioListRowDescriptionLand};
                adapter = new SimpleCursorAdapter(this, R.layout.bio_list_row_land, dataCursor, from, to);
                layoutTitleID = R.id.bioListRowTitleLand;
            }

            // set the adapter for the resulting data
            setListAdapter(adapter);
        }
        catch(Exception e){
            Log.e(getClass().getName(), "Error while creating the activity", e);
        }
    }

    /**
     * This method is called when list item is clicked.
     */

    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id){
        super.onListItemClick(listView, view, position, id);

        try{
            // retrieve the bio item title from the view
            String title = ((TextView)view.findViewById(layoutTitleID)).getText().toString();

            // launch the bio item activity
            Intent intent = new Intent();
            intent.setAction(getApplication().getPackageName() + ".BIO_ITEM");
            // The row's _id is narrowed to int, and ids beyond the int range would be truncated.
            intent.putExtra(MobilityIntent.INTENT_PARAM_ID, (int)id);
            intent.putExtra(MobilityIntent.INTENT_PARAM_SCREEN_CAPTION, title);
            startActivity(intent);
        }
        catch(Exception e){
            Log.e(getClass().getName(), "Error while executing selected list item", e);
        }
    }
}
