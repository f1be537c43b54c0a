/*
 * Builds the cailing singletons and a bare host activity before each test and tears the menu and
 * SDK down after it. It gives subclasses helpers that turn the SDK's callback requests into
 * blocking calls, sign a number in with the code MmServer last sent, open the cailing menu or the
 * give screen for a ring, and take shown dialogs in order. The seen index is the only state the
 * dialog helpers share: find searches from it, and shown moves it past each dialog it returns.
 */
package com.soldaren.ringtone.activity.cailing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.soldaren.ringtone.TestApp;
import com.soldaren.ringtone.data.RingData;
import com.soldaren.ringtone.util.RingSetter;
import com.soldaren.ringtone.util.chinamobile.CaiLingProvider;
import com.soldaren.ringtone.util.chinamobile.CailingCallback;
import com.soldaren.ringtone.util.chinamobile.ChinaMobileSdk;
import com.soldaren.ringtone.util.chinamobile.ChinaMobileSdk.BaseResponse;
import com.soldaren.videoringtone.R;

import java.util.List;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.MmServer;

/** Starts the cailing parts as RingToneDuoduoActivity.onCreate does (TestApp starts the stand-ins); helpers. */
public abstract class CailingTestBase {
	/**
	 * Set again by setUp before each test.
	 */
	Application app;
	ChinaMobileSdk sdk;
	Activity activity;
	View anchor;
	/**
	 * Index into ShadowDialog.getShownDialogs where the next search starts, so dialogs shown
	 * before it (including those from earlier tests) are never returned.
	 */
	int seen;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		sdk = ChinaMobileSdk.getInstance(app);
		CaiLingProvider.getInstance(app);
		RingSetter.getInstance(app);
		// A plain Activity whose only view is a Button, used as the anchor the CailingMenu popup
		// is toggled on.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		anchor = new Button(activity);
		activity.setContentView(anchor);
		seen = ShadowDialog.getShownDialogs().size();
	}

	@After
	public void tearDown() {
		// The menu is destroyed before the SDK is released.
		CailingMenu.getInstance(activity).destroy();
		sdk.release();
	}

	static RingData ring(int rid, String name, String cid) {
		RingData ring = new RingData();
		ring.rid = String.valueOf(rid);
		ring.name = name;
		ring.cailingId = cid;
		// Every test ring gets the same price of 200.
		ring.price = 200;
		return ring;
	}

	GiveCailingActivity give(RingData ring) {
		Intent intent = new Intent(app, GiveCailingActivity.class).putExtra("ringdata", ring).putExtra("listid", "cailingmanage");
		return Robolectric.buildActivity(GiveCailingActivity.class, intent).setup().get();
	}

	/**
	 * Asks for a validation code, then answers with the code MmServer recorded for that number,
	 * and fails the test unless the login returns "000000".
	 */
	void signIn(String number) {
		call(cb -> sdk.getValidateCode(number, cb));
		assertEquals("000000", call(cb -> sdk.smsLoginAuth(number, MmServer.lastCode(number), cb)).getResCode());
	}

	/**
	 * Opens the menu for the ring on the anchor, then clicks the item with the given id inside the
	 * popup's content view.
	 */
	void menu(RingData ring, int item) {
		CailingMenu menu = CailingMenu.getInstance(activity);
		menu.toggle(anchor, ring, "list");
		menu.popup.getContentView().findViewById(item).performClick();
	}

	/**
	 * Chooses buy from the menu, then confirms in the next BuyCailingDialog to be shown.
	 */
	void order(RingData ring) {
		menu(ring, R.id.cailing_menu_buy);
		shown(BuyCailingDialog.class).findViewById(R.id.buy_cailing).performClick();
	}

	/**
	 * Success and failure both store the response, so the caller gets whichever comes; the method
	 * blocks in TestApp.await until one arrives.
	 */
	public static BaseResponse call(Consumer<CailingCallback> request) {
		BaseResponse[] result = new BaseResponse[1];
		request.accept(new CailingCallback() {
			@Override
			public void onSuccess(BaseResponse response) {
				result[0] = response;
			}

			@Override
			public void onFailure(BaseResponse response) {
				result[0] = response;
			}
		});
		TestApp.await(() -> result[0] != null);
		return result[0];
	}

	/** The next dialog of exactly this class (any class for Dialog) shown after the last one taken. */
	<T extends Dialog> T shown(Class<T> type) {
		TestApp.await(() -> find(type) != null);
		T dialog = find(type);
		// Moves seen past the dialog just taken: if the shown list is [A, B] and B is returned,
		// seen becomes 2, so the next call looks only at later dialogs.
		seen = ShadowDialog.getShownDialogs().indexOf(dialog) + 1;
		return dialog;
	}

	<T extends Dialog> T find(Class<T> type) {
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (int i = seen; i < dialogs.size(); i++) {
			// Matches the exact class and not subclasses; passing Dialog.class accepts any dialog.
			if (type == Dialog.class || dialogs.get(i).getClass() == type) {
				return type.cast(dialogs.get(i));
			}
		}
		return null;
	}

	String alert() {
		// Takes the next AlertDialog and returns its message text through its shadow.
		return shadowOf(shown(AlertDialog.class)).getMessage().toString();
	}
}
