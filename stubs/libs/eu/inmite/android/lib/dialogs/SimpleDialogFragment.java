// Stand-in for android-styled-dialogs' SimpleDialogFragment: the subclass builds the dialog in
// build(Builder), and getDialogListener() finds who listens for the buttons.
package eu.inmite.android.lib.dialogs;

import android.support.v4.app.Fragment;

public abstract class SimpleDialogFragment extends BaseDialogFragment {

	/** The target fragment if it listens, else the activity if it listens, else null. */
	protected ISimpleDialogListener getDialogListener() {
		Fragment target = getTargetFragment();
		if (target instanceof ISimpleDialogListener) {
			return (ISimpleDialogListener) target;
		}
		if (getActivity() instanceof ISimpleDialogListener) {
			return (ISimpleDialogListener) getActivity();
		}
		return null;
	}
}
