package com.norvador.buenasnoches22;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.Handler;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

/**
 * Live wallpaper that plays the GIF stored as LOCAL_GIF_PATH, frame by frame, while it is visible.
 */
public class GIFLiveWallpaper extends WallpaperService {

	/** Opens the system's live-wallpaper chooser on this wallpaper. */
	public static void setToWallPaper(Context context) {
		Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
		intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(context, GIFLiveWallpaper.class));
		context.startActivity(intent);
	}

	@Override
	public Engine onCreateEngine() {
		return new GIFEngine();
	}

	class GIFEngine extends Engine {

		private final Handler handler = new Handler();
		private final Runnable drawFrame = new Runnable() {
			public void run() {
				draw();
			}
		};
		private Movie movie;
		private boolean visible;

		@Override
		public void onVisibilityChanged(boolean visible) {
			this.visible = visible;
			if (visible) {
				movie = Movie.decodeFile(new Preferences(GIFLiveWallpaper.this).getString("LOCAL_GIF_PATH"));
				draw();
			} else {
				handler.removeCallbacks(drawFrame);
			}
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			visible = false;
			handler.removeCallbacks(drawFrame);
		}

		// Draws the frame due now, scaled to fill the surface, and schedules the next one.
		void draw() {
			SurfaceHolder holder = getSurfaceHolder();
			Canvas canvas = holder.lockCanvas();
			if (canvas != null && movie != null) {
				canvas.save();
				canvas.scale((float) canvas.getWidth() / movie.width(), (float) canvas.getHeight() / movie.height());
				movie.setTime((int) (SystemClock.uptimeMillis() % Math.max(movie.duration(), 1)));
				movie.draw(canvas, 0, 0);
				canvas.restore();
			}
			if (canvas != null) {
				holder.unlockCanvasAndPost(canvas);
			}
			handler.removeCallbacks(drawFrame);
			if (visible) {
				handler.postDelayed(drawFrame, 40);
			}
		}
	}
}
