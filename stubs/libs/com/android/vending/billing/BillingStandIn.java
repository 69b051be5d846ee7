// Stand-in for the Play Store's in-app billing v3 service binder: it answers like Play billing for a
// user who has bought nothing. It knows one product, "feature_pack". A purchase exists only after a
// test's own call to recordPurchase; nothing in the app or in this class calls it.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class BillingStandIn extends IInAppBillingService.Stub {
	private static final int RESULT_OK = 0;
	private static final int RESULT_ITEM_UNAVAILABLE = 4;
	private static final int RESULT_ITEM_ALREADY_OWNED = 7;

	private static final String FEATURE_PACK = "feature_pack";

	/**
	 * Static, so a purchase recorded by a test is seen by every instance, for every package name,
	 * until the process ends; Play keeps purchases per app and per account.
	 */
	private static final ArrayList<Purchase> sPurchases = new ArrayList<Purchase>();

	private final Context mContext;

	private static class Purchase {
		final String mSku;
		final String mDeveloperPayload;
		final long mTime;

		Purchase(String sku, String developerPayload, long time) {
			mSku = sku;
			mDeveloperPayload = developerPayload;
			mTime = time;
		}
	}

	public BillingStandIn(Context context) {
		mContext = context;
	}

	/** For tests only: makes the user own the product, as a finished Play purchase would. */
	public static void recordPurchase(String sku, String developerPayload) {
		synchronized (sPurchases) {
			sPurchases.add(new Purchase(sku, developerPayload, System.currentTimeMillis()));
		}
	}

	@Override
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		// Only feature_pack is known, with fixed details and the asked type echoed back; other ids
		// are left out of DETAILS_LIST.
		ArrayList<String> details = new ArrayList<String>();
		ArrayList<String> ids = skusBundle.getStringArrayList("ITEM_ID_LIST");
		if (ids != null) {
			for (String id : ids) {
				if (FEATURE_PACK.equals(id)) {
					try {
						details.add(new JSONObject()
								.put("productId", id)
								.put("type", type)
								.put("title", "Premium Pack")
								.put("description", "Sync watchlist episodes, turn off reminders per show and choose when to be notified.")
								.put("price", "$1.99")
								.put("price_amount_micros", 1990000L)
								.put("price_currency_code", "USD")
								.toString());
					} catch (JSONException e) {
						throw new IllegalStateException(e);
					}
				}
			}
		}
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", RESULT_OK);
		answer.putStringArrayList("DETAILS_LIST", details);
		return answer;
	}

	/**
	 * apiVersion, type and continuationToken are ignored: all recorded purchases come in one
	 * answer with no INAPP_CONTINUATION_TOKEN, where Play lists only items of the asked type and
	 * may split them over pages.
	 */
	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		ArrayList<String> skus = new ArrayList<String>();
		ArrayList<String> data = new ArrayList<String>();
		ArrayList<String> signatures = new ArrayList<String>();
		synchronized (sPurchases) {
			for (Purchase purchase : sPurchases) {
				skus.add(purchase.mSku);
				try {
					data.add(new JSONObject()
							.put("orderId", "standin." + purchase.mTime)
							.put("packageName", packageName)
							.put("productId", purchase.mSku)
							.put("purchaseTime", purchase.mTime)
							.put("purchaseState", 0)
							.put("developerPayload", purchase.mDeveloperPayload)
							.put("purchaseToken", "token." + purchase.mTime)
							.toString());
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
				// Not signed: there is no Play key to sign with.
				signatures.add("");
			}
		}
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", RESULT_OK);
		answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
		answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return answer;
	}

	/**
	 * The buy intent opens the asking app's own launch screen, with the product and payload as
	 * extras. There is no purchase screen, so it buys nothing.
	 */
	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
			String developerPayload) {
		Bundle answer = new Bundle();
		if (!FEATURE_PACK.equals(sku)) {
			answer.putInt("RESPONSE_CODE", RESULT_ITEM_UNAVAILABLE);
			return answer;
		}
		synchronized (sPurchases) {
			for (Purchase purchase : sPurchases) {
				if (purchase.mSku.equals(sku)) {
					answer.putInt("RESPONSE_CODE", RESULT_ITEM_ALREADY_OWNED);
					return answer;
				}
			}
		}
		Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent == null) {
			intent = new Intent(Intent.ACTION_MAIN).setPackage(packageName);
		}
		intent.putExtra("productId", sku);
		intent.putExtra("developerPayload", developerPayload);
		PendingIntent buyIntent = PendingIntent.getActivity(mContext, 0, intent,
				PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
		answer.putInt("RESPONSE_CODE", RESULT_OK);
		answer.putParcelable("BUY_INTENT", buyIntent);
		return answer;
	}
}
