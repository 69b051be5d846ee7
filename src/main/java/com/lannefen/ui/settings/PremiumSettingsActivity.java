/*
 * Hosts the premium preference screen in a fragment that replaces the activity content. The
 * premium check runs twice at creation: the activity shows a toast and the fragment disables the
 * screen.
 */
package com.lannefen.ui.settings;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.view.MenuItem;
import android.widget.Toast;

import com.lannefen.Pref;
import com.lannefen.R;

/**
 * The premium pack's settings (R.xml.premium). Without the pack they are shown but disabled.
 */
@SuppressWarnings("deprecation")
public class PremiumSettingsActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getFragmentManager().beginTransaction().replace(android.R.id.content,
				new PremiumPreferenceFragment()).commit();
		if (!Pref.isPremiumPack()) {
			Toast.makeText(this, R.string.premium_pack_feature, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up arrow just finishes this activity, returning to whichever screen opened it.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Static, so the framework can recreate the fragment without an outer activity instance.
	 */
	public static class PremiumPreferenceFragment extends PreferenceFragment {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.premium);
			// Disabling the screen disables every preference in it, but they stay visible.
			getPreferenceScreen().setEnabled(Pref.isPremiumPack());
		}
	}
}
