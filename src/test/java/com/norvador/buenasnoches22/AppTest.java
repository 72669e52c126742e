/*
 * Runs the app under Robolectric with the local content server rule in place. The splash screen
 * must hide its action bar, start nothing at first and, after a wait, start the main screen and
 * finish; a tap on the main list must start the slide view with the parallel arrays and the index,
 * and that view's title must show the tapped category.
 */
package com.norvador.buenasnoches22;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start and the main screen, as the app joins them. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

	@Rule
	public ContentServer server = new ContentServer();

	@Test
	public void splashHidesItsActionBarThenOpensTheMainScreen() throws Exception {
		SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
		assertFalse(splash.getSupportActionBar().isShowing());
		assertNull(shadowOf(splash).getNextStartedActivity());
		Thread.sleep(2500);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void tappingAnImageOpensTheSlideViewOnIt() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		ListView list = main.findViewById(R.id.list);
		// Index 1 is tapped so that the checks on element 1 of both arrays show they travel
		// together.
		shadowOf(list).performItemClick(1);
		Intent slide = shadowOf(main).getNextStartedActivity();
		assertEquals(SlideImageActivity.class.getName(), slide.getComponent().getClassName());
		assertEquals(1, slide.getIntExtra("POSITION_ID", -1));
		assertEquals("estrellas.gif", slide.getStringArrayExtra("IMAGE_ARRAY")[1]);
		assertEquals("Animadas", slide.getStringArrayExtra("IMAGE_CATNAME")[1]);
		// The very intent the main screen built is replayed into a real slide view, so its title
		// must come from the tap.
		SlideImageActivity activity = Robolectric.buildActivity(SlideImageActivity.class, slide).setup().get();
		assertEquals("Animadas", activity.getTitle().toString());
	}
}
