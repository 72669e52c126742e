package com.norvador.buenasnoches22;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import com.koushikdutta.ion.gif.GifDecoder;
import com.koushikdutta.ion.gif.GifFrame;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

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

		/**
		 * Bound to the looper of the thread that creates the engine, so every frame is drawn on
		 * that thread.
		 */
		private final Handler handler = new Handler();
		private final Runnable drawFrame = new Runnable() {
			public void run() {
				drawFrame();
			}
		};
		private GifDecoder gif;
		private boolean visible;

		@Override
		public void onVisibilityChanged(boolean visible) {
			this.visible = visible;
			if (visible) {
				// With no GIF stored yet the path is empty, and nothing is drawn.
				String path = new Preferences(GIFLiveWallpaper.this).getString("LOCAL_GIF_PATH");
				try {
					// The file is read anew each time the wallpaper shows, so a GIF stored since
					// the last showing is picked up.
					gif = new GifDecoder(Files.readAllBytes(new File(path).toPath()));
					// Starts the loop; each drawFrame posts the next one.
					drawFrame();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				// Stops the loop. The decoder is kept and replaced at the next showing.
				handler.removeCallbacks(drawFrame);
			}
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			// Cleared first so that a drawFrame still queued does not post another frame.
			visible = false;
			handler.removeCallbacks(drawFrame);
		}

		void drawFrame() {
			// Used when no canvas could be locked: it tries again 100 ms later.
			int delay = 100;
			SurfaceHolder holder = getSurfaceHolder();
			Canvas canvas = holder.lockCanvas();
			if (canvas != null) {
				delay = draw(canvas);
				holder.unlockCanvasAndPost(canvas);
			}
			// Drops any pending frame so only one is ever queued, even when drawFrame is called
			// directly.
			handler.removeCallbacks(drawFrame);
			if (visible) {
				handler.postDelayed(drawFrame, delay);
			}
		}

		// Draws the GIF's next frame over the whole canvas, from the first again after the last, and
		// returns how long that frame stays.
		int draw(Canvas canvas) {
			GifFrame frame = gif.nextFrame();
			if (frame == null) {
				gif.restart();
				frame = gif.nextFrame();
			}
			// A null source rect takes the whole frame, stretched to the canvas without keeping
			// its aspect ratio.
			canvas.drawBitmap(frame.image, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);
			return frame.delay;
		}
	}
}
