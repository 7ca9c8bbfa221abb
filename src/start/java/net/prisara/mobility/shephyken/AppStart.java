/*
 * Runs the app twice from launch under Robolectric. Each run builds HomeView and the service it
 * asked for, waits for the delayed summary sync, then prints the visible texts, any showing dialog
 * and the options menu. Between the runs the activity and the service are destroyed, so the second
 * launch shows the app opened again after a first sync. The run ends by printing each status-bar
 * notification's ticker text and count.
 */
package net.prisara.mobility.shephyken;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.net.BindException;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import cms.CmsStandIn;

/**
 * Starts the app under Robolectric, which stands in for Android, against the CMS stand-in, and
 * prints what the screen shows. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void start() throws Exception {
		// Prints log lines recorded before the stream is attached; from then on ShadowLog writes
		// straight to stdout.
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			System.out.println(item);
		}
		ShadowLog.stream = System.out;
		try {
			// Serves the example content on port 80; if the port is already bound, the run uses
			// whatever server holds it instead of failing.
			new CmsStandIn(Paths.get("stubs/cms/example/content.xml"), 80);
		} catch (BindException e) {
			System.out.println("Using the CMS stand-in already listening on port 80");
		}
		open("First start");
		// the summary sync runs a second after the service starts
		Thread.sleep(3000);
		home.pause().stop().destroy();
		service.destroy();
		open("Opened again");
		Thread.sleep(3000);
		System.out.println("\n===== Status bar");
		for (Notification notification : shadowOf(
				(NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications()) {
			System.out.println("  " + notification.tickerText + ": " + notification.number);
		}
	}

	/**
	 * Set by each call to open; start tears down the first run's pair through these fields.
	 */
	private ActivityController<HomeView> home;
	private ServiceController<ServiceDataExchange> service;

	/** Launches the app as the launcher does, with the service it starts. */
	private void open(String when) {
		home = Robolectric.buildActivity(HomeView.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
		// Robolectric records the service HomeView asked to start but does not run it, so here it
		// is built, created and started by hand.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		service = Robolectric.buildService(ServiceDataExchange.class, started).create().startCommand(0, 1);
		// Advances the main looper by HomeView's menu delay, so the delayed options menu is open
		// before the screen is printed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(HomeView.SHOW_MENU_DELAY_MS));
		show(when, home.get());
	}

	private static void show(String when, Activity activity) {
		StringBuilder screen = new StringBuilder("\n===== " + when + ": " + activity.getClass().getSimpleName() + "\n");
		texts(activity.getWindow().getDecorView(), screen);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			screen.append("Dialog:\n");
			texts(dialog.getWindow().getDecorView(), screen);
		}
		Menu menu = shadowOf(activity).getOptionsMenu();
		if (menu != null) {
			screen.append("Options menu:\n");
			for (int i = 0; i < menu.size(); i++) {
				screen.append("  [").append(menu.getItem(i).getTitle()).append("]\n");
			}
		}
		System.out.println(screen);
	}

	/**
	 * Depth-first walk that skips a hidden view together with its whole subtree, and prints only
	 * non-empty texts, one per line in layout order.
	 */
	private static void texts(View view, StringBuilder screen) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			screen.append("  ").append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), screen);
			}
		}
	}
}
