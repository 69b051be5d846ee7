/*
 * Asks the user, in a dialog that cannot be cancelled, whether to allow analytics, so only one of
 * its two buttons can close it. Either choice stores the answer under "analytics_opt_out" and
 * marks "analytics_opt_out_popup" as shown. It then notifies any dialog listener with request code
 * 0 and dismisses.
 */
package com.lannefen.ui.popups;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.lannefen.App;
import com.lannefen.Pref;
import com.lannefen.R;
import com.google.analytics.tracking.android.GoogleAnalytics;

import eu.inmite.android.lib.dialogs.BaseDialogFragment;
import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

public class AnalyticsDialogFragment extends SimpleDialogFragment {

  public static String TAG = "lannefen";

  public static void show(FragmentActivity activity) {
    AnalyticsDialogFragment analyticsDialogFragment = new AnalyticsDialogFragment();
    // The dialog is added under the fixed TAG as its fragment tag.
    analyticsDialogFragment.show(activity.getSupportFragmentManager(), TAG);
  }

  @Override
  public BaseDialogFragment.Builder build(BaseDialogFragment.Builder builder) {
    builder.setIcon(R.drawable.ic_action_line_chart);
    builder.setTitle(R.string.analytics_opt_out);
    builder.setMessage(R.string.analytics_opt_out_info);
    setCancelable(false);

    builder.setPositiveButton(R.string.allow, new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Allowing only stores the preference; the tracker's own opt-out flag is left as it is.
        Pref.setPrefBoolean("analytics_opt_out", false);
        Pref.setPrefBoolean("analytics_opt_out_popup", true);

        ISimpleDialogListener listener = getDialogListener();
        if (listener != null) {
          listener.onPositiveButtonClicked(0);
        }

        dismiss();
      }
    });

    builder.setNegativeButton(R.string.decline, new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Pref.setPrefBoolean("analytics_opt_out", true);
        Pref.setPrefBoolean("analytics_opt_out_popup", true);

        // Declining also switches the Google Analytics tracker off at once for the application
        // instance, beyond storing the preference.
        GoogleAnalytics myInstance = GoogleAnalytics.getInstance(App.getInstance(v.getContext()));
        myInstance.setAppOptOut(true);

        ISimpleDialogListener listener = getDialogListener();
        if (listener != null) {
          listener.onNegativeButtonClicked(0);
        }

        dismiss();
      }
    });

    return builder;
  }
}
