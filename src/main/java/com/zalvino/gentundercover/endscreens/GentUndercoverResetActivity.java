/*
 * Builds the reset ending in the same way as the join screen: route audio, a composite of the
 * profile photo on a route template, and a choice between posting it on Facebook and going to the
 * thanks screen. It differs in scaling the photo into a fixed square and in checking for a network
 * connection before posting. onCreate returns early, without buttons, audio or picture, when no
 * data controller is initialized. The path that createPicture saves into profilePicture is what
 * postOnFacebook uploads.
 */
package com.zalvino.gentundercover.endscreens;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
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
import com.zalvino.gentundercover.util.NetworkUtil;
import com.zalvino.gentundercover.util.PopupOKClosedListener;
import com.zalvino.gentundercover.util.ResourcesUtil;
import com.zalvino.gentundercover.util.TypeFaces;
import com.zalvino.gentundercover.util.ViewUtil;

public class GentUndercoverResetActivity extends PostOrSkipBaseActivity {

	protected static final String TAG = GentUndercoverResetActivity.class
			.getSimpleName();

	/**
	 * Null when the picture could not be built or saved; postOnFacebook then does nothing but log.
	 */
	private String profilePicture;

	GentUndercoverDataController dataController;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.endscreens_gent_undercover_reset_activity);
		layout = findViewById(R.id.endscreens_gent_undercover_reset_activity_layout);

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
					"jakhals_einde_reset", true);
		} else {
			AudioUtil.sharedAudioUtil().playBundleAudio(
					"hackers_einde_reset", true);
		}

		// Called before createPicture, which may disable buttonFacebook.
		initButtons();

		Bitmap pictureBmp = createPicture();
		ImageView view = (ImageView) findViewById(R.id.endscreens_gent_undercover_reset_activity_image);
		view.setImageBitmap(pictureBmp);
		view.setScaleType(ImageView.ScaleType.FIT_CENTER);

		FlurryAgent.logEvent("Reset Code");
	}

	// Draws the profile picture, scaled into a fixed frame, onto the route's template and saves the result
	private Bitmap createPicture() {
		Bitmap photoBmp = null;
		try {
			// Requests a collection before the template and output bitmaps are both held in
			// memory.
			System.gc();
			Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
			Bitmap templateBmp;
			if (dataController.getRoute() == 1) {
				templateBmp = ResourcesUtil.getBitmapFromImageResourceName(
						"reset_jakhals", this);
			} else {
				templateBmp = ResourcesUtil.getBitmapFromImageResourceName(
						"reset_hackers", this);
			}

			// Matching the template's size and config keeps destRect below in template pixel
			// coordinates.
			photoBmp = Bitmap.createBitmap(templateBmp.getWidth(),
					templateBmp.getHeight(), templateBmp.getConfig());
			Canvas canvas = new Canvas(photoBmp);
			Logger.logDebug(TAG, 1,
					"Creating image with profile picture: reset ("
							+ photoBmp.getWidth() + "x" + photoBmp.getHeight()
							+ ")");

			canvas.drawBitmap(templateBmp, 0, 0, paint);
			// Recycled only after it was drawn; the template bitmap is not used afterwards.
			templateBmp.recycle();
			// A 320 by 320 square: 847 - 527 = 320 wide and 625 - 305 = 320 high.
			Rect destRect = new Rect(527, 305, 847, 625);

			// A null source rectangle takes the whole photo and scales it into destRect, so a
			// photo that is not square is stretched to fit.
			canvas.drawBitmap(dataController.getProfilePicture(), null, destRect,
					paint);
			// The data controller's profile picture is cleared right after being drawn.
			dataController.clearProfilePicture();
			System.gc();
			// Same file name as the join screen passes, so the later screen's picture replaces the
			// earlier one under that name.
			profilePicture = IOUtil.savePicture(this, photoBmp,
					"joinreset.jpg", GentUndercoverGlobalConstants.FACEBOOK_JPG_QUALITY);

			if (profilePicture == null) {
				Logger.logDebug(TAG, 1, "Picture was not saved");
				buttonFacebook.setEnabled(false);
			}
		} catch (Exception e) {
			Logger.logDebug(TAG, 1,
					"Could not create reset picture)");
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
		Intent i = new Intent(GentUndercoverResetActivity.this,
				GentUndercoverThanksForPlayingActivity.class);
		startActivity(i);
	}

	@Override
	protected void postOnFacebook() {
		Logger.logDebug(TAG, 1,
				"Post on facebook button clicked");
		if (profilePicture == null) {
			Logger.logDebug(TAG, 1, "No path to profile picture");
		} else if (!NetworkUtil.isOnline(this)) {
			ViewUtil.showOKPopup("Offline",
					"Je moet online zijn om op Facebook te kunnen posten", this);
		} else {
			try {
				// hideProgress is called only on the failure branches; on success the OK popup's
				// close handler opens the thanks screen.
				showProgress();

				String imageCaption = "Ik heb vandaag in Gent Undercover bewezen dat ik een echte held ben. Maar dat wisten jullie al zeker?";
				FacebookHandler.sharedFacebookHandler().postImage(this,
						profilePicture, imageCaption,
						new FacebookHandler.Callback() {

							@Override
							public void onCompletedSuccess() {
								Logger.logDebug(TAG, 1,
										"onActivityResult CAPTURE_IMAGE_REQUEST_CODE posting image on facebook successful");
								ViewUtil.showOKPopup("Succes",
										"Foto werd gepost op Facebook",
										GentUndercoverResetActivity.this,
										new PopupOKClosedListener() {

											@Override
											public void OnPopupClosed() {
												Intent i = new Intent(
														GentUndercoverResetActivity.this,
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
										GentUndercoverResetActivity.this);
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

		// Forwards every activity result to the shared Facebook handler and logs its exceptions
		// rather than letting them leave the callback.
		try {
			FacebookHandler.sharedFacebookHandler().onActivityResult(this,
					requestCode, resultCode, data);
		} catch (Exception ex) {
			Logger.logError(this, TAG,
					"Error while returning from Facebook:"
							+ ex.getLocalizedMessage());
		}
	}
	@Override
	protected void backBtnClicked() {
		super.backBtnClicked();
	}

	
}
