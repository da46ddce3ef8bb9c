/*
 * Runs in-app purchases through Play's bound billing service and reports every outcome to one
 * GooglePayCB. The service field is set only once the connection callback from init finds billing
 * supported, and until then each call that needs it reports code 3. purchase opens Play's buy
 * screen, and the host must pass the result to onActivityResult. onActivityResult and restoreOrder
 * verify signatures before reporting success.
 */
package com.game.google;

import static com.game.google.GooglePayCB.GooglePayFlag.*;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONObject;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** In-app billing (API version 3) over Google Play's bound billing service. */
public class GooglePayHelper {
	private static final GooglePayHelper instance = new GooglePayHelper();
	private Activity activity;
	/**
	 * itemType is set by each accepted purchase and read by onActivityResult.
	 */
	private String publicKey, itemType;
	private List<String> productIds;
	private GooglePayCB callback;
	private ServiceConnection connection;
	//仅在支持应用内购买时有值
	private IInAppBillingService service;

	public static GooglePayHelper getInstance() {
		return instance;
	}

	public void init(Activity activity, String base64PublicKey, String[] productIds, GooglePayCB callback) {
		this.activity = activity;
		this.publicKey = base64PublicKey;
		this.productIds = Arrays.asList(productIds);
		this.callback = callback;
		service = null;
		connection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				IInAppBillingService billing = IInAppBillingService.Stub.asInterface(binder);
				try {
					// Only 0 makes the service usable; any other answer goes to the callback
					// unchanged.
					int code = billing.isBillingSupported(3, activity.getPackageName(), "inapp");
					if (code == 0)
						service = billing;
					else
						fail(PayFailed, code);
				} catch (Exception e) {
					// A failure while checking counts as 3, like an unreachable service.
					fail(PayFailed, 3);
				}
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				service = null;
			}
		};
		// False means no service answered Play's billing action, and that is reported at once as
		// 3.
		if (!activity.bindService(new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"), connection, Context.BIND_AUTO_CREATE))
			fail(PayFailed, 3);
	}

	public void purchase(String productId, String itemType, String extraData) {
		// Unlisted IDs, e.g. "", report 4 without asking Play.
		if (!productIds.contains(productId)) {
			fail(PayFailed, 4);
			return;
		}
		try {
			Bundle buy = service.getBuyIntent(3, activity.getPackageName(), productId, itemType, extraData);
			int code = buy.getInt("RESPONSE_CODE");
			if (code != 0) {
				fail(PayFailed, code);
				return;
			}
			this.itemType = itemType;
			PendingIntent buyIntent = buy.getParcelable("BUY_INTENT");
			activity.startIntentSenderForResult(buyIntent.getIntentSender(), 10001, new Intent(), 0, 0, 0);
		} catch (Exception e) {
			// 3 means the service was null; 6 covers other errors, e.g. a RemoteException.
			fail(PayFailed, service == null ? 3 : 6);
		}
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// requestCode is never checked. Cancelled or data-less results count as 1, e.g.
		// RESULT_CANCELED with null data gives {"code":"1"}; under RESULT_OK a missing
		// RESPONSE_CODE reads as 0.
		int code = resultCode == Activity.RESULT_OK && data != null ? data.getIntExtra("RESPONSE_CODE", 0) : 1;
		if (code != 0)
			fail(PayFailed, code);
		else
			verifyOrder(itemType, data.getStringExtra("INAPP_PURCHASE_DATA"), data.getStringExtra("INAPP_DATA_SIGNATURE"));
		return true;
	}

	public void consumerOrder(String itemType, String data, String signature) {
		try {
			// Malformed JSON or a missing purchaseToken also reports 3 or 6.
			int code = service.consumePurchase(3, activity.getPackageName(), new JSONObject(data).getString("purchaseToken"));
			if (code == 0)
				callback.PayResult(ConsumeSuccess, data);
			else
				fail(ConsumeFailed, code);
		} catch (Exception e) {
			fail(ConsumeFailed, service == null ? 3 : 6);
		}
	}

	public void restoreOrder() {
		try {
			Bundle owned = service.getPurchases(3, activity.getPackageName(), "inapp", null);
			int code = owned.getInt("RESPONSE_CODE");
			if (code != 0) {
				fail(PayFailed, code);
				return;
			}
			List<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			List<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
			// The lists are read as parallel; each entry is verified and reported alone, and a
			// short list throws to 6 after earlier entries were already reported.
			for (int i = 0; i < data.size(); i++)
				verifyOrder("inapp", data.get(i), signatures.get(i));
		} catch (Exception e) {
			fail(PayFailed, service == null ? 3 : 6);
		}
	}

	public void exit() {
		if (connection != null)
			activity.unbindService(connection);
		connection = null;
		service = null;
	}

	//SHA1withRSA 校验，无法读取也算失败
	private void verifyOrder(String itemType, String data, String signature) {
		try {
			Signature check = Signature.getInstance("SHA1withRSA");
			// A bad key, bad base64 or null signature throws and falls through to -1003.
			check.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT))));
			check.update(data.getBytes());
			if (check.verify(Base64.decode(signature, Base64.DEFAULT))) {
				// Map.of rejects null, so a null itemType also ends in -1003.
				callback.PayResult(PaySuccess, new JSONObject(Map.of("itemType", itemType, "data", data, "signature", signature)).toString());
				return;
			}
		} catch (Exception e) {
		}
		fail(PayFailed, -1003);
	}

	private void fail(GooglePayCB.GooglePayFlag flag, int code) {
		// The code goes in as a string, e.g. fail(PayFailed, 4) gives {"code":"4"}.
		callback.PayResult(flag, "{\"code\":\"" + code + "\"}");
	}
}
