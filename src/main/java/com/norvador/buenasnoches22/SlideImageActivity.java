/*
 * Shows a swipeable gallery of images whose file names and categories arrive as parallel arrays in
 * the launching intent, each turned into a URL on the same content host. The pager adapter loads
 * each page with Ion for URLs containing ".gif" and with Universal Image Loader otherwise. The
 * menu toggles a favorite in DatabaseHandler, opens PinchZoom, or starts one of three AsyncTasks.
 * Those tasks fetch the current image through download() and then save it, share it or hand it to
 * a set-as step. A strong accelerometer shake moves the pager, and two interstitial ads are shown
 * on page changes and menu actions. The shared database and the sensor listener are opened in
 * onResume and released in onPause.
 */
package com.norvador.buenasnoches22;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.example.favorite.DatabaseHandler;
import com.example.favorite.Model;
import com.example.util.Constant;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.List;
import java.util.Objects;

public class SlideImageActivity extends AppCompatActivity implements SensorEventListener {

	Runnable delayedRunnable;
	Handler handler;
	DisplayImageOptions displayOptions;
	String currentImage, currentCategory;
	/**
	 * Flips on each accepted shake; while true, the next shake keeps the pager where it is, so
	 * only every other shake advances.
	 */
	private boolean skipNext = false;
	private long lastShakeTime;
	private Menu optionsMenu;
	public DatabaseHandler favoritesDb;
	private DatabaseHandler.DatabaseManager sharedManager;
	int currentPosition;
	/**
	 * Parallel arrays where index i gives one image's file name and category; the pager, favorites
	 * and tasks all index them with the pager's current item.
	 */
	String imageUrls[], categoryNames[];
	ViewPager viewPager;
	int lastIndex;
	private SensorManager sensorManager;
	boolean isFirstLoad = false;
	Context context = this;

	private int adCounter;
	/**
	 * Each ad field stays null until its load succeeds, so every show is guarded by a null check.
	 * interstitialAd is used for page changes and nextInterstitialAd for menu actions.
	 */
	private InterstitialAd interstitialAd;
	private InterstitialAd nextInterstitialAd;
	private InterstitialAdLoadCallback adLoadCallback;
	private InterstitialAdLoadCallback nextAdLoadCallback;

	/**
	 * Compares the squared magnitude, after the scaling below, against 2.0, which is about 1.41 g.
	 * Example: readings 12, 5 and 5 give 144 + 25 + 25 = 194, and 194 / 96.17 ≈ 2.02, so this
	 * counts as a shake. A phone lying still reads about 9.8 on one axis, which gives about 1.0.
	 */
	private void handleShake(SensorEvent event)
	{
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		long curTime = System.currentTimeMillis();

		float currentLevel = x  * x;
		currentLevel += y * y;
		currentLevel += z * z;
		// squared acceleration divided by squared earth gravity
		float gForce = currentLevel / 96.17039f;

		if(gForce >= 2.0f)
		{
			// The gap is measured in milliseconds: after a shake further shakes are ignored for
			// 3 seconds.
			if(curTime - lastShakeTime < 3000) return;
			lastShakeTime = curTime;

			// Trace from page 3 with skipNext false: the first shake moves to 4 and sets skipNext.
			// The next accepted shake, at least 3 s later, reads item 4, stays there and clears
			// skipNext. A third shake moves to 5.
			int nextItem;
			if (skipNext)
			{
				nextItem = viewPager.getCurrentItem();
			}
			else
			{
				currentPosition = viewPager.getCurrentItem();
				nextItem = currentPosition + 1;
			}
			currentPosition = nextItem;
			viewPager.setCurrentItem(nextItem);
			skipNext = !skipNext;
		}
	}

	/**
	 * Set by the adapter each time it builds a page, so it holds the URL of the last page built;
	 * the pager may build that page ahead of the one on screen.
	 */
	private String currentUrl;

