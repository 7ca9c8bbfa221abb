package net.prisara.mobility.shephyken;

import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import net.prisara.mobility.db.ConfigurationDB;
import net.prisara.mobility.db.ConstantsDB;
import net.prisara.mobility.db.UpdateStatusDB;
import net.prisara.mobility.http.ConstantsHttp;
import net.prisara.mobility.http.GetUpdateSummary;
import net.prisara.mobility.http.SendMailingList;
import net.prisara.mobility.http.SendUsageLog;

/**
 * Background service that uploads the usage log and mailing list once when it is created, then
 * polls the server every five minutes for a changed update summary. Nothing binds to it; clients
 * start and stop it with intents.
 */
public class ServiceDataExchange extends Service { 
	private SQLiteDatabase sqliteDB; 
	
	/**
	 * Row id of the "SendLog" setting. It is read once in onCreate and passed as a string when the
	 * upload thread looks up the flag's value.
	 */
	private int firstRunID;
	
	private ApplicationEx appEx = null;
	/**
	 * A non-daemon timer thread. It runs until cancel is called in onDestroy or onLowMemory.
	 */
	private Timer timerUpdateSummary = new Timer(false);
	
	/**
	 * Shows the upload thread's messages on the main thread.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	/*! 
	 * @brief Called when a client binds to the service
	 * @param Intent arg0 - the intent of the service
	 * @return IBinder - null as we are interaction with the service through intents
	 * @see Service.onBind(Intent arg0)
	 */	
	@Override
	public IBinder onBind(Intent arg0) {
		// Binding is not supported, so clients can only start or stop the service.
		return null;
	}
	
	/*! 
	 * @brief Called when the configuration of the device is changed
	 * @param Configuration newConfig - the new configuration
	 * @return none
	 * @see Service.onConfigurationChanged(Configuration newConfig)
	 */		
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/*! 
	 * @brief Called when the service is created
	 * @param none
	 * @return none
	 * @see Service.onCreate()
	 */	
	@Override
	public void onCreate() {
		super.onCreate();
		
		try
		{	
			//get a reference to the application level
			appEx = (ApplicationEx)getApplication();
			
			//get the reference to the database
			sqliteDB = appEx.getSQLiteDB();
		
		    //get the id (last row) of the SendLog flag
			firstRunID = ConfigurationDB.getId(sqliteDB, ConstantsDB.SEND_LOG);
			
			//send information to the tracking, mailing system
			if(appEx.isNetworkAvailable())
			{
				// The upload runs only if the network is up at creation. It is not retried later
				// while the service lives.
				sendInfoToServer();
			}
			
			//start the updates summary timer
			startContentUpdateSummary();
			
			//write to the log file
			Log.d(getClass().getName(), "onCreate()");
		}
		catch(Exception e)
		{
			// Any failure here is only logged, so the service stays alive even if the polling
			// timer was never scheduled.
			Log.e(getClass().getName(), "Error while creating the service", e);
		}
	}
	/*! 
	 * @brief Called when the service is destroyed
	 * @param none
	 * @return none
	 * @see Service.onDestroy()
	 */	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		//write to the log file
		Log.d(getClass().getName(), "onDestroy()");
		
