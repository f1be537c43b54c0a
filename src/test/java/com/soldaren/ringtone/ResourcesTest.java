/*
 * Checks in Robolectric that the app's manifest and resources load: the package name, a channel
 * meta-data entry, a string value, and three drawables fetched by raw id. The second test inflates
 * every layout that R.layout lists, so a layout that fails to inflate fails the test under its
 * field name.
 */
package com.soldaren.ringtone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.soldaren.videoringtone.R;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's manifest and resources load, and its layouts inflate. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
	@Test
	public void manifestAndResourcesLoad() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		assertEquals("com.soldaren.videoringtone", context.getPackageName());
		ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
				PackageManager.GET_META_DATA);
		assertNotNull(info.metaData.getString("UMENG_CHANNEL"));
		assertEquals("false", context.getString(R.string.no_banner_ad));
		// drawables the code puts into Html by number
		for (int id : new int[] { 2130837703, 2130837669, 2130837659 }) {
			assertNotNull(context.getResources().getDrawable(id));
		}
	}

	@Test
	public void layoutsInflate() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		LayoutInflater inflater = LayoutInflater.from(context);
		for (Field field : R.layout.class.getFields()) {
			// With attachToRoot false the FrameLayout only supplies layout params; the field name
			// serves as the assertion message.
			assertNotNull(field.getName(), inflater.inflate(field.getInt(null), new FrameLayout(context), false));
		}
	}
}
