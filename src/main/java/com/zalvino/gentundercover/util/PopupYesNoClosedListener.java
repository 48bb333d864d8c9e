/*
 * Callback invoked on popup close, told whether yes was selected.
 */
package com.zalvino.gentundercover.util;

public interface PopupYesNoClosedListener
{
	void OnPopupClosed(boolean yesSelected);
}
