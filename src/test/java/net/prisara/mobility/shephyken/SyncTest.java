/*
 * Robolectric tests of content synchronisation: the summary, per-menu updates, album songs, and
 * the uploads of the usage log and mailing list. They drive the request classes and
 * ServiceDataExchange against the cms server on port 80. They rewrite its content with edit() to
 * script deletions, missing media or extra items. They poll with waitUntil because updates finish
 * on other threads. Two tests stop cms and bind their own HttpServer on the same port. Each
 * creates a new cms in a finally block so that later tests find a server.
 */
package net.prisara.mobility.shephyken;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.database.Cursor;
import android.provider.Settings;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import net.prisara.mobility.db.ApplicationInfoDB;
import net.prisara.mobility.db.AudioDB;
import net.prisara.mobility.db.ConfigurationDB;
import net.prisara.mobility.db.LinkDB;
import net.prisara.mobility.db.MailingDB;
import net.prisara.mobility.db.MenuDB;
import net.prisara.mobility.db.MenuIconDB;
import net.prisara.mobility.db.News;
import net.prisara.mobility.db.Photos;
import net.prisara.mobility.db.ResourceDB;
import net.prisara.mobility.db.UpdateStatusDB;
import net.prisara.mobility.db.UsageLogDB;
import net.prisara.mobility.http.GetUpdateInfoType;
import net.prisara.mobility.http.GetUpdateSongs;
import net.prisara.mobility.http.GetUpdateSummary;
import net.prisara.mobility.intent.MobilityIntent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import cms.CmsStandIn;

public class SyncTest extends AppTestBase {
	/** The app as a user finds it on its second start: menus known, their items pending. */
	private void startWithPendingItems() throws Exception {
		// The summary runs directly before launch, so the menus are known and the service can then
		// count each menu's pending items; the notification for menu 10 signals that the counts
		// have landed.
		assertTrue(new GetUpdateSummary(app).process());
		launch();
		runService();
		waitUntil(() -> notification(10) != null);
	}

	@Test
	public void theServiceSyncsTheSummaryAndNotifiesEachMenuWithPendingItems() throws Exception {
		launch().finish();
		ServiceController<ServiceDataExchange> service = runService();
		// The service works on its own thread, so the test polls for menu 21's update-status row
		// before checking the other rows.
		waitUntil(() -> UpdateStatusDB.isValidId(db(), "21"));
		assertTrue(ApplicationInfoDB.existID(db(), "1"));
		assertTrue(ResourceDB.existID(db(), "1"));
		assertTrue(MenuDB.existID(db(), "10"));
		assertTrue(MenuIconDB.existID(db(), "112"));
		// The service is destroyed so that the second runService starts a new one, whose summary
		// counts pending items.
		service.destroy();
		// opened again, the next summary counts the items of each menu
		launch();
		runService();
		waitUntil(() -> notification(18) != null);
		// notification.number carries a menu's pending count; a menu with nothing pending, such as
		// 19, has no notification at all rather than one numbered zero.
		assertEquals(1, notification(10).number);
		assertEquals(4, notification(17).number);
		assertEquals(null, notification(19));
	}

	@Test
	public void tappingAPendingNotificationUpdatesTheMenuAndTheUpdateCompletedOneOpensIt() throws Exception {
		startWithPendingItems();
		// Sending the notification's PendingIntent does what a tap does: the update shows its
		// start toast at once and replaces the notification later.
		notification(10).contentIntent.send();
		idle();
		assertEquals(app.getString(R.string.message_update_infotype_start), ShadowToast.getTextOfLatestToast());
		// the notification is replaced on the update's thread: read it once
		waitUntil(() -> {
			Notification done = notification(10);
			return News.getCount(db(), 10) == 1 && done != null && done.number == 0;
		});
		// When the update is done, the same notification id holds an activity intent for the news
		// list instead of the update action.
		PendingIntent open = notification(10).contentIntent;
		assertTrue(shadowOf(open).isActivityIntent());
		assertEquals(app.getPackageName() + ".NEWS_LIST", shadowOf(open).getSavedIntent().getAction());
	}

