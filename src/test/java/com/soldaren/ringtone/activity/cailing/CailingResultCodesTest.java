/*
 * Signs test numbers in through the SDK against the local MmServer and checks what each path
 * returns: init on a SIM that signed in before, buying before and after sign-in, a full tone
 * library, an unreachable MM address, and the same gift sent twice. Every request goes through
 * CailingTestBase.call, which blocks until either callback fires, so each assertion sees a
 * finished response. Each test signs in first, then makes the number a subscriber, then orders or
 * gives.
 */
package com.soldaren.ringtone.activity.cailing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.soldaren.ringtone.TestApp;
import com.soldaren.ringtone.util.chinamobile.CailingCallback;
import com.soldaren.ringtone.util.chinamobile.ChinaMobileSdk.BaseResponse;
import com.soldaren.ringtone.util.chinamobile.ChinaMobileSdk.ChinaMobileState;
import com.soldaren.videoringtone.R;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.AppServer;
import server.MmServer;

/** How the callers read the result codes 0, 303023, 999002, 999003 and -1. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class CailingResultCodesTest extends CailingTestBase {
	// the catalogue's tones: cids 600900007007, 600900007042, ... (35 apart)
	static String cid(int i) {
		// The product 35 * i is an int, and adding it to the long literal keeps the whole sum in
		// long, so cid(0) is 600900007007 and cid(10) is 600900007357.
		return String.valueOf(600900007007L + 35 * i);
	}

	@Test
	public void initSucceedsWithZeroForASimThatSignedInBefore() {
		// Sets a subscriber id on the shadow TelephonyManager, so the requests made before sign-in
		// have an IMSI to authorise with.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId("460001234500005");
		// the requests before sign-in authorise with the IMSI, which is not printed
		PrintStream out = System.out;
		// Autoflush is on, so everything printed during the calls is in the buffer by the time it
		// is searched.
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			call(cb -> sdk.buyCailing(cid(0), cb));
			signIn("13800000005");
		} finally {
			// Restoring in finally keeps System.out from staying redirected when a call or the
			// sign-in throws.
			System.setOut(out);
		}
		// The printed output must name the imsi parameter but must never contain the subscriber id
		// set above.
		assertTrue(printed.toString().contains("imsi"));
		assertFalse(printed.toString().contains("460001234500005"));
		// A one-element array lets the anonymous callback hand the response back, and await polls
		// it until it is set.
		BaseResponse[] success = new BaseResponse[1];
		sdk.initSdk(new CailingCallback() {
			@Override
			public void onSuccess(BaseResponse response) {
				success[0] = response;
			}
		});
		TestApp.await(() -> success[0] != null);
		assertEquals("0", success[0].getResCode());
		assertEquals(ChinaMobileState.success, sdk.getState());
	}

	@Test
	public void orderCodes() {
		// Before any sign-in, an order is answered with 999003.
		assertEquals("999003", call(cb -> sdk.buyCailing(cid(0), cb)).getResCode());
		signIn("13800000006");
		MmServer.makeSubscriber("13800000006");
		// Ten different tones order with "000000", and the eleventh, cid(10), is refused as the
		// library limit with 303023.
		for (int i = 0; i < 10; i++) {
			// A fresh local per pass, because the lambda can only capture an effectively final
			// variable.
			String cid = cid(i);
			assertEquals("000000", call(cb -> sdk.buyCailing(cid, cb)).getResCode());
		}
		BaseResponse full = call(cb -> sdk.buyCailing(cid(10), cb));
		assertEquals("303023", full.getResCode());
		assertTrue(full.getResMsg().startsWith("中国移动提醒您，您的彩铃库已达到上限"));

		String mm = System.getProperty("ringtone.mm");
		// Points the MM address at port 1 of the loopback, where no request can be served, so the
		// order fails with -1 and the maintenance message.
		System.setProperty("ringtone.mm", "http://127.0.0.1:1/mm/");
		try {
			BaseResponse down = call(cb -> sdk.buyCailing(cid(0), cb));
			assertEquals("-1", down.getResCode());
			assertEquals("对不起，中国移动的彩铃服务正在进行系统维护，请谅解", down.getResMsg());
		} finally {
			System.setProperty("ringtone.mm", mm);
		}
	}

	@Test
	public void aRefusedGiftIsReportedAndShown() {
		signIn("13800000007");
		MmServer.makeSubscriber("13800000007");
		// The same tone is given to the same number twice: the first gift succeeds, and the second
		// alert reports that the number already owns it.
		for (String expected : new String[] { "赠送彩铃成功，谢谢使用", "该号码已拥有这首彩铃" }) {
			GiveCailingActivity give = give(ring(1026, "Funny Duck", cid(5)));
			give.phoneInput.setText("13900000007");
			give.findViewById(R.id.buy_cailing).performClick();
			assertEquals(expected, alert());
		}
		// The gift is also reported to the app server as a ringid request carrying rid 1026.
		TestApp.await(() -> AppServer.received("ringid").stream().anyMatch(q -> "1026".equals(q.get("rid"))));
	}
}
