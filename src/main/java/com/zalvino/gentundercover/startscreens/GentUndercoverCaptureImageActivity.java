/*
 * Shows a masked front-camera preview and turns one button press into the saved profile photo.
 * onResume builds a fresh preview and onPause releases its camera. The button asks the preview for
 * a square picture, and the preview calls back onPictureTaken, which stores the bitmap in the
 * current data controller and replaces this screen with the briefing. cameraPreview is set only in
 * onResume, so the button can be used only once the screen has resumed.
 */
package com.zalvino.gentundercover.startscreens;

import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.zalvino.gentundercover.R;
import com.zalvino.gentundercover.base.FullScreenActivityBase;
import com.zalvino.gentundercover.model.GentUndercoverDataController;
import com.zalvino.gentundercover.util.Logger;
import com.zalvino.gentundercover.util.ResourcesUtil;
import com.zalvino.gentundercover.util.TypeFaces;
import com.zalvino.gentundercover.views.CameraPreviewMasked;
import com.zalvino.gentundercover.views.OnPictureProcessedListener;

/**
 * Takes the player's profile photo with the front camera; the end screens draw it onto their
 * template. Then the briefing opens.
 */
public class GentUndercoverCaptureImageActivity extends FullScreenActivityBase implements OnPictureProcessedListener {

	protected static final String TAG = GentUndercoverCaptureImageActivity.class.getSimpleName();

	// The reset template has a 320 x 320 box for the photo.
	protected static final int PICTURE_SIZE = 320;

	protected FrameLayout cameraContainer;
	protected CameraPreviewMasked cameraPreview;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.startscreens_gent_undercover_capture_image_activity);
		layout = findViewById(R.id.startscreens_gent_undercover_capture_image_activity_layout);
		walkTreeDownUpdateFonts(layout, TypeFaces.exoMedium());

		cameraContainer = (FrameLayout) findViewById(R.id.startscreens_gent_undercover_capture_image_activity_camera_container);

		findViewById(R.id.startscreens_gent_undercover_capture_image_activity_button_take_picture).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Logger.logDebug(TAG, 1, "Take picture clicked");
				// Disabled so a second press can't start another capture while the first is being
				// processed.
				v.setEnabled(false);
				cameraPreview.takePicture(PICTURE_SIZE, PICTURE_SIZE, GentUndercoverCaptureImageActivity.this, GentUndercoverCaptureImageActivity.this);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();

		Bitmap mask = null;
		try {
			// If the mask can't be loaded, the preview gets null in its place and the screen still
			// opens.
			mask = ResourcesUtil.getBitmapFromImageResourceName("profile_picture_mask", this);
		} catch (Exception e) {
			Logger.logError(this, TAG, "Unable to load mask picture");
		}

		// Each resume builds a new preview, so the one from the previous resume is taken out
		// first.
		cameraContainer.removeAllViews();
		cameraPreview = new CameraPreviewMasked(this, Camera.CameraInfo.CAMERA_FACING_FRONT, 1.0f, mask);
		cameraContainer.addView(cameraPreview);
	}

	@Override
	public void onPause() {
		cameraPreview.releaseCamera();
		super.onPause();
	}

	@Override
	public void onPictureTaken(Bitmap picture) {
		try {
			GentUndercoverDataController.getCurrentDataController().setProfilePicture(picture);
		} catch (Exception e) {
			Logger.logError(this, TAG, "Data controller not initialized!", e);
		}
		// A failed save is only logged; the briefing opens either way, and finish takes this
		// screen off the back stack.
		startActivity(new Intent(this, GentUndercoverBriefingActivity.class));
		finish();
	}
}
