/*
 * Posts images to Facebook through the Session API of the Facebook SDK, leaving a Crittercism
 * breadcrumb at each step and reporting failures to Flurry. The Bitmap and path overloads of
 * postImage both end in the File overload, which builds a session callback that uploads the photo
 * once the session is open. loginAndPerformOperation either runs that callback at once on an open
 * session that already holds the permissions, or starts a login or permission request whose result
 * comes back through onActivityResult. Results reach the caller only through the Callback
 * interface, never as return values.
 */
package com.zalvino.gentundercover.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;

import com.crittercism.app.Crittercism;
import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.flurry.android.FlurryAgent;
import com.zalvino.gentundercover.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This class uses singleton pattern and need to be called through static method {@link #sharedFacebookHandler()} to access the internal object.
 * Then, to login and post an image the method {@link #postImage(Activity, File, String, Callback)} will (or not) ask the user for the login permissions and finally post it.
 * 
 * Note: This class assumes read and publish permissions won't be requested at the same time. 
 *
 */
public class FacebookHandler {
	
	/**
	 * A non-static inner class, so it can only be created with a FacebookHandler instance; each
	 * creation also records its message as a breadcrumb.
	 */
	public class FacebookHandlerException extends Exception {
		private static final long serialVersionUID = 1L;

		FacebookHandlerException(String string) {
			super(string);
			String breadcrumb = "FacebookHandler FacebookHandlerException: " + string;
			Crittercism.leaveBreadcrumb(breadcrumb);			
		}
	}

	/**
	 * Completion hooks for the public operations; failures carry a readable description and the
	 * exception that caused them.
	 */
	public interface Callback {
		public void onCompletedSuccess();
		public void onCompletedFailure(String errorDescription, Exception e);
	}

	/** Padrao Singleton */
	protected static FacebookHandler instance;
	private static String TAG = FacebookHandler.class.getSimpleName();

	private static final String MANAGE_PERMISSION_PREFIX = "manage";
	private static final String PUBLISH_PERMISSION_PREFIX = "publish";
	/**
	 * Double-brace initialisation: an anonymous HashSet subclass whose initialiser adds the three
	 * names.
	 */
	private static final Set<String> OTHER_PUBLISH_PERMISSIONS = new HashSet<String>() {{
		add("ads_management");
		add("create_event");
		add("rsvp_event");
	}};

	public static FacebookHandler sharedFacebookHandler() {
		if (instance == null) {
			instance = new FacebookHandler();
		}
		return instance;
	}

	protected FacebookHandler() {
		String breadcrumb = "FacebookHandler FacebookHandler";
		Crittercism.leaveBreadcrumb(breadcrumb);		
	}

	/**
	 * The hosting activity must forward its own onActivityResult here, so that a login or
	 * permission dialog started by loginAndPerformOperation can finish and fire its status
	 * callback. Without an active session the result is ignored.
	 */
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		String breadcrumb = "FacebookHandler onActivityResult";
		Crittercism.leaveBreadcrumb(breadcrumb);		

		Session session = Session.getActiveSession();
		if (session != null) {
			session.onActivityResult(activity, requestCode, resultCode, data);
		}

	}

	public void loginAndPerformOperation(Activity activity, Session.StatusCallback callback, List<String> permissions) throws FacebookHandlerException  {

		String breadcrumb = "FacebookHandler loginAndPerformOperation";
		Crittercism.leaveBreadcrumb(breadcrumb);		

		Session session = null;

		// a null list means read permissions
		boolean publishPermissions = false;
		boolean readPermissions = false;

		if (permissions == null) {
			readPermissions = true;
		}
		else {
			// Each permission is classed by isPublishPermission. For example, ["email",
			// "publish_actions"] sets both flags and ends in the exception below, while
			// ["manage_pages"] counts as publish by its prefix.
			for (String permission : permissions) {
				if (isPublishPermission(permission)) {
					publishPermissions = true;
				}
				else {
					readPermissions = true;
				}
				// Once both kinds have been seen the outcome is fixed, so the scan stops.
				if (publishPermissions && readPermissions) {
					break;
				}
			}
		}

		if(publishPermissions && readPermissions) {
			throw new FacebookHandlerException("Cannot ask for both read and publish permissions.");
		}

		session = Session.getActiveSession();

		if (session != null && session.isOpened()) {
			List<String> currentPermissions = session.getPermissions();
			// When the open session already holds every requested permission, the callback runs at
			// once on this thread; otherwise the SDK calls it later, after the request dialog.
			if (isSubsetOf(permissions, currentPermissions)) {
				callback.call(session, session.getState(), null);
			} else {
				Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(activity, permissions);
                newPermissionsRequest.setCallback(callback);
                // SUPPRESS_SSO keeps the login in the SDK's own dialog instead of handing it to an
                // installed Facebook app.
                newPermissionsRequest.setLoginBehavior(SessionLoginBehavior.SUPPRESS_SSO);

                // Check for read permission
                if (publishPermissions) {
                    session.requestNewPublishPermissions(newPermissionsRequest);

                }
                else{
                    session.requestNewReadPermissions(newPermissionsRequest);
                }
			}
		} else {
			// With no open session, a new one is built from the app id resource, made active so
			// onActivityResult can reach it, and opened with the requested permissions.
			String appId = activity.getString(R.string.app_id);

			session = new Session.Builder(activity).setApplicationId(appId).build();
			Session.setActiveSession(session);

			Session.OpenRequest opRequest = new Session.OpenRequest(activity);

			opRequest.setLoginBehavior(SessionLoginBehavior.SUPPRESS_SSO);

			opRequest.setPermissions(permissions);
			opRequest.setCallback(callback);

	        // Check for read permission
			if (publishPermissions) {
				session.openForPublish(opRequest);
			}
			else {
				session.openForRead(opRequest);
			}
		}
	}

	public void logInWithPublishPermissions(final Activity activity, final Callback callback) {

		String breadcrumb = "FacebookHandler logInWithPublishPermissions";
		Crittercism.leaveBreadcrumb(breadcrumb);		

		Session.StatusCallback sessionCallback = new Session.StatusCallback() {

			@Override
			public void call(Session session, SessionState state, Exception exception) {

				// The status callback can fire for several state changes. Only an open session or
				// CLOSED_LOGIN_FAILED is reported; other states, such as opening, stay silent.
				if (session.isOpened()) {
					callback.onCompletedSuccess();
				}
				else {
					if (session.getState().equals(SessionState.CLOSED_LOGIN_FAILED)) {
						Log.e(TAG, "Unable to login on facebook", exception);
						callback.onCompletedFailure("Unable to login on facebook", exception);
					}
				}
			}
		};

		ArrayList<String> permissions = new ArrayList<String>();
		// The same single publish permission that postImage requests.
		permissions.add("publish_actions");

		try {
			loginAndPerformOperation(activity, sessionCallback, permissions);
		} catch (Exception e) {
			callback.onCompletedFailure("Error while performing login", e);
		}
	}

	public void logout(Activity activity, Callback callback) {

		String breadcrumb = "FacebookHandler logout";
		Crittercism.leaveBreadcrumb(breadcrumb);		

		String appId = activity.getString(R.string.app_id);
		
		
		// Replaces the active session with a freshly built one for the app id and closes that,
		// clearing its cached token.
		Session session = new Session.Builder(activity).setApplicationId(appId).build();
		Session.setActiveSession(session);

		session = Session.getActiveSession();
		if (session != null) {
			session.closeAndClearTokenInformation();
		}

		// Removes the token keys kept in this activity's private preferences, then reports success
		// straight away.
		SharedPreferences.Editor ed = activity.getPreferences(Context.MODE_PRIVATE).edit();
		ed.remove("access_token");
		ed.remove("access_expires");
		ed.commit();
		callback.onCompletedSuccess();
	}
	
	public void postImage(final Activity activity, Bitmap theImage, String imageName, String imageCaption, final Callback callback) {

		FlurryAgent.logEvent("Facebook Post Image");
		
		// The image goes to the app cache directory under imageName as given, with no extension
		// added.
		File f = new File(activity.getApplicationContext().getCacheDir(), imageName); 
		try {
			// createNewFile returns false for an existing file, and that is ignored; the stream
			// below truncates and rewrites it.
			f.createNewFile();
		} catch (IOException e1) {
			Log.e(TAG, "Error while creating image file", e1);
			FlurryAgent.onError("ERROR", "Facebook: Error while creating image file", TAG);
			callback.onCompletedFailure("Error while creating image file", e1);
			return;
		}

		//Convert Bitmap to ByteArray .
		ByteArrayOutputStream bos = new ByteArrayOutputStream(); 
		theImage.compress(Bitmap.CompressFormat.PNG, 0 /*ignored for PNG*/, bos); 
		byte[] bitmapdata = bos.toByteArray();

		//write the bytes in file
		try (FileOutputStream fos = new FileOutputStream(f)) {
			fos.write(bitmapdata);
			fos.flush();
		} catch (FileNotFoundException e) {
			Log.e(TAG, "Image file not found", e);
			callback.onCompletedFailure("Image file not found", e);
			FlurryAgent.onError("ERROR", "Facebook: Image file not found", TAG);
			return;
		} catch (IOException e) {
			Log.e(TAG, "Error while writing image file", e);
			callback.onCompletedFailure("Error while writing image file", e);
			FlurryAgent.onError("ERROR", "Error while writing image file", TAG);
			return;
		}

		// Hands over to the upload; the file stays in the cache afterwards.
		postImage(activity, f, imageCaption, callback);
	}

	/**
	 * 
	 * @param imageURI an URI with a '/' separator (not 'file://')
	 * @param callback
	 */
	public void postImage(final Activity activity, String imageURI, String imageCaption, final Callback callback) {

		Log.d(TAG, "Posting image with URI: " +imageURI);
		
		File f = new File(imageURI);

		postImage(activity, f, imageCaption, callback);
	}

	public void postImage(final Activity activity, final File imageFile, final String imageCaption, final Callback callback) {

		FlurryAgent.logEvent("Facebook Post Image");
		
		// Checked before any login, so a missing file fails without showing a dialog.
		if (!imageFile.exists()) {
			Log.e(TAG, "Image File does not exist");
			callback.onCompletedFailure("Image File does not exist", new FacebookHandlerException("Image File does not exist"));
			FlurryAgent.onError("ERROR", "Facebook: Image File does not exist", TAG);
			return;
		}

		Session.StatusCallback sessionCallback = new Session.StatusCallback() {

			@Override
			public void call(Session session, SessionState state, Exception exception) {
				if (session.isOpened()) {
					Request request;
					try {
						// The upload runs only once the session is open, whether that was
						// immediate or after a login dialog.
						request = Request.newUploadPhotoRequest(session, imageFile, new Request.Callback() {
						
						@Override
						public void onCompleted(Response response) {
							FacebookRequestError error = response.getError();
							if (error != null) {
								Log.e(TAG, "Error in facebook response: " + error.getErrorCode() + "(" + error.getErrorMessage() + ")");
								callback.onCompletedFailure("Error in facebook response: " + error.getErrorCode() + "(" + error.getErrorMessage() + ")", error.getException());
								FlurryAgent.onError("ERROR", "Error in facebook response: " + error.getErrorCode() + "(" + error.getErrorMessage() + ")", TAG);
							} else {
								callback.onCompletedSuccess();
							}
						}
						});
					} catch (FileNotFoundException e) {
						Log.e(TAG, "File not found", e);
						callback.onCompletedFailure("Image file not found", e);
						FlurryAgent.onError("ERROR", "Facebook: Image File not found", TAG);
						return;
					}

					Bundle parameters = request.getParameters();
					// The caption is added to the request's existing parameters rather than
					// replacing them.
					parameters.putString("name", imageCaption);
					request.setParameters(parameters);

					// RequestAsyncTask sends the request in the background; the Request.Callback
					// above then reports success, or the Facebook error code and message.
					RequestAsyncTask task = new RequestAsyncTask(request);
					task.execute();
				} else {
					if (session.getState().equals(SessionState.CLOSED_LOGIN_FAILED)) {
						Log.e(TAG, "Unable to login on facebook", exception);
						callback.onCompletedFailure("Unable to login on facebook", exception);
						FlurryAgent.onError("ERROR", "Facebook: unable to login on facebook", TAG);
					}
				}
			}
		};
		
		ArrayList<String> permissions = new ArrayList<String>();
		permissions.add("publish_actions");
		
		try {
			loginAndPerformOperation(activity, sessionCallback, permissions);
		} catch (Exception e) {
			callback.onCompletedFailure("Error while performing login", e);
		}
	}

	private boolean isPublishPermission(String permission) {
		String breadcrumb = "FacebookHandler isPublishPermission";
		Crittercism.leaveBreadcrumb(breadcrumb);		
		
		// Publish means a "publish" or "manage" prefix or one of the listed names. Null is not
		// publish, which loginAndPerformOperation then counts as read.
		return permission != null && (permission.startsWith(PUBLISH_PERMISSION_PREFIX)
				|| permission.startsWith(MANAGE_PERMISSION_PREFIX) || OTHER_PUBLISH_PERMISSIONS
				.contains(permission));
	}

	private boolean isSubsetOf(Collection<String> subset, Collection<String> superset) {
		String breadcrumb = "FacebookHandler isSubsetOf";
		Crittercism.leaveBreadcrumb(breadcrumb);		

		// True for an empty subset; stops at the first missing element, e.g. ["publish_actions"]
		// against ["email"] gives false.
		boolean result = true;
			
		for (String string : subset) {
			if (!superset.contains(string)) {
				result = false;
				break;
			}
		}

		return result;
	}
	
}
