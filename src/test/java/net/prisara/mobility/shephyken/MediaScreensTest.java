/*
 * Checks the photo, audio, video and browser screens against the synced example content, with each
 * test starting from a fresh install that has every menu's items fetched. Tests open screens
 * through options-menu or explicit intents and tap rows and controls. They then assert on the
 * intents the app asks to start, the usage log, decoded image widths and the state of the media
 * views' shadows. Some tests first change the database to reach cases the example lacks: a missing
 * image, an extra track or video, or an oversized photo.
 */
package net.prisara.mobility.shephyken;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import net.prisara.mobility.db.AudioDB;
import net.prisara.mobility.db.ResourceDB;
import net.prisara.mobility.db.VideoDB;
import net.prisara.mobility.intent.MobilityIntent;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

public class MediaScreensTest extends AppTestBase {
	@Before
	public void syncContent() {
		sync();
	}

	/**
	 * Children are indexed by their position on screen, so this only reaches rows that have been
	 * laid out.
	 */
	private static View row(ListView list, int position, int id) {
		return list.getChildAt(position).findViewById(id);
	}

	/**
	 * Images are told apart by decoded pixel width: 96 or 120 for the example pictures, 64 for the
	 * fallback icon, without comparing bytes.
	 */
	private static int width(Drawable drawable) {
		return ((BitmapDrawable) drawable).getBitmap().getWidth();
	}

	@Test
	public void thePhotoGridOpensThePhotoWithItsTitleAndImage() throws Exception {
		// The options-menu entry for menu 12 resolves to PhotoList.
		PhotoList photos = open(menu(12));
		GridView grid = photos.findViewById(R.id.photoGridView);
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals(120, width(((ImageView) grid.getChildAt(0)).getDrawable()));
		// Tapping the second tile only records an intent carrying photo id 3002; the test then
		// opens that intent itself.
		shadowOf(grid).performItemClick(1);
		Intent photo = nextStarted();
		assertEquals(3002, photo.getIntExtra(MobilityIntent.INTENT_PARAM_ID, -1));
		Activity view = open(photo);
		assertEquals("Backstage", ((TextView) view.findViewById(R.id.ImageViewTitle)).getText().toString());
		assertEquals(120, width(((ImageView) view.findViewById(R.id.ImageViewItem)).getDrawable()));
	}

	@Test
	public void aLargePhotoIsNotCarriedInTheIntentThatOpensIt() throws Exception {
		// The example PNG, padded with zeros to 1200 KiB, which is more than the 1 MiB limit
		// checked below.
		byte[] large = Arrays.copyOf(Files.readAllBytes(Paths.get("stubs/cms/example/photo-2.png")), 1200 * 1024);
		// Stored as resource 204 before either screen loads.
		ResourceDB.updateItem(db(), 204, "image/png", large, "2026-01-06 10:00:00 +0000");
		PhotoList photos = open(menu(12));
		shadowOf((GridView) photos.findViewById(R.id.photoGridView)).performItemClick(1);
		Intent fromGrid = nextStarted();
		ImageList images = open(new Intent(app, ImageList.class).putExtra(MobilityIntent.INTENT_PARAM_MENU_ID, 12));
		shadowOf((Gallery) images.findViewById(R.id.imageGallery)).performItemClick(1);
		// Checks the intents from both the grid and the gallery, so neither path may carry the
		// image bytes in its extras.
		for (Intent photo : Arrays.asList(fromGrid, nextStarted())) {
			// what a binder transaction carries
			Parcel parcel = Parcel.obtain();
			photo.writeToParcel(parcel, 0);
			// Each intent must serialize to under 1 MiB, below the binder transaction limit, so
			// only an id can travel, not the 1200 KiB image.
			assertTrue(parcel.dataSize() < 1024 * 1024);
			parcel.recycle();
		}
		// Opening from the id alone must still find and decode the large image.
		Activity view = open(fromGrid);
		assertEquals(120, width(((ImageView) view.findViewById(R.id.ImageViewItem)).getDrawable()));
	}

