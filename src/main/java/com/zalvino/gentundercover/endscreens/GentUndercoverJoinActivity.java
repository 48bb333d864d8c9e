/*
 * Builds the join ending: it plays the route's audio, composes the player's profile photo onto a
 * route template, shows the result and offers to post it on Facebook or skip to the thanks screen.
 * onCreate needs an initialized data controller; without one it returns before buttons, audio or
 * picture are set up. createPicture consumes the profile picture held by the data controller and
 * stores the saved file path in profilePicture, which postOnFacebook later reads. Facebook results
 * reach this activity through onActivityResult and are passed on to the shared handler.
 */
package com.zalvino.gentundercover.endscreens;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.widget.ImageView;

import com.flurry.android.FlurryAgent;
import com.zalvino.gentundercover.R;
import com.zalvino.gentundercover.base.PostOrSkipBaseActivity;
import com.zalvino.gentundercover.model.DataControllerNotInitializedException;
import com.zalvino.gentundercover.model.GentUndercoverDataController;
import com.zalvino.gentundercover.model.GentUndercoverGlobalConstants;
import com.zalvino.gentundercover.util.AudioUtil;
import com.zalvino.gentundercover.util.FacebookHandler;
import com.zalvino.gentundercover.util.IOUtil;
import com.zalvino.gentundercover.util.Logger;
import com.zalvino.gentundercover.util.PopupOKClosedListener;
import com.zalvino.gentundercover.util.ResourcesUtil;
import com.zalvino.gentundercover.util.TypeFaces;
import com.zalvino.gentundercover.util.ViewUtil;

public class GentUndercoverJoinActivity extends PostOrSkipBaseActivity {

	protected static final String TAG = GentUndercoverJoinActivity.class
			.getSimpleName();

	/**
	 * Path of the saved composite picture; null when composing or saving failed, in which case
	 * posting is not attempted.
	 */
	private String profilePicture;

