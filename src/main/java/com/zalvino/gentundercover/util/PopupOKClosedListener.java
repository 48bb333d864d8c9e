/*
 * Callback with no arguments, invoked when a popup is closed.
 */
package com.zalvino.gentundercover.util;

public interface PopupOKClosedListener
{
	void OnPopupClosed();
}
