/*
 * Runs the app inside a Robolectric test, from its launcher activity to the main screen, and
 * reports what that screen shows. The player service is created first and its binder registered
 * for binding. Then the splash starts, the services it queued are run, and the test waits until
 * the splash finishes. The main activity is built from the intent the splash started, and the test
 * waits until a visible list has rows. Finally the decor view is laid out at the display size,
 * drawn to a PNG, and walked for its visible texts.
 */
package com.soldaren.ringtone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.soldaren.ringtone.activity.RingToneDuoduoActivity;
import com.soldaren.ringtone.player.PlayerService;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a phone would (README: mvn -B test -Dtest=LaunchApp; not one of the tests, its
 * name is outside surefire's patterns). TestApp mounts the SD card and starts the stand-in servers;
 * this class plays the rest of the host: it starts the launcher activity, runs the services the app
 * starts and hands over PlayerService's binder, opens the main screen when the splash hands over,
 * prints what the main screen shows and saves it to target/app-main.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class, qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {
	@Test
	public void launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The binder is registered before any activity starts, so a bindService to PlayerService
		// receives this instance's binder.
		PlayerService player = Robolectric.buildService(PlayerService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayerService.class),
				player.onBind(null));

		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The launcher activity is read from the manifest, so whichever activity is marked as
		// launcher is the one started.
		Class<? extends Activity> first = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
		Activity splash = Robolectric.buildActivity(first, launcher).setup().get();
		System.out.println("splash: " + texts(splash.getWindow().getDecorView(), new StringBuilder()));
		// This runs after the splash's setup, so the services queued during that setup are
		// included.
		startServices(app);
		// The main looper is idled until the splash calls finish, with TestApp.await's 10 second
		// limit.
		TestApp.await(splash::isFinishing);

		Intent main = shadowOf(splash).getNextStartedActivity();
		Activity activity = Robolectric.buildActivity(RingToneDuoduoActivity.class, main).setup().get();
		View root = activity.getWindow().getDecorView();
		// The test waits until at least one visible list has child rows, so the screenshot shows
		// loaded content.
		TestApp.await(() -> rows(root) > 0);

		int width = root.getResources().getDisplayMetrics().widthPixels;
		int height = root.getResources().getDisplayMetrics().heightPixels;
		// EXACTLY specs at the display size give the decor view the whole screen, matching the
		// bitmap it is drawn into.
		root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory.
		File png = new File("target/app-main.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("main screen: " + texts(root, new StringBuilder()));
		System.out.println("screenshot: " + png.getAbsolutePath());
	}

	/** The services the app started (PushService), run as the system would. */
	private static void startServices(Application app) throws Exception {
		// The queue of started services is drained one intent at a time until it is empty; every
		// class except PlayerService, which already runs, is created and started.
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null;) {
			Class<?> service = Class.forName(intent.getComponent().getClassName());
			if (service != PlayerService.class) {
				// startCommand gets no flags and start id 1, as for a first start.
				Robolectric.buildService(service.asSubclass(android.app.Service.class), intent).create()
						.startCommand(0, 1);
			}
		}
	}

	/** Rows of the lists on screen. */
	static int rows(View view) {
		// A hidden view counts zero, together with its whole subtree.
		if (!view.isShown()) {
			return 0;
		}
		if (view instanceof AbsListView) {
			// A list counts its current child views, that is the rows laid out rather than the
			// adapter's items, and is not searched further.
			return ((AbsListView) view).getChildCount();
		}
		int rows = 0;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			rows += rows(((ViewGroup) view).getChildAt(i));
		}
		return rows;
	}

	/** The texts on screen, in layout order. */
	static StringBuilder texts(View view, StringBuilder sb) {
		// Views that are hidden or have no part on screen are skipped, together with their
		// children.
		if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
			return sb;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			// Texts are joined with " | ", with no separator before the first one.
			sb.append(sb.length() == 0 ? "" : " | ").append(((TextView) view).getText());
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			texts(((ViewGroup) view).getChildAt(i), sb);
		}
		return sb;
	}
}
