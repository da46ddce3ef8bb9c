// Stand-in for Google Play's billing service, answering unpaid: billing supported, a buy screen for
// each request, no purchase held, each consume refused as not owned (8).
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

public class BillingServiceStandIn extends IInAppBillingService.Stub {
	private final Context context;
	protected final ArrayList<String> purchaseData = new ArrayList<>(), signatures = new ArrayList<>();

	public BillingServiceStandIn(Context context) {
		this.context = context;
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return apiVersion == 3 ? 0 : 3;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Intent buyScreen = new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku).putExtra("type", type)
				.putExtra("developerPayload", developerPayload);
		// Unlike Play's, this bundle and getPurchases' carry no RESPONSE_CODE; Bundle.getInt reads
		// the missing key as 0, success.
		Bundle bundle = new Bundle();
		bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, buyScreen, PendingIntent.FLAG_IMMUTABLE));
		return bundle;
	}

	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		Bundle bundle = new Bundle();
		bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", purchaseData);
		bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return bundle;
	}

	@Override
	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		return 8;
	}
}