		//stop the update summary timer
		timerUpdateSummary.cancel();
	}
	
	/*! 
	 * @brief Called when the system is running low in memory
	 * @param none
	 * @return none
	 * @see Service.onLowMemory()
	 */	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// A cancelled Timer accepts no new tasks, so polling stops until the service is created
		// again.
		timerUpdateSummary.cancel();
	}

	/*! 
	 * @brief Called when the service is started
	 * @param Intent intent - the intent of the service
	 * @param int startId - the id of the service
	 * @return none
	 * @see Service.onStart(Intent intent, int startId)
	 */	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		
		//write to the log file
		Log.d(getClass().getName(), "onStart()");
	}

	/*! 
	 * @brief Sends the usage log (based on a flag) and the mailing list to the servers
	 * @param none
	 * @return none
	 */	
	private void sendInfoToServer()
	{	
		// Service callbacks run on the main thread, so the network uploads run on their own
		// thread.
		Thread dataExchangeWithCMS = new Thread(){
			
			// The usage log is sent only when the flag reads YES, in any letter case; a null value
			// skips it. The mailing list is sent every time, even if the usage log failed.
			public void run() {
				try
				{	
					//get the value of the SendLog flag
					String sendLogValue = ConfigurationDB.getValueForSettingID(sqliteDB, Integer.toString(firstRunID));
					
					//if the value of this flag is YES, send the tracking information
					if(sendLogValue != null && sendLogValue.equalsIgnoreCase(ConstantsDB.SETTING_YES))
					{	
						//send the tracking information
						SendUsageLog sendUsageLogXML = new SendUsageLog(appEx);
						
						//if the process of sending tracking information failed
						if(sendUsageLogXML.process() == false)
						{
							//write the failure to the log file
							Log.d(getClass().getName(), "Unable to send usage log");
							
							//display a message in a toast
							showWarning(R.string.message_usage_log_warning);
						}				
					}	
					
					//send the mailing list for this application
					SendMailingList sendMailingListXML = new SendMailingList(appEx);
					
					//if the process of sending mailing list information failed
					if(sendMailingListXML.process() == false)
					{
						//write the failure to the log file
						Log.d(getClass().getName(), "Unable to send mailing list");
						
						//display a message in a toast
						showWarning(R.string.message_mailing_list_warning);
					}			
				}	
				//if an error occurred
				catch(Exception e)
				{	
					//write the error to the log file
					Log.e(getClass().getName(), "Failed to upload information to the server", e);
				}		
			}
		};
		//run the thread to send info to the server
		dataExchangeWithCMS.start();
	}
	
	/*! 
	 * @brief Shows a message of the upload thread in a toast, on the main thread: that one has no
	 *        message loop
	 * @param int messageId - the message's string resource
	 * @return none
	 */	
	private void showWarning(final int messageId)
	{
		mainHandler.post(new Runnable() {
			public void run() {
				Toast toast = Toast.makeText(getApplicationContext(), messageId, Toast.LENGTH_SHORT);
				toast.show();
			}
		});
	}
	
	/*! 
	 * @brief Periodically checks the update summary on the servers and notifies the user about new updates
	 * @param none
	 * @return none
	 */	
	private void startContentUpdateSummary()
	{
		TimerTask timerUpdateSummaryTask = new TimerTask() {
			public void run() {
				// Every exception is caught inside the task because an uncaught one would end the
				// Timer's thread and stop all later checks.
				try
				{	
					//if the device is connected to the network
					if(appEx.isNetworkAvailable())
					{	
						//send a request to the servers to verify if the summary is changed - if should be updated
						GetUpdateSummary getSummary = new GetUpdateSummary(appEx);
						
						//get the summary status
						boolean isNewSummary = getSummary.process();
						   
						//if the summary is newer - updates available
						if(isNewSummary == true)
			            {
							//notify the user that there are updates to be downloaded
							notifyOfPendingUpdates();
			            }
					}
				}
				catch(Exception e)
				{
					Log.e(getClass().getName(), "Failed to get update summary update", e);
				}
			}
		};
		//run the timer and check for new updates in summary every 5 mins (300,000 milliseconds)
		Calendar cal = Calendar.getInstance();
        // The first check runs one second from now. Later checks repeat with a fixed delay of
        // 300000 ms (5 minutes), counted from the start of the previous run.
        cal.add(Calendar.SECOND, 1);
        timerUpdateSummary.schedule(timerUpdateSummaryTask, cal.getTime(), 300000);
	}
	
	/*! 
	 * @brief Shows a status bar notification for every content type that has pending items
	 * @param none
	 * @return none
	 */	
	private void notifyOfPendingUpdates()
	{
		// Declared outside the try so the finally block can close the cursor even when reading a
		// row throws.
		Cursor c = null;
		
		try
		{
			//get a list of updatable content types avaliable and the number of items available for these content types
			c = UpdateStatusDB.getAList(sqliteDB);
			
			//get the column index (_id)
 			int idColumn = c.getColumnIndex(UpdateStatusDB.COL_ID);
 			//get the column index (number of available items)
 			int nNumberItemsColumn = c.getColumnIndex(UpdateStatusDB.COL_ITEMS_NUMBER);
 			
 	        //go through every row in the result set
 	        while (c.moveToNext()) 
 	        { 
 	            //get the content type available
 	        	String sCONTENT_TAG = c.getString(idColumn);    
 	            //get the number of available items for this content type
 	        	int nItems = c.getInt(nNumberItemsColumn);
 	        	
 	        	//if there are new items available - notify the user
 	        	if (nItems > 0 && 
 	        		sCONTENT_TAG.equalsIgnoreCase(ConstantsHttp.CONTENT_MENU)== false &&
 	        		sCONTENT_TAG.equalsIgnoreCase(ConstantsHttp.CONTENT_APPLICATION)== false)
 	        	{            		
					// Only rows with at least one item reach here. Tags other than "menu" and
					// "application" must parse as integers; a non-numeric tag throws, and the rows
					// after it get no notification.
					appEx.showNotificationInStatusBar(Integer.parseInt(sCONTENT_TAG), nItems);
 	            }
 	        }
		}
		catch(Exception e)
		{
			Log.e(getClass().getName(), "Error while notifying the user of pending updates", e);
		}
		finally
 		{
 			if(c != null && c.isClosed() == false)
 			{
 				c.close();
 			}
 		}
	}
}
