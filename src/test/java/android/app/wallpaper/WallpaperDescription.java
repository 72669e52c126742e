// Host shim: Robolectric 4.18.1's WallpaperManager shadow names this class, which SDK 35's
// android-all lacks; without it WallpaperManager can't load in tests.
package android.app.wallpaper;

import android.graphics.Rect;
import android.util.SparseArray;

public class WallpaperDescription {

	/**
	 * Always null: this shim carries no crop hints.
	 */
	public SparseArray<Rect> getCropHints() {
		return null;
	}
}
