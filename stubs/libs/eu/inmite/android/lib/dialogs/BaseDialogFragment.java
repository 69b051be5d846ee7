// Stand-in for android-styled-dialogs' BaseDialogFragment: a support DialogFragment whose dialog is
// a plain android.app.AlertDialog made from what the subclass's build(Builder) put into the Builder.
// A button's View.OnClickListener replaces the AlertDialog's own handling, so a click does only what
// the listener does (the app's listeners dismiss the dialog themselves).
package eu.inmite.android.lib.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;

public abstract class BaseDialogFragment extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return build(new Builder(getActivity())).create();
	}

	protected abstract Builder build(Builder builder);

	public static class Builder {
		/** AlertDialog.BUTTON_POSITIVE, BUTTON_NEGATIVE, BUTTON_NEUTRAL, in the order of the arrays. */
		private static final int[] WHICH = { DialogInterface.BUTTON_POSITIVE,
				DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL };

		private final Context mContext;
		private int mIconId;
		private CharSequence mTitle;
		private CharSequence mMessage;
		private final CharSequence[] mButtonTexts = new CharSequence[3];
		private final View.OnClickListener[] mButtonListeners = new View.OnClickListener[3];

		Builder(Context context) {
			mContext = context;
		}

		public Context getContext() {
			return mContext;
		}

		public Builder setIcon(int resourceId) {
			mIconId = resourceId;
			return this;
		}

		public Builder setTitle(int titleId) {
			return setTitle(mContext.getText(titleId));
		}

		public Builder setTitle(CharSequence title) {
			mTitle = title;
			return this;
		}

		public Builder setMessage(int messageId) {
			return setMessage(mContext.getText(messageId));
		}

		public Builder setMessage(CharSequence message) {
			mMessage = message;
			return this;
		}

		public Builder setPositiveButton(int textId, View.OnClickListener listener) {
			return setButton(0, textId, listener);
		}

		public Builder setNegativeButton(int textId, View.OnClickListener listener) {
			return setButton(1, textId, listener);
		}

		public Builder setNeutralButton(int textId, View.OnClickListener listener) {
			return setButton(2, textId, listener);
		}

		private Builder setButton(int index, int textId, View.OnClickListener listener) {
			mButtonTexts[index] = mContext.getText(textId);
			mButtonListeners[index] = listener;
			return this;
		}

		Dialog create() {
			AlertDialog dialog = new AlertDialog(mContext) {
				@Override
				protected void onCreate(Bundle savedInstanceState) {
					// The buttons exist once the AlertDialog has built its content.
					super.onCreate(savedInstanceState);
					for (int i = 0; i < WHICH.length; i++) {
						Button button = getButton(WHICH[i]);
						if (button != null && mButtonListeners[i] != null) {
							button.setOnClickListener(mButtonListeners[i]);
						}
					}
				}
			};
			if (mIconId != 0) {
				dialog.setIcon(mIconId);
			}
			dialog.setTitle(mTitle);
			dialog.setMessage(mMessage);
			for (int i = 0; i < WHICH.length; i++) {
				if (mButtonTexts[i] != null) {
					dialog.setButton(WHICH[i], mButtonTexts[i], (DialogInterface.OnClickListener) null);
				}
			}
			return dialog;
		}
	}
}
