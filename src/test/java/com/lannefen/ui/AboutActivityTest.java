/*
 * Opens the about screen through the settings screen. It checks the version text and that each
 * link button starts a view intent with its address.
 */
package com.lannefen.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lannefen.AppTestCase;
import com.lannefen.R;
import com.lannefen.ui.settings.SettingsActivity;
import com.lannefen.ui.settings.SettingsActivityTest;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AboutActivityTest extends AppTestCase {

	/**
	 * Searches depth-first for a Button with exactly this text and returns null when there is
	 * none. linkOf would then fail with a NullPointerException.
	 */
	private static Button button(View view, String text) {
		if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
			return (Button) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				Button found = button(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static String linkOf(AboutActivity about, String buttonText) {
		button(about.findViewById(android.R.id.content), buttonText).performClick();
		// Each click must start exactly one activity, since the next started intent is taken to be
		// this button's.
		Intent intent = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		return intent.getDataString();
	}

	@Test
	public void aboutFromTheSettingsShowsTheVersionAndOpensTheLinks() {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		SettingsActivityTest.tap(settings, "about");
		Intent intent = shadowOf(settings).getNextStartedActivity();
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();

		assertEquals("V1.0", ((TextView) about.findViewById(R.id.versionName)).getText().toString());
		assertEquals("http://feedback.example/", linkOf(about, about.getString(R.string.menu_uservoice)));
		assertEquals("https://community.example/", linkOf(about, "Community"));
		assertEquals("market://details?id=com.lannefen", linkOf(about, about.getString(R.string.rate)));
	}
}
