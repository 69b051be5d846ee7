// Stand-in for android-styled-dialogs' ISimpleDialogListener: the three button callbacks, each with
// the dialog's request code.
package eu.inmite.android.lib.dialogs;

public interface ISimpleDialogListener {
	void onPositiveButtonClicked(int requestCode);

	void onNegativeButtonClicked(int requestCode);

	void onNeutralButtonClicked(int requestCode);
}
