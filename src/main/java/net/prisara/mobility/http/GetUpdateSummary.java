/*
 * Synchronises the local application and menu tables with the CMS server. process turns every
 * update-status row into a numbered id and date pair on a GET query, parses the XML reply through
 * SummaryHandler into an XMLChannel, and hands that channel first to prePocessHeaders and then to
 * processItemsSummary. prePocessHeaders sets the announced item counts per module type.
 * processItemsSummary applies each item, fetches missing media through GetResource and counts
 * successes. The order matters, because the final comparison of applied against announced items
 * needs the header counts set first.
 */
package net.prisara.mobility.http;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import net.prisara.mobility.db.ApplicationInfoDB;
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
import org.xml.sax.XMLReader;

public class GetUpdateSummary {
	private SQLiteDatabase sqliteDB;

	private ApplicationEx appEx;

	private HttpClient httpClient;

	private SAXParser parser = null;

	private XMLReader reader = null;

	/**
	 * Filled by reader.parse during process; process and getXMLParsed read its channel afterwards.
	 */
	private SummaryHandler handler = new SummaryHandler();

	/**
	 * The ToUpdate counts come from the requires_update header and the Updated counts from items
	 * applied or removed in processItemsSummary; each pair is compared at the end of that method.
	 */
	private int itemsToUpdateApplication = 0;

	private int itemsUpdatedApplication = 0;

	private int itemsToUpdateMenu = 0;

	private int itemsUpdatedMenu = 0;

	public GetUpdateSummary(ApplicationEx app) {
		appEx = app;
		sqliteDB = appEx.getSQLiteDB();
		httpClient = appEx.getHttpClient();
	}

