/*
 * Robolectric tests for the content screens after a sync: info, news, events, bios, links,
 * attachments and the mailing-list form. Each test opens a screen with an intent, either through
 * menu(id) or an item intent built by item(). It then checks views, the HTML given to a WebView,
 * or the intent started on a tap. The mailing-list tests share two fields: mailingForm() launches
 * home, opens the form for a result and fills it in, storing home and the captured request. send()
 * then needs both to return the form's result code to home.
 */
package net.prisara.mobility.shephyken;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.provider.Settings;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;

import net.prisara.mobility.db.Attachment;
import net.prisara.mobility.db.MailingDB;
import net.prisara.mobility.db.News;
import net.prisara.mobility.db.ResourceDB;
import net.prisara.mobility.intent.MobilityIntent;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class TextScreensTest extends AppTestBase {
	@Before
	public void syncContent() {
		// Runs before each test, so every screen below reads synced content.
		sync();
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static String page(Activity screen, int id) {
		// The HTML checked is what the screen last passed to loadDataWithBaseURL, as the shadow
		// recorded it.
		return shadowOf((WebView) screen.findViewById(id)).getLastLoadDataWithBaseURL().data;
	}

	private Intent item(String action, int id) {
		// The action is the package name plus a suffix such as .NEWS_ITEM, and the item id goes in
		// INTENT_PARAM_ID.
		return new Intent(app.getPackageName() + action).putExtra(MobilityIntent.INTENT_PARAM_ID, id);
	}

	@Test
	public void infoShowsTheLogoAboutTextMoreUrlAndTheConfiguredDisclaimer() throws Exception {
		Activity info = open(new Intent(app.getPackageName() + ".INFO_VIEW"));
		// The logo must be a decoded bitmap of the synced image's width.
		assertEquals(64, ((BitmapDrawable) ((ImageView) info.findViewById(R.id.infoImage)).getDrawable()).getBitmap().getWidth());
		assertEquals("Stories, events, photos and music from our team, updated from the CMS.", text(info, R.id.infoAboutText));
		assertEquals("http://localhost/about", text(info, R.id.infoMoreURL));
		// disclaimer_type mNeutral with disclaimer_visible YES
		assertEquals(View.VISIBLE, info.findViewById(R.id.itxDisclaimerText).getVisibility());
		assertEquals(app.getString(R.string.itx_disclaimer_title_mneutral), text(info, R.id.itxDisclaimerTitle));
		ImageButton partner = info.findViewById(R.id.infoButtonItxURL);
		// The button's drawable must come from this resource; clicking it starts a view intent for
		// the vendor's site.
		assertEquals(R.drawable.powered_by_itx_80whitesmall, shadowOf(partner.getDrawable()).getCreatedFromResId());
		partner.performClick();
		assertEquals("http://www.vendor.example", nextStarted().getDataString());
	}

	@Test
	public void newsListOpensTheHtmlItemAndRefreshesItsMenu() throws Exception {
		NewsList list = open(menu(10));
		assertEquals("News", text(list, R.id.listScreenTitle));
		// A row click only starts an intent; the test captures it with nextStarted() and then
		// opens it itself.
		click(list, 0);
		Intent item = nextStarted();
		assertEquals(app.getPackageName() + ".NEWS_HTML_ITEM", item.getAction());
		assertEquals("New season announced", item.getStringExtra(MobilityIntent.INTENT_PARAM_SCREEN_CAPTION));
		Activity news = open(item);
		assertEquals("New season announced", text(news, R.id.newHtmlItemTitle));
		assertTrue(((ImageView) news.findViewById(R.id.newHtmlItemImage)).getDrawable() instanceof BitmapDrawable);
		assertTrue(page(news, R.id.newHtmlItemDescription).contains("a new album.<br/>Tickets go on sale"));
		assertTrue(page(news, R.id.newHtmlItemDescription).contains("<a href=\"http://localhost/news/1001\">Read more</a>"));

		// The list's refresh button starts menu 10's update: a toast at once, and the notification
		// later from the update's thread.
		list.findViewById(R.id.listRefreshButton).performClick();
		assertEquals(app.getString(R.string.message_update_infotype_start), ShadowToast.getTextOfLatestToast());
		waitUntil(() -> notification(10) != null);
	}

	@Test
	public void newsItemViewShowsThePlainTextAndReadMoreOpensTheUrl() throws Exception {
		Activity news = open(item(".NEWS_ITEM", 1001));
		assertEquals("New season announced", text(news, R.id.NewsItemTitle));
		assertTrue(text(news, R.id.NewsItemText).startsWith("The new season starts in spring"));
		news.findViewById(R.id.NewsItemButonMoreURL).performClick();
		assertEquals("http://localhost/news/1001", nextStarted().getDataString());
		// one with no source
		News.createItem(db(), "1002", "n1002", "10", null, "Plain", "2026-01-07 10:00:00 +0000", "", "Just text", "",
				"P", "2026-01-07 10:00:00 +0000", null);
		// An item created with empty link fields still shows its plain text.
		assertEquals("Just text", text(open(item(".NEWS_ITEM", 1002)), R.id.NewsItemText));
	}

	@Test
	public void anImageThatCouldNotBeFetchedLeavesTheRestOfTheScreen() throws Exception {
		// as when their downloads failed
		for (String image : new String[] {"2", "201", "202", "207"}) {
			// Deleting these resource rows leaves the screens below without their images, and each
			// must still fill its other views.
			ResourceDB.deleteItem(db(), image);
		}
		assertEquals("http://localhost/about", text(open(new Intent(app.getPackageName() + ".INFO_VIEW")), R.id.infoMoreURL));
		open(item(".NEWS_ITEM", 1001)).findViewById(R.id.NewsItemButonMoreURL).performClick();
		assertEquals("http://localhost/news/1001", nextStarted().getDataString());
		assertTrue(page(open(item(".NEWS_HTML_ITEM", 1001)), R.id.newHtmlItemDescription).contains("Tickets go on sale"));
		assertEquals("Venue: Town Hall", text(open(item(".EVENT_ITEM", 2001)), R.id.EventItemLocationVenue));
		assertTrue(page(open(item(".EVENT_HTML_ITEM", 2001)), R.id.eventHtmlItemDescription).contains("Town Hall"));
		assertEquals("band@example.com", text(open(item(".BIO_ITEM", 7001)), R.id.bioItemEmailURL));
	}

	@Test
	@Config(qualifiers = "h4000dp")
	public void newsComeTwentyAPageWithALoadMoreFooterWhileMoreRemain() throws Exception {
		// Items 2 to 20 join the synced one to make exactly 20 news: one full page, and no footer
		// because nothing remains.
		for (int i = 2; i <= 20; i++) {
			News.createItem(db(), Integer.toString(i), "n" + i, "10", null, "News " + i, "2025-01-01 00:00:00 +0000",
					"", "", "", "P", "2025-01-01 00:00:00 +0000", "");
		}
		assertEquals(0, ((NewsList) open(menu(10))).getListView().getFooterViewsCount());
		// A 21st item with an older date goes past the first page, so the list shows 20 rows plus
		// a footer.
		News.createItem(db(), "21", "n21", "10", null, "News 21", "2024-01-01 00:00:00 +0000",
				"", "", "", "P", "2025-01-01 00:00:00 +0000", "");
		NewsList list = open(menu(10));
		ListView rows = list.getListView();
		assertEquals(1, rows.getFooterViewsCount());
		assertEquals(20, list.getListAdapter().getCount());
		// Position 20 is the footer; clicking it loads the remaining item and, with none left,
		// removes the footer.
		click(list, 20);
		assertEquals(21, list.getListAdapter().getCount());
		assertEquals(0, rows.getFooterViewsCount());
	}

	@Test
	public void eventListShowsMonthDayYearDatesAndOpensTheHtmlItem() throws Exception {
		// Parsing with the feed's pattern and formatting as month, day, year in the default zone
		// gives the text that the list and the item must show.
		String date = new SimpleDateFormat("MMM dd, yyyy")
				.format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z").parse("2026-04-18 19:30:00 +0000"));
		EventList list = open(menu(11));
		assertEquals(date, text((Activity) list, R.id.eventListRowDate));
		click(list, 0);
		Activity event = openNext();
		assertEquals("Spring concert", text(event, R.id.eventHtmlItemTitle));
		assertEquals(date, text(event, R.id.eventHtmlItemDate));
		String page = page(event, R.id.eventHtmlItemDescription);
		assertTrue(page.contains("<p>Where: Springfield/IL</p><p>Venue: Town Hall</p>"));
		assertTrue(page.contains("<a href=\"http://localhost/events/2001\">Read more</a>"));
	}

	@Test
	public void eventItemViewShowsTheLocationAndItsButtonsOpenTheUrls() throws Exception {
		Activity event = open(item(".EVENT_ITEM", 2001));
		assertEquals("Where: Springfield/IL", text(event, R.id.EventItemLocationCityState));
		assertEquals("Venue: Town Hall", text(event, R.id.EventItemLocationVenue));
		event.findViewById(R.id.EventItemButtonLocationMoreURL).performClick();
		assertEquals("http://localhost/venues/town-hall", nextStarted().getDataString());
		event.findViewById(R.id.EventItemButonMoreURL).performClick();
		assertEquals("http://localhost/events/2001", nextStarted().getDataString());
	}

	@Test
	public void bioListOpensTheBioWithPhotoDescriptionAndContacts() throws Exception {
		BioList list = open(new Intent(app.getPackageName() + ".BIO_LIST").putExtra(MobilityIntent.INTENT_PARAM_MENU_ID, 16));
		click(list, 0);
		Activity bio = openNext();
		assertEquals("The band", text(bio, R.id.bioItemTitle));
		assertEquals(90, ((BitmapDrawable) ((ImageView) bio.findViewById(R.id.bioItemImage)).getDrawable()).getBitmap().getWidth());
		WebView description = bio.findViewById(R.id.bioItemDescription);
		// The description WebView takes the app's background colour instead of its own.
		assertEquals(app.getResources().getColor(R.color.background_color), shadowOf(description).getBackgroundColor());
		assertTrue(page(bio, R.id.bioItemDescription).contains("<body>Four friends who met at school.<br/>They have"));
		assertEquals("http://localhost/band", text(bio, R.id.bioItemWebURL));
		assertEquals(View.VISIBLE, bio.findViewById(R.id.bioItemWebURLTitle).getVisibility());
		assertEquals("band@example.com", text(bio, R.id.bioItemEmailURL));
		assertEquals("5550100", text(bio, R.id.bioItemPhoneURL));
	}

	@Test
	public void linksOpenTheBrowserCallWriteAnEmailAndRefuseItunes() throws Exception {
		// Rows 0 to 3 hold a web link, a phone link, an email link and one the app does not
		// support; each is clicked in turn and its intent inspected.
		LinkList list = open(menu(17));
		click(list, 0);
		Intent web = nextStarted();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://localhost/", web.getDataString());
		click(list, 1);
		Intent call = nextStarted();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:5550123", call.getDataString());
		click(list, 2);
		Intent email = nextStarted();
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals("message/rfc822", email.getType());
		assertArrayEquals(new String[] {"contact@example.com"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
		click(list, 3);
		// The unsupported link starts nothing and only shows a toast.
		assertNull(nextStarted());
		assertEquals(app.getString(R.string.message_no_support_link), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anAttachmentOpensAsALocalFileWithItsTypeElseItsUrlAndNoViewerGivesAToast() throws Exception {
		// This second attachment has no file, only a URL, so row 1 opens the URL instead.
		Attachment.createItem(db(), "9002", "tool-9002", "18", "0", "Web guide", "", "http://localhost/guide", "P", "2",
				"2026-01-06 10:00:00 +0000");
		AttachmentList list = open(menu(18));
		click(list, 0);
		Intent file = nextStarted();
		// Row 0's file is copied into the app's files directory as resource_file.pdf and opened by
		// file URI with its MIME type; the copy's length is checked too.
		assertEquals("file:///data/data/" + app.getPackageName() + "/files/resource_file.pdf", file.getDataString());
		assertEquals("application/pdf", file.getType());
		assertEquals(329, app.getFileStreamPath("resource_file.pdf").length());
		click(list, 1);
		assertEquals("http://localhost/guide", nextStarted().getDataString());

		// With checkActivities on, starting an intent that no activity resolves fails, which is
		// the no-viewer case that must end in a toast.
		shadowOf(app).checkActivities(true);
		click(list, 0);
		assertEquals(app.getString(R.string.message_reader_not_install), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Set by mailingForm() and read by send(), so send() must follow mailingForm() in the same
	 * test.
	 */
	private HomeView home;
	private ShadowActivity.IntentForResult mailing;

	/** Opens the mailing list from the options menu and fills its form. */
	private MailingListView mailingForm() throws Exception {
		home = launch();
		Menu menu = optionsMenu(home);
		// Menu item id 19 opens the form for a result, so the outcome can come back to home.
		menu.performIdentifierAction(19, 0);
		mailing = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(MobilityIntent.START_MAILING_CODE, mailing.requestCode);
		MailingListView form = Robolectric.buildActivity(MailingListView.class, new Intent(mailing.intent)).setup().get();
		View submit = form.findViewById(R.id.mailingButtonSubmit);
		submit.performClick();
		// Each submit checks one rule in turn (first name, then last name, then email form), and
		// the id of the dialog shown names the rule that failed.
		assertEquals(Integer.valueOf(form.FIRST_WARNING), shadowOf(form).getLastShownDialogId());
		((TextView) form.findViewById(R.id.mailingFirstName)).setText("Ada");
		submit.performClick();
		assertEquals(Integer.valueOf(form.LAST_WARNING), shadowOf(form).getLastShownDialogId());
		((TextView) form.findViewById(R.id.mailingLastName)).setText("Lovelace");
		((TextView) form.findViewById(R.id.mailingEmail)).setText("ada@example");
		submit.performClick();
		assertEquals(Integer.valueOf(form.EMAIL_WARNING), shadowOf(form).getLastShownDialogId());
		((TextView) form.findViewById(R.id.mailingEmail)).setText("ada@example.com");
		// This submit passes every check and stores the entry, followed by the dialog that send()
		// answers.
		submit.performClick();
		return form;
	}

	/** Taps Send in the dialog that follows a stored entry, and hands the outcome back. */
	private void send(MailingListView form) {
		// The negative button of the follow-up dialog is the Send choice; the form then finishes,
		// and its result code is delivered to home.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(form.isFinishing());
		shadowOf(home).receiveResult(mailing.intent, shadowOf(form).getResultCode(), null);
	}

	@Test
	public void mailingListChecksTheFormStoresTheEntryAndTheSendOutcomeComesBackAsAToast() throws Exception {
		MailingListView form = mailingForm();
		assertEquals(1, MailingDB.getCount(db()));
		Cursor entries = MailingDB.getAList(db());
		entries.moveToFirst();
		assertEquals(Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID),
				entries.getString(entries.getColumnIndex(MailingDB.COL_PHONE_ID)));
		entries.close();
		// The form clears its fields once the entry is stored.
		assertEquals("", text(form, R.id.mailingFirstName));
		send(form);
		// The send reaches cms, and the result passed back makes home show the ok toast.
		assertEquals("mailing list: Ada Lovelace <ada@example.com>", cms.received().get(0));
		assertEquals(app.getString(R.string.message_mailing_list_ok), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void offlineTheMailingListOutcomeIsTheNoConnectionToast() throws Exception {
		MailingListView form = mailingForm();
		disconnect();
		send(form);
		assertEquals(app.getString(R.string.message_no_connection), ShadowToast.getTextOfLatestToast());
		// Offline, the stored entry is kept.
		assertEquals(1, MailingDB.getCount(db()));
	}

	@Test
	public void theFormRejectsBlankNamesAndMalformedEmails() {
		// textFieldsAreValid rejects null and whitespace-only text; isValidEmailAddress accepts
		// dots and a plus in the local part and subdomains, but not a space, an empty local part,
		// or this long top-level domain.
		assertFalse(MailingListView.textFieldsAreValid("   "));
		assertFalse(MailingListView.textFieldsAreValid(null));
		assertTrue(MailingListView.isValidEmailAddress("ada.lovelace+news@mail.example.org"));
		assertFalse(MailingListView.isValidEmailAddress("ada lovelace@example.com"));
		assertFalse(MailingListView.isValidEmailAddress("ada@example.museum"));
		assertFalse(MailingListView.isValidEmailAddress("@example.com"));
	}
}