	/**
	 * Stores the category and file name at pos as a Model and switches menu item 0 to the filled
	 * icon; optionsMenu must already exist.
	 */
	public void addToFavorites(int pos) {
		currentCategory = categoryNames[pos];
		currentImage = imageUrls[pos];
		Model model = new Model(currentCategory, currentImage);
		favoritesDb.addFavorite(model);
		Toast.makeText(getApplicationContext(), "Added in Favorites", Toast.LENGTH_SHORT).show();
		optionsMenu.getItem(0).setIcon(getResources().getDrawable(R.mipmap.fav_hover));
	}


	/**
	 * Looks up the current page's file name. No row sets the empty icon, a first row with the same
	 * URL sets the filled one, and any other row leaves the icon as it was. It needs optionsMenu,
	 * which onCreateOptionsMenu assigns just before calling it.
	 */
	public void updateFavoriteIcon() {

			int cp=viewPager.getCurrentItem();
				String image = imageUrls[cp];
				List<Model> favoriteRows = favoritesDb.getFavoriteRow(image);

				if (favoriteRows.size() == 0) {
					optionsMenu.getItem(0).setIcon(getResources().getDrawable(R.mipmap.fav));
				} else {
					String favoriteUrl = favoriteRows.get(0).getImageUrl();
					if (favoriteUrl.equals(image)) {
						optionsMenu.getItem(0).setIcon(getResources().getDrawable(R.mipmap.fav_hover));
					}
				}
	}


