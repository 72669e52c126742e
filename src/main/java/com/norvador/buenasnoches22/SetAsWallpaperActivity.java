/*
 * Loads one image chosen from the launching intent into a crop view, then sets the cropped part as
 * the system wallpaper. The intent supplies parallel arrays of file names and categories plus an
 * index, which together form the image URL. Universal Image Loader fetches the bitmap and its
 * completion callback fills the crop view and raises imageLoaded. setAsWallpaper starts
 * WallpaperTask only after that flag is set. The task takes the crop in the background, applies it
 * in onPostExecute, and closes the screen on success.
 */
package com.norvador.buenasnoches22;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.edmodo.cropper.CropImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.IOException;

public class SetAsWallpaperActivity extends Activity {

	/**
	 * imageUrls and categories are parallel arrays from the intent; position indexes both and
	 * defaults to 0 when the extra is absent.
	 */
	String imageUrls[];
	String categories[];
	int position;
	/**
	 * Starts false and is read by setAsWallpaper as its only guard.
	 */
	boolean imageLoaded;


	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_as_wallpaper_activity);
		Intent i = getIntent();
		imageUrls = i.getStringArrayExtra("WALLPAPER_IMAGE_URL");
		categories = i.getStringArrayExtra("WALLPAPER_IMAGE_CATEGORY");
		position = i.getIntExtra("POSITION_ID", 0);
		cropView = findViewById(R.id.CropImageView);

		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
		// The URL is base + category + '/' + file name, so category "luna" with "a.jpg" gives
		// .../categories/luna/a.jpg. The start, failure and cancel callbacks are empty, so a
		// failed load leaves imageLoaded false and the button does nothing.
		ImageLoader.getInstance().loadImage("http://content.example/app/categories/"+categories[position]+"/"+imageUrls[position],new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {

			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {

			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

				// The crop view stays empty until this load callback runs, so set does nothing before then.
				cropView.setImageBitmap(loadedImage);
				imageLoaded = true;
			}
		});

	}

	private CropImageView cropView;



	/**
	 * The View parameter gives this the signature of a click handler.
	 */
	public void setAsWallpaper(View view) {

		if (!imageLoaded) return;
		new WallpaperTask(SetAsWallpaperActivity.this).execute("");
	}

	public class WallpaperTask extends AsyncTask<String, String, String> {

		private ProgressDialog progressDialog;
		Bitmap bitmap = null;
		private final Context context;

		public WallpaperTask(Context context) {

			this.context = context;
		}

		@Override
		protected String doInBackground(String... urls) {

			bitmap = cropView.getCroppedImage();
			return null;

		}

		@Override
		protected void onPostExecute(String result) {


			// setBitmap can throw IOException; on that path the dialog closes and the error text
			// is shown, but the screen stays open, and only success calls finish.
			WallpaperManager myWallpaperManager = WallpaperManager.getInstance(getApplicationContext());
			try {
				myWallpaperManager.setBitmap(bitmap);
			} catch (IOException e) {
				e.printStackTrace();
				progressDialog.dismiss();
				Toast.makeText(SetAsWallpaperActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
				return;
			}
			progressDialog.dismiss();
			Toast.makeText(SetAsWallpaperActivity.this, "WallPaper Set", Toast.LENGTH_SHORT).show();
			finish();

		}

		@Override
		protected void onPreExecute() {


			super.onPreExecute();
			// The dialog is shown before the background step and is dismissed on both outcomes of
			// onPostExecute.
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage("Successfully set as wallpaper ...");
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(false);
			progressDialog.show();

		}
	}

}
