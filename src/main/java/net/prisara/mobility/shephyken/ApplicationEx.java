/*
 * Serves as the app-wide object: at startup it prepares the local database, a shared HTTP client,
 * the content-server URLs, and a receiver for update broadcasts. Activities use it to build the
 * option menu from stored menu rows and to start content updates. An update check first needs a
 * connected network. It then runs one info-type thread and one thread per album of the menu. When
 * no handler is given, a finished thread reports success as a status-bar notification. That
 * notification, while updates are pending, broadcasts back to the receiver, which starts the
 * update again for that menu.
 */
package net.prisara.mobility.shephyken;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.io.IOException;
import java.util.Vector;

import net.prisara.mobility.db.AlbumDB;
import net.prisara.mobility.db.ApplicationDB;
import net.prisara.mobility.db.BioDB;
import net.prisara.mobility.db.ConstantsDB;
import net.prisara.mobility.db.DBHelper;
import net.prisara.mobility.db.MenuDB;
import net.prisara.mobility.db.MenuIconDB;
import net.prisara.mobility.db.UsageLogDB;
import net.prisara.mobility.http.ConstantsHttp;
import net.prisara.mobility.http.GetUpdateInfoType;
import net.prisara.mobility.http.GetUpdateSongs;
import net.prisara.mobility.intent.MobilityIntent;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * Holds state shared by every activity: the open database, the HTTP client and the loaded menu.
 * Activities reach it by casting getApplication().
 */
public class ApplicationEx extends Application {
	
	private DBHelper dbHelper;
	
	/**
	 * The open database taken from dbHelper in onCreate; all reads here and in callers of
	 * getSQLiteDB go through this one handle.
	 */
	private SQLiteDatabase sqliteDB;
	
	/**
	 * Replaced in onLowMemory, so callers should fetch it through getHttpClient each time rather
	 * than keep a reference.
	 */
	private HttpClient httpClient;
	
	private ContentUpdateBroadcastReceiver contentUpdateBReceiver = new ContentUpdateBroadcastReceiver();
	
	/**
	 * Stays null until updateMenuContent runs; populateContextMenu, showNotificationInStatusBar
	 * and clearNotifications iterate it, so one of them called first would meet null.
	 */
	private Vector<MenuContent> menuContent;
	
	/**
	 * Set in onCreate to the package name plus ".UPDATE_CONTENT". It names both the receiver's
	 * filter action and the action of pending-update notifications, so the two stay matched.
	 */
	public String CONTENT_UPDATE_START_ACTION = null;
	
	public String appId = null;
	public String appName = null;

	private String cmsServerSendUpdateUrl;
	private String cmsServerGetSummaryUrl;
	private String cmsServerGetInfoTypeUrl;
	private String cmsServerGetResourceUrl;
	private String cmsServerGetSongsUrl;
	private String cmsServerHost;
	
	/**
	 * Controls the no-connection toast in startUpdateContent: shown only while this is 0, and
	 * reset to 0 after each update that starts.
	 */
	public int firstMessage;
	/**
	 * When false, isNetworkAvailable reports no network whatever the device state, which blocks
	 * every update started through startUpdateContent.
	 */
	private boolean dataExchangeWServerAllowed = true;
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		cmsServerHost = getString(R.string.serverName);
		cmsServerSendUpdateUrl = "http://" + cmsServerHost + "/Update.aspx";
		cmsServerGetSummaryUrl = "http://" + cmsServerHost + "/GetUpdateSummary.aspx?appId=";
		cmsServerGetInfoTypeUrl = "http://" + cmsServerHost + "/UpdateInfoType.aspx?appId=";
		// Template with two %s slots, filled in order with a resource id and a resource type.
		cmsServerGetResourceUrl = "http://" + cmsServerHost + "/GetResource.aspx?resourceId=%s&resourceType=%s";
		// Template with six %s slots; callers must supply all six values in this order.
		cmsServerGetSongsUrl = "http://" + cmsServerHost + "/UpdateSongs.aspx?appId=%s&infoType%s=%s&AlbumID=%s&lastUpdateDate%s=%s";

		// *** Database setup
		dbHelper = new DBHelper(this);
		try {
			Log.d(this.getClass().getName(), "createDataBase()...");
			// An IOException here becomes an Error, which stops application start-up rather than
			// running without a database.
			dbHelper.createDataBase();
		} catch (IOException e) {
			throw new Error("Unable to create database");
		}

