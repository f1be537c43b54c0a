package com.soldaren.ringtone;

import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.soldaren.ringtone.kernel.FileUtils;
import com.soldaren.ringtone.kernel.RingDDApp;

import java.io.File;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import server.StandIns;

/**
 * RingDDApp started as on a phone: an empty SD card mounted, the stand-in servers running. The card is one folder
 * for the whole run, as on a phone, since the app keeps its paths in static fields.
 */
public class TestApp extends RingDDApp {
	private static final File SDCARD = new File("target/sdcard").getAbsoluteFile();

	@Override
	public void onCreate() {
		FileUtils.deletePath(SDCARD.getPath());
		SDCARD.mkdirs();
		ShadowEnvironment.setExternalStorageDirectory(SDCARD.toPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		StandIns.start();
		super.onCreate();
	}

	/** Runs the main looper (where background threads post) until the condition holds. */
	public static void await(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
	}
}
