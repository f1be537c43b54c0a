/*
 * Checks ImageLoader's two paths for one URL. The first loadImage call returns null and later
 * hands the drawable, with the URL it was asked for, to the callback. A later loadDrawable call
 * then returns that same object.
 */
package com.soldaren.ringtone.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.soldaren.ringtone.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.StandIns;

/** Job 6: an image not loaded yet comes back through the callback with its URL, then at once from the cache. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class ImageLoaderTest {
	@Test
	public void loadsInBackgroundThenReturnsCachedDrawable() throws Exception {
		AppDirManager.createDirs();
		String url = StandIns.start() + "img/banner_list.png";
		// A lambda can only write to effectively final locals, so the callback stores its two
		// arguments in this array: slot 0 holds the drawable and slot 1 the URL.
		final Object[] result = new Object[2];
		ImageLoader.ImageLoadCallback callback = (drawable, imageUrl) -> {
			result[0] = drawable;
			result[1] = imageUrl;
		};
		assertNull(ImageLoader.loadImage(url, callback));
		// The test waits on the URL slot because the callback fills both slots in one call, so a
		// set URL means the drawable is set too.
		TestApp.await(() -> result[1] != null);
		assertEquals(url, result[1]);
		assertNotNull(result[0]);
		// assertSame checks identity, so a freshly decoded copy of the image would fail here even
		// if it were equal.
		assertSame(result[0], ImageLoader.loadDrawable(url, callback));
	}
}
