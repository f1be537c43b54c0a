/*
 * Runs the cailing jobs against MmServer and AppServer through the helpers of CailingTestBase. A
 * test signs in a phone number and may mark it as a subscriber on MmServer. It then works on a
 * ring through the order, menu or gift path and checks the resulting alert text or toast. Later
 * steps rely on server state set earlier in the same test, such as the subscriber flag, so the
 * order of steps matters.
 */
package com.soldaren.ringtone.activity.cailing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.soldaren.ringtone.TestApp;
import com.soldaren.ringtone.data.RingData;
import com.soldaren.ringtone.util.chinamobile.CailingCallback;
import com.soldaren.ringtone.util.chinamobile.ChinaMobileSdk.ChinaMobileState;
import com.soldaren.ringtone.util.chinamobile.ChinaMobileSdk.ToneBoxResult;
import com.soldaren.videoringtone.R;
import com.sms.auth.LoginFacade;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;
import server.MmServer;

/** The cailing jobs from the menu, dialogs and activity the app opens, against the mm / SMS-auth stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class CailingJobsTest extends CailingTestBase {
	/**
	 * The exact alert message offered when the number has not yet opened the service.
	 */
	static final String NOT_OPEN = "对不起，您还未开通中移动彩铃功能，是否立即开通？";

	@Test
	public void initFailsThenPhoneSignInGivesTheToken() {
		sdk.initSdk(new CailingCallback());
		// Init ends in state fail, and an order made before any phone sign-in opens the phone
		// login dialog.
		TestApp.await(() -> sdk.getState() == ChinaMobileState.fail);
		// an order without sign-in opens the phone login
		RingData ring = ring(1001, "清晨的风", "600900007007");
		order(ring);
		PhoneNoLoginAuthDialog login = shown(PhoneNoLoginAuthDialog.class);
		((TextView) login.findViewById(R.id.et_phone_no)).setText("13800000001");
		login.findViewById(R.id.btn_get_code).performClick();
		TestApp.await(() -> "验证码短信已发出，请注意查收".equals(ShadowToast.getTextOfLatestToast()));
		// MmServer keeps the last code it sent for each number.
		String code = MmServer.lastCode("13800000001");
		((TextView) login.findViewById(R.id.et_phone_code)).setText(code.equals("123456") ? "654321" : "123456");
		login.findViewById(R.id.btn_phone_no_login).performClick();
		TestApp.await(() -> !login.isShowing());
		// A wrong code closes the dialog but leaves the state at fail and shows the
		// init_error_hint toast.
		assertEquals(ChinaMobileState.fail, sdk.getState());
		assertEquals(app.getString(R.string.init_error_hint), ShadowToast.getTextOfLatestToast());

		order(ring);
		PhoneNoLoginAuthDialog again = shown(PhoneNoLoginAuthDialog.class);
		((TextView) again.findViewById(R.id.et_phone_no)).setText("13800000001");
		// the code's SMS arriving fills in the field
		RoboCursor sms = new RoboCursor();
		sms.setColumnNames(Arrays.asList("_id", "address", "body", "read", "date"));
		// One unread inbox row whose body contains the code. The dialog's observer queries this
		// cursor when the inbox URI changes.
		sms.setResults(new Object[][] { { 1, "10658830", "您的验证码是" + code + "，5分钟内有效", 0, 1L } });
		shadowOf(app.getContentResolver()).setCursor(Uri.parse(PhoneNoLoginAuthDialog.SmsCodeObserver.INBOX_URI), sms);
		// notifyChange on the inbox URI triggers the dialog's observer.
		app.getContentResolver().notifyChange(Uri.parse(PhoneNoLoginAuthDialog.SmsCodeObserver.INBOX_URI), null);
		TestApp.await(() -> code.equals(((TextView) again.findViewById(R.id.et_phone_code)).getText().toString()));
		// The observer closes the cursor after it has read the code.
		assertTrue(sms.isClosed());
		again.findViewById(R.id.btn_phone_no_login).performClick();
		TestApp.await(() -> sdk.getState() == ChinaMobileState.success);
		assertTrue(LoginFacade.check(app));
		// the order now carries the token and reaches the billing check
		order(ring);
		// With the token, the order gets as far as the not-opened alert.
		assertEquals(NOT_OPEN, alert());
	}

	@Test
	public void orderOffersOpeningAndSucceedsForASubscriber() {
		signIn("13800000002");
		RingData ring = ring(1006, "追梦的少年", "600900007042");
		order(ring);
		AlertDialog ask = shown(AlertDialog.class);
		assertEquals(NOT_OPEN, shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		OpenMemberDialog open = shown(OpenMemberDialog.class);
		// Once the open dialog shows, AppServer records a ringaction request for rid 1006 with act
		// 10.
		TestApp.await(() -> AppServer.received("ringaction").stream().anyMatch(q -> "1006".equals(q.get("rid")) && "10".equals(q.get("act"))));
		open.findViewById(R.id.open_migu_member).performClick();
		// Opening fails while MmServer does not count the number as a subscriber.
		assertTrue(alert().startsWith("开通失败"));

		MmServer.makeSubscriber("13800000002");
		order(ring);
		assertEquals("订购成功", alert());
		// the tone is in the box and became the current cailing
		TestApp.await(() -> "000000".equals(call(cb -> sdk.queryRingsByMsisdn("", cb)).getResCode()));
		ToneBoxResult current = (ToneBoxResult) call(cb -> sdk.queryRingsByMsisdn("", cb));
		assertEquals("追梦的少年", current.getTones().get(0).getToneName());
		// The box holds only the tone just ordered.
		assertEquals(1, sdk.queryRingBox().getTones().size());
	}

	@Test
	public void giftFromTheDialogAndTheActivity() {
		signIn("13800000003");
		MmServer.makeSubscriber("13800000003");
		menu(ring(1011, "Morning Bell", "600900007077"), R.id.cailing_menu_give);
		GiveCailingDialog dialog = shown(GiveCailingDialog.class);
		// Seven digits are refused with a toast, and no further dialog opens.
		dialog.phoneInput.setText("1390000");
		dialog.findViewById(R.id.buy_cailing).performClick();
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
		assertNull(find(Dialog.class));
		dialog.phoneInput.setText("13900000003");
		dialog.findViewById(R.id.buy_cailing).performClick();
		assertEquals("赠送彩铃成功，谢谢使用", alert());

		GiveCailingActivity give = give(ring(1016, "快乐的小鸟", "600900007112"));
		give.phoneInput.setText("13900000003");
		give.findViewById(R.id.buy_cailing).performClick();
		assertEquals("赠送彩铃成功，谢谢使用", alert());
		assertTrue(give.isFinishing());
	}

	@Test
	public void freeExchangeSetsTheCurrentCailing() {
		// Gives the device a line-1 number, so the toggle can fill in the user's own number.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("13800000004");
		signIn("13800000004");
		MmServer.makeSubscriber("13800000004");
		GiveCailingActivity give = give(ring(1021, "故乡的云", "600900007147"));
		give.findViewById(R.id.give_cailing_toggle).performClick();
		assertEquals("13800000004", give.phoneInput.getText().toString());
		give.findViewById(R.id.buy_cailing).performClick();
		assertEquals("兑换彩铃成功，谢谢使用", alert());
		// Result code 100 is set on the activity after a successful exchange.
		assertEquals(100, shadowOf(give).getResultCode());
		// Setting the exchanged ring as the current cailing finishes later and is confirmed by its
		// own toast.
		TestApp.await(() -> "彩铃 故乡的云 已经设置您的当前彩铃！".equals(ShadowToast.getTextOfLatestToast()));
	}
}
