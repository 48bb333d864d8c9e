package com.zalvino.gentundercover.c14tool;

import android.graphics.Bitmap;

//Classes implementing this interface are
//informed by the DNA Scanner when a scan has been performed
//and provides a Bitmap with the result of the scanner.
//the scanner is released before sending the event andit is up to the
//caller to release resources (keep this view or go to new view)
public interface C14ScanListener {
	/**
	 * The bitmap already carries both overlays, and the camera is released before this call.
	 */
	public void onScanPerformed(Bitmap pictureWithOverlay);
}
