package net.prisara.mobility.shephyken;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.Menu;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import net.prisara.mobility.db.MenuDB;
import net.prisara.mobility.db.UsageLogDB;
import net.prisara.mobility.http.GetUpdateInfoType;
import net.prisara.mobility.http.GetUpdateSummary;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import cms.CmsStandIn;

/**
 * Runs each test in a fresh install of the app against the CMS stand-in, serving a copy of the
 * example content that the test may change.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	protected ApplicationEx app;
	protected CmsStandIn cms;
	protected Path content;

	@Before
	public void startStandIn() throws IOException {
		app = (ApplicationEx) RuntimeEnvironment.getApplication();
		// a device has its own id; Robolectric's has none
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		try (DirectoryStream<Path> files = Files.newDirectoryStream(Paths.get("stubs/cms/example"))) {
			for (Path file : files) {
				Files.copy(file, folder.getRoot().toPath().resolve(file.getFileName()));
			}
		}
		content = folder.getRoot().toPath().resolve("content.xml");
		cms = new CmsStandIn(content, 80);
		// as HomeView does when the app opens
		app.updateMenuContent();
	}

	@After
	public void stopStandIn() {
		cms.stop();
	}

	protected SQLiteDatabase db() {
		return app.getSQLiteDB();
	}

	/** Changes the content that the CMS stand-in serves. */
	protected void edit(String from, String to) throws IOException {
		Files.write(content, new String(Files.readAllBytes(content), "UTF-8").replace(from, to).getBytes("UTF-8"));
	}

	/** The usage log's entries as "event item". */
	protected List<String> usageLog() {
		List<String> events = new ArrayList<String>();
		Cursor log = UsageLogDB.getAList(db());
		while (log.moveToNext()) {
			events.add(log.getString(log.getColumnIndex(UsageLogDB.COL_EVENT)) + " "
					+ log.getString(log.getColumnIndex(UsageLogDB.COL_ITEM_ID)));
		}
		log.close();
		return events;
	}

	/** Brings the CMS content in: the summary, then each menu's items. */
	protected void sync() {
		assertTrue(new GetUpdateSummary(app).process());
		Cursor menus = MenuDB.getAll(db());
		while (menus.moveToNext()) {
			assertTrue(new GetUpdateInfoType(app, menus.getString(0)).process());
		}
		menus.close();
	}

	/** Starts the activity that an intent resolves to, as Android does. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
		String name = app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
		T activity = Robolectric.buildActivity((Class<T>) Class.forName(name), intent).setup().get();
		idle();
		return activity;
	}

	/** The intent of a menu's options-menu entry. */
	protected Intent menu(int menuId) {
		app.updateMenuContent();
		for (MenuContent entry : app.getMenuContent()) {
			if (entry.getMenuID() == menuId) {
				return entry.getIntent();
			}
		}
		throw new AssertionError("no menu " + menuId);
	}

	/** Taps a row of a list screen. */
	protected static void click(ListActivity list, int position) {
		shadowOf(list.getListView()).performItemClick(position);
		idle();
	}

	/** Opens the app from the launcher. */
	protected HomeView launch() throws Exception {
		return open(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName()));
	}

	/** Runs the service that the app started last, as Android does. */
	protected ServiceController<ServiceDataExchange> runService() {
		Intent started = shadowOf(app).getNextStartedService();
		return Robolectric.buildService(ServiceDataExchange.class, started).create().startCommand(0, 1);
	}

	protected Notification notification(int menuId) {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(menuId);
	}

	/** Starts the activity that the app asked for last. */
	protected <T extends Activity> T openNext() throws ClassNotFoundException {
		return open(shadowOf(app).getNextStartedActivity());
	}

	protected Intent nextStarted() {
		return shadowOf(app).getNextStartedActivity();
	}

	/** The options menu that HomeView opens once its delay has passed. */
	protected Menu optionsMenu(Activity activity) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(HomeView.SHOW_MENU_DELAY_MS));
		return shadowOf(activity).getOptionsMenu();
	}

	protected void disconnect() {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for work on the app's own threads. */
	protected static void waitUntil(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200; i++) {
			if (condition.call()) {
				return;
			}
			Thread.sleep(50);
			idle();
		}
		fail("timed out");
	}
}
