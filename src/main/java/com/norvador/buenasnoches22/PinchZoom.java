/*
 * Builds the image URL from the category and file name at the received position, loads it with
 * Universal Image Loader, and keeps a running scale that every pinch step multiplies into both
 * axes. The crop button hands the same two arrays and position on under the WALLPAPER_ keys.
 */
package com.norvador.buenasnoches22;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Shows one image of the parallel URL and category arrays and scales it with a two-finger pinch;
 * its button opens the crop screen on the same image.
 */
public class PinchZoom extends AppCompatActivity {

	String imageUrls[];
	String categories[];
	int position;
	ImageView imageView;
	ScaleGestureDetector scaleDetector;
	float scale = 1f;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.pinch_zoom);
		Intent i = getIntent();
		imageUrls = i.getStringArrayExtra("ZOOM_IMAGE_URL");
		categories = i.getStringArrayExtra("ZOOM_IMAGE_CATEGORY");
		// Without POSITION_ID the first entry is shown; both arrays must be present and aligned,
		// as both are read at this index.
		position = i.getIntExtra("POSITION_ID", 0);
		imageView = findViewById(R.id.zoom_image);

		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
		ImageLoader.getInstance().displayImage("http://content.example/app/categories/"+categories[position]+"/"+imageUrls[position], imageView);

		scaleDetector = new ScaleGestureDetector(this, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Factors compound without any clamp: two steps of 1.5 give 2.25, and two of 0.5
				// give 0.25.
				scale *= detector.getScaleFactor();
				imageView.setScaleX(scale);
				imageView.setScaleY(scale);
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch goes only to the scale detector, so only multi-finger scaling changes the
		// view.
		return scaleDetector.onTouchEvent(event);
	}

	public void cropAsWallpaper(View view) {

		Intent i = new Intent(getApplicationContext(), SetAsWallpaperActivity.class);
		i.putExtra("WALLPAPER_IMAGE_URL", imageUrls);
		i.putExtra("WALLPAPER_IMAGE_CATEGORY", categories);
		i.putExtra("POSITION_ID", position);
		startActivity(i);
	}
}
