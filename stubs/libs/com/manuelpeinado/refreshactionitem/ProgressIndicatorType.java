// Stand-in for RefreshActionItem's ProgressIndicatorType: only the indeterminate indicator exists.
package com.manuelpeinado.refreshactionitem;

public enum ProgressIndicatorType {
	INDETERMINATE
}
