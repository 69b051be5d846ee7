/*
 * Builds the wizard activity under Robolectric and walks it from start to end: the welcome page's
 * Trakt button must start ShopActivity, its skip button must turn the pager to the second page,
 * and the menu item then titled done must finish the activity and set the firstrun preference.
 */
package com.lannefen.ui.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.lannefen.AppTestCase;
import com.lannefen.Pref;
import com.lannefen.R;
import com.lannefen.ui.ShopActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class WizardActivityTest extends AppTestCase {

	@Test
	public void theWelcomePageLeadsToTheGuideAndDoneEndsTheWizard() throws Exception {
		WizardActivity wizard = Robolectric.buildActivity(WizardActivity.class,
				new Intent(mApp, WizardActivity.class)).setup().get();
		ViewPager pager = (ViewPager) wizard.findViewById(R.id.pager);
		assertEquals(2, pager.getAdapter().getCount());
		// The first fragment the manager lists is taken as the welcome page, which holds both
		// buttons clicked below.
		View welcome = wizard.getSupportFragmentManager().getFragments().get(0).getView();

		// As the code has it, "log in with Trakt" opens the shop, marked to ask for a login when done.
		button(welcome, R.string.login_trakt).performClick();
		Intent shop = shadowOf(wizard).getNextStartedActivity();
		assertEquals(ShopActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals(2, shop.getIntExtra("ondone", 0));

		button(welcome, R.string.skip).performClick();
		assertEquals(1, pager.getCurrentItem());
		// On the last page the skip item is reused as done, so it is still found by R.id.skip and
		// only its title is checked.
		assertEquals(wizard.getString(R.string.done), shadowOf(wizard).getOptionsMenu().findItem(R.id.skip).getTitle().toString());

		shadowOf(wizard).clickMenuItem(R.id.skip);
		assertTrue(wizard.isFinishing());
		assertTrue(Pref.getPrefBoolean("firstrun"));
	}
}