	@Test
	public void openingAScreenWhoseMenuHasPendingItemsUpdatesIt() throws Exception {
		startWithPendingItems();
		// Opening the links screen with menu id 17 is enough to start that menu's update, so the
		// test waits for its pending count to reach zero.
		open(new Intent(app.getPackageName() + ".LINKS_LIST").putExtra(MobilityIntent.INTENT_PARAM_MENU_ID, 17));
		waitUntil(() -> UpdateStatusDB.getNrOfItemsForUpdate(db(), "17") == 0);
		Cursor links = LinkDB.getAList(db(), 17);
		assertEquals(4, links.getCount());
		links.close();
	}

	@Test
	public void anAlbumMenuAlsoUpdatesTheSongsOfEachAlbum() throws Exception {
		sync();
		// The only sign checked that the album menu also fetched its songs is the success line
		// logged for album 5001.
		app.startUpdateContent(14);
		waitUntil(() -> ShadowLog.getLogs().stream().anyMatch(
				log -> log.msg.equals("Content update for album id 5001 in menu id 14 has succeeded")));
	}

	@Test
	public void withSendLogYesTheServiceSendsTheUsageLogAndTheMailingListAndClearsThem() throws Exception {
		ConfigurationDB.createItem(db(), "SendLog", "YES");
		MailingDB.createItem(db(), app.appId, "android_id", "Ada", "Lovelace", "ada@example.com");
		launch();
		runService();
		// With SendLog YES and one mailing entry, the service makes two uploads in order: the
		// usage log first, then the mailing list.
		waitUntil(() -> cms.received().size() == 2);
		assertTrue(cms.received().get(0).startsWith("usage log: event=AO"));
		// The usage-log upload ends with the device's ANDROID_ID, read here from Settings.Secure
		// for comparison.
		assertTrue(cms.received().get(0).endsWith(" from " + Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID)));
		assertEquals("mailing list: Ada Lovelace <ada@example.com>", cms.received().get(1));
		// The rows are cleared on the service's thread after the uploads, so this is polled as
		// well.
		waitUntil(() -> UsageLogDB.getCount(db()) == 0 && MailingDB.getCount(db()) == 0);
	}

	@Test
	public void uploadsTheServerRefusesAreKeptAndTheUserIsTold() throws Exception {
		ConfigurationDB.createItem(db(), "SendLog", "YES");
		MailingDB.createItem(db(), app.appId, "android_id", "Ada", "Lovelace", "ada@example.com");
		launch();
		// Counted after launch, because launching adds its own usage-log entry.
		int logged = UsageLogDB.getCount(db());
		cms.stop();
		List<String> uploads = Collections.synchronizedList(new ArrayList<String>());
		// This server records every POST body and answers each request with status 500 and no body
		// (length -1), so both uploads are refused.
		HttpServer refusing = HttpServer.create(new InetSocketAddress(80), 0);
		refusing.createContext("/", exchange -> {
			if (exchange.getRequestMethod().equals("POST")) {
				uploads.add(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
			}
			exchange.sendResponseHeaders(500, -1);
			exchange.close();
		});
		refusing.start();
		try {
			runService();
			// The mailing-list warning toast shows that the service has finished trying; after it,
			// both uploads must have been attempted and both tables left as they were.
			waitUntil(() -> app.getString(R.string.message_mailing_list_warning).equals(ShadowToast.getTextOfLatestToast()));
			assertEquals(2, uploads.size());
			assertEquals(logged, UsageLogDB.getCount(db()));
			assertEquals(1, MailingDB.getCount(db()));
		} finally {
			refusing.stop(0);
			// A new cms on port 80 over the same content replaces the stopped one.
			cms = new CmsStandIn(content, 80);
		}
	}

	@Test
	public void afterLowMemoryTheAppStillSyncs() throws Exception {
		app.onLowMemory();
		// After onLowMemory a summary run must still succeed.
		assertTrue(new GetUpdateSummary(app).process());
	}

	@Test
	public void offlineNothingIsSentAndAnUpdateShowsTheNoConnectionToast() throws Exception {
		ConfigurationDB.createItem(db(), "SendLog", "YES");
		MailingDB.createItem(db(), app.appId, "android_id", "Ada", "Lovelace", "ada@example.com");
		disconnect();
		// The service is only created, not started, and no upload may reach cms while offline.
		Robolectric.buildService(ServiceDataExchange.class).create();
		app.startUpdateContent(10);
		// The toast is asserted without waiting, so startUpdateContent reports the missing
		// connection on the calling thread.
		assertEquals(app.getString(R.string.message_no_connection), ShadowToast.getTextOfLatestToast());
		assertTrue(cms.received().isEmpty());
		assertEquals(1, MailingDB.getCount(db()));
	}

	@Test
	public void aSecondSyncWithNothingNewChangesNothing() throws Exception {
		sync();
		String before = dump();
		// a second later, so that anything sent again would carry a new date
		Thread.sleep(1100);
		sync();
		// dump() compares every value of every content table, so any row written again, even with
		// only a new date, would make the two differ.
		assertEquals(before, dump());
	}

	@Test
	public void itemsAndMenusMarkedDeletedAreRemoved() throws Exception {
		sync();
		// A time one minute ahead, in the feed's date format, is set below as the modified date of
		// menu 21 and of the news item, next to their status edits.
		String later = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z").format(new Date(System.currentTimeMillis() + 60000));
		edit("<guid>21</guid><category>1</category><status>P</status>", "<guid>21</guid><category>1</category><status>D</status>");
		edit("<uid>1001</uid><guid>news-1001</guid><status>P</status>", "<uid>1001</uid><guid>news-1001</guid><status>D</status>");
		edit("<item modified=\"2026-01-05 09:00:00 +0000\">\n    <content_type>menu</content_type><guid>21</guid>",
				"<item modified=\"" + later + "\">\n    <content_type>menu</content_type><guid>21</guid>");
		edit("<item modified=\"2026-01-06 10:00:00 +0000\">\n    <content_type>news</content_type>",
				"<item modified=\"" + later + "\">\n    <content_type>news</content_type>");
		// The summary removes menu 21 and its update status; the news item is removed only by the
		// update of menu 10 that follows.
		assertTrue(new GetUpdateSummary(app).process());
		assertFalse(MenuDB.existID(db(), "21"));
		assertFalse(UpdateStatusDB.isValidId(db(), "21"));
		assertTrue(new GetUpdateInfoType(app, "10").process());
		assertFalse(News.existID(db(), "1001"));
	}

	@Test
	public void anApplicationOrMenuMarkedDeletedThatTheAppNeverHadIsNotCreated() throws Exception {
		// Both the application and menu 21 arrive already marked D on a fresh database.
		edit("<guid>1</guid><uid>1</uid><status>P</status>", "<guid>1</guid><uid>1</uid><status>D</status>");
		edit("<guid>21</guid><category>1</category><status>P</status>", "<guid>21</guid><category>1</category><status>D</status>");
		assertTrue(new GetUpdateSummary(app).process());
		assertFalse(ApplicationInfoDB.existID(db(), "1"));
		assertFalse(MenuDB.existID(db(), "21"));
		assertFalse(UpdateStatusDB.isValidId(db(), "21"));
		// all the summary's menus are done with, so the next one starts from its date
		assertFalse(UpdateStatusDB.getLastUpdate(db(), "menu").startsWith("2000"));
	}

	@Test
	public void aMenuWithoutAnIconTakesNotThePreviousOnesAndStillGetsItsEntryAndNotification() throws Exception {
		// Dropping the media element with icon id 102 leaves one menu without an icon; Events must
		// then get a null icon, not the icon of the menu parsed before it.
		edit("<media name=\"menu_icon_id\" id=\"102\" type=\"image/png\" todownload=\"Y\"/>", "");
		assertTrue(new GetUpdateSummary(app).process());
		app.updateMenuContent();
		MenuContent events = app.getMenuContent().get(1);
		assertEquals("Events", events.getCaption());
		assertNull(events.getIcon());
		app.showNotificationInStatusBar(11, 1);
		assertEquals(1, notification(11).number);
	}

	@Test
	public void anItemTakesNoMediaOrFieldsFromThePreviousOneAndAnErrorAnswerIsNoResource() throws Exception {
		// Photo 3002 loses its resource element, another item points at resource 299, which the
		// server lacks, and an audio item 6003 with neither preview nor download fields is
		// appended after one that has them.
		edit("<media name=\"photo_resource_id\" id=\"204\" type=\"image/png\" todownload=\"Y\"/>", "");
		// the server has no resource 299
		edit("name=\"image_resource_id\" id=\"201\"", "name=\"image_resource_id\" id=\"299\"");
		String morning = "<field name=\"download_url\">http://localhost/store/tracks/6001</field>\n  </item>";
		edit(morning, morning + "<item modified=\"2026-01-06 10:00:00 +0000\"><content_type>audio</content_type><category>14</category>"
				+ "<uid>6003</uid><guid>audio-6003</guid><status>P</status><album>5001</album><title>Noon</title></item>");
		assertTrue(new GetUpdateSummary(app).process());
		assertTrue(new GetUpdateSongs(app, "14", "5001").process());
		sync();
		// column() turns an SQL NULL into the text null, so these asserts check that no value was
		// carried over from the item before.
		assertEquals("null", column("ITX_Photos", Photos.COL_RESOURCE_ID, "3002"));
		assertEquals("null null", column("ITX_Audio", AudioDB.COL_PREVIEW_TRACK_ID, "6003") + " "
				+ column("ITX_Audio", AudioDB.COL_DOWNLOAD_URL, "6003"));
		// The server's error answer for 299 must not be stored as a resource.
		assertFalse(ResourceDB.existID(db(), "299"));
	}

	@Test
	public void anAnswerForAnotherMenuFailsTheUpdate() throws Exception {
		cms.stop();
		HttpServer other = HttpServer.create(new InetSocketAddress(80), 0);
		other.createContext("/", exchange -> {
			// Every request gets this canned channel, whose lists name only another menu's id, so
			// the update for menu 10 must return false.
			byte[] answer = ("<rss><channel><current_date>2026-12-01 00:00:00 +0000</current_date>"
					+ "<requires_update>99,0</requires_update><check_again>99,300</check_again></channel></rss>").getBytes();
			exchange.sendResponseHeaders(200, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		other.start();
		try {
			assertFalse(new GetUpdateInfoType(app, "10").process());
		} finally {
			other.stop(0);
			cms = new CmsStandIn(content, 80);
		}
	}

	/**
	 * Reads one column of the row with the given _id; the row must exist, as moveToFirst's result
	 * is not checked, and String.valueOf turns a null value into the text null.
	 */
	private String column(String table, String column, String id) {
		Cursor row = db().query(table, new String[] {column}, "_id=?", new String[] {id}, null, null, null);
		row.moveToFirst();
		String value = row.getString(0);
		row.close();
		return String.valueOf(value);
	}

	/** The content tables, row by row. */
	private String dump() {
		StringBuilder rows = new StringBuilder();
		for (String table : Arrays.asList("ITX_ApplicationInfo", "ITX_Menus", "ITX_MenuIcons", "ITX_Resources", "ITX_News",
				"ITX_Events", "ITX_Photos", "ITX_Attachments", "ITX_Links", "ITX_Bios", "ITX_Videos", "ITX_Albums", "ITX_Audio")) {
			Cursor cursor = db().query(table, null, null, null, null, null, null);
			while (cursor.moveToNext()) {
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					// Blobs are written as their byte length and other columns as getString text,
					// each followed by a bar and each row by a newline; the fixed table order lets
					// two dumps of the same data compare equal.
					rows.append(cursor.getType(i) == Cursor.FIELD_TYPE_BLOB ? cursor.getBlob(i).length : cursor.getString(i)).append('|');
				}
				rows.append('\n');
			}
			cursor.close();
		}
		return rows.toString();
	}
}
