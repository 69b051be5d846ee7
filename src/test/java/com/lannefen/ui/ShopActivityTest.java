/*
 * Checks the premium pack gate. Before a purchase, both the mini-card menu item and the drawer
 * sort show the premium toast. The shop lists one product, and a purchase recorded by
 * BillingStandIn and delivered to ShopActivity's onActivityResult sets Pref.isPremiumPack, after
 * which the gates open and the shop row is hidden. A purchase recorded before launch is found when
 * the main screen opens.
 */
package com.lannefen.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.BillingStandIn;
import com.lannefen.App;
import com.lannefen.AppTestCase;
import com.lannefen.Pref;
import com.lannefen.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class ShopActivityTest extends AppTestCase {

	/** Opens the main screen and waits for its drawer's rows and for its check of the owned purchases. */
	private MainActivity openMain() throws Exception {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The wait needs the sort row's label, which shows the drawer is filled. It also needs the
		// "tread_lightly" key to exist, which shows the purchase check has run, whatever its
		// result.
		waitUntil(() -> main.findViewById(R.id.sortWatchlist) != null
				&& ((TextView) main.findViewById(R.id.sortWatchlist).findViewById(R.id.text)).length() > 0
				&& PreferenceManager.getDefaultSharedPreferences(mApp).contains("tread_lightly"));
		return main;
	}

	/** Tries the premium gates: mini cards in the menu, then the drawer's watchlist sort. */
	private static void tryPremiumGates(MainActivity main) {
		// Toasts are reset so that shownToastCount counts only these two clicks.
		ShadowToast.reset();
		shadowOf(main).clickMenuItem(R.id.miniCards);
		main.findViewById(R.id.sortWatchlist).performClick();
	}

	@Test
	public void theShopListsThePackAndABuyingRecordedByPlayOpensThePremiumGates() throws Exception {
		logIn("ada", "ada-pass1");
		MainActivity main = openMain();
		tryPremiumGates(main);
		// There is one toast per gate.
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals(main.getString(R.string.premium_pack_feature), ShadowToast.getTextOfLatestToast());
		assertFalse(Pref.getPrefBoolean("watchlist_minicards"));
		assertEquals(Pref.SORT_WATCHLIST_ALPHA, Pref.getSortWatchlist());

		main.findViewById(R.id.shop).performClick();
		// The shop click records an intent for ShopActivity, which is reused here to build the
		// shop.
		Intent intent = shadowOf(main).getNextStartedActivity();
		final ShopActivity shop = Robolectric.buildActivity(ShopActivity.class, intent).setup().get();
		final ListView list = (ListView) shop.findViewById(R.id.listView);
		waitUntil(() -> list.getAdapter() != null);
		ListAdapter products = list.getAdapter();
		assertEquals(1, products.getCount());
		View row = products.getView(0, null, list);
		assertEquals("Premium Pack", ((TextView) row.findViewById(R.id.title)).getText().toString());
		assertEquals("$1.99", ((TextView) row.findViewById(R.id.price)).getText().toString());

		// Buying opens Play's buy screen; the stand-in has none, and nothing is bought by that.
		row.findViewById(R.id.purchase_btn).performClick();
		// The buy button issues an IntentSender request. Its request code, 7398, is the one the
		// result is delivered under later.
		ShadowActivity.IntentSenderRequest buy = shadowOf(shop).getLastIntentSenderRequest();
		assertEquals(7398, buy.requestCode);
		// Sending only opens the buy screen, whose extras carry the product id and the developer
		// payload; premium stays off.
		buy.send();
		Intent buyScreen = shadowOf(mApp).getNextStartedActivity();
		assertEquals("feature_pack", buyScreen.getStringExtra("productId"));
		assertFalse(Pref.isPremiumPack());

		// Play records the purchase and answers the shop with its data.
		BillingStandIn.recordPurchase("feature_pack", buyScreen.getStringExtra("developerPayload"));
		// Version 3 of the in-app billing getPurchases returns parallel lists of purchase data and
		// signatures. Entry 0 is the purchase just recorded.
		Bundle owned = new BillingStandIn(mApp).getPurchases(3, mApp.getPackageName(), "inapp", null);
		Intent answer = new Intent().putExtra("RESPONSE_CODE", 0)
				.putExtra("INAPP_PURCHASE_DATA", owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST").get(0))
				.putExtra("INAPP_DATA_SIGNATURE", owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST").get(0));
		// RESPONSE_CODE 0 means success; the shop checks the data and turns on premium.
		shadowOf(shop).callOnActivityResult(7398, Activity.RESULT_OK, answer);
		assertTrue(Pref.isPremiumPack());

		main = openMain();
		// With premium owned, the drawer hides the shop row.
		assertEquals(View.GONE, main.findViewById(R.id.shop).getVisibility());
		tryPremiumGates(main);
		assertEquals(0, ShadowToast.shownToastCount());
		assertTrue(Pref.getPrefBoolean("watchlist_minicards"));
		// With the gate open, the sort moves from alphabetical to unwatched first.
		assertEquals(Pref.SORT_WATCHLIST_UNWATCHED_FIRST, Pref.getSortWatchlist());
	}

	@Test
	public void theMainScreenFindsAPackBoughtBeforeAndOpensThePremiumGates() throws Exception {
		logIn("ada", "ada-pass1");
		// The purchase exists before the main screen opens, so only the screen's own check can
		// turn premium on.
		BillingStandIn.recordPurchase("feature_pack", App.encryptPassword("airborne"));
		MainActivity main = openMain();
		assertTrue(Pref.isPremiumPack());
		tryPremiumGates(main);
		assertEquals(0, ShadowToast.shownToastCount());
	}
}