		try {
			Log.d(this.getClass().getName(), "openDataBase()...");
			// The SQLException is rethrown unchanged, so a failed open also ends start-up.
			dbHelper.openDataBase();
		} catch (SQLException sqle) {
			throw sqle;
		}

		sqliteDB = dbHelper.getDBInstance();
		
		// *** Http Client
		httpClient = createHttpClient();
		
		// Read from the database after it is open; appId is later written into every usage-log
		// row.
		appId = ApplicationDB.getApplicationID(sqliteDB);
		appName = ApplicationDB.getApplicationName(sqliteDB);
		
		CONTENT_UPDATE_START_ACTION = this.getPackageName() + ".UPDATE_CONTENT";    
		
		firstMessage = 0;
		
		// *** Content update receiver
		try {
			IntentFilter intentFilter = new IntentFilter(CONTENT_UPDATE_START_ACTION);
			// The filter also requires the MIME type "<package>/menu", which
			// showNotificationInStatusBar sets on its broadcast intent; a broadcast without that
			// type is not delivered here.
			intentFilter.addDataType(getPackageName() + "/menu");
			this.registerReceiver(contentUpdateBReceiver, intentFilter);
		} catch (Exception e) {
			Log.e(this.getClass().getName(), "Unable to register receiver", e);
		}
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// Shutting down the connection manager releases pooled connections before a fresh client
		// takes their place.
		shutdownHttpClient();
		// the requests that follow go through a new client
		httpClient = createHttpClient();
		
