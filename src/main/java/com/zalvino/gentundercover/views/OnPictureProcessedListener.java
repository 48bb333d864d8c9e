/*
 * Receives the final rotated and cropped bitmap from CameraPreviewProportionalPictureCallback.
 */
package com.zalvino.gentundercover.views;

import android.graphics.Bitmap;

public interface OnPictureProcessedListener {

	public void onPictureTaken(Bitmap picture);
	
}