	@Test
	public void theGallerySwipesToAPhotoAndOpensIt() throws Exception {
		ImageList images = open(new Intent(app, ImageList.class).putExtra(MobilityIntent.INTENT_PARAM_MENU_ID, 12)
				.putExtra(MobilityIntent.INTENT_PARAM_SCREEN_CAPTION, "Photos"));
		Gallery gallery = images.findViewById(R.id.imageGallery);
		assertEquals(2, gallery.getAdapter().getCount());
		View second = gallery.getChildAt(1);
		// The touch starts 5 pixels inside the second child and drags 200 pixels left over 40 ms,
		// which must leave position 1 selected.
		float x = second.getLeft() + 5;
		float y = second.getTop() + 5;
		long down = SystemClock.uptimeMillis();
		gallery.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		gallery.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_MOVE, x - 100, y, 0));
		gallery.dispatchTouchEvent(MotionEvent.obtain(down, down + 40, MotionEvent.ACTION_UP, x - 200, y, 0));
		assertEquals(1, gallery.getSelectedItemPosition());
		shadowOf(gallery).performItemClick(1);
		// The photo screen is reached by an action prefixed with the package name, not by an
		// explicit class.
		assertEquals(app.getPackageName() + ".PHOTO_ITEM", nextStarted().getAction());
	}

	@Test
	public void anAlbumOpensItsTracksWhoseBuyControlsLogAndOpenTheStore() throws Exception {
		AlbumList albums = open(menu(14));
		// The album row must show a decoded bitmap as its cover.
		assertTrue(((ImageView) row(albums.getListView(), 0, R.id.albumListRowImage)).getDrawable() instanceof BitmapDrawable);
		click(albums, 0);
		AudioList tracks = openNext();
		View buyAlbum = tracks.findViewById(R.id.buyButton);
		assertEquals(View.VISIBLE, buyAlbum.getVisibility());
		// Buying the album opens the store URL for album 5001 and buying the track opens the one
		// for 6001; the two log entries, BA 5001 and BS 6001, are checked together afterwards.
		buyAlbum.performClick();
		assertEquals("http://localhost/store/albums/5001", nextStarted().getDataString());
		ListView list = tracks.getListView();
		assertEquals("Morning", ((TextView) row(list, 0, R.id.audioListRowTitle)).getText().toString());
		row(list, 0, R.id.audioListBuyImage).performClick();
		assertEquals("http://localhost/store/tracks/6001", nextStarted().getDataString());
		assertTrue(usageLog().containsAll(Arrays.asList("BA 5001", "BS 6001")));
		// The preview control opens the track screen by action with the track id, not by a URL.
		row(list, 0, R.id.audioListPreviewImage).performClick();
		Intent track = nextStarted();
		assertEquals(app.getPackageName() + ".AUDIO_ITEM", track.getAction());
		assertEquals(6001, track.getIntExtra(MobilityIntent.INTENT_PARAM_ID, -1));
	}

	/** The track Morning, whose preview the player can play. */
	private AudioItemView audioItem() throws Exception {
		// Registers a 1000 ms length for the file the preview is written to, so that Robolectric's
		// player can prepare and start it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app,
				Uri.parse("file:///data/data/" + app.getPackageName() + "/files/resource_file")),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
		return open(new Intent(app.getPackageName() + ".AUDIO_ITEM")
				.putExtra(MobilityIntent.INTENT_PARAM_ID, 6001).putExtra(MobilityIntent.INTENT_PARAM_SCREEN_CAPTION, "Morning"));
	}

	@Test
	public void theAudioItemShowsTheCoverAndPlaysThePreviewTrack() throws Exception {
		AudioItemView item = audioItem();
		assertEquals("The opening track", ((TextView) item.findViewById(R.id.audioItemDescription)).getText().toString());
		// The play control's background is the decoded cover, 100 pixels wide in the example.
		assertEquals(100, width(item.findViewById(R.id.audioItemPlay).getBackground()));
		assertTrue(item.isPlaying());
		// The preview is written in full to resource_file before playback, so its size matches the
		// example WAV's byte for byte.
		assertEquals(Files.size(Paths.get("stubs/cms/example/preview.wav")),
				app.getFileStreamPath("resource_file").length());
	}

	@Test
	public void anImageThatCouldNotBeFetchedLeavesTheRestOfTheScreen() throws Exception {
		// as when their downloads failed
		ResourceDB.deleteItem(db(), "205");
		ResourceDB.deleteItem(db(), "206");
		VideoList videos = open(new Intent(app, VideoList.class).putExtra(MobilityIntent.INTENT_PARAM_MENU_ID, 13));
		// The video row falls back to the 64-pixel icon, and the audio item still plays, so a
		// missing image breaks neither screen.
		assertEquals(64, width(((ImageView) row(videos.getListView(), 0, R.id.videoListRowImage)).getDrawable()));
		assertTrue(audioItem().isPlaying());
	}

	@Test
	public void anAudioMenuListsItsTracksAndMissingPreviewOrDownloadHidesTheControl() throws Exception {
		// Adds a second track, Demo, which the list places first and shows without its preview and
		// buy controls.
		AudioDB.createItem(db(), "6003", "audio-6003", "15", "5001", null, "Demo", "", "", "", "P", "2",
				"2026-01-06 10:00:00 +0000");
		AudioList tracks = open(menu(15));
		ListView list = tracks.getListView();
		assertEquals(2, list.getCount());
		// highest display order first
		assertEquals("Demo", ((TextView) row(list, 0, R.id.audioListRowTitle)).getText().toString());
		assertEquals(View.INVISIBLE, row(list, 0, R.id.audioListPreviewImage).getVisibility());
		assertEquals(View.INVISIBLE, row(list, 0, R.id.audioListBuyImage).getVisibility());
		assertEquals(View.VISIBLE, row(list, 1, R.id.audioListBuyImage).getVisibility());
		// a row view hidden for Demo shows the controls of the track it is bound to next
		View recycled = list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list);
		assertEquals(View.VISIBLE, recycled.findViewById(R.id.audioListPreviewImage).getVisibility());
		assertEquals(View.VISIBLE, recycled.findViewById(R.id.audioListBuyImage).getVisibility());
		// On this list the album buy button is removed from the layout, not just made invisible.
		assertEquals(View.GONE, tracks.findViewById(R.id.buyButton).getVisibility());
	}

	@Test
	public void theVideoListShowsTheThumbnailFromTheImageUrlElseVideoIconAndOpensTheVideo() throws Exception {
		// The latch holds the thumbnail response until the list is on screen, which shows that the
		// thumbnail loads while the screen shows and does not delay its opening.
		CountDownLatch shown = new CountDownLatch(1);
		AtomicBoolean sentAfterTheListShowed = new AtomicBoolean();
		// Port 0 lets the system choose a free port, which then goes into the stored video URL.
		HttpServer thumbnails = HttpServer.create(new InetSocketAddress(0), 0);
		thumbnails.createContext("/", exchange -> {
			try {
				sentAfterTheListShowed.set(shown.await(5, TimeUnit.SECONDS));
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
			byte[] image = Files.readAllBytes(Paths.get("stubs/cms/example/video.png"));
			// Sent as a generic octet-stream, so the row decodes the bytes whatever type is
			// declared.
			exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
			exchange.sendResponseHeaders(200, image.length);
			exchange.getResponseBody().write(image);
			exchange.close();
		});
		thumbnails.start();
		try {
			String url = "http://localhost:" + thumbnails.getAddress().getPort() + "/videos/4002";
			// Video 4002's URL points at this server, so that row's thumbnail is fetched from
			// here.
			VideoDB.createItem(db(), "4002", "video-4002", "13", "0", "Interview", "", url, "", "P", "2",
					"2026-01-06 10:00:00 +0000");
			YoutubeNewList videos = open(menu(13));
			// the thumbnails come while the list shows, not before
			shown.countDown();
			ListView list = videos.getListView();
			ImageView thumbnail = (ImageView) row(list, 1, R.id.youtubeNewListRowImage);
			// Polls for up to 10 seconds, 200 tries of 50 ms, until the row shows the decoded
			// 96-pixel image.
			waitUntil(() -> width(thumbnail.getDrawable()) == 96);
			// This is true only if countDown ran within five seconds of the request, which could
			// not happen if opening the list had waited for the response.
			assertTrue(sentAfterTheListShowed.get());
			// the stand-in has no thumbnail for the first video
			assertEquals(R.drawable.video_icon,
					shadowOf(((ImageView) row(list, 0, R.id.youtubeNewListRowImage)).getDrawable()).getCreatedFromResId());
			click(videos, 1);
			assertEquals(url, nextStarted().getDataString());
		} finally {
			// Stops with no delay even when an assertion fails, so the port is freed for later
			// tests.
			thumbnails.stop(0);
		}
	}

	@Test
	public void videoListShowsPreviewImagesFromTheResourcesElseVideoIcon() throws Exception {
		VideoDB.createItem(db(), "4002", "video-4002", "13", "0", "Interview", "", "http://localhost/videos/4002", "", "P",
				"2", "2026-01-06 10:00:00 +0000");
		// only the video whose preview image is stored
		Cursor previews = VideoDB.getAListBlob(db(), 13);
		assertEquals(1, previews.getCount());
		previews.close();
		VideoList videos = open(new Intent(app, VideoList.class).putExtra(MobilityIntent.INTENT_PARAM_MENU_ID, 13));
		ListView list = videos.getListView();
		// The first row shows its stored 96-pixel preview; the added video has none and shows the
		// 64-pixel icon.
		assertEquals(96, width(((ImageView) row(list, 0, R.id.videoListRowImage)).getDrawable()));
		assertEquals(64, width(((ImageView) row(list, 1, R.id.videoListRowImage)).getDrawable()));
		click(videos, 0);
		assertEquals("http://localhost/videos/4001", nextStarted().getDataString());
	}

	@Test
	public void youtubeListEmbedsEachVideoAndOpensTheTappedOne() throws Exception {
		YoutubeList videos = open(new Intent(app, YoutubeList.class).putExtra(MobilityIntent.INTENT_PARAM_MENU_ID, 13));
		// Android requeries the cursors an activity manages when it comes back: none may be closed
		for (Cursor managed : shadowOf(videos).getManagedCursors()) {
			assertFalse(managed.isClosed());
		}
		WebView embedded = (WebView) row(videos.getListView(), 0, R.id.youtubeListRowWeb);
		// The row's WebView is loaded with HTML whose src attribute is the video URL.
		assertTrue(shadowOf(embedded).getLastLoadDataWithBaseURL().data.contains("src=\"http://localhost/videos/4001\""));
		click(videos, 0);
		assertEquals("http://localhost/videos/4001", nextStarted().getDataString());
	}

	@Test
	public void theVideoItemPlaysTheUrlItIsGivenAndTellsWhenThereIsNone() throws Exception {
		Activity video = open(new Intent(app.getPackageName() + ".VIDEO_ITEM_VIEW")
				.putExtra(MobilityIntent.INTENT_PARAM_URL, "http://localhost/videos/4001"));
		assertEquals("http://localhost/videos/4001",
				shadowOf((VideoView) video.findViewById(R.id.videoItemVideoView)).getVideoURIString());
		// An empty URL makes the screen show a toast.
		open(new Intent(app.getPackageName() + ".VIDEO_ITEM_VIEW").putExtra(MobilityIntent.INTENT_PARAM_URL, ""));
		assertTrue(ShadowToast.showedToast(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void theInAppBrowserLoadsTheUrlKeepsLinksInsideAndBackStepsBack() throws Exception {
		Activity browser = open(new Intent(app.getPackageName() + ".WEB_VIEW")
				.putExtra(MobilityIntent.URL_WEB_VIEW, "http://localhost/about"));
		WebView page = browser.findViewById(R.id.WebViewTools);
		assertEquals("http://localhost/about", shadowOf(page).getLastLoadedUrl());
		// Returning true means the client handles the link itself and loads it in this same
		// WebView.
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://localhost/band"));
		assertEquals("http://localhost/band", shadowOf(page).getLastLoadedUrl());
		// the history a WebView keeps of the pages it loaded
		shadowOf(page).pushEntryToHistory("http://localhost/about");
		shadowOf(page).pushEntryToHistory("http://localhost/band");
		// With history present, the back key is consumed and goes back one page instead of
		// finishing the activity.
		assertTrue(browser.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(1, shadowOf(page).getGoBackInvocations());
		assertFalse(browser.isFinishing());
	}
}
