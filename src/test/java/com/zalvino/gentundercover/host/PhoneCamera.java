/*
 * Robolectric shadow of android.hardware.Camera whose takePicture builds a 640 by 480 bitmap
 * filled with PHOTO_COLOR, compresses it to JPEG at quality 95 and hands the bytes, along with the
 * real Camera, to the jpeg callback, so the screens under test receive a picture of one known
 * colour.
 */
package com.zalvino.gentundercover.host;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;

/** The phone's camera: a picture is a real JPEG of one colour, PHOTO_COLOR. */
@Implements(Camera.class)
public class PhoneCamera extends ShadowCamera {

	public static final int PHOTO_COLOR = Color.rgb(200, 40, 160);

	@RealObject
	private Camera realCamera;

	@Implementation
	protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
		Bitmap photo = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
		photo.eraseColor(PHOTO_COLOR);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
		// The shutter and raw callbacks are never called, and with a null jpeg callback the
		// picture is simply dropped.
		if (jpeg != null) {
			jpeg.onPictureTaken(out.toByteArray(), realCamera);
		}
	}
}