	/**
	 * Returns true once the summary has been downloaded, parsed and applied. Any exception along
	 * the way, including a bad header count or a failing database call, is logged and gives false,
	 * and the finally block still closes the cursor and the stream.
	 */
	public boolean process() {
		InputStream is = null;
		String urlGetSummary;
		Log.d(this.getClass().getName(),"Summary update has started");
		Cursor updateStatus = null;

		try {
			// Port 80 and plain http are fixed here, whatever host getCmsServerHost returns.
			HttpHost targetHost = new HttpHost(appEx.getCmsServerHost(), 80,"http");

			urlGetSummary = appEx.getCmsServerGetSummaryUrl()
					+ appEx.appId;

			updateStatus = UpdateStatusDB.getAList(sqliteDB);

			int idColum = updateStatus.getColumnIndex(UpdateStatusDB.COL_ID);
			int datetimeColumn = updateStatus
					.getColumnIndex(UpdateStatusDB.COL_LAST_UPDATE);
			// Each row gets its own index, so with two status rows the format is filled with 1 and
			// then 2, giving two distinct parameter pairs appended in cursor order.
			int p = 1;
			String nParameters;

			while (updateStatus.moveToNext()) {
				nParameters = Integer.toString(p);
				urlGetSummary += String.format(
						ConstantsHttp.URL_SUMMARY_DATE_FORMAT, nParameters,
						updateStatus.getString(idColum), nParameters,
						updateStatus.getString(datetimeColumn));
				p++;
			}
			// Percent-encodes the whole URL except alphanumerics, the characters Uri.encode always
			// keeps, and those listed in CHAR_ALLOW_FORMAT_URL, so separators in that set survive
			// encoding.
			urlGetSummary = Uri.encode(urlGetSummary, ConstantsHttp.CHAR_ALLOW_FORMAT_URL);
			Log.d(this.getClass().getName(), "URL GetSummay :" + urlGetSummary);
			HttpGet httpGet = new HttpGet(urlGetSummary);
			httpGet.addHeader("Accept", "text/xml");

			SAXParserFactory factory = SAXParserFactory.newInstance();
			// Set before newSAXParser, since the factory applies its settings only to parsers it
			// creates afterwards.
			factory.setNamespaceAware(true);
			parser = factory.newSAXParser();
			reader = parser.getXMLReader();
			reader.setContentHandler(handler);

			HttpResponse response = httpClient.execute(targetHost, httpGet);
			HttpEntity entity = response.getEntity();
			is = entity.getContent();
			// A malformed reply throws here, so process returns false before either processing
			// step runs.
			reader.parse(new InputSource(is));

			// Header first: it sets the ToUpdate counts that processItemsSummary compares against
			// at its end.
			this.prePocessHeaders(handler.getXmlChannel());
			this.processItemsSummary(handler.getXmlChannel());

			return true;
		} catch (Exception e) {
			Log.e(this.getClass().getName(), "Error while downloading update summary", e);
			return false;

		} finally {
			if (updateStatus != null && !updateStatus.isClosed()) {
				updateStatus.close();
			}
			// closing the answer gives its connection back to the client
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					Log.e(this.getClass().getName(), "Error while closing the update summary", e);
				}
			}
		}

	}

	/**
	 * Meaningful only after process has parsed a reply.
	 */
	public XMLChannel getXMLParsed() {
		return handler.getXmlChannel();

	}

	/*
	 * process the info needed from the header
	 */
	void prePocessHeaders(XMLChannel xmlParsed) {
		String requiresUpdate;
		String comRequireUpdateAll[], comRequireUpdateModule[];

		int nRequridedUpdate;

		requiresUpdate = xmlParsed.getRequires_update();

		// With a null or empty header nothing is recorded and the announced counts stay at their
		// current values, zero on a fresh object, which keeps the final status updates in
		// processItemsSummary from running.
		if (!TextUtils.isEmpty(requiresUpdate)) {
			// Segments are split on a literal pipe, and each is a type and a count joined by a
			// comma: a header X,3|Y,2 gives segments X,3 and Y,2. A segment without a comma, or a
			// count that is not an integer, throws and makes process return false.
			comRequireUpdateAll = TextUtils.split(requiresUpdate, "\\|");
			nRequridedUpdate = comRequireUpdateAll.length;

			for (int i = 0; i < nRequridedUpdate; i++) {

				comRequireUpdateModule = TextUtils.split(
						comRequireUpdateAll[i], ",");
				Log.d(this.getClass().getName(), "UpdateSummary: moduleType="
						+ comRequireUpdateModule[0] + " / items="
						+ comRequireUpdateModule[1]);

				// Matching ignores case; a repeated type overwrites the earlier count, and a type
				// matching neither constant sets no counter.
				if (comRequireUpdateModule[0].equalsIgnoreCase(ConstantsHttp.CONTENT_MENU)) {
					itemsToUpdateMenu = Integer
							.parseInt(comRequireUpdateModule[1]);
				} else if (comRequireUpdateModule[0]
						.equalsIgnoreCase(ConstantsHttp.CONTENT_APPLICATION)) {
					itemsToUpdateApplication = Integer
							.parseInt(comRequireUpdateModule[1]);
				}

				// Written for every segment, including types that set no counter.
				UpdateStatusDB.updateItem(sqliteDB, comRequireUpdateModule[0],
						comRequireUpdateModule[1]);

			}
		}
	}

	/**
	 * Applies each parsed item in order. A delete for an application or menu ends that item early;
	 * any other item collects its media ids and web URL, downloads missing media, then creates or
	 * updates its row. Deletions and successful writes both count towards the per-type Updated
	 * counters.
	 */
	private void processItemsSummary(XMLChannel xmlParsed) {

		Vector<XMLItem> itemList = xmlParsed.getItems();
		int nItems = itemList.size();
		Vector<XMLMedia> mediaList;
		Vector<XMLField> fieldList;
		int nMediaItems, nFieldItems;
		String name, type, id, todownload;
		XMLItem item;
		XMLMedia media;
		XMLField field;
		String homeId = null, iconId = null, webUrl = null;

		long ctrl;
		boolean itemExist, deleteItem;

		for (int i = 0; i < nItems; i++) {
			itemExist = false;
			deleteItem = false;
			item = itemList.elementAt(i);
			// each item carries its own media and fields, none of the previous item's
			homeId = iconId = webUrl = null;

			// Only the delete action is treated specially; any other status leads to a create or
			// update.
			if (item.getStatus().equalsIgnoreCase(ConstantsHttp.ACTION_DELETE)) {
				deleteItem = true;
			}
			if (item.getContent_type().equalsIgnoreCase(ConstantsHttp.CONTENT_APPLICATION)) {
				itemExist = ApplicationInfoDB.existID(sqliteDB, item.getGuid());

				if (deleteItem) {

					// one the app never had is done with
					if (!itemExist || ApplicationInfoDB.deleteItem(sqliteDB, item.getGuid())) {
						itemsUpdatedApplication++;
					} else {
						Log.d(this.getClass().getName(), "Error deleting application " + item.getGuid());
					}
					continue;

				}

			} else if (item.getContent_type().equalsIgnoreCase(ConstantsHttp.CONTENT_MENU)) {
				itemExist = MenuDB.existID(sqliteDB, item.getGuid());

				if (deleteItem) {
					if (!itemExist) {
						// one the app never had is done with
						itemsUpdatedMenu++;
					} else if (MenuDB.deleteItem(sqliteDB, item.getGuid())) {
						// A menu is counted as removed only when its update-status row is deleted
						// too; if that second delete fails, the menu row is gone but the item is
						// not counted, so the menu status is not advanced.
						if (UpdateStatusDB.deleteItem(sqliteDB, item.getGuid())) {
							itemsUpdatedMenu++;
						} else {
							Log.d(this.getClass().getName(), "Error deleting update status " + item.getGuid());
						}
					} else {

						Log.d(this.getClass().getName(), "Error deleting menu " + item.getGuid());
					}

					continue;
				}
			}
			mediaList = item.getMedia();
			nMediaItems = mediaList.size();

			for (int m = 0; m < nMediaItems; m++) {
				media = mediaList.elementAt(m);
				name = media.getName();
				type = media.getType();
				id = media.getId();

				// A later media entry with the same name overwrites the earlier id, and both
				// MEDIA_ICON and MEDIA_MENU_ICON fill the one iconId.
				if (name.equalsIgnoreCase(ConstantsHttp.MEDIA_HOME)) {
					homeId = id;
				} else if (name.equalsIgnoreCase(ConstantsHttp.MEDIA_ICON)) {
					iconId = id;
				} else if (name.equalsIgnoreCase(ConstantsHttp.MEDIA_MENU_ICON)) {
					iconId = id;
				}

				// Media of items whose type is neither application nor menu only set homeId or
				// iconId, which nothing then uses.
				if (item.getContent_type().equalsIgnoreCase(ConstantsHttp.CONTENT_APPLICATION)) {

					todownload = media.getToDownload();

					// Any value other than N, in any case, asks for a download, but only when no
					// stored resource has that id yet. A failed download or insert is logged, and
					// the item itself is still written and counted.
					if (!todownload.equalsIgnoreCase("N")) {
						if (!ResourceDB.existID(sqliteDB, id)) {
							GetResource getResource = new GetResource(appEx,
									id, ConstantsHttp.RESOURCE_OTHER, type);

							if (!getResource.process()) {
								Log.d(this.getClass().getName(),
										"Error downloading a resource " + id);
							} else {

								byte dataResource[] = getResource.getData();
								ctrl = ResourceDB.createItem(sqliteDB, id,
										type, dataResource,
										xmlParsed.getCurrent_date());

								if (ctrl == -1) {
									Log.d(this.getClass().getName(),
											"Error inserting a resource " + id);
								}
							}
						}
					}
				} else if (item.getContent_type().equalsIgnoreCase(ConstantsHttp.CONTENT_MENU)) {

					todownload = media.getToDownload();

					if (!todownload.equalsIgnoreCase("N")) {
						// Menu media go to MenuIconDB and, unlike application resources, are
						// stored without their type.
						if (!MenuIconDB.existID(sqliteDB, id)) {
							GetResource getResource = new GetResource(appEx,
									id, ConstantsHttp.RESOURCE_MENU, type);

							if (!getResource.process()) {
								Log.d(this.getClass().getName(),
										"Error downloading menu icon " + id);
							} else {
								byte dataResource[] = getResource.getData();
								ctrl = MenuIconDB.createItem(sqliteDB, id,
										dataResource, xmlParsed.getCurrent_date());

								if (ctrl == -1) {
									Log.d(this.getClass().getName(),
											"Error inserting a menu icon " + id);
								}
							}
						}
					}

				}

			}

			fieldList = item.getField();
			nFieldItems = fieldList.size();

			for (int f = 0; f < nFieldItems; f++) {
				field = fieldList.elementAt(f);
				name = field.getName();

				// The last web URL field wins; webUrl is written only for applications.
				if (name.equalsIgnoreCase(ConstantsHttp.FIELD_WEB_URL)) {
					webUrl = field.getText();
				}
			}

			// ctrl starts at zero and becomes -1 on any failed write, whether an update returned
			// false or a create returned -1, so one check per type decides whether the item is
			// counted.
			ctrl = 0;
			if (item.getContent_type().equalsIgnoreCase(ConstantsHttp.CONTENT_APPLICATION)) {

				if (itemExist) {
					if (!ApplicationInfoDB.updateItem(sqliteDB, item.getGuid(),
							item.getUid(), iconId, homeId, item.getDescription(),
							ConstantsHttp.STATUS_PUBLISHED, webUrl, xmlParsed.getCurrent_date())) {
						ctrl = -1;
						Log.d(this.getClass().getName(), "ERROR_UPDATING_APLICATION");
					}
				} else {
					ctrl = ApplicationInfoDB.createItem(sqliteDB,
							item.getGuid(), item.getUid(), iconId, homeId,
							item.getDescription(), ConstantsHttp.STATUS_PUBLISHED, webUrl,
							xmlParsed.getCurrent_date());

					if (ctrl == -1) {
						Log.d(this.getClass().getName(), "ERROR_INSERTING_APLICATION");
					}
				}

				if (ctrl != -1) {
					itemsUpdatedApplication++;
				}

			} else if (item.getContent_type().equalsIgnoreCase(ConstantsHttp.CONTENT_MENU)) {

				if (itemExist) {
					if (!MenuDB.updateItem(sqliteDB, item.getGuid(),
							item.getCategory(), iconId, item.getTitle(),
							item.getDescription(), item.getMenu_content_type(),
							item.getDisplay_order(),
							xmlParsed.getCurrent_date())) {
						ctrl = -1;
						Log.d(this.getClass().getName(), "ERROR_UPDATING_MENU");
					}

				} else {
					ctrl = MenuDB.createItem(sqliteDB, item.getGuid(),
							item.getCategory(), iconId, item.getTitle(),
							item.getDescription(), item.getMenu_content_type(),
							item.getDisplay_order(),
							xmlParsed.getCurrent_date());
					if (ctrl == -1) {
						Log.d(this.getClass().getName(), "ERROR_UPDATING_MENU");
					} else {
						// A menu new since the last menu update has no item older than that date,
						// so its content is brought from there.
						ctrl = UpdateStatusDB.createItem(sqliteDB,
								item.getGuid(), "0",
								UpdateStatusDB.getLastUpdate(sqliteDB, ConstantsHttp.CONTENT_MENU),
								xmlParsed.getCurrent_date());
						// If this insert fails, the new menu row stays but the item is not
						// counted.
						if (ctrl == -1) {
							Log.d(this.getClass().getName(),
									"ERROR_INSERTING_UPDATESTATUS");
						}
					}
				}

				if (ctrl != -1) {
					itemsUpdatedMenu++;
				}

			}

		}

		// The stored status is advanced only when every announced item was applied. For example,
		// with 3 announced and 2 applied, the stored date stays as it was. A zero announcement
		// never advances anything. The count and both dates come from this summary.
		if (itemsUpdatedApplication == itemsToUpdateApplication
				&& itemsToUpdateApplication != 0) {
			UpdateStatusDB.updateItem(sqliteDB, ConstantsHttp.CONTENT_APPLICATION,
					String.valueOf(itemsToUpdateApplication),
					xmlParsed.getCurrent_date(), xmlParsed.getCurrent_date());
		}

		
		if (itemsUpdatedMenu == itemsToUpdateMenu && itemsToUpdateMenu != 0) {
			UpdateStatusDB.updateItem(sqliteDB, ConstantsHttp.CONTENT_MENU,
					String.valueOf(itemsToUpdateMenu),
					xmlParsed.getCurrent_date(), xmlParsed.getCurrent_date());
		}
	}
}
