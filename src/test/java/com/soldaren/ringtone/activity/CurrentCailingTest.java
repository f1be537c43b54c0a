/*
 * Checks that the settings view's cailing row finds the subscriber's current cailing and that its
 * audio link plays. A new subscriber id and a cleared isCmccCache make the app judge the SIM
 * afresh, and the SDK and helper singletons are created before any view. Through the SDK the test
 * requests a code, signs in with the code the mm server recorded, makes the number a subscriber,
 * buys one ring and sets it as default. Only then is the view built, and the test waits for its
 * query.
 */
package com.soldaren.ringtone.activity;

import static com.soldaren.ringtone.activity.cailing.CailingTestBase.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.soldaren.ringtone.TestApp;
import com.soldaren.ringtone.data.RingData;
import com.soldaren.ringtone.util.AppInfoUtils;
import com.soldaren.ringtone.util.RingSetter;
import com.soldaren.ringtone.util.chinamobile.CaiLingProvider;
import com.soldaren.ringtone.util.chinamobile.ChinaMobileSdk;
import com.soldaren.ringtone.util.chinamobile.DualSimHelper;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.MmServer;

/** Issue 4's job 5: the settings row's current cailing, queried and pre-listened through the mm stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class CurrentCailingTest {
	@Test
	public void theCurrentCailingIsPlayable() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// a China Mobile SIM, checked afresh as when the app starts
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId("460001234500008");
		// The cached result is cleared so that the new subscriber id is read again.
		TestApp.clearStatic(AppInfoUtils.class, "isCmccCache");
		ChinaMobileSdk sdk = ChinaMobileSdk.getInstance(app);
		DualSimHelper.getInstance(app);
		CaiLingProvider.getInstance(app);
		RingSetter.getInstance(app);
		try {
			// a signed-in subscriber whose current cailing is 追梦的少年
			call(cb -> sdk.getValidateCode("13800000008", cb));
			// MmServer.lastCode returns the code sent to that number, so no SMS is needed.
			call(cb -> sdk.smsLoginAuth("13800000008", MmServer.lastCode("13800000008"), cb));
			MmServer.makeSubscriber("13800000008");
			call(cb -> sdk.buyCailing("600900007042", cb));
			// The default ring is set before the view is built, so it is what the view's query
			// then returns.
			assertEquals("000000", call(cb -> sdk.setDefaultRing("600900007042", cb)).getResCode());

			RingSettingView view = new RingSettingView(Robolectric.buildActivity(Activity.class).setup().get());
			view.buildView();
			// The main looper is driven until the query succeeds; a query that fails or hangs runs
			// into await's 10 second limit.
			TestApp.await(() -> view.cailingState == RingSettingView.QueryState.success);
			RingData current = view.cailingList.getRing(0);
			assertEquals("追梦的少年-张心远", current.name);
			// The ring's link is fetched directly: the response must have an audio/ content type
			// and carry more than 1000 bytes.
			HttpURLConnection audio = (HttpURLConnection) new URL(current.ringPath).openConnection();
			assertTrue(audio.getContentType().startsWith("audio/"));
			assertTrue(audio.getInputStream().readAllBytes().length > 1000);
		} finally {
			// The SDK is released even when an assertion fails, so its state does not reach later
			// tests.
			sdk.release();
		}
	}
}