		Log.d(this.getClass().getName(), "EVENT_TYPE_LOW_MEMORY_CLOSE");
		// Records the low-memory event with the app id in the usage log; the two "0" arguments are
		// passed as given.
		UsageLogDB.createItem(dbHelper.getDBInstance(), ConstantsDB.EVENT_TYPE_LOW_MEMORY_CLOSE, "0", "0", appId);
	}
	
	@Override
	public void onTerminate() {
		super.onTerminate();
		
		Log.d(this.getClass().getName(), "Closing application");
		shutdownHttpClient();
		// The receiver is cleaned
		this.unregisterReceiver(contentUpdateBReceiver);
		
		clearNotifications();
		
		// ** Logs app closure event
		UsageLogDB.createItem(dbHelper.getDBInstance(), ConstantsDB.EVENT_TYPE_APP_CLOSE, "0", "0", appId);
		
		// Closed last, after the usage-log row is written through it.
		dbHelper.close();
		
		Log.d(this.getClass().getName(), "Application closed");
	}

	public void updateMenuContent() {
		// Rebuilds the whole list from the database and replaces the old one; callers run this
		// after menu data changes.
		menuContent = loadMenuContent(); 
	}
	
	/**
	 * Reads every menu row and turns each into a MenuContent holding caption, optional icon and
	 * the launch Intent. The action defaults to "<package>.<TYPE>_LIST", so content type "abc"
	 * becomes ".ABC_LIST". Some types then override that action. Two types are dropped.
	 */
	private Vector<MenuContent> loadMenuContent() {
		Vector<MenuContent> menuContent = new Vector<MenuContent>();
		
		Cursor menuCursor = MenuDB.getAll(sqliteDB);
		
        int idColumn = menuCursor.getColumnIndex(MenuDB.COL_ROWID);
        int idIconColumn = menuCursor.getColumnIndex(MenuDB.COL_MENU_ICON_ID);
        int titleColumn = menuCursor.getColumnIndex(MenuDB.COL_TITLE);
        int contentTypeColumn = menuCursor.getColumnIndex(MenuDB.COL_CONTENT_TYPE_ID);
        
		MenuContent menuItem;
		String contentType;
        while (menuCursor.moveToNext()) {
        	menuItem = new MenuContent();
        	
        	menuItem.setMenuID(menuCursor.getInt(idColumn));
        	menuItem.setCaption(menuCursor.getString(titleColumn));
        	
        	contentType = menuCursor.getString(contentTypeColumn);
			// A menu whose icon is not stored gets no icon
			byte[] blob = MenuIconDB.getBlob(sqliteDB, menuCursor.getInt(idIconColumn));
			if (blob != null) {
	        	Bitmap bmp = BitmapFactory.decodeByteArray(blob, 0, blob.length);
	        	menuItem.setIcon(new BitmapDrawable(bmp));
			}
        	
        	Intent intent = new Intent();
        	intent.putExtra(MobilityIntent.INTENT_PARAM_MENU_ID, menuItem.getMenuID());
        	intent.putExtra(MobilityIntent.INTENT_PARAM_SCREEN_CAPTION, menuItem.getCaption());
        	// contentType must be non-null here, because toUpperCase is called on it directly.
        	intent.setAction(getPackageName() + "." + contentType.toUpperCase() + "_LIST");
        	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // Puts the calling intent in clear top

        	if (contentType.equalsIgnoreCase(ConstantsHttp.CONTENT_BIO)) {
        		// A bio menu with exactly one entry opens that entry directly through BIO_ITEM and
        		// its id. With 0 or 2 or more entries it keeps the default list action.
        		if (BioDB.getCount(sqliteDB, menuItem.getMenuID()) == 1) {
            		intent.setAction(getPackageName() + ".BIO_ITEM");
            		int bioId = BioDB.getFirstItemId(sqliteDB, menuItem.getMenuID());
            		intent.putExtra(MobilityIntent.INTENT_PARAM_ID, bioId);
        		}
        	} else if (contentType.equalsIgnoreCase(ConstantsHttp.CONTENT_VIDEO)) {
        		intent.setAction(getPackageName() + ".YOUTUBE_NEW_LIST");
        	} else if (contentType.equalsIgnoreCase(ConstantsHttp.CONTENT_APPLICATION)) {
        		intent.setAction(getPackageName() + ".HOME_VIEW");
        	} else if (contentType.equalsIgnoreCase(ConstantsHttp.CONTENT_MAILING_LIST)) {
        		intent.setAction(getPackageName() + ".MAILING_VIEW");
        	} else if (contentType.equalsIgnoreCase(ConstantsHttp.CONTENT_DESTINATION) || contentType.equalsIgnoreCase(ConstantsHttp.CONTENT_CUSTOMER)) {
        		// These content types get no menu entry
        		continue;
        	}
        	
        	// Reached only by types that were not skipped, so skipped rows never enter the list
        	// even though their icon and intent were built.
        	menuItem.setIntent(intent);

	       	menuContent.add(menuItem);
	       	
	       	Log.d(this.getClass().getName(), "Create menu: " + menuItem.getCaption() + " / " + contentType);
        }
        
        menuCursor.close();
		
		return menuContent;
	}
	
	/**
	 * *** Inits the HTTP client
	 */
	private HttpClient createHttpClient() {
		// Builds an HTTP/1.1 client with plain http on port 80 and SSL on 443.
		// ThreadSafeClientConnManager lets the single client be used from more than one thread at
		// once.
		Log.d(this.getClass().getName(), "createHttpClient()...");
		HttpClient httpClient;
		HttpParams params = new BasicHttpParams();

		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, "ISO-8859-1");
		// Expect-continue makes the client send request headers first and wait for the server's
		// 100 reply before sending a body.
		HttpProtocolParams.setUseExpectContinue(params, true);

		SchemeRegistry schReg = new SchemeRegistry();
		schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		ClientConnectionManager conMgr = new ThreadSafeClientConnManager(params, schReg);

		httpClient = new DefaultHttpClient(conMgr, params);
		
	  return httpClient;
	} 
	
	/**
	 * Shuts down the HTTP client
	 */
	private void shutdownHttpClient() {
		 // Both checks guard against a client or manager that was never created; only the
		 // connection manager is shut down.
		 if(httpClient!=null && httpClient.getConnectionManager()!=null) {
			 httpClient.getConnectionManager().shutdown();
		 }
	}

	public HttpClient getHttpClient() {
		return httpClient;
    }

	/**
	 * Checks if Internet connection is available
     * @return Connection is available
     */
	public boolean isNetworkAvailable() {
		// This flag is checked before the system connectivity service is queried.
		if (!dataExchangeWServerAllowed) {
			return false;
		}
		
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

        if (connectivityManager == null) {
            Log.w(this.getClass().getName(), "App cannot connect to the Internet");
        } else {
            // Returns true as soon as any network reports CONNECTED, whatever its type. With no
            // service, a null array or no connected entry, the result is false.
            NetworkInfo[] networkInfo = connectivityManager.getAllNetworkInfo();
            if (networkInfo != null) {
            	for (int i = 0; i < networkInfo.length; i++) {
                	if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                		return true;
                	}
                }
            }
        }
        
        return false;
	}
	
	public DBHelper getDbHelper() {
		return dbHelper;
	}
	
	public SQLiteDatabase getSQLiteDB() {
		return sqliteDB;
	}
	
	/**
	 * Loads the menu options into the provided menu
	 * @param menu
	 */
	public void populateContextMenu(Menu menu) {
		// i gives each entry its menu order: three stored menus get orders 0, 1 and 2 in group 1,
		// and the info entry in group 2 gets 3, so it always sorts last.
		int i = 0;
		for (MenuContent menuItem : menuContent){
			// The stored menu id becomes the item id, and the item launches the Intent prepared in
			// loadMenuContent.
			MenuItem menuOption = menu.add(1, menuItem.getMenuID(), i, menuItem.getCaption());
			menuOption.setIcon(menuItem.getIcon());
			menuOption.setIntent(menuItem.getIntent());
			i++;
		}
		
		// Id 0 in its own group 2 keeps the info entry apart from the stored menu items.
		MenuItem menuOption = menu.add(2, 0, i, getString(R.string.info));
		menuOption.setIcon(R.drawable.info_icon);
		
		Intent intent = new Intent(getPackageName() + ".INFO_VIEW");
		menuOption.setIntent(intent);
	}
	
	public Vector<MenuContent> getMenuContent() {
		return menuContent;
	}
	
	/**
	 * Shows one notification for the menu with id menuId, using that id as the notification id.
	 * Any earlier notification for it is cancelled first. If no loaded menu has that id, nothing
	 * new is posted.
	 */
	public void showNotificationInStatusBar(int menuId, int nItems2Update) {
		Log.d(this.getClass().getName(), "showNotificationInStatusBar menuId=" + menuId + " items=" + nItems2Update);
		
		Bitmap bmp;
		CharSequence tickerText, contentTitle, contentText;
		
		// Gets the current list of menu items
 		Vector<MenuContent> menuVector = getMenuContent();

		// Gets a reference to the NotificationManager
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// To make sure old notifications are removed
		mNotificationManager.cancel(menuId);
		
		// Only the first item whose id matches is used; the break after notify ends the loop.
		for (MenuContent menuItem : menuVector){
			if (menuItem.getMenuID() != menuId) {
				continue;
			}
			
			//*** Builds the notification to be shown in the status bar
			tickerText = menuItem.getCaption();
			contentTitle = menuItem.getCaption() + " / " + appName;

			// Indicates the updates pending and prepares the intent to be used later
			//  on the notification bar
			Intent notificationIntent;
			PendingIntent contentIntent;
			// A count of 0 means the update finished: tapping opens the menu's own screen.
			if (nItems2Update == 0) {
				contentText = getText(R.string.update_completed);
				notificationIntent = menuItem.getIntent();
				// The request code is the menu id, so each menu keeps its own PendingIntent.
				contentIntent = PendingIntent.getActivity(ApplicationEx.this, menuId, notificationIntent, 0);
			} else {
				// For example, 1 gives "1 " followed by the singular update text and 3 gives "3 "
				// followed by the plural. Tapping then broadcasts a request to run the update.
				contentText = nItems2Update + " " + ((nItems2Update == 1) ? getText(R.string.update) : getText(R.string.updates));
				notificationIntent = new Intent(CONTENT_UPDATE_START_ACTION);
				// The menu id as data makes each menu's broadcast Intent distinct even though all
				// use request code 0. Without it, one PendingIntent would be shared and carry only
				// one menu's extras.
				notificationIntent.setDataAndType(Uri.parse(Integer.toString(menuId)), getPackageName() + "/menu");
				notificationIntent.putExtra(MobilityIntent.INTENT_PARAM_MENU_ID, menuId);
				// The extra is what ContentUpdateBroadcastReceiver reads to pick the menu.
				contentIntent = PendingIntent.getBroadcast(ApplicationEx.this, 0, notificationIntent, 0);
			}
			// Picks the image shown in the expanded content view:
			// large or missing menu icons are replaced by the status bar image.
			if ((menuItem.getIcon() == null) || ((menuItem.getIcon().getBitmap().getWidth()>=60)&&(menuItem.getIcon().getBitmap().getHeight()>=60))){
				bmp=BitmapFactory.decodeResource(getResources(), R.drawable.status_bar);
			}
			else{
				bmp=menuItem.getIcon().getBitmap();
			}
			Notification notification = new Notification(R.drawable.status_bar, tickerText, System.currentTimeMillis());
			// The badge count is set only for pending updates, so a completed update shows no
			// number.
			if (nItems2Update > 0) {
				notification.number = nItems2Update;
			}
			// Auto-cancel removes the notification once the user taps it.
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			
			// Set the info for the views that show in the notification panel.
			RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.custom_notification_layout);
			contentView.setImageViewBitmap(R.id.image_notification, bmp);
			contentView.setTextViewText(R.id.title_notification, contentTitle);
			contentView.setTextViewText(R.id.text_notification, contentText);
			notification.contentView = contentView;
			notification.contentIntent = contentIntent;
			
			mNotificationManager.notify(menuId, notification);

			break;
		}
	}
	
	/**
	 * Initiates the process to update the information for a menu item
	 * @param menuId
	 */
	public void startUpdateContent(int menuId) {
		
		// Each call starts new threads; nothing here checks whether an update for the same menu is
		// already running.
		if (isNetworkAvailable()) {

			Toast toast = Toast.makeText(ApplicationEx.this, R.string.message_update_infotype_start, Toast.LENGTH_SHORT);
			toast.show();

			// Creates the thread that updates the information, sending a null handler
			//  so that it understands that a notification in the status bar should be 
			//  presented
			ContentUpdateThread contentUpdateThread = new ContentUpdateThread(null, menuId);
			contentUpdateThread.start();
			
			// Checks if there is any album defined for this menu
    		if (MenuDB.isAlbum(getSQLiteDB(), Integer.toString(menuId))) {
    			Cursor list = AlbumDB.getAListBlob(getSQLiteDB(), menuId);
    			// getAListBlob returns the cursor on its first row
    			list.moveToPosition(-1);
    	        while (list.moveToNext()) {
    	        	// Column 0 of each row is used as the album id, one songs thread per album.
    	        	int albumId = list.getInt(0);
    				
    				ContentSongsUpdateThread songsUpdate = new ContentSongsUpdateThread(null, menuId, albumId);
    				// Starts the songs update process
    				songsUpdate.start();
    	        }
    	        list.close();
    		}
    		
    		firstMessage = 0;
    		
		} else {
			// The toast appears only while firstMessage is 0, so code that sets it to another
			// value silences repeated no-connection messages.
			if (firstMessage==0) {
				Log.d(this.getClass().getName(), "Internet connection is not available");
				
				Toast toast = Toast.makeText(ApplicationEx.this, R.string.message_no_connection, Toast.LENGTH_SHORT);
				toast.show();
			}
		}
	}
	
	/**
	 * Removes all the notifications in the status bar
	 */
	public void clearNotifications() {
		// Gets a reference to the NotificationManager
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		
		// Gets the current list of menu items
 		Vector<MenuContent> menuVector = getMenuContent();
 		// Cancels one notification per loaded menu id, matching the ids used by
 		// showNotificationInStatusBar.
 		for (MenuContent menuItem : menuVector){
 			mNotificationManager.cancel(menuItem.getMenuID());
 		}
	}
	
	public void deleteNotificationId(int menuId){
		NotificationManager mNotificationManager =(NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Cancels only the notification whose id equals menuId.
		mNotificationManager.cancel(menuId);
	}
	
	public String getCmsServerHost() {
		return cmsServerHost;
	}
	
	public String getCmsServerSendUpdateUrl() {
		return cmsServerSendUpdateUrl;
	}
	
	public String getCmsServerGetSummaryUrl() {
		return cmsServerGetSummaryUrl;
	}
	
	public String getCmsServerGetInfoTypeUrl() {
		return cmsServerGetInfoTypeUrl;
	}
	
	public String getCmsServerGetResourceUrl() {
		return cmsServerGetResourceUrl;
	}
	
	public String getCmsServerGetSongsUrl() {
		return cmsServerGetSongsUrl;
	}
	
	public void setDataExchangeWServerAllowed(boolean dataExchangeWServerAllowed) {
		// Affects every later isNetworkAvailable call, including those made by startUpdateContent.
		this.dataExchangeWServerAllowed = dataExchangeWServerAllowed;
	}
	
    /****************************************************************************************
     * *** The following  classes are intended to control the submenu updates process
     */
	
    private class ContentUpdateThread extends Thread {
    	
    	// Update States
        public static final int STATE_DONE_OK = 0;
        /**
         * Sent in Message.arg1: STATE_UPDATING when work begins, then STATE_DONE_OK or
         * STATE_DONE_ERROR.
         */
        public static final int STATE_DONE_ERROR = 1;
        public static final int STATE_UPDATING = 2;

        private Handler mHandler = null;
        private int menuId = -1;

        public ContentUpdateThread(Handler handler, int menuId) {
            mHandler = handler;
            this.menuId = menuId;
        }

        // Updates the information of the menu and reports the result
        public void run() {
            // With a handler, all progress goes to it as messages; without one, only success is
            // reported, through a notification with count 0.
            if (mHandler != null) {
                // Sends a message indicating that the update has started
            	Message msgUpdating = mHandler.obtainMessage();
            	msgUpdating.arg1 = STATE_UPDATING;
                mHandler.sendMessage(msgUpdating);
            }
            
            // Actually updates the information
            GetUpdateInfoType getInfoType = new GetUpdateInfoType(ApplicationEx.this, Integer.toString(menuId));
            // Retrieves the updates
            boolean result = getInfoType.process();
        	
        	// Processes result
            if (result) {
                if (mHandler != null) {
                    Message msgDoneOk = mHandler.obtainMessage();
                    msgDoneOk.arg1 = STATE_DONE_OK;
                    mHandler.sendMessage(msgDoneOk);
                } else {
                	ApplicationEx.this.showNotificationInStatusBar(menuId, 0);
                }
            } else {
                if (mHandler != null) {
                    Message msgDoneError = mHandler.obtainMessage();
                    msgDoneError.arg1 = STATE_DONE_ERROR;
                    mHandler.sendMessage(msgDoneError);

                }
            }

        }
    }
    
    /****************************************************************************************
     * *** The following  classes are intended to control the update process for a submenu of type music
     */
	
    private class ContentSongsUpdateThread extends Thread {
    	
    	// Update States
        public static final int STATE_DONE_OK = 0;
        /**
         * Same arg1 codes as ContentUpdateThread, sent to the handler when one is given.
         */
        public static final int STATE_DONE_ERROR = 1;
        public static final int STATE_UPDATING = 2;

        private Handler mHandler = null;
        private int menuId = -1;
        /**
         * Passed as a string, with menuId, to GetUpdateSongs, so each thread updates one album of
         * one menu.
         */
        private int albumId = -1;

        public ContentSongsUpdateThread(Handler handler, int menuId, int albumId) {
            mHandler = handler;
            this.menuId = menuId;
            this.albumId = albumId;
        }

        // Updates the songs of the album and reports the result
        public void run() {
            if (mHandler != null) {
                // Sends a message indicating that the update has started
            	Message msgUpdating = mHandler.obtainMessage();
            	msgUpdating.arg1 = STATE_UPDATING;
                mHandler.sendMessage(msgUpdating);
            }
			
            // Actually updates the information
            GetUpdateSongs getSongs = new GetUpdateSongs(ApplicationEx.this, 
				Integer.toString(menuId), Integer.toString(albumId));
            // Retrieves the updates
            boolean result = getSongs.process();
                    	
            // Processes result
            if (result) {
                if (mHandler != null) {
                    Message msgDoneOk = mHandler.obtainMessage();
                    msgDoneOk.arg1 = STATE_DONE_OK;
                    mHandler.sendMessage(msgDoneOk);
                } else {
                	// Each successful album thread posts the same menu notification id, so later
                	// posts replace earlier ones.
                	ApplicationEx.this.showNotificationInStatusBar(menuId, 0);
                }
            } else {
                if (mHandler != null) {
                    Message msgDoneError = mHandler.obtainMessage();
                    msgDoneError.arg1 = STATE_DONE_ERROR;
                    mHandler.sendMessage(msgDoneError);
                }
            }

        }
    }
	
	/**
	 * Broadcast receiver acting on the broadcast intent sent when the user clicks 
	 * on the build-in notification for updates
	 */
	private class ContentUpdateBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			int menuId;
			
			Log.d(this.getClass().getName(), "Received broadcast intent for data " + intent.getDataString());
			
			// Takes down the extra information
			menuId = intent.getIntExtra(MobilityIntent.INTENT_PARAM_MENU_ID, -1);
			// -1 is the default when the extra is missing, so only intents carrying a menu id of 0
			// or more start an update.
			if (menuId > -1) {
				startUpdateContent(menuId);
			}
			
			Log.d(this.getClass().getName(), "Finished received broadcast intent");
		}
	}
}
