/*
 * An application subclass for tests. Before the app's own start, it gives the app a fresh, mounted
 * external-storage folder and starts the local servers. It also holds helpers the tests share: a
 * wait that drives the main looper, a file read that never throws, and a reset for static fields.
 */
package com.soldaren.ringtone;

import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.soldaren.ringtone.kernel.FileUtils;
import com.soldaren.ringtone.kernel.RingDDApp;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import java.util.concurrent.locks.LockSupport;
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
		// Storage is emptied, mounted and the servers started before super.onCreate, so the app's
		// own start finds all three ready.
		FileUtils.deletePath(SDCARD.getPath());
		SDCARD.mkdirs();
		ShadowEnvironment.setExternalStorageDirectory(SDCARD.toPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		StandIns.start();
		super.onCreate();
	}

	/** Runs the main looper (where background threads post) until the condition holds. */
	public static void await(BooleanSupplier done) {
		// There is a 10 second limit; once it passes with the condition still false, assertTrue
		// fails the test with "timed out".
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			ShadowLooper.idleMainLooper();
			// The wait sleeps 20 ms between checks, so background threads have time to post before
			// the looper is idled again.
			LockSupport.parkNanos(20000000L);
		}
	}

	/** A text file's content, or "" while it can't be read. */
	public static String read(File file) {
		try {
			return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		} catch (Exception e) {
			// Any failure, a missing file included, reads as empty, so a condition passed to await
			// just keeps polling.
			return "";
		}
	}

	/** Empties a static field, such as a singleton's instance that holds an earlier test's application. */
	public static void clearStatic(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		// The null target works only for static fields; setAccessible lets private ones be cleared
		// too.
		field.set(null, null);
	}
}