	/**
	 * Passes removeFavorite a Model holding only the file name, then resets the icon to empty.
	 */
	public void removeFromFavorites(int pos) {

				currentImage = imageUrls[pos];
				Model model = new Model(currentImage);
				favoritesDb.removeFavorite(model);
				Toast.makeText(getApplicationContext(), "Removed From Favorites", Toast.LENGTH_SHORT).show();
				optionsMenu.getItem(0).setIcon(getResources().getDrawable(R.mipmap.fav));

	}


	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fullimageslider);

		// favoritesDb answers the favorite queries. The shared DatabaseManager singleton is
		// initialised here and reopened or closed by onResume, onPause and onDestroy.
		favoritesDb = new DatabaseHandler(getApplicationContext());
		sharedManager = DatabaseHandler.DatabaseManager.INSTANCE;
		sharedManager.init(getApplicationContext());


		ActionBar actionBar = getSupportActionBar();
		Objects.requireNonNull(actionBar)
				.setDisplayHomeAsUpEnabled(true);

		// Used only by the non-GIF branch of the adapter. Empty or failed URLs show the launcher
		// icon, and each view is cleared before loading. Bitmaps are cached in memory, decoded as
		// RGB_565 (2 bytes per pixel against 4 for ARGB_8888), and faded in over 300 ms.
		this.displayOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.mipmap.ic_launcher)
				.showImageOnFail(R.mipmap.ic_launcher)

				.resetViewBeforeLoading(true).cacheInMemory(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(300)).build();




		setTitle(Constant.CATEGORY_TITLE);

		AdRequest adRequest = new AdRequest.Builder().build();

		AdView mAdView = findViewById(R.id.adView);
		mAdView.loadAd(adRequest);



		// Stores the loaded ad in interstitialAd; this unit is requested only here, and a failed
		// load leaves the field null.
		adLoadCallback = new InterstitialAdLoadCallback() {
			@Override
			public void onAdFailedToLoad(LoadAdError loadAdError) {

				super.onAdFailedToLoad(loadAdError);
			}

			@Override
			public void onAdLoaded(InterstitialAd interstitialAd) {
				super.onAdLoaded(interstitialAd);
				SlideImageActivity.this.interstitialAd = interstitialAd;
			}
		};

		InterstitialAd.load(this,
				getResources().getString(R.string.admob_interstitial_id),
				new AdRequest.Builder().build(),
				adLoadCallback);


		// Callback for the second ad unit. The menu code reuses it for each fresh request after a
		// show, and each load that arrives replaces nextInterstitialAd.
		nextAdLoadCallback = new InterstitialAdLoadCallback() {

			@Override
			public void onAdFailedToLoad(LoadAdError loadAdError) {

				super.onAdFailedToLoad(loadAdError);
			}

			@Override
			public void onAdLoaded(InterstitialAd interstitialAd) {
				super.onAdLoaded(interstitialAd);
				SlideImageActivity.this.nextInterstitialAd = interstitialAd;
			}
		};

		InterstitialAd.load(this,
				getResources().getString(R.string.admob_interstitial_n),
				new AdRequest.Builder().build(),
				nextAdLoadCallback);


		// Get intent data
		Intent i = getIntent();

		// Falls back to page 0 if no position was passed; the image arrays must be present, since
		// imageUrls.length is read right away.
		currentPosition = i.getIntExtra("POSITION_ID", 0);
		// Get array of Images Urls
		imageUrls = i.getStringArrayExtra("IMAGE_ARRAY");
		categoryNames = i.getStringArrayExtra("IMAGE_CATNAME");
		lastIndex = imageUrls.length - 1;

		viewPager = findViewById(R.id.image_slider);

		handler = new Handler();
		ImagePagerAdapter adapter = new ImagePagerAdapter();
		viewPager.setAdapter(adapter);
		// The adapter is set before the current item so that the pager can open at the chosen
		// page.
		viewPager.setCurrentItem(currentPosition);

		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		// Starting the shake timer now means a shake right after opening is ignored by the 3000
		// ms window.
		lastShakeTime = System.currentTimeMillis();


		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {

				if (getApplicationContext()==null)
				{
					return;
				}
				// The position argument is not used; the index is read again from the pager.
				int currentPosition = viewPager.getCurrentItem();
				currentImage = imageUrls[currentPosition];

				// adCounter starts at 0 and this branch sets it back to 0, so each page selection
				// shows interstitialAd once one has loaded.
				if (adCounter == 0) {

					if (interstitialAd != null) {
						interstitialAd.show(SlideImageActivity.this);
					}
					adCounter = 0;
				} else
					adCounter=adCounter+1;


				// Applies the same icon rule as updateFavoriteIcon to the newly selected page.
				List<Model> favoriteRows = favoritesDb.getFavoriteRow(currentImage);

				if (favoriteRows.size() == 0) {
					optionsMenu.getItem(0).setIcon(getResources().getDrawable(R.mipmap.fav));
				} else {
					String favoriteUrl = favoriteRows.get(0).getImageUrl();
					if (favoriteUrl.equals(currentImage)) {
						optionsMenu.getItem(0).setIcon(getResources().getDrawable(R.mipmap.fav_hover));
					}
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	/**
	 * Each page is a viewpager_item layout holding the image and a spinner. The inflated layout
	 * itself is the page key, which isViewFromObject compares against and destroyItem removes.
	 */
	private class ImagePagerAdapter extends PagerAdapter {

		private final LayoutInflater layoutInflater;
		public ImagePagerAdapter() {
			layoutInflater = getLayoutInflater();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return imageUrls.length;
		}

		@Override
		public Object instantiateItem(ViewGroup view, final int i) {

			View imageLayout = layoutInflater.inflate(R.layout.viewpager_item, view, false);

			ImageView imageView = imageLayout.findViewById(R.id.image);
			final ProgressBar progressBar = imageLayout.findViewById(R.id.loading);
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
			// A file name such as "moon.gif" makes this URL contain ".gif" and sends it to the Ion
			// branch below.
			currentUrl = "http://content.example/app/categories/"+categoryNames[i]+"/"+imageUrls[i];
			progressBar.setVisibility(View.VISIBLE);

			// Ion loads into the ImageView directly and hides the spinner on completion, whether
			// or not an exception was reported.
			if(currentUrl.contains(".gif"))
			{
				Ion.with(imageView).load(currentUrl).setCallback(new FutureCallback<ImageView>() {
					@Override
					public void onCompleted(Exception exception, ImageView result) {

						progressBar.setVisibility(View.GONE);
					}
				});
			}
			else
			{
				ImageLoader.getInstance().displayImage(currentUrl, imageView, displayOptions, new SimpleImageLoadingListener() {

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						progressBar.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingStarted(String imageUri, View view) {

					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						// Maps the loader's failure type to toast text; the spinner is hidden and
						// the fail image from displayOptions stays in the view.
						String message = null;
						switch (failReason.getType()) {
							case IO_ERROR:
								message = "Image not cached";
								break;
							case DECODING_ERROR:
								message = "Image can't be decoded";
								break;
							case NETWORK_DENIED:
								message = "Downloads are denied";
								break;
							case OUT_OF_MEMORY:
								message = "Out Of Memory error";
								break;
							case UNKNOWN:
								message = "Unknown error";
								break;
						}
						Toast.makeText(SlideImageActivity.this, message, Toast.LENGTH_SHORT).show();
						progressBar.setVisibility(View.GONE);
					}
				});
			}
			// Index 0 puts the page first among the container's children; the returned layout is
			// the key the pager later passes to destroyItem and isViewFromObject.
			view.addView(imageLayout, 0);
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.photo_menu, menu);
		// Kept for the icon updates made elsewhere; it stays null until this method runs.
		optionsMenu = menu;
		updateFavoriteIcon();
		return super.onCreateOptionsMenu(menu);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters the shake listener again and closes the shared database whenever a manager
		// exists.
		handler.removeCallbacks(delayedRunnable);
		sensorManager.unregisterListener(this);

		if(sharedManager != null)
			sharedManager.closeDatabase();

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();

		// handle app bar item selection
		switch (id)
		{
			// Toggle: a file name with no row is added. A matching row is removed, and only that
			// removal branch shows the menu interstitial.
			case R.id.menu_fav:

				currentPosition = viewPager.getCurrentItem();
				currentImage = imageUrls[currentPosition];
				List<Model> favoriteRows = favoritesDb.getFavoriteRow(currentImage);

				if (favoriteRows.size() == 0) {
					addToFavorites(currentPosition);
				} else {
					String favoriteUrl = favoriteRows.get(0).getImageUrl();
					if (favoriteUrl.equals(currentImage)) {
						removeFromFavorites(currentPosition);
					}

					// After showing, a new load is requested with nextAdLoadCallback so that a
					// fresh ad replaces the field for the next action.
					if (nextInterstitialAd != null) {

						nextInterstitialAd.show(SlideImageActivity.this);
						InterstitialAd.load(this,
								getResources().getString(R.string.admob_interstitial_n),
								new AdRequest.Builder().build(),
								nextAdLoadCallback);


					}
				}

				return true;
			case R.id.menu_zoom:

				currentPosition = viewPager.getCurrentItem();
				// PinchZoom receives the full arrays and the index rather than one URL, using the
				// same POSITION_ID key that this screen reads.
				Intent i = new Intent(getApplicationContext(), PinchZoom.class);
				i.putExtra("ZOOM_IMAGE_URL", imageUrls);
				i.putExtra("ZOOM_IMAGE_CATEGORY", categoryNames);
				i.putExtra("POSITION_ID", currentPosition);
				startActivity(i);

				if (nextInterstitialAd != null) {

					nextInterstitialAd.show(SlideImageActivity.this);
					InterstitialAd.load(this,
							getResources().getString(R.string.admob_interstitial_n),
							new AdRequest.Builder().build(),
							nextAdLoadCallback);


				}

				return true;

			case R.id.menu_save:
				currentPosition = viewPager.getCurrentItem();

				// Each task receives the full URL; its doInBackground names the local file after
				// the text following the last '/'.
				new SaveImageTask(SlideImageActivity.this).execute("http://content.example/app/categories/"+categoryNames[currentPosition]+"/"+imageUrls[currentPosition]);

				if (nextInterstitialAd != null) {

					nextInterstitialAd.show(SlideImageActivity.this);
					InterstitialAd.load(this,
							getResources().getString(R.string.admob_interstitial_n),
							new AdRequest.Builder().build(),
							nextAdLoadCallback);


				}

				return true;
			case R.id.menu_share:


				currentPosition = viewPager.getCurrentItem();

				new ShareImageTask(SlideImageActivity.this).execute("http://content.example/app/categories/"+categoryNames[currentPosition]+"/"+imageUrls[currentPosition]);

				if (nextInterstitialAd != null) {

					nextInterstitialAd.show(SlideImageActivity.this);
					InterstitialAd.load(this,
							getResources().getString(R.string.admob_interstitial_n),
							new AdRequest.Builder().build(),
							nextAdLoadCallback);

				}

				return true;
			case R.id.menu_setaswallaper:

				currentPosition = viewPager.getCurrentItem();
				new SetAsTask(SlideImageActivity.this).execute("http://content.example/app/categories/"+categoryNames[currentPosition]+"/"+imageUrls[currentPosition]);

				if (nextInterstitialAd != null) {

					nextInterstitialAd.show(SlideImageActivity.this);
					InterstitialAd.load(this,
							getResources().getString(R.string.admob_interstitial_n),
							new AdRequest.Builder().build(),
							nextAdLoadCallback);

				}

				return true;

			case android.R.id.home:
				// app icon in action bar clicked; go home
				onBackPressed();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

     	// The database is closed whenever the screen leaves the foreground, and onResume reopens
     	// it, so database work belongs between these two callbacks.
     	if(!sharedManager.isDatabaseClosed())
			sharedManager.closeDatabase();

		sensorManager.unregisterListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Handles both a null manager and a closed one. The accelerometer listener is registered
		// only here, at normal delay, and its events reach handleShake.
		if(sharedManager == null) {
			sharedManager = DatabaseHandler.DatabaseManager.INSTANCE;
			sharedManager.init(getApplicationContext());
		}
		else if(sharedManager.isDatabaseClosed()) {
			sharedManager.init(getApplicationContext());
		}

		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
	}

	// Downloads url into file and waits for it; false, with no file left, when the download failed
	// or the server had no such image.
	boolean download(String url, File file) {
		try {
			// get() blocks until the response arrives, so this must run off the main thread, as
			// each task's doInBackground does. Only HTTP 200 returns true; any other code or any
			// exception falls through to delete the file.
			if (Ion.with(getApplicationContext()).load(url).write(file).withResponse().get().getHeaders().code() == 200) {
				return true;
			}
		} catch (Exception e) {
		}
		file.delete();
		return false;
	}

	/**
	 * Downloads into a private temp folder, then hands GIFs to GIFLiveWallpaper and offers other
	 * images to apps handling ACTION_ATTACH_DATA.
	 */
	public class SetAsTask extends AsyncTask<String, String, String> {

		private ProgressDialog progressDialog;
		private final Context context;
		String downloadUrl;
		File localFile;
		public SetAsTask(Context context) {

			this.context = context;
		}

		@Override
		protected String doInBackground(String... params) {

			String downloadUrl = params[0];
			this.downloadUrl=downloadUrl;
			// The file name is everything after the last '/', so .../categories/luna/moon.gif
			// gives moon.gif.
			String fileName = downloadUrl.substring(downloadUrl.lastIndexOf('/') + 1);

			ContextWrapper cw = new ContextWrapper(getApplicationContext());
			// getDir is named after the files directory's name and opened private; the temp
			// subfolder inside it is created when missing.
			File directory = cw.getDir(SlideImageActivity.this.getFilesDir().getName(), Context.MODE_PRIVATE);
			File direct = new File(directory, "temp");

			if (!direct.exists()) {
				direct.mkdirs();
			}

			Log.e("FileName",fileName);
			localFile = new File(direct.getAbsolutePath(),fileName);
			Log.e("FilePath",localFile.getAbsolutePath());
			if (!download(downloadUrl, localFile)) return null;

			return fileName;
		}

		@Override
		protected void onPostExecute(String result) {
			Log.e("url",currentUrl);
			// A null result means download() returned false and removed the file.
			if (result == null) {
				progressDialog.dismiss();
				Toast.makeText(context, "Download failed", Toast.LENGTH_SHORT).show();
				return;
			}

			// The choice uses the extension of the downloaded name. For a GIF, the path is saved
			// under LOCAL_GIF_PATH in Preferences before GIFLiveWallpaper.setToWallPaper is called
			// with this activity.
			if(result.endsWith(".gif"))
			{
				Log.e("Set As","Gif");
				Preferences prefs = new Preferences(getApplicationContext());
				prefs.putString("LOCAL_GIF_PATH", localFile.getAbsolutePath());
				GIFLiveWallpaper.setToWallPaper(SlideImageActivity.this);
			}
			else {
				Log.e("Set As","Image");
				// FileProvider turns the private file into a content URI under this authority, and
				// the read grant lets the chosen app open it.
				Uri uriImage = FileProvider.getUriForFile(SlideImageActivity.this,"com.norvador.buenasnoches22.provider", localFile);
				Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
				intent.setDataAndType(uriImage, "image/*");
				intent.putExtra("mimeType", "image/*");
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				startActivityForResult(Intent.createChooser(intent, "Set As"), 502);
			}

			// On success the dialog closes 5000 ms later rather than at once, so it stays over the
			// chooser or wallpaper step for that time.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					progressDialog.dismiss();
				}
			}, 5000);


		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage("Downloading ...");
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}

	/**
	 * Uses the same download into the temp folder as SetAsTask, then sends the file through an
	 * ACTION_SEND chooser. If no app can receive it, the exception message is shown, and the
	 * dialog closes either way.
	 */
	public class ShareImageTask extends AsyncTask<String, String, String> {

		private ProgressDialog progressDialog;
		private final Context context;
		String downloadUrl;
		File localFile;
		public ShareImageTask(Context context) {

			this.context = context;
		}

		@Override
		protected String doInBackground(String... params) {

			String downloadUrl = params[0];
			this.downloadUrl=downloadUrl;
			String fileName = downloadUrl.substring(downloadUrl.lastIndexOf('/') + 1);


			ContextWrapper cw = new ContextWrapper(getApplicationContext());
			File directory = cw.getDir(SlideImageActivity.this.getFilesDir().getName(), Context.MODE_PRIVATE);
			File direct = new File(directory, "temp");

			if (!direct.exists()) {
				direct.mkdirs();
			}

			localFile = new File(direct.getAbsolutePath(),fileName);
			if (!download(downloadUrl, localFile)) return null;

			return fileName;
		}

		@Override
		protected void onPostExecute(String result) {

			if (result == null) {
				progressDialog.dismiss();
				Toast.makeText(context, "Download failed", Toast.LENGTH_SHORT).show();
				return;
			}
			Uri uri = FileProvider.getUriForFile(SlideImageActivity.this,"com.norvador.buenasnoches22.provider",localFile);

			Intent share = new Intent();
			share.setAction(Intent.ACTION_SEND);
			share.putExtra(Intent.EXTRA_STREAM, uri);

			share.setType("image/gif");
			share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

			try {
				startActivity(Intent.createChooser(share, getResources().getString(R.string.share_via)+" "+getResources().getString(R.string.app_name)));
			} catch (ActivityNotFoundException e) {
				Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
			}

			progressDialog.dismiss();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage("Downloading ...");
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}



	/**
	 * Writes to the Download folder at the external storage root instead of the private temp
	 * folder, keeping the name taken from the URL.
	 */
	public class SaveImageTask extends AsyncTask<String, String, String> {

		private ProgressDialog progressDialog;
		private final Context context;
		String downloadUrl;

		public SaveImageTask(Context context) {

			this.context = context;
		}

		@Override
		protected String doInBackground(String... params) {

			String downloadUrl = params[0];
			this.downloadUrl=downloadUrl;
			String fileName = downloadUrl.substring(downloadUrl.lastIndexOf('/') + 1);

			File path = Environment.getExternalStorageDirectory();

			File direct = new File(path.getAbsolutePath()+"/Download/");
			direct.mkdirs();

			File localFile = new File(direct,fileName);
			if (!download(downloadUrl, localFile)) return null;

			return fileName;
		}

		@Override
		protected void onPostExecute(String result) {


			// Null means download() failed; in that case no file is left in Download.
			if (result == null) {
				progressDialog.dismiss();
				Toast.makeText(context, "Download failed", Toast.LENGTH_SHORT).show();
				return;
			}
			// This message is shown once the download has finished.
			Toast.makeText(SlideImageActivity.this, "The image has been saved in Gallery and in Download folder", Toast.LENGTH_SHORT).show();
			progressDialog.dismiss();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage("Downloading ....");
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Only accelerometer events reach handleShake, matching the single sensor registered in
		// onResume.
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			handleShake(event);
		}
	}
}