	GentUndercoverDataController dataController;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.endscreens_gent_undercover_join_activity);
		layout = findViewById(R.id.endscreens_gent_undercover_join_activity_layout);

		walkTreeDownUpdateFonts(layout, TypeFaces.exoDemiBold());

		try {
			dataController = GentUndercoverDataController
					.getCurrentDataController();
		} catch (DataControllerNotInitializedException e) {
			Logger.logError(this, TAG, "Data controller not initialized!");
			return;
		}

		if (dataController.getRoute() == 1) {
			AudioUtil.sharedAudioUtil().playBundleAudio(
					"jakhals_einde_join", true);
		} else {
			AudioUtil.sharedAudioUtil().playBundleAudio(
					"hackers_einde_join", true);
		}

		// Runs before createPicture, which disables buttonFacebook when the picture cannot be
		// built or saved.
		initButtons();

		Bitmap pictureBmp = createPicture();
		ImageView view = (ImageView) findViewById(R.id.endscreens_gent_undercover_join_activity_image);
		// On failure createPicture returns null, so the image view is left without a bitmap.
		view.setImageBitmap(pictureBmp);
		view.setScaleType(ImageView.ScaleType.FIT_CENTER);

		FlurryAgent.logEvent("Join Gangsters");
	}

	// Draws the profile picture onto the route's template and saves the result
	private Bitmap createPicture() {
		Bitmap photoBmp = null;
		try {
			// Requests a collection before the template and a second full-size bitmap are held in
			// memory at once.
			System.gc();
			Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
			Bitmap templateBmp;
			if (dataController.getRoute() == 1) {
				templateBmp = ResourcesUtil.getBitmapFromImageResourceName(
						"join_jakhals", this);
			} else {
				templateBmp = ResourcesUtil.getBitmapFromImageResourceName(
						"join_hackers", this);
			}

			// The output copies the template's size and config, so the offsets used below are in
			// template pixels.
			photoBmp = Bitmap.createBitmap(templateBmp.getWidth(),
					templateBmp.getHeight(), templateBmp.getConfig());
			Canvas canvas = new Canvas(photoBmp);
			Logger.logDebug(TAG, 1,
					"Creating image with profile picture: reset ("
							+ photoBmp.getWidth() + "x" + photoBmp.getHeight()
							+ ")");

			canvas.drawBitmap(templateBmp, 0, 0, paint);

			// Recycled only after it has been drawn onto the canvas; the template bitmap is not
			// used afterwards.
			templateBmp.recycle();

			// The photo is drawn unscaled with its top-left corner at (26, 311) in template
			// pixels, and the data controller's copy is cleared right after.
			canvas.drawBitmap(dataController.getProfilePicture(), 26, 311,
					paint);
			dataController.clearProfilePicture();
			System.gc();
			// Passes the same file name as the reset screen, so whichever screen runs later leaves
			// its picture under that name.
			profilePicture = IOUtil.savePicture(this, photoBmp,
					"joinreset.jpg", GentUndercoverGlobalConstants.FACEBOOK_JPG_QUALITY);

			if (profilePicture == null) {
				Logger.logDebug(TAG, 1, "Picture was not saved");
				buttonFacebook.setEnabled(false);
			}
		} catch (Exception e) {
			Logger.logDebug(TAG, 1,
					"Could not create join picture)");
			buttonFacebook.setEnabled(false);
			ViewUtil.showOKPopup(
					"Error",
					"Er deed zich een probleem voor tijdens het verwerken van de foto",
					this);
			photoBmp = null;
		}
		return photoBmp;
	}

	@Override
	protected void skipFacebook() {
		// Opens the thanks screen; this activity is not finished here.
		Intent i = new Intent(GentUndercoverJoinActivity.this,
				GentUndercoverThanksForPlayingActivity.class);
		startActivity(i);
	}

	@Override
	protected void postOnFacebook() {
		Logger.logDebug(TAG, 1,
				"Post on facebook button clicked");
		// Without a saved picture the click only logs; nothing is shown to the player.
		if (profilePicture == null) {
			Logger.logDebug(TAG, 1, "No path to profile picture");
		} else {
			try {
				// hideProgress is called only on the failure paths; on success the OK popup's
				// close handler opens the thanks screen instead.
				showProgress();

				String imageCaption = "Ik heb een kunstschat gestolen en sta nu geseind bij Interpol. Wie wil me vanavond onderdak bieden?";
				FacebookHandler.sharedFacebookHandler().postImage(this,
						profilePicture, imageCaption,
						new FacebookHandler.Callback() {

							@Override
							public void onCompletedSuccess() {
								Logger.logDebug(TAG, 1,
										"onActivityResult CAPTURE_IMAGE_REQUEST_CODE posting image on facebook successful");
								ViewUtil.showOKPopup("Succes",
										"Foto werd gepost op Facebook",
										GentUndercoverJoinActivity.this,
										new PopupOKClosedListener() {

											@Override
											public void OnPopupClosed() {
												Intent i = new Intent(
														GentUndercoverJoinActivity.this,
														GentUndercoverThanksForPlayingActivity.class);
												startActivity(i);
											}
										});
							}

							@Override
							public void onCompletedFailure(String message,
									Exception ex) {
								Logger.logDebug(
										TAG,
										1,
										"onActivityResult CAPTURE_IMAGE_REQUEST_CODE posting image on facebook failure: "
												+ ex.getMessage());
								ViewUtil.showOKPopup(
										"Error",
										"Er deed zich een probleem voor tijdens het posten op Facebook",
										GentUndercoverJoinActivity.this);
								hideProgress();
							}
						});
			} catch (Exception ex) {
				Logger.logError(
						this,
						TAG,
						"Error while posting on facebook: "
								+ ex.getLocalizedMessage());
				ViewUtil.showOKPopup(
						"Error",
						"Er deed zich een probleem voor tijdens het posten op Facebook",
						this);
				hideProgress();
			}
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logger.logDebug(TAG, 1, "onActivityResult");

		try {
			// Every result is passed to the shared Facebook handler; its exceptions are logged
			// here rather than propagating out of the callback.
			FacebookHandler.sharedFacebookHandler().onActivityResult(this,
					requestCode, resultCode, data);
		} catch (Exception ex) {
			Logger.logError(this, TAG,
					"Error while returning from Facebook:"
							+ ex.getLocalizedMessage());
		}
	}
}
