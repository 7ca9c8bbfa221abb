/*
 * Fetches a change list for one menu from the CMS server over HTTP, parses its XML with a SAX
 * handler, and mirrors each listed item of a known content type into the local SQLite tables.
 * process() builds the request from the menu's stored last-update value, parses the response into
 * the handler's XMLChannel and passes that channel to processItemsSummary. Any exception along the
 * way becomes a false result. processItemsSummary deletes, updates or creates one row per item
 * according to its content type, downloads media not yet stored, and counts the items it handled.
 * Only when that count matches the count the server announced does it store the server's date and
 * a next-check time for the menu.
 */
package net.prisara.mobility.http;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import net.prisara.mobility.db.AlbumDB;
import net.prisara.mobility.db.ApplicationInfoDB;
import net.prisara.mobility.db.Attachment;
import net.prisara.mobility.db.AudioDB;
import net.prisara.mobility.db.BioDB;
import net.prisara.mobility.db.Events;
import net.prisara.mobility.db.LinkDB;
import net.prisara.mobility.db.MenuDB;
import net.prisara.mobility.db.MenuIconDB;
import net.prisara.mobility.db.News;
import net.prisara.mobility.db.Photos;
import net.prisara.mobility.db.ResourceDB;
import net.prisara.mobility.db.UpdateStatusDB;
import net.prisara.mobility.db.VideoDB;
import net.prisara.mobility.shephyken.ApplicationEx;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Description: Check if it is necessary to update a particular menu
 *
 */
public class GetUpdateInfoType {

	/**
	 * Application object supplying the database, the HTTP client and the server settings read by
	 * process().
	 */
	private ApplicationEx appEx = null;
	/**
	 * Both this and httpClient are taken from appEx once, in the constructor, and reused for every
	 * request and write.
	 */
	private SQLiteDatabase sqliteDB = null;
	private HttpClient httpClient = null;
	/**
	 * Menu id sent in the request; the response header must name the same id, ignoring case.
	 */
	private String menuId = null;
	/**
	 * Parser and reader are rebuilt on each process() call and are kept only in these fields.
	 */
	private SAXParser parser = null;
	private XMLReader reader = null;
	/**
	 * Created once per instance and registered on each new reader; getXMLParsed() reads its
	 * channel after process().
	 */
	private SummaryHandler handler = new SummaryHandler();

	/**
	 * Captures the database and HTTP client from the application at construction, so the same pair
	 * serves every later process() call.
	 */
	public GetUpdateInfoType(ApplicationEx app, String menuID) {
		appEx = app;
		sqliteDB = appEx.getSQLiteDB();
		httpClient = appEx.getHttpClient();
		menuId = menuID;
	}

