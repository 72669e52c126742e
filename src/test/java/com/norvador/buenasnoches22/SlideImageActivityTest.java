/*
 * Drives SlideImageActivity and the screens it leads to against the local content server: page
 * loading, failed loads, favorites, shake paging, the path without ads, zoom and pinch, cropping
 * to a wallpaper, saving, sharing, set-as for stills and GIFs, and the live wallpaper's frame
 * cycle. Asynchronous results are awaited with waitFor, which also drains the main looper, and
 * downloads are compared byte for byte with the files read straight from the server's folder.
 */
package com.norvador.buenasnoches22;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.edmodo.cropper.CropImageView;
import com.example.favorite.DatabaseHandler;
import com.example.favorite.Model;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** The slide view and its menu, over the content server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SlideImageActivityTest {

	/**
	 * Parallel arrays: index 0 is a PNG in Noches, index 1 a GIF in Animadas, both present under
	 * the server's content folder.
	 */
	static final String[] FILES = {"noche.png", "estrellas.gif"};
	static final String[] CATEGORIES = {"Noches", "Animadas"};
	/**
	 * Started before each test and stopped after it, so every test gets its own server on a fresh
	 * port.
	 */
	@Rule
	public ContentServer server = new ContentServer();

	@Before
	public void clearFileProviderCache() {
		// FileProvider keeps its roots in a static cache, which would name an earlier test's folders.
		ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
	}

	/**
	 * Polls at most 100 times, 100 ms apart, so about ten seconds, idling the main looper after
	 * each sleep so posted callbacks such as toasts and load results run; the last assert fails
	 * the test if the condition never held.
	 */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	/**
	 * Uses the same category/file path layout as the app's URLs, so it returns exactly the bytes
	 * the server answers with.
	 */
	static byte[] served(String category, String file) throws Exception {
		return Files.readAllBytes(new File(ContentServer.ROOT, "app/categories/" + category + "/" + file).toPath());
	}

	/**
	 * Builds the same extras MainActivity sends and runs the activity up to resumed and visible.
	 */
	static SlideImageActivity open(String[] files, String[] categories, int position) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SlideImageActivity.class)
				.putExtra("IMAGE_ARRAY", files).putExtra("IMAGE_CATNAME", categories).putExtra("POSITION_ID", position);
		return Robolectric.buildActivity(SlideImageActivity.class, intent).setup().visible().get();
	}

	/**
	 * Reads the private optionsMenu field and returns the resource id the first item's icon was
	 * made from, which the favorite test compares with fav and fav_hover.
	 */
	static int favIcon(SlideImageActivity activity) {
		Menu menu = ReflectionHelpers.getField(activity, "optionsMenu");
		return shadowOf(menu.getItem(0).getIcon()).getCreatedFromResId();
	}

	/**
	 * Waits for any started activity and then consumes it, so each call returns one intent and a
	 * later call needs a new start.
	 */
	static Intent started(SlideImageActivity activity) throws Exception {
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void pagesLoadStillsAndGifsFromTheServer() throws Exception {
		SlideImageActivity activity = open(FILES, CATEGORIES, 0);
		ViewPager pager = activity.findViewById(R.id.image_slider);
		// Children 0 and 1 are taken as the pages of the PNG and the GIF.
		for (int i = 0; i < 2; i++) {
			View page = pager.getChildAt(i);
			ImageView image = page.findViewById(R.id.image);
			waitFor(() -> {
				// Ion starts a load when its drawable is first drawn, which Robolectric does not do itself.
				if (image.getDrawable() != null) {
					image.getDrawable().draw(new Canvas());
				}
				// A hidden loading indicator only means the load ended, success or not, hence the
				// width check that follows.
				return page.findViewById(R.id.loading).getVisibility() == View.GONE;
			});
			// The served images are 64 pixels wide; the error image is 48.
			assertEquals(64, image.getDrawable().getIntrinsicWidth());
		}
	}

	@Test
	public void aFailedLoadToastsItsReason() throws Exception {
		// The server has no missing.png, so the page's load must fail and toast this text.
		open(new String[] {"missing.png"}, CATEGORIES, 0);
		waitFor(() -> "Image not cached".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void favoriteToggleStoresTheShownImageAndItsIconFollows() {
		SlideImageActivity activity = open(FILES, CATEGORIES, 0);
		shadowOf(activity).clickMenuItem(R.id.menu_fav);
		assertEquals("Added in Favorites", ShadowToast.getTextOfLatestToast());
		assertEquals(R.mipmap.fav_hover, favIcon(activity));
		ViewPager pager = activity.findViewById(R.id.image_slider);
		// Turning to the GIF, which was never stored, must bring back the plain icon.
		pager.setCurrentItem(1);
		assertEquals(R.mipmap.fav, favIcon(activity));

		// A new activity on the same image must find the favorite the earlier one wrote, so the
		// row outlives the activity.
		activity = open(FILES, CATEGORIES, 0);
		assertEquals(R.mipmap.fav_hover, favIcon(activity));
		// A second toggle on a stored image removes it and turns the icon back.
		shadowOf(activity).clickMenuItem(R.id.menu_fav);
		assertEquals("Removed From Favorites", ShadowToast.getTextOfLatestToast());
		assertEquals(R.mipmap.fav, favIcon(activity));
	}

	@Test
	public void favoritesAreFoundAndRemovedByTheirUrlAlone() {
		Context context = RuntimeEnvironment.getApplication();
		// The handler reads and writes through the manager's database, which starts out null, so
		// init must run first.
		DatabaseHandler.DatabaseManager.INSTANCE.init(context);
		DatabaseHandler favorites = new DatabaseHandler(context);
		favorites.addFavorite(new Model("Noches", "a.png"));
		favorites.addFavorite(new Model("Noches", "b.png"));
		// A URL never added gives an empty list rather than null.
		assertTrue(favorites.getFavoriteRow("c.png").isEmpty());
		// This Model carries a null category, yet the row goes, since deletion matches image_url
		// alone.
		favorites.removeFavorite(new Model("a.png"));
		assertTrue(favorites.getFavoriteRow("a.png").isEmpty());
		// b.png stays, as the delete touched only rows with the given URL.
		assertEquals("b.png", favorites.getFavoriteRow("b.png").get(0).getImageUrl());
	}

	@Test
	public void aShakeAfterTheGapMovesThePagerOnAPage() throws Exception {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// Added before the activity opens, so the accelerometer is present from its start.
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		SlideImageActivity activity = open(FILES, CATEGORIES, 0);
		ViewPager pager = activity.findViewById(R.id.image_slider);
		// 14 m/s² is about 1.43 g, over the 1.41 g threshold.
		Runnable shake = () -> shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] {14f, 0f, 0f}).build());
		shake.run();
		assertEquals(0, pager.getCurrentItem());
		// The sleep must outlast the gap between counted shakes; the same shake then moves the
		// pager by exactly one page.
		Thread.sleep(3000);
		shake.run();
		assertEquals(1, pager.getCurrentItem());
	}

	@Test
	public void theAdsStandInServesNoAd() {
		SlideImageActivity activity = open(FILES, CATEGORIES, 0);
		((ViewPager) activity.findViewById(R.id.image_slider)).setCurrentItem(1);
		// Every ad load in the test build fails at once, so neither ad field is ever filled, even
		// after a page change.
		assertNull(ReflectionHelpers.getField(activity, "interstitialAd"));
		assertNull(ReflectionHelpers.getField(activity, "nextInterstitialAd"));
		// With no ad loaded, the page change starts no other screen.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void zoomOpensTheShownImageAndAPinchScalesIt() throws Exception {
		SlideImageActivity activity = open(FILES, CATEGORIES, 0);
		((ViewPager) activity.findViewById(R.id.image_slider)).setCurrentItem(1);
		// The zoom is asked for on page 1, so the intent must carry index 1 together with the
		// whole category array.
		shadowOf(activity).clickMenuItem(R.id.menu_zoom);
		Intent intent = started(activity);
		assertEquals(1, intent.getIntExtra("POSITION_ID", -1));
		assertArrayEquals(CATEGORIES, intent.getStringArrayExtra("ZOOM_IMAGE_CATEGORY"));
		// Built from that very intent, so the extras' keys must match what PinchZoom reads.
		PinchZoom zoom = Robolectric.buildActivity(PinchZoom.class, intent).setup().visible().get();
		ImageView image = zoom.findViewById(R.id.zoom_image);
		// Waits for the loader to place the drawable before pinching.
		waitFor(() -> image.getDrawable() != null);
		zoom.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100));
		// Two fingers start 100 pixels apart and spread to 200 and then 300, so each move gives a
		// factor above 1; the second finger's index, 1, is packed into the action bits.
		zoom.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100, 200));
		zoom.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 50, 250));
		zoom.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 0, 300));
		assertTrue(image.getScaleX() > 1);
	}

	// A touch event whose pointers stand at the given x positions, on one line.
	static MotionEvent touch(int action, float... xs) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
		for (int i = 0; i < xs.length; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			// Each pointer's id matches its index, so moves keep tracking the same fingers.
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xs[i];
			// All pointers share y = 300, so their spread is purely horizontal.
			coords[i].y = 300;
		}
		// Meta and button state 0, x and y precision 1, and device, edge flags, source and flags
		// all 0.
		return MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, xs.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void cropScreenFromZoomSetsTheCroppedImageAsWallpaper() throws Exception {
		// PinchZoom is started directly with its own keys, without passing through the slide view.
		PinchZoom zoom = Robolectric.buildActivity(PinchZoom.class, new Intent().putExtra("ZOOM_IMAGE_URL", FILES)
				.putExtra("ZOOM_IMAGE_CATEGORY", CATEGORIES).putExtra("POSITION_ID", 0)).setup().visible().get();
		((ViewGroup) zoom.findViewById(R.id.zoom_image).getParent()).getChildAt(1).performClick();
		// The view beside the zoom image is clicked as the crop button, which must start the crop
		// screen with the forwarded extras.
		Intent intent = shadowOf(zoom).getNextStartedActivity();
		SetAsWallpaperActivity crop = Robolectric.buildActivity(SetAsWallpaperActivity.class, intent).setup().visible().get();
		CropImageView cropView = crop.findViewById(R.id.CropImageView);
		// The private mBitmap shows the image has arrived; a set before that is ignored, as the
		// next test checks.
		waitFor(() -> ReflectionHelpers.getField(cropView, "mBitmap") != null);
		((ViewGroup) cropView.getParent()).getChildAt(1).performClick();
		// Robolectric's WallpaperManager shadow records the bitmap set for each flag, so the
		// system wallpaper can be read back.
		WallpaperManager wallpapers = WallpaperManager.getInstance(crop);
		waitFor(() -> shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_SYSTEM) != null);
		Bitmap cropped = cropView.getCroppedImage();
		Bitmap wallpaper = shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_SYSTEM);
		// Only sizes are compared: the wallpaper must have the dimensions of the cropped image.
		assertEquals(cropped.getWidth(), wallpaper.getWidth());
		assertEquals(cropped.getHeight(), wallpaper.getHeight());
		assertEquals("WallPaper Set", ShadowToast.getTextOfLatestToast());
		assertTrue(crop.isFinishing());
	}

	@Test
	public void cropScreenIgnoresSetUntilItsImageHasLoaded() {
		// Only missing.png is listed, which the server answers with 404.
		SetAsWallpaperActivity crop = Robolectric.buildActivity(SetAsWallpaperActivity.class, new Intent()
				.putExtra("WALLPAPER_IMAGE_URL", new String[] {"missing.png"}).putExtra("WALLPAPER_IMAGE_CATEGORY", CATEGORIES)).setup().visible().get();
		// Its image never loads here; a set that ran would crop nothing and first show its dialog.
		((ViewGroup) crop.findViewById(R.id.CropImageView).getParent()).getChildAt(1).performClick();
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void saveDownloadsTheImageIntoDownload() throws Exception {
		SlideImageActivity activity = open(FILES, CATEGORIES, 0);
		shadowOf(activity).clickMenuItem(R.id.menu_save);
		waitFor(() -> "The image has been saved in Gallery and in Download folder".equals(ShadowToast.getTextOfLatestToast()));
		// The file must land in the external storage's Download folder under its served name.
		File saved = new File(Environment.getExternalStorageDirectory(), "Download/noche.png");
		assertArrayEquals(served("Noches", "noche.png"), Files.readAllBytes(saved.toPath()));
	}

	@Test
	public void shareOpensASendChooserOnTheDownloadedImage() throws Exception {
		SlideImageActivity activity = open(FILES, CATEGORIES, 0);
		shadowOf(activity).clickMenuItem(R.id.menu_share);
		// The started intent is a chooser; the send intent itself rides in its EXTRA_INTENT.
		Intent send = started(activity).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		byte[] served = served("Noches", "noche.png");
		Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// The stream URI is opened through the content resolver, so a provider must serve it, with
		// exactly the served bytes.
		assertArrayEquals(served, activity.getContentResolver().openInputStream(uri).readAllBytes());
	}

	@Test
	public void aFailedDownloadIsToldAndHandsNothingOn() throws Exception {
		// The server has no such image and answers 404.
		SlideImageActivity activity = open(new String[] {"missing.png"}, CATEGORIES, 0);
		// Save, share and set-as each download first, so each must report the failure itself;
		// resetting the toasts keeps one click's toast from satisfying the next wait.
		for (int menu : new int[] {R.id.menu_save, R.id.menu_share, R.id.menu_setaswallaper}) {
			ShadowToast.reset();
			shadowOf(activity).clickMenuItem(menu);
			waitFor(() -> "Download failed".equals(ShadowToast.getTextOfLatestToast()));
		}
		// None of the three started a chooser or other screen after the failure.
		assertNull(shadowOf(activity).getNextStartedActivity());
		// A failed save leaves no file behind in Download.
		assertFalse(new File(Environment.getExternalStorageDirectory(), "Download/missing.png").exists());
	}

	@Test
	public void setAsOffersAStillImageToOtherApps() throws Exception {
		SlideImageActivity activity = open(FILES, CATEGORIES, 0);
		shadowOf(activity).clickMenuItem(R.id.menu_setaswallaper);
		Intent attach = started(activity).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
		// The authority names the app's FileProvider, whose cached roots are cleared before each
		// test.
		assertEquals("com.norvador.buenasnoches22.provider", attach.getData().getAuthority());
		assertArrayEquals(served("Noches", "noche.png"), activity.getContentResolver().openInputStream(attach.getData()).readAllBytes());
	}

	@Test
	public void setAsStoresAGifAndOpensTheLiveWallpaperChooser() throws Exception {
		// Position 1 opens the GIF.
		SlideImageActivity activity = open(FILES, CATEGORIES, 1);
		shadowOf(activity).clickMenuItem(R.id.menu_setaswallaper);
		Intent chooser = started(activity);
		assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, chooser.getAction());
		assertEquals(new ComponentName(activity, GIFLiveWallpaper.class),
				chooser.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
		// The GIF's local copy must sit in a temp folder, its path stored under the key the live
		// wallpaper reads.
		String gif = new Preferences(activity).getString("LOCAL_GIF_PATH");
		assertTrue(gif.endsWith("temp/estrellas.gif"));
		assertArrayEquals(served("Animadas", "estrellas.gif"), Files.readAllBytes(new File(gif).toPath()));
	}

	/**
	 * Native graphics mode makes drawing onto the Bitmap set real pixels that getPixel can read
	 * back.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theLiveWallpaperPlaysTheStoredGifFrameByFrame() throws Exception {
		// The preferences come from the service's own context, the same store the engine reads
		// when it becomes visible.
		GIFLiveWallpaper service = Robolectric.setupService(GIFLiveWallpaper.class);
		// The path points straight at the served GIF file, so no download is needed.
		new Preferences(service).putString("LOCAL_GIF_PATH", new File(ContentServer.ROOT, "app/categories/Animadas/estrellas.gif").getPath());
		GIFLiveWallpaper.GIFEngine engine = (GIFLiveWallpaper.GIFEngine) service.onCreateEngine();
		engine.onVisibilityChanged(true);
		// The moon of the first frame stands left, that of the second right; then it starts again.
		Bitmap screen = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		// Three draws check frames 0, 1 and 0 again, showing the decoder restarts after the last
		// of its two frames.
		for (int frame : new int[] {0, 1, 0}) {
			engine.draw(new Canvas(screen));
			// At mid-height, one colour must sit at x = 20 and the other at x = 44, and the pair
			// swaps on each frame.
			assertEquals(0xFFFFF176, screen.getPixel(frame == 0 ? 20 : 44, 32));
			assertEquals(0xFF0D1B3E, screen.getPixel(frame == 0 ? 44 : 20, 32));
		}
	}
}
