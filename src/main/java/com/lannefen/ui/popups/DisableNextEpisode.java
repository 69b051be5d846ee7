/*
 * Confirms whether to hide the next-episode display. "Yes" sets the "disable_next_episode"
 * preference to true and "No" writes nothing. Both buttons notify any attached dialog listener
 * with request code 0 before dismissing, and the dialog can also be cancelled without writing the
 * preference.
 */
package com.lannefen.ui.popups;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.lannefen.Pref;
import com.lannefen.R;

import eu.inmite.android.lib.dialogs.BaseDialogFragment;
import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

public class DisableNextEpisode extends SimpleDialogFragment {

  public static String TAG = "lannefen";

  public static void show(FragmentActivity activity) {
    DisableNextEpisode disableNextEpisode = new DisableNextEpisode();
    disableNextEpisode.show(activity.getSupportFragmentManager(), TAG);
  }

  @Override
  public BaseDialogFragment.Builder build(BaseDialogFragment.Builder builder) {
    builder.setIcon(R.drawable.ic_action_tick_green_light);
    builder.setTitle("Hide Next Episode?");
    builder.setMessage("You can cancel this in the settings later");
    setCancelable(true);

    builder.setPositiveButton(R.string.yes, new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Only this branch writes the flag; nothing in this dialog sets it back to false.
        Pref.setPrefBoolean("disable_next_episode", true);

        ISimpleDialogListener listener = getDialogListener();
        if (listener != null) {
          listener.onPositiveButtonClicked(0);
        }

        dismiss();
      }

    });

    builder.setNegativeButton(R.string.no, new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The negative callback still fires, so the listener can tell a refusal apart from the yes
        // path.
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
