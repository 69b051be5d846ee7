/*
 * Shows the app's settings screen. onCreate stores the activity in the static sThis, turns on the
 * action-bar up arrow and puts a preference fragment in the content area. The fragment inflates
 * R.xml.prefs and wires the about and premium entries to their activities. It also sends the rate
 * entry to the store listing and restarts the notification scheduler when the notification switch
 * changes. The fragment reads sThis, so it relies on the activity's onCreate having run before it.
 */
package com.lannefen.ui.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.view.MenuItem;

import com.lannefen.App;
import com.lannefen.R;
import com.lannefen.ui.AboutActivity;

@SuppressWarnings("deprecation")
public class SettingsActivity extends PreferenceActivity {
	@SuppressWarnings("unused")
	private static final String PREF_NAME = "com.lannefen_preferences";
	/**
	 * Holds the most recently created instance; the fragment uses it as the Context for
	 * App.getInstance and for its explicit intents.
	 */
	public static SettingsActivity sThis;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be assigned before the fragment transaction below, because the fragment's onCreate
		// reads sThis.
		sThis = this;
		getActionBar().setDisplayHomeAsUpEnabled(true);
		// Replacing android.R.id.content shows the preference list directly, in place of the
		// activity's header list.
		getFragmentManager().beginTransaction().replace(android.R.id.content,
				new MyPreferenceFragment()).commit();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean res = false;
	    switch (item.getItemId()) {
	    	case android.R.id.home:
		        // app icon in action bar clicked; go home
	    		finish();
	    		// Finishing returns to whichever screen opened settings; true marks the up event
	    		// as handled.
	    		res = true;
		    break;
	    	default:
	    		res = super.onOptionsItemSelected(item);
	    }
	    return res;
	}
	
	public static class MyPreferenceFragment extends PreferenceFragment {
		private App mApp;
		@Override
		public void onCreate(final Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			mApp = App.getInstance(sThis);
			addPreferencesFromResource(R.xml.prefs);
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
			
			SwitchPreference useTwentyFourHours = (SwitchPreference) findPreference("24h");
			ListPreference upcomingMonths = (ListPreference) findPreference("upcoming_ahead");
			findPreference("about").setIntent(new Intent(sThis, AboutActivity.class));
			
			findPreference("rateApp").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					Intent rate = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+getActivity().getPackageName().toString()));
					startActivity(rate);
					return false;
				}
			});
			
			Preference premSettings = findPreference("premiumSettings");
			// Enabled here whatever the XML says.
			premSettings.setEnabled(true);
			premSettings.setIntent(new Intent(sThis, PremiumSettingsActivity.class));
			
			Preference showNotifications = findPreference("showNotifications");
			showNotifications.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					// The change listener runs before the new value is stored; returning true lets
					// the switch save it.
					mApp.startNotificationScheduler();
					return true;
				}
			});
		}
	}
}
