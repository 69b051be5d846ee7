/*
 * Prompts the user to rate the app, with title and message formatted around the app name. The
 * editor passed to show is kept in a static field so the button handlers of the instance built
 * afterwards can write to it. "Rate" opens the store page for this package and sets
 * "dontshowagain", "No thanks" sets the same flag, and "Later" only dismisses and leaves the flag
 * as it was.
 */
package com.lannefen.ui.popups;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.lannefen.R;

import eu.inmite.android.lib.dialogs.BaseDialogFragment;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

public class AppRateDialogFragment extends SimpleDialogFragment {

  public static String TAG = "lannefen";
  /**
   * This field is static and shared by every instance, so a later call to show replaces the editor
   * used by a dialog that is still open. When it is null, the handlers skip the write.
   */
  private static SharedPreferences.Editor mEditor;

  public static void show(FragmentActivity activity, SharedPreferences.Editor editor) {
    mEditor = editor;
    AppRateDialogFragment appRateDialogFragment = new AppRateDialogFragment();
    appRateDialogFragment.show(activity.getSupportFragmentManager(), TAG);
  }

  @Override
  public BaseDialogFragment.Builder build(BaseDialogFragment.Builder builder) {
    final Context context = builder.getContext();

    builder.setIcon(R.drawable.ic_action_google_play);
    builder.setTitle(String.format(context.getString(R.string.dialog_title), context.getString(R.string.app_name)));
    builder.setMessage(String.format(context.getString(R.string.rate_message), context.getString(R.string.app_name)));
    setCancelable(true);

    builder.setPositiveButton(R.string.rate, new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName().toString())));

        if (mEditor != null) {
          mEditor.putBoolean("dontshowagain", true);
          // commit writes synchronously, so the flag is stored before the dialog closes.
          mEditor.commit();
        }

        dismiss();
      }
    });

    builder.setNeutralButton(R.string.later, new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
      }
    });

    builder.setNegativeButton(R.string.no_thanks, new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (mEditor != null) {
          mEditor.putBoolean("dontshowagain", true);
          mEditor.commit();
        }

        dismiss();
      }
    });

    return builder;
  }
}