	/**
	 * Check if it is necessary to update a particular menu
	 *
	 */
	public boolean process() {
		// Starts true and is set false only in the catch block, so any exception from building,
		// sending, parsing or applying the update yields false.
		boolean flag = true;
		InputStream is = null;
		HttpEntity entity = null;

		Log.d(getClass().getName(), "Content update for menu id " + menuId + " has started");
		try {
			// The request goes to the CMS host on port 80 over http; the URL string built below is
			// the request target that HttpGet carries.
			HttpHost targetHost = new HttpHost(appEx.getCmsServerHost(), 80, "http");
			// The menu's stored last-update value is read before the request and passed into the
			// URL format below.
			final String lastUpdate = UpdateStatusDB.getLastUpdate(sqliteDB, menuId);
			// The URL is the info-type base plus the app id; the format then fills in menuId, the
			// stored last-update value and the device constant. Uri.encode percent-encodes every
			// character outside its unreserved set and CHAR_ALLOW_FORMAT_URL, so separators the
			// server needs keep their meaning only if that set lists them.
			String urlGetInfoType = appEx.getCmsServerGetInfoTypeUrl() + appEx.appId;
			// Link with the parameters
			urlGetInfoType += String.format(ConstantsHttp.URL_TYPE_DATE_FORMAT, "1", menuId, "1", lastUpdate, ConstantsHttp.ANDROID_DEVICE);

			// Special Character Encoding when issuing the URL
			urlGetInfoType = Uri.encode(urlGetInfoType, ConstantsHttp.CHAR_ALLOW_FORMAT_URL);
			Log.d(getClass().getName(), "URL getInfoType :" + urlGetInfoType);

			HttpGet httpGet = new HttpGet(urlGetInfoType);
			// Asks for an XML body, the only form the SAX reader below can parse.
			httpGet.addHeader("Accept", "text/xml");

			// Get a SAXParser from the SAXPArserFactory
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// Namespace awareness is set before the parser is built, because the factory applies
			// its settings only to parsers it creates afterwards.
			spf.setNamespaceAware(true);
			parser = spf.newSAXParser();

			// Get the XMLReader of the SAXParser we created
			reader = parser.getXMLReader();
			// Do not resolve external entities of the downloaded XML
			try {
				// If the parser does not recognise or support either feature, setFeature throws a
				// SAXException subtype. The catch logs it, and parsing still goes ahead with the
				// parser's defaults.
				reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException e) {
				Log.w(getClass().getName(), "Could not disable external entities", e);
			}
			// Apply the ContentHandler to the XML-Reader
			reader.setContentHandler(handler);

			// The body is handed to the parser whatever the response status. The handler must
			// already be registered, because parse() feeds events to it as the stream is read.
			HttpResponse response = httpClient.execute(targetHost, httpGet);
			entity = response.getEntity();
			is = entity.getContent();

			// Parse the xml-data from our URL
			reader.parse(new InputSource(is));
			// Parsing has finished

			// Get the dataset from the content handler
			processItemsSummary(handler.getXmlChannel());

			// Reached only when the parse and processItemsSummary both returned without throwing.
			Log.d(getClass().getName(), "Content update for menu id " + menuId + " has succeeded");
		} catch (Exception e) {
			// This catches the header-mismatch exceptions and number-format errors from
			// processItemsSummary too. Rows written before the failure stay, as nothing here
			// undoes them.
			Log.e(getClass().getName(), "Content update for menu id " + menuId + " has failed", e);
			flag = false;
		} finally {
			// closing the answer gives its connection back to the client
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					// A close failure is only logged and does not change the returned flag.
					Log.e(getClass().getName(), "Error while closing the answer for menu id " + menuId, e);
				}
			}
		}
		return flag;
	}

	/**
	 * Returns the channel of the same handler that process() registered; it is meaningful once
	 * process() has parsed a response.
	 */
	public XMLChannel getXMLParsed() {
		return handler.getXmlChannel();
	}
	
	/**
	 * Validates the header, then walks the items once. Each item is either deleted, or has its
	 * media downloaded, its fields collected and its row created or updated. Finally, if every
	 * item was counted, the next check time is stored. Throws on a header mismatch so that
	 * process() reports failure.
	 */
	private void processItemsSummary(XMLChannel xmlParsed) throws Exception {
		String logTag = getClass().getName();
		// Holds the type of the current media entry; it is set before each use in the media loop.
		String type = "";
		// itemsToUpdate is the count the server announces. itemsUpdated counts successful deletes,
		// creates and updates, plus deletions of items never stored. Items of any other content
		// type are skipped and not counted.
		int itemsToUpdate = 0;
		int itemsUpdated = 0;
		String[] compRequireUpdate;
		String[] compCheckAgain;
		Vector<XMLItem> itemList = xmlParsed.getItems();
		final int size = itemList.size();
		// Per-item values gathered from media and fields; declared here but cleared at the start
		// of every item.
		String resourceIdHome = null;
		String resourceIdIcon = null;
		String resourceId = null;
		String resourceIdImage = null;
		String resourceIdFile = null;
		String resourceIdTrack = null;
		String webUrl = null;
		String text = null;
		String eventDate = null;
		String locationCity = null;
		String locationState = null;
		String locationVenue = null;
		String locationUrl = null;
		String emailUrl = null;
		String phoneUrl = null;

		// With no requires_update value nothing is written, not even the update status, and
		// process() still returns true.
		if(!TextUtils.isEmpty(xmlParsed.getRequires_update())) {
			// Both headers are comma-separated with the menu id first. The second part of
			// requires_update is the item count and that of check_again a delay in seconds; for
			// example "12,5" and "12,3600" mean menu 12, five items and one hour.
			compRequireUpdate = TextUtils.split(xmlParsed.getRequires_update(), ",");
			compCheckAgain = TextUtils.split(xmlParsed.getCheck_again(), ",");

			// Both headers must name the same menu, ignoring case, or the whole update is rejected
			// before any row is touched.
			if (!compRequireUpdate[0].equalsIgnoreCase(compCheckAgain[0])) {
				throw new Exception("Content type in XML does not match. Require update " + compRequireUpdate[0] + " Check again "
						+ compCheckAgain[0]);
			}

			// The response must also be for the menu this instance asked about.
			if (!menuId.equalsIgnoreCase(compRequireUpdate[0])) {
				throw new Exception("Content type does not match. Asked for " + menuId + " got " + compRequireUpdate[0]);
			}

			// A missing or non-numeric count throws here, also before any row changes.
			itemsToUpdate = Integer.parseInt(compRequireUpdate[1]);

			// Items are applied in document order, each on its own, so a failure on one does not
			// stop the rest.
			for (int i = 0; i < size; i++) {
				boolean flagD = false;
				boolean updatable = false;
				XMLItem item = itemList.elementAt(i);
				// each item carries its own media and fields, none of the previous item's
				resourceIdHome = resourceIdIcon = resourceId = resourceIdImage = resourceIdFile = resourceIdTrack = null;
				webUrl = text = eventDate = locationCity = locationState = locationVenue = locationUrl = emailUrl = phoneUrl = null;
				// Status is compared with ACTION_DELETE ignoring case; any other status leads to a
				// create or update.
				if (item.getStatus().equalsIgnoreCase(ConstantsHttp.ACTION_DELETE)) {
					flagD = true;
				}
				// Every known type follows the same pattern. The item is looked up, then deleted
				// if it exists and is marked deleted, and counted only when that delete succeeds.
				// A deleted item that was never stored counts as handled. Otherwise control falls
				// through, and updatable decides between update and create. Applications and menus
				// are keyed by guid, the other types by uid.
				if (item.getContent_type().equalsIgnoreCase(ConstantsHttp.CONTENT_APPLICATION)) {
					updatable = ApplicationInfoDB.existID(sqliteDB, item.getGuid());
					if (updatable) {
						if (flagD) {
							if (!ApplicationInfoDB.deleteItem(sqliteDB, item.getGuid())) {
								Log.d(logTag, "Error deleting application " + item.getGuid());
								// A failed delete skips the item without counting it, so the final
								// totals will not match.
								continue;
							}
							itemsUpdated++;
							continue;
						}
					} else {
						// Nothing is stored under this guid, so there is nothing to delete and the
						// item counts as handled.
						if (flagD) {
							itemsUpdated++;
							continue;
						}
					}
				} else if (item.getContent_type().equalsIgnoreCase(ConstantsHttp.CONTENT_MENU)) {
					updatable = MenuDB.existID(sqliteDB, item.getGuid());
					if (updatable) {
						if (flagD) {
							boolean ok = MenuDB.deleteItem(sqliteDB, item.getGuid());
							if (!ok) {
								Log.d(logTag, "Error deleting menu " + item.getGuid());
								continue;
							}
							// Removing a menu also removes its update-status row. If this second
							// delete fails, the menu row is already gone but the item is not
							// counted.
							ok = UpdateStatusDB.deleteItem(sqliteDB, item.getGuid());
							if (!ok) {
								Log.d(logTag, "Error deleting update status " + item.getGuid());
								continue;
							}
							itemsUpdated++;
							continue;
						}
					} else {
						if (flagD) {
							itemsUpdated++;
							continue;
						}
					}
				} else if (item.getContent_type().equalsIgnoreCase(ConstantsHttp.CONTENT_NEWS)) {
					// News and every later type are looked up and deleted by uid rather than guid.
					updatable = News.existID(sqliteDB, item.getUid());
					if (updatable) {
						if (flagD) {
							boolean ok = News.deleteItem(sqliteDB, item.getUid());
							if (!ok) {
								Log.d(logTag, "Error deleteing news " + item.getUid());
								continue;
							}
							itemsUpdated++;
							continue;
						}
					} else {
						if (flagD) {
							itemsUpdated++;
							continue;
						}
					}
				} else if (item.getContent_type().equalsIgnoreCase(ConstantsHttp.CONTENT_EVENT)) {
					updatable = Events.existID(sqliteDB, item.getUid());
					if (updatable) {
						if (flagD) {
							boolean ok = Events.deleteItem(sqliteDB, item.getUid());
							if (!ok) {
								Log.d(logTag, "Error deleting event " + item.getUid());
								continue;
							}
							itemsUpdated++;
							continue;
						}
					} else {
						if (flagD) {
							itemsUpdated++;
							continue;
						}
					}
				} else if (item.getContent_type().equalsIgnoreCase(ConstantsHttp.CONTENT_PHOTO)) {
					updatable = Photos.existID(sqliteDB, item.getUid());
					if (updatable) {
						if (flagD) {
							boolean ok = Photos.deleteItem(sqliteDB, item.getUid());
							if (!ok) {
								Log.d(logTag, "Error deleting photo " + item.getUid());
								continue;
							}
							itemsUpdated++;
							continue;
						}
					} else {
						if (flagD) {
							itemsUpdated++;
							continue;
						}
					}
				} else if (item.getContent_type().equalsIgnoreCase(ConstantsHttp.CONTENT_ATTACHMENT)) {
					updatable = Attachment.existID(sqliteDB, item.getUid());
					if (updatable) {
						if (flagD) {
							boolean ok = Attachment.deleteItem(sqliteDB, item.getUid());
							if (!ok) {
								Log.d(logTag, "Error deleting attachment " + item.getUid());
								continue;
							}
							itemsUpdated++;
							continue;
						}
					} else {
						if (flagD) {
							itemsUpdated++;
							continue;
						}
					}
				} else if (item.getContent_type().equalsIgnoreCase(ConstantsHttp.CONTENT_LINK)) {
					updatable = LinkDB.existID(sqliteDB, item.getUid());
					if (updatable) {
						if (flagD) {
							boolean ok = LinkDB.deleteItem(sqliteDB, item.getUid());
							if (!ok) {
								Log.d(logTag, "Error deleting links " + item.getUid());
								continue;
							}
							itemsUpdated++;
							continue;
						}
					} else {
						if (flagD) {
							itemsUpdated++;
							continue;
						}
					}
				} else if (item.getContent_type().equalsIgnoreCase(ConstantsHttp.CONTENT_VIDEO)) {
					updatable = VideoDB.existID(sqliteDB, item.getUid());
					if (updatable) {
						if (flagD) {
							boolean ok = VideoDB.deleteItem(sqliteDB, item.getUid());
							if (!ok) {
								Log.d(logTag, "Error deleting video " + item.getUid());
								continue;
							}
							itemsUpdated++;
							continue;
						}
					} else {
						if (flagD) {
							itemsUpdated++;
							continue;
						}
					}
				} else if (item.getContent_type().equalsIgnoreCase(ConstantsHttp.CONTENT_BIO)) {
					updatable = BioDB.existID(sqliteDB, item.getUid());
					if (updatable) {
						if (flagD) {
							boolean ok = BioDB.deleteItem(sqliteDB, item.getUid());
							if (!ok) {
								Log.d(logTag, "Error deleting bio " + item.getUid());
								continue;
							}
							itemsUpdated++;
							continue;
						}
					} else {
						if (flagD) {
							itemsUpdated++;
							continue;
						}
					}
				} else if (item.getContent_type().equalsIgnoreCase(ConstantsHttp.CONTENT_ALBUM)) {
					updatable = AlbumDB.existID(sqliteDB, item.getUid());
					if (updatable) {
						if (flagD) {
							boolean ok = AlbumDB.deleteItem(sqliteDB, item.getUid());
							if (!ok) {
								Log.d(logTag, "Error deleting album " + item.getUid());
								continue;
							}
							itemsUpdated++;
							continue;
						}
					} else {
						if (flagD) {
							itemsUpdated++;
							continue;
						}
					}
				} else if (item.getContent_type().equalsIgnoreCase(ConstantsHttp.CONTENT_AUDIO)) {
					updatable = AudioDB.existID(sqliteDB, item.getUid());
					if (updatable) {
						if (flagD) {
							boolean ok = AudioDB.deleteItem(sqliteDB, item.getUid());
							if (!ok) {
								Log.d(logTag, "Error deleting audio " + item.getUid());
								continue;
							}
							itemsUpdated++;
							continue;
						}
					} else {
						if (flagD) {
							itemsUpdated++;
							continue;
						}
					}
				} else {
					// Unknown content types are skipped
					continue;
				}

				// Now we have to process all the resources 
				Vector<XMLMedia> mediaList = item.getMedia();
				// Media entries are scanned in order; when two share a name, the later id replaces
				// the earlier one.
				int nMediaItems = mediaList.size();
				for (int m = 0; m < nMediaItems; m++) {
					XMLMedia media = mediaList.elementAt(m);
					// Check the type of the resource and keep a reference
					String mediaName = media.getName();
					// Overwritten by each entry and used only for that entry's download.
					type = media.getType();
					String mediaId = media.getId();
					// Several names share one variable: ICON and MENU_ICON both fill
					// resourceIdIcon, and PHOTO, IMAGEN and COVER_IMAGEN all fill resourceId, so
					// whichever comes last wins.
					if (mediaName.equalsIgnoreCase(ConstantsHttp.MEDIA_HOME)) {
						resourceIdHome = mediaId;
					} else if (mediaName.equalsIgnoreCase(ConstantsHttp.MEDIA_ICON)) {
						resourceIdIcon = mediaId;
					} else if (mediaName.equalsIgnoreCase(ConstantsHttp.MEDIA_MENU_ICON)) {
						resourceIdIcon = mediaId;
					} else if (mediaName.equalsIgnoreCase(ConstantsHttp.MEDIA_PHOTO)) {
						resourceId = mediaId;
					} else if (mediaName.equalsIgnoreCase(ConstantsHttp.MEDIA_IMAGE_LOC)) {
						resourceIdImage = mediaId;
					} else if (mediaName.equalsIgnoreCase(ConstantsHttp.MEDIA_ATTACHMENT)) {
						resourceIdFile = mediaId;
					} else if (mediaName.equalsIgnoreCase(ConstantsHttp.MEDIA_IMAGEN)) {
						resourceId = mediaId;
					} else if (mediaName.equalsIgnoreCase(ConstantsHttp.MEDIA_COVER_IMAGEN)) {
						resourceId = mediaId;
					} else if (mediaName.equalsIgnoreCase(ConstantsHttp.MEDIA_PREVIEW_TRACK)) {
						resourceIdTrack = mediaId;
					}

					// For these nine types, media go to the shared resource table. Link items
					// match neither branch, so their media are never fetched. Menus use the icon
					// table below.
					if (item.getContent_type().equalsIgnoreCase(ConstantsHttp.CONTENT_APPLICATION) || item.getContent_type().equalsIgnoreCase(ConstantsHttp.CONTENT_NEWS)
							|| item.getContent_type().equalsIgnoreCase(ConstantsHttp.CONTENT_EVENT) || item.getContent_type().equalsIgnoreCase(ConstantsHttp.CONTENT_PHOTO)
							|| item.getContent_type().equalsIgnoreCase(ConstantsHttp.CONTENT_ATTACHMENT) || item.getContent_type().equalsIgnoreCase(ConstantsHttp.CONTENT_VIDEO)
							|| item.getContent_type().equalsIgnoreCase(ConstantsHttp.CONTENT_BIO) || item.getContent_type().equalsIgnoreCase(ConstantsHttp.CONTENT_ALBUM)
							|| item.getContent_type().equalsIgnoreCase(ConstantsHttp.CONTENT_AUDIO)) {
						// An empty id means there is no file to fetch.
						if (!mediaId.equalsIgnoreCase("")) {
							// A resource already stored under this id is not fetched again, so new
							// content that reuses an id is not picked up.
							boolean found = ResourceDB.existID(sqliteDB, mediaId);
							if (!found) {
								// Now go and get the resource
								GetResource getResource = new GetResource(appEx, mediaId, ConstantsHttp.RESOURCE_OTHER, type);
								// A failed download is only logged; the item is still written and
								// counted afterwards, pointing at an id with no stored resource.
								boolean ok = getResource.process();
								if (!ok) {
									Log.d(logTag, "Failed to download a resource " + mediaId);
								} else {
									byte[] dataResource = getResource.getData();
									// A result of -1 is logged as a failure but does not affect
									// the item count.
									long ctrl = ResourceDB.createItem(sqliteDB, mediaId, type, dataResource, xmlParsed.getCurrent_date());
									if (ctrl == -1) {
										Log.d(logTag, "Error inserting resource " + mediaId);
									}
								}
							}
						}
					} else if (item.getContent_type().equalsIgnoreCase(ConstantsHttp.CONTENT_MENU)) {
						String todownload = media.getToDownload();
						if (!todownload.equalsIgnoreCase("N")) {
							boolean found = MenuIconDB.existID(sqliteDB, mediaId);
							if (!found) {
								GetResource getResource = new GetResource(appEx, mediaId, ConstantsHttp.RESOURCE_MENU, type);
								boolean ok = getResource.process();
								if (!ok) {
									Log.d(logTag, "Error downloading resource " + mediaId);
								} else {
									byte[] dataResource = getResource.getData();
									long ctrl = MenuIconDB.createItem(sqliteDB, mediaId, dataResource, xmlParsed.getCurrent_date());
									if (ctrl == -1) {
										Log.d(logTag, "Error inserting resource " + mediaId);
									}
								}
							}
						}
					}
				} // All resources have been processed

				// Fields are matched by name ignoring case; names not listed below are ignored.
				Vector<XMLField> fieldList = item.getField();
				int nFieldItems = fieldList.size();
				for (int f = 0; f < nFieldItems; f++) {
					XMLField field = fieldList.elementAt(f);
					String fieldName = field.getName();
					// WEB_URL, LOC_URL, PREVIEW_URL and DOWNLOAD_URL all write webUrl, so the last
					// of them in field order is the one stored.
					if (fieldName.equalsIgnoreCase(ConstantsHttp.FIELD_WEB_URL)) {
						webUrl = field.getText();
					} else if (fieldName.equalsIgnoreCase(ConstantsHttp.FIELD_TEXT)) {
						text = field.getText();
					} else if (fieldName.equalsIgnoreCase(ConstantsHttp.FIELD_EVENT_DATE)) {
						eventDate = field.getText();
					} else if (fieldName.equalsIgnoreCase(ConstantsHttp.FIELD_LOC_CITY)) {
						locationCity = field.getText();
					} else if (fieldName.equalsIgnoreCase(ConstantsHttp.FIELD_LOC_STATE)) {
						locationState = field.getText();
					} else if (fieldName.equalsIgnoreCase(ConstantsHttp.FIELD_LOC_VENUE)) {
						locationVenue = field.getText();
					} else if (fieldName.equalsIgnoreCase(ConstantsHttp.FIELD_LOC_URL)) {
						webUrl = field.getText();
					} else if (fieldName.equalsIgnoreCase(ConstantsHttp.FIELD_TYPE_URL)) {
						// TYPE_URL is the only source of locationUrl, and only link rows use it.
						locationUrl = field.getText();
					} else if (fieldName.equalsIgnoreCase(ConstantsHttp.FIELD_PREVIEW_URL)) {
						webUrl = field.getText();
					} else if (fieldName.equalsIgnoreCase(ConstantsHttp.FIELD_MAIL_URL)) {
						emailUrl = field.getText();
					} else if (fieldName.equalsIgnoreCase(ConstantsHttp.FIELD_PHONE_URL)) {
						phoneUrl = field.getText();
					} else if (fieldName.equalsIgnoreCase(ConstantsHttp.FIELD_DOWNLOAD_URL)) {
						webUrl = field.getText();
					}
				}
				// 0 means success. An update that succeeds leaves it at 0, and a create stores its
				// result here. Only -1 marks a failure, which keeps the item from being counted.
				long ctrl = 0;

				if (item.getContent_type().equalsIgnoreCase(ConstantsHttp.CONTENT_APPLICATION)) {
					if (updatable) {
						// Application rows take the icon and home media ids and webUrl, and are
						// always stored as STATUS_PUBLISHED.
						boolean ok = ApplicationInfoDB.updateItem(sqliteDB, item.getGuid(), item.getUid(), resourceIdIcon, resourceIdHome,
								item.getDescription(), ConstantsHttp.STATUS_PUBLISHED, webUrl, xmlParsed.getCurrent_date());
						if (!ok) {
							ctrl = -1;
							Log.d(logTag, "Error updating application " + item.getUid());
						}
					} else {
						ctrl = ApplicationInfoDB.createItem(sqliteDB, item.getGuid(), item.getUid(), resourceIdIcon, resourceIdHome, item
								.getDescription(), ConstantsHttp.STATUS_PUBLISHED, webUrl, xmlParsed.getCurrent_date());
						if (ctrl == -1) {
							Log.d(logTag, "Error inseting application " + item.getUid());
						}
					}
					if (ctrl != -1) {
						itemsUpdated++;
					}
				} else if (item.getContent_type().equalsIgnoreCase(ConstantsHttp.CONTENT_MENU)) {
					if (updatable) {
						boolean ok = MenuDB.updateItem(sqliteDB, item.getGuid(), item.getCategory(), resourceIdIcon, item.getTitle(), item
								.getDescription(), item.getMenu_content_type(), item.getDisplay_order(), xmlParsed.getCurrent_date());
						if (!ok) {
							ctrl = -1;
							Log.d(logTag, "Error updating menu " + item.getGuid());
						}
					} else {
						ctrl = MenuDB.createItem(sqliteDB, item.getGuid(), item.getCategory(), resourceIdIcon, item.getTitle(), item
								.getDescription(), item.getMenu_content_type(), item.getDisplay_order(), xmlParsed.getCurrent_date());

						if (ctrl == -1) {
							Log.d(logTag, "Error inserting menu " + item.getGuid());
						} else {
							// A newly created menu also gets its own update-status row, with "0"
							// and the server date as both dates. If this insert fails, the menu
							// row is kept but the item is not counted. A later run then finds the
							// menu and takes the update path, which never creates this row.
							ctrl = UpdateStatusDB.createItem(sqliteDB, item.getGuid(), "0", xmlParsed.getCurrent_date(), xmlParsed.getCurrent_date());
							if (ctrl == -1) {
								Log.d(logTag, "Error inserting update status " + item.getGuid());
							}
						}
					}
					if (ctrl != -1) {
						itemsUpdated++;
					}
				} else if (item.getContent_type().equalsIgnoreCase(ConstantsHttp.CONTENT_NEWS)) {
					if (updatable) {
						// News rows store the item's own status from the feed, where the other
						// types store STATUS_PUBLISHED.
						boolean ok = News.updateItem(sqliteDB, item.getUid(), item.getGuid(), item.getCategory(), resourceId, item.getTitle(),
								item.getPubDate(), item.getDescription(), text, item.getLink(), item.getStatus(), xmlParsed.getCurrent_date(), "");
						if (!ok) {
							ctrl = -1;
							Log.d(logTag, "Error updating news " + item.getUid());
						}
					} else {
						ctrl = News.createItem(sqliteDB, item.getUid(), item.getGuid(), item.getCategory(), resourceId, item.getTitle(), item
								.getPubDate(), item.getDescription(), text, item.getLink(), item.getStatus(), xmlParsed.getCurrent_date(), "");
						if (ctrl == -1) {
							Log.d(logTag, "Error inserting news " + item.getUid());
						}
					}
					if (ctrl != -1) {
						itemsUpdated++;
					}
				} else if (item.getContent_type().equalsIgnoreCase(ConstantsHttp.CONTENT_EVENT)) {
					if (updatable) {
						// Events take the date and location fields and webUrl. They also take two
						// media ids: resourceIdImage from IMAGE_LOC and resourceId from the
						// photo-type names.
						boolean ok = Events.updateItem(sqliteDB, item.getUid(), item.getGuid(), item.getTitle(), item.getDescription(), eventDate,
								locationCity, locationState, locationVenue, webUrl, resourceIdImage, resourceId, item.getLink(), ConstantsHttp.STATUS_PUBLISHED,
								item.getCategory(), "", xmlParsed.getCurrent_date());
						if (!ok) {
							ctrl = -1;
							Log.d(logTag, "Error updating event " + item.getUid());
						}
					} else {
						ctrl = Events.createItem(sqliteDB, item.getUid(), item.getGuid(), item.getTitle(), item.getDescription(), eventDate,
								locationCity, locationState, locationVenue, webUrl, resourceIdImage, resourceId, item.getLink(), ConstantsHttp.STATUS_PUBLISHED, item
										.getCategory(), "", xmlParsed.getCurrent_date());
						if (ctrl == -1) {
							Log.d(logTag, "Error inserting event " + item.getUid());
						}
					}
					if (ctrl != -1) {
						itemsUpdated++;
					}
				} else if (item.getContent_type().equalsIgnoreCase(ConstantsHttp.CONTENT_PHOTO)) {
					if (updatable) {
						boolean ok = Photos.updateItem(sqliteDB, item.getUid(), item.getGuid(), item.getCategory(), resourceId, item.getTitle(), item
								.getDescription(), ConstantsHttp.STATUS_PUBLISHED, item.getDisplay_order(), xmlParsed.getCurrent_date());
						if (!ok) {
							ctrl = -1;
							Log.d(logTag, "Error updating photo " + item.getUid());
						}
					} else {
						ctrl = Photos.createItem(sqliteDB, item.getUid(), item.getGuid(), item.getCategory(), resourceId, item.getTitle(), item
								.getDescription(), ConstantsHttp.STATUS_PUBLISHED, item.getDisplay_order(), xmlParsed.getCurrent_date());
						if (ctrl == -1) {
							Log.d(logTag, "Error inserting photo" + item.getUid());
						}
					}
					if (ctrl != -1) {
						itemsUpdated++;
					}
				} else if (item.getContent_type().equalsIgnoreCase(ConstantsHttp.CONTENT_ATTACHMENT)) {
					if (updatable) {
						// Attachments point at the ATTACHMENT media id rather than resourceId.
						boolean ok = Attachment.updateItem(sqliteDB, item.getUid(), item.getGuid(), item.getCategory(), resourceIdFile, item
								.getTitle(), item.getDescription(), item.getLink(), ConstantsHttp.STATUS_PUBLISHED, item.getDisplay_order(), xmlParsed.getCurrent_date());
						if (!ok) {
							ctrl = -1;
							Log.d(logTag, "Error updating attachment " + item.getUid());
						}
					} else {
						ctrl = Attachment.createItem(sqliteDB, item.getUid(), item.getGuid(), item.getCategory(), resourceIdFile, item.getTitle(),
								item.getDescription(), item.getLink(), ConstantsHttp.STATUS_PUBLISHED, item.getDisplay_order(), xmlParsed.getCurrent_date());
						if (ctrl == -1) {
							Log.d(logTag, "Error inserting attachment " + item.getUid());
						}
					}
					if (ctrl != -1) {
						itemsUpdated++;
					}
				} else if (item.getContent_type().equalsIgnoreCase(ConstantsHttp.CONTENT_LINK)) {
					if (updatable) {
						// Links carry locationUrl and no media id.
						boolean ok = LinkDB.updateItem(sqliteDB, item.getUid(), item.getGuid(), item.getCategory(), item.getTitle(), item
								.getLink(), locationUrl, ConstantsHttp.STATUS_PUBLISHED, item.getDisplay_order(), xmlParsed.getCurrent_date());
						if (!ok) {
							ctrl = -1;
							Log.d(logTag, "Error updating link " + item.getUid());
						}
					} else {
						ctrl = LinkDB.createItem(sqliteDB, item.getUid(), item.getGuid(), item.getCategory(), item.getTitle(), item.getLink(),
								locationUrl, ConstantsHttp.STATUS_PUBLISHED, item.getDisplay_order(), xmlParsed.getCurrent_date());
						if (ctrl == -1) {
							Log.d(logTag, "Error inserting link " + item.getUid());
						}
					}
					if (ctrl != -1) {
						itemsUpdated++;
					}
				} else if (item.getContent_type().equalsIgnoreCase(ConstantsHttp.CONTENT_VIDEO)) {
					if (updatable) {
						boolean ok = VideoDB.updateItem(sqliteDB, item.getUid(), item.getGuid(), item.getCategory(), resourceId, item.getTitle(),
								item.getDescription(), item.getLink(), webUrl, ConstantsHttp.STATUS_PUBLISHED, item.getDisplay_order(), xmlParsed.getCurrent_date());
						if (!ok) {
							ctrl = -1;
							Log.d(logTag, "Error updating video " + item.getUid());
						}
					} else {
						ctrl = VideoDB.createItem(sqliteDB, item.getUid(), item.getGuid(), item.getCategory(), resourceId, item.getTitle(), item
								.getDescription(), item.getLink(), webUrl, ConstantsHttp.STATUS_PUBLISHED, item.getDisplay_order(), xmlParsed.getCurrent_date());
						if (ctrl == -1) {
							Log.d(logTag, "Error inserting video " + item.getUid());
						}
					}
					if (ctrl != -1) {
						itemsUpdated++;
					}
				} else if (item.getContent_type().equalsIgnoreCase(ConstantsHttp.CONTENT_BIO)) {
					if (updatable) {
						// Bio rows are the only ones that use emailUrl and phoneUrl.
						boolean ok = BioDB.updateItem(sqliteDB, item.getUid(), item.getGuid(), item.getTitle(), item.getDescription(), resourceId,
								webUrl, emailUrl, phoneUrl, ConstantsHttp.STATUS_PUBLISHED, item.getCategory(), item.getDisplay_order(), xmlParsed.getCurrent_date());
						if (!ok) {
							ctrl = -1;
							Log.d(logTag, "Error updating bio " + item.getUid());
						}
					} else {
						ctrl = BioDB.createItem(sqliteDB, item.getUid(), item.getGuid(), item.getTitle(), item.getDescription(), resourceId,
								webUrl, emailUrl, phoneUrl, ConstantsHttp.STATUS_PUBLISHED, item.getCategory(), item.getDisplay_order(), xmlParsed.getCurrent_date());
						if (ctrl == -1) {
							Log.d(logTag, "Error inserting bio " + item.getUid());
						}
					}
					if (ctrl != -1) {
						itemsUpdated++;
					}
				} else if (item.getContent_type().equalsIgnoreCase(ConstantsHttp.CONTENT_ALBUM)) {
					if (updatable) {
						// Albums also keep the item's publication date alongside webUrl.
						boolean ok = AlbumDB.updateItem(sqliteDB, item.getUid(), item.getGuid(), item.getCategory(), resourceId, item.getTitle(),
								item.getDescription(), ConstantsHttp.STATUS_PUBLISHED, item.getDisplay_order(), webUrl, item.getPubDate(), xmlParsed.getCurrent_date());
						if (!ok) {
							ctrl = -1;
							Log.d(logTag, "Error updating album " + item.getUid());
						}
					} else {
						ctrl = AlbumDB.createItem(sqliteDB, item.getUid(), item.getGuid(), item.getCategory(), resourceId, item.getTitle(), item
								.getDescription(), ConstantsHttp.STATUS_PUBLISHED, item.getDisplay_order(), webUrl, item.getPubDate(), xmlParsed.getCurrent_date());
						if (ctrl == -1) {
							Log.d(logTag, "Error inserting album " + item.getUid());
						}
					}
					if (ctrl != -1) {
						itemsUpdated++;
					}
				} else if (item.getContent_type().equalsIgnoreCase(ConstantsHttp.CONTENT_AUDIO)) {
					if (updatable) {
						// Audio takes the preview-track media id and the item's own text, not the
						// text field collected above.
						boolean ok = AudioDB.updateItem(sqliteDB, item.getUid(), item.getGuid(), item.getCategory(), item.getAlbum(),
								resourceIdTrack, item.getTitle(), item.getDescription(), item.getText(), webUrl, ConstantsHttp.STATUS_PUBLISHED, item.getDisplay_order(), xmlParsed.getCurrent_date());
						if (!ok) {
							ctrl = -1;
							Log.d(logTag, "Error updating audio " + item.getUid());
						}
					} else {
						ctrl = AudioDB.createItem(sqliteDB, item.getUid(), item.getGuid(), item.getCategory(), item.getAlbum(), resourceIdTrack, item
								.getTitle(), item.getDescription(), item.getText(), webUrl, ConstantsHttp.STATUS_PUBLISHED, item.getDisplay_order(), xmlParsed.getCurrent_date());
						if (ctrl == -1) {
							Log.d(logTag, "Error creating audio " + item.getUid());
						}
					}
					if (ctrl != -1) {
						itemsUpdated++;
					}
				}
			}

			// The server's date string is stored unchanged as the menu's last update and is the
			// base for the next check time.
			String lastUpdate = xmlParsed.getCurrent_date();

			// Formatting uses the device's default time zone and locale, so the stored check time
			// is written in the local offset even when the server's date carries another.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ZZZZZ");

			Date dtL;
			try {
				dtL = sdf.parse(lastUpdate);
			} catch (ParseException e) {
				Log.w(logTag, "Last update date is not valid " + lastUpdate);
				// An unparsable date falls back to the current device time rather than failing the
				// update.
				dtL = new Date();
			}

			Calendar cal = Calendar.getInstance();
			cal.setTime(dtL);
			// The check_again delay is added in seconds; with "12,3600" the next check time is one
			// hour after the server's date. A non-numeric delay throws, so process() returns false
			// even though all item writes are already done.
			cal.add(Calendar.SECOND, Integer.parseInt(compCheckAgain[1]));

			String checkAgain = sdf.format(cal.getTime());

			// The status row is updated only when every announced item was counted. Otherwise the
			// stored last-update value stays, and the next process() call sends it again.
			if (itemsUpdated == itemsToUpdate) {
				// Stores "0", the server date and the computed check time under the header's menu
				// id, which matched menuId above ignoring case.
				UpdateStatusDB.updateItem(sqliteDB, compRequireUpdate[0], "0", lastUpdate, checkAgain);
			}
		}
	}
}
