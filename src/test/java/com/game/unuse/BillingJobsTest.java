package com.game.unuse;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.util.Base64;
import android.widget.Button;

import com.android.vending.billing.BillingServiceStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.List;

/** Each job from its activity, with Play's stand-in bound. */
@RunWith(RobolectricTestRunner.class)
public class BillingJobsTest {
	static final String COINS1 = "com.celery.car.cityracing.coins1", PURCHASE = "{\"purchaseToken\":\"t\"}";
	final Application app = RuntimeEnvironment.getApplication();
	final String publicKey, signature;
	/**
	 * Read by start, so a replacement must come before starting the activity.
	 */
	BillingServiceStandIn play = new BillingServiceStandIn(app);

	public BillingJobsTest() throws Exception {
		var keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		publicKey = Base64.encodeToString(keys.getPublic().getEncoded(), 0);
		// SHA1withRSA over PURCHASE is what verifyOrder checks; flag 0 is Base64.DEFAULT, matching
		// its decode.
		Signature sign = Signature.getInstance("SHA1withRSA");
		sign.initSign(keys.getPrivate());
		sign.update(PURCHASE.getBytes());
		signature = Base64.encodeToString(sign.sign(), 0);
	}

	<T extends Activity> ActivityController<T> start(Class<T> type) {
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, "Play"), play);
		return Robolectric.buildActivity(type).setup();
	}

	static Intent bought(String signature) {
		// No RESPONSE_CODE extra, so under RESULT_OK it reads as 0 and goes straight to signature
		// checking.
		return new Intent().putExtra("INAPP_PURCHASE_DATA", PURCHASE).putExtra("INAPP_DATA_SIGNATURE", signature);
	}

	static List<String> unity() {
		ShadowLooper.idleMainLooper();
		// Logs are never cleared; where the result is dropped, the call just lets a re-init's
		// connection arrive.
		return ShadowLog.getLogsForTag("Unity").stream().map(log -> log.msg.replace("ObjPay.onPayResult", "")).toList();
	}

	@Test
	public void gameStartBindsPlayOrTellsUnityFailed3AndDestroyUnbinds() {
		start(CityRacingActivity.class).destroy();
		assertEquals(List.of(), unity());
		// From here bindService fails, so init reports 3 and the purchase, with no service,
		// reports 3 again.
		shadowOf(app).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
		start(CityRacingActivity.class).get().purchase(COINS1, "");
		assertEquals(List.of("(failed#3)", "(failed#3)"), unity());
		// Only the destroyed first activity unbound its connection.
		assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
	}

	@Test
	public void buyFromUnity() {
		CityRacingActivity game = start(CityRacingActivity.class).get();
		game.purchase(COINS1, "extra");
		assertEquals(10001, shadowOf(game).getLastIntentSenderRequest().requestCode);
		game.onActivityResult(10001, Activity.RESULT_CANCELED, null);
		game.onActivityResult(10001, Activity.RESULT_OK, bought(signature));
		game.purchase("", "extra");
		// with the test's key: passes, and Play refuses the consume
		game.init(publicKey, new String[] {COINS1});
		unity();
		game.purchase(COINS1, "extra");
		game.onActivityResult(10001, Activity.RESULT_OK, bought(signature));
		game.onActivityResult(10001, Activity.RESULT_OK, bought(publicKey));
		assertEquals(List.of("(failed#1)", "(failed#-1003)", "(failed#4)", "(failed#8)", "(failed#-1003)"), unity());
	}

	@Test
	public void restoreFromUnity() {
		// The initializer runs after the super constructor, so the lists exist.
		play = new BillingServiceStandIn(app) {
			{//made paid, by the test alone
				purchaseData.add(PURCHASE);
				signatures.add(signature);
			}

			@Override
			public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
				return 0;
			}
		};
		CityRacingActivity game = start(CityRacingActivity.class).get();
		game.restoreOrder();
		game.init(publicKey, new String[] {COINS1});
		unity();
		game.restoreOrder();
		// The first restore fails on the activity's own key; after re-init the purchase verifies
		// and, with consume answering 0, succeeds.
		assertEquals(List.of("(failed#-1003)", "(success#0)"), unity());
	}

	@Test
	public void standaloneScreenBuysCoins1AndLogsTheOutcome() {
		testActivity screen = start(testActivity.class).get();
		Button buy = (Button) screen.getWindow().getDecorView().getTouchables().get(0);
		assertEquals("购买物品", buy.getText().toString());
		buy.performClick();
		shadowOf(screen).getLastIntentSenderRequest().send();
		Intent buyScreen = shadowOf(app).getNextStartedActivity();
		assertEquals(List.of(COINS1, "inapp", "401"), List.of(buyScreen.getStringExtra("sku"), buyScreen.getStringExtra("type"), buyScreen.getStringExtra("developerPayload")));
		screen.onActivityResult(10001, Activity.RESULT_OK, bought(signature));
		// The screen keeps its own key, so the test signature fails with -1003.
		assertEquals("flag = PayFailed, reslut = {\"code\":\"-1003\"}", ShadowLog.getLogsForTag("Pay").get(0).msg);
	}
}
