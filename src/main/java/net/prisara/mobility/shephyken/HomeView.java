/*
 * Start screen. It shows the home image, starts the data-exchange service, and opens the options
 * menu two seconds after each resume. On start it shows either the usage-log consent dialog or,
 * when offline, a no-connection warning. onDestroy stops the service started here, removes any
 * pending menu opening and clears notifications. onCreateDialog builds each dialog on demand for
 * one of three ids, using appName as the title. onCreate sets appName before any showDialog call,
 * so the titles are filled.
 */
package net.prisara.mobility.shephyken;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import net.prisara.mobility.android.MobilityActivity;
import net.prisara.mobility.db.ApplicationInfoDB;
import net.prisara.mobility.db.ConfigurationDB;
import net.prisara.mobility.db.ConstantsDB;
import net.prisara.mobility.db.ResourceDB;

public class HomeView extends MobilityActivity {
	/**
	 * This is the delay, in milliseconds, that onResume waits before opening the options menu.
	 */
	public static long SHOW_MENU_DELAY_MS = 2000;
	/**
	 * Static, so every instance shares the value last read from the application object.
	 */
	private static String appName = null;
	/**
	 * These ids are passed to showDialog and matched in onCreateDialog's switch.
	 */
	final int INTERNET_MESSAGE = 999;
	final int USAGELOG_MESSAGE = 998;
	final int INTERNET_NO_AVAILABLE = 997; 
	private int firstRunID;
	private ApplicationEx appEx = null;
	private Handler menuHandrler;
	private Runnable menuRunnable;
	private SQLiteDatabase sqliteDB; 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// first, so that onResume and onDestroy have them whatever fails below
    	menuHandrler = new Handler();
    	menuRunnable = new Runnable(){
			@Override
			public void run() {
				openOptionsMenu();				
			}		
    	};
		
		Cursor dataCursor=null;
		try {
			setContentView(R.layout.home);
			appEx = (ApplicationEx) getApplication();
			sqliteDB = appEx.getSQLiteDB();
			
			appEx.updateMenuContent();
		
			dataCursor = ApplicationInfoDB.getApplicationInfoHome(sqliteDB);
			// Only the first row is used. With no row, the image view keeps whatever the layout
			// gives it.
			if(dataCursor!= null && dataCursor.moveToNext()){
				int imageColumn = dataCursor.getColumnIndex(ApplicationInfoDB.COL_HOME_RES_ID);
				// The blob is looked up by the resource id stored in that row's home image column.
				byte[] blob = ResourceDB.getBlob(sqliteDB, dataCursor.getInt(imageColumn));
				// a home image whose download failed is left out, not the rest of the start
				if (blob != null) {
					Bitmap bmp = BitmapFactory.decodeByteArray(blob, 0, blob.length);
					ImageView imageHome = (ImageView) findViewById(R.id.ImageViewHome);
					imageHome.setImageBitmap(bmp);
				}
			}
			dataCursor.close();
			appName = appEx.appName;
			
			// When getId returns 0 for SEND_LOG, the consent dialog is shown instead of the
			// network check. Either of its buttons then stores a SEND_LOG value.
			firstRunID = ConfigurationDB.getId(sqliteDB, ConstantsDB.SEND_LOG);
			if(firstRunID == 0){
				showDialog(USAGELOG_MESSAGE);			
			} else {
				// firstMessage lives on the shared application object, so it outlasts this
				// activity. First offline start: warning shown, counter 1. Second offline start:
				// no warning. Online start: reset to 0, so the next offline start warns again.
				if(appEx.isNetworkAvailable()){
					appEx.firstMessage =0;
				}else {
					if(appEx.firstMessage==0){
						//No Internet connection is available, we inform the situation to the user.
						showDialog(INTERNET_NO_AVAILABLE);
						appEx.firstMessage++;			
					}									
				}
			}
			
			//starting DataExchange every time the application opens.
			Intent i = new Intent(this,ServiceDataExchange.class);
			// The service is started on every onCreate, and onDestroy stops it.
			startService(i);
			
	        Log.d(getClass().getName(), "onCreate()");
	    	
		}catch (Exception e){
			Log.e(getClass().getName(), "Error while creating the activity",e);
		}finally{
			if(dataCursor!=null && !(dataCursor.isClosed()))
				dataCursor.close();
		}
    }

	@Override
	protected void onDestroy(){
		super.onDestroy();
		Log.d(getClass().getName(), "onDestroy()");
		Intent i = new Intent(this,ServiceDataExchange.class);
		// The service stops together with this screen.
		stopService(i);
		// Removes a menu opening still pending from onResume, so it cannot fire after the activity
		// is destroyed.
		menuHandrler.removeCallbacks(menuRunnable);
		appEx.clearNotifications();
	}
	
	@Override
	protected void onResume() {
        super.onResume();
        // Posted on every resume, so coming back to this screen opens the menu again after the
        // delay.
        menuHandrler.postDelayed(menuRunnable, SHOW_MENU_DELAY_MS);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		String titleDialog;
		String messageDialog;
		String valueOK;
		String valueCancel;
		// Each case reads the title from appName and the message and buttons from string
		// resources.
		switch(id) {
			case INTERNET_MESSAGE:
				titleDialog = appName;
				messageDialog = getString(R.string.message_connection);
				valueOK = getString(R.string.ok);
				dialog = new AlertDialog.Builder(this)
					.setTitle(titleDialog)
					.setPositiveButton(valueOK, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							Log.d(getClass().getName(), "Internet Connection , Agree");
						}})
					.setMessage(messageDialog)
					.create();
			break;
			case USAGELOG_MESSAGE:
				titleDialog = appName;
				messageDialog = getString(R.string.message_tracking);
				valueOK = getString(R.string.ok);
				valueCancel = getString(R.string.cancel);
				dialog = new AlertDialog.Builder(this)
					.setTitle(titleDialog)
					.setPositiveButton(valueOK, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							// Agreeing stores the yes setting under SEND_LOG.
							ConfigurationDB.createItem(sqliteDB, ConstantsDB.SEND_LOG, ConstantsDB.SETTING_YES);
							Log.d(getClass().getName(), "Send Usage Log?, Agree");
						}})
					.setNegativeButton(valueCancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							// Declining stores the no setting under the same key.
							ConfigurationDB.createItem(sqliteDB, ConstantsDB.SEND_LOG, ConstantsDB.SETTING_NO);
							Log.d(getClass().getName(), "Send Usage Log?, Disagree");
						}})						
					.setMessage(messageDialog)
					.create();
			break;
			case INTERNET_NO_AVAILABLE:
				titleDialog = appName;
				messageDialog = getString(R.string.message_no_connection);
				valueOK = getString(R.string.ok);
				dialog = new AlertDialog.Builder(this)
					.setTitle(titleDialog)
					.setPositiveButton(valueOK, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							Log.d(getClass().getName(), "Internet Connection no available");
						}})
					.setMessage(messageDialog)
					.create();
				break;
			default:
				// Ids other than the three get no dialog.
				dialog = null;				
		}
		
		return dialog;
	}
}
