/*
 * Fetches one album's song list for a menu from the CMS as XML, parses it with a SAX handler, and
 * mirrors each parsed item into local SQLite tables. process() builds the request from the menu's
 * stored last-update date, parses the reply into the handler's XMLChannel, and then calls
 * processItemsSummary. That method deletes, creates or updates application, menu, album and audio
 * rows and downloads their media through GetResource. Its last step records the channel's current
 * date for menuId in UpdateStatusDB; any exception before that makes process return false and
 * skips that record. The database and the HttpClient both come from the shared ApplicationEx.
 */
package net.prisara.mobility.http;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import net.prisara.mobility.db.AlbumDB;
import net.prisara.mobility.db.ApplicationInfoDB;
import net.prisara.mobility.db.AudioDB;
import net.prisara.mobility.db.MenuDB;
import net.prisara.mobility.db.MenuIconDB;
import net.prisara.mobility.db.ResourceDB;
import net.prisara.mobility.db.UpdateStatusDB;
import net.prisara.mobility.shephyken.ApplicationEx;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class GetUpdateSongs 
{
	// XML PARSER
    private SAXParser  parser = null;
    private XMLReader  reader = null;
    /**
     * Created once per instance; it holds the parsed channel after process returns, and
     * getXMLParsed reads from it.
     */
    private SummaryHandler handler = new SummaryHandler();
    
    // ATTRIBUTES --------------------------------
    private ApplicationEx appEx;	
    private SQLiteDatabase sqliteDB;
    private String menuId;
	private String albumId;
    
    // HTTP CLIENT
    private HttpClient httpClient;
    
    // CONSTRUCTOR
	public GetUpdateSongs(ApplicationEx appEx, String menuId, String albumId) 
	{
		super();
		this.appEx = appEx;
		this.sqliteDB = appEx.getSQLiteDB();		
		this.menuId = menuId;
		this.albumId = albumId;

		// HTTP CLIENT -----
		httpClient = appEx.getHttpClient();
	}
	  
    /**
     * Returns false only when something throws; individual failed inserts, deletes or downloads
     * inside processItemsSummary are only logged, and process still returns true.
     */
    public boolean process()
    {
		Log.d(this.getClass().getName(), "Content update for album id " + this.albumId + " in menu id " + this.menuId + " has started");  

    	boolean result = true;
    	InputStream is = null;
    	
		try
		{
			// HTTP HOST
	        HttpHost targetHost = new HttpHost( appEx.getCmsServerHost() , 80, "http");
	        
	        // GET LAST UPDATE DATE
	        String lastUpdateDate = UpdateStatusDB.getLastUpdate(sqliteDB, menuId);
	        
	        // SONGS HTTP GET        
	        String urlGetSongs = appEx.getCmsServerGetSongsUrl();
	        
	        // The six arguments fill the URL template in order: app id, "1", menuId, albumId, "1",
	        // lastUpdateDate.
	        urlGetSongs = String.format( urlGetSongs, appEx.appId, "1", menuId, albumId, "1", lastUpdateDate);
	        // Uri.encode escapes every character except letters, digits, "_-!.~'()*" and those in
	        // CHAR_ALLOW_FORMAT_URL, so a space inside an argument becomes %20 while ?, & and =
	        // still split the query.
	        urlGetSongs = Uri.encode(urlGetSongs, ConstantsHttp.CHAR_ALLOW_FORMAT_URL);

	        Log.d(this.getClass().getName(), "URL getSongs :" + urlGetSongs);
			HttpGet httpGet = new HttpGet(urlGetSongs);
			httpGet.addHeader("Accept", "text/xml");     

			SAXParserFactory f = SAXParserFactory.newInstance();
			f.setNamespaceAware(true);
	        parser = f.newSAXParser();
			reader = parser.getXMLReader();
			try {
				// With these features off, the parser does not expand external entities named in
				// the reply; a parser that lacks them throws SAXException, which is ignored so
				// that parsing still runs.
				reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException ignored) {
				// the parser does not support these features
			}
	        reader.setContentHandler(handler); 
 
			// EXECUTE AND PARSE
			HttpResponse response = httpClient.execute(targetHost, httpGet);
			HttpEntity entity = response.getEntity();
	        is = entity.getContent();
            
            // parse blocks until the whole stream has been consumed, so the handler's channel is
            // complete when processItemsSummary reads it.
            reader.parse(new InputSource(is));
            
            // PROCESS
            processItemsSummary(handler.getXmlChannel());

            Log.d(this.getClass().getName(), "Content update for album id " + this.albumId + " in menu id " + this.menuId + " has succeeded");  
            
            result = true;                 						
		}
		catch (Exception e) 
		{
			Log.e(this.getClass().getName(), "Content update for album id " + this.albumId + " in menu id " + this.menuId + " has failed" , e);
			
			result = false;
		}
		finally
		{
			// closing the answer gives its connection back to the client
			if (is != null) {
				// is stays null when the failure came before a response arrived, so only a stream
				// that was opened is closed; an error on close is logged and does not change
				// result.
				try {
					is.close();
				} catch (IOException e) {
					Log.e(this.getClass().getName(), "Error while closing the songs of album id " + this.albumId, e);
				}
			}
		}

		return result;
	}

    
    /**
     * Meaningful only after process has run, since the handler fills the channel during parsing.
     */
    public XMLChannel getXMLParsed()
    {
    	return this.handler.getXmlChannel();
    }
    
    
    /**
     * Walks the items in reply order and declares Exception, so anything thrown here ends the loop
     * early and makes process return false before the update-status write at the end.
     */
    private void processItemsSummary(XMLChannel xmlParsed) throws Exception
    {
    	long ctrl;
    	int itemsUpdated = 0;
    	String logTag = this.getClass().getName();
    	
    	Vector<XMLItem> itemList = xmlParsed.getItems();
    	int nItems = itemList.size();
    	String home = null, icon = null, photo = null, track = null, urlType = null;
    	XMLItem item;
		for (int i = 0 ; i < nItems ; i++ )
		{
			// ctrl becomes -1 once a write for this item fails; otherwise it stays 0 or holds the
			// value a create returned, and the item counts as updated only when ctrl is not -1.
			ctrl=0;
			boolean itemExist=false;
			boolean deleteItem=false;
			
			item = itemList.elementAt(i);
			// each item carries its own media and fields, none of the previous item's
			home = icon = photo = track = urlType = null;
			// Any status other than "D", in any case, means create or update.
			if (item.getStatus().equalsIgnoreCase(ConstantsHttp.ACTION_DELETE)) deleteItem=true;			

			if (item.getContent_type().equalsIgnoreCase(ConstantsHttp.CONTENT_APPLICATION)) {
				// Applications and menus are keyed by guid, and albums and audio by uid; the same
				// key is used for the existence check, delete, update and create.
				itemExist=ApplicationInfoDB.existID(this.sqliteDB, item.getGuid());
				if (itemExist) {
					if (deleteItem) {
						  if (ApplicationInfoDB.deleteItem(this.sqliteDB, item.getGuid())) {
							  itemsUpdated++; 
							  continue;
						  } else {
							  Log.d(logTag, "Error deleting application " + item.getGuid());
							  continue;
						  }
					}
				} else if (deleteItem)
				{
					// Deleting an item that is not stored counts as updated without touching the
					// database.
					itemsUpdated++;
					continue;
				}
			}
			else if (item.getContent_type().equalsIgnoreCase(ConstantsHttp.CONTENT_MENU)) {
				itemExist=MenuDB.existID(this.sqliteDB, item.getGuid());
				if (itemExist) {
					if (deleteItem) {
					  	 if (MenuDB.deleteItem(this.sqliteDB, item.getGuid())) { 
					  		 // A menu deletion also removes the UpdateStatusDB row with the same
					  		 // guid; if the menu delete fails, that row is left in place.
					  		 if (UpdateStatusDB.deleteItem(this.sqliteDB, item.getGuid())) {
					  			 itemsUpdated++;
					  			 continue;
					  		 } else {
					  			 Log.d(logTag, "Error deleting update status " + item.getGuid());	
					  			 continue; 
					  		 }
					  	 } else {
					  		Log.d(logTag, "Error deleting menu " + item.getGuid());
					  		continue; 
					  	 }
					}
				} else if (deleteItem)
				{
					itemsUpdated++;
					continue;
				}				
			}
			else if (item.getContent_type().equalsIgnoreCase(ConstantsHttp.CONTENT_ALBUM)) {
				itemExist=AlbumDB.existID(this.sqliteDB, item.getUid());
				if (itemExist) {
					if (deleteItem) {
						  if (AlbumDB.deleteItem(this.sqliteDB, item.getUid())) {
							  itemsUpdated++; 
							  continue;
						  } else {
							  Log.d(logTag, "Error deleting album " + item.getUid());
							  continue;
						  }
					}
				} else if (deleteItem)
				{
					itemsUpdated++;
					continue;
				}
			}
			else if (item.getContent_type().equalsIgnoreCase(ConstantsHttp.CONTENT_AUDIO)) {
				itemExist=AudioDB.existID(this.sqliteDB, item.getUid());
				if (itemExist) {
					if (deleteItem) {
						  if (AudioDB.deleteItem(this.sqliteDB, item.getUid())) {
							  itemsUpdated++; 
							  continue;
						  } else {
							  Log.d(logTag, "Error deleting audio " + item.getUid());
							  continue;
						  }
					}
				} else if (deleteItem)
				{
					itemsUpdated++;
					continue;
				}
			}
			else {
				// Content types other than the four handled above are skipped with no write.
				continue;
			}
			
			Vector<XMLMedia> mediaList = item.getMedia();
			int nMediaItems = mediaList.size();
			XMLMedia media;
			String name, type, id, todownload;
			for (int m = 0 ; m < nMediaItems ; m++ )
			{
				media=mediaList.elementAt(m);

				name=media.getName();
				type=media.getType();
				id=media.getId();
				
				// A later media entry overwrites an earlier one in the same slot; names that match
				// none of these branches still reach the download step below.
				if (name.equalsIgnoreCase(ConstantsHttp.MEDIA_HOME)) {
					home = id;
				} else if (name.equalsIgnoreCase(ConstantsHttp.MEDIA_ICON)) {
					icon = id;
				} else if (name.equalsIgnoreCase(ConstantsHttp.MEDIA_MENU_ICON)) {
					icon = id;					
				} else if (name.equalsIgnoreCase(ConstantsHttp.MEDIA_PHOTO)) {
					photo = id;					
				} else if (name.equalsIgnoreCase(ConstantsHttp.MEDIA_IMAGEN)) {
					photo = id;					
				} else if (name.equalsIgnoreCase(ConstantsHttp.MEDIA_COVER_IMAGEN)) {
					photo = id;					
				} else if (name.equalsIgnoreCase(ConstantsHttp.MEDIA_PREVIEW_TRACK)) {
					track = id;					
				}
				
				if (item.getContent_type().equalsIgnoreCase(ConstantsHttp.CONTENT_APPLICATION) || item.getContent_type().equalsIgnoreCase(ConstantsHttp.CONTENT_ALBUM) ||
						item.getContent_type().equalsIgnoreCase(ConstantsHttp.CONTENT_AUDIO)) {
					// Every media entry of these types that has a non-empty id is downloaded,
					// whatever its name, unless ResourceDB already has the id; a failed download
					// or insert is only logged, and the item is still saved.
					if (!id.equalsIgnoreCase("")) {
						if (!ResourceDB.existID(this.sqliteDB, id)) {
							GetResource getResource = new GetResource(appEx, id, ConstantsHttp.RESOURCE_OTHER, type);
							if (!getResource.process())
							   Log.d(logTag, "Failed to download a resource " + id);
							else {
								byte[] dataResource = getResource.getData();
								if ( ResourceDB.createItem(this.sqliteDB, id, type, dataResource, xmlParsed.getCurrent_date()) == -1)
									Log.d(logTag, "Error inserting resource " + id);
							}						
						}	
					}
				} else if (item.getContent_type().equalsIgnoreCase(ConstantsHttp.CONTENT_MENU)) {
					todownload = media.getToDownload(); 
					// "N" marks an icon that must not be downloaded
					if (!todownload.equalsIgnoreCase("N")) {
						// Menu icons are checked against and stored in MenuIconDB rather than
						// ResourceDB, and they are requested with RESOURCE_MENU instead of
						// RESOURCE_OTHER.
						if (!MenuIconDB.existID(this.sqliteDB, id)) {
							GetResource getResource = new GetResource(appEx, id, ConstantsHttp.RESOURCE_MENU, type);
							if (!getResource.process())
							   Log.d(logTag, "Error downloading resource " + id);
							else {
								byte[] dataResource = getResource.getData();
								if ( MenuIconDB.createItem(this.sqliteDB, id, dataResource, xmlParsed.getCurrent_date()) == -1)
									Log.d(logTag, "Error inserting resource " + id);
							}						
						}
					}					
				}					
			}
			Vector<XMLField> fieldList = item.getField();
			int nFieldItems = fieldList.size();
			XMLField field;
			String text;
			for (int f = 0 ; f < nFieldItems ; f++ ) {
				field=fieldList.elementAt(f);				
		
				name=field.getName();
				text=field.getText();
				
				// The last of the four URL fields wins; for example, web_url followed by
				// download_url leaves urlType holding the download URL text.
				if (name.equalsIgnoreCase(ConstantsHttp.FIELD_WEB_URL)) {
					urlType=text;
				} else if (name.equalsIgnoreCase(ConstantsHttp.FIELD_LOC_URL)) {
					urlType=text;
				} else if (name.equalsIgnoreCase(ConstantsHttp.FIELD_PREVIEW_URL)) {
					urlType=text;
				} else if (name.equalsIgnoreCase(ConstantsHttp.FIELD_DOWNLOAD_URL)) {
					urlType=text;
				}
			}
			
			if (item.getContent_type().equalsIgnoreCase(ConstantsHttp.CONTENT_APPLICATION)) 
			{
				if (itemExist) {
					// Existing applications are updated in place and new ones created; both paths
					// write STATUS_PUBLISHED and the channel's current date.
					if (!ApplicationInfoDB.updateItem(sqliteDB, item.getGuid(), item.getUid(), icon, home, item.getDescription(), ConstantsHttp.STATUS_PUBLISHED, urlType, xmlParsed.getCurrent_date())) {
						ctrl=-1;
						Log.d(logTag, "Error updating application " + item.getUid());						
					}
				} else {
					ctrl = ApplicationInfoDB.createItem(sqliteDB, item.getGuid(), item.getUid(), icon, home, item.getDescription(), ConstantsHttp.STATUS_PUBLISHED,  urlType, xmlParsed.getCurrent_date());
					if (ctrl == -1) {
						Log.d(logTag, "Error inseting application " + item.getUid());
					}
				}
				if (ctrl != -1) itemsUpdated++;
			} else if (item.getContent_type().equalsIgnoreCase(ConstantsHttp.CONTENT_MENU)) {
				if (itemExist) {
					if (!MenuDB.updateItem(sqliteDB, item.getGuid(), item.getCategory(), icon, item.getTitle(), item.getDescription(),item.getMenu_content_type(), item.getDisplay_order(), xmlParsed.getCurrent_date())) {
						ctrl=-1;
						Log.d(logTag, "Error updating menu " + item.getGuid());						
					}
				} else {
					ctrl = MenuDB.createItem(sqliteDB, item.getGuid(), item.getCategory(), icon, item.getTitle(), item.getDescription(),item.getMenu_content_type(), item.getDisplay_order(), xmlParsed.getCurrent_date());
					if (ctrl == -1) {
						Log.d(logTag, "Error inserting menu " + item.getGuid());	
					} else {
						// A new menu also gets an UpdateStatusDB row with UNKNOWN_DEVICE and the
						// channel's current date as both dates; ctrl then reflects this insert, so
						// if it fails the menu row stays but the item is not counted.
						ctrl = UpdateStatusDB.createItem(sqliteDB, item.getGuid(), ConstantsHttp.UNKNOWN_DEVICE, xmlParsed.getCurrent_date(), xmlParsed.getCurrent_date());					
						if (ctrl == -1) Log.d(logTag, "Error inserting update status " + item.getGuid());
					}
				}
				if (ctrl != -1) itemsUpdated++;
			} 
			else if (item.getContent_type().equalsIgnoreCase(ConstantsHttp.CONTENT_ALBUM)) 
			{
				if (itemExist) {
					if (!AlbumDB.updateItem(sqliteDB, item.getUid(), item.getGuid(), item.getCategory(), photo, item.getTitle(), item.getDescription(), ConstantsHttp.STATUS_PUBLISHED,item.getDisplay_order(), urlType, item.getPubDate(), xmlParsed.getCurrent_date())) {
						ctrl=-1;
						Log.d(logTag, "Error updating album " + item.getUid());						
					}
				} else {
					ctrl = AlbumDB.createItem(sqliteDB, item.getUid(), item.getGuid(), item.getCategory(), photo, item.getTitle(), item.getDescription(), ConstantsHttp.STATUS_PUBLISHED, item.getDisplay_order(), urlType, item.getPubDate(), xmlParsed.getCurrent_date());
					if (ctrl == -1) {
						Log.d(logTag, "Error inserting album " + item.getUid());
					} 
				}
				if (ctrl != -1) itemsUpdated++;
			} 			
			else if (item.getContent_type().equalsIgnoreCase(ConstantsHttp.CONTENT_AUDIO)) 
			{
				if (itemExist) {
					// The audio row takes its track id from preview_track_resource_id and its
					// album from the item itself.
					if (!AudioDB.updateItem(sqliteDB, item.getUid(), item.getGuid(), item.getCategory(), item.getAlbum(),track, item.getTitle(), item.getDescription(), item.getText(), urlType, ConstantsHttp.STATUS_PUBLISHED, item.getDisplay_order(), xmlParsed.getCurrent_date())) {
						ctrl=-1;
						Log.d(logTag, "Error updating audio " + item.getUid());						
					}
				} else {
					ctrl = AudioDB.createItem(sqliteDB, item.getUid(), item.getGuid(), item.getCategory(), item.getAlbum(),track, item.getTitle(), item.getDescription(), item.getText(), urlType, ConstantsHttp.STATUS_PUBLISHED, item.getDisplay_order(), xmlParsed.getCurrent_date());
					if (ctrl == -1) {
						Log.d(logTag, "Error creating audio " + item.getUid());
					} 
				}
				if (ctrl != -1) itemsUpdated++;
			} 
	    }

		// Reached after every item, even when some writes failed; it stores the channel's current
		// date as both the last and next date for menuId, the key that process uses to read
		// lastUpdateDate from UpdateStatusDB.
		String lastUpDate = xmlParsed.getCurrent_date();
		String nextUpDate = xmlParsed.getCurrent_date();
		UpdateStatusDB.updateItem(sqliteDB, menuId, ConstantsHttp.UNKNOWN_DEVICE, lastUpDate, nextUpDate);

    }
}
