/*
 * Robolectric tests for the app's first start. Each test prepares the database or the network
 * through the inherited helpers (sync, edit, disconnect), launches the home screen and checks what
 * it shows, asks or starts. They cover the usage-data question and the SendLog value it stores,
 * the no-connection dialog, the options menu built from the synced menus, and the usage-log
 * entries that screens and app callbacks write.
 */
package net.prisara.mobility.shephyken;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Menu;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.prisara.mobility.db.ConfigurationDB;
import net.prisara.mobility.db.ResourceDB;
import net.prisara.mobility.intent.MobilityIntent;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class StartTest extends AppTestBase {
	/**
	 * Reads SendLog in two lookups: getId finds the setting's id by name, and the value is then
	 * fetched by that id turned into a string.
	 */
	private String sendLog() {
		return ConfigurationDB.getValueForSettingID(db(), Integer.toString(ConfigurationDB.getId(db(), "SendLog")));
	}

	@Test
	public void startCreatesTheDatabaseReadsTheAppAndShowsTheHomeImage() throws Exception {
		// These are checked before sync() runs, so the app's own start has to provide the database
		// file, id and name.
		assertTrue(app.getDatabasePath("mobility.db").exists());
		assertEquals("1", app.appId);
		assertEquals("Mobility", app.appName);
		sync();
		ImageView image = launch().findViewById(R.id.ImageViewHome);
		// The cast fails the test if the view holds any drawable other than a bitmap, and the
		// width ties the bitmap to the synced image.
		assertEquals(160, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void aHomeImageThatCouldNotBeFetchedLeavesTheRestOfTheStart() throws Exception {
		sync();
		// as when its download failed
		ResourceDB.deleteItem(db(), "1");
		// Without resource 1 the start must still go on: the tracking question appears, the
		// data-exchange service starts and the options menu gets all 12 entries.
		HomeView home = launch();
		assertEquals(app.getString(R.string.message_tracking), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals(ServiceDataExchange.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(12, optionsMenu(home).size());
	}

	@Test
	public void firstStartAsksToSendUsageDataAndOkStoresYes() throws Exception {
		// A fresh database has no SendLog row, so this launch asks the tracking question.
		launch();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.message_tracking), shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// idle() runs before the read so that the click's work is processed first.
		idle();
		assertEquals("YES", sendLog());
	}

	@Test
	public void cancelStoresNo() throws Exception {
		launch();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals("NO", sendLog());
	}

	@Test
	public void offlineTheNoConnectionDialogShowsOnce() throws Exception {
		// Storing NO first keeps the tracking question away, so the latest dialog can only be the
		// no-connection one.
		ConfigurationDB.createItem(db(), "SendLog", "NO");
		disconnect();
		launch();
		assertEquals(app.getString(R.string.message_no_connection),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		launch();
		// One dialog over both launches means the second launch did not show the no-connection
		// dialog again.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void theOptionsMenuListsTheMenusInDisplayOrderPlusInfoAndEachOpensItsScreen() throws Exception {
		// News moves from first to last place
		String news = "<menu_content_type>news</menu_content_type><display_order>1</display_order>";
		// Moving news from display order 1 to 13 checks that the menu is sorted by display_order.
		edit(news, "<menu_content_type>news</menu_content_type><display_order>13</display_order>");
		sync();
		Menu menu = optionsMenu(launch());
		List<String> titles = new ArrayList<String>();
		List<String> screens = new ArrayList<String>();
		for (int i = 0; i < menu.size(); i++) {
			titles.add(menu.getItem(i).getTitle().toString());
			// Each item's intent is resolved to the activity that would open it, and the package
			// prefix is stripped so that short names compare.
			screens.add(app.getPackageManager().resolveActivity(menu.getItem(i).getIntent(), 0).activityInfo.name
					.replace("net.prisara.mobility.shephyken.", ""));
		}
		// Info is added after the synced menus, so it stays last even after News moves to the end.
		assertEquals(Arrays.asList("Events", "Photos", "Videos", "Albums", "Audio", "About us", "Links", "Downloads",
				"Mailing list", "Home", "News", "Info"), titles);
		assertEquals(Arrays.asList("EventList", "PhotoList", "YoutubeNewList", "AlbumList", "AudioList", "BioItemView",
				"LinkList", "AttachmentList", "MailingListView", "HomeView", "NewsList", "InfoView"), screens);
		assertEquals(48, ((BitmapDrawable) menu.getItem(0).getIcon()).getBitmap().getWidth());
		// the menu with a single bio opens it
		assertEquals(7001, menu.getItem(5).getIntent().getIntExtra(MobilityIntent.INTENT_PARAM_ID, -1));
	}

	@Test
	public void everyScreenLogsItsEventOnResume() throws Exception {
		sync();
		Menu menu = optionsMenu(launch());
		// Menu item 0 is opened, and then an event item with id 2001.
		open(menu.getItem(0).getIntent());
		open(new Intent(app.getPackageName() + ".EVENT_HTML_ITEM").putExtra(MobilityIntent.INTENT_PARAM_ID, 2001));
		app.onLowMemory();
		app.onTerminate();
		// as a new process would; Robolectric terminates the app again after the test
		app.onCreate();
		// One entry for each step above, in call order, each a code and an id; the event item's id
		// 2001 appears in the third entry.
		assertEquals(Arrays.asList("AO null", "CM 10", "VE 2001", "LM 0", "AC 0"), usageLog());
	}
}
