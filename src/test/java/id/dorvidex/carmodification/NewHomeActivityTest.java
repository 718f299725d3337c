/*
 * Drives NewHomeActivity under Robolectric from its launcher intent and checks the wallpaper
 * gallery, saving and sharing of the selected wallpaper, the store links, the back-button rating
 * dialog and the interstitial ad. Each test gets a fresh activity from start(), whose inline
 * AsyncTask executor runs a save's background work on the calling thread, so only the main looper
 * needs idling before toasts and started intents appear. Colours are compared at the centre pixel
 * with a small per-channel tolerance. The interstitial and presentSelectedWallpaper are read from
 * the activity's private fields by reflection, so renaming those fields breaks these tests.
 */
package id.dorvidex.carmodification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;
import android.widget.Gallery;
import android.widget.ImageView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class NewHomeActivityTest {
	private Application app;
	private NewHomeActivity activity;
	private ShadowApplication shadowApp;

	@Before
	public void start() {
		// Runs AsyncTask background work inline, so a save's file exists as soon as the click
		// returns; its completion still waits for the main looper to be idled.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		app = RuntimeEnvironment.getApplication();
		shadowApp = shadowOf(app);
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Fails early if the manifest's launcher entry no longer points at NewHomeActivity.
		assertEquals(NewHomeActivity.class.getName(), launch.getComponent().getClassName());
		// setup() takes the activity through create, start, resume and visible, so the gallery,
		// banner request and interstitial load are already in place.
		activity = Robolectric.buildActivity(NewHomeActivity.class, launch).setup().get();
		// Drops intents started during setup, so getNextStartedActivity in a test sees only that
		// test's own intents.
		shadowApp.clearNextStartedActivities();
	}

	private Gallery gallery() {
		return (Gallery) activity.findViewById(R.id.gallary);
	}

	private InterstitialAd interstitial() {
		return ReflectionHelpers.getField(activity, "interstitialAd");
	}

	private static int colourOf(Bitmap bitmap) {
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}

	private int wallpaperColour(int index) {
		return colourOf(BitmapFactory.decodeResource(activity.getResources(), NewHomeActivity.imagesUrl.get(index)));
	}

	private int fullImageColour() {
		ImageView full = (ImageView) activity.findViewById(R.id.full_image1);
		return colourOf(((BitmapDrawable) full.getDrawable()).getBitmap());
	}

	private static void assertCloseColour(int expected, int actual) {
		// Checks the blue, green and red bytes (shifts 0, 8, 16) and ignores alpha, allowing a
		// difference of 3 for scaling and JPEG loss; for example, 0x102030 against 0x12202F
		// passes.
		for (int shift = 0; shift < 24; shift += 8) {
			assertTrue(Math.abs(((expected >> shift) & 0xff) - ((actual >> shift) & 0xff)) <= 3);
		}
	}

	private void select(int position) {
		// Passing false skips the animation; idling the main looper lets the posted selection
		// callback reach the activity before the full image is read.
		gallery().setSelection(position, false);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private File folder() {
		return new File(Environment.getExternalStorageDirectory(), app.getString(R.string.app_name));
	}

	/** Runs a save through and returns the one file in the app's folder. */
	private File savedFile() {
		// Lets the save task's posted completion run so that its toast exists.
		shadowOf(Looper.getMainLooper()).idle();
		File[] files = folder().listFiles();
		// Exactly one file is expected, so this may be called only once per test, after a single
		// successful save.
		assertEquals(1, files.length);
		assertTrue(files[0].getName().matches("IMG_\\d{8}_\\d{6}\\.jpg"));
		assertEquals("Wallpaper Saved @\n" + files[0].getPath(), ShadowToast.getTextOfLatestToast());
		return files[0];
	}

	private void menu(int itemId) {
		// The activity's own onCreateOptionsMenu fills the menu so findItem sees its real ids; the
		// item is then handed straight to onOptionsItemSelected.
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onOptionsItemSelected(menu.findItem(itemId));
	}

	@Test
	public void startShowsGalleryFullImageAndAds() {
		Gallery gallery = gallery();
		// 23 slots: positions 3 to 19 hold wallpapers 0 to 16, with three padding slots at each
		// end, as browseWrapsAtBothEnds relies on.
		assertEquals(23, gallery.getAdapter().getCount());
		ImageView thumb = (ImageView) gallery.getSelectedView().findViewById(R.id.gridview_image);
		Bitmap thumbnail = ((BitmapDrawable) thumb.getDrawable()).getBitmap();
		assertEquals(100, thumbnail.getWidth());
		assertEquals(100, thumbnail.getHeight());
		assertNotNull(((ImageView) activity.findViewById(R.id.full_image1)).getDrawable());
		assertNotNull(((AdView) activity.findViewById(R.id.adView)).lastRequest);
		assertEquals(app.getString(R.string.interstitial_id), interstitial().getAdUnitId());
		// The interstitial is already loaded after setup; the stub reports this only if the ad
		// unit id was set before loadAd.
		assertTrue(interstitial().isLoaded());
	}

	@Test
	public void browseShowsSelectedWallpaper() {
		select(10);
		// Position 10 maps to wallpaper 10 - 3 = 7, both in the full image and in
		// presentSelectedWallpaper.
		assertCloseColour(wallpaperColour(7), fullImageColour());
		assertEquals(7, (int) ReflectionHelpers.getField(activity, "presentSelectedWallpaper"));
	}

	@Test
	public void browseWrapsAtBothEnds() {
		// Landing on a padding slot jumps to that wallpaper's real slot: position 2 gives 2 - 3 =
		// -1, which wraps to 16 at position 19; position 21 gives 18, which wraps to 1 at position
		// 4.
		select(2);
		assertEquals(19, gallery().getSelectedItemPosition());
		assertCloseColour(wallpaperColour(16), fullImageColour());
		select(21);
		assertEquals(4, gallery().getSelectedItemPosition());
		assertCloseColour(wallpaperColour(1), fullImageColour());
		// With nothing selected, the gallery returns to position 3, which is wallpaper 0.
		activity.onNothingSelected(gallery());
		assertEquals(3, gallery().getSelectedItemPosition());
		// The padding slots show the wallpapers of the other end.
		assertEquals("14", gallery().getAdapter().getView(0, null, gallery()).findViewById(R.id.gridview_image).getTag());
		// Tags are wallpaper indices wrapped over 17: position 0 gives -3 + 17 = 14, and position
		// 20 gives 17 - 17 = 0.
		assertEquals("0", gallery().getAdapter().getView(20, null, gallery()).findViewById(R.id.gridview_image).getTag());
	}

	@Test
	public void setAsWallpaperSavesAndAttaches() {
		// Position 5 is wallpaper 2, which the decoded JPEG must match.
		select(5);
		activity.findViewById(R.id.btn_setaswallpaper).performClick();
		File file = savedFile();
		assertCloseColour(wallpaperColour(2), colourOf(BitmapFactory.decodeFile(file.getPath())));
		Intent attach = shadowApp.getNextStartedActivity();
		assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
		assertEquals("file://" + file.getPath(), attach.getDataString());
		// The loaded interstitial is shown instead of a new home screen; once used up, home starts.
		assertNull(shadowApp.getNextStartedActivity());
		assertFalse(interstitial().isLoaded());
		// This click writes a second file, so savedFile cannot be used again; the looper is idled
		// directly instead.
		activity.findViewById(R.id.btn_setaswallpaper).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Intent.ACTION_ATTACH_DATA, shadowApp.getNextStartedActivity().getAction());
		Intent home = shadowApp.getNextStartedActivity();
		assertEquals(NewHomeActivity.class.getName(), home.getComponent().getClassName());
		// The home screen on top takes the intent; no copy of it is stacked.
		assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP, home.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP);
	}

	@Test
	public void shareSendsSavedFileThroughChooser() {
		menu(R.id.btn_share);
		File file = savedFile();
		Intent chooser = shadowApp.getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Share", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(Uri.parse("file://" + file.getPath()), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void saveWritesFileOnlyWhenFolderCanBeMade() throws Exception {
		// A plain file where the folder should be blocks its creation, so the save must give up
		// with no toast and start nothing.
		assertTrue(folder().createNewFile());
		menu(R.id.btn_save);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowToast.getLatestToast());
		assertNull(shadowApp.getNextStartedActivity());

		// Once the obstacle is removed, the save makes the folder and writes the file; a plain
		// save starts no activity, unlike set-as-wallpaper and share.
		assertTrue(folder().delete());
		menu(R.id.btn_save);
		savedFile();
		assertNull(shadowApp.getNextStartedActivity());
	}

	private void assertOpensStore(int buttonId, String market, String http) {
		activity.findViewById(buttonId).performClick();
		// By default Robolectric does not check whether an intent resolves, so the market URI is
		// recorded as started.
		assertEquals(market, shadowApp.getNextStartedActivity().getDataString());
		// With no store app, the http page opens in a browser.
		shadowApp.checkActivities(true);
		Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(http));
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(browser, new ResolveInfo());
		activity.findViewById(buttonId).performClick();
		assertEquals(http, shadowApp.getNextStartedActivity().getDataString());
		// With the interstitial used up, the store opens and no home screen is started.
		assertNull(shadowApp.getNextStartedActivity());
	}

	@Test
	public void moreAppsOpensDeveloperPage() {
		assertOpensStore(R.id.btn_other, "market://developer?id=Example Developer",
				"http://play.google.com/store/apps/developer?id=Example Developer");
	}

	@Test
	public void rateOpensAppListing() {
		assertOpensStore(R.id.btn_rate, "market://details?id=id.dorvidex.carmodification",
				"http://play.google.com/store/apps/details?id=id.dorvidex.carmodification");
	}

	@Test
	public void backAsksForRating() {
		// Back does not finish at once; it raises a rating dialog whose negative button reads Yes
		// and whose positive button reads Later.
		activity.onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Do You Wanna Rate Me Please", shadowOf(dialog).getMessage().toString());
		assertEquals("Yes", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Yes opens the market listing directly and leaves the activity running.
		assertEquals("market://details?id=id.dorvidex.carmodification", shadowApp.getNextStartedActivity().getDataString());
		assertEquals("Thank you very much", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());

		activity.onBackPressed();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Later", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		// Later uses up the interstitial and finishes the activity.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(interstitial().isLoaded());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void interstitialShowsWhenLoadedAndReloads() {
		// The first call shows the interstitial loaded in setup; the second finds it used up and
		// only logs under the appdebug tag.
		activity.showInterstitial(null);
		assertFalse(interstitial().isLoaded());
		activity.showInterstitial(null);
		assertEquals("Interstitial ad was not ready to be shown.", ShadowLog.getLogsForTag("appdebug").get(0).msg);
		// loadInterstitial makes a fresh request marked with the emulator test device.
		activity.loadInterstitial();
		assertTrue(interstitial().isLoaded());
		assertTrue(interstitial().lastRequest.testDevices.contains(AdRequest.DEVICE_ID_EMULATOR));
	}
}
